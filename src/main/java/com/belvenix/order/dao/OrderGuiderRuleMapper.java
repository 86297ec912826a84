/*
 * Adds to BaseMapper one list query whose only parameter is an unnamed OrderGuiderRule, so its
 * statement reads the rule's properties by name.
 */
package com.belvenix.order.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.order.entity.OrderGuiderRule;

import java.util.List;

public interface OrderGuiderRuleMapper extends BaseMapper<OrderGuiderRule> {
    /**
     *   分销商供应商导游按序查询信息
     * @param rule
     * @return
     */
    List<OrderGuiderRule> selectOrderbyNum(OrderGuiderRule rule);
}
