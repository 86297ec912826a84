/*
 * Describes one line of an order for web views: its parent order id and number, the product
 * bought, its prices, its counts of bought, checked, refunded and remaining units, validity dates,
 * and payment, coupon and channel data. Each field has a getter, and every setter except setId
 * returns the same instance, so values can be set in one chained expression such as new
 * WebOrderDetailVo().setOrderNo(no).setAmount(2L). No setter checks or derives anything, so
 * related fields such as the counts and the sums must be kept consistent by the code that fills
 * them. The class defines no equals or hashCode, so instances compare by identity.
 */
package com.belvenix.order.vo;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Table;

import org.springframework.format.annotation.DateTimeFormat;

/**
 * Carries the ORDER_DETAIL table name through the javax.persistence Table annotation.
 */
@Table(name = "ORDER_DETAIL")
public class WebOrderDetailVo implements Serializable {

    /**
     * Fixed version so serialized instances stay readable after compatible field changes;
     * getSerialVersionUID also exposes it.
     */
    private static final long serialVersionUID = 4651317518918396441L;

    /**
     * Links this line to its parent order by id, while orderNo holds the order number as text and
     * orderDetailNo the line's own code.
     */
    private Long orderId;//父订单 id

    //订单明细ID
    private Long id;

    @ApiModelProperty("订单号")
    private String orderNo;            //订单号
    @ApiModelProperty("明细编码")
    private String orderDetailNo;      //明细编码
    @ApiModelProperty("订单类型")
    private String orderType;          //订单类型
    /**
     * The account type is a String, so the codes 0, 1 and 2 listed in the annotation compare as
     * text, not as numbers.
     */
    @ApiModelProperty("用户类型0:系统管理 1:普通用户 2:分销商")
    private String buyerAccType;       //用户类型 0:系统管理 1:普通用户 2:分销商
    /**
     * Order total as BigDecimal; it is not computed from price and amount here.
     */
    @ApiModelProperty("订单总价")
    private BigDecimal orderSum;       //订单总价
    @ApiModelProperty("订单明细")
    private String orderInfo;          //订单明细
    @ApiModelProperty("核销状态")
    private String checkStatus;        //核销状态

    /**
     * Three separate unit prices are kept: the settlement price with the supplier, the shown list
     * price and the selling price; none is derived from another here.
     */
    @ApiModelProperty("产品结算价   与供应商结算")
    private BigDecimal priceSettle;        // 结算价
    @ApiModelProperty("产品门市价")
    private BigDecimal priceShow;          // 门市价
    @ApiModelProperty("产品单价")
    private BigDecimal price;              // 产品单价

    /**
     * Points per unit, held as BigDecimal so fractional values stay exact.
     */
    @ApiModelProperty("产品单积分")
    private BigDecimal point;

    /**
     * modelDependId, modelId, modelCode and modelType identify the product and what it depends on;
     * modelType is free text such as ticket or hotel, per its annotation.
     */
    @ApiModelProperty("景区；酒店；等")
    private Long modelDependId;            //业务依赖id
    @ApiModelProperty("产品ID")
    private Long modelId;           // 业务产品id
    @ApiModelProperty("产品编码")
    private String modelCode;                //产品编码
    @ApiModelProperty("产品类型（ticket，hotel）等基础产品")
    private String modelType;              // 产品类型
    /**
     * Counts are Long and nullable; nothing here derives leftAmount from amount, checkAmount and
     * refundAmount, so when one count changes the caller must update the others.
     */
    @ApiModelProperty("购买数量")
    private Long amount;            //购买数量
    @ApiModelProperty("检票数量")
    private Long checkAmount;
    @ApiModelProperty("部分退单数量")
    private Long refundAmount;      //部分退单数量
    @ApiModelProperty("检票退单后剩余数量")
    private Long leftAmount;        //检票退单后剩余数量
    @ApiModelProperty("供应商ID")
    private Long supplyId;          //供应商ID
    @ApiModelProperty("供应商名")
    private String supplyName;      //供应商名
    /**
     * The yyyy-MM-dd pattern applies when Spring binds or formats the value, for example from a
     * request parameter; it carries no time of day, and Jackson does not read this annotation for
     * JSON.
     */
    @ApiModelProperty("有效开始时间")
    @DateTimeFormat(pattern = "yyyy-MM-dd")
    private Date startDate;            //有效开始时间
    @ApiModelProperty("有效结束时间")
    @DateTimeFormat(pattern = "yyyy-MM-dd")
    private Date endDate;           //有效结束时间
    /**
     * paySum, settleSum and couponSum are independent BigDecimal amounts; no arithmetic ties them
     * together in this class.
     */
    @ApiModelProperty("支付金额")
    private BigDecimal paySum;            // 支付金额
    @ApiModelProperty("订单结算金额  与供应商结算")
    private BigDecimal settleSum;       //订单结算金额
    @ApiModelProperty("优惠金额")
    private BigDecimal couponSum;       //优惠金额
    /**
     * Coupon code as text; the amount it took off is kept separately in couponSum.
     */
    @ApiModelProperty("优惠劵")
    private String couponCode;      //优惠劵
    @ApiModelProperty("渠道码名称")
    private String rateName;        //渠道码名称
    /**
     * rateId and rateName identify the channel code; rateCode further down is a separate
     * price-code field.
     */
    @ApiModelProperty("渠道码ID")
    private Long rateId;            //渠道码ID
    @ApiModelProperty("二次确认状态")
    private String confirmStatus;   //二次确认状态
    /**
     * Component price used for package tickets, kept apart from price.
     */
    @ApiModelProperty("用于存套票的组成价格")
    private BigDecimal comprisePrice; //用于存套票的组成价格
    /**
     * A String flag whose allowed values are not defined here.
     */
    @ApiModelProperty("团队订单修改订单时新增明细的标识")
    private String addFlag;            //团队订单修改订单时新增明细的标识
    @ApiModelProperty("价格码")
    private String rateCode;           //价格码
    /**
     * Activity count is a Long and may be null.
     */
    @ApiModelProperty("活动数量")
    private Long activityNum;       //活动数量

