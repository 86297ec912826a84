/*
 * Maps a TKT_TRADE_BARCODE row for one barcode under an order and order detail. It holds the
 * ticket id and rate, barcode and valid code, client and holder identity, seller and POS, price
 * and counts, the park codes covered and those already checked, several flags, and validity, check
 * and refund timestamps. TktTradeBarcodeVo and EsbTktTradeBarcodeVo reuse many of these field
 * names with the same types.
 */
package com.belvenix.pwb.entity;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.core.entity.BaseEntity;

import lombok.Data;

/**
 * 条码(门票)
 */
@Data
@Table(name = "TKT_TRADE_BARCODE")
public class TktTradeBarcode extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    @Column(name = "SERVICE_CODE")
    private String serviceCode;

    @Column(name = "ORDER_ID")
    private Long orderId;

    @Column(name = "ORDER_DETAIL_ID")
    private Long orderDetailId;

    @Column(name = "TICKET_ID")
    private Long ticketId;

    @Column(name = "RATE_CODE")
    private String rateCode;

    @Column(name = "RATE_NAME")
    private String rateName;

    @Column(name = "COMBO_MODEL_CODE")
    private String comboModelCode;

    @Column(name = "BARCODE")
    private String barcode;

    @Column(name = "VALID_CODE")
    private String validCode;

    @Column(name = "INVOICE_NO")
    private String invoiceNo;

    @Column(name = "TRADE_TYPE")
    private String tradeType;

    @Column(name = "CLIENT_TYPE")
    private String clientType;

    @Column(name = "CLIENT_CODE")
    private String clientCode;

    @Column(name = "CLIENT_NAME")
    private String clientName;

    @Column(name = "NAME")
    private String name;

    @Column(name = "CERT_TYPE")
    private String certType;

    @Column(name = "CERT_NO")
    private String certNo;

    @Column(name = "POS_CODE")
    private String posCode;

    /**
     * This is an Integer, matching TktReprintTicket, while TktSellerSign and TktStoInvald hold
     * SELLER_ID as a Long.
     */
    @Column(name = "SELLER_ID")
    private Integer sellerId;

    @Column(name = "SELLER")
    private String seller;

    @Column(name = "TICKET_MODEL_PRICE")
    private BigDecimal ticketModelPrice;

    /**
     * ticketCount, ticketNoCount, unitCount, userCount and printCount are five separate nullable
     * Longs. None of them is derived from another inside this class, so each one must be set
     * explicitly.
     */
    @Column(name = "TICKET_COUNT")
    private Long ticketCount;

    @Column(name = "TICKET_NO_COUNT")
    private Long ticketNoCount;

    @Column(name = "UNIT_COUNT")
    private Long unitCount;

    @Column(name = "USER_COUNT")
    private Long userCount;

    @Column(name = "PRINT_COUNT")
    private Long printCount;

    /**
     * SSM_FLAG is a Long, unlike the String flags around it, so comparisons against it use numeric
     * values.
     */
    @Column(name = "SSM_FLAG")
    private Long ssmFlag;

    /**
     * PARK_CODE_LIST and CHECKED_PARK_LIST are single strings; any separator or ordering inside
     * them is set by the code that writes them, not by this class.
     */
    @Column(name = "PARK_CODE_LIST")
    private String parkCodeList;

    @Column(name = "CHECKED_PARK_LIST")
    private String checkedParkList;

    @Column(name = "CHECK_TYPE")
    private String checkType;

    @Column(name = "PRINT_TYPE")
    private String printType;

    @Column(name = "PRINT_FLAG")
    private String printFlag;

    @Column(name = "PRINT_TIME")
    private Date printTime;

    @Column(name = "UESED_FLAG")
    private String uesedFlag;

    @Column(name = "REFUND_FLAG")
    private String refundFlag;

    @Column(name = "ENABLED_FLAG")
    private String enabledFlag;

    @Column(name = "DIV_FLAG")
    private String divFlag;

    /**
     * beginTime and endTime are independent Date columns, and this class enforces no order between
     * them or relative to the first and last check times.
     */
    @Column(name = "BEGIN_TIME")
    private Date beginTime;

    @Column(name = "END_TIME")
    private Date endTime;

    @Column(name = "FIRST_CHECK_TIME")
    private Date firstCheckTime;

    @Column(name = "LAST_CHECK_TIME")
    private Date lastCheckTime;

    @Column(name = "REFUND_TIME")
    private Date refundTime;

    @Column(name = "REMARK")
    private String remark;

}
