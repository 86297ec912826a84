/*
 * Maps one row of ORDER_DETAIL, a single line of an order. It holds the order's id and numbers,
 * model and rate references, prices and sums, unit counts (amount, checked, refunded, left),
 * validity dates, and status and flag strings. Unlike the other entities, its setters return this,
 * so a detail can be built in one chain such as new
 * OrderDetail().setOrderNo(no).setAmount(2L).setPrice(p). setId is the exception: it returns void
 * because it overrides BaseEntity. No setter validates its input, and no field is derived from
 * another.
 */
package com.belvenix.order.entity;

import com.belvenix.core.entity.BaseEntity;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Table;

import org.springframework.format.annotation.DateTimeFormat;

@Table(name = "ORDER_DETAIL")
public class OrderDetail extends BaseEntity<Long> {

    /**
     * Also exposed through the static getSerialVersionUID accessor further down.
     */
    private static final long serialVersionUID = 4651317518918396441L;
    /**
     * orderId and orderNo both identify the parent order but are kept as independent values, so
     * setting one never updates the other.
     */
    @Column(name = "ORDER_ID")
    private Long orderId;
    @Column(name = "ORDER_NO")
    private String orderNo;
    @Column(name = "ORDER_DETAIL_NO")
    private String orderDetailNo;
    @Column(name = "ORDER_TYPE")
    private String orderType;
    @Column(name = "BUYER_ACC_TYPE")
    private String buyerAccType;
    /**
     * orderSum, price, showPrice, paySum and comprisePrice are separate columns, none computed
     * here. With amount 2 and price 50, for example, orderSum stays null rather than 100 until its
     * setter is called.
     */
    @Column(name = "ORDER_SUM")
    private BigDecimal orderSum;
    @Column(name = "ORDER_INFO")
    private String orderInfo;
    @Column(name = "CHECK_STATUS")
    private String checkStatus;
    @Column(name = "PRICE")
    private BigDecimal price;
    @Column(name = "SHOW_PRICE")
    private BigDecimal showPrice;
    @Column(name = "MODEL_DEPEND_ID")
    private Long modelDependId;
    @Column(name = "MODEL_ID")
    private Long modelId;
    @Column(name = "MODEL_CODE")
    private String modelCode;
    @Column(name = "MODEL_TYPE")
    private String modelType;
    /**
     * amount, checkAmount, refundAmount and leftAmount are stored independently. The class does
     * not tie leftAmount to the other three, so it changes only when setLeftAmount is called.
     */
    @Column(name = "AMOUNT")
    private Long amount;
    @Column(name = "CHECK_AMOUNT")
    private Long checkAmount;
    @Column(name = "REFUND_AMOUNT")
    private Long refundAmount;
    @Column(name = "LEFT_AMOUNT")
    private Long leftAmount;
    /**
     * The pattern shapes only Spring's text conversion; both dates are held as full Date values,
     * and nothing checks that startDate is not after endDate.
     */
    @Column(name = "START_DATE")
    @DateTimeFormat(pattern = "yyyy-MM-dd")
    private Date startDate;
    @Column(name = "END_DATE")
    @DateTimeFormat(pattern = "yyyy-MM-dd")
    private Date endDate;
    @Column(name = "PAY_SUM")
    private BigDecimal paySum;
    @Column(name = "RATE_NAME")
    private String rateName;
    @Column(name = "RATE_ID")
    private Long rateId;
    @Column(name = "CONFIRM_STATUS")
    private String confirmStatus;
    @Column(name = "COMPRISE_PRICE")
    private BigDecimal comprisePrice;
    @Column(name = "RATE_CODE")
    private String rateCode;
    @Column(name = "PROMOTE_CODE")
    private String promoteCode;
    @Column(name = "EXTERNAL_ORDER_NO")
    private String externalOrderNo;
    @Column(name = "CORP_CODE")
    private String corpCode;
    @Column(name = "PRINT_FLAG")
    private String printFlag;
    @Column(name = "PRINT_TYPE")
    private String printType;
    @Column(name = "IS_PRESELL")
    private String isPresell;

    /**
     * ticketKind and ticketClass are separate String columns with no relation enforced between
     * them.
     */
    @Column(name = "TICKET_KIND")
    private String ticketKind;
    @Column(name = "TICKET_CLASS")
    private String ticketClass;

    public String getTicketClass() {
        return ticketClass;
    }

    /**
     * Because these setters return the entity instead of void, tools that strictly follow the
     * JavaBeans setter convention may not treat them as writable properties.
     */
    public OrderDetail setTicketClass(String ticketClass) {
        this.ticketClass = ticketClass;
        return this;
    }

    public String getTicketKind() {
        return ticketKind;
    }

    public OrderDetail setTicketKind(String ticketKind) {
        this.ticketKind = ticketKind;
        return this;
    }

    public String getPrintFlag() {
        return printFlag;
    }

    public OrderDetail setPrintFlag(String printFlag) {
        this.printFlag = printFlag;
        return this;
    }

    /**
     * Casts the inherited id to Long and throws ClassCastException if BaseEntity holds another
     * type.
     */
    @Override
    public Long getId() {
        return (Long) super.getId();
    }

    /**
     * Returns void rather than this because it overrides BaseEntity's setter, so in a setter chain
     * it can only come last.
     */
    @Override
    public void setId(Long id) {
        super.setId(id);
    }

    public Long getOrderId() {
        return orderId;
    }

