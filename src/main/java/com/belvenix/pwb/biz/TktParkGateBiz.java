/*
 * Looks up a gate by its number among rows that are not soft-deleted, optionally narrowed to one
 * tenant code. It returns the lowest-id match, or null.
 */
package com.belvenix.pwb.biz;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

import com.belvenix.core.annotation.EnumBool;
import com.belvenix.core.biz.BaseBiz;
import com.belvenix.pwb.dao.TktParkGateMapper;
import com.belvenix.pwb.entity.TktParkGate;

import tk.mybatis.mapper.entity.Example;

/**
 * 景点通道（闸机）
 */
@Service
public class TktParkGateBiz extends BaseBiz<TktParkGateMapper, TktParkGate, Long> {

    /**
     * 按通道编号和租户编码取未删除的通道；租户编码为空时只按通道编号
     */
    public TktParkGate getByNo(String gateNo, String serviceCode) {
        // A blank gate number returns null without running a query.
        if (StringUtils.isBlank(gateNo)) {
            return null;
        }
        Example example = new Example(TktParkGate.class);
        Example.Criteria criteria = example.createCriteria();
        criteria.andEqualTo("gateNo", gateNo).andEqualTo("deleted", EnumBool.FALSE.value);
        // Without a service code, gates with the same number under different tenants all match,
        // and the oldest row is returned.
        if (StringUtils.isNotBlank(serviceCode)) {
            criteria.andEqualTo("serviceCode", serviceCode);
        }
        example.orderBy("id").asc();
        List<TktParkGate> list = selectByExample(example);
        return list.isEmpty() ? null : list.get(0);
    }
}
