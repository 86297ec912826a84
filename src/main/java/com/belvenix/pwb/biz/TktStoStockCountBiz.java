/*
 * Looks up a stock-count row for a ticket code, held either by a scenic area (parkId) or by a
 * sales window (posId). Both public lookups pass into one private query that differs only in which
 * holder property it matches.
 */
package com.belvenix.pwb.biz;

import java.util.List;

import org.springframework.stereotype.Service;

import com.belvenix.core.biz.BaseBiz;
import com.belvenix.pwb.dao.TktStoStockCountMapper;
import com.belvenix.pwb.entity.TktStoStockCount;

import tk.mybatis.mapper.entity.Example;

/**
 * 票据（发票）库存数量：按票据代码，分景区、窗口统计剩余张数
 */
@Service
public class TktStoStockCountBiz extends BaseBiz<TktStoStockCountMapper, TktStoStockCount, Long> {

    /**
     * 景区某票据代码的库存，没有时返回 null
     */
    public TktStoStockCount getStockCount(String corpCode, Long parkId, String ticketTypeCode) {
        return first(corpCode, "parkId", parkId, ticketTypeCode);
    }

    /**
     * 窗口某票据代码的库存，没有时返回 null
     */
    public TktStoStockCount getWindowsStockCount(String corpCode, Long posId, String ticketTypeCode) {
        return first(corpCode, "posId", posId, ticketTypeCode);
    }

    /**
     * holderProperty is an entity property name, not a column name. A null corpCode drops the
     * company filter, so rows of every company can match. Sorting by id means the oldest row wins
     * when several match.
     */
    private TktStoStockCount first(String corpCode, String holderProperty, Long holderId, String ticketTypeCode) {
        Example example = new Example(TktStoStockCount.class);
        Example.Criteria criteria = example.createCriteria();
        criteria.andEqualTo(holderProperty, holderId).andEqualTo("ticketTypeCode", ticketTypeCode);
        if (corpCode != null) {
            criteria.andEqualTo("corpCode", corpCode);
        }
        example.orderBy("id").asc();
        List<TktStoStockCount> list = selectByExample(example);
        return list.isEmpty() ? null : list.get(0);
    }
}
