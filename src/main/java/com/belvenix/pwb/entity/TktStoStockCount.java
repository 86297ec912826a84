/*
 * Maps a TKT_STO_STOCK_COUNT row that holds LEFT_COUNT together with the corp code, park id and
 * name, POS id and ticket type code it applies to. The POS is referenced here by a numeric POS_ID,
 * while other tables use a POS_CODE string.
 */
package com.belvenix.pwb.entity;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.core.entity.BaseEntity;

import lombok.Data;

/**
 * 票据库存统计
 */
@Data
@Table(name = "TKT_STO_STOCK_COUNT")
public class TktStoStockCount extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    @Column(name = "CORP_CODE")
    private String corpCode;

    @Column(name = "PARK_ID")
    private Long parkId;

    @Column(name = "PARK_NAME")
    private String parkName;

    @Column(name = "POS_ID")
    private Long posId;

    @Column(name = "TICKET_TYPE_CODE")
    private String ticketTypeCode;

    @Column(name = "LEFT_COUNT")
    private Long leftCount;
}
