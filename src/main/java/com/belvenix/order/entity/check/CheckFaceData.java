/*
 * Payload for face-based ticket checking that bundles one visitor, an order reference and that
 * visitor's tickets, all marked required.
 */
package com.belvenix.order.entity.check;

import io.swagger.annotations.ApiParam;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 人脸检票数据：游客、订单号及其票，转成 JSON 交给检票端
 */
@Data
public class CheckFaceData implements Serializable {

    private static final long serialVersionUID = 1L;

    @ApiParam(value = "游客", required = true)
    private Visitor visitor;

    /**
     * A String order number, not a numeric id, despite the field name.
     */
    @ApiParam(value = "订单号", required = true)
    private String orderId;

    @ApiParam(value = "票", required = true)
    private List<Ticket> tickets;
}
