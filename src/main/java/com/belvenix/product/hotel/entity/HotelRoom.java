/*
 * Entity for HOTEL_ROOM: a room type of the hotel in hotelId, stored with that hotel's name beside
 * it and matched by modelCode in HotelRoomBiz. priceSettle is a per-room, per-night settlement
 * price, and enabled is a T/F string. equals/hashCode use only these fields.
 */
package com.belvenix.product.hotel.entity;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.core.entity.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 酒店房型
 */
@Data
@EqualsAndHashCode(callSuper = false)
@Table(name = "HOTEL_ROOM")
public class HotelRoom extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    /** 房型编码 */
    @Column(name = "MODEL_CODE")
    private String modelCode;

    /** 房型名称 */
    @Column(name = "MODEL_NAME")
    private String modelName;

    /** 酒店ID */
    @Column(name = "HOTEL_ID")
    private Long hotelId;

    /** 酒店名称 */
    @Column(name = "HOTEL_NAME")
    private String hotelName;

    /** 上架标志 T/F */
    @Column(name = "ENABLED")
    private String enabled;

    /** 结算价模式 */
    @Column(name = "PRICE_MODEL")
    private String priceModel;

    /** 结算价(每间每晚) */
    @Column(name = "PRICE_SETTLE")
    private BigDecimal priceSettle;
}
