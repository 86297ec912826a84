/*
 * Entity for SHOP_MDSE: an item of the shop in shopId, matched by modelCode in ShopMdseBiz, with a
 * list price and a settlement price. A null stock means unlimited. ShopMdseBiz skips updates for
 * such items and ShopMdseMapper.addStock excludes them in SQL. That SQL condition also keeps stock
 * from going below 0 through addStock.
 */
package com.belvenix.product.shop.entity;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.core.entity.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 商品
 */
@Data
@EqualsAndHashCode(callSuper = false)
@Table(name = "SHOP_MDSE")
public class ShopMdse extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    /** 商品编码 */
    @Column(name = "MODEL_CODE")
    private String modelCode;

    /** 商品名称 */
    @Column(name = "MODEL_NAME")
    private String modelName;

    /** 商店ID */
    @Column(name = "SHOP_ID")
    private Long shopId;

    /** 商店名称 */
    @Column(name = "SHOP_NAME")
    private String shopName;

    /** 上架标志 T/F */
    @Column(name = "ENABLED")
    private String enabled;

    /** 图片 */
    @Column(name = "LINK_IMG")
    private String linkImg;

    /** 门市价 */
    @Column(name = "PRICE")
    private BigDecimal price;

    /** 结算价 */
    @Column(name = "PRICE_SETTLE")
    private BigDecimal priceSettle;

    /** 库存，为空表示不限 */
    @Column(name = "STOCK")
    private Long stock;
}
