/*
 * Holds one row of the ORDER_DETAIL_TEAM table as plain fields, each tied to its column through
 * @Column, with the table named by @Table and the id type fixed to Long through BaseEntity. It
 * links back to its order and order detail by number strings and by a numeric detail id, and
 * carries quantity, price and refund figures plus several code and name strings. No method
 * computes or checks anything: each getter returns its field and each setter assigns it, so any
 * relation between these figures must be kept by whoever fills the object.
 */
package com.belvenix.order.entity;

import com.belvenix.core.entity.BaseEntity;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Table;

@Table(name = "ORDER_DETAIL_TEAM")
public class OrderDetailTeam extends BaseEntity<Long> {
	/**
	 * Java serialization compares this fixed id with the id in a stream, and reading fails with
	 * InvalidClassException when they differ, so changing it makes instances serialized before the
	 * change unreadable.
	 */
	private static final long serialVersionUID = 4649916826506108626L;
	@Column(name = "ORDER_NO")
	private String orderNo;
	@Column(name = "ORDER_DETAIL_NO")
	private String orderDetailNo;
	@Column(name = "ORDER_DETAIL_ID")
	private Long orderDetailId;
	/**
	 * All fields use wrapper types, so an unset column reads back as null rather than 0, and
	 * unboxing amount or refundRate into a long throws NullPointerException.
	 */
	@Column(name = "AMOUNT")
	private Long amount;
	/**
	 * Money fields are BigDecimal, and BigDecimal.equals also compares scale (2.0 does not equal
	 * 2.00), so compare these amounts with compareTo; nothing here derives totalSum from price and
	 * amount, so it holds whatever was set.
	 */
	@Column(name = "PRICE")
	private BigDecimal price;
	@Column(name = "TOTAL_SUM")
	private BigDecimal totalSum;
	@Column(name = "UNIT_PRICE")
	private BigDecimal unitPrice;
	@Column(name = "UNIT_TOTAL_SUM")
	private BigDecimal unitTotalSum;
	@Column(name = "REFUND_WAY")
	private String refundWay;
	@Column(name = "REFUND_SUM")
	private BigDecimal refundSum;
	@Column(name = "REFUND_RATE")
	private Long refundRate;
	@Column(name = "MODEL_CODE")
	private String modelCode;
	@Column(name = "MODEL_TYPE")
	private String modelType;
	@Column(name = "ORIGIN_ADDR")
	private String originAddr;
	@Column(name = "OTA_TYPE")
	private String otaType;
	@Column(name = "OTA_DETAIL_NO")
	private String otaDetailNo;
	
	@Column(name="GY_NAME")
	private String gyName;
	
	@Column(name="GY_CODE")
	private String gyCode;
	
	@Column(name="GY_AREA_NAME")
	private String gyAreaName;
	
	@Column(name="GY_AREA_CODE")
	private String gyAreaCode;
	
	@Column(name="FX_CODE")
	private String fxCode;
	
	@Column(name="FX_NAME")
	private String fxName;
	

	/**
	 * Both id accessors only delegate to BaseEntity, so id behavior stays the parent's while this
	 * class pins the type to Long.
	 */
	@Override
	public Long getId() {
		return super.getId();
	}

	@Override
	public void setId(Long id) {
		super.setId(id);
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getOrderDetailNo() {
		return orderDetailNo;
	}

	public void setOrderDetailNo(String orderDetailNo) {
		this.orderDetailNo = orderDetailNo;
	}

	public Long getOrderDetailId() {
		return orderDetailId;
	}

	public void setOrderDetailId(Long orderDetailId) {
		this.orderDetailId = orderDetailId;
	}

	public Long getAmount() {
		return amount;
	}

	public void setAmount(Long amount) {
		this.amount = amount;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public void setPrice(BigDecimal price) {
		this.price = price;
	}

	public BigDecimal getTotalSum() {
		return totalSum;
	}

	public void setTotalSum(BigDecimal totalSum) {
		this.totalSum = totalSum;
	}

	public BigDecimal getUnitPrice() {
		return unitPrice;
	}

	public void setUnitPrice(BigDecimal unitPrice) {
		this.unitPrice = unitPrice;
	}

	public BigDecimal getUnitTotalSum() {
		return unitTotalSum;
	}

	public void setUnitTotalSum(BigDecimal unitTotalSum) {
		this.unitTotalSum = unitTotalSum;
	}

	public String getRefundWay() {
		return refundWay;
	}

	public void setRefundWay(String refundWay) {
		this.refundWay = refundWay;
	}

	public BigDecimal getRefundSum() {
		return refundSum;
	}

	public void setRefundSum(BigDecimal refundSum) {
		this.refundSum = refundSum;
	}

	public Long getRefundRate() {
		return refundRate;
	}

	public void setRefundRate(Long refundRate) {
		this.refundRate = refundRate;
	}

	public String getModelCode() {
		return modelCode;
	}

	public void setModelCode(String modelCode) {
		this.modelCode = modelCode;
	}

	public String getModelType() {
		return modelType;
	}

	public void setModelType(String modelType) {
		this.modelType = modelType;
	}

	public String getOriginAddr() {
		return originAddr;
	}

	public void setOriginAddr(String originAddr) {
		this.originAddr = originAddr;
	}

	public String getOtaType() {
		return otaType;
	}

	public void setOtaType(String otaType) {
		this.otaType = otaType;
	}

	public String getOtaDetailNo() {
		return otaDetailNo;
	}

	public void setOtaDetailNo(String otaDetailNo) {
		this.otaDetailNo = otaDetailNo;
	}

	public String getGyName() {
		return gyName;
	}

	public void setGyName(String gyName) {
		this.gyName = gyName;
	}

	public String getGyCode() {
		return gyCode;
	}

	public void setGyCode(String gyCode) {
		this.gyCode = gyCode;
	}

	public String getGyAreaName() {
		return gyAreaName;
	}

	public void setGyAreaName(String gyAreaName) {
		this.gyAreaName = gyAreaName;
	}

	public String getGyAreaCode() {
		return gyAreaCode;
	}

	public void setGyAreaCode(String gyAreaCode) {
		this.gyAreaCode = gyAreaCode;
	}

	public String getFxCode() {
		return fxCode;
	}

	public void setFxCode(String fxCode) {
		this.fxCode = fxCode;
	}

	public String getFxName() {
		return fxName;
	}

	public void setFxName(String fxName) {
		this.fxName = fxName;
	}
}
