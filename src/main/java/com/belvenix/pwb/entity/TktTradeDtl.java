/*
 * Maps a TKT_TRADE_DTL row with a service code, park id and name, POS code, printed ticket count,
 * remark and area code.
 */
package com.belvenix.pwb.entity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.core.entity.BaseEntity;

import lombok.Data;

/**
 * 售票交易明细
 */
@Data
@Table(name = "TKT_TRADE_DTL")
public class TktTradeDtl extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    @Column(name = "SERVICE_CODE")
    private String serviceCode;

    @Column(name = "PARK_ID")
    private Long parkId;

    @Column(name = "POS_CODE")
    private String posCode;

    @Column(name = "PRINT_TICKET_COUNT")
    private Long printTicketCount;

    @Column(name = "REMARK")
    private String remark;

    @Column(name = "PARK_NAME")
    private String parkName;

    /**
     * A plain string, under the same AREA_CODE column name that TktDiscountArea stores next to a
     * ticket id.
     */
    @Column(name = "AREA_CODE")
    private String areaCode;

}
