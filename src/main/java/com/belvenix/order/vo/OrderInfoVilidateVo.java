package com.belvenix.order.vo;

import lombok.Data;

/**
 * 待校验订单
 */
@Data
public class OrderInfoVilidateVo {

    /** 订单ID */
    private Long id;
    /** 订单号 */
    private String orderNo;
    /** 订单状态 */
    private String orderStatus;
}
