/*
 * Holds one ORDER_ENDORSE row: the order it belongs to by id, number and detail number, who
 * applied and when, the travel dates and the allowed endorse window, contact and credential
 * details, and the status and audit fields. Every setter assigns its field and returns this, so a
 * record can be filled in one chained expression such as new
 * OrderEndorse().setOrderId(id).setOrderNo(no).setApplyTime(now). Nothing checks that dates fall
 * in order or that statuses hold known values; those rules sit with whoever fills the object.
 */
package com.belvenix.order.entity;

import com.belvenix.core.entity.BaseEntity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Table;

/**
 * 订单改签信息
 */
@Table(name = "ORDER_ENDORSE")
public class OrderEndorse extends BaseEntity<Long>{

	/**
	 * A fixed serialization id; altering it stops OrderEndorse objects serialized earlier from
	 * deserializing.
	 */
	private static final long serialVersionUID = 1478026273314166110L;
	// 订单id
	@Column(name = "ORDER_ID")
	private Long orderId;
	// 订单号
	@Column(name = "ORDER_NO")
	private String orderNo;
	// 订单类型
	@Column(name = "ORDER_TYPE")
	private String orderType;
	// 申请时间
	@Column(name = "APPLY_TIME")
	private Date applyTime;
	// 申请人id
	@Column(name = "ACCOUNT_ID")
	private Long accountId;
	// 改签订单号买家下单时间
	@Column(name = "ORDER_CREATE_TIME")
	private Date orderCreateTime;
	// 产品名称
	@Column(name = "PRODUCT_NAME")
	private String productName;
	/**
	 * Boxed Long, so an absent value comes back as null and callers must check before unboxing.
	 */
	@Column(name = "ORDER_NUM")
	private Long orderNum;
	// 出行时间
	@Column(name = "TRAVEL_START_DATE")
	private Date travelStartDate;
	// 出行结束时间
	@Column(name = "TRAVEL_END_DATE")
	private Date travelEndDate;
	// 可改签开始时间
	@Column(name = "ENDORSE_START_DATE")
	private Date endorseStartDate;
	// 可改签结束时间
	@Column(name = "ENDORSE_END_DATE")
	private Date endorseEndDate;
	// 证件类型
	@Column(name = "CREDENTIAL_TYPE")
	private String credentialType;
	// 证件号
	@Column(name = "LINK_IDCARD")
	private String linkIdcard;
	// 联系人
	@Column(name = "LINK_NAME")
	private String linkName;
	// 联系电话
	@Column(name = "LINK_MOBILE")
	private String linkMobile;
	// 邮箱
	@Column(name = "LINK_ADDR")
	private String linkAddr;
	// 改签类型
	@Column(name = "ENDORSE_STATUS")
	private String endorseStatus;
	// 改签状态
	@Column(name = "AUDIT_STATUS")
	private String auditStatus;
	// 改签时间
	@Column(name = "AUDIT_TIME")
	private Date auditTime;
	// 改签人id
	@Column(name = "AUDIT_ACC_ID")
	private Long auditAccId;
	/**
	 * Ties the record to a single order detail by number, alongside the order-level orderId and
	 * orderNo.
	 */
	@Column(name="ORDER_DETAIL_NO")
	private String orderDetailNo;

	/**
	 * setId keeps a void return because a method overriding a void parent method must also return
	 * void, so it cannot chain like the other setters.
	 */
	@Override
	public Long getId() {
		return super.getId();
	}

	@Override
	public void setId(Long id) {
		super.setId(id);
	}

	public Long getOrderId() {
		return orderId;
	}

	/**
	 * Returning this is what enables chaining; java.beans introspection treats only void setters
	 * as write methods, so tools built on it see these properties as read-only.
	 */
	public OrderEndorse setOrderId(Long orderId) {
		this.orderId = orderId;
		return this;
	}


	public String getOrderNo() {
		return orderNo;
	}

	public OrderEndorse setOrderNo(String orderNo) {
		this.orderNo = orderNo;
		return this;
	}

	public String getOrderType() {
		return orderType;
	}

