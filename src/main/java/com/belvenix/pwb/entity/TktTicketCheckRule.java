/*
 * Maps a TKT_TICKET_CHECK_RULE row that gives, for a ticket id and a park code, a check count held
 * as a Long; the class adds no logic beyond the Lombok accessors.
 */
package com.belvenix.pwb.entity;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.core.entity.BaseEntity;

import lombok.Data;

/**
 * 票型检票规则
 */
@Data
@Table(name = "TKT_TICKET_CHECK_RULE")
public class TktTicketCheckRule extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    @Column(name = "TICKET_ID")
    private Long ticketId;

    @Column(name = "PARK_CODE")
    private String parkCode;

    @Column(name = "CHECK_COUNT")
    private Long checkCount;
}
