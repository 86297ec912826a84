/*
 * Maps COMBO_INFO: a combo product's code, name and T/F listing flag. ComboInfoBiz looks rows up
 * by modelCode. With callSuper = false, equality ignores the id.
 */
package com.belvenix.product.combo.entity;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.core.entity.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 组合产品(套票)
 */
@Data
@EqualsAndHashCode(callSuper = false)
@Table(name = "COMBO_INFO")
public class ComboInfo extends BaseEntity<Long> {

    /**
     * Fixed serialization version for this entity.
     */
    private static final long serialVersionUID = 1L;

    /** 套票编码 */
    @Column(name = "MODEL_CODE")
    private String modelCode;

    /** 套票名称 */
    @Column(name = "MODEL_NAME")
    private String modelName;

    /** 上架标志 T/F */
    @Column(name = "ENABLED")
    private String enabled;
}
