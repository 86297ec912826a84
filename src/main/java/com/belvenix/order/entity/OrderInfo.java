/*
 * Maps one order row of the ORDER_INFO table to a Java object, with each field bound to a column
 * by @Column and the id inherited from BaseEntity<Long>. The class holds data only: every getter
 * returns the field as stored and every setter writes its argument unchanged, with no checks,
 * defaults or conversions, so null, empty or out-of-range values reach the object as given. Most
 * setters return this so several can be chained in one expression; setSupplyId and setSupplyName
 * return void and end such a chain. Statuses, types and flags are kept as free strings, and money
 * as BigDecimal.
 */
package com.belvenix.order.entity;

import com.belvenix.core.entity.BaseEntity;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Table;

/**
 * 订单数据库映射
 */
@Table(name = "ORDER_INFO")
public class OrderInfo extends BaseEntity<Long> {
    /**
     * Fixed version number that Java serialization compares when reading an object back, so a
     * stream written before a compatible field change still loads; changing the number makes such
     * streams unreadable.
     */
    private static final long serialVersionUID = 7356647619087816678L;

    /**
     * Returns the ORDER_SOURCE value; the field is declared further down with the other columns,
     * which Java allows since member order has no effect on access.
     */
    public String getOrderSource() {
        return orderSource;
    }

    /**
     * Stores the argument as is and returns this, so it can open a chain such as new
     * OrderInfo().setOrderSource(s).setAreaCode(c).
     */
    public OrderInfo setOrderSource(String orderSource) {
        this.orderSource = orderSource;
        return this;
    }

    /**
     * Pairs with AREA_NAME through setAreaName; the two are set separately and nothing here keeps
     * the code and the name consistent.
     */
    public String getAreaCode() {
        return areaCode;
    }

    public OrderInfo setAreaCode(String areaCode) {
        this.areaCode = areaCode;
        return this;
    }

    public String getAreaName() {
        return areaName;
    }

    public OrderInfo setAreaName(String areaName) {
        this.areaName = areaName;
        return this;
    }

    /**
     * 账号类型
     */
    @Column(name = "ACCOUNT_TYPE")
    private String accountType;

    /**
     * 订单流水号
     */
    @Column(name = "ORDER_NO")
    private String orderNo;

    /**
     * 支付订单号
     */
    @Column(name = "PAY_ORDER_NO")
    private String payOrderNo;

    /**
     * 外部订单号
     */
    @Column(name = "EXTERNAL_ORDER_NO")
    private String externalOrderNo;

    /**
     * 订单类型
     */
    @Column(name = "ORDER_TYPE")
    private String orderType;

    /**
     * 交易类型
     */
    @Column(name = "WAY_TYPE")
    private String wayType;

    /**
     * 支付方式
     */
    @Column(name = "PAY_TYPE")
    private String payType;

    /**
     * Mapped to its own PAY_TYPE_VIEW column and not derived from payType; setting payType leaves
     * this field unchanged, so the two agree only if both are set.
     */
    @Column(name = "PAY_TYPE_VIEW")
    private String payTypeView;

    /**
     * 支付状态
     */
    @Column(name = "PAY_STATUS")
    private String payStatus;

    /**
     * 支付时间
     */
    @Column(name = "PAY_TIME")
    private Date payTime;

    /**
     * 支付表单
     */
    @Column(name = "PAY_FORM")
    private String payForm;

    /**
     * Stored independently of orderSum and amount: nothing here computes one from the others, so
     * setting orderSum to 100.00 leaves finalPaySum at whatever it held, null on a new object.
     */
    @Column(name = "FINAL_PAY_SUM")
    private BigDecimal finalPaySum;

    /**
     * 订单总额
     */
    @Column(name = "ORDER_SUM")
    private BigDecimal orderSum;

    /**
     * 数量
     */
    @Column(name = "AMOUNT")
    private Long amount;

    /**
     * 订单状态
     */
    @Column(name = "ORDER_STATUS")
    private String orderStatus;

    /**
     * Separate from orderStatus, confirmStatus, payStatus and refundStatus; each status column is
     * written only through its own setter, so changing one never updates another.
     */
    @Column(name = "CHECK_STATUS")
    private String checkStatus;

