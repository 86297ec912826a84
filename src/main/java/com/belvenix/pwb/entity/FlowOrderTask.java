/*
 * Maps a FLOW_ORDER_TASK row through javax.persistence annotations on a Long-keyed BaseEntity. Its
 * columns mirror FlowOrderInfo, except that it has no TRANS_NO or TRANS_BANCH column and adds
 * FEE_SUM.
 */
package com.belvenix.pwb.entity;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.core.entity.BaseEntity;

import lombok.Data;

/**
 * 订单流水任务
 */
@Data
@Table(name = "FLOW_ORDER_TASK")
public class FlowOrderTask extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    @Column(name = "ORDER_ID")
    private Long orderId;

    @Column(name = "ORDER_NO")
    private String orderNo;

    @Column(name = "ORDER_TYPE")
    private String orderType;

    @Column(name = "ACCOUNT_TYPE")
    private String accountType;

    @Column(name = "WAY_TYPE")
    private String wayType;

    @Column(name = "PAY_TYPE")
    private String payType;

    /**
     * TRANS_TIME maps to a java.util.Date, and Lombok's getter returns that mutable instance as it
     * is stored.
     */
    @Column(name = "TRANS_TIME")
    private Date transTime;

    @Column(name = "TRANS_SUM")
    private BigDecimal transSum;

    /**
     * Fee amount stored beside transSum. This class neither adds the two together nor subtracts
     * one from the other.
     */
    @Column(name = "FEE_SUM")
    private BigDecimal feeSum;

    @Column(name = "TRANS_NUM")
    private Long transNum;

    @Column(name = "REMARK")
    private String remark;

    @Column(name = "TRANS_TYPE")
    private String transType;

}
