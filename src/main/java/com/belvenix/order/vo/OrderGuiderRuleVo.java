/*
 * Pairs an order ticket count with a leading-guide count and a T/F enable flag. Swagger's
 * @ApiModel and @ApiModelProperty only document these fields in the generated API schema.
 */
package com.belvenix.order.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

@ApiModel(value = "OrderGuiderRule")
public class OrderGuiderRuleVo implements Serializable {
	private static final long serialVersionUID = 7462928600220255014L;
	/**
     * 订单数，查看订单表里的sum票数
     */
    @ApiModelProperty(value = "订单数，查看订单表里的sum票数")
    private Long orderNum;
    /**
     * 带队导游数
     */
    @ApiModelProperty(value = "带队导游数")
    private Long guiderNum;
    /**
     * 启用标志:F不启用（默认），T:启用
     */
    @ApiModelProperty(value = "启用标志:F不启用（默认），T:启用")
    private String useFlag;
	public Long getOrderNum() {
		return orderNum;
	}
	public void setOrderNum(Long orderNum) {
		this.orderNum = orderNum;
	}
	public Long getGuiderNum() {
		return guiderNum;
	}
	public void setGuiderNum(Long guiderNum) {
		this.guiderNum = guiderNum;
	}
	/**
	 * useFlag has no initializer, so it reads null rather than F until set.
	 */
	public String getUseFlag() {
		return useFlag;
	}
	public void setUseFlag(String useFlag) {
		this.useFlag = useFlag;
	}


}
