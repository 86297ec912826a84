/*
 * Maps a row of PARK_TICKET: a park ticket type with its park, settlement price, on-shelf and
 * real-name flags, stock mode and supplier enterprise code. ParkTicketBiz changes stockAmount
 * through a conditional SQL update, not through the setter, so an instance loaded earlier can hold
 * an out-of-date count.
 */
package com.belvenix.product.ticket.entity;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.core.entity.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 景区门票票型
 */
@Data
@EqualsAndHashCode(callSuper = false)
@Table(name = "PARK_TICKET")
public class ParkTicket extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    /** 票型编码 */
    @Column(name = "MODEL_CODE")
    private String modelCode;

    /** 票型名称 */
    @Column(name = "MODEL_NAME")
    private String modelName;

    /** 景区ID */
    @Column(name = "PARK_ID")
    private Long parkId;

    /** 景区名称 */
    @Column(name = "PARK_NAME")
    private String parkName;

    /** 上架标志 T/F */
    @Column(name = "ENABLED")
    private String enabled;

    /** 是否实名制 T/F */
    @Column(name = "IS_REAL_NAME")
    private String isRealName;

    /** 结算价 */
    @Column(name = "PRICE_SETTLE")
    private BigDecimal priceSettle;

    /** 库存模式 day/limit/unlimt */
    @Column(name = "STOCK_MODEL")
    private String stockModel;

    /** 限量库存剩余数量 */
    @Column(name = "STOCK_AMOUNT")
    private Long stockAmount;

    /** 供应商企业编码 */
    @Column(name = "SERVICE_CODE")
    private String serviceCode;
}
