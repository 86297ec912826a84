/*
 * Result of a sub-order refund, holding its serial number and batch number.
 */
package com.belvenix.order.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * 地心退单结果
 */
@Data
public class OrderResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 退单流水号 */
    private String retreatCode;
    /** 退单批次号 */
    private String retreatBatchNo;
}
