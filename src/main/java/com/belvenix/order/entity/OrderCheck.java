/*
 * Represents one row of ORDER_CHECK, which records a check made against an order detail. It holds
 * the detail and order it belongs to, the units needing a check and the units checked, the
 * operator, and a sync status with a message. Callers create it either empty, for the persistence
 * layer, or through the seven-argument constructor. They then fill the operator, check number,
 * check type and sync fields with setters. No field is validated or derived.
 */
package com.belvenix.order.entity;

import com.belvenix.core.entity.BaseEntity;

import javax.persistence.Column;
import javax.persistence.Table;

@Table(name = "ORDER_CHECK")
public class OrderCheck extends BaseEntity<Long> {

    private static final long serialVersionUID = 1427266573200608711L;

    /**
     * orderDetailId and orderDetailNo both point at a detail row, one by id and one by number, and
     * nothing here ensures that they name the same row.
     */
    @Column(name = "ORDER_DETAIL_ID")
    private Long orderDetailId;
    @Column(name = "ORDER_DETAIL_NO")
    private String orderDetailNo;
    @Column(name = "ORDER_NO")
    private String orderNo;
    @Column(name = "CHECK_NO")
    private String checkNo;
    /**
     * needCheckNum and checkNum are independent columns, and the class does not stop checkNum from
     * exceeding needCheckNum or going negative.
     */
    @Column(name = "NEED_CHECK_NUM")
    private Long needCheckNum;
    @Column(name = "CHECK_NUM")
    private Long checkNum;
    @Column(name = "LOGIN_ID")
    private Long loginId;
    @Column(name = "LOGIN_NAME")
    private String loginName;
    @Column(name = "CHECK_STATUS")
    private String checkStatus;
    @Column(name = "SYNC_STATUS")
    private String syncStatus;
    @Column(name = "SYNC_MSG")
    private String syncMsg;
    @Column(name = "CHECK_TYPE")
    private String checkType;
    @Column(name = "ORDER_TYPE")
    private String orderType;

    /**
     * Declaring the other constructor removes Java's implicit default one, so this no-arg
     * constructor is what keeps reflective creation, as used by JPA providers and mappers,
     * working.
     */
    public OrderCheck() {}

    /**
     * 初始化订单检票
     */
    public OrderCheck(Long orderDetailId, String orderDetailNo, String orderNo, Long needCheckNum, Long checkNum, String checkStatus, String orderType) {
        // Only these seven fields are set; id, checkNo, loginId, loginName, syncStatus, syncMsg
        // and checkType stay null until their setters run.
        this.orderDetailId = orderDetailId;
        this.orderDetailNo = orderDetailNo;
        this.orderNo = orderNo;
        this.needCheckNum = needCheckNum;
        this.checkNum = checkNum;
        this.checkStatus = checkStatus;
        this.orderType = orderType;
    }

    @Override
    public Long getId() {
        return (Long) super.getId();
    }

    @Override
    public void setId(Long id) {
        super.setId(id);
    }

    public Long getOrderDetailId() { return orderDetailId; }

    public void setOrderDetailId(Long orderDetailId) { this.orderDetailId = orderDetailId; }

    public String getOrderDetailNo() { return orderDetailNo; }

    public void setOrderDetailNo(String orderDetailNo) { this.orderDetailNo = orderDetailNo; }

    public String getOrderNo() { return orderNo; }

    public void setOrderNo(String orderNo) { this.orderNo = orderNo; }

    public String getCheckNo() { return checkNo; }

    public void setCheckNo(String checkNo) { this.checkNo = checkNo; }

    public Long getNeedCheckNum() { return needCheckNum; }

    public void setNeedCheckNum(Long needCheckNum) { this.needCheckNum = needCheckNum; }

    public Long getCheckNum() { return checkNum; }

    public void setCheckNum(Long checkNum) { this.checkNum = checkNum; }

    /**
     * loginId and loginName are stored separately and may disagree, because nothing in the class
     * links them.
     */
    public Long getLoginId() {
        return loginId;
    }

    public void setLoginId(Long loginId) {
        this.loginId = loginId;
    }

    public String getLoginName() { return loginName; }

    public void setLoginName(String loginName) { this.loginName = loginName; }

    public String getCheckStatus() { return checkStatus; }

    public void setCheckStatus(String checkStatus) { this.checkStatus = checkStatus; }

    public String getSyncStatus() { return syncStatus; }

    public void setSyncStatus(String syncStatus) { this.syncStatus = syncStatus; }

    public String getSyncMsg() { return syncMsg; }

    public void setSyncMsg(String syncMsg) { this.syncMsg = syncMsg; }

    public String getCheckType() { return checkType; }

    public void setCheckType(String checkType) { this.checkType = checkType; }

    public String getOrderType() { return orderType;}

    public void setOrderType(String orderType) {this.orderType = orderType; }

}
