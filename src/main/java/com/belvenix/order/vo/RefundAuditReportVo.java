/*
 * Reports refund audits for one period: a period granularity code, an approval id, the audit date,
 * the number of audits, their total and the fee. It is a serializable, Swagger-documented bean
 * with plain accessors.
 */
package com.belvenix.order.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import org.springframework.format.annotation.DateTimeFormat;

@ApiModel("RefundAuditReport")
public class RefundAuditReportVo implements Serializable {
    /**
     * The fixed serialVersionUID keeps earlier serialized instances readable after compatible
     * changes; altering it breaks deserialization of existing data.
     */
    private static final long serialVersionUID = 2356519824311356343L;
    /**
     * dayType is a String code, so "0", "1" and "2" select day, month and year as text. Any other
     * value is stored without complaint.
     */
    @ApiModelProperty("日期类型.0:日1:月,2:年")
    private String dayType;

    @ApiModelProperty("审批id")
    private Long appId;
    /**
     * The year-month-day pattern on refundAuditTime applies when Spring binds it from text. It
     * does not change the Date object the getter returns.
     */
    @ApiModelProperty("退单审核日期")
    @DateTimeFormat(pattern = "yyyy-MM-dd")
    private Date refundAuditTime;
    @ApiModelProperty("审核笔数")
    private Long returnNum;
    /**
     * returnSum and fee are separate BigDecimal values; nothing here subtracts the fee from the
     * sum or checks one against the other.
     */
    @ApiModelProperty("审核金额")
    private BigDecimal returnSum;
    @ApiModelProperty("手续费")
    private BigDecimal fee;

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


    public Date getRefundAuditTime() {
        return refundAuditTime;
    }

    public void setRefundAuditTime(Date refundAuditTime) {
        this.refundAuditTime = refundAuditTime;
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

    public BigDecimal getFee() {
        return fee;
    }

    public void setFee(BigDecimal fee) {
        this.fee = fee;
    }

}
