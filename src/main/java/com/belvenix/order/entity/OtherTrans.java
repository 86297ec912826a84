/*
 * Holds one OTHER_TRANS record: serviceCode, transNo, gateway and transType; income items, time
 * and destination; a sum and a count; the loginId and loginName; and a remark. Each is mapped by
 * @Column, with the id in BaseEntity. No constructor is declared and every setter returns void, so
 * an instance is built with the default constructor followed by separate setter calls.
 */
package com.belvenix.order.entity;

import com.belvenix.core.entity.BaseEntity;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Table;

@Table(name = "OTHER_TRANS")
public class OtherTrans extends BaseEntity<Long> {

    private static final long serialVersionUID = 4938671077638306164L;

    @Column(name = "SERVICE_CODE")
    private String serviceCode;

    @Column(name = "TRANS_NO")
    private String transNo;

    @Column(name = "GATEWAY")
    private String gateway;

    @Column(name = "TRANS_TYPE")
    private String transType;

    @Column(name = "INCOME_ITEMS")
    private String incomeItems;

    /**
     * The setter stores and the getter returns the same mutable Date reference, so changing that
     * Date elsewhere changes this record.
     */
    @Column(name = "INCOME_TIME")
    private Date incomeTime;

    @Column(name = "INCOME_DEST")
    private String incomeDest;

    /**
     * BigDecimal keeps scale, so equals treats 5.0 and 5.00 as different. Use compareTo to compare
     * sums by value.
     */
    @Column(name = "TRANS_SUM")
    private BigDecimal transSum;

    /**
     * As a Long wrapper, an unset count reads as null, not zero, and unboxing it in arithmetic
     * throws NullPointerException.
     */
    @Column(name = "TRANS_NUM")
    private Long transNum;

    @Column(name = "LOGIN_ID")
    private Long loginId;

    @Column(name = "LOGIN_NAME")
    private String loginName;

    @Column(name = "REMARK")
    private String remark;

    public Long getId() {
        return super.getId();
    }

    public void setId(Long id) {
        super.setId(id);
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public String getTransNo() {
        return transNo;
    }

    public void setTransNo(String transNo) {
        this.transNo = transNo;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public String getTransType() {
        return transType;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }

    public String getIncomeItems() {
        return incomeItems;
    }

    public void setIncomeItems(String incomeItems) {
        this.incomeItems = incomeItems;
    }

    public String getIncomeDest() {
        return incomeDest;
    }

    public void setIncomeDest(String incomeDest) {
        this.incomeDest = incomeDest;
    }

    public BigDecimal getTransSum() {
        return transSum;
    }

    public void setTransSum(BigDecimal transSum) {
        this.transSum = transSum;
    }

    public Long getTransNum() {
        return transNum;
    }

    public void setTransNum(Long transNum) {
        this.transNum = transNum;
    }

    public Long getLoginId() {
        return loginId;
    }

    public void setLoginId(Long loginId) {
        this.loginId = loginId;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

	public Date getIncomeTime() {
		return incomeTime;
	}

	public void setIncomeTime(Date incomeTime) {
		this.incomeTime = incomeTime;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
