/*
 * Maps a row of TKT_STOCK_MODEL, which holds per ticket type the daily stock used for each new day
 * row and the per-order minimum and maximum checked by TktStockModelBiz. A null bound is not
 * enforced.
 */
package com.belvenix.product.tktstock.entity;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.core.entity.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 票型库存设置
 */
@Data
@EqualsAndHashCode(callSuper = false)
@Table(name = "TKT_STOCK_MODEL")
public class TktStockModel extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    /** 票型ID */
    @Column(name = "MODEL_ID")
    private Long modelId;

    /** 每日库存 */
    @Column(name = "DAY_STOCK")
    private Long dayStock;

    /** 单笔最少数量 */
    @Column(name = "MIN_ORDER")
    private Long minOrder;

    /** 单笔最多数量 */
    @Column(name = "MAX_ORDER")
    private Long maxOrder;
}
