/*
 * Maps a USER_SUPPLIER row, which ties a supplier name to a user account id and a corporation
 * code. UserSupplierBiz.getByCorpCode finds a row by that code.
 */
package com.belvenix.admin.entity;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.core.entity.BaseEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 供应商
 */
@Table(name = "USER_SUPPLIER")
@Data
@EqualsAndHashCode(callSuper = false)
public class UserSupplier extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    /** 用户账户ID */
    @Column(name = "USERINFO_ID")
    private Long userinfoId;

    /** 企业编码 */
    @Column(name = "CORP_CODE")
    private String corpCode;

    /** 供应商名称 */
    @Column(name = "NAME")
    private String name;

}
