/*
 * Wraps a date-ordered list of EveryDayStockPriceVo so the stock and prices for a whole date range
 * travel as one serializable value.
 */
package com.belvenix.ratecode.vo;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 渠道码在一段日期内每天的库存和价格
 */
@Data
public class ProductDailyStockPriceVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 按日期排列的每日库存价格 */
    private List<EveryDayStockPriceVo> list;
}
