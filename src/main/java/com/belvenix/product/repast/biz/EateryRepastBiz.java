package com.belvenix.product.repast.biz;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.belvenix.base.abstractbiz.BasePrimaryBiz;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.product.repast.dao.EateryRepastMapper;
import com.belvenix.product.repast.entity.EateryRepast;

import tk.mybatis.mapper.entity.Example;

/**
 * 餐品
 */
@Service
public class EateryRepastBiz extends BasePrimaryBiz<EateryRepastMapper, EateryRepast, Long> {

    /**
     * 按餐品编码取一条记录，没有时返回 null
     */
    @Override
    public EateryRepast getByCode(String code) {
        if (StringUtils.isBlank(code)) {
            return null;
        }
        Example example = new Example(EateryRepast.class);
        example.createCriteria().andEqualTo("modelCode", code);
        example.orderBy("id").desc();
        List<EateryRepast> list = selectByExample(example);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 按餐品编码取一条记录，没有时返回 null
     */
    public EateryRepast getEntityByModelCode(String modelCode) {
        return getByCode(modelCode);
    }

    /**
     * 餐品的销量加 num，num 为负数时减少(取消、退单)，销量不小于 0
     */
    @Transactional(rollbackFor = Exception.class)
    public void updateSales(Long id, Long num) {
        if (id == null || num == null || num == 0L) {
            return;
        }
        if (mapper.addSalesNum(id, num) == 0) {
            throw new BusinessException("餐品不存在:" + id);
        }
    }
}
