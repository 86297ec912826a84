package com.belvenix.order.dto;

import java.math.BigDecimal;

import lombok.Data;

/**
 * 订单退款汇总(按订单)
 */
@Data
public class OrderInfoDTO {

    /** 订单号 */
    private String orderNo;
    /** 剩余数量 */
    private Long leftAmount;
    /** 支付方式 */
    private String gateway;
    /** 支付方式名称 */
    private String gatewayName;
    /** 订单金额 */
    private BigDecimal orderSum;
    /** 交易号 */
    private String transNo;
}
