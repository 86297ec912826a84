/*
 * Holds a copy of an order taken before an ESB synchronisation changes it, stored in
 * ESB_ORDER_INFO_SYNCOPT. FID names the copied order, SERVER_TIME records when the copy was made
 * and REQUEST_ID names the sync request it belongs to. Every copy made for one request can
 * therefore be found together. The other columns repeat the order's fields: numbers, type and
 * channel, payment, sums and amount, states, validity window, contact person, buyer and operator,
 * supplier, area and source.
 */
package com.belvenix.order.entity.esb;

import com.belvenix.core.entity.BaseEntity;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import org.springframework.format.annotation.DateTimeFormat;

/**
 * ESB订单同步前的订单快照，按 requestId 回滚订单
 */
@Table(name = "ESB_ORDER_INFO_SYNCOPT")
@Data
@EqualsAndHashCode(callSuper = false)
public class EsbOrderInfoSyncOpt extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    /** 订单ID */
    @Column(name = "FID")
    private Long fid;
    /** 快照时间 */
    @Column(name = "SERVER_TIME")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date serverTime;
    /** 请求ID */
    @Column(name = "REQUEST_ID")
    private String requestId;
    /**
     * Fields from here down hold the order's values as they stood at serverTime, so they can
     * differ from the order's current values.
     */
    @Column(name = "ACCOUNT_TYPE")
    private String accountType;
    @Column(name = "ORDER_NO")
    private String orderNo;
    @Column(name = "PAY_ORDER_NO")
    private String payOrderNo;
    @Column(name = "EXTERNAL_ORDER_NO")
    private String externalOrderNo;
    @Column(name = "ORDER_TYPE")
    private String orderType;
    @Column(name = "WAY_TYPE")
    private String wayType;
    @Column(name = "PAY_TYPE")
    private String payType;
    @Column(name = "PAY_TYPE_VIEW")
    private String payTypeView;
    @Column(name = "PAY_STATUS")
    private String payStatus;
    /**
     * payTime and the start/end window accept yyyy-MM-dd HH:mm:ss when bound from text.
     */
    @Column(name = "PAY_TIME")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date payTime;
    @Column(name = "PAY_FORM")
    private String payForm;
    /**
     * Both sums are BigDecimal, so compare them with compareTo: equals also checks scale, and 90.0
     * and 90.00 are unequal under it.
     */
    @Column(name = "FINAL_PAY_SUM")
    private BigDecimal finalPaySum;
    @Column(name = "ORDER_SUM")
    private BigDecimal orderSum;
    @Column(name = "AMOUNT")
    private Long amount;
    /**
     * Order, check, confirm and (further down) refund states are separate String columns, each
     * copied on its own.
     */
    @Column(name = "ORDER_STATUS")
    private String orderStatus;
    @Column(name = "CHECK_STATUS")
    private String checkStatus;
    @Column(name = "CONFIRM_STATUS")
    private String confirmStatus;
    @Column(name = "ORDER_INFO")
    private String orderInfo;
    @Column(name = "REMARK")
    private String remark;
    @Column(name = "START_TIME")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date startTime;
    @Column(name = "END_TIME")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date endTime;
    @Column(name = "CREDENTIAL_TYPE")
    private String credentialType;
    @Column(name = "LINK_IDCARD")
    private String linkIdcard;
    @Column(name = "LINK_NAME")
    private String linkName;
    @Column(name = "LINK_MOBILE")
    private String linkMobile;
    @Column(name = "LINK_ADDR")
    private String linkAddr;
    /**
     * Buyer and operator are kept apart, each as an id plus a name.
     */
    @Column(name = "BUYER_ID")
    private Long buyerId;
    @Column(name = "BUYER_NAME")
    private String buyerName;
    @Column(name = "OPERATOR_ID")
    private Long operatorId;
    @Column(name = "OPERATOR_NAME")
    private String operatorName;
    @Column(name = "CORP_CODE")
    private String corpCode;
    @Column(name = "TEAM_TYPE")
    private String teamType;
    @Column(name = "SERVICE_CODE")
    private String serviceCode;
    @Column(name = "PRINT_FLAG")
    private String printFlag;
    @Column(name = "CERTIFICATION_FLAG")
    private String certificationFlag;
    @Column(name = "SALE_TYPE")
    private String saleType;
    @Column(name = "IS_FREE")
    private String isFree;
    @Column(name = "REFUND_STATUS")
    private String refundStatus;
    @Column(name = "TICKET_KIND")
    private String ticketKind;
    @Column(name = "TICKET_CLASS")
    private String ticketClass;
    @Column(name = "SUPPLY_ID")
    private Long supplyId;
    @Column(name = "SUPPLY_NAME")
    private String supplyName;
    @Column(name = "CHECK_NO")
    private String checkNo;
    @Column(name = "AUXILIARY_CODE")
    private String auxiliaryCode;
    @Column(name = "AREA_CODE")
    private String areaCode;
    @Column(name = "AREA_NAME")
    private String areaName;
    @Column(name = "ORDER_SOURCE")
    private String orderSource;
}
