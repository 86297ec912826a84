/*
 * Carries one line of a web order between layers: identifiers, product, prices, counts, validity
 * dates, settlement and coupon figures, channel and sync data, and the attached check-in barcode
 * records. It only holds state; no method computes, validates or relates one field to another, so
 * totals and counts arrive exactly as a caller set them. Most setters return the same instance so
 * calls can be chained, while the print-flag, id and barcode-list setters return nothing. Swagger
 * annotations describe each property in generated API docs, and Spring's date-format annotation
 * controls how request strings bind to the two validity dates.
 */
package com.belvenix.order.vo;

import com.belvenix.pwb.vo.TktTradeBarcodeVo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.springframework.format.annotation.DateTimeFormat;

@ApiModel("TktWebOrderDetailVo")
public class TktWebOrderDetailVo implements Serializable {

	/**
	 * Fixed stream version: instances serialized earlier still deserialize after compatible field
	 * additions, while changing this number makes those older streams fail with
	 * InvalidClassException.
	 */
	private static final long	serialVersionUID	= 4651317518918396441L;
	/**
	 * Separate from id below; no method here links or checks the two keys.
	 */
	private Long				orderId;
	private Long				id;

	/**
	 * 订单号
	 */
	@ApiModelProperty("订单号")
	private String				orderNo;
	@ApiModelProperty("明细编码")
	private String				orderDetailNo;
	/**
	 * 订单类型
	 */
	@ApiModelProperty("订单类型")
	private String				orderType;
	/**
	 * 用户类型 0:系统管理 1:普通用户 2:分销商
	 */
	@ApiModelProperty("用户类型0:系统管理 1:普通用户 2:分销商")
	private String				buyerAccType;
	/**
	 * 订单总价
	 */
	@ApiModelProperty("订单总价")
	private BigDecimal			orderSum;
	/**
	 * 订单明细
	 */
	@ApiModelProperty("订单明细")
	private String				orderInfo;

	@ApiModelProperty("核销状态")
	private String				checkStatus;
	/**
	 * 产品结算价 与供应商结算
	 */
	@ApiModelProperty("产品结算价   与供应商结算")
	private BigDecimal			priceSettle;
	/**
	 * 产品门市价
	 */
	@ApiModelProperty("产品门市价")
	private BigDecimal			priceShow;
	/**
	 * 产品单价
	 */
	@ApiModelProperty("产品单价")
	private BigDecimal			price;

	/**
	 * Per-unit points use BigDecimal like the prices, so fractional values are kept exactly rather
	 * than rounded as a double would be.
	 */
	@ApiModelProperty("产品单积分")
	private BigDecimal			point;
	/**
	 * 景区/酒店
	 */

	@ApiModelProperty("景区；酒店；等")
	private Long				modelDependId;

	/**
	 * The numeric product id and the product code are set independently; nothing here keeps them
	 * pointing at the same product.
	 */
	@ApiModelProperty("产品ID")
	private Long				modelId;
	@ApiModelProperty("产品编码")
	private String				modelCode;
	/**
	 * 产品类型(ticket,hotel)
	 */
	@ApiModelProperty("产品类型（ticket，hotel）等基础产品")
	private String				modelType;
	/**
	 * 购买数量
	 */
	@ApiModelProperty("购买数量")
	private Long				amount;
	/**
	 * 核销数量
	 */
	@ApiModelProperty("检票数量")
	private Long				checkAmount;
	/**
	 * 部分退单数量
	 */
	@ApiModelProperty("部分退单数量")
	private Long				refundAmount;
	/**
	 * 退单后剩余数量
	 */
	@ApiModelProperty("检票退单后剩余数量")
	private Long				leftAmount;

	/**
	 * 供应商
	 */
	@ApiModelProperty("供应商ID")
	private Long				supplyId;
	@ApiModelProperty("供应商名")
	private String				supplyName;

