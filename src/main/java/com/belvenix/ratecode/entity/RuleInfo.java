/*
 * One setting of a rule in RULE_INFO. code names a RuleBuy or RuleSold property, and value holds
 * its text, which RuleProductBiz trims and converts, or parses as JSON for list properties.
 */
package com.belvenix.ratecode.entity;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.core.entity.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 规则项：一条规则的一个设置
 */
@Data
@EqualsAndHashCode(callSuper = false)
@Table(name = "RULE_INFO")
public class RuleInfo extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    /** 规则ID */
    @Column(name = "RULE_PRODUCT_ID")
    private Long ruleProductId;

    /** 规则项编码(规则模型的属性名) */
    @Column(name = "INFO_CODE")
    private String code;

    /** 规则项的值 */
    @Column(name = "INFO_VALUE")
    private String value;
}
