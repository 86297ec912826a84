/*
 * Wraps one check-order query condition in a request body; Lombok generates accessors and
 * toString.
 */
package com.belvenix.order.dto.esb;

import lombok.Data;
import lombok.ToString;

@ToString
@Data
public class EsbCheckOrderReq {

    private EsbQueryCheckOrderDto checkOrder;
}