	/**
	 * 开始时间
	 */
	@ApiModelProperty("有效开始时间")
	@DateTimeFormat(pattern = "yyyy-MM-dd")
	private Date				startDate;
	/**
	 * 结束时间
	 */
	@ApiModelProperty("有效结束时间")
	@DateTimeFormat(pattern = "yyyy-MM-dd")
	private Date				endDate;
	/**
	 * 支付金额
	 */
	@ApiModelProperty("支付金额")
	private BigDecimal			paySum;
	/**
	 * 订单结算金额 与供应商结算
	 */
	@ApiModelProperty("订单结算金额  与供应商结算")
	private BigDecimal			settleSum;
	/**
	 * 优惠金额
	 */
	@ApiModelProperty("优惠金额")
	private BigDecimal			couponSum;
	/**
	 * 优惠券
	 */
	@ApiModelProperty("优惠劵")
	private String				couponCode;
	/**
	 * 渠道码名称
	 */
	@ApiModelProperty("渠道码名称")
	private String				rateName;
	/**
	 * 渠道码ID
	 */
	@ApiModelProperty("渠道码ID")
	private Long				rateId;

	/**
	 * 二次确认状态
	 */
	@ApiModelProperty("二次确认状态")
	private String				confirmStatus;

	/**
	 * 用于存套票的组成价格
	 */
	@ApiModelProperty("用于存套票的组成价格")
	private BigDecimal comprisePrice;
	/**
	 * 团队订单修改订单时新增明细的标识
	 */
	@ApiModelProperty("团队订单修改订单时新增明细的标识")
	private String				addFlag;

	@ApiModelProperty("价格码")
	private String				rateCode;
	@ApiModelProperty("活动数量")
	private Long				activityNum;

	/**
	 * Stock mode is a free String; nothing here rejects values outside the listed modes, so any
	 * other text passes through unchecked.
	 */
	@ApiModelProperty("库存模式 day:日库存,unlimt:无限库存,limit:有限库存")
	private String				modelStock;
	/*
	 * 推广码
	 */
	@ApiModelProperty("推广码")
	private String				promoteCode;
	/*
	 * 外部订单号与同步渠道编号
	 */
	@ApiModelProperty("外部订单号")
	private String				externalOrderNo;
	/**
	 * Pairs with externalOrderNo above; both are plain Strings that stay null until set.
	 */
	@ApiModelProperty("同步渠道")
	private String				syncPlatform;

	/**
	 * Kept as a String rather than a boolean, so callers compare text values and must allow for
	 * null when it is unset.
	 */
	@ApiModelProperty("换票标志")
	private String printFlag;

	/**
	 * Null until set, not an empty list, so loops over it need a null check first.
	 */
	@ApiModelProperty("检票码记录")
	private List<TktTradeBarcodeVo> tktTradeBarcodeVoList;

	public String getPrintFlag() {
		return printFlag;
	}

	/**
	 * Unlike most setters here this returns void, so it cannot sit inside a setter chain and must
	 * be called as its own statement.
	 */
	public void setPrintFlag(String printFlag) {
		this.printFlag = printFlag;
	}

	public Long getId() {
		return id;
	}

	/**
	 * Also returns void, unlike setOrderId, so it cannot be chained either.
	 */
	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * Returns the stored list itself, so changes a caller makes to it show up in this object and
	 * in anything else holding the same list.
	 */
	public List<TktTradeBarcodeVo> getTktTradeBarcodeVoList() {
		return tktTradeBarcodeVoList;
	}

	/**
	 * Keeps the caller's list reference without copying; later changes to that list remain visible
	 * here.
	 */
	public void setTktTradeBarcodeVoList(List<TktTradeBarcodeVo> tktTradeBarcodeVoList) {
		this.tktTradeBarcodeVoList = tktTradeBarcodeVoList;
	}

	/**
	 * The public no-argument constructor lets binding and JSON libraries create an empty instance
	 * before filling it through setters.
	 */
	public TktWebOrderDetailVo() {
		super();
	}


	public Long getOrderId() {
		return orderId;
	}


	/**
	 * Returns this, so an object can be built in one expression, for example new
	 * TktWebOrderDetailVo().setOrderId(1L).setAmount(2L); the other this-returning setters work
	 * the same way.
	 */
	public TktWebOrderDetailVo setOrderId(Long orderId) {
		this.orderId = orderId;
		return this;
	}


	public String getOrderNo() {
		return orderNo;
	}


	public TktWebOrderDetailVo setOrderNo(String orderNo) {
		this.orderNo = orderNo;
		return this;
	}


