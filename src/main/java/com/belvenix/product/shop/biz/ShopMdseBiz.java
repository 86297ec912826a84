/*
 * Service for shop items. It finds one by modelCode and, in a transaction, adjusts its stock. It
 * throws BusinessException when the item is missing or when the conditional UPDATE in
 * ShopMdseMapper.addStock refuses a deduction.
 */
package com.belvenix.product.shop.biz;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.belvenix.base.abstractbiz.BasePrimaryBiz;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.product.shop.dao.ShopMdseMapper;
import com.belvenix.product.shop.entity.ShopMdse;

/**
 * 商品
 */
@Service
public class ShopMdseBiz extends BasePrimaryBiz<ShopMdseMapper, ShopMdse, Long> {

    /**
     * 按商品编码取一条记录，没有时返回 null
     */
    @Override
    public ShopMdse getByCode(String code) {
        return getByCodeProperty("modelCode", code);
    }

    /**
     * 按商品编码取一条记录，没有时返回 null
     */
    public ShopMdse getEntityByModelCode(String modelCode) {
        return getByCode(modelCode);
    }

    /**
     * 商品库存加 num(为负数时扣减，用于下单；正数用于取消、退单加回)。库存为空的商品不限库存，不改；
     * 商品不存在或库存不足时抛出异常
     */
    @Transactional(rollbackFor = Exception.class)
    public void updateStock(String modelCode, Long num) {
        if (num == null || num == 0L) {
            return;
        }
        ShopMdse mdse = getByCode(modelCode);
        if (mdse == null) {
            throw new BusinessException("商品不存在:" + modelCode);
        }
        // A null stock means unlimited, so nothing changes. Checking it here lets a 0 from
        // addStock below be reported as a shortage.
        if (mdse.getStock() == null) {
            return;
        }
        if (mapper.addStock(modelCode, num) == 0) {
            // The remaining figure comes from the earlier read, so stock 3 with num -5 reports a
            // need of 5 and 3 left.
            throw new BusinessException(String.format("%s库存不足，需要%d，剩余%d", mdse.getModelName(), -num, mdse.getStock()));
        }
    }
}
