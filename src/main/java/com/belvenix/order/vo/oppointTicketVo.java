/*
 * Lombok @Data row: rate name, two counts, percent text.
 */
package com.belvenix.order.vo;

import lombok.Data;

@Data
public class oppointTicketVo {
    private String rateName;
    private int amount;
    private int totalAmount;
    private String percent;
}
