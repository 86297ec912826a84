package com.belvenix.order.vo;

import java.math.BigDecimal;

import lombok.Data;

/**
 * 支付完成后生成码
 */
@Data
public class TradeBarCodeVo {

	private Long		id;
	/** 二维码 */
	private String		barcode;
	/** 渠道编码 */
	private String		rateName;
	/** 支付通道 */
	private String		name;
	/** 产品单价 */
	private BigDecimal	ticketModelPrice;
	/** 购买张数 */
	private Long		ticketNoCount;
	/** 客户端钱包类型 */
	private String clientType;
	/** 订单金额 */
	private BigDecimal	orderSum;
	/** 交易流水号 */
	private String		transNo;
	/** 订单状态 */
	private String		orderStatusStr;

}
