/*
 * Maps a TKT_PARAM_DETAIL row: a key/value entry that belongs to a TktParamType through
 * paramTypeId, with the value stored in the PAY_VALUE column. TktParamDetailBiz.getByKey finds a
 * row by type and key.
 */
package com.belvenix.admin.entity;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.core.entity.BaseEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 票务参数明细
 */
@Table(name = "TKT_PARAM_DETAIL")
@Data
@EqualsAndHashCode(callSuper = false)
public class TktParamDetail extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    /** 参数类型ID */
    @Column(name = "PARAM_TYPE_ID")
    private Long paramTypeId;

    /** 参数键 */
    @Column(name = "PARAM_KEY")
    private String paramKey;

    /** 参数值 */
    @Column(name = "PAY_VALUE")
    private String payValue;

}
