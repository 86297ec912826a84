package com.belvenix.order.dto;

import lombok.Data;

/**
 * 订单未核销人员自动退单信息
 */
@Data
public class OrderRefundAutoDto {

    /** 订单ID */
    private Long orderId;
    /** 未核销人数 */
    private Long num;
    /** 未核销人员ID(逗号分隔) */
    private String ids;
}