	public String getOrderDetailNo() {
		return orderDetailNo;
	}


	public TktWebOrderDetailVo setOrderDetailNo(String orderDetailNo) {
		this.orderDetailNo = orderDetailNo;
		return this;
	}


	public String getOrderType() {
		return orderType;
	}


	public TktWebOrderDetailVo setOrderType(String orderType) {
		this.orderType = orderType;
		return this;
	}


	public String getBuyerAccType() {
		return buyerAccType;
	}


	public TktWebOrderDetailVo setBuyerAccType(String buyerAccType) {
		this.buyerAccType = buyerAccType;
		return this;
	}


	public BigDecimal getOrderSum() {
		return orderSum;
	}


	public TktWebOrderDetailVo setOrderSum(BigDecimal orderSum) {
		this.orderSum = orderSum;
		return this;
	}


	public String getOrderInfo() {
		return orderInfo;
	}


	public TktWebOrderDetailVo setOrderInfo(String orderInfo) {
		this.orderInfo = orderInfo;
		return this;
	}


	public String getCheckStatus() {
		return checkStatus;
	}


	public TktWebOrderDetailVo setCheckStatus(String checkStatus) {
		this.checkStatus = checkStatus;
		return this;
	}


	public BigDecimal getPriceSettle() {
		return priceSettle;
	}


	public TktWebOrderDetailVo setPriceSettle(BigDecimal priceSettle) {
		this.priceSettle = priceSettle;
		return this;
	}


	public BigDecimal getPriceShow() {
		return priceShow;
	}


	public TktWebOrderDetailVo setPriceShow(BigDecimal priceShow) {
		this.priceShow = priceShow;
		return this;
	}


	public BigDecimal getPrice() {
		return price;
	}


	/**
	 * Prices are compared safely with compareTo, not equals: new BigDecimal("10.0").equals(new
	 * BigDecimal("10.00")) is false because the scales differ, while compareTo returns 0.
	 */
	public TktWebOrderDetailVo setPrice(BigDecimal price) {
		this.price = price;
		return this;
	}


	public Long getModelDependId() {
		return modelDependId;
	}


	public TktWebOrderDetailVo setModelDependId(Long modelDependId) {
		this.modelDependId = modelDependId;
		return this;
	}


	public Long getModelId() {
		return modelId;
	}


	public TktWebOrderDetailVo setModelId(Long modelId) {
		this.modelId = modelId;
		return this;
	}


	public String getModelCode() {
		return modelCode;
	}


	public TktWebOrderDetailVo setModelCode(String modelCode) {
		this.modelCode = modelCode;
		return this;
	}


	public String getModelType() {
		return modelType;
	}


	public TktWebOrderDetailVo setModelType(String modelType) {
		this.modelType = modelType;
		return this;
	}


	/**
	 * Returns a Long that is null until set; unboxing it to long for arithmetic then throws
	 * NullPointerException.
	 */
	public Long getAmount() {
		return amount;
	}


	/**
	 * Stores the count as given; there is no check that it is positive, that checked plus refunded
	 * counts stay within it, or any recalculation of leftAmount.
	 */
	public TktWebOrderDetailVo setAmount(Long amount) {
		this.amount = amount;
		return this;
	}


	public Long getCheckAmount() {
		return checkAmount;
	}


	public TktWebOrderDetailVo setCheckAmount(Long checkAmount) {
		this.checkAmount = checkAmount;
		return this;
	}


	public Long getRefundAmount() {
		return refundAmount;
	}


	public TktWebOrderDetailVo setRefundAmount(Long refundAmount) {
		this.refundAmount = refundAmount;
		return this;
	}


	public Long getLeftAmount() {
		return leftAmount;
	}


	/**
	 * The remaining count is stored, not derived: buying 5, checking 2 and refunding 1 leaves 2
	 * here only if a caller sets 2.
	 */
	public TktWebOrderDetailVo setLeftAmount(Long leftAmount) {
		this.leftAmount = leftAmount;
		return this;
	}


	public Long getSupplyId() {
		return supplyId;
	}


	public TktWebOrderDetailVo setSupplyId(Long supplyId) {
		this.supplyId = supplyId;
		return this;
	}


