/*
 * A PRODUCT_DAILY_STOCK row for one day: a null rateCode marks product-level stock, otherwise the
 * rate code's own stock. leftNum and saleNum change together through takeStock, and lockStatus
 * keeps the last lock status key written by an update that passed one.
 */
package com.belvenix.ratecode.entity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.core.entity.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 产品日库存：渠道码为空的是产品库存，否则是渠道码库存
 */
@Data
@EqualsAndHashCode(callSuper = false)
@Table(name = "PRODUCT_DAILY_STOCK")
public class ProductDailyStock extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    /** 产品编码 */
    @Column(name = "MODEL_CODE")
    private String modelCode;

    /** 渠道码，为空表示产品库存 */
    @Column(name = "RATE_CODE")
    private String rateCode;

    /** 库存日期 */
    @Column(name = "STOCK_DATE")
    private Date stockDate;

    /** 已售数量 */
    @Column(name = "SALE_NUM")
    private Long saleNum;

    /** 剩余库存 */
    @Column(name = "LEFT_NUM")
    private Long leftNum;

    /** 最近一次库存锁定操作 */
    @Column(name = "LOCK_STATUS")
    private String lockStatus;
}
