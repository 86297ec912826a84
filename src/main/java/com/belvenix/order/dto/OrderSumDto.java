/*
 * Groups order totals into count and amount pairs for ordinary, refunded, reconciled and
 * audited-refund orders, with a fee amount for each refund kind. Counts are boxed Long and money
 * is BigDecimal. Every value is held exactly as set, with no derived or checked relation between
 * fields.
 */
package com.belvenix.order.dto;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class OrderSumDto {

    private Long orderNum; //订单数量

    private BigDecimal orderSum; //总金额

    private Long refundNum; //退乘订单数量

    private BigDecimal refundSum; //退乘总金额

    /**
     * Nothing ties the fee to the refund sum, so the reader must compute a net refund, such as
     * refundSum 50.00 minus refundFee 2.00 giving 48.00, and should guard against either value
     * being null.
     */
    private BigDecimal refundFee; //退乘手续费

    private Long checkNum; //对账订单数量

    private BigDecimal checkSum; //对账总金额

    private Long auditRefundNum; //审核退乘订单数量

    private BigDecimal auditRefundSum; //审核退乘总金额

    private BigDecimal auditRefundFee; //审核退乘手续费

    public Long getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(Long orderNum) {
        this.orderNum = orderNum;
    }

    public BigDecimal getOrderSum() {
        return orderSum;
    }

    public void setOrderSum(BigDecimal orderSum) {
        this.orderSum = orderSum;
    }

    public Long getRefundNum() {
        return refundNum;
    }

    public void setRefundNum(Long refundNum) {
        this.refundNum = refundNum;
    }

    public BigDecimal getRefundSum() {
        return refundSum;
    }

    public void setRefundSum(BigDecimal refundSum) {
        this.refundSum = refundSum;
    }

    public BigDecimal getRefundFee() {
        return refundFee;
    }

    public void setRefundFee(BigDecimal refundFee) {
        this.refundFee = refundFee;
    }

    public Long getCheckNum() {
        return checkNum;
    }

    public void setCheckNum(Long checkNum) {
        this.checkNum = checkNum;
    }

    public BigDecimal getCheckSum() {
        return checkSum;
    }

    public void setCheckSum(BigDecimal checkSum) {
        this.checkSum = checkSum;
    }

    public Long getAuditRefundNum() {
        return auditRefundNum;
    }

    public void setAuditRefundNum(Long auditRefundNum) {
        this.auditRefundNum = auditRefundNum;
    }

    public BigDecimal getAuditRefundSum() {
        return auditRefundSum;
    }

    public void setAuditRefundSum(BigDecimal auditRefundSum) {
        this.auditRefundSum = auditRefundSum;
    }

    public BigDecimal getAuditRefundFee() {
        return auditRefundFee;
    }

    public void setAuditRefundFee(BigDecimal auditRefundFee) {
        this.auditRefundFee = auditRefundFee;
    }
}