	public String getSupplyName() {
		return supplyName;
	}


	public TktWebOrderDetailVo setSupplyName(String supplyName) {
		this.supplyName = supplyName;
		return this;
	}


	public Date getStartDate() {
		return startDate;
	}


	/**
	 * Stores the Date reference itself; Date is mutable, so a caller changing that object later
	 * also changes this start date.
	 */
	public TktWebOrderDetailVo setStartDate(Date startDate) {
		this.startDate = startDate;
		return this;
	}


	public Date getEndDate() {
		return endDate;
	}


	/**
	 * The end date is not compared with startDate, so an end before the start is accepted.
	 */
	public TktWebOrderDetailVo setEndDate(Date endDate) {
		this.endDate = endDate;
		return this;
	}


	public BigDecimal getPaySum() {
		return paySum;
	}


	/**
	 * Pay, settle and coupon sums are independent fields; this class never derives one from the
	 * others.
	 */
	public TktWebOrderDetailVo setPaySum(BigDecimal paySum) {
		this.paySum = paySum;
		return this;
	}


	public BigDecimal getSettleSum() {
		return settleSum;
	}


	public TktWebOrderDetailVo setSettleSum(BigDecimal settleSum) {
		this.settleSum = settleSum;
		return this;
	}


	public BigDecimal getCouponSum() {
		return couponSum;
	}


	public TktWebOrderDetailVo setCouponSum(BigDecimal couponSum) {
		this.couponSum = couponSum;
		return this;
	}


	public String getCouponCode() {
		return couponCode;
	}


	public TktWebOrderDetailVo setCouponCode(String couponCode) {
		this.couponCode = couponCode;
		return this;
	}


	public String getRateName() {
		return rateName;
	}


	public TktWebOrderDetailVo setRateName(String rateName) {
		this.rateName = rateName;
		return this;
	}


	public Long getRateId() {
		return rateId;
	}


	public TktWebOrderDetailVo setRateId(Long rateId) {
		this.rateId = rateId;
		return this;
	}


	public BigDecimal getComprisePrice() {
		return comprisePrice;
	}


	public TktWebOrderDetailVo setComprisePrice(BigDecimal comprisePrice) {
		this.comprisePrice = comprisePrice;
		return this;
	}


	public String getAddFlag() {
		return addFlag;
	}


	public TktWebOrderDetailVo setAddFlag(String addFlag) {
		this.addFlag = addFlag;
		return this;
	}


	/**
	 * Being static, this is not an instance property for bean tools; it only exposes the stream
	 * version constant above.
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	
	public String getRateCode() {
		return rateCode;
	}

	
	public TktWebOrderDetailVo setRateCode(String rateCode) {
		this.rateCode = rateCode;
		return this;
	}

	
	public Long getActivityNum() {
		return activityNum;
	}

	
	public TktWebOrderDetailVo setActivityNum(Long activityNum) {
		this.activityNum = activityNum;
		return this;
	}

	
	public String getConfirmStatus() {
		return confirmStatus;
	}

	
	public TktWebOrderDetailVo setConfirmStatus(String confirmStatus) {
		this.confirmStatus = confirmStatus;
		return this;
	}

	
	public BigDecimal getPoint() {
		return point;
	}

	
	public TktWebOrderDetailVo setPoint(BigDecimal point) {
		this.point = point;
		return this;
	}

	
	public String getPromoteCode() {
		return promoteCode;
	}

	
	public TktWebOrderDetailVo setPromoteCode(String promoteCode) {
		this.promoteCode = promoteCode;
		return this;
	}


	public String getModelStock() {
		return modelStock;
	}


	public TktWebOrderDetailVo setModelStock(String modelStock) {
		this.modelStock = modelStock;
		return this;
	}


	public String getExternalOrderNo() {
		return externalOrderNo;
	}


	public TktWebOrderDetailVo setExternalOrderNo(String externalOrderNo) {
		this.externalOrderNo = externalOrderNo;
		return this;
	}


	public String getSyncPlatform() {
		return syncPlatform;
	}


	public TktWebOrderDetailVo setSyncPlatform(String syncPlatform) {
		this.syncPlatform = syncPlatform;
		return this;
	}
}
