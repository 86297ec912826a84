/*
 * Computes shipping for an item to an area. It prefers the newest postage row for that item and
 * area, falls back to the newest row with no area, and charges nothing when neither exists.
 */
package com.belvenix.product.shop.biz;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

import com.belvenix.core.biz.BaseBiz;
import com.belvenix.product.shop.dao.ShopPostageMapper;
import com.belvenix.product.shop.entity.ShopPostage;

import tk.mybatis.mapper.entity.Example;

/**
 * 商品运费
 */
@Service
public class ShopPostageBiz extends BaseBiz<ShopPostageMapper, ShopPostage, Long> {

    /**
     * 商品寄到某市的运费：首件运费加续件运费乘以(件数-1)。先找该市的运费设置，没有时找其余地区(区域为空)的，
     * 都没有时包邮
     */
    public BigDecimal computePostage(String areaCode, String modelCode, Long amount) {
        // A null, zero or negative amount costs nothing, which also keeps amount - 1 from going
        // negative below.
        if (amount == null || amount <= 0L) {
            return BigDecimal.ZERO;
        }
        ShopPostage postage = null;
        if (StringUtils.isNotBlank(areaCode)) {
            postage = first(modelCode, areaCode);
        }
        if (postage == null) {
            postage = first(modelCode, null);
        }
        if (postage == null) {
            return BigDecimal.ZERO;
        }
        // Missing fees count as 0. With firstFee 10, addFee 2 and amount 3 the result is 10 + 2 ×
        // 2 = 14, and amount 1 costs just 10.
        BigDecimal firstFee = postage.getFirstFee() == null ? BigDecimal.ZERO : postage.getFirstFee();
        BigDecimal addFee = postage.getAddFee() == null ? BigDecimal.ZERO : postage.getAddFee();
        return firstFee.add(addFee.multiply(BigDecimal.valueOf(amount - 1L)));
    }

    private ShopPostage first(String modelCode, String areaCode) {
        Example example = new Example(ShopPostage.class);
        Example.Criteria criteria = example.createCriteria().andEqualTo("modelCode", modelCode);
        // A null area selects rows whose areaCode IS NULL, the fallback rows, rather than dropping
        // the area condition.
        if (areaCode == null) {
            criteria.andIsNull("areaCode");
        } else {
            criteria.andEqualTo("areaCode", areaCode);
        }
        // Descending id puts the most recently inserted matching row first.
        example.orderBy("id").desc();
        List<ShopPostage> list = selectByExample(example);
        return list.isEmpty() ? null : list.get(0);
    }
}
