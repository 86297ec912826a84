/*
 * Maps a row of ORDER_SKI_TICKET, which links an order and one of its detail lines, by both id and
 * number, to the ski duration sold. OrderSkiTicketBiz looks rows up by orderDetailId.
 */
package com.belvenix.product.skipark.entity;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.core.entity.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 滑雪票订单明细
 */
@Data
@EqualsAndHashCode(callSuper = false)
@Table(name = "ORDER_SKI_TICKET")
public class OrderSkiTicket extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    /** 订单号 */
    @Column(name = "ORDER_NO")
    private String orderNo;

    /** 子订单ID */
    @Column(name = "ORDER_DETAIL_ID")
    private Long orderDetailId;

    /** 子订单号 */
    @Column(name = "ORDER_DETAIL_NO")
    private String orderDetailNo;

    /** 滑雪时长 */
    @Column(name = "SKI_TIME")
    private String skiTime;
}
