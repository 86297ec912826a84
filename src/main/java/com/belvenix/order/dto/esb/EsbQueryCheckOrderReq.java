/*
 * Request wrapper holding one check-order payload under the queryCheckOrder key.
 */
package com.belvenix.order.dto.esb;

import lombok.Data;

@Data
public class EsbQueryCheckOrderReq {

    private EsbCheckOrderDto queryCheckOrder;

}
