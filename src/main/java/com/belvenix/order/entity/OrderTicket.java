/*
 * Ticket extension of an order line in ORDER_TICKET. Besides the detail and order links, it holds
 * the ticket class, supplier code and count type. It also keeps two counters: BOTA_NUM for tickets
 * in the line and CHECK_NUM for people checked in so far. Both counters are Long, so an unset
 * value reads as null, not zero.
 */
package com.belvenix.order.entity;

import com.belvenix.core.entity.BaseEntity;

import javax.persistence.Column;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 门票订单信息
 */
@Table(name = "ORDER_TICKET")
@Data
@EqualsAndHashCode(callSuper = false)
public class OrderTicket extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    /** 订单明细ID */
    @Column(name = "ORDER_DETAIL_ID")
    private Long orderDetailId;
    /** 订单明细号 */
    @Column(name = "ORDER_DETAIL_NO")
    private String orderDetailNo;
    /** 订单号 */
    @Column(name = "ORDER_NO")
    private String orderNo;
    /** 票类 */
    @Column(name = "TICKET_CLASS")
    private String ticketClass;
    /** 核销人数 */
    @Column(name = "CHECK_NUM")
    private Long checkNum;
    /** 订单票数 */
    @Column(name = "BOTA_NUM")
    private Long botaNum;
    /** 供应商编码 */
    @Column(name = "SERVICE_CODE")
    private String serviceCode;
    /** 计数方式 */
    @Column(name = "COUNT_TYPE")
    private String countType;
}
