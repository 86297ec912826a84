/*
 * Row in ORDER_ZYX that maps just one column of its own, the order number, beside whatever
 * BaseEntity supplies.
 */
package com.belvenix.order.entity;

import com.belvenix.core.entity.BaseEntity;

import javax.persistence.Column;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 自由行订单信息
 */
@Table(name = "ORDER_ZYX")
@Data
@EqualsAndHashCode(callSuper = false)
public class OrderZyx extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    /** 订单号 */
    @Column(name = "ORDER_NO")
    private String orderNo;
}
