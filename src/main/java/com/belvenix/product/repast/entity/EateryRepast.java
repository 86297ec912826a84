/*
 * Entity for EATERY_REPAST: a dish of the restaurant in eateryId, matched by modelCode in
 * EateryRepastBiz, with a settlement price and a T/F enabled string.
 * EateryRepastMapper.addSalesNum changes salesNum in SQL, not through this object.
 */
package com.belvenix.product.repast.entity;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.core.entity.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 餐品
 */
@Data
@EqualsAndHashCode(callSuper = false)
@Table(name = "EATERY_REPAST")
public class EateryRepast extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    /** 餐品编码 */
    @Column(name = "MODEL_CODE")
    private String modelCode;

    /** 餐品名称 */
    @Column(name = "MODEL_NAME")
    private String modelName;

    /** 餐厅ID */
    @Column(name = "EATERY_ID")
    private Long eateryId;

    /** 上架标志 T/F */
    @Column(name = "ENABLED")
    private String enabled;

    /** 结算价 */
    @Column(name = "PRICE_SETTLE")
    private BigDecimal priceSettle;

    /** 销量 */
    @Column(name = "SALES_NUM")
    private Long salesNum;
}