    public OrderDetail setOrderId(Long orderId) {
        this.orderId = orderId;
        return this;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public OrderDetail setOrderNo(String orderNo) {
        this.orderNo = orderNo;
        return this;
    }

    public String getOrderDetailNo() {
        return orderDetailNo;
    }

    public OrderDetail setOrderDetailNo(String orderDetailNo) {
        this.orderDetailNo = orderDetailNo;
        return this;
    }

    public String getOrderType() {
        return orderType;
    }

    public OrderDetail setOrderType(String orderType) {
        this.orderType = orderType;
        return this;
    }

    public String getBuyerAccType() {
        return buyerAccType;
    }

    public OrderDetail setBuyerAccType(String buyerAccType) {
        this.buyerAccType = buyerAccType;
        return this;
    }

    public BigDecimal getOrderSum() {
        return orderSum;
    }

    public OrderDetail setOrderSum(BigDecimal orderSum) {
        this.orderSum = orderSum;
        return this;
    }

    public String getOrderInfo() {
        return orderInfo;
    }

    public OrderDetail setOrderInfo(String orderInfo) {
        this.orderInfo = orderInfo;
        return this;
    }

    public String getCheckStatus() {
        return checkStatus;
    }

    public OrderDetail setCheckStatus(String checkStatus) {
        this.checkStatus = checkStatus;
        return this;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public OrderDetail setPrice(BigDecimal price) {
        this.price = price;
        return this;
    }

    public Long getModelDependId() {
        return modelDependId;
    }

    public OrderDetail setModelDependId(Long modelDependId) {
        this.modelDependId = modelDependId;
        return this;
    }

    public Long getModelId() {
        return modelId;
    }

    public OrderDetail setModelId(Long modelId) {
        this.modelId = modelId;
        return this;
    }

    public String getModelCode() {
        return modelCode;
    }

    public OrderDetail setModelCode(String modelCode) {
        this.modelCode = modelCode;
        return this;
    }

    public String getModelType() {
        return modelType;
    }

    public OrderDetail setModelType(String modelType) {
        this.modelType = modelType;
        return this;
    }

    public Long getAmount() {
        return amount;
    }

    public OrderDetail setAmount(Long amount) {
        this.amount = amount;
        return this;
    }

    public Long getCheckAmount() {
        return checkAmount;
    }

    public OrderDetail setCheckAmount(Long checkAmount) {
        this.checkAmount = checkAmount;
        return this;
    }

    public Long getRefundAmount() {
        return refundAmount;
    }

    public OrderDetail setRefundAmount(Long refundAmount) {
        this.refundAmount = refundAmount;
        return this;
    }

    public Long getLeftAmount() {
        return leftAmount;
    }

    public OrderDetail setLeftAmount(Long leftAmount) {
        this.leftAmount = leftAmount;
        return this;
    }

    /**
     * Returns the entity's own mutable Date, so changes the caller makes show up in the entity.
     */
    public Date getStartDate() {
        return startDate;
    }

    public OrderDetail setStartDate(Date startDate) {
        this.startDate = startDate;
        return this;
    }

    public Date getEndDate() {
        return endDate;
    }

    public OrderDetail setEndDate(Date endDate) {
        this.endDate = endDate;
        return this;
    }

    public BigDecimal getPaySum() {
        return paySum;
    }

    public OrderDetail setPaySum(BigDecimal paySum) {
        this.paySum = paySum;
        return this;
    }

    public String getRateName() {
        return rateName;
    }

    public OrderDetail setRateName(String rateName) {
        this.rateName = rateName;
        return this;
    }

    public Long getRateId() {
        return rateId;
    }

    public OrderDetail setRateId(Long rateId) {
        this.rateId = rateId;
        return this;
    }

    public BigDecimal getComprisePrice() {
        return comprisePrice;
    }

    public OrderDetail setComprisePrice(BigDecimal comprisePrice) {
        this.comprisePrice = comprisePrice;
        return this;
    }

    /**
     * Static accessor for the serialization constant; it has the same value for every instance.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    /**
     * 订单产品相关产品code
     */
    public String getRateCode() {
        return rateCode;
    }

    public OrderDetail setRateCode(String rateCode) {
        this.rateCode = rateCode;
        return this;
    }

    /**
     * 产品确认状态
     */
    public String getConfirmStatus() {
        return confirmStatus;
    }

    public OrderDetail setConfirmStatus(String confirmStatus) {
        this.confirmStatus = confirmStatus;
        return this;
    }

    /**
     * 分销商code
     */
    public String getPromoteCode() {
        return promoteCode;
    }

    public OrderDetail setPromoteCode(String promoteCode) {
        this.promoteCode = promoteCode;
        return this;
    }

    /**
     * 外部系统订单号
     */
    public String getExternalOrderNo() {
        return externalOrderNo;
    }

    public OrderDetail setExternalOrderNo(String externalOrderNo) {
        this.externalOrderNo = externalOrderNo;
        return this;
    }

    public String getCorpCode() {
        return corpCode;
    }

    public OrderDetail setCorpCode(String corpCode) {
        this.corpCode = corpCode;
        return this;
    }

    public String getPrintType() {
        return printType;
    }

    public OrderDetail setPrintType(String printType) {
        this.printType = printType;
        return this;
    }

    /**
     * 是否预售
     */
    public String getIsPresell() {
        return isPresell;
    }

    /**
     * isPresell is a String, not a boolean, so any text or null can be stored, and its meaning
     * depends on the values callers use.
     */
    public OrderDetail setIsPresell(String isPresell) {
        this.isPresell = isPresell;
        return this;
    }

    public BigDecimal getShowPrice() {
        return showPrice;
    }

    /**
     * showPrice is independent of price, so setting one leaves the other unchanged.
     */
    public OrderDetail setShowPrice(BigDecimal showPrice) {
        this.showPrice = showPrice;
        return this;
    }
}
