/*
 * Maps a TKT_PARK_GATE row for one gate: its service code, the numeric id of its park zone, gate
 * number, name and IP address, a check type, and a face-check flag kept as a string.
 */
package com.belvenix.pwb.entity;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.core.entity.BaseEntity;

import lombok.Data;

/**
 * 景点通道
 */
@Data
@Table(name = "TKT_PARK_GATE")
public class TktParkGate extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    @Column(name = "SERVICE_CODE")
    private String serviceCode;

    @Column(name = "PARK_ZONE_ID")
    private Long parkZoneId;

    @Column(name = "GATE_NO")
    private String gateNo;

    @Column(name = "GATE_NAME")
    private String gateName;

    @Column(name = "GATE_IP")
    private String gateIp;

    @Column(name = "CHECK_TYPE")
    private String checkType;

    @Column(name = "CHECK_FACE_FLAG")
    private String checkFaceFlag;

}
