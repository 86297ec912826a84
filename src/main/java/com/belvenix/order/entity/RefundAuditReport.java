/*
 * Maps one row of REFUND_AUDIT_REPORT: a refund count, a refund amount and a fee for one app id,
 * day type and refund audit date. Each accessor is a plain read or write with no checks, so any
 * field may be null.
 */
package com.belvenix.order.entity;

import com.belvenix.core.entity.BaseEntity;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Table;

import org.springframework.format.annotation.DateTimeFormat;

@Table(name = "REFUND_AUDIT_REPORT")
public class RefundAuditReport extends BaseEntity<Long> {

    /**
     * Kept fixed so that Java serialization still accepts stored forms of this class after it is
     * recompiled. Change it only when older serialized forms should stop loading.
     */
    private static final long serialVersionUID = 3155042891680380120L;

    /**
     * 时间类型
     */
    @Column(name = "DAY_TYPE")
    private String dayType;


    /**
     * 公众号id
     */
    @Column(name = "APP_ID")
    private String appId;

    /**
     * 退款时间
     */
    @Column(name = "REFUND_AUDIT_TIME")
    @DateTimeFormat(pattern = "yyyy-MM-dd")
    private Date refundAuditTime;

    /**
     * 退款笔数
     */
    @Column(name = "RETURN_NUM")
    private Long returnNum;

    /**
     * 退款金额
     */
    @Column(name = "RETURN_SUM")
    private BigDecimal returnSum;

    /**
     * 手续费
     */
    @Column(name = "FEE")
    private BigDecimal fee;

    /**
     * Overrides the inherited accessors and only delegates to them, so the id stays in
     * BaseEntity's field.
     */
    public Long getId() {
        return super.getId();
    }
    public void setId(Long id) {
        super.setId(id);
    }

    public String getDayType() {
        return dayType;
    }

    public void setDayType(String dayType) {
        this.dayType = dayType;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public Date getRefundAuditTime() {
        return refundAuditTime;
    }

    /**
     * Text bound to this property through Spring must follow the year-month-day pattern declared
     * on the field, so a bound value has no time of day. A Date passed here directly keeps
     * whatever time it holds.
     */
    public void setRefundAuditTime(Date refundAuditTime) {
        this.refundAuditTime = refundAuditTime;
    }

    /**
     * This is Long rather than long, so an unset count reads as null, and unboxing it into a long
     * throws NullPointerException.
     */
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
