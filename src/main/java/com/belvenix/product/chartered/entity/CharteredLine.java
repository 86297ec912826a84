/*
 * Maps CHARTERED_LINE: a charter route with its name, code and image. Because callSuper = false,
 * equals and hashCode compare only these three columns and ignore the id.
 */
package com.belvenix.product.chartered.entity;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.core.entity.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 包车线路
 */
@Data
@EqualsAndHashCode(callSuper = false)
@Table(name = "CHARTERED_LINE")
public class CharteredLine extends BaseEntity<Long> {

    /**
     * Fixed serialization version for this entity.
     */
    private static final long serialVersionUID = 1L;

    /** 线路名称 */
    @Column(name = "NAME")
    private String name;

    /** 线路编码 */
    @Column(name = "GOODS_CODE")
    private String goodsCode;

    /** 图片 */
    @Column(name = "LINK_IMG")
    private String linkImg;
}
