/*
 * Carries aggregate totals for a set of order details: ticket counts, order counts, and money sums
 * split into checked, refunded, pending and payment-channel parts. Every figure except guiderSum
 * is a String, so the class does no arithmetic or formatting. Whatever fills it decides the number
 * format, and callers must parse the values before adding or comparing them. The accessors are
 * hand-written plain reads and writes with no validation, and any field never set stays null.
 * OrderDetailVo holds one of these in its orderDetailSumVo field.
 */
package com.belvenix.order.vo;

import java.io.Serializable;

public class OrderDetailSumVo implements Serializable{
    private String orderSum;//同一个订单的总门票数
    private String amount;//金额
    private String checkAmount;//已核销
    private String refundAmount;//退款
    private String leftAmount;//待核销
    private String orderTtl;//订单总数
    private String refundSum;//退款票数
    private String feeSum;//各项费用总和
    private String refunded;//退款
    private String unrefund;//未退款
    private String payAmount;//应付金额
    private String paySum;//实付金额
    /**
     * Nothing in this class limits payType to the listed payment codes; any String, including
     * null, is stored as given.
     */
    private String payType;//支付方式：ALIPAY,WECHAT_PAY
    private String prepaySum;//预付宝余额支付金额
    private String balanceSum;//余额支付金额
    private String realSum;//实收金额

    //讲解主导数
    private Long guiderSum;
    /**
     * guiderSum is the only boxed numeric field here, so it reads null until set, and unboxing a
     * null into a long throws NullPointerException.
     */
    public Long getGuiderSum() {
		return guiderSum;
	}

	public void setGuiderSum(Long guiderSum) {
		this.guiderSum = guiderSum;
	}

	public String getRefundAmount() {
		return refundAmount;
	}

	public void setRefundAmount(String refundAmount) {
		this.refundAmount = refundAmount;
	}

	public String getLeftAmount() {
		return leftAmount;
	}

	public void setLeftAmount(String leftAmount) {
		this.leftAmount = leftAmount;
	}

	public String getPrepaySum() {
		return prepaySum;
	}

	public void setPrepaySum(String prepaySum) {
		this.prepaySum = prepaySum;
	}

	public String getBalanceSum() {
		return balanceSum;
	}

	public void setBalanceSum(String balanceSum) {
		this.balanceSum = balanceSum;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getPayAmount() {
		return payAmount;
	}

	public void setPayAmount(String payAmount) {
		this.payAmount = payAmount;
	}

	public String getPaySum() {
		return paySum;
	}

	public void setPaySum(String paySum) {
		this.paySum = paySum;
	}

	public String getRefundSum() {
        return refundSum;
    }

    public void setRefundSum(String refundSum) {
        this.refundSum = refundSum;
    }

    public String getFeeSum() {
        return feeSum;
    }

    public void setFeeSum(String feeSum) {
        this.feeSum = feeSum;
    }

    public String getRefunded() {
        return refunded;
    }

    public void setRefunded(String refunded) {
        this.refunded = refunded;
    }

    public String getUnrefund() {
        return unrefund;
    }

    public void setUnrefund(String unrefund) {
        this.unrefund = unrefund;
    }

    public String getOrderSum() {
        return orderSum;
    }

    public void setOrderSum(String orderSum) {
        this.orderSum = orderSum;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCheckAmount() {
        return checkAmount;
    }

    public void setCheckAmount(String checkAmount) {
        this.checkAmount = checkAmount;
    }

    public String getOrderTtl() {
        return orderTtl;
    }

    public void setOrderTtl(String orderTtl) {
        this.orderTtl = orderTtl;
    }

	public String getRealSum() {
		return realSum;
	}

	public void setRealSum(String realSum) {
		this.realSum = realSum;
	}
    
}
