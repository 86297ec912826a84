/*
 * Maps one TKT_DISCOUNT_AREA row, pairing a ticket id with an area code string, with Lombok @Data
 * generating getters, setters, equals, hashCode and toString.
 */
package com.belvenix.pwb.entity;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.core.entity.BaseEntity;

import lombok.Data;

/**
 * 票型优惠地区
 */
@Data
@Table(name = "TKT_DISCOUNT_AREA")
public class TktDiscountArea extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    @Column(name = "TICKET_ID")
    private Long ticketId;

    @Column(name = "AREA_CODE")
    private String areaCode;
}
