/*
 * Maps a TKT_TICKET_DIV_RULE row that sets, for each ticket id, park code and ticket type, a
 * DIV_METHOD string and a DIV_MONEY amount.
 */
package com.belvenix.pwb.entity;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.core.entity.BaseEntity;

import lombok.Data;

/**
 * 票型分成规则
 */
@Data
@Table(name = "TKT_TICKET_DIV_RULE")
public class TktTicketDivRule extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    @Column(name = "TICKET_ID")
    private Long ticketId;

    @Column(name = "PARK_CODE")
    private String parkCode;

    @Column(name = "TICKET_TYPE")
    private String ticketType;

    @Column(name = "DIV_METHOD")
    private String divMethod;

    /**
     * BigDecimal keeps the amount exact. Compare values with compareTo, because equals also
     * compares scale, so 2.0 and 2.00 are not equal under equals.
     */
    @Column(name = "DIV_MONEY")
    private BigDecimal divMoney;
}
