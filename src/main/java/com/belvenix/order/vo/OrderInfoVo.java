/*
 * Extends OrderInfo with order and play date bounds for queries, trade and link fields, a ticket
 * count and a total. Through callSuper = true, equals and hashCode also compare the inherited
 * order fields. The date bounds are plain strings, so their format is up to the caller.
 */
package com.belvenix.order.vo;

import com.belvenix.order.entity.OrderInfo;

import java.math.BigDecimal;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 订单查询视图：订单字段加查询条件与统计字段
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class OrderInfoVo extends OrderInfo {

    private static final long serialVersionUID = 1L;

    /** 下单开始时间(yyyy-MM-dd) */
    private String orderStartTime;
    /** 下单结束时间(yyyy-MM-dd) */
    private String orderEndTime;
    /** 游玩开始时间 */
    private String consumeStartTime;
    /** 游玩结束时间 */
    private String consumeEndTime;
    /** 交易流水号 */
    private String transNo;
    /** 入园日期 */
    private String travelDate;
    /** 订单短链接 */
    private String codeUrl;
    /** 出票张数 */
    private Long ticketAmount;
    /** 合计金额 */
    private BigDecimal totalPrice;
    /** 子订单 */
    private List<OrderDetailVo> orderDetailVos;
}
