/*
 * Maps CAR_INFO: a vehicle model with its company, listing flag, image and two prices. The company
 * name is stored on the row next to companyId. enabled is a T/F string, not a boolean. With
 * callSuper = false, two rows with different ids but the same column values compare equal.
 */
package com.belvenix.product.car.entity;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.core.entity.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 车型
 */
@Data
@EqualsAndHashCode(callSuper = false)
@Table(name = "CAR_INFO")
public class CarInfo extends BaseEntity<Long> {

    /**
     * Fixed serialization version for this entity.
     */
    private static final long serialVersionUID = 1L;

    /** 车型编码 */
    @Column(name = "MODEL_CODE")
    private String modelCode;

    /** 车型名称 */
    @Column(name = "MODEL_NAME")
    private String modelName;

    /** 公司ID */
    @Column(name = "COMPANY_ID")
    private Long companyId;

    /** 公司名称 */
    @Column(name = "COMPANY_NAME")
    private String companyName;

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
}
