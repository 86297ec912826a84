/*
 * Holds one day's price for a hotel order line in ORDER_HOTEL_DAILY_PRICE. It pairs a check-in
 * date in startTime with that day's price and links back by detail id, detail number and order
 * number. equals/hashCode compare only these fields, not any BaseEntity state.
 */
package com.belvenix.order.entity;

import com.belvenix.core.entity.BaseEntity;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import org.springframework.format.annotation.DateTimeFormat;

/**
 * 酒店订单每日价格
 */
@Table(name = "ORDER_HOTEL_DAILY_PRICE")
@Data
@EqualsAndHashCode(callSuper = false)
public class OrderHotelDailyPrice extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    /** 订单明细ID */
    @Column(name = "ORDER_DETAIL_ID")
    private Long orderDetailId;
    /** 订单明细号 */
    @Column(name = "ORDER_DETAIL_NO")
    private String orderDetailNo;
    /** 订单号 */
    @Column(name = "ORDER_NO")
    private String orderNo;
    /** 当日价格 */
    @Column(name = "PRICE")
    private BigDecimal price;
    /** 入住日期 */
    @Column(name = "START_TIME")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date startTime;
}
