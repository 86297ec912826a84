/*
 * Maps a TKT_POS row with a service code, a numeric park id, a POS code and name, and a MAC
 * address kept as a plain string that this class does not check for format.
 */
package com.belvenix.pwb.entity;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.core.entity.BaseEntity;

import lombok.Data;

/**
 * 售票窗口
 */
@Data
@Table(name = "TKT_POS")
public class TktPos extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    @Column(name = "SERVICE_CODE")
    private String serviceCode;

    @Column(name = "PARK_ID")
    private Long parkId;

    @Column(name = "POS_CODE")
    private String posCode;

    @Column(name = "POS_NAME")
    private String posName;

    @Column(name = "MAC_ADDR")
    private String macAddr;

}
