/*
 * Maps a TKT_REPRINT_TICKET row that keeps the old and the new barcode and valid code side by
 * side, together with the order id, park id and name, POS code, print time and seller.
 */
package com.belvenix.pwb.entity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.core.entity.BaseEntity;

import lombok.Data;

/**
 * 补打记录
 */
@Data
@Table(name = "TKT_REPRINT_TICKET")
public class TktReprintTicket extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    @Column(name = "SERVICE_CODE")
    private String serviceCode;

    @Column(name = "ORDER_ID")
    private Long orderId;

    @Column(name = "PARK_ID")
    private Long parkId;

    @Column(name = "POS_CODE")
    private String posCode;

    /**
     * The old and new pairs are independent columns, and this class neither generates the new
     * values nor compares them with the old ones.
     */
    @Column(name = "OLD_BARCODE")
    private String oldBarcode;

    @Column(name = "OLD_VALID_CODE")
    private String oldValidCode;

    @Column(name = "PRINT_TIME")
    private Date printTime;

    @Column(name = "NEW_BARCODE")
    private String newBarcode;

    @Column(name = "NEW_VALID_CODE")
    private String newValidCode;

    @Column(name = "PARK_NAME")
    private String parkName;

    @Column(name = "SELLER")
    private String seller;

    /**
     * This is an Integer here, while TktSellerSign and TktStoInvald hold SELLER_ID as a Long, so
     * copying values between them needs an explicit conversion.
     */
    @Column(name = "SELLER_ID")
    private Integer sellerId;
}
