/*
 * Pairs an order ID with a barIds string; @Data supplies accessors.
 */
package com.belvenix.order.dto;

import lombok.Data;

@Data
public class PreOrderDTO {
    private Long orderId;
    public String barIds;
}
