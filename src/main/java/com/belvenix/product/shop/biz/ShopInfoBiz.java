package com.belvenix.product.shop.biz;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

import com.belvenix.base.abstractbiz.BasePrimaryBiz;
import com.belvenix.product.shop.dao.ShopInfoMapper;
import com.belvenix.product.shop.entity.ShopInfo;

import tk.mybatis.mapper.entity.Example;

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
        if (StringUtils.isBlank(code)) {
            return null;
        }
        Example example = new Example(ShopInfo.class);
        example.createCriteria().andEqualTo("goodsCode", code);
        example.orderBy("id").desc();
        List<ShopInfo> list = selectByExample(example);
        return list.isEmpty() ? null : list.get(0);
    }
}
