/*
 * Maps the CAR_COMPANY table. Because callSuper = false, equals and hashCode compare only
 * goodsCode and syncPlatform and ignore the id and any other BaseEntity fields.
 */
package com.belvenix.product.car.entity;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.core.entity.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 车辆公司
 */
@Data
@EqualsAndHashCode(callSuper = false)
@Table(name = "CAR_COMPANY")
public class CarCompany extends BaseEntity<Long> {

    /**
     * Fixed serialization version for this entity.
     */
    private static final long serialVersionUID = 1L;

    /** 公司编码 */
    @Column(name = "GOODS_CODE")
    private String goodsCode;

    /** 对接的第三方平台 */
    @Column(name = "SYNC_PLATFORM")
    private String syncPlatform;
}
