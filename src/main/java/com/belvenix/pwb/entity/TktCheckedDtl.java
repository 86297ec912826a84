/*
 * Maps a TKT_CHECKED_DTL row, one checked-ticket detail joining barcode, rate, park, gate and
 * order data, onto a Long-keyed BaseEntity. Flags are Strings, counts are Long and the price is
 * BigDecimal. Lombok's @Data generates the accessors.
 */
package com.belvenix.pwb.entity;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.core.entity.BaseEntity;

import lombok.Data;

/**
 * 检票明细
 */
@Data
@Table(name = "TKT_CHECKED_DTL")
public class TktCheckedDtl extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    @Column(name = "SERVICE_CODE")
    private String serviceCode;

    /**
     * The barcode is stored both as an id and as text, and nothing here checks that the two match.
     */
    @Column(name = "BARCODE_ID")
    private Long barcodeId;

    @Column(name = "BARCODE")
    private String barcode;

    @Column(name = "VALID_CODE")
    private String validCode;

    @Column(name = "CERT_NO")
    private String certNo;

    @Column(name = "RATE_CODE")
    private String rateCode;

    @Column(name = "RATE_NAME")
    private String rateName;

    @Column(name = "TICKET_MODEL_KIND")
    private String ticketModelKind;

    @Column(name = "TICKET_TYPE_FLAG")
    private String ticketTypeFlag;

    @Column(name = "PARK_CODE")
    private String parkCode;

    @Column(name = "GATE_NO")
    private String gateNo;

    @Column(name = "GATE_IP")
    private String gateIp;

    @Column(name = "CHECK_TYPE")
    private String checkType;

    /**
     * The checkCount and userCount values are separate stored counts, and this class derives
     * neither from the other.
     */
    @Column(name = "CHECK_COUNT")
    private Long checkCount;

    @Column(name = "USER_COUNT")
    private Long userCount;

    @Column(name = "REENTER_FLAG")
    private String reenterFlag;

    @Column(name = "REFUND_FLAG")
    private String refundFlag;

    /**
     * The useTime value is a mutable java.util.Date that Lombok's getter returns as it is stored.
     */
    @Column(name = "USE_TIME")
    private Date useTime;

    @Column(name = "ORDER_ID")
    private Long orderId;

    @Column(name = "TICKET_ID")
    private Long ticketId;

    /**
     * BigDecimal keeps the model price exact when prices are summed.
     */
    @Column(name = "TICKET_MODEL_PRICE")
    private BigDecimal ticketModelPrice;

    @Column(name = "NOPRINT_FLAG")
    private String noprintFlag;
}
