/*
 * Splits a payment balance into one BigDecimal sum per payment channel, plus a string naming the
 * operation type. The class only stores these values and never totals the channels.
 */
package com.belvenix.order.dto;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class PayBalanceDto {

    /**
     * Unset channels stay null, not zero, so adding them up needs a null check on each field
     * before calling BigDecimal.add; for example, cashSum 30 plus posSum 20 gives 50.
     */
    private BigDecimal cashSum;  //现金

    private BigDecimal vipMoneySum;  //VIP余额支付

    private BigDecimal posSum;  //POS

    private BigDecimal barGunSum;  //条形码支付

    private BigDecimal prePaySum;  //预支付

    private BigDecimal bxPaySum;

    /**
     * Stored as a free string, with no allowed values checked here.
     */
    private String operateType;  //操作类型

    public BigDecimal getCashSum() {
        return cashSum;
    }

    public BigDecimal getVipMoneySum() {
        return vipMoneySum;
    }

    public BigDecimal getPosSum() {
        return posSum;
    }

    public BigDecimal getBarGunSum() {
        return barGunSum;
    }

    public BigDecimal getPrePaySum() {
        return prePaySum;
    }

    public BigDecimal getBxPaySum() {
        return bxPaySum;
    }

    public String getOperateType() {
        return operateType;
    }

    public void setCashSum(BigDecimal cashSum) {
        this.cashSum = cashSum;
    }

    public void setVipMoneySum(BigDecimal vipMoneySum) {
        this.vipMoneySum = vipMoneySum;
    }

    public void setPosSum(BigDecimal posSum) {
        this.posSum = posSum;
    }

    public void setBarGunSum(BigDecimal barGunSum) {
        this.barGunSum = barGunSum;
    }

    public void setPrePaySum(BigDecimal prePaySum) {
        this.prePaySum = prePaySum;
    }

    public void setBxPaySum(BigDecimal bxPaySum) {
        this.bxPaySum = bxPaySum;
    }

    public void setOperateType(String operateType) {
        this.operateType = operateType;
    }
}
