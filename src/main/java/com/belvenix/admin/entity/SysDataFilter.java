/*
 * Maps a SYS_DATA_FILTER row: one blocklist entry holding a single value to match. Lombok @Data
 * supplies the accessors.
 */
package com.belvenix.admin.entity;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.core.entity.BaseEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 数据过滤（黑名单）
 */
@Table(name = "SYS_DATA_FILTER")
@Data
@EqualsAndHashCode(callSuper = false)
public class SysDataFilter extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    /** 过滤值，如手机号 */
    @Column(name = "FILTER_VALUE")
    private String filterValue;

}
