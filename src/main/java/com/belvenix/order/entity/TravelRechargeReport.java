/*
 * Maps one row of the TRAVEL_RECHARGE_REPORT table to a plain bean that extends BaseEntity with a
 * Long key. Each column field has a matching getter and setter that store or return the value with
 * no checks, so any field may be null until it is set.
 */
package com.belvenix.order.entity;

import com.belvenix.core.entity.BaseEntity;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Table;

import org.springframework.format.annotation.DateTimeFormat;

/**
 * 类功能说明: 续费记账统计报表
 */
@Table(name = "TRAVEL_RECHARGE_REPORT")
public class TravelRechargeReport extends BaseEntity<Long> {

	private static final long serialVersionUID = 2123690006443455404L;

	@Column(name = "DAY_TYPE")
	private String dayType;// 日期类型

	@Column(name = "APP_ID")
	private String appId;// appId

	/**
	 * The yyyy-MM-dd pattern lets Spring bind request text to this Date by day only, so the parsed
	 * value has no time-of-day part.
	 */
	@Column(name = "BANK_TIME")
	@DateTimeFormat(pattern = "yyyy-MM-dd")
	private Date bankTime;// 到账时间

	@Column(name = "DEPOSIT")
	private BigDecimal deposit;// 押金变动金

	@Column(name = "AUDIT")
	private BigDecimal audit;// 审核金

	/**
	 * Unlike the BigDecimal amounts beside it, this fee is held as a whole Long with no fractional
	 * part.
	 */
	@Column(name = "POUNDAGE")
	private Long poundage;// 手续费

	@Column(name = "LOCKER")
	private BigDecimal locker;// 锁金

	/**
	 * Delegates unchanged to BaseEntity.
	 */
	@Override
	public Long getId() {
		return super.getId();
	}

	@Override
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

	public Date getBankTime() {
		return bankTime;
	}

	public void setBankTime(Date bankTime) {
		this.bankTime = bankTime;
	}

	public BigDecimal getDeposit() {
		return deposit;
	}

	public void setDeposit(BigDecimal deposit) {
		this.deposit = deposit;
	}

	public BigDecimal getAudit() {
		return audit;
	}

	public void setAudit(BigDecimal audit) {
		this.audit = audit;
	}

	public Long getPoundage() {
		return poundage;
	}

	public void setPoundage(Long poundage) {
		this.poundage = poundage;
	}

	public BigDecimal getLocker() {
		return locker;
	}

	public void setLocker(BigDecimal locker) {
		this.locker = locker;
	}

}
