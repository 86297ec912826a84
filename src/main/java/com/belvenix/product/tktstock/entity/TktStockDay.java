/*
 * Maps a row of TKT_STOCK_DAY, the stock of one ticket type on one calendar day. The field day
 * maps to STOCK_DAY and is stored truncated to midnight. TktStockDayBiz sets orderStock to 0 on
 * creation and does not change it after that.
 */
package com.belvenix.product.tktstock.entity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.core.entity.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 票型日库存
 */
@Data
@EqualsAndHashCode(callSuper = false)
@Table(name = "TKT_STOCK_DAY")
public class TktStockDay extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    /** 票型ID */
    @Column(name = "MODEL_ID")
    private Long modelId;

    /** 库存日期 */
    @Column(name = "STOCK_DAY")
    private Date day;

    /** 已预约数量 */
    @Column(name = "ORDER_STOCK")
    private Long orderStock;

    /** 已使用数量 */
    @Column(name = "USE_STOCK")
    private Long useStock;

    /** 剩余数量 */
    @Column(name = "LEFT_STOCK")
    private Long leftStock;
}
