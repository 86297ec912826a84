/*
 * Maps CHARTERED_MODEL, a charter vehicle model with only a name. With callSuper = false, equality
 * rests on modelName alone.
 */
package com.belvenix.product.chartered.entity;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.core.entity.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 包车车型
 */
@Data
@EqualsAndHashCode(callSuper = false)
@Table(name = "CHARTERED_MODEL")
public class CharteredModel extends BaseEntity<Long> {

    /**
     * Fixed serialization version for this entity.
     */
    private static final long serialVersionUID = 1L;

    /** 车型名称 */
    @Column(name = "MODEL_NAME")
    private String modelName;
}
