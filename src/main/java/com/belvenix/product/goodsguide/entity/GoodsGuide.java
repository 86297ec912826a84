/*
 * Entity for GOODS_GUIDE rows: a guide-commentary product found by modelCode in GoodsGuideBiz.
 * GoodsGuideMapper.addSalesNum changes its salesNum in SQL rather than through this object.
 * enabled keeps a T/F flag as a string and salesCanal a comma-separated list. equals/hashCode use
 * only the fields declared here.
 */
package com.belvenix.product.goodsguide.entity;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.core.entity.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 导游讲解产品
 */
@Data
@EqualsAndHashCode(callSuper = false)
@Table(name = "GOODS_GUIDE")
public class GoodsGuide extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    /** 产品编码 */
    @Column(name = "MODEL_CODE")
    private String modelCode;

    /** 产品名称 */
    @Column(name = "MODEL_NAME")
    private String modelName;

    /** 对外展示名称 */
    @Column(name = "ALIAS_NAME")
    private String aliasName;

    /** 上架标志 T/F */
    @Column(name = "ENABLED")
    private String enabled;

    /** 图片 */
    @Column(name = "LINK_IMG")
    private String linkImg;

    /** 结算价 */
    @Column(name = "PRICE")
    private BigDecimal price;

    /** 可售渠道，多个用逗号分隔 */
    @Column(name = "SALES_CANAL")
    private String salesCanal;

    /** 销量 */
    @Column(name = "SALES_NUM")
    private Long salesNum;
}
