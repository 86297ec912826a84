/*
 * Entity for SHOP_INFO, a shop found by goodsCode in ShopInfoBiz, with its name, address and
 * connected third-party platform. ShopMdse items point to it through shopId, and equals/hashCode
 * use only these fields.
 */
package com.belvenix.product.shop.entity;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.core.entity.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 商店
 */
@Data
@EqualsAndHashCode(callSuper = false)
@Table(name = "SHOP_INFO")
public class ShopInfo extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    /** 商店名称 */
    @Column(name = "NAME")
    private String name;

    /** 商店编码 */
    @Column(name = "GOODS_CODE")
    private String goodsCode;

    /** 地址 */
    @Column(name = "ADDR")
    private String addr;

    /** 对接的第三方平台 */
    @Column(name = "SYNC_PLATFORM")
    private String syncPlatform;
}
