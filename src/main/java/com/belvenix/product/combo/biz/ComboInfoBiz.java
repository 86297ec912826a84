/*
 * Looks up combo products by code, either directly or through a rate code. getByRateCode first
 * resolves the Ratecode with RatecodeBiz, then fetches the combo by that rate code's modelCode;
 * getComboInfoByModelCode simply delegates to getByCode.
 */
package com.belvenix.product.combo.biz;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.belvenix.base.abstractbiz.BasePrimaryBiz;
import com.belvenix.product.combo.dao.ComboInfoMapper;
import com.belvenix.product.combo.entity.ComboInfo;
import com.belvenix.ratecode.biz.RatecodeBiz;
import com.belvenix.ratecode.entity.Ratecode;

/**
 * 组合产品(套票)
 */
@Service
public class ComboInfoBiz extends BasePrimaryBiz<ComboInfoMapper, ComboInfo, Long> {

    /**
     * Used only by getByRateCode to turn a rate code into a product code.
     */
    @Autowired
    private RatecodeBiz ratecodeBiz;

    /**
     * 按套票编码取一条记录，没有时返回 null
     */
    @Override
    public ComboInfo getByCode(String code) {
        // Matches on the modelCode property of ComboInfo.
        return getByCodeProperty("modelCode", code);
    }

    /**
     * 按套票编码取一条记录，没有时返回 null
     */
    public ComboInfo getComboInfoByModelCode(String modelCode) {
        return getByCode(modelCode);
    }

    /**
     * 渠道码所卖的套票，渠道码或套票不存在时返回 null
     */
    public ComboInfo getByRateCode(String rateCode) {
        Ratecode ratecode = ratecodeBiz.getByRateCode(rateCode);
        // A missing rate code returns null before any combo query; otherwise the result is
        // whatever getByCode gives for its modelCode.
        return ratecode == null ? null : getByCode(ratecode.getModelCode());
    }
}
