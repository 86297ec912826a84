/*
 * One audit entry in ORDER_OPT_LOG for an action on an order, naming the order by id, number,
 * sub-order number and type. The buyer (ACCOUNT_ID, ACCOUNT_NAME, ACCOUNT_TYPE) and the person who
 * acted (LOGIN_ID, LOGIN_NAME) are stored apart, so when staff act on a customer's order both
 * identities are kept. A title, free-text content and logTime describe what happened and when.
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
 * 订单操作日志
 */
@Table(name = "ORDER_OPT_LOG")
@Data
@EqualsAndHashCode(callSuper = false)
public class OrderOptLog extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    /** 订单ID */
    @Column(name = "ORD_ID")
    private Long ordId;
    /** 订单号 */
    @Column(name = "ORDER_NO")
    private String orderNo;
    /** 子订单号 */
    @Column(name = "SUB_ORDER_NO")
    private String subOrderNo;
    /** 订单类型 */
    @Column(name = "ORDER_TYPE")
    private String orderType;
    /** 购买人账户ID */
    @Column(name = "ACCOUNT_ID")
    private Long accountId;
    /** 购买人 */
    @Column(name = "ACCOUNT_NAME")
    private String accountName;
    /** 账户类型 */
    @Column(name = "ACCOUNT_TYPE")
    private String accountType;
    /** 操作人ID */
    @Column(name = "LOGIN_ID")
    private Long loginId;
    /** 操作人 */
    @Column(name = "LOGIN_NAME")
    private String loginName;
    /** 标题 */
    @Column(name = "TITLE")
    private String title;
    /** 内容 */
    @Column(name = "CONTENT")
    private String content;
    /** 记录时间 */
    @Column(name = "LOG_TIME")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date logTime;
}
