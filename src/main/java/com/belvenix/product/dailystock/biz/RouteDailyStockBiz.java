/*
 * Reads and adjusts remaining stock per route per calendar day. getByRouteDate finds the row whose
 * stockDate falls on a given day. updateRouteDailyStock walks every day of a range and applies the
 * same delta to each through the mapper's addLeftNum inside one transaction, so an exception on
 * any day rolls back the days already changed.
 */
package com.belvenix.product.dailystock.biz;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.belvenix.core.biz.BaseBiz;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.product.dailystock.dao.RouteDailyStockMapper;
import com.belvenix.product.dailystock.entity.RouteDailyStock;

import tk.mybatis.mapper.entity.Example;

/**
 * 线路日库存
 */
@Service
public class RouteDailyStockBiz extends BaseBiz<RouteDailyStockMapper, RouteDailyStock, Long> {

    /**
     * 线路在某天的库存，没有时返回 null
     */
    public RouteDailyStock getByRouteDate(Long routeId, Date date) {
        // A null route or date returns null without querying.
        if (routeId == null || date == null) {
            return null;
        }
        // Truncating to midnight and querying from that midnight up to the next one matches a
        // stockDate stored with any time of day; 15:20 on a day still finds that day's row.
        Date day = DateUtils.truncate(date, Calendar.DATE);
        Example example = new Example(RouteDailyStock.class);
        example.createCriteria().andEqualTo("routeId", routeId)
                .andGreaterThanOrEqualTo("stockDate", day)
                .andLessThan("stockDate", DateUtils.addDays(day, 1));
        // If several rows share the day, the lowest id wins, so the result is repeatable.
        example.orderBy("id").asc();
        List<RouteDailyStock> list = selectByExample(example);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 线路在 startDate 到 endDate(含)每天的剩余库存加 num：下单时为负数扣减，退单时为正数加回。
     * 某天没有库存记录或库存不足时抛出异常，已做的修改随事务回滚
     */
    @Transactional(rollbackFor = Exception.class)
    public void updateRouteDailyStock(Long routeId, Date startDate, Date endDate, Long num) {
        // A null or zero delta returns before the other arguments are checked, so nulls there are
        // not reported in that case.
        if (num == null || num == 0L) {
            return;
        }
        if (routeId == null || startDate == null || endDate == null) {
            throw new BusinessException("线路或日期为空，无法修改库存");
        }
        // Both ends are truncated, so the range counts whole days inclusively: start on day 10 at
        // any hour and end on day 12 gives three passes. A start after the end runs no pass and
        // changes nothing.
        Date end = DateUtils.truncate(endDate, Calendar.DATE);
        for (Date day = DateUtils.truncate(startDate, Calendar.DATE); !day.after(end); day = DateUtils.addDays(day, 1)) {
            String dayText = DateFormatUtils.format(day, "yyyy-MM-dd");
            // Each day is looked up afresh, so a missing day fails at that point with earlier days
            // already changed, and the transaction undoes them.
            RouteDailyStock stock = getByRouteDate(routeId, day);
            if (stock == null) {
                throw new BusinessException(String.format("线路在%s没有库存", dayText));
            }
            // A zero result from addLeftNum is reported as short stock. The message shows -num as
            // the need (num of -3 prints 3) and the leftNum read just before, or 0 when that was
            // null.
            if (mapper.addLeftNum(stock.getId(), num) == 0) {
                throw new BusinessException(String.format("线路在%s库存不足，需要%d，剩余%d", dayText, -num,
                        stock.getLeftNum() == null ? 0L : stock.getLeftNum()));
            }
        }
    }
}
