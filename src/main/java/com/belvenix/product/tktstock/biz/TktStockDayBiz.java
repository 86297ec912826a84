/*
 * Keeps one stock row per ticket type and day. A sale takes units from the day's remainder and
 * adds them to the used count, and a return moves them back. Both paths find the row through
 * getByModelDay, which matches any stored time within the calendar day of the given date. The
 * first sale for a day creates the row from the daily stock that TktStockModelBiz holds. The
 * counts change only through single-statement SQL updates in TktStockDayMapper, and each public
 * method runs in a transaction that rolls back on any exception.
 */
package com.belvenix.product.tktstock.biz;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.belvenix.core.biz.BaseBiz;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.product.tktstock.dao.TktStockDayMapper;
import com.belvenix.product.tktstock.entity.TktStockDay;
import com.belvenix.product.tktstock.entity.TktStockModel;

import tk.mybatis.mapper.entity.Example;

/**
 * 票型日库存：剩余数量、已预约数量、已使用数量
 */
@Service
public class TktStockDayBiz extends BaseBiz<TktStockDayMapper, TktStockDay, Long> {

    private static final Logger log = LoggerFactory.getLogger(TktStockDayBiz.class);

    /**
     * Supplies the per-type daily stock used when a day's row is first created.
     */
    @Autowired
    private TktStockModelBiz tktStockModelBiz;

    /**
     * 校验并扣减票型某天的库存：从剩余数量中扣 amount 计入已使用。当天还没有日库存时按票型库存设置的每日库存建立；
     * 票型没有库存设置或剩余不足时抛出异常
     */
    @Transactional(rollbackFor = Exception.class)
    public void validAndOffDayStock(Long modelId, Long amount, Date date) {
        // A null, zero or negative amount does nothing, so a negative value never reaches
        // takeStock, where it would add stock.
        if (amount == null || amount <= 0L) {
            return;
        }
        // A null model id or date throws here, before any row is created.
        TktStockDay stock = getByModelDay(modelId, date);
        // The formatted day is used only in the shortage message.
        String dayText = DateFormatUtils.format(date, "yyyy-MM-dd");
        if (stock == null) {
            TktStockModel model = tktStockModelBiz.getByModelId(modelId);
            // A missing setting or a null daily stock stops the sale, because there is no starting
            // remainder to give the new row.
            if (model == null || model.getDayStock() == null) {
                throw new BusinessException("票型未设置每日库存:" + modelId);
            }
            stock = new TktStockDay();
            stock.setModelId(modelId);
            // The stored day is truncated to midnight (14:30 on a date becomes 00:00 of that
            // date), so later range lookups find the row.
            stock.setDay(DateUtils.truncate(date, Calendar.DATE));
            stock.setOrderStock(0L);
            stock.setUseStock(0L);
            // The new row starts with the full daily stock: a dayStock of 100 gives left 100, used
            // 0 and ordered 0.
            stock.setLeftStock(model.getDayStock());
            // takeStock below addresses the row by stock.getId(), so this insert must leave the
            // generated id on the object.
            insert(stock);
        }
        // The check and the deduction run as one statement. Zero changed rows means the remainder
        // was below amount, for example left 3 and amount 5.
        if (mapper.takeStock(stock.getId(), amount) == 0) {
            // The remainder in the message comes from the row as it was read or created above. It
            // is not read again after the failed update, so it can differ from the stored value.
            throw new BusinessException(String.format("%s库存不足，需要%d，剩余%d", dayText, amount,
                    stock.getLeftStock() == null ? 0L : stock.getLeftStock()));
        }
    }

    /**
     * 把 amount 从票型某天的已使用数量退回剩余数量(取消、退单)。当天没有日库存时只记日志
     */
    @Transactional(rollbackFor = Exception.class)
    public void returnDayStock(Long modelId, Long amount, Date date) {
        // A null, zero or negative amount returns nothing and changes nothing.
        if (amount == null || amount <= 0L) {
            return;
        }
        // A null model id or date throws from getByModelDay; it is not treated as nothing to
        // return.
        TktStockDay stock = getByModelDay(modelId, date);
        if (stock == null) {
            // No row is created on this path, so the returned units are not added anywhere and are
            // only logged.
            log.warn("票型{}在{}没有日库存，退回的{}未加回", modelId, date == null ? null : DateFormatUtils.format(date, "yyyy-MM-dd"), amount);
            return;
        }
        // The remainder goes up by amount and the used count goes down, but not below 0: used 2
        // with amount 5 gives used 0 while left still rises by 5. The returned row count is not
        // checked.
        mapper.returnStock(stock.getId(), amount);
    }

    /**
     * Matches the day through the half-open range from midnight to the next midnight instead of by
     * equality, so stored values that carry a time of day still match.
     */
    private TktStockDay getByModelDay(Long modelId, Date date) {
        if (modelId == null || date == null) {
            throw new BusinessException("票型或日期为空");
        }
        // A date at 10:15 on some day becomes 00:00 of that day, and the range ends at 00:00 of
        // the following day.
        Date day = DateUtils.truncate(date, Calendar.DATE);
        Example example = new Example(TktStockDay.class);
        example.createCriteria().andEqualTo("modelId", modelId)
                .andGreaterThanOrEqualTo("day", day)
                .andLessThan("day", DateUtils.addDays(day, 1));
        // Sorting by id ascending returns the earliest row when a day has several, so the sale and
        // return paths act on the same row.
        example.orderBy("id").asc();
        List<TktStockDay> list = selectByExample(example);
        return list.isEmpty() ? null : list.get(0);
    }
}
