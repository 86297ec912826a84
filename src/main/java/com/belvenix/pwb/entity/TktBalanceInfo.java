/*
 * Maps a TKT_BALANCE_INFO row, a settlement detail line, onto a Long-keyed BaseEntity with Lombok
 * accessors. It carries a balanceId alongside the ticket, order and seller ids.
 */
package com.belvenix.pwb.entity;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.core.entity.BaseEntity;

import lombok.Data;

/**
 * 结算明细
 */
@Data
@Table(name = "TKT_BALANCE_INFO")
public class TktBalanceInfo extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    @Column(name = "CORP_CODE")
    private String corpCode;

    @Column(name = "BALANCE_ID")
    private Long balanceId;

    @Column(name = "TKT_ID")
    private Long tktId;

    @Column(name = "ORDER_ID")
    private Long orderId;

    @Column(name = "ORDER_NO")
    private String orderNo;

    @Column(name = "SELLER_ID")
    private Long sellerId;

    /**
     * This is a Long, whereas TktCheckedDtl maps its own TICKET_TYPE_FLAG column as a String.
     */
    @Column(name = "TICKET_TYPE_FLAG")
    private Long ticketTypeFlag;

    @Column(name = "WORK_CODE")
    private String workCode;
}
