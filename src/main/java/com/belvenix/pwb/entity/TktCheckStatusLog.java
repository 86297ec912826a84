/*
 * Maps a TKT_CHECK_STATUS_LOG row recording one check attempt's number, barcode id, park, gate and
 * resulting status. It sits on a Long-keyed BaseEntity with Lombok accessors.
 */
package com.belvenix.pwb.entity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.core.entity.BaseEntity;

import lombok.Data;

/**
 * 检票状态日志
 */
@Data
@Table(name = "TKT_CHECK_STATUS_LOG")
public class TktCheckStatusLog extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    @Column(name = "CHECK_NO")
    private String checkNo;

    /**
     * The barId is a String here, unlike TktCheckedDtl, which keys barcodes by a Long barcodeId
     * plus a String barcode.
     */
    @Column(name = "BAR_ID")
    private String barId;

    @Column(name = "PARK_CODE")
    private String parkCode;

    @Column(name = "CHECK_TYPE")
    private String checkType;

    @Column(name = "GATE_NO")
    private String gateNo;

    @Column(name = "GATE_IP")
    private String gateIp;

    @Column(name = "SERVICE_CODE")
    private String serviceCode;

    @Column(name = "CHECK_STATUS")
    private String checkStatus;

}
