/*
 * Reads daily prices by price code: over a date range, for a single day, or the row with the
 * latest date for a rate code's price code.
 */
package com.belvenix.ratecode.biz;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.belvenix.core.biz.BaseBiz;
import com.belvenix.ratecode.dao.ProductPriceMapper;
import com.belvenix.ratecode.entity.ProductPrice;
import com.belvenix.ratecode.entity.Ratecode;

import tk.mybatis.mapper.entity.Example;

/**
 * 产品日价格：一个价格编码每天一条价格
 */
@Service
public class ProductPriceBiz extends BaseBiz<ProductPriceMapper, ProductPrice, Long> {

    /**
     * Resolves a rate code to its price code in getByRateCode.
     */
    @Autowired
    private RatecodeBiz ratecodeBiz;

    /**
     * 价格编码在 startDate 到 endDate(含)每天的价格，按日期排列；没有价格的日子不在结果中
     */
    public List<ProductPrice> listProductPrice(String code, Date startDate, Date endDate) {
        Date begin = DateUtils.truncate(startDate, Calendar.DATE);
        // Exclusive bound at the midnight after endDate, so the range covers endDate's whole day;
        // a call with the same date twice therefore returns that one day's rows.
        Date end = DateUtils.addDays(DateUtils.truncate(endDate, Calendar.DATE), 1);
        Example example = new Example(ProductPrice.class);
        example.createCriteria().andEqualTo("code", code)
                .andGreaterThanOrEqualTo("priceDate", begin)
                .andLessThan("priceDate", end);
        example.orderBy("priceDate").asc();
        return selectByExample(example);
    }

    /**
     * 价格编码在 date 当天的价格，没有时返回 null
     */
    public BigDecimal getcurrDayPrice(String code, Date date) {
        // A blank code or a null date returns null before any query.
        if (StringUtils.isBlank(code) || date == null) {
            return null;
        }
        List<ProductPrice> prices = listProductPrice(code, date, date);
        return prices.isEmpty() ? null : prices.get(0).getPrice();
    }

    /**
     * 渠道码所用价格编码的最近一条价格，渠道码或价格不存在时返回 null
     */
    public ProductPrice getByRateCode(String rateCode) {
        Ratecode ratecode = ratecodeBiz.getByRateCode(rateCode);
        // A rate code without a price code has no price, the same as an unknown rate code.
        if (ratecode == null || StringUtils.isBlank(ratecode.getProductPriceCode())) {
            return null;
        }
        Example example = new Example(ProductPrice.class);
        example.createCriteria().andEqualTo("code", ratecode.getProductPriceCode());
        // Newest price date first, so the result is the row with the latest date, which can fall
        // after today rather than being today's price.
        example.orderBy("priceDate").desc();
        List<ProductPrice> prices = selectByExample(example);
        return prices.isEmpty() ? null : prices.get(0);
    }
}
