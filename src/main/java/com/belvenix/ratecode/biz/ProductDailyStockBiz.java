/*
 * Reads and changes per-day stock rows, where a row with a null rate code is the product's own
 * stock and a row with a rate code is that code's stock. Every query goes through listStock, which
 * selects the rows of one code for the calendar days from startDate to endDate. The check methods
 * pass only when every day in the range has a row with enough left. The update methods walk the
 * same days, skip days without a row and apply a guarded update to each row, so one failing day
 * throws and the transaction undoes the earlier days. listStockPriceByRatecode pairs each stock
 * day with the price of the rate code's price code.
 */
package com.belvenix.ratecode.biz;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.belvenix.common.enums.product.StockLockStatusEnums;
import com.belvenix.core.biz.BaseBiz;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.ratecode.dao.ProductDailyStockMapper;
import com.belvenix.ratecode.entity.ProductDailyStock;
import com.belvenix.ratecode.entity.ProductPrice;
import com.belvenix.ratecode.entity.Ratecode;
import com.belvenix.ratecode.vo.EveryDayStockPriceVo;
import com.belvenix.ratecode.vo.ProductDailyStockPriceVo;

import tk.mybatis.mapper.entity.Example;

/**
 * 产品日库存。渠道码为空的行是产品(基础票型、房型等)的库存，有渠道码的行是该渠道码的库存。
 * 扣库存时 amount 为正数，退还时为负数；日期范围含首尾两天。
 */
@Service
public class ProductDailyStockBiz extends BaseBiz<ProductDailyStockMapper, ProductDailyStock, Long> {

    private static final Logger log = LoggerFactory.getLogger(ProductDailyStockBiz.class);

    /**
     * Used to find the rate code's price code when pairing stock with prices.
     */
    @Autowired
    private RatecodeBiz ratecodeBiz;

    @Autowired
    private ProductPriceBiz productPriceBiz;

