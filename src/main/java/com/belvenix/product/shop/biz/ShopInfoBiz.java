/*
 * Service for shops. getByCode matches the goodsCode property, while ShopMdseBiz matches items on
 * modelCode.
 */
package com.belvenix.product.shop.biz;

import org.springframework.stereotype.Service;

import com.belvenix.base.abstractbiz.BasePrimaryBiz;
import com.belvenix.product.shop.dao.ShopInfoMapper;
import com.belvenix.product.shop.entity.ShopInfo;

/**
 * 商店
 */
@Service
public class ShopInfoBiz extends BasePrimaryBiz<ShopInfoMapper, ShopInfo, Long> {

    /**
     * 按商店编码取一条记录，没有时返回 null
     */
    @Override
    public ShopInfo getByCode(String code) {
        return getByCodeProperty("goodsCode", code);
    }
}
