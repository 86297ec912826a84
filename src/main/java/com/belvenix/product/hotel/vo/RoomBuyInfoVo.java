/*
 * Serializable view object describing how a room type can be booked under one rate code across a
 * stay. unitPrice covers the whole stay for one room, leftStock and list hold per-night values,
 * and minSum and maxSum bound the room count. Lombok generates the accessors and equals/hashCode.
 */
package com.belvenix.product.hotel.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import com.belvenix.ratecode.vo.EveryDayStockPriceVo;

import lombok.Data;

/**
 * 房型按渠道码在一段入住日期内的可订信息
 */
@Data
public class RoomBuyInfoVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 酒店ID */
    private Long hotelId;
    /** 酒店名称 */
    private String hotelName;
    /** 房型编码 */
    private String modelCode;
    /** 房型名称 */
    private String modelName;
    /** 渠道码 */
    private String rateCode;
    /** 渠道码名称 */
    private String rateName;
    /** 每间房整个入住期间的价格 */
    private BigDecimal unitPrice;
    /** 每晚的剩余库存 */
    private List<Long> leftStock;
    /** 每晚的库存和价格 */
    private List<EveryDayStockPriceVo> list;
    /** 最多可订间数 */
    private Integer maxSum;
    /** 最少可订间数 */
    private Integer minSum;
}
