/*
 * Member row in LEAGUER_INFO, holding only a login name beyond BaseEntity's fields. Its equality
 * ignores those inherited fields.
 */
package com.belvenix.leaguer.entity;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.core.entity.BaseEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 会员
 */
@Table(name = "LEAGUER_INFO")
@Data
@EqualsAndHashCode(callSuper = false)
public class LeaguerInfo extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    /** 登录名 */
    @Column(name = "LOGIN_NAME")
    private String loginName;

}
