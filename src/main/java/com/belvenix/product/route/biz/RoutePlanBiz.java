package com.belvenix.product.route.biz;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

import com.belvenix.base.abstractbiz.BasePrimaryBiz;
import com.belvenix.product.route.dao.RoutePlanMapper;
import com.belvenix.product.route.entity.RoutePlan;

import tk.mybatis.mapper.entity.Example;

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
        if (StringUtils.isBlank(code)) {
            return null;
        }
        Example example = new Example(RoutePlan.class);
        example.createCriteria().andEqualTo("modelCode", code);
        example.orderBy("id").desc();
        List<RoutePlan> list = selectByExample(example);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 按班次编码取一条记录，没有时返回 null
     */
    public RoutePlan getByModelCode(String modelCode) {
        return getByCode(modelCode);
    }
}
