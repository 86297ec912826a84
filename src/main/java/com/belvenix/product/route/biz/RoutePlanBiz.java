/*
 * Service for route plans, matched on the modelCode property. getByModelCode forwards to
 * getByCode, so both lookups run the same query and return the same record.
 */
package com.belvenix.product.route.biz;

import org.springframework.stereotype.Service;

import com.belvenix.base.abstractbiz.BasePrimaryBiz;
import com.belvenix.product.route.dao.RoutePlanMapper;
import com.belvenix.product.route.entity.RoutePlan;

/**
 * 线路班次
 */
@Service
public class RoutePlanBiz extends BasePrimaryBiz<RoutePlanMapper, RoutePlan, Long> {

    /**
     * 按班次编码取一条记录，没有时返回 null
     */
    @Override
    public RoutePlan getByCode(String code) {
        return getByCodeProperty("modelCode", code);
    }

    /**
     * 按班次编码取一条记录，没有时返回 null
     */
    public RoutePlan getByModelCode(String modelCode) {
        return getByCode(modelCode);
    }
}
