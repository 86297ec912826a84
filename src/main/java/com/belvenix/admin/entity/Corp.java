/*
 * Maps a CORP row, a corporation identified by code and name. CorpBiz.getByCorpCode looks rows up
 * by code; Lombok @Data supplies the accessors.
 */
package com.belvenix.admin.entity;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.core.entity.BaseEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 企业（组织）
 */
@Table(name = "CORP")
@Data
@EqualsAndHashCode(callSuper = false)
public class Corp extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    /** 企业编码 */
    @Column(name = "CODE")
    private String code;

    /** 企业名称 */
    @Column(name = "NAME")
    private String name;

}
