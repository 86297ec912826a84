/*
 * Refund request for one sub-order. It carries the order and sub-order numbers, a refund number,
 * the count and the affected visitors. Serializable with a fixed version id.
 */
package com.belvenix.order.dto;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 地心子订单退单参数
 */
@Data
public class DxOrderRefundDto implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 订单号 */
    private String orderNo;
    /** 子订单号 */
    private String orderDetailNo;
    /** 退单号 */
    private String refundNo;
    /** 退单数量 */
    private Long refundNum;
    /** 退单游客 */
    private List<OrderDetailModelDto> orderDetailModels;
}
