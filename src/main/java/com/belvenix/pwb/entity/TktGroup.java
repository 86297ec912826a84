/*
 * Maps a TKT_GROUP row; the group code string is the only field declared here, and it is read and
 * written through Lombok-generated accessors.
 */
package com.belvenix.pwb.entity;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.core.entity.BaseEntity;

import lombok.Data;

/**
 * 票型分组
 */
@Data
@Table(name = "TKT_GROUP")
public class TktGroup extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    @Column(name = "GROUP_CODE")
    private String groupCode;
}
