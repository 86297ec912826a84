/*
 * Entity for LECTURER_CHARGE: a named price standard for lecturers, with the price held as a
 * BigDecimal. LecturerChargeBiz exposes it with only the inherited BaseBiz operations.
 */
package com.belvenix.product.lecturer.entity;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.core.entity.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 讲解员收费标准
 */
@Data
@EqualsAndHashCode(callSuper = false)
@Table(name = "LECTURER_CHARGE")
public class LecturerCharge extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    /** 收费标准名称 */
    @Column(name = "LECTURER_NAME")
    private String lecturerName;

    /** 价格 */
    @Column(name = "PRICE")
    private BigDecimal price;
}
