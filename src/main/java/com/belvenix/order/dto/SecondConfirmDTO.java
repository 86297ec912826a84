/*
 * Carries a confirmation flag with order number, business type and order entity; @Data generates
 * accessors.
 */
package com.belvenix.order.dto;

import com.belvenix.order.entity.OrderInfo;
import lombok.Data;

/**
 *@Description  订单第2次确认
 */
@Data
public class SecondConfirmDTO {

    //确认标志
    private String confirmFlag;

    private String orderNo;

    //业务类型
    private String busType;

    private OrderInfo orderInfo;
}
