/*
 * Ties an order, by orderId, orderNo, orderDetailNo and a refund-detail string, to one sync entry
 * in ORDER_SYNC. The entry records syncTime, sendNum, teamType, syncType, bnsType, channel,
 * status, content and failure reason. Most setters return the instance, so a record can be built
 * in one expression starting from New(). setId and setModelDependId return void and must be called
 * as separate statements.
 */
package com.belvenix.order.entity;

import com.belvenix.core.entity.BaseEntity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Table;

/**
 * 订单同步状态
 *
 */
@Table(name = "ORDER_SYNC")
public class OrderSync extends BaseEntity<Long> {

    private static final long serialVersionUID = 7428800957666742040L;

    @Column(name = "ORDER_ID")
    private Long orderId;

    @Column(name = "ORDER_NO")
    private String orderNo;

    @Column(name = "ORDER_DETAIL_NO")
    private String orderDetailNo;

    /**
     * One column holds this value as given, and the entity does no splitting or joining of refund
     * detail numbers.
     */
    @Column(name = "ORDER_REFUND_DETAIL_NOS")
    private String orderRefundDetailNos;

    @Column(name = "SYNC_TIME")
    private Date syncTime;

    @Column(name = "SEND_NUM")
    private Long sendNum;

    @Column(name = "TEAM_TYPE")
    private String teamType;

    @Column(name = "SYNC_TYPE")
    private String syncType;

    @Column(name = "BNS_TYPE")
    private String bnsType;

    @Column(name = "STATUS")
    private String status;

    @Column(name = "SYNC_CONTENT")
    private String syncContent;

    @Column(name = "FAIL_REASON")
    private String failReason;
    
    
    @Column(name = "SYNC_CHANNEL")
    private String syncChannel;
    public String getSyncChannel() {
        return syncChannel;
    }

    /**
     * Returns this so calls can be chained. Tools that accept only void setters under the strict
     * JavaBeans rule may not detect these as property writers.
     */
    public OrderSync setSyncChannel(String syncChannel) {
        this.syncChannel = syncChannel;
        return this;
    }

    @Column(name = "MODEL_DEPEND_ID")
    private Long modelDependId;

    public OrderSync() {
        super();
    }

    /**
     * Same as the no-arg constructor, and a starting point for a chain such as
     * OrderSync.New().setOrderId(1L).setStatus(s).
     */
    public static OrderSync New() {
        return new OrderSync();
    }

    /**
     * Sets nine fields and leaves teamType, orderRefundDetailNos, syncContent, failReason and
     * modelDependId null. syncType, bnsType and status are adjacent String parameters, so swapping
     * them still compiles.
     */
    public OrderSync(Long orderId, String orderNo, String orderDetailNo, Date syncTime, Long sendNum, String syncType,
                     String bnsType, String status, String syncChannel) {
        this.orderId = orderId;
        this.orderNo = orderNo;
        this.orderDetailNo = orderDetailNo;
        this.syncTime = syncTime;
        this.sendNum = sendNum;
        this.syncType = syncType;
        this.bnsType = bnsType;
        this.status = status;
        this.syncChannel = syncChannel;
    }

    public Long getId() {
        return super.getId();
    }

    public void setId(Long id) {
        super.setId(id);
    }

    public Long getOrderId() {
        return orderId;
    }

    public OrderSync setOrderId(Long orderId) {
        this.orderId = orderId;
        return this;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public OrderSync setOrderNo(String orderNo) {
        this.orderNo = orderNo;
        return this;
    }

    public String getOrderDetailNo() {
        return orderDetailNo;
    }

    public OrderSync setOrderDetailNo(String orderDetailNo) {
        this.orderDetailNo = orderDetailNo;
        return this;
    }

    public Date getSyncTime() {
        return syncTime;
    }

    public OrderSync setSyncTime(Date syncTime) {
        this.syncTime = syncTime;
        return this;
    }

    public Long getSendNum() {
        return sendNum;
    }

    public OrderSync setSendNum(Long sendNum) {
        this.sendNum = sendNum;
        return this;
    }

    public String getSyncType() {
        return syncType;
    }

    public OrderSync setSyncType(String syncType) {
        this.syncType = syncType;
        return this;
    }

    public String getBnsType() {
        return bnsType;
    }

    public OrderSync setBnsType(String bnsType) {
        this.bnsType = bnsType;
        return this;
    }

    public String getStatus() {
        return status;
    }

    public OrderSync setStatus(String status) {
        this.status = status;
        return this;
    }

    public String getSyncContent() {
        return syncContent;
    }

    public OrderSync setSyncContent(String syncContent) {
        this.syncContent = syncContent;
        return this;
    }

    public String getFailReason() {
        return failReason;
    }

    public OrderSync setFailReason(String failReason) {
        this.failReason = failReason;
        return this;
    }

    public String getTeamType() {
        return teamType;
    }

    public OrderSync setTeamType(String teamType) {
        this.teamType = teamType;
        return this;
    }

    public String getOrderRefundDetailNos() {
        return orderRefundDetailNos;
    }

    public OrderSync setOrderRefundDetailNos(String orderRefundDetailNos) {
        this.orderRefundDetailNos = orderRefundDetailNos;
        return this;
    }

    public Long getModelDependId() {
        return modelDependId;
    }

    /**
     * Unlike most setters here it returns void, so it cannot end a chain built from New().
     */
    public void setModelDependId(Long modelDependId) {
        this.modelDependId = modelDependId;
    }
}
