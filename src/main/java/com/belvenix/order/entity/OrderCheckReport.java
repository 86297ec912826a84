/*
 * Maps one row of ORDER_CHECK_REPORT, which holds a day type, an app id and a check date with a
 * check count and three BigDecimal amounts. It is a plain data holder: its getters and setters
 * return and store values unchanged, with no derived fields and no checks.
 */
package com.belvenix.order.entity;

import com.belvenix.core.entity.BaseEntity;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Table;

import org.springframework.format.annotation.DateTimeFormat;

@Table(name = "ORDER_CHECK_REPORT")
public class OrderCheckReport  extends BaseEntity<Long> {

    private static final long serialVersionUID = 5774093242712501158L;

    @Column(name = "DAY_TYPE")
    private String dayType;
    @Column(name = "APP_ID")
    private String appId;
    /**
     * With this pattern Spring renders only year, month and day, so any time-of-day part held in
     * the Date is dropped when the value is shown as text.
     */
    @Column(name = "CHECK_TIME")
    @DateTimeFormat(pattern = "yyyy-MM-dd")
    private Date checkTime;
    @Column(name = "CHECK_NUM")
    private Long checkNum;
    @Column(name = "CHECK_SUM")
    private BigDecimal checkSum;
    /**
     * Like checkSum, xxPaySum and bjk are nullable BigDecimal columns, so an amount that was never
     * set is null rather than zero and needs a null check before arithmetic.
     */
    @Column(name = "XX_PAY_SUM")
    private BigDecimal xxPaySum;
    @Column(name = "BJK")
    private BigDecimal bjk;

    @Override
    public Long getId() {
        return (Long) super.getId();
    }

    @Override
    public void setId(Long id) {
        super.setId(id);
    }

    public String getDayType() { return dayType; }

    public void setDayType(String dayType) { this.dayType = dayType; }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * Hands out the stored mutable Date itself, so a change made by the caller alters the entity.
     */
    public Date getCheckTime() {
        return checkTime;
    }

    public void setCheckTime(Date checkTime) {
        this.checkTime = checkTime;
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

    public BigDecimal getXxPaySum() {
        return xxPaySum;
    }

    public void setXxPaySum(BigDecimal xxPaySum) {
        this.xxPaySum = xxPaySum;
    }

    public BigDecimal getBjk() {
        return bjk;
    }

    public void setBjk(BigDecimal bjk) {
        this.bjk = bjk;
    }
}
