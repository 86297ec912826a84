/*
 * Describes an order flagged with an exception: paid, refunded, fee and check amounts with a
 * remark, plus begin and end texts. It implements Serializable with a fixed id, and the Swagger
 * annotations label each field in generated API docs.
 */
package com.belvenix.order.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.math.BigDecimal;

@ApiModel("ExceptionOrder")
public class ExceptionOrderVo implements Serializable {

	/**
	 * Keeping this id fixed lets instances serialized earlier still deserialize after compatible
	 * field changes; changing it makes them fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 2216908531034091163L;
	@ApiModelProperty("订单号")
	private String orderNo;
	@ApiModelProperty("订单ID")
	private String orderId;
	@ApiModelProperty("支付金额")
	private BigDecimal paySum;
	@ApiModelProperty("退款金额")
	private BigDecimal refundSum;
	@ApiModelProperty("手续费")
	private BigDecimal feeSum;
	@ApiModelProperty("出票款")
	private BigDecimal checkSum;
	@ApiModelProperty("异常说明")
	private String remark;
	/**
	 * Dates are plain Strings, unlike the Date fields elsewhere, so no format is checked here and
	 * comparing two values compares text.
	 */
	@ApiModelProperty("开始日期")
	private String beginTime;
	@ApiModelProperty("结束日期")
	private String endTime;
	
	public String getBeginTime() {
		return beginTime;
	}
	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public String getOrderNo() {
		return orderNo;
	}
	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}
	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public BigDecimal getPaySum() {
		return paySum;
	}
	public void setPaySum(BigDecimal paySum) {
		this.paySum = paySum;
	}
	public BigDecimal getRefundSum() {
		return refundSum;
	}
	public void setRefundSum(BigDecimal refundSum) {
		this.refundSum = refundSum;
	}
	public BigDecimal getFeeSum() {
		return feeSum;
	}
	public void setFeeSum(BigDecimal feeSum) {
		this.feeSum = feeSum;
	}
	public BigDecimal getCheckSum() {
		return checkSum;
	}
	public void setCheckSum(BigDecimal checkSum) {
		this.checkSum = checkSum;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	
}
