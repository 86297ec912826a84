/*
 * Maps a TKT_STO_INVALD row that records a ticket amount against a corp, storage, ticket type and
 * ticket code, with barcode and reg types, the seller id, a balance flag and balance main id, the
 * park id and name, and a stock type.
 */
package com.belvenix.pwb.entity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.core.entity.BaseEntity;

import lombok.Data;

/**
 * 票据作废
 */
@Data
@Table(name = "TKT_STO_INVALD")
public class TktStoInvald extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    @Column(name = "CORP_CODE")
    private String corpCode;

    @Column(name = "STORAGE_CODE")
    private String storageCode;

    @Column(name = "TICKET_TYPE_CODE")
    private String ticketTypeCode;

    @Column(name = "TICKET_CODE")
    private String ticketCode;

    @Column(name = "BARCODE_TYPE")
    private String barcodeType;

    @Column(name = "REG_TYPE")
    private String regType;

    /**
     * TktStoInvaldVo carries this same REG_TYPE and TICKET_AMOUNT pairing, with the same names and
     * types in its regType and ticketAmount fields.
     */
    @Column(name = "TICKET_AMOUNT")
    private Long ticketAmount;

    @Column(name = "SELLER_ID")
    private Long sellerId;

    @Column(name = "BALANCE_FLAG")
    private String balanceFlag;

    @Column(name = "BALANCE_MAIN_ID")
    private Long balanceMainId;

    @Column(name = "REMARK")
    private String remark;

    @Column(name = "PARK_ID")
    private Long parkId;

    @Column(name = "PARK_NAME")
    private String parkName;

    @Column(name = "STOCK_TYPE")
    private String stockType;

}
