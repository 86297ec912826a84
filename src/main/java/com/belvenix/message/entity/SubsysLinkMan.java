/*
 * Contact person who receives messages, stored in SUBSYS_LINK_MAN. Unlike the other entities,
 * callSuper = true makes equals and hashCode include BaseEntity's fields as well.
 */
package com.belvenix.message.entity;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.core.entity.BaseEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 子系统联系人（消息接收人）
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Table(name = "SUBSYS_LINK_MAN")
public class SubsysLinkMan extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    /** 联系人姓名 */
    @Column(name = "LINK_NAME")
    private String linkName;
    /** 联系人手机号 */
    @Column(name = "LINK_MOBILE")
    private String linkMobile;
}
