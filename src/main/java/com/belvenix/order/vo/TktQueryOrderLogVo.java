/*
 * Carries one summary row of the order log for a query result: the ticket type and visitor type
 * names, a unit price, counts of tickets, people and refunds, and a total sum, each documented for
 * Swagger. It only stores values through accessors.
 */
package com.belvenix.order.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.math.BigDecimal;

@ApiModel("TktOrderLog")
public class TktQueryOrderLogVo implements Serializable {

    @ApiModelProperty("票价")
    private BigDecimal ticketModelPrice;

    /**
     * amount counts tickets and psonAmount counts people; they are kept apart, and nothing here
     * derives one from the other.
     */
    @ApiModelProperty("张数")
    private Long amount;
    
    @ApiModelProperty("退单人数")
    private Long refundAmount;
    
    @ApiModelProperty("人数")
    private Long psonAmount;
    
    /**
     * The total is stored as given, not recomputed from ticketModelPrice times amount.
     */
    @ApiModelProperty("合计金额")
    private BigDecimal paySum;
    
    @ApiModelProperty("票型名称")
    private String modelName;
    
    @ApiModelProperty("游客类型")
    private String clientName;
    
	/**
	 * The counts are Long wrappers, so these getters may return null, and unboxing that value into
	 * a long throws.
	 */
	public Long getRefundAmount() {
		return refundAmount;
	}

	public void setRefundAmount(Long refundAmount) {
		this.refundAmount = refundAmount;
	}

	public String getClientName() {
		return clientName;
	}

	public void setClientName(String clientName) {
		this.clientName = clientName;
	}

	public BigDecimal getTicketModelPrice() {
        return ticketModelPrice;
    }

    public void setTicketModelPrice(BigDecimal ticketModelPrice) {
        this.ticketModelPrice = ticketModelPrice;
    }

    public Long getAmount() {
        return amount;
    }

    public void setAmount(Long amount) {
        this.amount = amount;
    }

	public Long getPsonAmount() {
		return psonAmount;
	}

	public void setPsonAmount(Long psonAmount) {
		this.psonAmount = psonAmount;
	}

	public BigDecimal getPaySum() {
		return paySum;
	}

	public void setPaySum(BigDecimal paySum) {
		this.paySum = paySum;
	}

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

}
