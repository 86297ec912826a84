/*
 * Holds one retailer sub-order code; Lombok @Data supplies accessors and equality.
 */
package com.belvenix.order.dto.esb;

import lombok.Data;

@Data
public class EsbOrderQueryDetailDto {

    /**
     * 零售商子订单编码
     */
    private String subOrderCode;
}
