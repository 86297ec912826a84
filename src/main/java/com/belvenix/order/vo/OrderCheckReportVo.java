/*
 * Holds one row of a ticket-issuing report: the period type, the approval id, the issue date, the
 * ticket count and the money totals. The count is a Long and the sums are BigDecimal. The plain
 * getters and setters neither validate nor derive anything.
 */
package com.belvenix.order.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import org.springframework.format.annotation.DateTimeFormat;

/**
 * 出票报表
 */
@ApiModel("OrderCheckReport")
public class OrderCheckReportVo implements Serializable {

    private static final long serialVersionUID = 4050747855064783562L;

    /**
     * The Swagger text documents "0" for day, "1" for month and "2" for year. The setter accepts
     * any string.
     */
    @ApiModelProperty("日期类型.0:日1:月,2:年")
    private String dayType;

    @ApiModelProperty(value = "审批id")
    private Long appId;

    /**
     * The pattern covers only the date, so a bound value carries no time of day.
     */
    @ApiModelProperty("出票日期")
    @DateTimeFormat(pattern = "yyyy-MM-dd")
    private Date checkTime;

    @ApiModelProperty("出票数量")
    private Long checkNum;

    /**
     * Compare these sums with compareTo, because equals also checks scale and treats 2.0 and 2.00
     * as different.
     */
    @ApiModelProperty("出票金额")
    private BigDecimal checkSum;//出票金额

    @ApiModelProperty("预付款结算")
    private BigDecimal xxPaySum;

    @ApiModelProperty("补交款")
    private BigDecimal bjk;

    public String getDayType() {
        return dayType;
    }

    public void setDayType(String dayType) {
        this.dayType = dayType;
    }

    public Long getAppId() {
        return appId;
    }

    public void setAppId(Long appId) {
        this.appId = appId;
    }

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
