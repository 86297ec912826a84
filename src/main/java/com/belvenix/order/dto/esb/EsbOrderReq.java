package com.belvenix.order.dto.esb;

import java.util.List;

import lombok.Data;

/**
 * 订单信息
 */
@Data
public class EsbOrderReq {

    /**
     * 订单信息
     */
    private EsbOrderInfoDto orderInfo;

    /**
     * 商品信息
     */
    private List<EsbOrderDetailDto> orderDetails;

}
