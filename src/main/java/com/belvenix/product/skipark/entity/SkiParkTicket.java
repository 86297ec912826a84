/*
 * Maps a row of SKI_PARK_TICKET: a ski ticket type belonging to one ski park, with its settlement
 * price, on-shelf and real-name flags, stock mode and ski duration. SkiParkTicketBiz changes
 * stockAmount through a conditional SQL update, not through the setter, so an instance loaded
 * earlier can hold an out-of-date count.
 */
package com.belvenix.product.skipark.entity;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.core.entity.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 滑雪票
 */
@Data
@EqualsAndHashCode(callSuper = false)
@Table(name = "SKI_PARK_TICKET")
public class SkiParkTicket extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    /** 票型编码 */
    @Column(name = "MODEL_CODE")
    private String modelCode;

    /** 票型名称 */
    @Column(name = "MODEL_NAME")
    private String modelName;

    /** 滑雪场ID */
    @Column(name = "PARK_ID")
    private Long parkId;

    /** 滑雪场名称 */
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

    /** 滑雪时长 */
    @Column(name = "SKI_TIME")
    private String skiTime;
}
