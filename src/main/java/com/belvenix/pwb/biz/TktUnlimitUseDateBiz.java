/*
 * Lists the date ranges in which one ticket type cannot be sold.
 */
package com.belvenix.pwb.biz;

import java.util.Collections;
import java.util.List;

import org.springframework.stereotype.Service;

import com.belvenix.core.biz.BaseBiz;
import com.belvenix.pwb.dao.TktUnlimitUseDateMapper;
import com.belvenix.pwb.entity.TktUnlimitUseDate;

import tk.mybatis.mapper.entity.Example;

/**
 * 票型的不可售日期段
 */
@Service
public class TktUnlimitUseDateBiz extends BaseBiz<TktUnlimitUseDateMapper, TktUnlimitUseDate, Long> {

    /**
     * 票型的全部不可售日期段，按开始日期先后
     */
    public List<TktUnlimitUseDate> getunLimits(Long ticketId) {
        // A null id returns an immutable empty list without querying, so the result must not be
        // modified.
        if (ticketId == null) {
            return Collections.emptyList();
        }
        Example example = new Example(TktUnlimitUseDate.class);
        example.createCriteria().andEqualTo("ticketId", ticketId);
        // Ordering by start date lets callers walk the ranges chronologically. Rows with equal
        // start dates have no defined order between them.
        example.orderBy("startDate").asc();
        return selectByExample(example);
    }
}