    /**
     * 确认状态
     */
    @Column(name = "CONFIRM_STATUS")
    private String confirmStatus;

    /**
     * 订单拓展信息
     */
    @Column(name = "ORDER_INFO")
    private String orderInfo;

    /**
     * Free-text note column; the string is stored without any length or content check here.
     */
    @Column(name = "REMARK")
    private String remark;

    /**
     * 开始日期
     */
    @Column(name = "START_TIME")
    private Date startTime;

    /**
     * 结束日期
     */
    @Column(name = "END_TIME")
    private Date endTime;

    /**
     * 入住人证件类型
     */
    @Column(name = "CREDENTIAL_TYPE")
    private String credentialType;

    /**
     * 入住人身份证号
     */
    @Column(name = "LINK_IDCARD")
    private String linkIdcard;

    /**
     * 入住人姓名
     */
    @Column(name = "LINK_NAME")
    private String linkName;

    /**
     * 入住人手机
     */
    @Column(name = "LINK_MOBILE")
    private String linkMobile;

    /**
     * 配送地址
     */
    @Column(name = "LINK_ADDR")
    private String linkAddr;


    /**
     * 购买人会员id
     */
    @Column(name = "BUYER_ID")
    private Long buyerId;

    /**
     * 购买人姓名
     */
    @Column(name = "BUYER_NAME")
    private String buyerName;

    /**
     * Boxed Long like buyerId, so null means not set; it is written separately from operatorName,
     * which holds the readable side.
     */
    @Column(name = "OPERATOR_ID")
    private Long operatorId;

    /**
     * 预订方
     */
    @Column(name = "OPERATOR_NAME")
    private String operatorName;

    /**
     * 单位编码
     */
    @Column(name = "CORP_CODE")
    private String corpCode;

    /**
     * 团队类型
     */
    @Column(name = "TEAM_TYPE")
    private String teamType;

    /**
     * 服务站编码
     */
    @Column(name = "SERVICE_CODE")
    private String serviceCode;

    /**
     * 打印标识
     */
    @Column(name = "PRINT_FLAG")
    private String printFlag;


    /**
     * 认证标志
     */
    @Column(name = "CERTIFICATION_FLAG")
    private String certificationFlag;

    /**
     * 销售方式
     */
    @Column(name = "SALE_TYPE")
    private String saleType;

    /**
     * 是否赠票
     */
    @Column(name = "IS_FREE")
    private String isFree;

    /**
     * 退款状态
     */
    @Column(name = "REFUND_STATUS")
    private String refundStatus;

    /**
     * 票型
     */
    @Column(name = "TICKET_KIND")
    private String ticketKind;

    /**
     * 票种
     */
    @Column(name = "TICKET_CLASS")
    private String ticketClass;

    /**
     * 供票方id
     */
    @Column(name = "SUPPLY_ID")
    private Long supplyId;

    /**
     * 供票方名字
     */
    @Column(name = "SUPPLY_NAME")
    private String supplyName;

    /**
     * 核销编号
     */
    @Column(name = "CHECK_NO")
    private String checkNo;

    /**
     * 辅助码
     */
    @Column(name = "AUXILIARY_CODE")
    private String auxiliaryCode;

    /**
     * Declared after the other columns but read and written by the accessors near the top of the
     * class.
     */
    @Column(name = "AREA_CODE")
    private String areaCode;

    @Column(name = "AREA_NAME")
    private String areaName;

    /**
     * Same pattern as areaCode: a plain string column with no fixed set of values enforced here.
     */
    @Column(name = "ORDER_SOURCE")
    private String orderSource;


    public String getCheckNo() {
        return checkNo;
    }

    public OrderInfo setCheckNo(String checkNo) {
        this.checkNo = checkNo;
        return this;
    }

    public String getAuxiliaryCode() {
        return auxiliaryCode;
    }

    public OrderInfo setAuxiliaryCode(String auxiliaryCode) {
        this.auxiliaryCode = auxiliaryCode;
        return this;
    }

    public String getRefundStatus() {
        return refundStatus;
    }

    public OrderInfo setRefundStatus(String refundStatus) {
        this.refundStatus = refundStatus;
        return this;
    }

