/*
 * Service for dishes. It finds one by its modelCode property, with getEntityByModelCode forwarding
 * to getByCode. In a transaction it shifts the sales count through EateryRepastMapper.addSalesNum,
 * which keeps the count at or above zero.
 */
package com.belvenix.product.repast.biz;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.belvenix.base.abstractbiz.BasePrimaryBiz;
import com.belvenix.product.repast.dao.EateryRepastMapper;
import com.belvenix.product.repast.entity.EateryRepast;

/**
 * 餐品
 */
@Service
public class EateryRepastBiz extends BasePrimaryBiz<EateryRepastMapper, EateryRepast, Long> {

    /**
     * 按餐品编码取一条记录，没有时返回 null
     */
    @Override
    public EateryRepast getByCode(String code) {
        return getByCodeProperty("modelCode", code);
    }

    /**
     * 按餐品编码取一条记录，没有时返回 null
     */
    public EateryRepast getEntityByModelCode(String modelCode) {
        return getByCode(modelCode);
    }

    /**
     * 餐品的销量加 num，num 为负数时减少(取消、退单)，销量不小于 0
     */
    @Transactional(rollbackFor = Exception.class)
    public void updateSales(Long id, Long num) {
        // Null or zero input issues no UPDATE. An unmatched id changes nothing and throws nothing.
        if (id == null || num == null || num == 0L) {
            return;
        }
        mapper.addSalesNum(id, num);
    }
}
