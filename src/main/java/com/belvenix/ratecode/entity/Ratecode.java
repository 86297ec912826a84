/*
 * A RATECODE row that ties a product code to a price code and to buy and sold rule codes.
 * ProductDailyStockBiz and ProductPriceBiz follow productPriceCode to daily prices, and
 * RatecodeBiz filters on the deleted flag inherited from the base entity.
 */
package com.belvenix.ratecode.entity;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.core.entity.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 渠道码(价格码)：把一个产品按价格、库存和规则卖给渠道
 */
@Data
@EqualsAndHashCode(callSuper = false)
@Table(name = "RATECODE")
public class Ratecode extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    /** 渠道码 */
    @Column(name = "RATE_CODE")
    private String rateCode;

    /** 名称 */
    @Column(name = "NAME")
    private String name;

    /** 产品编码 */
    @Column(name = "MODEL_CODE")
    private String modelCode;

    /** 产品类型 */
    @Column(name = "MODEL_TYPE")
    private String modelType;

    /** 价格编码 */
    @Column(name = "PRODUCT_PRICE_CODE")
    private String productPriceCode;

    /** 购买规则编码 */
    @Column(name = "RULE_BUY_CODE")
    private String ruleBuyCode;

    /** 售后规则编码 */
    @Column(name = "RULE_SOLD_CODE")
    private String ruleSoldCode;

    /** 供应商企业编码 */
    @Column(name = "SERVICE_CODE")
    private String serviceCode;

    /** 上架标志 T/F */
    @Column(name = "STATUS")
    private String status;

}
