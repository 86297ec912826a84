/*
 * Wraps one second-verification payload; Lombok generates its accessors.
 */
package com.belvenix.order.dto.esb;

import lombok.Data;

@Data
public class EsbOrderOnlineCheckReq {

    /**
     * 二次验证
     */
    private EsbOrderOnlineCheckDto orderCheckNotice;

}
