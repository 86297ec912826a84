/*
 * Finds the check-count rule of one ticket type at one check point, returning the first match by
 * id.
 */
package com.belvenix.pwb.biz;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

import com.belvenix.core.biz.BaseBiz;
import com.belvenix.pwb.dao.TktTicketCheckRuleMapper;
import com.belvenix.pwb.entity.TktTicketCheckRule;

import tk.mybatis.mapper.entity.Example;

/**
 * 票型在各检票景点的检票次数规则
 */
@Service
public class TktTicketCheckRuleBiz extends BaseBiz<TktTicketCheckRuleMapper, TktTicketCheckRule, Long> {

    /**
     * 票型在某景点（景点 ID）的检票规则，没有时返回 null
     */
    public TktTicketCheckRule getRuleByTicket(Long ticketId, String parkCode) {
        // If either key is missing, the method returns null before building any query, so the
        // query only runs with both keys set.
        if (ticketId == null || StringUtils.isBlank(parkCode)) {
            return null;
        }
        Example example = new Example(TktTicketCheckRule.class);
        example.createCriteria().andEqualTo("ticketId", ticketId).andEqualTo("parkCode", parkCode);
        // Ascending id keeps the result stable when duplicate rules exist: the earliest one wins.
        example.orderBy("id").asc();
        List<TktTicketCheckRule> list = selectByExample(example);
        return list.isEmpty() ? null : list.get(0);
    }
}
