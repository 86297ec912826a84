/*
 * Records order money-flow rows without duplicates. saveFlowInfo first looks for an existing row
 * with the same order number, transaction number and, when given, transaction type, and returns
 * that row instead of inserting another. Otherwise it fills in the timestamps and inserts the
 * passed object, then returns it.
 */
package com.belvenix.pwb.biz;

import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Service;

import com.belvenix.core.biz.BaseBiz;
import com.belvenix.pwb.dao.FlowOrderInfoMapper;
import com.belvenix.pwb.entity.FlowOrderInfo;

import tk.mybatis.mapper.entity.Example;

/**
 * 订单资金流水
 */
@Service
public class FlowOrderInfoBiz extends BaseBiz<FlowOrderInfoMapper, FlowOrderInfo, Long> {

    /**
     * 记一条订单流水；同一订单、交易类型、交易号的流水已有时不重复记，返回已有的那条
     */
    public FlowOrderInfo saveFlowInfo(FlowOrderInfo flow) {
        // The duplicate check runs only when both the order number and the transaction number are
        // set. If either is null, the row is always inserted.
        if (flow.getOrderNo() != null && flow.getTransNo() != null) {
            Example example = new Example(FlowOrderInfo.class);
            Example.Criteria criteria = example.createCriteria();
            criteria.andEqualTo("orderNo", flow.getOrderNo()).andEqualTo("transNo", flow.getTransNo());
            // A null transaction type adds no type condition, so a row of any type with the same
            // order and transaction numbers counts as the existing one.
            if (flow.getTransType() != null) {
                criteria.andEqualTo("transType", flow.getTransType());
            }
            List<FlowOrderInfo> existing = selectByExample(example);
            if (!existing.isEmpty()) {
                return existing.get(0);
            }
        }
        // A trade time supplied by the caller is kept, but the creation time below is always
        // overwritten with the current time.
        if (flow.getTransTime() == null) {
            flow.setTransTime(new Date());
        }
        flow.setCreateTime(new Date());
        insert(flow);
        return flow;
    }
}
