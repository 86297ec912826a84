/*
 * One row of a day's sales summary for a rate code. The stored saleSum is not computed from price
 * and amount here.
 */
package com.belvenix.pwb.dto;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

/**
 * 日销售统计
 */
@Data
public class DaySalesDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private String rateCode;
    private String rateName;
    private BigDecimal price;
    private Long amount;
    private BigDecimal saleSum;
}
