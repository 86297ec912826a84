/*
 * Serializable carrier for the figures of one refund under audit: the order and refund numbers,
 * the order, refund and fee amounts, the travel date, the payment gateway and transaction number,
 * and free-text detail, remark and reason. Every field is read and written only through plain
 * accessors, with no checks or derived values.
 */
package com.belvenix.order.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * <p>
 * 订单退单
 * </p>
 */
public class OrderRefundAuditVo implements Serializable {

    /**
     * A fixed serialVersionUID keeps earlier serialized forms readable after compatible field
     * additions. Change it only when old streams should be rejected.
     */
    private static final long serialVersionUID = 4133614432825047375L;

    private Long id;

    /**
     * 订单号
     */

    private String orderNo;

    private String refundNo;

    /**
     * 退单详情
     */

    private String info;

    /**
     * 备注
     */
    private String remark;


    private BigDecimal orderSum;

    private BigDecimal refundSum;

    private BigDecimal refundFee;

    /**
     * getTravelDate hands back this same Date object, not a copy, so a caller that mutates it
     * changes the value held here.
     */
    private Date travelDate;

    private BigDecimal refundPoint;



    private String gateway;


    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public String getTransNo() {
        return transNo;
    }

    public void setTransNo(String transNo) {
        this.transNo = transNo;
    }

    /**
     * transNo is declared after its accessors. Java lets methods use a field declared later in the
     * class, so this order has no effect.
     */
    private String transNo;

    private String reason;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }


    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getRefundNo() {
        return refundNo;
    }

    public void setRefundNo(String refundNo) {
        this.refundNo = refundNo;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public BigDecimal getOrderSum() {
        return orderSum;
    }

    /**
     * The parameter is named finalSum but is stored into orderSum, and getOrderSum returns it
     * unchanged.
     */
    public void setOrderSum(BigDecimal finalSum) {
        this.orderSum = finalSum;
    }

    public BigDecimal getRefundSum() {
        return refundSum;
    }

    public void setRefundSum(BigDecimal refundSum) {
        this.refundSum = refundSum;
    }

    public BigDecimal getRefundFee() {
        return refundFee;
    }

    public void setRefundFee(BigDecimal refundFee) {
        this.refundFee = refundFee;
    }

    public Date getTravelDate() {
        return travelDate;
    }

    public void setTravelDate(Date travelDate) {
        this.travelDate = travelDate;
    }

    public BigDecimal getRefundPoint() {
        return refundPoint;
    }

    public void setRefundPoint(BigDecimal refundPoint) {
        this.refundPoint = refundPoint;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
