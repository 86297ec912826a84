/*
 * Maps a TKT_STO_BILL_DTL row for a single barcode, with the corp code, ticket type and ticket
 * codes, an object type, a numeric ticket status beside a string use status, the handler, a sell
 * date and a remark.
 */
package com.belvenix.pwb.entity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.core.entity.BaseEntity;

import lombok.Data;

/**
 * 票据库存明细
 */
@Data
@Table(name = "TKT_STO_BILL_DTL")
public class TktStoBillDtl extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    @Column(name = "CORP_CODE")
    private String corpCode;

    @Column(name = "TICKET_TYPE_CODE")
    private String ticketTypeCode;

    @Column(name = "TICKET_CODE")
    private String ticketCode;

    @Column(name = "BARCODE")
    private String barcode;

    @Column(name = "OBJECT_TYPE")
    private String objectType;

    /**
     * Status is a Long here but useStatus is a String, so the two are compared against values of
     * different types.
     */
    @Column(name = "TICKET_STATUS")
    private Long ticketStatus;

    @Column(name = "USE_STATUS")
    private String useStatus;

    /**
     * HANDLE_MAN is stored as a number, not as a name string.
     */
    @Column(name = "HANDLE_MAN")
    private Long handleMan;

    @Column(name = "SELL_DATE")
    private Date sellDate;

    @Column(name = "REMARK")
    private String remark;
}
