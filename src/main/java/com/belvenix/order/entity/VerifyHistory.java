/*
 * Maps one row of the VERIFY_HISTORY table, keyed by a Long from BaseEntity, with plain getters
 * and setters. A row is either built empty and filled field by field, or seeded from a SingTrans
 * through the second constructor.
 */
package com.belvenix.order.entity;

import com.belvenix.core.entity.BaseEntity;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Table;

/**
 * 类功能说明: 核销记录表
 */
@Table(name="VERIFY_HISTORY")
public class VerifyHistory extends BaseEntity<Long> {

	private static final long serialVersionUID = 1709472067917277532L;
	@Column(name="SIN_ID")
	private Long sinId;
	@Column(name="SERVICE_CODE")
	private String serviceCode;
	@Column(name="SIGN_TRANS_ID")
	private Long signTransId;
	@Column(name="ORDER_NO")
	private String orderNo;
	@Column(name="TRAVEL_ID")
	private Long travelId;
	@Column(name="TRAVEL_NAME")
	private String travelName;
	@Column(name="VERIFY_SUM")
	private BigDecimal verifySum;

	@Override
	public Long getId(){
		return super.getId();
	}

	@Override
	public void setId(Long id){
		super.setId(id);
	}

	public Long getSinId() {
		return sinId;
	}

	public void setSinId(Long sinId) {
		this.sinId = sinId;
	}

	public String getServiceCode() {
		return serviceCode;
	}

	public void setServiceCode(String serviceCode) {
		this.serviceCode = serviceCode;
	}

	public Long getSignTransId() {
		return signTransId;
	}

	public void setSignTransId(Long signTransId) {
		this.signTransId = signTransId;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public Long getTravelId() {
		return travelId;
	}

	public void setTravelId(Long travelId) {
		this.travelId = travelId;
	}

	public String getTravelName() {
		return travelName;
	}

	public void setTravelName(String travelName) {
		this.travelName = travelName;
	}

	public BigDecimal getVerifySum() {
		return verifySum;
	}

	public void setVerifySum(BigDecimal verifySum) {
		this.verifySum = verifySum;
	}

	/**
	 * Leaves every field null, so the bean can be created empty and filled only through setters.
	 */
	public VerifyHistory() {

	}

	/**
	 * Copies only orderNo, travelId, travelName and the SingTrans id, which is stored as
	 * signTransId. sinId, serviceCode and verifySum stay null for the caller to set. A null
	 * argument throws NullPointerException.
	 */
	public VerifyHistory(SingTrans singTrans) {
		setOrderNo(singTrans.getOrderNo());
		setSignTransId(singTrans.getId());
		setTravelId(singTrans.getTravelId());
		setTravelName(singTrans.getTravelName());
		// Stamps the current clock time, not any time taken from the SingTrans.
		setCreateTime(new Date());
	}
}
