/*
 * Maps a SYS_NOTIFY_QUEUE row: one queued notification tied to an order, holding its notification
 * type and business type, title, content and recipient address, plus its send status, send count,
 * first time and latest send time. Only the column mapping is defined here; nothing in this file
 * reads or updates these fields.
 */
package com.belvenix.sys.msg.entity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.core.entity.BaseEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 消息通知队列
 */
@Table(name = "SYS_NOTIFY_QUEUE")
@Data
@EqualsAndHashCode(callSuper = false)
public class SysNotifyQueue extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    /** 订单ID */
    @Column(name = "ORDER_ID")
    private Long orderId;

    /** 消息类型 */
    @Column(name = "NOTIFY_TYPE")
    private String notifyType;

    /** 业务消息类型 */
    @Column(name = "BNS_NOTIFY_TYPE")
    private String bnsNotifyType;

    /** 标题 */
    @Column(name = "TITLE")
    private String title;

    /** 内容 */
    @Column(name = "CONTENT")
    private String content;

    /** 接收地址（邮箱/手机号） */
    @Column(name = "ADDRESS")
    private String address;

    /** 发送状态 */
    @Column(name = "SEND_STATUS")
    private String sendStatus;

    /** 发送次数 */
    @Column(name = "SEND_NUM")
    private Long sendNum;

    /** 首次时间 */
    @Column(name = "FIRST_TIME")
    private Date firstTime;

    /** 发送时间 */
    @Column(name = "SEND_TIME")
    private Date sendTime;

}
