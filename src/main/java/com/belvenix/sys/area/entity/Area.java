/*
 * Maps a SYS_AREA row with its code, name and parent code; the parent code links areas into the
 * tree that AreaBiz walks upward to build full names.
 */
package com.belvenix.sys.area.entity;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.core.entity.BaseEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 行政区域
 */
@Table(name = "SYS_AREA")
@Data
@EqualsAndHashCode(callSuper = false)
public class Area extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    /** 区域编码 */
    @Column(name = "CODE")
    private String code;

    /** 区域名称 */
    @Column(name = "NAME")
    private String name;

    /** 上级区域编码 */
    @Column(name = "PARENT_CODE")
    private String parentCode;

}
