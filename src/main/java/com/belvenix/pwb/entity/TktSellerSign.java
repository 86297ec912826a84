/*
 * Maps a TKT_SELLER_SIGN row for a seller id at a POS code, with the corp code, class number,
 * sign-in and sign-out dates, a status string, and start and end markers held both as CODENUM
 * strings and as Long ticket numbers.
 */
package com.belvenix.pwb.entity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.core.entity.BaseEntity;

import lombok.Data;

/**
 * 售票员签到
 */
@Data
@Table(name = "TKT_SELLER_SIGN")
public class TktSellerSign extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    @Column(name = "CORP_CODE")
    private String corpCode;

    @Column(name = "SELLER_ID")
    private Long sellerId;

    @Column(name = "POS_CODE")
    private String posCode;

    @Column(name = "CLASS_NO")
    private String classNo;

    @Column(name = "SIGN_IN_DATE")
    private Date signInDate;

    /**
     * Like every field here, this starts null and is filled only when a caller sets it; nothing in
     * the class stamps it automatically.
     */
    @Column(name = "SIGN_OUT_DATE")
    private Date signOutDate;

    @Column(name = "SIGN_STATUS")
    private String signStatus;

    /**
     * The START_CODENUM/END_CODENUM strings and the START_TICKET_NUM/END_TICKET_NUM Longs are
     * stored as separate columns, and this class does not keep the two forms in step.
     */
    @Column(name = "START_CODENUM")
    private String startCodenum;

    @Column(name = "END_CODENUM")
    private String endCodenum;

    @Column(name = "START_TICKET_NUM")
    private Long startTicketNum;

    @Column(name = "END_TICKET_NUM")
    private Long endTicketNum;
}
