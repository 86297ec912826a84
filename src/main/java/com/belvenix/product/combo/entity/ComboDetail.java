/*
 * Maps COMBO_DETAIL: one item of a combo, found through comboId by ComboDetailBiz.listByComboId
 * and naming its product by both modelId and modelCode. num is the quantity per set, days the
 * offset from the first play day, nights the stay length and dayPrice the item price. Equality
 * ignores BaseEntity fields because callSuper = false.
 */
package com.belvenix.product.combo.entity;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.core.entity.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 套票子项
 */
@Data
@EqualsAndHashCode(callSuper = false)
@Table(name = "COMBO_DETAIL")
public class ComboDetail extends BaseEntity<Long> {

    /**
     * Fixed serialization version for this entity.
     */
    private static final long serialVersionUID = 1L;

    /** 套票ID */
    @Column(name = "COMBO_ID")
    private Long comboId;

    /** 子项产品类型 */
    @Column(name = "GOODS_TYPE")
    private String goodsType;

    /** 子项产品ID */
    @Column(name = "MODEL_ID")
    private Long modelId;

    /** 子项产品编码 */
    @Column(name = "MODEL_CODE")
    private String modelCode;

    /** 每套数量 */
    @Column(name = "NUM")
    private Long num;

    /** 相对游玩首日的天数 */
    @Column(name = "DAYS")
    private Long days;

    /** 入住晚数 */
    @Column(name = "NIGHTS")
    private Long nights;

    /** 子项单价 */
    @Column(name = "DAY_PRICE")
    private BigDecimal dayPrice;

    /** 游玩日期类型 */
    @Column(name = "TRAVEDATE_TYPE")
    private String travedateType;
}
