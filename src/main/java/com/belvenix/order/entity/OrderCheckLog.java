/*
 * Verification log row in ORDER_CHECK_LOG. It records which order and detail line was checked, the
 * count pending and the count verified, when and by whom, and the messages sent and received.
 */
package com.belvenix.order.entity;

import com.belvenix.core.entity.BaseEntity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import org.springframework.format.annotation.DateTimeFormat;

/**
 * 订单核销日志
 */
@Table(name = "ORDER_CHECK_LOG")
@Data
@EqualsAndHashCode(callSuper = false)
public class OrderCheckLog extends BaseEntity<Long> {

    /**
     * Equality covers only the fields declared below, so two logs with the same content but
     * different inherited ids compare equal.
     */
    private static final long serialVersionUID = 1L;

    /** 订单号 */
    @Column(name = "ORDER_NO")
    private String orderNo;
    /** 订单明细号 */
    @Column(name = "ORDER_DETAIL_NO")
    private String orderDetailNo;
    /** 订单检票记录ID */
    @Column(name = "ORDER_CHECK_ID")
    private Long orderCheckId;
    /** 检票号 */
    @Column(name = "CHECK_NO")
    private String checkNo;
    /** 待核销数量 */
    @Column(name = "NEED_CHECK_NUM")
    private Long needCheckNum;
    /** 核销数量 */
    @Column(name = "CHECK_NUM")
    private Long checkNum;
    /** 核销时间 */
    @Column(name = "CHECK_TIME")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date checkTime;
    /** 操作人ID */
    @Column(name = "LOGIN_ID")
    private Long loginId;
    /** 操作人 */
    @Column(name = "LOGIN_NAME")
    private String loginName;
    /** 接收报文/说明 */
    @Column(name = "RECEIVE_MSG")
    private String receiveMsg;
    /** 发送报文 */
    @Column(name = "SEND_MSG")
    private String sendMsg;
    /** 核销状态 */
    @Column(name = "CHECK_STATUS")
    private String checkStatus;
    /** 核销方式 */
    @Column(name = "CHECK_TYPE")
    private String checkType;

    /**
     * An explicit no-argument constructor is needed because declaring the full constructor removes
     * the default one.
     */
    public OrderCheckLog() {
    }

    /**
     * Arguments are positional. needCheckNum and checkNum are both Long, as are several adjacent
     * Strings, so swapping them compiles without error and stores wrong values.
     */
    public OrderCheckLog(String orderNo, String orderDetailNo, Long orderCheckId, String checkNo, Long needCheckNum,
                         Long checkNum, Date checkTime, Long loginId, String loginName, String receiveMsg, String sendMsg,
                         String checkStatus, String checkType) {
        this.orderNo = orderNo;
        this.orderDetailNo = orderDetailNo;
        this.orderCheckId = orderCheckId;
        this.checkNo = checkNo;
        this.needCheckNum = needCheckNum;
        this.checkNum = checkNum;
        this.checkTime = checkTime;
        this.loginId = loginId;
        this.loginName = loginName;
        this.receiveMsg = receiveMsg;
        this.sendMsg = sendMsg;
        this.checkStatus = checkStatus;
        this.checkType = checkType;
    }
}
