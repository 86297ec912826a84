/*
 * Maps a USER_DETAIL row with the account name, mobile number and certificate number.
 * UserDetailBiz.getByCerNo finds a row by the certificate number; Lombok @Data supplies the
 * accessors.
 */
package com.belvenix.admin.entity;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.core.entity.BaseEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 用户详情，主键与用户账户相同
 */
@Table(name = "USER_DETAIL")
@Data
@EqualsAndHashCode(callSuper = false)
public class UserDetail extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    /** 账户名称 */
    @Column(name = "ACC_NAME")
    private String accName;

    /** 手机号 */
    @Column(name = "MOBILE")
    private String mobile;

    /** 证件号码 */
    @Column(name = "CER_NO")
    private String cerNo;

}
