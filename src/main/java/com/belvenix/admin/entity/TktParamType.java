/*
 * Maps a TKT_PARAM_TYPE row, a parameter group identified by code and name. TktParamDetail rows
 * point to it by id, and TktParamTypeBiz.getByCode finds it by code.
 */
package com.belvenix.admin.entity;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.core.entity.BaseEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 票务参数类型
 */
@Table(name = "TKT_PARAM_TYPE")
@Data
@EqualsAndHashCode(callSuper = false)
public class TktParamType extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    /** 类型编码 */
    @Column(name = "CODE")
    private String code;

    /** 类型名称 */
    @Column(name = "NAME")
    private String name;

}
