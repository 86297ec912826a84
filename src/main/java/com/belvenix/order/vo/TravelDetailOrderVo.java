/*
 * Holds one row of per-trip order counts: bought, checked and left, plus a unit price kept as
 * Double rather than BigDecimal.
 */
package com.belvenix.order.vo;

import java.io.Serializable;

import lombok.Data;

/**
 * 行程订单明细统计
 */
@Data
public class TravelDetailOrderVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 数量 */
    private Long amount;
    /** 已检数量 */
    private Long checkAmount;
    /** 剩余数量 */
    private Long leftAmount;
    /** 单价 */
    private Double price;
}
