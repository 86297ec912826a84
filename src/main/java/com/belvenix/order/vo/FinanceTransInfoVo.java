package com.belvenix.order.vo;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

@Data
public class FinanceTransInfoVo implements Serializable {
	private String transType; //交易类型 1 收款 2 退款 3 充值 4 核销
	private BigDecimal payAmount;//交易金额
	private BigDecimal incomeSum;//收益合计
	private BigDecimal yfSum; //预付金额
	private String rechargeType;//充值方式 1 转账 2 储蓄卡
	private BigDecimal rechargeValue;//充值金额
	private BigDecimal refundSum;//退款金额
	private BigDecimal refundFee;//扣除手续费
	private BigDecimal orderSum;//核销订单
}
