/*
 * Rule header in RULE_PRODUCT. ruleType BUY or SOLD decides whether RuleProductBiz builds a
 * RuleBuy or a RuleSold, and any other value makes it throw.
 */
package com.belvenix.ratecode.entity;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.core.entity.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 规则：购买规则或售后规则，规则项见 RULE_INFO
 */
@Data
@EqualsAndHashCode(callSuper = false)
@Table(name = "RULE_PRODUCT")
public class RuleProduct extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    /** 规则编码 */
    @Column(name = "CODE")
    private String code;

    /** 规则类型 BUY/SOLD */
    @Column(name = "RULE_TYPE")
    private String ruleType;
}
