/*
 * Maps a TKT_TICKET_MODEL row. It holds identity fields (corp code, model and group ids, rate code
 * and name, base model code and pinyin code) and kind, class and count type. It also holds two
 * prices, bounds on people and quantity, valid days, check and registration settings, many string
 * flags, and four print model ids. Every field is a boxed number or a String, so any of them may
 * be null after loading, and Lombok @Data supplies all the accessors.
 */
package com.belvenix.pwb.entity;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.core.entity.BaseEntity;

import lombok.Data;

/**
 * 票型
 */
@Data
@Table(name = "TKT_TICKET_MODEL")
public class TktTicketModel extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    @Column(name = "CORP_CODE")
    private String corpCode;

    @Column(name = "MODEL_ID")
    private Long modelId;

    @Column(name = "GROUP_ID")
    private Long groupId;

    @Column(name = "RATE_CODE")
    private String rateCode;

    @Column(name = "RATE_NAME")
    private String rateName;

    @Column(name = "BASE_MODEL_CODE")
    private String baseModelCode;

    @Column(name = "PINYIN_CODE")
    private String pinyinCode;

    @Column(name = "TICKET_KIND")
    private String ticketKind;

    @Column(name = "TICKET_CLASS")
    private String ticketClass;

    @Column(name = "COUNT_TYPE")
    private String countType;

    /**
     * PRICE and PRICE_SHOW are separate BigDecimal columns, and this class does not derive one
     * from the other.
     */
    @Column(name = "PRICE")
    private BigDecimal price;

    @Column(name = "PRICE_SHOW")
    private BigDecimal priceShow;

    @Column(name = "UNIT_COUNT")
    private Long unitCount;

    /**
     * MIN/MAX_USE_PEOPLE and MIN/MAX_NUM are stored as independent nullable Longs, and this class
     * does not relate a lower bound to its upper bound.
     */
    @Column(name = "MIN_USE_PEOPLE")
    private Long minUsePeople;

    @Column(name = "MAX_USE_PEOPLE")
    private Long maxUsePeople;

    @Column(name = "MIN_NUM")
    private Long minNum;

    @Column(name = "MAX_NUM")
    private Long maxNum;

    @Column(name = "VALID_DAYS")
    private Long validDays;

    /**
     * CHECK_PARK_LIST is a single String column, so any list structure inside it is defined by the
     * code that writes and reads it.
     */
    @Column(name = "CHECK_PARK_LIST")
    private String checkParkList;

    @Column(name = "CHECK_RULE_FLAG")
    private String checkRuleFlag;

    @Column(name = "CHECK_REG_CERT")
    private String checkRegCert;

    @Column(name = "CHECK_REG_FACE")
    private String checkRegFace;

    @Column(name = "TAKE_REG_FACE")
    private String takeRegFace;

    @Column(name = "SALE_REG_IDCARD")
    private String saleRegIdcard;

    @Column(name = "SALE_LIMIT")
    private String saleLimit;

    @Column(name = "CONSUMER_FLAG")
    private String consumerFlag;

    @Column(name = "USE_FLAG")
    private String useFlag;

    @Column(name = "STOCK_FLAG")
    private String stockFlag;

    @Column(name = "MODIFY_FLAG")
    private String modifyFlag;

    @Column(name = "PICKUP_FLAG")
    private String pickupFlag;

    @Column(name = "PRINT_FLAG")
    private String printFlag;

    @Column(name = "INTERFLOW")
    private String interflow;

    @Column(name = "DISCOUNT_FLAG")
    private String discountFlag;

    /**
     * The percentage is held as a String, not a number, so any arithmetic needs an explicit parse,
     * and that parse throws on null or non-numeric text.
     */
    @Column(name = "DISCOUNT_PERCENTAGE")
    private String discountPercentage;

    @Column(name = "LIMIT_USE_TIME")
    private String limitUseTime;

    @Column(name = "UN_LIMIT_USE_TIME")
    private String unLimitUseTime;

    /**
     * Four print model ids are kept: a general one plus separate single, team and electricity
     * ones. Each can be null on its own, and PRINT_MODEL_TYPE sits beside them as a string.
     */
    @Column(name = "PRINT_MODEL_ID")
    private Long printModelId;

    @Column(name = "SINGLE_PRINT_MODEL_ID")
    private Long singlePrintModelId;

    @Column(name = "TEAM_PRINT_MODEL_ID")
    private Long teamPrintModelId;

    @Column(name = "ELECTRICITY_PRINT_MODEL_ID")
    private Long electricityPrintModelId;

    @Column(name = "PRINT_MODEL_TYPE")
    private String printModelType;

    @Column(name = "REMARK")
    private String remark;

    @Column(name = "TRAVEL_FLAG")
    private String travelFlag;
}
