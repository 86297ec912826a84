package com.belvenix.order.dto.esb;

import lombok.Data;

/**
 * ESB订单查询请求
 */
@Data
public class EsbOrderQueryReq {

    /** 订单号 */
    private String orderCode;
}