    /**
     * 产品在某天的库存，没有时返回 null
     */
    public ProductDailyStock getByModelCodeAndDate(String modelCode, Date date) {
        // A one-day range returns only that day's rows; when several exist, the first one returned
        // is used.
        List<ProductDailyStock> list = listStock("modelCode", modelCode, date, date);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 渠道码在某天的库存，没有时返回 null
     */
    public ProductDailyStock getByRateCodeAndDate(String rateCode, Date date) {
        List<ProductDailyStock> list = listStock("rateCode", rateCode, date, date);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 产品在 startDate 到 endDate(含)每天的库存，按日期排列；没有库存的日子不在结果中
     */
    public List<ProductDailyStock> listBaseStockByModelCode(String modelCode, Date startDate, Date endDate) {
        return listStock("modelCode", modelCode, startDate, endDate);
    }

    /**
     * 渠道码在 startDate 到 endDate(含)每天的剩余库存和价格(取渠道码的价格编码)。渠道码不存在时返回 null；
     * 没有库存的日子不在结果中，没有价格的日子价格为空
     */
    public ProductDailyStockPriceVo listStockPriceByRatecode(String rateCode, Date startDate, Date endDate) {
        Ratecode ratecode = ratecodeBiz.getByRateCode(rateCode);
        if (ratecode == null) {
            return null;
        }
        // Keyed by price date truncated to midnight, so the lookup by stock day below matches
        // whatever time part either date carries.
        Map<Date, ProductPrice> prices = new HashMap<>();
        // With a blank price code no prices are read, and every day gets a null price.
        if (StringUtils.isNotBlank(ratecode.getProductPriceCode())) {
            for (ProductPrice price : productPriceBiz.listProductPrice(ratecode.getProductPriceCode(), startDate, endDate)) {
                prices.put(DateUtils.truncate(price.getPriceDate(), Calendar.DATE), price);
            }
        }
        List<EveryDayStockPriceVo> days = new ArrayList<>();
        // Only days that have a stock row produce an entry, in ascending date order.
        for (ProductDailyStock stock : listStock("rateCode", rateCode, startDate, endDate)) {
            Date day = DateUtils.truncate(stock.getStockDate(), Calendar.DATE);
            EveryDayStockPriceVo vo = new EveryDayStockPriceVo();
            vo.setDay(day);
            vo.setLeftSum(stock.getLeftNum());
            ProductPrice price = prices.get(day);
            vo.setCurrPrice(price == null ? null : price.getPrice());
            days.add(vo);
        }
        ProductDailyStockPriceVo result = new ProductDailyStockPriceVo();
        result.setList(days);
        return result;
    }

    /**
     * 产品在日期范围内每天都有不少于 amount 的库存时返回 true
     */
    public boolean checkProductStock(Long amount, String modelCode, Date startDate, Date endDate) {
        // A null amount counts as 0, so the check then only needs a row with a non-null leftNum of
        // at least 0 on each day.
        return enough("modelCode", modelCode, startDate, endDate, amount == null ? 0L : amount);
    }

    /**
     * 渠道码在日期范围内每天都有不少于 amount 的库存时返回 true
     */
    public boolean checkStock(String rateCode, Date startDate, Date endDate, int amount) {
        return enough("rateCode", rateCode, startDate, endDate, amount);
    }

    /**
     * 扣减(amount 为负数时退还)产品在日期范围内每天的库存。某天库存不足时抛出异常，已做的修改随事务回滚；
     * 没有日库存记录的日子不控制库存，跳过。orderNo 为相关订单号(可为空)，记入日志
     */
    @Transactional(rollbackFor = Exception.class)
    public void updateProductStock(Long amount, String modelCode, Date startDate, Date endDate, String orderNo) {
        updateProductStock(amount, modelCode, startDate, endDate, orderNo, null);
    }

    /**
     * 同 updateProductStock(amount, modelCode, startDate, endDate, orderNo)，并在改动的每天库存上记下这次的库存锁定操作
     */
    @Transactional(rollbackFor = Exception.class)
    public void updateProductStock(Long amount, String modelCode, Date startDate, Date endDate, String orderNo,
            StockLockStatusEnums lockStatus) {
        // Blank codes are rejected here because listStock would return no rows for them and change
        // would then silently skip every day.
        assertCode(modelCode, "产品编码");
        change("modelCode", modelCode, startDate, endDate, amount, orderNo, lockStatus);
    }

    /**
     * 扣减(amount 为负数时退还)渠道码在日期范围内每天的库存，规则同 updateProductStock
     */
    @Transactional(rollbackFor = Exception.class)
    public void updateRatecodeStock(Long amount, String rateCode, Date startDate, Date endDate, String orderNo) {
        assertCode(rateCode, "渠道码");
        change("rateCode", rateCode, startDate, endDate, amount, orderNo, null);
    }

    private void assertCode(String code, String name) {
        if (StringUtils.isBlank(code)) {
            throw new BusinessException(name + "为空，无法修改库存");
        }
    }

    /**
     * Applies one amount to each day's row: rows are read once and indexed by day, then each
     * calendar day in the range is visited in order. A positive amount takes stock and a negative
     * one returns it.
     */
    private void change(String property, String code, Date startDate, Date endDate, Long amount, String orderNo,
            StockLockStatusEnums lockStatus) {
        // A null or zero amount returns before the date check, so null dates with no amount do not
        // throw.
        if (amount == null || amount == 0L) {
            return;
        }
        if (startDate == null || endDate == null) {
            throw new BusinessException("库存日期为空");
        }
        Map<Date, ProductDailyStock> stocks = byDay(listStock(property, code, startDate, endDate));
        // A null key leaves LOCK_STATUS untouched, because the update keeps the old value when the
        // parameter is null.
        String status = lockStatus == null ? null : lockStatus.getKey();
        for (Date day : days(startDate, endDate)) {
            String dayText = DateFormatUtils.format(day, "yyyy-MM-dd");
            ProductDailyStock stock = stocks.get(day);
            if (stock == null) {
                // 没有日库存记录的日子不控制库存
                log.info("{}在{}没有日库存记录，不控制库存，数量{}，订单号:{}", code, dayText, amount, orderNo);
                continue;
            }
            // takeStock checks and subtracts in one UPDATE and returns the number of rows changed;
            // 0 means LEFT_NUM was below amount at that moment. Example: leftNum 3 with amount 5
            // changes nothing and throws, while amount -2 matches any non-negative leftNum and
            // raises 3 to 5.
            if (mapper.takeStock(stock.getId(), amount, status) == 0) {
                // The remaining count in the message is the value read before the loop. The throw
                // rolls back days already changed, since rollbackFor covers every Exception.
                throw new BusinessException(String.format("%s在%s库存不足，需要%d，剩余%d", code, dayText, amount,
                        stock.getLeftNum() == null ? 0L : stock.getLeftNum()));
            }
        }
        // Logs the negated amount, so taking 2 per day shows as -2.
        log.info("{}在{}至{}每天的库存变化{}，订单号:{}", code, DateFormatUtils.format(startDate, "yyyy-MM-dd"),
                DateFormatUtils.format(endDate, "yyyy-MM-dd"), -amount, orderNo);
    }

    /**
     * Unlike change, a day without a row fails the check, and so does a null leftNum. Example: a
     * three-day range with rows only on the first and third days returns false. A blank code or a
     * null date also returns false.
     */
    private boolean enough(String property, String code, Date startDate, Date endDate, long amount) {
        if (StringUtils.isBlank(code) || startDate == null || endDate == null) {
            return false;
        }
        Map<Date, ProductDailyStock> stocks = byDay(listStock(property, code, startDate, endDate));
        for (Date day : days(startDate, endDate)) {
            ProductDailyStock stock = stocks.get(day);
            if (stock == null || stock.getLeftNum() == null || stock.getLeftNum() < amount) {
                return false;
            }
        }
        return true;
    }

    /**
     * property 为 modelCode 时只取产品库存(渠道码为空的行)，为 rateCode 时取渠道码库存
     */
    private List<ProductDailyStock> listStock(String property, String code, Date startDate, Date endDate) {
        // A blank code or null dates give an empty list without querying.
        if (StringUtils.isBlank(code) || startDate == null || endDate == null) {
            return new ArrayList<>();
        }
        Example example = new Example(ProductDailyStock.class);
        // The upper bound is the midnight after endDate and is exclusive, so rows stamped at any
        // time on endDate's day are included; e.g. an endDate of 15:30 still takes rows up to the
        // next midnight.
        Example.Criteria criteria = example.createCriteria().andEqualTo(property, code)
                .andGreaterThanOrEqualTo("stockDate", DateUtils.truncate(startDate, Calendar.DATE))
                .andLessThan("stockDate", DateUtils.addDays(DateUtils.truncate(endDate, Calendar.DATE), 1));
        // Product rows and rate-code rows can share a model code, so product queries keep only
        // rows with a null rate code.
        if ("modelCode".equals(property)) {
            criteria.andIsNull("rateCode");
        }
        example.orderBy("stockDate").asc();
        return selectByExample(example);
    }

    /**
     * putIfAbsent keeps the first row returned for a day and ignores later duplicates on that day.
     */
    private static Map<Date, ProductDailyStock> byDay(List<ProductDailyStock> stocks) {
        Map<Date, ProductDailyStock> map = new HashMap<>();
        for (ProductDailyStock stock : stocks) {
            map.putIfAbsent(DateUtils.truncate(stock.getStockDate(), Calendar.DATE), stock);
        }
        return map;
    }

    /**
     * Lists each midnight from startDate's day through endDate's day inclusive. If startDate's day
     * is after endDate's, the list is empty, so enough returns true and change updates nothing.
     */
    private static List<Date> days(Date startDate, Date endDate) {
        List<Date> days = new ArrayList<>();
        Date end = DateUtils.truncate(endDate, Calendar.DATE);
        for (Date day = DateUtils.truncate(startDate, Calendar.DATE); !day.after(end); day = DateUtils.addDays(day, 1)) {
            days.add(day);
        }
        return days;
    }
}
