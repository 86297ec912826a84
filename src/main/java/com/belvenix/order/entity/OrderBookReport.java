/*
 * Maps one row of the ORDER_BOOK_REPORT table onto a Java object. Each row holds an app id, day
 * type, sale date, ticket kind and gateway, plus counts and money totals for booked, paid,
 * refunded, refund-due and checked orders. Every column is a private field behind a plain getter
 * and setter, and the class computes or validates nothing, so the code that fills a row must keep
 * its totals consistent. Counts are Long and amounts are BigDecimal, and both are nullable
 * wrappers, so a column left unset reads back as null, not zero.
 */
package com.belvenix.order.entity;

import com.belvenix.core.entity.BaseEntity;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Table;

import org.springframework.format.annotation.DateTimeFormat;

@Table(name = "ORDER_BOOK_REPORT")
public class OrderBookReport extends BaseEntity<Long> {

    /**
     * Fixed serialization id; changing it makes previously serialized instances fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 6011661138656270524L;
    //APPID
    @Column(name = "APP_ID")
    private String appId;
    /**
     * Kept as a free-form String; nothing in this class limits which values are accepted.
     */
    @Column(name = "DAY_TYPE")
    private String dayType;
    //销售日期
    @Column(name = "SALE_TIME")
    @DateTimeFormat(pattern = "yyyy-MM-dd")
    private Date saleTime;
    //票类
    @Column(name = "TICKET_KIND")
    private String ticketKind;
    //渠道
    @Column(name = "GATE_WAY")
    private String gateWay;
    //订单数量
    @Column(name = "ORDER_COUNT")
    private Long orderCount;
    //订票数量
    @Column(name = "ORDER_TICKET")
    private Long orderTicket;
    //订单金额
    @Column(name = "ORDER_SUM")
    private BigDecimal orderSum;
    //已收已支数量
    @Column(name = "ORDER_NUM")
    private Long orderNum;
    //已收已支金额
    @Column(name = "ORDER_PRICE")
    private BigDecimal orderPrice;
    //已收已退数量
    @Column(name = "REFUND_NUM")
    private Long refundNum;
    //已收已退金额
    @Column(name = "REFUND_SUM")
    private BigDecimal refundSum;
    //已收已退手续费
    @Column(name = "REFUND_FEE")
    private BigDecimal refundFee;
    //应收应退订单数量
    @Column(name = "SHOULD_REFUND_ORDER_NUM")
    private Long shouldRefundOrderNum;
    //应收应退产品数量
    @Column(name = "SHOULD_REFUND_TICKET")
    private Long shouldRefundTicket;
    //应收应退金额
    @Column(name = "SHOULD_REFUND_SUM")
    private BigDecimal shouldRefundSum;
    //应收应退手续费
    @Column(name = "SHOULD_REFUND_FEE")
    private BigDecimal shouldRefundFee;
    //已检票金额
    @Column(name = "CHECKED_PRICE")
    private BigDecimal checkedPrice;
    //已检票人数
    @Column(name = "CHECKED_NUM")
    private Long checkedNum;
    //已检票订单数
    @Column(name = "CHECKED_ORDER")
    private Long checkedOrder;

    /**
     * Narrows the inherited id by casting, so an id of another type held by BaseEntity throws
     * ClassCastException here, at read time.
     */
    @Override
    public Long getId() {
        return (Long) super.getId();
    }

    /**
     * Overrides only to pin the parameter type to Long; the value itself is stored by BaseEntity.
     */
    @Override
    public void setId(Long id) {
        super.setId(id);
    }

    public String getAppId() { return appId; }

    public void setAppId(String appId) {this.appId = appId; }

    public String getDayType() { return dayType; }

    public void setDayType(String dayType) { this.dayType = dayType; }

    /**
     * Returns the stored Date object itself, and java.util.Date is mutable, so a caller that
     * changes it also changes this entity.
     */
    public Date getSaleTime() { return saleTime; }

    /**
     * The yyyy-MM-dd pattern on the field affects only Spring's conversion between text and Date,
     * such as request binding, and plays no part in how the column is written.
     */
    public void setSaleTime(Date saleTime) { this.saleTime = saleTime; }

    public String getTicketKind() { return ticketKind; }

    public void setTicketKind(String ticketKind) { this.ticketKind = ticketKind; }

    public String getGateWay() { return gateWay; }

    public void setGateWay(String gateWay) { this.gateWay = gateWay; }

    public Long getOrderCount() { return orderCount; }

    public void setOrderCount(Long orderCount) { this.orderCount = orderCount; }

    public Long getOrderTicket() { return orderTicket; }

    public void setOrderTicket(Long orderTicket) { this.orderTicket = orderTicket; }

    /**
     * Amounts are BigDecimal, so compare them with compareTo; equals also compares scale, which
     * makes 1.0 and 1.00 unequal.
     */
    public BigDecimal getOrderSum() { return orderSum; }

    public void setOrderSum(BigDecimal orderSum) { this.orderSum = orderSum; }

    public Long getOrderNum() { return orderNum; }

    public void setOrderNum(Long orderNum) { this.orderNum = orderNum; }

    public BigDecimal getOrderPrice() { return orderPrice; }

    public void setOrderPrice(BigDecimal orderPrice) { this.orderPrice = orderPrice; }

    public Long getRefundNum() { return refundNum; }

    public void setRefundNum(Long refundNum) { this.refundNum = refundNum; }

    public BigDecimal getRefundSum() { return refundSum; }

    public void setRefundSum(BigDecimal refundSum) { this.refundSum = refundSum; }

    public BigDecimal getRefundFee() { return refundFee; }

    public void setRefundFee(BigDecimal refundFee) { this.refundFee = refundFee; }

    /**
     * The should-refund columns are stored beside the already-refunded ones as separate values,
     * and neither set is derived from the other here.
     */
    public Long getShouldRefundOrderNum() { return shouldRefundOrderNum; }

    public void setShouldRefundOrderNum(Long shouldRefundOrderNum) { this.shouldRefundOrderNum = shouldRefundOrderNum; }

    public Long getShouldRefundTicket() { return shouldRefundTicket; }

    public void setShouldRefundTicket(Long shouldRefundTicket) { this.shouldRefundTicket = shouldRefundTicket; }

    public BigDecimal getShouldRefundSum() { return shouldRefundSum; }

    public void setShouldRefundSum(BigDecimal shouldRefundSum) { this.shouldRefundSum = shouldRefundSum; }

    public BigDecimal getShouldRefundFee() { return shouldRefundFee; }

    public void setShouldRefundFee(BigDecimal shouldRefundFee) { this.shouldRefundFee = shouldRefundFee; }

    public BigDecimal getCheckedPrice() { return checkedPrice; }

    public void setCheckedPrice(BigDecimal checkedPrice) { this.checkedPrice = checkedPrice; }

    public Long getCheckedNum() { return checkedNum; }

    public void setCheckedNum(Long checkedNum) { this.checkedNum = checkedNum; }

    public Long getCheckedOrder() { return checkedOrder; }

    /**
     * Like every setter here it accepts null and does no range check, so a negative count is
     * stored as given.
     */
    public void setCheckedOrder(Long checkedOrder) { this.checkedOrder = checkedOrder; }
}
