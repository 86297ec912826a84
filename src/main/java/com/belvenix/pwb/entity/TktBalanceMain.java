/*
 * Maps a TKT_BALANCE_MAIN row, the settlement header for a seller, park and POS over a startWork
 * to entWork span, onto a Long-keyed BaseEntity. Money columns are BigDecimal, counts are Long and
 * the tax number range is String. Lombok's @Data generates the accessors.
 */
package com.belvenix.pwb.entity;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.core.entity.BaseEntity;

import lombok.Data;

/**
 * 结算主表
 */
@Data
@Table(name = "TKT_BALANCE_MAIN")
public class TktBalanceMain extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    @Column(name = "CORP_CODE")
    private String corpCode;

    @Column(name = "PARK_ID")
    private Long parkId;

    @Column(name = "SELLER_ID")
    private Long sellerId;

    @Column(name = "POS_CODE")
    private String posCode;

    @Column(name = "CLASS_NO")
    private String classNo;

    /**
     * The startWork and entWork values bound the period, and this class does not check their
     * order.
     */
    @Column(name = "START_WORK")
    private Date startWork;

    @Column(name = "ENT_WORK")
    private Date entWork;

    /**
     * Each payment channel has its own sum column, and no total is derived from them here.
     */
    @Column(name = "CASH_SUM")
    private BigDecimal cashSum;

    @Column(name = "POS_SUM")
    private BigDecimal posSum;

    @Column(name = "BAR_GUN_SUM")
    private BigDecimal barGunSum;

    @Column(name = "BX_SUM")
    private BigDecimal bxSum;

    @Column(name = "PRE_PAY_SUM")
    private BigDecimal prePaySum;

    @Column(name = "VIP_MONEY_SUM")
    private BigDecimal vipMoneySum;

    /**
     * The refund money and refund count are stored separately from returnTicketNum.
     */
    @Column(name = "REFUND_MONEY_SUM")
    private BigDecimal refundMoneySum;

    @Column(name = "REFUND_MONEY_NUM")
    private Long refundMoneyNum;

    @Column(name = "RETURN_TICKET_NUM")
    private Long returnTicketNum;

    @Column(name = "PRINT_GUIDER_NUM")
    private Long printGuiderNum;

    @Column(name = "REMAIN_BLANK_NUM")
    private Long remainBlankNum;

    @Column(name = "USE_STOCK_NUM")
    private Long useStockNum;

    /**
     * The tax start and end numbers are Strings, so any range arithmetic must parse them first.
     */
    @Column(name = "TAX_START_NUM")
    private String taxStartNum;

    @Column(name = "TAX_END_NUM")
    private String taxEndNum;

    @Column(name = "PARK_NAME")
    private String parkName;

    @Column(name = "BLANK_SCRAP_NUM")
    private Long blankScrapNum;

    @Column(name = "ERROR_CANCE_NUM")
    private Long errorCanceNum;

    @Column(name = "MISS_PRINT_NUM")
    private Long missPrintNum;
}
