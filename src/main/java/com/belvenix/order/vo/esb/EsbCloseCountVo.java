package com.belvenix.order.vo.esb;

import java.math.BigDecimal;

import lombok.Data;

/**
 * ESB结算统计
 */
@Data
public class EsbCloseCountVo {

    /** 支付方式 */
    private String payType;
    /** 笔数 */
    private Long num;
    /** 金额 */
    private BigDecimal sum;
}
