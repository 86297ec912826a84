/*
 * Holds three nullable refund figures: a count and a money sum for refunded money, and a count of
 * returned tickets. Values go in and out only through the setters and getters. equals, hashCode
 * and toString all read the same three fields in the same order.
 */
package com.belvenix.order.dto;

import java.math.BigDecimal;

/**
 * Only the implicit default constructor exists, so all three fields start as null until set.
 */
public class RefundBalanceDto {
    private Long refundMoneyNum;
    private BigDecimal refundMoneySum;
    private Long returnTicketNum;

    public Long getRefundMoneyNum() {
        return refundMoneyNum;
    }

    public BigDecimal getRefundMoneySum() {
        return refundMoneySum;
    }

    public Long getReturnTicketNum() {
        return returnTicketNum;
    }

    public void setRefundMoneyNum(Long refundMoneyNum) {
        this.refundMoneyNum = refundMoneyNum;
    }

    public void setRefundMoneySum(BigDecimal refundMoneySum) {
        this.refundMoneySum = refundMoneySum;
    }

    public void setReturnTicketNum(Long returnTicketNum) {
        this.returnTicketNum = returnTicketNum;
    }

    /**
     * Compares each field null-safely, after the identity, type and canEqual checks.
     * refundMoneySum is compared with scale, so sums of 5.0 and 5.00 make two otherwise equal
     * objects differ.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof RefundBalanceDto)) return false;
        final RefundBalanceDto other = (RefundBalanceDto) o;
        if (!other.canEqual((Object) this)) return false;
        final Object this$refundMoneyNum = this.getRefundMoneyNum();
        final Object other$refundMoneyNum = other.getRefundMoneyNum();
        if (this$refundMoneyNum == null ? other$refundMoneyNum != null : !this$refundMoneyNum.equals(other$refundMoneyNum))
            return false;
        final Object this$refundMoneySum = this.getRefundMoneySum();
        final Object other$refundMoneySum = other.getRefundMoneySum();
        if (this$refundMoneySum == null ? other$refundMoneySum != null : !this$refundMoneySum.equals(other$refundMoneySum))
            return false;
        final Object this$returnTicketNum = this.getReturnTicketNum();
        final Object other$returnTicketNum = other.getReturnTicketNum();
        if (this$returnTicketNum == null ? other$returnTicketNum != null : !this$returnTicketNum.equals(other$returnTicketNum))
            return false;
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof RefundBalanceDto;
    }

    /**
     * With all three fields null, the result is ((1*59+43)*59+43)*59+43 = 357642. Each field that
     * is set replaces one of those 43s with its own hash.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $refundMoneyNum = this.getRefundMoneyNum();
        result = result * PRIME + ($refundMoneyNum == null ? 43 : $refundMoneyNum.hashCode());
        final Object $refundMoneySum = this.getRefundMoneySum();
        result = result * PRIME + ($refundMoneySum == null ? 43 : $refundMoneySum.hashCode());
        final Object $returnTicketNum = this.getReturnTicketNum();
        result = result * PRIME + ($returnTicketNum == null ? 43 : $returnTicketNum.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Null fields print as the text null. The money sum keeps its BigDecimal scale in the
        // output.
        return "RefundBalanceDto(refundMoneyNum=" + this.getRefundMoneyNum() + ", refundMoneySum=" + this.getRefundMoneySum() + ", returnTicketNum=" + this.getReturnTicketNum() + ")";
    }
}
