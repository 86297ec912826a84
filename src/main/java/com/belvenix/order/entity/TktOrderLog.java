/*
 * Maps one row of TKT_ORDER_LOG, holding order and ticket ids, rate, ticket kind, counts, payment,
 * transaction, park, posCode, seller and balance fields. Each getter returns its field, and each
 * setter assigns it with no checks, conversion or cross-field logic. The class only carries values
 * between the table and the code that fills or reads it.
 */
package com.belvenix.order.entity;

import com.belvenix.core.entity.BaseEntity;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Table;

@Table(name = "TKT_ORDER_LOG")
public class TktOrderLog extends BaseEntity<Long> {
    /**
     * Kept fixed so that serialized instances stay readable across recompiles. Changing it makes
     * older serialized forms fail to load.
     */
    private static final long serialVersionUID = 1166772008098315047L;

    @Column(name = "SERVICE_CODE")
    private String serviceCode;

    @Column(name = "BALANCE_FLAG")
    private String balanceFlag;

    /**
     * Carries no format annotation, so nothing here fixes how text is parsed into it. Date and
     * time are both kept as given.
     */
    @Column(name = "BALANCE_TIME")
    private Date balanceTime;

    /**
     * Only the order and ticket ids are mapped here, not the order or ticket objects themselves.
     */
    @Column(name = "ORDER_ID")
    private Long orderId;

    @Column(name = "TRADE_TYPE")
    private String tradeType;

    @Column(name = "TICKET_ID")
    private Long ticketId;

    @Column(name = "RATE_CODE")
    private String rateCode;

    @Column(name = "RATE_NAME")
    private String rateName;

    /**
     * The unit price is stored apart from amount and paySum, and nothing here derives one from the
     * others. For example, a price of 10 and an amount of 3 leave paySum unchanged rather than
     * setting it to 30.
     */
    @Column(name = "TICKET_MODEL_PRICE")
    private BigDecimal ticketModelPrice;

    @Column(name = "AMOUNT")
    private Long amount;

    /**
     * The printed count is kept apart from amount, and no check here limits it to amount.
     */
    @Column(name = "PRINT_AMOUNT")
    private Long printAmount;

    @Column(name = "PAY_SUM")
    private BigDecimal paySum;

    /**
     * Gateway and transaction number are free text, stored as given.
     */
    @Column(name = "PAY_GATEWAY")
    private String payGateway;

    @Column(name = "TRANS_NO")
    private String transNo;

    /**
     * The park appears three times, as code, id and name. Each column has its own setter, so they
     * can diverge if only one is updated.
     */
    @Column(name = "PARK_CODE")
    private String parkCode;

    @Column(name = "POS_CODE")
    private String posCode;

    /**
     * The seller name and sellerId are likewise independent columns.
     */
    @Column(name = "SELLER")
    private String seller;

    @Column(name = "REMARK")
    private String remark;

    @Column(name = "SELLER_ID")
    private Long sellerId;

    @Column(name = "PARK_ID")
    private Long parkId;

    @Column(name = "PARK_NAME")
    private String parkName;

    @Column(name = "TICKET_MODEL_KIND")
    private String ticketModelKind;

    @Column(name = "TICKET_KIND_NAME")
    private String ticketKindName;

    /**
     * This is Long, unlike the string kind columns, and is null when unset.
     */
    @Column(name = "TICKET_TYPE_FLAG")
    private Long ticketTypeFlag;

    @Column(name = "WAY_TYPE")
    private String wayType;

    /**
     * Both id accessors delegate to BaseEntity, where the id is stored.
     */
    public Long getId() {
        return super.getId();
    }
    public void setId(Long id) {
        super.setId(id);
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public String getBalanceFlag() {
        return balanceFlag;
    }

    public void setBalanceFlag(String balanceFlag) {
        this.balanceFlag = balanceFlag;
    }

    public Date getBalanceTime() {
        return balanceTime;
    }

    public void setBalanceTime(Date balanceTime) {
        this.balanceTime = balanceTime;
    }

    public Long getOrderId() {
        return orderId;
    }

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }

    public String getTradeType() {
        return tradeType;
    }

    public void setTradeType(String tradeType) {
        this.tradeType = tradeType;
    }

    public Long getTicketId() {
        return ticketId;
    }

    public void setTicketId(Long ticketId) {
        this.ticketId = ticketId;
    }

    public String getRateCode() {
        return rateCode;
    }

    public void setRateCode(String rateCode) {
        this.rateCode = rateCode;
    }

    public String getRateName() {
        return rateName;
    }

    public void setRateName(String rateName) {
        this.rateName = rateName;
    }

    public BigDecimal getTicketModelPrice() {
        return ticketModelPrice;
    }

    public void setTicketModelPrice(BigDecimal ticketModelPrice) {
        this.ticketModelPrice = ticketModelPrice;
    }

    /**
     * Long wrappers allow null, so arithmetic on amount or printAmount must handle an unset value,
     * or unboxing throws NullPointerException.
     */
    public Long getAmount() {
        return amount;
    }

    public void setAmount(Long amount) {
        this.amount = amount;
    }

    public Long getPrintAmount() {
        return printAmount;
    }

    public void setPrintAmount(Long printAmount) {
        this.printAmount = printAmount;
    }

    /**
     * Returns the stored BigDecimal with its scale kept. 30 and 30.00 compare equal with compareTo
     * but not with equals.
     */
    public BigDecimal getPaySum() {
        return paySum;
    }

    public void setPaySum(BigDecimal paySum) {
        this.paySum = paySum;
    }

    public String getPayGateway() {
        return payGateway;
    }

    public void setPayGateway(String payGateway) {
        this.payGateway = payGateway;
    }

    public String getTransNo() {
        return transNo;
    }

    public void setTransNo(String transNo) {
        this.transNo = transNo;
    }

    public String getParkCode() {
        return parkCode;
    }

    public void setParkCode(String parkCode) {
        this.parkCode = parkCode;
    }

    public String getPosCode() {
        return posCode;
    }

    public void setPosCode(String posCode) {
        this.posCode = posCode;
    }

    public String getSeller() {
        return seller;
    }

    public void setSeller(String seller) {
        this.seller = seller;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Long getSellerId() {
        return sellerId;
    }

    public void setSellerId(Long sellerId) {
        this.sellerId = sellerId;
    }

    public Long getParkId() {
        return parkId;
    }

    public void setParkId(Long parkId) {
        this.parkId = parkId;
    }

    public String getParkName() {
        return parkName;
    }

    public void setParkName(String parkName) {
        this.parkName = parkName;
    }

    public String getTicketModelKind() {
        return ticketModelKind;
    }

    public void setTicketModelKind(String ticketModelKind) {
        this.ticketModelKind = ticketModelKind;
    }

    public String getTicketKindName() {
        return ticketKindName;
    }

    public void setTicketKindName(String ticketKindName) {
        this.ticketKindName = ticketKindName;
    }

    public Long getTicketTypeFlag() {
        return ticketTypeFlag;
    }

    public void setTicketTypeFlag(Long ticketTypeFlag) {
        this.ticketTypeFlag = ticketTypeFlag;
    }

    public String getWayType() {
        return wayType;
    }

    public void setWayType(String wayType) {
        this.wayType = wayType;
    }
}
