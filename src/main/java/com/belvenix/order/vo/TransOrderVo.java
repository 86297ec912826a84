/*
 * Bundles one OrderInfo with the list of OrderDetailVo rows that belong to it, so both travel
 * together as one serializable value. Equality and hashing cover exactly these two fields,
 * null-safe, and defer to OrderInfo.equals and List.equals, so two instances match only when both
 * parts match.
 */
package com.belvenix.order.vo;

import com.belvenix.order.entity.OrderInfo;

import io.swagger.annotations.ApiModel;

import java.io.Serializable;
import java.util.List;

@ApiModel("TransOrderVo")
public class TransOrderVo implements Serializable {

    private OrderInfo orderInfo;
    private List<OrderDetailVo> orderDetailVos;

    public OrderInfo getOrderInfo() {
        return orderInfo;
    }

    public List<OrderDetailVo> getOrderDetailVos() {
        return orderDetailVos;
    }

    public void setOrderInfo(OrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }

    public void setOrderDetailVos(List<OrderDetailVo> orderDetailVos) {
        this.orderDetailVos = orderDetailVos;
    }

    public TransOrderVo() {
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof TransOrderVo)) return false;
        TransOrderVo other = (TransOrderVo) o;
        // Asks the other object as well, so a subclass that overrides canEqual to reject this
        // class keeps equals symmetric.
        if (!other.canEqual(this)) return false;
        java.lang.Object this$orderInfo = this.getOrderInfo();
        java.lang.Object other$orderInfo = other.getOrderInfo();
        // Null matches only null; otherwise the field's own equals decides.
        if (this$orderInfo == null ? other$orderInfo != null : !this$orderInfo.equals(other$orderInfo)) return false;
        java.lang.Object this$orderDetailVos = this.getOrderDetailVos();
        java.lang.Object other$orderDetailVos = other.getOrderDetailVos();
        if (this$orderDetailVos == null ? other$orderDetailVos != null : !this$orderDetailVos.equals(other$orderDetailVos))
            return false;
        return true;
    }

    protected boolean canEqual(java.lang.Object other) {
        return other instanceof TransOrderVo;
    }

    @Override
    public int hashCode() {
        // Folds each field into the hash with 59, using 43 for null; with both fields null the
        // result is (1*59+43)*59+43 = 6061.
        final int PRIME = 59;
        int result = 1;
        java.lang.Object $orderInfo = this.getOrderInfo();
        result = result * PRIME + ($orderInfo == null ? 43 : $orderInfo.hashCode());
        java.lang.Object $orderDetailVos = this.getOrderDetailVos();
        result = result * PRIME + ($orderDetailVos == null ? 43 : $orderDetailVos.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Nested values print through their own toString.
        return "TransOrderVo(orderInfo=" + this.getOrderInfo() + ", orderDetailVos=" + this.getOrderDetailVos() + ")";
    }
}
