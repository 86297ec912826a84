/*
 * Maps a SYS_PARAM row. A row with an empty parent code is a standalone parameter; a row whose
 * parent code names another parameter is one item of that list, ordered by sort. SysParamBiz
 * treats a null ENABLED as enabled.
 */
package com.belvenix.sys.param.entity;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.core.entity.BaseEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 系统参数：PARENT_CODE 为空的是单值参数，PARENT_CODE 为某参数编码的是该参数的列表项
 */
@Table(name = "SYS_PARAM")
@Data
@EqualsAndHashCode(callSuper = false)
public class SysParam extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    /** 参数编码（键） */
    @Column(name = "PARAM_CODE")
    private String paramCode;

    /** 参数名称 */
    @Column(name = "PARAM_NAME")
    private String paramName;

    /** 参数值 */
    @Column(name = "PARAM_VALUE")
    private String paramValue;

    /** 所属列表参数编码 */
    @Column(name = "PARENT_CODE")
    private String parentCode;

    /** 排序 */
    @Column(name = "SORT")
    private Integer sort;

    /** 是否启用：T/F */
    @Column(name = "ENABLED")
    private String enabled;

}
