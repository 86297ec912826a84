package com.belvenix.product.repast.biz;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

import com.belvenix.base.abstractbiz.BasePrimaryBiz;
import com.belvenix.product.repast.dao.EateryInfoMapper;
import com.belvenix.product.repast.entity.EateryInfo;

import tk.mybatis.mapper.entity.Example;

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
        if (StringUtils.isBlank(code)) {
            return null;
        }
        Example example = new Example(EateryInfo.class);
        example.createCriteria().andEqualTo("goodsCode", code);
        example.orderBy("id").desc();
        List<EateryInfo> list = selectByExample(example);
        return list.isEmpty() ? null : list.get(0);
    }
}
