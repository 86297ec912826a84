/*
 * One day's price under a price code, mapped to PRODUCT_PRICE. ProductPriceBiz queries it by code
 * and priceDate range, and rate codes point to it through productPriceCode.
 */
package com.belvenix.ratecode.entity;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.core.entity.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 产品日价格
 */
@Data
@EqualsAndHashCode(callSuper = false)
@Table(name = "PRODUCT_PRICE")
public class ProductPrice extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    /** 价格编码 */
    @Column(name = "CODE")
    private String code;

    /** 日期 */
    @Column(name = "PRICE_DATE")
    private Date priceDate;

    /** 价格 */
    @Column(name = "PRICE")
    private BigDecimal price;
}
