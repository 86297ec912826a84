/*
 * Member detail row in LEAGUER_DETAIL. leaguerId is the column that
 * LeaguerDetailBiz.getByLeaguerId filters on. Equality and hash code skip the fields inherited
 * from BaseEntity.
 */
package com.belvenix.leaguer.entity;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.core.entity.BaseEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 会员详情
 */
@Table(name = "LEAGUER_DETAIL")
@Data
@EqualsAndHashCode(callSuper = false)
public class LeaguerDetail extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    /** 会员ID */
    @Column(name = "LEAGUER_ID")
    private Long leaguerId;

    /** 真实姓名 */
    @Column(name = "REAL_NAME")
    private String realName;

    /** 邮箱 */
    @Column(name = "EMAIL")
    private String email;

}
