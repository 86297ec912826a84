/*
 * Catering extension of an order line in ORDER_REPAST. It holds only the detail id, detail number
 * and order number that tie it back, and has no catering-specific columns.
 */
package com.belvenix.order.entity;

import com.belvenix.core.entity.BaseEntity;

import javax.persistence.Column;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 餐饮订单信息
 */
@Table(name = "ORDER_REPAST")
@Data
@EqualsAndHashCode(callSuper = false)
public class OrderRepast extends BaseEntity<Long> {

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
}
