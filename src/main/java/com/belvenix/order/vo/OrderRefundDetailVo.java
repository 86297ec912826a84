/*
 * Adds no fields to OrderRefundDetail; it only gives refund details a view type.
 */
package com.belvenix.order.vo;

import com.belvenix.order.entity.OrderRefundDetail;

/**
 * 退单明细视图
 */
public class OrderRefundDetailVo extends OrderRefundDetail {

    private static final long serialVersionUID = 1L;
}
