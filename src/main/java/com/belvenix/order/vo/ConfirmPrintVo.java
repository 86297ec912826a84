/*
 * Gathers what a print confirmation for an order shows: order identifiers, amount texts for
 * checks, refunds, fees and payment, a payment flag, plus contact rows and per-ticket summary
 * rows. Amounts other than guiderRefundAmt are Strings, so this class does no arithmetic or
 * formatting; each getter returns exactly the text last set. The two lists are held by reference
 * and start as null.
 */
package com.belvenix.order.vo;

import java.util.List;

public class ConfirmPrintVo {

    private static final long serialVersionUID = 7232088841188916533L;

    private Long id;
    private String orderNo;
    private String orderId;
    private String checkAmt;
    private String refundAmt;
    /**
     * The only amount held as a Long: numeric but integral, so it cannot hold a fraction such as
     * 12.50, and it is null until set.
     */
    private Long guiderRefundAmt;
    private String feeSum;
    private String refundSum;
    private String paySum;
    private String checkSum;
    private String payOrderNo;
    private String payFlag;

    /**
     * Kept as the caller's list; setLinkMans does not copy, so later changes to that list show
     * here.
     */
    private List<LinkManVo> linkMans;

    /**
     * Each ConfirmSumVo carries one ticket model's price, amount and sums; this list is null until
     * set, so readers check before iterating.
     */
    private List<ConfirmSumVo> confirmSumList;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPayOrderNo() {
        return payOrderNo;
    }

    public void setPayOrderNo(String payOrderNo) {
        this.payOrderNo = payOrderNo;
    }

    public String getPaySum() {
        return paySum;
    }

    public void setPaySum(String paySum) {
        this.paySum = paySum;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getCheckAmt() {
        return checkAmt;
    }

    public void setCheckAmt(String checkAmt) {
        this.checkAmt = checkAmt;
    }

    public String getRefundAmt() {
        return refundAmt;
    }

    public void setRefundAmt(String refundAmt) {
        this.refundAmt = refundAmt;
    }

    public String getFeeSum() {
        return feeSum;
    }

    public void setFeeSum(String feeSum) {
        this.feeSum = feeSum;
    }

    public List<LinkManVo> getLinkMans() {
        return linkMans;
    }

    public void setLinkMans(List<LinkManVo> linkMans) {
        this.linkMans = linkMans;
    }

    public List<ConfirmSumVo> getConfirmSumList() {
        return confirmSumList;
    }

    public void setConfirmSumList(List<ConfirmSumVo> confirmSumList) {
        this.confirmSumList = confirmSumList;
    }

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getGuiderRefundAmt() {
		return guiderRefundAmt;
	}

	public void setGuiderRefundAmt(Long guiderRefundAmt) {
		this.guiderRefundAmt = guiderRefundAmt;
	}

	public String getRefundSum() {
		return refundSum;
	}

	public void setRefundSum(String refundSum) {
		this.refundSum = refundSum;
	}

	public String getCheckSum() {
		return checkSum;
	}

	public void setCheckSum(String checkSum) {
		this.checkSum = checkSum;
	}

	public String getPayFlag() {
		return payFlag;
	}

	public void setPayFlag(String payFlag) {
		this.payFlag = payFlag;
	}
	
}
