/*
 * Maps a TRAVEL_AGREED_PRICE row, a link between a travel agency id and an agreed-price record id.
 * It holds no price itself, only the two ids.
 */
package com.belvenix.admin.entity;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.core.entity.BaseEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 旅行社协议价
 */
@Table(name = "TRAVEL_AGREED_PRICE")
@Data
@EqualsAndHashCode(callSuper = false)
public class TravelAgreedPrice extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    /** 旅行社ID */
    @Column(name = "TRAVEL_ID")
    private Long travelId;

    /** 协议价格（旅行社类型价格）ID */
    @Column(name = "AGREED_PRICE_ID")
    private Long agreedPriceId;

}
