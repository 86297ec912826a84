/*
 * An order plus its detail lines. It inherits all OrderInfo fields and adds only the detail list.
 */
package com.belvenix.order.dto;

import com.belvenix.order.entity.OrderInfo;

import java.util.List;

/**
 * 订单及其明细
 */
public class OrderDTO extends OrderInfo {

    /**
     * The extra list field is included in the serialized form of this subclass.
     */
    private static final long serialVersionUID = 1L;

    /** 订单明细 */
    private List<OrderDetailDTO> list;

    public List<OrderDetailDTO> getList() {
        return list;
    }

    public void setList(List<OrderDetailDTO> list) {
        this.list = list;
    }
}
