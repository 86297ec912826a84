/*
 * Maps WEB_COMBO_INFO: a combo published for online sale under a rate code. It implements
 * WebProduct and is the entity type of WebComboInfoBiz. An empty corpCode means all companies,
 * salesCanal lists channels separated by commas, enabled is T/F, and unlike WebCarInfo it carries
 * an image. Equality ignores the id because callSuper = false.
 */
package com.belvenix.product.combo.entity;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.base.abstractbiz.WebProduct;
import com.belvenix.core.entity.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 网上发布的套票
 */
@Data
@EqualsAndHashCode(callSuper = false)
@Table(name = "WEB_COMBO_INFO")
public class WebComboInfo extends BaseEntity<Long> implements WebProduct {

    /**
     * Fixed serialization version for this entity.
     */
    private static final long serialVersionUID = 1L;

    /** 产品编码 */
    @Column(name = "MODEL_CODE")
    private String modelCode;

    /** 渠道码(价格码) */
    @Column(name = "RATE_CODE")
    private String rateCode;

    /** 发布的企业编码，为空表示所有企业 */
    @Column(name = "CORP_CODE")
    private String corpCode;

    /** 对外展示名称 */
    @Column(name = "ALIAS_NAME")
    private String aliasName;

    /** 可售渠道，多个用逗号分隔 */
    @Column(name = "SALES_CANAL")
    private String salesCanal;

    /** 上架标志 T/F */
    @Column(name = "ENABLED")
    private String enabled;

    /** 销量 */
    @Column(name = "SALES_NUM")
    private Long salesNum;

    /** 图片 */
    @Column(name = "LINK_IMG")
    private String linkImg;
}
