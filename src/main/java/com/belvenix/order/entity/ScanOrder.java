/*
 * A ticket bought by scanning a code for park entry, stored in SCAN_ORDER. It holds its own order
 * number, the payment order's number, the ticket model code, unit price, quantity, a validity
 * window from startDate to endDate, payment time, check status and a remark. No total is stored,
 * so a total has to be worked out as price × amount, e.g. 45.00 × 2 = 90.00. All three dates bind
 * from yyyy-MM-dd HH:mm:ss text.
 */
package com.belvenix.order.entity;

import com.belvenix.core.entity.BaseEntity;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import org.springframework.format.annotation.DateTimeFormat;

/**
 * 扫码入园订单
 */
@Table(name = "SCAN_ORDER")
@Data
@EqualsAndHashCode(callSuper = false)
public class ScanOrder extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    /** 订单号 */
    @Column(name = "ORDER_NO")
    private String orderNo;
    /** 支付订单号 */
    @Column(name = "PAY_ORDER_NO")
    private String payOrderNo;
    /** 票型编码 */
    @Column(name = "MODEL_CODE")
    private String modelCode;
    /** 单价 */
    @Column(name = "PRICE")
    private BigDecimal price;
    /** 数量 */
    @Column(name = "AMOUNT")
    private Long amount;
    /** 有效开始时间 */
    @Column(name = "START_DATE")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date startDate;
    /** 有效结束时间 */
    @Column(name = "END_DATE")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date endDate;
    /** 核销状态 */
    @Column(name = "CHECK_STATUS")
    private String checkStatus;
    /** 支付时间 */
    @Column(name = "PAY_TIME")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date payTime;
    /** 备注 */
    @Column(name = "REMARK")
    private String remark;
}
