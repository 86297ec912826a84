/*
 * Serializable row of a collection report for one period. It holds the sale date, how many
 * payments and refunds were taken and their amounts, tagged by the period kind in dayType. The
 * class only stores what its accessors are given and computes no net figure or totals.
 */
package com.belvenix.order.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import org.springframework.format.annotation.DateTimeFormat;

/**
 * <p>
 * 收款日结表
 * </p>
 */
@ApiModel("OrderSaleReport")
public class OrderSaleReportVo implements Serializable {

    private static final long serialVersionUID = 7561250599406125943L;

    /**
     * dayType is text, so its codes are compared as the strings "0", "1" and "2", not as numbers,
     * and no other value is rejected here.
     */
    @ApiModelProperty("日期类型.0:日1:月,2:年")
    private String dayType;

    @ApiModelProperty("审批id")
    private Long appId;

    /**
     * saleTime binds from yyyy-MM-dd request text with no time of day, whatever dayType says.
     */
    @ApiModelProperty("销售日期")
    @DateTimeFormat(pattern = "yyyy-MM-dd")
    private Date saleTime;

    /**
     * Counts are boxed Longs and amounts BigDecimals, all null until set. Any net of paySum minus
     * returnSum is left to callers.
     */
    @ApiModelProperty("收单笔数")
    private Long payNum;

    @ApiModelProperty("收单金额")
    private BigDecimal paySum;

    @ApiModelProperty("退单笔数")
    private Long returnNum;

    @ApiModelProperty("退单金额")
    private BigDecimal returnSum;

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

    public Date getSaleTime() {
        return saleTime;
    }

    public void setSaleTime(Date saleTime) {
        this.saleTime = saleTime;
    }

    public Long getPayNum() {
        return payNum;
    }

    public void setPayNum(Long payNum) {
        this.payNum = payNum;
    }

    public BigDecimal getPaySum() {
        return paySum;
    }

    public void setPaySum(BigDecimal paySum) {
        this.paySum = paySum;
    }

    public Long getReturnNum() {
        return returnNum;
    }

    public void setReturnNum(Long returnNum) {
        this.returnNum = returnNum;
    }

    public BigDecimal getReturnSum() {
        return returnSum;
    }

    public void setReturnSum(BigDecimal returnSum) {
        this.returnSum = returnSum;
    }
}
