/*
 * Adds no fields to OrderEndorse; it only gives change records a view type.
 */
package com.belvenix.order.vo;

import com.belvenix.order.entity.OrderEndorse;

/**
 * 订单改签记录视图
 */
public class OrderEndorseVo extends OrderEndorse {

    private static final long serialVersionUID = 1L;
}
