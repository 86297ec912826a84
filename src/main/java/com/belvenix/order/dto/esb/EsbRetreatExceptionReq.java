package com.belvenix.order.dto.esb;

import java.util.List;

import lombok.Data;

/**
 * 异常调用请求报文
 *
 */
@Data
public class EsbRetreatExceptionReq {

    /**
     * 退票消息
     */
    private EsbRetreatDto orderRetreat;

    /**
     * 子退票消息
     */
    private List<EsbRetreatDetailDto> orderRetreatDetails;
}
