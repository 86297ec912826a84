/*
 * Holds one row of payment totals: a transaction type and gateway with the number of transactions
 * and their summed amount, filled through plain setters and rendered by toString for logging.
 */
package com.belvenix.order.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 支付金额统计
 */
public class TransBalanceVo implements Serializable {

    private String transType;
    private String gateway;
    /**
     * A primitive int, so it reads 0 when never set, unlike amountSum, which stays null.
     */
    private int count;
    private BigDecimal amountSum;

    public String getTransType() {
        return transType;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public BigDecimal getAmountSum() {
        return amountSum;
    }

    public void setAmountSum(BigDecimal amountSum) {
        this.amountSum = amountSum;
    }

    @Override
    public String toString() {
        return "TransBalanceVo{" +
                "transType='" + transType + '\'' +
                ", gateway='" + gateway + '\'' +
                ", count=" + count +
                ", amountSum=" + amountSum +
                '}';
    }
}
