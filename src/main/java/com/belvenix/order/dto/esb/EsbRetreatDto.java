/*
 * Refund header: order code, refund number and request time; Lombok generates accessors.
 */
package com.belvenix.order.dto.esb;

import java.util.Map;

import lombok.Data;

/**
 * 退票信息
 */
@Data
public class EsbRetreatDto {

    /**
     * 零售商订单编号
     */
    private String orderCode;

    /**
     * 退票单号
     */
    private String orderRetreatCode;

    /**
     * 零售商退票申请时间
     */
    private Long orderRetreatTime;

    /**
     * Untyped string map for extra values.
     */
    private Map<String, String> common;
}
