/*
 * Looks up rate code rows by code or by product, preferring rows whose deleted flag is not set.
 */
package com.belvenix.ratecode.biz;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

import com.belvenix.core.annotation.EnumBool;
import com.belvenix.core.biz.BaseBiz;
import com.belvenix.ratecode.dao.RatecodeMapper;
import com.belvenix.ratecode.entity.Ratecode;

import tk.mybatis.mapper.entity.Example;

/**
 * 渠道码(价格码)
 */
@Service
public class RatecodeBiz extends BaseBiz<RatecodeMapper, Ratecode, Long> {

    /**
     * 按渠道码取一条记录，删除和下架的也会返回(由调用方判断)，有未删除的记录时取未删除的。没有时返回 null
     */
    public Ratecode getByRateCode(String rateCode) {
        if (StringUtils.isBlank(rateCode)) {
            return null;
        }
        Example example = new Example(Ratecode.class);
        example.createCriteria().andEqualTo("rateCode", rateCode);
        // Newest id first, so the loop returns the highest-id row whose deleted flag is not TRUE;
        // a null flag counts as not deleted.
        example.orderBy("id").desc();
        List<Ratecode> list = selectByExample(example);
        for (Ratecode ratecode : list) {
            if (!EnumBool.TRUE.value.equals(ratecode.getDeleted())) {
                return ratecode;
            }
        }
        // Reached only when no row is undeleted: returns the newest deleted row, or null if no row
        // matched.
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 产品的全部未删除渠道码
     */
    public List<Ratecode> listByModelCode(String modelCode) {
        Example example = new Example(Ratecode.class);
        example.createCriteria().andEqualTo("modelCode", modelCode);
        // Adds a grouped OR condition, deleted is null or not TRUE, which is joined to the model
        // code condition with AND.
        example.and(example.createCriteria().andIsNull("deleted").orNotEqualTo("deleted", EnumBool.TRUE.value));
        example.orderBy("id").asc();
        return selectByExample(example);
    }
}
