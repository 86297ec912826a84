/*
 * Spring component that looks up a rate code record by passing the code unchanged to the injected
 * RatecodeBiz, with no handling of its own.
 */
package com.belvenix.base.facade;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import com.belvenix.ratecode.biz.RatecodeBiz;
import com.belvenix.ratecode.entity.Ratecode;

/**
 * 渠道码对外的查询入口
 */
@Component
public class RatecodeFacade {

    @Autowired
    private RatecodeBiz ratecodeBiz;

    /**
     * 按渠道码取记录，没有时返回 null
     */
    public Ratecode getByCode(String rateCode) {
        return ratecodeBiz.getByRateCode(rateCode);
    }
}
