/*
 * Maps a USER_DISTRIBUTOR row, which ties a distributor to a user account, a corporation code and
 * an optional parent distributor. UserDistributorBiz.getByUserInfoId finds a row by the account
 * id. The enabled flag is stored as the string T or F.
 */
package com.belvenix.admin.entity;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.core.entity.BaseEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 分销商
 */
@Table(name = "USER_DISTRIBUTOR")
@Data
@EqualsAndHashCode(callSuper = false)
public class UserDistributor extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    /** 用户账户ID */
    @Column(name = "USERINFO_ID")
    private Long userinfoId;

    /** 企业编码 */
    @Column(name = "CORP_CODE")
    private String corpCode;

    /** 上级分销商ID */
    @Column(name = "PARENT_ID")
    private Long parentId;

    /** 是否启用：T/F */
    @Column(name = "ENABLED")
    private String enabled;

}
