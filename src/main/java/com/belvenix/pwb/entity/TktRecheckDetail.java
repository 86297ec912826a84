/*
 * Maps a TKT_RECHECK_DETAIL row that records, for one barcode, the park code, gate number and gate
 * IP, the check type, a FACE_FINGER value, a check count and a use time.
 */
package com.belvenix.pwb.entity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.core.entity.BaseEntity;

import lombok.Data;

/**
 * 复检明细
 */
@Data
@Table(name = "TKT_RECHECK_DETAIL")
public class TktRecheckDetail extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    @Column(name = "SERVICE_CODE")
    private String serviceCode;

    @Column(name = "BARCODE")
    private String barcode;

    @Column(name = "PARK_CODE")
    private String parkCode;

    @Column(name = "GATE_NO")
    private String gateNo;

    @Column(name = "GATE_IP")
    private String gateIp;

    @Column(name = "CHECK_TYPE")
    private String checkType;

    @Column(name = "FACE_FINGER")
    private String faceFinger;

    /**
     * Held as a boxed Long, so an unset count reads as null rather than zero, and callers doing
     * arithmetic with it must handle that case.
     */
    @Column(name = "CHECK_COUNT")
    private Long checkCount;

    @Column(name = "USE_TIME")
    private Date useTime;
}