	public OrderEndorse setOrderType(String orderType) {
		this.orderType = orderType;
		return this;
	}

	public Date getApplyTime() {
		return applyTime;
	}

	/**
	 * The caller's Date reference is stored without a copy, so mutating that Date afterwards also
	 * changes applyTime; every Date setter here behaves the same way.
	 */
	public OrderEndorse setApplyTime(Date applyTime) {
		this.applyTime = applyTime;
		return this;
	}

	public Long getAccountId() {
		return accountId;
	}

	public OrderEndorse setAccountId(Long accountId) {
		this.accountId = accountId;
		return this;
	}

	public Date getOrderCreateTime() {
		return orderCreateTime;
	}

	public OrderEndorse setOrderCreateTime(Date orderCreateTime) {
		this.orderCreateTime = orderCreateTime;
		return this;
	}

	public String getProductName() {
		return productName;
	}

	public OrderEndorse setProductName(String productName) {
		this.productName = productName;
		return this;
	}

	public Long getOrderNum() {
		return orderNum;
	}

	public OrderEndorse setOrderNum(Long orderNum) {
		this.orderNum = orderNum;
		return this;
	}

	public Date getTravelStartDate() {
		return travelStartDate;
	}

	public OrderEndorse setTravelStartDate(Date travelStartDate) {
		this.travelStartDate = travelStartDate;
		return this;
	}

	public Date getTravelEndDate() {
		return travelEndDate;
	}

	public OrderEndorse setTravelEndDate(Date travelEndDate) {
		this.travelEndDate = travelEndDate;
		return this;
	}

	public Date getEndorseStartDate() {
		return endorseStartDate;
	}

	public OrderEndorse setEndorseStartDate(Date endorseStartDate) {
		this.endorseStartDate = endorseStartDate;
		return this;
	}

	public Date getEndorseEndDate() {
		return endorseEndDate;
	}

	/**
	 * No check that this date follows endorseStartDate, so an inverted window is stored as given.
	 */
	public OrderEndorse setEndorseEndDate(Date endorseEndDate) {
		this.endorseEndDate = endorseEndDate;
		return this;
	}

	public String getCredentialType() {
		return credentialType;
	}

	public OrderEndorse setCredentialType(String credentialType) {
		this.credentialType = credentialType;
		return this;
	}

	public String getLinkIdcard() {
		return linkIdcard;
	}

	public OrderEndorse setLinkIdcard(String linkIdcard) {
		this.linkIdcard = linkIdcard;
		return this;
	}

	public String getLinkName() {
		return linkName;
	}

	public OrderEndorse setLinkName(String linkName) {
		this.linkName = linkName;
		return this;
	}

	public String getLinkMobile() {
		return linkMobile;
	}

	public OrderEndorse setLinkMobile(String linkMobile) {
		this.linkMobile = linkMobile;
		return this;
	}

	public String getLinkAddr() {
		return linkAddr;
	}

	public OrderEndorse setLinkAddr(String linkAddr) {
		this.linkAddr = linkAddr;
		return this;
	}

	public String getEndorseStatus() {
		return endorseStatus;
	}

	/**
	 * Any string is accepted and stored unchanged; this class does not restrict the status values.
	 */
	public OrderEndorse setEndorseStatus(String endorseStatus) {
		this.endorseStatus = endorseStatus;
		return this;
	}

	public String getAuditStatus() {
		return auditStatus;
	}

	public OrderEndorse setAuditStatus(String auditStatus) {
		this.auditStatus = auditStatus;
		return this;
	}

	public Date getAuditTime() {
		return auditTime;
	}

	public OrderEndorse setAuditTime(Date auditTime) {
		this.auditTime = auditTime;
		return this;
	}

	public Long getAuditAccId() {
		return auditAccId;
	}

	public OrderEndorse setAuditAccId(Long auditAccId) {
		this.auditAccId = auditAccId;
		return this;
	}

	public String getOrderDetailNo() {
		return orderDetailNo;
	}

	public OrderEndorse setOrderDetailNo(String orderDetailNo) {
		this.orderDetailNo = orderDetailNo;
		return this;
	}
	
}
