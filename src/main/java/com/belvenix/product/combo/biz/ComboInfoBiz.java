package com.belvenix.product.combo.biz;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.belvenix.base.abstractbiz.BasePrimaryBiz;
import com.belvenix.product.combo.dao.ComboInfoMapper;
import com.belvenix.product.combo.entity.ComboInfo;
import com.belvenix.ratecode.biz.RatecodeBiz;
import com.belvenix.ratecode.entity.Ratecode;

import tk.mybatis.mapper.entity.Example;

/**
 * 组合产品(套票)
 */
@Service
public class ComboInfoBiz extends BasePrimaryBiz<ComboInfoMapper, ComboInfo, Long> {

    @Autowired
    private RatecodeBiz ratecodeBiz;

    /**
     * 按套票编码取一条记录，没有时返回 null
     */
    @Override
    public ComboInfo getByCode(String code) {
        if (StringUtils.isBlank(code)) {
            return null;
        }
        Example example = new Example(ComboInfo.class);
        example.createCriteria().andEqualTo("modelCode", code);
        example.orderBy("id").desc();
        List<ComboInfo> list = selectByExample(example);
        return list.isEmpty() ? null : list.get(0);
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
        return ratecode == null ? null : getByCode(ratecode.getModelCode());
    }
}
