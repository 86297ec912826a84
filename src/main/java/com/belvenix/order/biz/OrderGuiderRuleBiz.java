/*
 * Reads the largest number of guides allowed for an order quantity from guider rule rows. It
 * returns 0 when the quantity is null or zero, or when no rule matches.
 */
package com.belvenix.order.biz;

import com.belvenix.core.biz.BaseBiz;
import com.belvenix.order.dao.OrderGuiderRuleMapper;
import com.belvenix.order.entity.OrderGuiderRule;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 导游查询
 **/
@Service
public class OrderGuiderRuleBiz extends BaseBiz<OrderGuiderRuleMapper, OrderGuiderRule, Long> {

    private static final Logger log = LoggerFactory.getLogger(OrderGuiderRuleBiz.class);

    public Long getGuiderNum(Long orderNum) {

        // Null and zero skip the query entirely; for example, getGuiderNum(0) returns 0 with no
        // database call.
        if(null == orderNum || orderNum == 0){
            return 0L;
        }
        OrderGuiderRule record = new OrderGuiderRule();
        record.setOrderNum(orderNum);
        List<OrderGuiderRule> orderGuiderRules = mapper.selectOrderbyNum(record);
        // The first row the mapper returns decides the result; any further matching rows are
        // ignored.
        if(null != orderGuiderRules && orderGuiderRules.size() > 0) {
            long guiderNum = orderGuiderRules.get(0).getGuiderNum();
            log.info("最大可选导游数：{}",guiderNum);
            return guiderNum;
        }
        return 0L;
    }
}
