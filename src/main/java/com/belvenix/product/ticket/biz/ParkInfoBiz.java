/*
 * Service for PARK_INFO rows. It looks a scenic area up by its goodsCode column and changes the
 * sales count inside a transaction that rolls back on any exception.
 */
package com.belvenix.product.ticket.biz;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.belvenix.base.abstractbiz.BasePrimaryBiz;
import com.belvenix.product.ticket.dao.ParkInfoMapper;
import com.belvenix.product.ticket.entity.ParkInfo;

/**
 * 景区
 */
@Service
public class ParkInfoBiz extends BasePrimaryBiz<ParkInfoMapper, ParkInfo, Long> {

    /**
     * 按景区编码取一条记录，没有时返回 null
     */
    @Override
    public ParkInfo getByCode(String code) {
        // The area's code is stored in goodsCode, so the inherited code lookup is pointed at that
        // property.
        return getByCodeProperty("goodsCode", code);
    }

    /**
     * 景区的销量加 num，num 为负数时减少(取消、退单)，销量不小于 0
     */
    @Transactional(rollbackFor = Exception.class)
    public void updateSalesNum(Long id, Long num) {
        // A null id, a null num or zero skips the update, so no SQL runs when nothing would
        // change.
        if (id == null || num == null || num == 0L) {
            return;
        }
        // The SQL applies the floor at 0: a stored 1 with num -3 gives 0.
        mapper.addSalesNum(id, num);
    }
}
