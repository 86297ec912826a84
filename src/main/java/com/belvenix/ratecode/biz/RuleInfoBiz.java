/*
 * Reads rule items, the stored settings of one rule, by rule id alone or by rule id together with
 * an item code.
 */
package com.belvenix.ratecode.biz;

import java.util.List;

import org.springframework.stereotype.Service;

import com.belvenix.core.biz.BaseBiz;
import com.belvenix.ratecode.dao.RuleInfoMapper;
import com.belvenix.ratecode.entity.RuleInfo;

import tk.mybatis.mapper.entity.Example;

/**
 * 规则项：一条规则的各项设置
 */
@Service
public class RuleInfoBiz extends BaseBiz<RuleInfoMapper, RuleInfo, Long> {

    /**
     * 规则 ruleProductId 中编码为 code 的规则项，没有时返回 null
     */
    public RuleInfo getInfoByProdIdCode(Long ruleProductId, String code) {
        // A null id or a null code returns null without querying.
        if (ruleProductId == null || code == null) {
            return null;
        }
        Example example = new Example(RuleInfo.class);
        example.createCriteria().andEqualTo("ruleProductId", ruleProductId).andEqualTo("code", code);
        // If the same code appears twice, the row with the highest id is returned.
        example.orderBy("id").desc();
        List<RuleInfo> list = selectByExample(example);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 规则的全部规则项，按 ID 排列
     */
    public List<RuleInfo> listByRuleProductId(Long ruleProductId) {
        Example example = new Example(RuleInfo.class);
        example.createCriteria().andEqualTo("ruleProductId", ruleProductId);
        // Ascending id. RuleProductBiz applies items in this order, so for a repeated code the
        // highest id also wins there.
        example.orderBy("id").asc();
        return selectByExample(example);
    }
}
