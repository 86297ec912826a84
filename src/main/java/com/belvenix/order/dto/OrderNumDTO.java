/*
 * Carries five order counters as boxed Long values with hand-written accessors. Lombok's @Data
 * adds equals, hashCode and toString over the same fields, and skips any accessor already written
 * here.
 */
package com.belvenix.order.dto;

import lombok.Data;

@Data
public class OrderNumDTO {

    /**
     * Each counter is a Long, so an unset count reads as null rather than zero, and unboxing it in
     * arithmetic throws a NullPointerException.
     */
    private Long orderNum;
    private Long orderFailNum;
    private Long orderSuccessNum;
    private Long lockNum;
    private Long finshedNum;

    public Long getFinshedNum() {
        return finshedNum;
    }

    public void setFinshedNum(Long finshedNum) {
        this.finshedNum = finshedNum;
    }

    public Long getLockNum() {
        return lockNum;
    }

    public void setLockNum(Long lockNum) {
        this.lockNum = lockNum;
    }

    public Long getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(Long orderNum) {
        this.orderNum = orderNum;
    }

    public Long getOrderFailNum() {
        return orderFailNum;
    }

    public void setOrderFailNum(Long orderFailNum) {
        this.orderFailNum = orderFailNum;
    }

    public Long getOrderSuccessNum() {
        return orderSuccessNum;
    }

    public void setOrderSuccessNum(Long orderSuccessNum) {
        this.orderSuccessNum = orderSuccessNum;
    }
}
