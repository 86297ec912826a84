/*
 * Stores the print text of an order in PRINT_CONTENT. Unlike ORDER_GOODS and similar tables it has
 * no ORDER_NO column, so lookups go through the numeric ORDER_ID.
 */
package com.belvenix.order.entity;

import com.belvenix.core.entity.BaseEntity;

import javax.persistence.Column;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 订单打印内容
 */
@Table(name = "PRINT_CONTENT")
@Data
@EqualsAndHashCode(callSuper = false)
public class PrintContent extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    /** 订单ID */
    @Column(name = "ORDER_ID")
    private Long orderId;
    /** 打印内容 */
    @Column(name = "CONTENT")
    private String content;
}
