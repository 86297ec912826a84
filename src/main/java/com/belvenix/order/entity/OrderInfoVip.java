/*
 * Maps a row of ORDER_INFO_VIP to a Java object, with each field bound to a column by @Column and
 * the id inherited from BaseEntity<Long>. Accessors only read or write fields, and unlike
 * OrderInfo every setter here returns void, so values are set one statement at a time.
 */
package com.belvenix.order.entity;

import com.belvenix.core.entity.BaseEntity;

import javax.persistence.Column;
import javax.persistence.Table;

/**
 * 订单VIP数据库映射
 */
@Table(name = "ORDER_INFO_VIP")
public class OrderInfoVip extends BaseEntity<Long> {
    /**
     * Serialization version number, separate from OrderInfo's; changing it makes previously
     * serialized forms of this class unreadable.
     */
    private static final long serialVersionUID = 5213217416178760591L;

    /**
     * Bare Long column with no relationship mapping, so loading this object does not load any
     * OrderInfo; the number is stored exactly as set, null included.
     */
    @Column(name = "ORDER_INFO_ID")
    private Long orderInfoId;

    /**
     * Two independent counts; no code here sums or compares them.
     */
    @Column(name = "CHINESE_TOTAL")
    private Long chineseTotal;

    @Column(name = "SYSTEM_TOTAL")
    private Long systemTotal;

    @Column(name = "ORDER_NO")
    private String orderNo;

    @Column(name = "APPROVAL")
    private String approval;

    @Column(name = "APPROVAL_NAME")
    private String approvalName;

    /**
     * Code and name columns (unittype/unittypeName, bookway/bookwayName, approval/approvalName,
     * ticketType/ticketTypeName) are written by separate setters, so nothing keeps a name in step
     * with its code.
     */
    @Column(name = "UNITTYPE")
    private String unittype;

    @Column(name = "UNITTYPE_NAME")
    private String unittypeName;

    @Column(name = "BOOKWAY")
    private String bookway;

    @Column(name = "TICKET_TYPE")
    private String ticketType;

    @Column(name = "TICKET_TYPE_NAME")
    private String ticketTypeName;

    /**
     * Accessors for ticketType sit between field declarations; placement has no effect, and
     * bookwayName and remark below are ordinary fields like the rest.
     */
    public String getTicketType() {
        return ticketType;
    }

    public void setTicketType(String ticketType) {
        this.ticketType = ticketType;
    }

    public String getTicketTypeName() {
        return ticketTypeName;
    }

    public void setTicketTypeName(String ticketTypeName) {
        this.ticketTypeName = ticketTypeName;
    }

    @Column(name = "BOOKWAY_NAME")
    private String bookwayName;

    @Column(name = "REMARK")
    private String remark;

    /**
     * Delegates to BaseEntity without adding behaviour.
     */
    @Override
    public Long getId() {
        return super.getId();
    }

    @Override
    public void setId(Long id) {
        super.setId(id);
    }

    public Long getOrderInfoId() {
        return orderInfoId;
    }

    public void setOrderInfoId(Long orderInfoId) {
        this.orderInfoId = orderInfoId;
    }

    public Long getChineseTotal() {
        return chineseTotal;
    }

    public void setChineseTotal(Long chineseTotal) {
        this.chineseTotal = chineseTotal;
    }

    public Long getSystemTotal() {
        return systemTotal;
    }

    public void setSystemTotal(Long systemTotal) {
        this.systemTotal = systemTotal;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getApproval() {
        return approval;
    }

    public void setApproval(String approval) {
        this.approval = approval;
    }

    public String getApprovalName() {
        return approvalName;
    }

    public void setApprovalName(String approvalName) {
        this.approvalName = approvalName;
    }

    public String getUnittype() {
        return unittype;
    }

    public void setUnittype(String unittype) {
        this.unittype = unittype;
    }

    public String getUnittypeName() {
        return unittypeName;
    }

    public void setUnittypeName(String unittypeName) {
        this.unittypeName = unittypeName;
    }

    public String getBookway() {
        return bookway;
    }

    public void setBookway(String bookway) {
        this.bookway = bookway;
    }

    public String getBookwayName() {
        return bookwayName;
    }

    public void setBookwayName(String bookwayName) {
        this.bookwayName = bookwayName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
