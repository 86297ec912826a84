/*
 * Pairs a refund sum with its fee; @Data generates accessors.
 */
package com.belvenix.order.dto;

import lombok.Data;

import java.math.BigDecimal;

@Data
public class RefundSumFeeDto {

    private BigDecimal refundSum;

    private BigDecimal refundFee;
}
