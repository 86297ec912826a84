/*
 * Carries one day's remaining stock and price for a rate code; ProductDailyStockPriceVo holds a
 * list of these, one per day.
 */
package com.belvenix.ratecode.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/**
 * 渠道码某一天的剩余库存和价格
 */
@Data
public class EveryDayStockPriceVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 日期 */
    private Date day;
    /** 剩余库存 */
    private Long leftSum;
    /** 当天价格，没有价格时为空 */
    private BigDecimal currPrice;
}
