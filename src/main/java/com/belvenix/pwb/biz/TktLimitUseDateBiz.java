/*
 * Reads the usable date ranges of time-limited ticket types. It returns either all ranges of one
 * ticket, sorted by start date, or the ranges that fully contain a requested period.
 */
package com.belvenix.pwb.biz;

import java.util.Collections;
import java.util.List;

import org.springframework.stereotype.Service;

import com.belvenix.core.biz.BaseBiz;
import com.belvenix.pwb.dao.TktLimitUseDateMapper;
import com.belvenix.pwb.entity.TktLimitUseDate;

import tk.mybatis.mapper.entity.Example;

/**
 * 限时票型的可用日期段
 */
@Service
public class TktLimitUseDateBiz extends BaseBiz<TktLimitUseDateMapper, TktLimitUseDate, Long> {

    /**
     * 票型的全部可用日期段，按开始日期先后
     */
    public List<TktLimitUseDate> getLimits(Long ticketId) {
        if (ticketId == null) {
            return Collections.emptyList();
        }
        Example example = new Example(TktLimitUseDate.class);
        example.createCriteria().andEqualTo("ticketId", ticketId);
        example.orderBy("startDate").asc();
        return selectByExample(example);
    }

    /**
     * 票型覆盖条件日期段的可用日期段：开始日期不晚于条件的开始日期，结束日期不早于条件的结束日期
     */
    public List<TktLimitUseDate> listUserDate(TktLimitUseDate filter) {
        Example example = new Example(TktLimitUseDate.class);
        Example.Criteria criteria = example.createCriteria();
        // Every filter field is optional, and with all three null the query returns every range of
        // every ticket type. The filter object itself is dereferenced, so it must not be null.
        if (filter.getTicketId() != null) {
            criteria.andEqualTo("ticketId", filter.getTicketId());
        }
        if (filter.getStartDate() != null) {
            // Containment test: a request for the 5th to the 10th matches a range from the 1st to
            // the 15th but not one from the 6th to the 20th.
            criteria.andLessThanOrEqualTo("startDate", filter.getStartDate());
        }
        if (filter.getEndDate() != null) {
            criteria.andGreaterThanOrEqualTo("endDate", filter.getEndDate());
        }
        example.orderBy("startDate").asc();
        return selectByExample(example);
    }
}
