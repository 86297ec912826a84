/*
 * Carries refund data for one order detail: a Long id, a Long refund amount, a text model id and a
 * Long time, each reached through a plain getter and setter with no checks. equals uses the same
 * identity, type and canEqual gate as the other DTOs, then compares the four fields null-safely in
 * declaration order. hashCode folds the same four fields, so equal instances hash alike. Instances
 * can serve as keys in hash-based collections only while they are not changed, because any setter
 * call changes both equality and hash.
 */
package com.belvenix.order.dto;

/**
 * 退款产品详情数据承载
 */
public class RefundOrderDetailDto {
    private Long orderDetailId;
    /**
     * A boxed Long that is null when unset. Unboxing it for arithmetic would then throw a
     * NullPointerException.
     */
    private Long refundAmount;
    /**
     * Unlike orderDetailId, this identifier is text. equals compares it with String.equals, which
     * is exact and case-sensitive.
     */
    private String orderDetaimModelId;
    /**
     * Stored as a bare Long, with no unit or time zone attached by this class. Callers must agree
     * on what the number measures.
     */
    private Long orderRetreatTime;

    public Long getOrderDetailId() {
        return orderDetailId;
    }

    public Long getRefundAmount() {
        return refundAmount;
    }

    public String getOrderDetaimModelId() {
        return orderDetaimModelId;
    }

    public Long getOrderRetreatTime() {
        return orderRetreatTime;
    }

    public void setOrderDetailId(Long orderDetailId) {
        this.orderDetailId = orderDetailId;
    }

    public void setRefundAmount(Long refundAmount) {
        this.refundAmount = refundAmount;
    }

    public void setOrderDetaimModelId(String orderDetaimModelId) {
        this.orderDetaimModelId = orderDetaimModelId;
    }

    public void setOrderRetreatTime(Long orderRetreatTime) {
        this.orderRetreatTime = orderRetreatTime;
    }

    /**
     * Returns false at the first field that differs. Two nulls count as equal, so two fresh
     * instances with nothing set compare as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof RefundOrderDetailDto)) return false;
        final RefundOrderDetailDto other = (RefundOrderDetailDto) o;
        // canEqual is called on other so that a subclass overriding it can refuse this base
        // instance, which keeps equals symmetric in both directions.
        if (!other.canEqual((Object) this)) return false;
        final Object this$orderDetailId = this.getOrderDetailId();
        final Object other$orderDetailId = other.getOrderDetailId();
        if (this$orderDetailId == null ? other$orderDetailId != null : !this$orderDetailId.equals(other$orderDetailId))
            return false;
        final Object this$refundAmount = this.getRefundAmount();
        final Object other$refundAmount = other.getRefundAmount();
        if (this$refundAmount == null ? other$refundAmount != null : !this$refundAmount.equals(other$refundAmount))
            return false;
        final Object this$orderDetaimModelId = this.getOrderDetaimModelId();
        final Object other$orderDetaimModelId = other.getOrderDetaimModelId();
        if (this$orderDetaimModelId == null ? other$orderDetaimModelId != null : !this$orderDetaimModelId.equals(other$orderDetaimModelId))
            return false;
        final Object this$orderRetreatTime = this.getOrderRetreatTime();
        final Object other$orderRetreatTime = other.getOrderRetreatTime();
        if (this$orderRetreatTime == null ? other$orderRetreatTime != null : !this$orderRetreatTime.equals(other$orderRetreatTime))
            return false;
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof RefundOrderDetailDto;
    }

    /**
     * With all four fields null, the result is 357642 * 59 + 43 = 21100921, where 357642 is the
     * value after the first three null steps. Any field that is set replaces its 43 with its own
     * hash, and int overflow wraps silently.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $orderDetailId = this.getOrderDetailId();
        result = result * PRIME + ($orderDetailId == null ? 43 : $orderDetailId.hashCode());
        final Object $refundAmount = this.getRefundAmount();
        result = result * PRIME + ($refundAmount == null ? 43 : $refundAmount.hashCode());
        final Object $orderDetaimModelId = this.getOrderDetaimModelId();
        result = result * PRIME + ($orderDetaimModelId == null ? 43 : $orderDetaimModelId.hashCode());
        final Object $orderRetreatTime = this.getOrderRetreatTime();
        result = result * PRIME + ($orderRetreatTime == null ? 43 : $orderRetreatTime.hashCode());
        return result;
    }

    /**
     * Lists the four fields in declaration order. Unset fields print as the text null.
     */
    @Override
    public String toString() {
        return "RefundOrderDetailDto(orderDetailId=" + this.getOrderDetailId() + ", refundAmount=" + this.getRefundAmount() + ", orderDetaimModelId=" + this.getOrderDetaimModelId() + ", orderRetreatTime=" + this.getOrderRetreatTime() + ")";
    }
}
