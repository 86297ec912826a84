/*
 * Payload for an SMS or email send. Lombok generates the accessors, equality and toString, plus a
 * no-arg constructor alongside the explicit one.
 */
package com.belvenix.dto.msg;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 消息发送内容（短信/邮件），经消息队列交给消息中心或直接交给短信网关
 */
@Data
@NoArgsConstructor
public class MsgSendDto implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 消息类别（短信、邮件） */
    private String msgType;
    /** 消息状态/业务类别 */
    private String status;
    /** 是否走延迟队列 */
    private Boolean delay;
    /** 接收手机号 */
    private String mobile;
    /** 接收邮箱 */
    private String emailAddress;
    /** 模板编码 */
    private String templateCode;
    /** 模板参数对象（订单、退单或文本） */
    private Object obj;
    /** 订单id */
    private Long orderId;
    /** 企业编码 */
    private String corpCode;
    /** 发送人id */
    private Long loginId;
    /** 标题 */
    private String title;
    /** 直接发送的内容 */
    private String content;
    /** 发送时间 */
    private Date sendTime;
    /** 自定义邮件 */
    private CustomEmail customEmail;

    /**
     * Sets only these eight fields; msgType, status, delay, emailAddress, obj and customEmail stay
     * null until set.
     */
    public MsgSendDto(String title, String content, String mobile, Long loginId, Date sendTime, Long orderId,
                      String corpCode, String templateCode) {
        this.title = title;
        this.content = content;
        this.mobile = mobile;
        this.loginId = loginId;
        this.sendTime = sendTime;
        this.orderId = orderId;
        this.corpCode = corpCode;
        this.templateCode = templateCode;
    }

    /**
     * 自定义邮件（标题与正文）
     */
    @Data
    public class CustomEmail implements Serializable {

        /**
         * CustomEmail is a non-static inner class, so creating one needs an enclosing instance, as
         * in dto.new CustomEmail(). Serializing one also serializes that enclosing MsgSendDto.
         */
        private static final long serialVersionUID = 1L;

        /** 邮件标题 */
        private String emailTitle;
        /** 邮件正文 */
        private String emailContent;
    }
}
