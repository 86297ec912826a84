/*
 * Service for SKI_PARK_INFO rows. It looks a park up by its goodsCode column and changes the sales
 * count inside a transaction that rolls back on any exception.
 */
package com.belvenix.product.skipark.biz;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.belvenix.base.abstractbiz.BasePrimaryBiz;
import com.belvenix.product.skipark.dao.SkiParkInfoMapper;
import com.belvenix.product.skipark.entity.SkiParkInfo;

/**
 * 滑雪场
 */
@Service
public class SkiParkInfoBiz extends BasePrimaryBiz<SkiParkInfoMapper, SkiParkInfo, Long> {

    /**
     * 按滑雪场编码取一条记录，没有时返回 null
     */
    @Override
    public SkiParkInfo getByCode(String code) {
        // The park's code is stored in goodsCode, so the inherited code lookup is pointed at that
        // property.
        return getByCodeProperty("goodsCode", code);
    }

    /**
     * 滑雪场的销量加 num，num 为负数时减少(取消、退单)，销量不小于 0
     */
    @Transactional(rollbackFor = Exception.class)
    public void updateSalesNum(Long id, Long num) {
        // A null id, a null num or zero skips the update, so no SQL runs when nothing would
        // change.
        if (id == null || num == null || num == 0L) {
            return;
        }
        // The floor at 0 is applied in SQL: a stored 3 with num -5 gives GREATEST(3 - 5, 0) = 0.
        mapper.addSalesNum(id, num);
    }
}
