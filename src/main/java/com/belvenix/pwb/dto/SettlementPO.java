/*
 * Settlement totals that pair the ticket and refund counts with their BigDecimal sums. The bean
 * computes nothing itself.
 */
package com.belvenix.pwb.dto;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

/**
 * 结算汇总
 */
@Data
public class SettlementPO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long ticketAmount;
    private BigDecimal ticketSum;
    private Long refundAmount;
    private BigDecimal refundSum;
}
