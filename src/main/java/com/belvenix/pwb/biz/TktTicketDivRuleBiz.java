/*
 * Returns every revenue-split rule attached to one ticket type, oldest first.
 */
package com.belvenix.pwb.biz;

import java.util.Collections;
import java.util.List;

import org.springframework.stereotype.Service;

import com.belvenix.core.biz.BaseBiz;
import com.belvenix.pwb.dao.TktTicketDivRuleMapper;
import com.belvenix.pwb.entity.TktTicketDivRule;

import tk.mybatis.mapper.entity.Example;

/**
 * 票型检票分成规则
 */
@Service
public class TktTicketDivRuleBiz extends BaseBiz<TktTicketDivRuleMapper, TktTicketDivRule, Long> {

    /**
     * 票型的全部分成规则
     */
    public List<TktTicketDivRule> getByTicketId(Long ticketId) {
        // A null id returns an immutable empty list instead of querying. Callers can iterate
        // without a null check but must not add to the result.
        if (ticketId == null) {
            return Collections.emptyList();
        }
        Example example = new Example(TktTicketDivRule.class);
        example.createCriteria().andEqualTo("ticketId", ticketId);
        example.orderBy("id").asc();
        return selectByExample(example);
    }
}
