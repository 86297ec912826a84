/*
 * Maps a row of SHOP_POSTAGE: the postage for one product code in one city-level area, split into
 * a fee for the first item and a fee for each further item. Rows with no area code cover every
 * area not listed separately.
 */
package com.belvenix.product.shop.entity;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.core.entity.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 商品运费
 */
@Data
@EqualsAndHashCode(callSuper = false)
@Table(name = "SHOP_POSTAGE")
public class ShopPostage extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    /** 商品编码 */
    @Column(name = "MODEL_CODE")
    private String modelCode;

    /** 市级区域编码，为空表示其余地区 */
    @Column(name = "AREA_CODE")
    private String areaCode;

    /** 首件运费 */
    @Column(name = "FIRST_FEE")
    private BigDecimal firstFee;

    /** 续件每件运费 */
    @Column(name = "ADD_FEE")
    private BigDecimal addFee;
}