    /**
     * Both id overrides only delegate to BaseEntity, so id storage stays as the parent defines it;
     * unlike the field setters, setId returns void and cannot be chained.
     */
    @Override
    public Long getId() {
        return super.getId();
    }

    @Override
    public void setId(Long id) {
        super.setId(id);
    }

    public String getAccountType() {
        return accountType;
    }

    public OrderInfo setAccountType(String accountType) {
        this.accountType = accountType;
        return this;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public OrderInfo setOrderNo(String orderNo) {
        this.orderNo = orderNo;
        return this;
    }

    public String getExternalOrderNo() {
        return externalOrderNo;
    }

    public OrderInfo setExternalOrderNo(String externalOrderNo) {
        this.externalOrderNo = externalOrderNo;
        return this;
    }

    public String getOrderType() {
        return orderType;
    }

    public OrderInfo setOrderType(String orderType) {
        this.orderType = orderType;
        return this;
    }

    public String getWayType() {
        return wayType;
    }

    public OrderInfo setWayType(String wayType) {
        this.wayType = wayType;
        return this;
    }

    public String getPayType() {
        return payType;
    }

    public OrderInfo setPayType(String payType) {
        this.payType = payType;
        return this;
    }

    public String getPayStatus() {
        return payStatus;
    }

    public OrderInfo setPayStatus(String payStatus) {
        this.payStatus = payStatus;
        return this;
    }

    /**
     * Returns the same Date object the field holds, not a copy, so calling setTime on the result
     * changes this entity's payTime too.
     */
    public Date getPayTime() {
        return payTime;
    }

    /**
     * Keeps the caller's Date reference; a later change to that Date object by the caller also
     * changes the stored payTime.
     */
    public OrderInfo setPayTime(Date payTime) {
        this.payTime = payTime;
        return this;
    }

    public String getPayForm() {
        return payForm;
    }

    public OrderInfo setPayForm(String payForm) {
        this.payForm = payForm;
        return this;
    }

    public BigDecimal getFinalPaySum() {
        return finalPaySum;
    }

    public OrderInfo setFinalPaySum(BigDecimal finalPaySum) {
        this.finalPaySum = finalPaySum;
        return this;
    }

    /**
     * BigDecimal keeps decimal amounts such as 0.10 exact, unlike double; compare values with
     * compareTo, since equals also compares scale, so 1.0 and 1.00 are not equal under equals.
     */
    public BigDecimal getOrderSum() {
        return orderSum;
    }

    public OrderInfo setOrderSum(BigDecimal orderSum) {
        this.orderSum = orderSum;
        return this;
    }

    /**
     * Boxed Long, so an unset quantity reads as null; unboxing it into a long without a check
     * throws NullPointerException.
     */
    public Long getAmount() {
        return amount;
    }

    public OrderInfo setAmount(Long amount) {
        this.amount = amount;
        return this;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public OrderInfo setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
        return this;
    }

    public String getConfirmStatus() {
        return confirmStatus;
    }

    public OrderInfo setConfirmStatus(String confirmStatus) {
        this.confirmStatus = confirmStatus;
        return this;
    }

    /**
     * Returns the ORDER_INFO column, which shares its name with the table; it is one string and
     * its content is not parsed here.
     */
    public String getOrderInfo() {
        return orderInfo;
    }

    public OrderInfo setOrderInfo(String orderInfo) {
        this.orderInfo = orderInfo;
        return this;
    }

    public String getRemark() {
        return remark;
    }

    public OrderInfo setRemark(String remark) {
        this.remark = remark;
        return this;
    }

    /**
     * Start and end dates are set independently and share their Date references with callers;
     * nothing here checks that startTime comes before endTime.
     */
    public Date getStartTime() {
        return startTime;
    }

    public OrderInfo setStartTime(Date startTime) {
        this.startTime = startTime;
        return this;
    }

    public Date getEndTime() {
        return endTime;
    }

    public OrderInfo setEndTime(Date endTime) {
        this.endTime = endTime;
        return this;
    }

    public String getCredentialType() {
        return credentialType;
    }

    public OrderInfo setCredentialType(String credentialType) {
        this.credentialType = credentialType;
        return this;
    }

    /**
     * Identity number, name, mobile and address are plain strings with no format check, so any
     * text, including an empty string, is stored.
     */
    public String getLinkIdcard() {
        return linkIdcard;
    }

    public OrderInfo setLinkIdcard(String linkIdcard) {
        this.linkIdcard = linkIdcard;
        return this;
    }

    public String getLinkName() {
        return linkName;
    }

    public OrderInfo setLinkName(String linkName) {
        this.linkName = linkName;
        return this;
    }

    public String getLinkMobile() {
        return linkMobile;
    }

    public OrderInfo setLinkMobile(String linkMobile) {
        this.linkMobile = linkMobile;
        return this;
    }

    public String getLinkAddr() {
        return linkAddr;
    }

    public OrderInfo setLinkAddr(String linkAddr) {
        this.linkAddr = linkAddr;
        return this;
    }

    public Long getBuyerId() {
        return buyerId;
    }

    public OrderInfo setBuyerId(Long buyerId) {
        this.buyerId = buyerId;
        return this;
    }

    public String getBuyerName() {
        return buyerName;
    }

    public OrderInfo setBuyerName(String buyerName) {
        this.buyerName = buyerName;
        return this;
    }

    public Long getOperatorId() {
        return operatorId;
    }

    public OrderInfo setOperatorId(Long operatorId) {
        this.operatorId = operatorId;
        return this;
    }

    public String getTeamType() {
        return teamType;
    }

    public OrderInfo setTeamType(String teamType) {
        this.teamType = teamType;
        return this;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public OrderInfo setOperatorName(String operatorName) {
        this.operatorName = operatorName;
        return this;
    }

    public String getCorpCode() {
        return corpCode;
    }

    public OrderInfo setCorpCode(String corpCode) {
        this.corpCode = corpCode;
        return this;
    }

    public String getPayOrderNo() {
        return payOrderNo;
    }

    public OrderInfo setPayOrderNo(String payOrderNo) {
        this.payOrderNo = payOrderNo;
        return this;
    }

    public String getCheckStatus() {
        return checkStatus;
    }

    public OrderInfo setCheckStatus(String checkStatus) {
        this.checkStatus = checkStatus;
        return this;
    }

    public String getPayTypeView() {
        return payTypeView;
    }

    public OrderInfo setPayTypeView(String payTypeView) {
        this.payTypeView = payTypeView;
        return this;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public OrderInfo setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
        return this;
    }

    public String getPrintFlag() {
        return printFlag;
    }

    public OrderInfo setPrintFlag(String printFlag) {
        this.printFlag = printFlag;
        return this;
    }

    public String getCertificationFlag() {
        return certificationFlag;
    }

    public OrderInfo setCertificationFlag(String certificationFlag) {
        this.certificationFlag = certificationFlag;
        return this;
    }

    public String getSaleType() {
        return saleType;
    }

    public OrderInfo setSaleType(String saleType) {
        this.saleType = saleType;
        return this;
    }

    public String getIsFree() {
        return isFree;
    }

    public OrderInfo setIsFree(String isFree) {
        this.isFree = isFree;
        return this;
    }

    public String getTicketKind() {
        return ticketKind;
    }

    public OrderInfo setTicketKind(String ticketKind) {
        this.ticketKind = ticketKind;
        return this;
    }

    public Long getSupplyId() {
        return supplyId;
    }

    /**
     * Returns void, unlike most setters in this class, so it cannot sit inside a chain like
     * setOrderNo(n).setSupplyId(id); call it as a separate statement.
     */
    public void setSupplyId(Long supplyId) {
        this.supplyId = supplyId;
    }

    public String getSupplyName() {
        return supplyName;
    }

    /**
     * Same void return as setSupplyId.
     */
    public void setSupplyName(String supplyName) {
        this.supplyName = supplyName;
    }

    public String getTicketClass() {
        return ticketClass;
    }

    /**
     * Chainable like the other setters; ticketClass and ticketKind are distinct columns and are
     * set separately.
     */
    public OrderInfo setTicketClass(String ticketClass) {
        this.ticketClass = ticketClass;
        return this;
    }
}
