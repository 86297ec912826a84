/*
 * Serializable Lombok bean holding three settlement counts: issued, refunded and invalid tickets.
 */
package com.belvenix.pwb.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * 结算统计
 */
@Data
public class SettlementDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long ticketAmount;
    private Long refundTicketAmount;
    private Long invalidTicketAmount;
}
