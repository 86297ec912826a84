/*
 * Holds one grouped row of balance figures: a record count, a summed transaction amount and a
 * transaction number, keyed by text labels for pay type, transaction type and way type. Nothing is
 * computed here; values arrive through the setters and leave through the getters and toString.
 */
package com.belvenix.order.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Serializable with no declared serialVersionUID, so the JVM derives the id from the class shape;
 * adding, removing or retyping a field makes copies serialized before the change unreadable.
 */
public class BalanceOrderInfoVo implements Serializable{
    private int count;
    private BigDecimal transSum;
    private int transNum;
    private String payType;
    private String transType;
    private String wayType;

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
        return "BalanceOrderInfoVo{" +
                "count=" + count +
                ", transSum=" + transSum +
                ", transNum=" + transNum +
                ", payType='" + payType + '\'' +
                ", transType='" + transType + '\'' +
                ", wayType='" + wayType + '\'' +
                '}';
    }
}
