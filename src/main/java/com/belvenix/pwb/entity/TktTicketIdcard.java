/*
 * Maps a TKT_TICKET_IDCARD row that links a ticket id to five type codes (card, age, day, session
 * and account type), all kept as strings with no range checks in this class.
 */
package com.belvenix.pwb.entity;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.core.entity.BaseEntity;

import lombok.Data;

/**
 * 证件票型
 */
@Data
@Table(name = "TKT_TICKET_IDCARD")
public class TktTicketIdcard extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    @Column(name = "TICKET_ID")
    private Long ticketId;

    @Column(name = "CARD_TYPE")
    private String cardType;

    @Column(name = "AGE_TYPE")
    private String ageType;

    @Column(name = "DAY_TYPE")
    private String dayType;

    @Column(name = "SESSION_TYPE")
    private String sessionType;

    @Column(name = "ACCOUNT_TYPE")
    private String accountType;

}