    /**
     * The annotation names only three values, but the field is a plain String and accepts any
     * text.
     */
    @ApiModelProperty("库存模式 day:日库存,unlimt:无限库存,limit:有限库存")
    private String modelStock;

    @ApiModelProperty("推广码")
    private String promoteCode;

    @ApiModelProperty("外部订单号")
    private String externalOrderNo;

    @ApiModelProperty("同步渠道")
    private String syncPlatform;

    public Long getId() {
        return id;
    }

    /**
     * Returns void, unlike the other setters, so it cannot sit inside a chain.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public Long getOrderId() {
        return orderId;
    }

    /**
     * Returns this so calls can be chained; every setter below does the same.
     */
    public WebOrderDetailVo setOrderId(Long orderId) {
        this.orderId = orderId;
        return this;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public WebOrderDetailVo setOrderNo(String orderNo) {
        this.orderNo = orderNo;
        return this;
    }

    public String getOrderDetailNo() {
        return orderDetailNo;
    }

    public WebOrderDetailVo setOrderDetailNo(String orderDetailNo) {
        this.orderDetailNo = orderDetailNo;
        return this;
    }

    public String getOrderType() {
        return orderType;
    }

    public WebOrderDetailVo setOrderType(String orderType) {
        this.orderType = orderType;
        return this;
    }

    public String getBuyerAccType() {
        return buyerAccType;
    }

    public WebOrderDetailVo setBuyerAccType(String buyerAccType) {
        this.buyerAccType = buyerAccType;
        return this;
    }

    public BigDecimal getOrderSum() {
        return orderSum;
    }

    /**
     * Stores the total as given; no rounding or scale is applied.
     */
    public WebOrderDetailVo setOrderSum(BigDecimal orderSum) {
        this.orderSum = orderSum;
        return this;
    }

    public String getOrderInfo() {
        return orderInfo;
    }

    public WebOrderDetailVo setOrderInfo(String orderInfo) {
        this.orderInfo = orderInfo;
        return this;
    }

    public String getCheckStatus() {
        return checkStatus;
    }

    public WebOrderDetailVo setCheckStatus(String checkStatus) {
        this.checkStatus = checkStatus;
        return this;
    }

    public BigDecimal getPriceSettle() {
        return priceSettle;
    }

    public WebOrderDetailVo setPriceSettle(BigDecimal priceSettle) {
        this.priceSettle = priceSettle;
        return this;
    }

    public BigDecimal getPriceShow() {
        return priceShow;
    }

    public WebOrderDetailVo setPriceShow(BigDecimal priceShow) {
        this.priceShow = priceShow;
        return this;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public WebOrderDetailVo setPrice(BigDecimal price) {
        this.price = price;
        return this;
    }

    public Long getModelDependId() {
        return modelDependId;
    }

    public WebOrderDetailVo setModelDependId(Long modelDependId) {
        this.modelDependId = modelDependId;
        return this;
    }

    public Long getModelId() {
        return modelId;
    }

    public WebOrderDetailVo setModelId(Long modelId) {
        this.modelId = modelId;
        return this;
    }

    public String getModelCode() {
        return modelCode;
    }

    public WebOrderDetailVo setModelCode(String modelCode) {
        this.modelCode = modelCode;
        return this;
    }

    public String getModelType() {
        return modelType;
    }

    public WebOrderDetailVo setModelType(String modelType) {
        this.modelType = modelType;
        return this;
    }

    public Long getAmount() {
        return amount;
    }

    /**
     * Accepts null and negative values alike; no range check is made.
     */
    public WebOrderDetailVo setAmount(Long amount) {
        this.amount = amount;
        return this;
    }

    public Long getCheckAmount() {
        return checkAmount;
    }

    public WebOrderDetailVo setCheckAmount(Long checkAmount) {
        this.checkAmount = checkAmount;
        return this;
    }

    public Long getRefundAmount() {
        return refundAmount;
    }

    public WebOrderDetailVo setRefundAmount(Long refundAmount) {
        this.refundAmount = refundAmount;
        return this;
    }

    public Long getLeftAmount() {
        return leftAmount;
    }

    public WebOrderDetailVo setLeftAmount(Long leftAmount) {
        this.leftAmount = leftAmount;
        return this;
    }

    public Long getSupplyId() {
        return supplyId;
    }

    public WebOrderDetailVo setSupplyId(Long supplyId) {
        this.supplyId = supplyId;
        return this;
    }

    public String getSupplyName() {
        return supplyName;
    }

    public WebOrderDetailVo setSupplyName(String supplyName) {
        this.supplyName = supplyName;
        return this;
    }

    /**
     * Returns the stored Date reference rather than a copy, so a caller that changes it changes
     * this object.
     */
    public Date getStartDate() {
        return startDate;
    }

    public WebOrderDetailVo setStartDate(Date startDate) {
        this.startDate = startDate;
        return this;
    }

    public Date getEndDate() {
        return endDate;
    }

    /**
     * Stores the Date reference itself, so later changes to that Date object also show here.
     */
    public WebOrderDetailVo setEndDate(Date endDate) {
        this.endDate = endDate;
        return this;
    }

    public BigDecimal getPaySum() {
        return paySum;
    }

    public WebOrderDetailVo setPaySum(BigDecimal paySum) {
        this.paySum = paySum;
        return this;
    }

    public BigDecimal getSettleSum() {
        return settleSum;
    }

    public WebOrderDetailVo setSettleSum(BigDecimal settleSum) {
        this.settleSum = settleSum;
        return this;
    }

    public BigDecimal getCouponSum() {
        return couponSum;
    }

    public WebOrderDetailVo setCouponSum(BigDecimal couponSum) {
        this.couponSum = couponSum;
        return this;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public WebOrderDetailVo setCouponCode(String couponCode) {
        this.couponCode = couponCode;
        return this;
    }

    public String getRateName() {
        return rateName;
    }

    public WebOrderDetailVo setRateName(String rateName) {
        this.rateName = rateName;
        return this;
    }

    public Long getRateId() {
        return rateId;
    }

    public WebOrderDetailVo setRateId(Long rateId) {
        this.rateId = rateId;
        return this;
    }

    public BigDecimal getComprisePrice() {
        return comprisePrice;
    }

    public WebOrderDetailVo setComprisePrice(BigDecimal comprisePrice) {
        this.comprisePrice = comprisePrice;
        return this;
    }

    public String getAddFlag() {
        return addFlag;
    }

    public WebOrderDetailVo setAddFlag(String addFlag) {
        this.addFlag = addFlag;
        return this;
    }

    /**
     * Static, so it reads the class constant without needing an instance.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public String getRateCode() {
        return rateCode;
    }

    public WebOrderDetailVo setRateCode(String rateCode) {
        this.rateCode = rateCode;
        return this;
    }

    public Long getActivityNum() {
        return activityNum;
    }

    public WebOrderDetailVo setActivityNum(Long activityNum) {
        this.activityNum = activityNum;
        return this;
    }

    public String getConfirmStatus() {
        return confirmStatus;
    }

    public WebOrderDetailVo setConfirmStatus(String confirmStatus) {
        this.confirmStatus = confirmStatus;
        return this;
    }

    public BigDecimal getPoint() {
        return point;
    }

    public WebOrderDetailVo setPoint(BigDecimal point) {
        this.point = point;
        return this;
    }

    public String getPromoteCode() {
        return promoteCode;
    }

    public WebOrderDetailVo setPromoteCode(String promoteCode) {
        this.promoteCode = promoteCode;
        return this;
    }

    public String getModelStock() {
        return modelStock;
    }

    /**
     * Any String is accepted, including values other than day, unlimt and limit.
     */
    public WebOrderDetailVo setModelStock(String modelStock) {
        this.modelStock = modelStock;
        return this;
    }

    public String getExternalOrderNo() {
        return externalOrderNo;
    }

    /**
     * External order number, stored as given.
     */
    public WebOrderDetailVo setExternalOrderNo(String externalOrderNo) {
        this.externalOrderNo = externalOrderNo;
        return this;
    }

    public String getSyncPlatform() {
        return syncPlatform;
    }

    /**
     * Sync channel name, stored as given; this class keeps no list of allowed values.
     */
    public WebOrderDetailVo setSyncPlatform(String syncPlatform) {
        this.syncPlatform = syncPlatform;
        return this;
    }
}
