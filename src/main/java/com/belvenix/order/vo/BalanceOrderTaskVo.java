/*
 * Carries one row of balance figures like BalanceOrderInfoVo, plus a fee total and two status
 * labels. Values are only stored and returned; no field is checked or derived from another.
 */
package com.belvenix.order.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Serializable without a declared id, so the derived id changes whenever the fields change.
 */
public class BalanceOrderTaskVo implements Serializable {

    /**
     * The int counters start at 0 and the BigDecimal and String fields at null, so a row the
     * caller never filled reads as zero counts with null sums.
     */
    private int count;
    private BigDecimal transSum;
    private int transNum;
    private String payType;
    private String transType;
    private String wayType;
    private BigDecimal feeSum;
    private String auditStatus;
    private String refundStatus;

    public String getAuditStatus() {
        return auditStatus;
    }

    public void setAuditStatus(String auditStatus) {
        this.auditStatus = auditStatus;
    }

    public String getRefundStatus() {
        return refundStatus;
    }

    public void setRefundStatus(String refundStatus) {
        this.refundStatus = refundStatus;
    }

    public int getCount() {

        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public BigDecimal getTransSum() {
        return transSum;
    }

    public void setTransSum(BigDecimal transSum) {
        this.transSum = transSum;
    }

    public int getTransNum() {
        return transNum;
    }

    public void setTransNum(int transNum) {
        this.transNum = transNum;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getTransType() {
        return transType;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }

    public String getWayType() {
        return wayType;
    }

    public void setWayType(String wayType) {
        this.wayType = wayType;
    }

    @Override
    public String toString() {
        // Prints only the six fields shared with BalanceOrderInfoVo; feeSum, auditStatus and
        // refundStatus do not appear in the text, and null fields print as the word null.
        return "BalanceOrderTaskVo{" +
                "count=" + count +
                ", transSum=" + transSum +
                ", transNum=" + transNum +
                ", payType='" + payType + '\'' +
                ", transType='" + transType + '\'' +
                ", wayType='" + wayType + '\'' +
                '}';
    }

    public BigDecimal getFeeSum() {
        return feeSum;
    }

    public void setFeeSum(BigDecimal feeSum) {
        this.feeSum = feeSum;
    }
}
