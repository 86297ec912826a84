/*
 * Entity for EATERY_INFO, a restaurant looked up by goodsCode in EateryInfoBiz. Its name lives in
 * aliasName, mapped to ALIAS_NAME, whereas HotelInfo uses NAME. syncPlatform names the connected
 * third-party platform, and equals/hashCode use only these fields.
 */
package com.belvenix.product.repast.entity;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.core.entity.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 餐厅
 */
@Data
@EqualsAndHashCode(callSuper = false)
@Table(name = "EATERY_INFO")
public class EateryInfo extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    /** 餐厅名称 */
    @Column(name = "ALIAS_NAME")
    private String aliasName;

    /** 餐厅编码 */
    @Column(name = "GOODS_CODE")
    private String goodsCode;

    /** 地址 */
    @Column(name = "ADDR")
    private String addr;

    /** 图片 */
    @Column(name = "LINK_IMG")
    private String linkImg;

    /** 对接的第三方平台 */
    @Column(name = "SYNC_PLATFORM")
    private String syncPlatform;
}
