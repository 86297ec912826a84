/*
 * Maps a TKT_TRADE_DIV row that records a divide amount and divide total for a barcode. It also
 * holds the divide time, refund flag, order id, ticket id, rate code and name, ticket model price
 * and count, ticket type, park id and name, operator code and remark.
 */
package com.belvenix.pwb.entity;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.core.entity.BaseEntity;

import lombok.Data;

/**
 * 检票分成
 */
@Data
@Table(name = "TKT_TRADE_DIV")
public class TktTradeDiv extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    @Column(name = "REFUND_FLAG")
    private String refundFlag;

    @Column(name = "DIVID_TIME")
    private Date dividTime;

    /**
     * DIVIDE_MONEY and DIVIDE_TOTAL are stored separately, and this class computes neither of them
     * from the price and count.
     */
    @Column(name = "DIVIDE_MONEY")
    private BigDecimal divideMoney;

    @Column(name = "DIVIDE_TOTAL")
    private BigDecimal divideTotal;

    /**
     * ORDER_ID is a String here, although TktTradeBarcode and TktReprintTicket keep ORDER_ID as a
     * Long, so joining or copying between them needs a conversion.
     */
    @Column(name = "ORDER_ID")
    private String orderId;

    @Column(name = "TICKET_ID")
    private Long ticketId;

    @Column(name = "BARCODE")
    private String barcode;

    @Column(name = "RATE_CODE")
    private String rateCode;

    @Column(name = "RATE_NAME")
    private String rateName;

    @Column(name = "TICKET_MODEL_PRICE")
    private BigDecimal ticketModelPrice;

    @Column(name = "TICKET_COUNT")
    private Long ticketCount;

    @Column(name = "TICKET_TYPE")
    private String ticketType;

    @Column(name = "PARK_ID")
    private Long parkId;

    @Column(name = "PARK_NAME")
    private String parkName;

    @Column(name = "OPTOR_CODE")
    private String optorCode;

    @Column(name = "REMARK")
    private String remark;
}
