/*
 * Maps a TRAVEL_TYPE_PRICE row: a discounted price for one ticket type code, kept as BigDecimal so
 * money keeps exact decimal digits.
 */
package com.belvenix.admin.entity;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.core.entity.BaseEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 旅行社类型价格
 */
@Table(name = "TRAVEL_TYPE_PRICE")
@Data
@EqualsAndHashCode(callSuper = false)
public class TravelTypePrice extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    /** 票型编码 */
    @Column(name = "TICKET_CODE")
    private String ticketCode;

    /** 优惠价 */
    @Column(name = "DISCOUNT_PRICE")
    private BigDecimal discountPrice;

}
