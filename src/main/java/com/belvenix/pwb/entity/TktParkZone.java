/*
 * Maps a TKT_PARK_ZONE row that stores its park twice, as a numeric PARK_ID and as a PARK_CODE
 * string, alongside the park name and a service code.
 */
package com.belvenix.pwb.entity;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.core.entity.BaseEntity;

import lombok.Data;

/**
 * 景点
 */
@Data
@Table(name = "TKT_PARK_ZONE")
public class TktParkZone extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    @Column(name = "SERVICE_CODE")
    private String serviceCode;

    @Column(name = "PARK_ID")
    private Long parkId;

    @Column(name = "PARK_CODE")
    private String parkCode;

    @Column(name = "PARK_NAME")
    private String parkName;

}
