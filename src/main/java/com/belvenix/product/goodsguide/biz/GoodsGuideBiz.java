/*
 * Service for guide-commentary products. It finds one by its modelCode property and, in a
 * transaction, shifts its sales count through GoodsGuideMapper.addSalesNum.
 */
package com.belvenix.product.goodsguide.biz;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.belvenix.base.abstractbiz.BasePrimaryBiz;
import com.belvenix.product.goodsguide.dao.GoodsGuideMapper;
import com.belvenix.product.goodsguide.entity.GoodsGuide;

/**
 * 导游讲解产品
 */
@Service
public class GoodsGuideBiz extends BasePrimaryBiz<GoodsGuideMapper, GoodsGuide, Long> {

    /**
     * 按产品编码取一条记录，没有时返回 null
     */
    @Override
    public GoodsGuide getByCode(String code) {
        return getByCodeProperty("modelCode", code);
    }

    /**
     * 导游讲解产品的销量加 num，num 为负数时减少(取消、退单)，销量不小于 0
     */
    @Transactional(rollbackFor = Exception.class)
    public void updateSales(Long id, Long num) {
        // Null or zero input skips the UPDATE. An id with no row updates nothing and raises no
        // error.
        if (id == null || num == null || num == 0L) {
            return;
        }
        mapper.addSalesNum(id, num);
    }
}
