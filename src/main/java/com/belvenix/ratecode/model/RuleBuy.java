/*
 * Purchase rule model filled from rule items; checkBuy applies minOrder and maxOrder inclusively
 * and treats null as no limit.
 */
package com.belvenix.ratecode.model;

import java.io.Serializable;

import lombok.Data;

/**
 * 购买规则，各属性来自规则项(RULE_INFO)中同名的编码
 */
@Data
public class RuleBuy implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 单笔最少购买数量，为空不限 */
    private Integer minOrder;
    /** 单笔最多购买数量，为空不限 */
    private Integer maxOrder;
    /** 是否需要人工二次确认 T/F */
    private String confirmFlag;
}
