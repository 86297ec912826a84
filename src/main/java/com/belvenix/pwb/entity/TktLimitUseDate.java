/*
 * Maps a TKT_LIMIT_USE_DATE row that ties a ticket id to a start date and an end date, both held
 * as java.util.Date.
 */
package com.belvenix.pwb.entity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.core.entity.BaseEntity;

import lombok.Data;

/**
 * 票型限制使用日期
 */
@Data
@Table(name = "TKT_LIMIT_USE_DATE")
public class TktLimitUseDate extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    @Column(name = "TICKET_ID")
    private Long ticketId;

    /**
     * Lombok getters hand back this same Date instance, so a caller that mutates it changes the
     * entity too.
     */
    @Column(name = "START_DATE")
    private Date startDate;

    @Column(name = "END_DATE")
    private Date endDate;
}
