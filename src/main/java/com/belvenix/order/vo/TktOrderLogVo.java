/*
 * Holds one ticket order log entry as a serializable value: who sold, refunded or collected which
 * ticket type and price code, how many, for what sum, through which gateway, park and window, and
 * whether it is settled. Swagger annotations document each field, and Spring's DateTimeFormat lets
 * the two date fields bind from request text. The class itself only stores values through
 * accessors and computes nothing.
 */
package com.belvenix.order.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import org.springframework.format.annotation.DateTimeFormat;

/**
 * Swagger lists this model under the name TktOrderLog rather than under the class name.
 */
@ApiModel("TktOrderLog")
public class TktOrderLogVo implements Serializable {

	/**
	 * Fixed serial version, so serialized instances stay readable after compatible edits; changing
	 * it makes data serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 7475447487043430391L;

	@ApiModelProperty("服务商编码")
    private String serviceCode;

    @ApiModelProperty("T：结算   F：未结算")
    private String balanceFlag;

    /**
     * The pattern applies to Spring data binding such as request parameters, so a value bound from
     * text carries only a date, with no time of day.
     */
    @ApiModelProperty("结算时间")
    @DateTimeFormat(pattern = "yyyy-MM-dd")
    private Date balanceTime;

    @ApiModelProperty("订单ID")
    private String orderId;

    /**
     * The codes are strings, so compare with "1", not with the number 1.
     */
    @ApiModelProperty("操作者类型：1：售票  2：退票  3：取票")
    private String tradeType;

    @ApiModelProperty("票型ID")
    private Long ticketId;

    @ApiModelProperty("价格码")
    private String rateCode;

    @ApiModelProperty("价格码码名称")
    private String rateName;

    @ApiModelProperty("票价")
    private BigDecimal ticketModelPrice;

    /**
     * Refunds go in as separate rows with negative counts, so summing rows gives the net; for
     * example, a sale of 3 and a refund of 1 give rows of 3 and -1, totalling 2.
     */
    @ApiModelProperty("数量（退票插入负数记录）")
    private Long amount;
    
    @ApiModelProperty("打印票数量（退票插入负数记录）")
    private Long printAmount;
    
    /**
     * Stored as given, not computed from ticketModelPrice and amount; nothing here keeps the three
     * consistent.
     */
    @ApiModelProperty("总金额（退票插入负数记录）")
    private BigDecimal paySum;

    @ApiModelProperty("支付方式")
    private String payGateway;

    @ApiModelProperty("交易号")
    private String transNo;

    @ApiModelProperty("所属景点")
    private String parkCode;

    @ApiModelProperty("窗口")
    private String posCode;

    @ApiModelProperty("售票员")
    private String seller;

    @ApiModelProperty("备注")
    private String remark;
    
    /**
     * Uses the same date-only binding pattern as balanceTime.
     */
    @ApiModelProperty("交易时间")
    @DateTimeFormat(pattern = "yyyy-MM-dd")
    private Date transTime;
    
    @ApiModelProperty("票型名称")
    private String modelName;
    
    /**
     * This is a Long wrapper, so it is null until set, and unboxing a null into a long throws
     * NullPointerException.
     */
    @ApiModelProperty("票型对应的张数")
    private Long modelCount;
    
	public Long getModelCount() {
		return modelCount;
	}

	public void setModelCount(Long modelCount) {
		this.modelCount = modelCount;
	}

	public Date getTransTime() {
		return transTime;
	}

	public void setTransTime(Date transTime) {
		this.transTime = transTime;
	}

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public String getServiceCode() {
        return serviceCode;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public String getBalanceFlag() {
        return balanceFlag;
    }

    public void setBalanceFlag(String balanceFlag) {
        this.balanceFlag = balanceFlag;
    }

    public Date getBalanceTime() {
        return balanceTime;
    }

    public void setBalanceTime(Date balanceTime) {
        this.balanceTime = balanceTime;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getTradeType() {
        return tradeType;
    }

    public void setTradeType(String tradeType) {
        this.tradeType = tradeType;
    }

    public Long getTicketId() {
        return ticketId;
    }

    public void setTicketId(Long ticketId) {
        this.ticketId = ticketId;
    }

    public String getRateCode() {
        return rateCode;
    }

    public void setRateCode(String rateCode) {
        this.rateCode = rateCode;
    }

    public String getRateName() {
        return rateName;
    }

    public void setRateName(String rateName) {
        this.rateName = rateName;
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

	public Long getPrintAmount() {
		return printAmount;
	}

	public void setPrintAmount(Long printAmount) {
		this.printAmount = printAmount;
	}

	public BigDecimal getPaySum() {
		return paySum;
	}

	public void setPaySum(BigDecimal paySum) {
		this.paySum = paySum;
	}

    public String getPayGateway() {
        return payGateway;
    }

    public void setPayGateway(String payGateway) {
        this.payGateway = payGateway;
    }

    public String getTransNo() {
        return transNo;
    }

    public void setTransNo(String transNo) {
        this.transNo = transNo;
    }

    public String getParkCode() {
        return parkCode;
    }

    public void setParkCode(String parkCode) {
        this.parkCode = parkCode;
    }

    public String getPosCode() {
        return posCode;
    }

    public void setPosCode(String posCode) {
        this.posCode = posCode;
    }

    public String getSeller() {
        return seller;
    }

    public void setSeller(String seller) {
        this.seller = seller;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }


}
