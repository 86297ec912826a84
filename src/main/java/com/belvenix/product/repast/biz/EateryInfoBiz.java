/*
 * Service for restaurants. getByCode matches the goodsCode property, unlike EateryRepastBiz, which
 * matches dishes on modelCode.
 */
package com.belvenix.product.repast.biz;

import org.springframework.stereotype.Service;

import com.belvenix.base.abstractbiz.BasePrimaryBiz;
import com.belvenix.product.repast.dao.EateryInfoMapper;
import com.belvenix.product.repast.entity.EateryInfo;

/**
 * 餐厅
 */
@Service
public class EateryInfoBiz extends BasePrimaryBiz<EateryInfoMapper, EateryInfo, Long> {

    /**
     * 按餐厅编码取一条记录，没有时返回 null
     */
    @Override
    public EateryInfo getByCode(String code) {
        return getByCodeProperty("goodsCode", code);
    }
}
