/*
 * Serializable bean that names one order detail by its number, together with its ticket amount and
 * usePeople count.
 */
package com.belvenix.pwb.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * 接待订单明细
 */
@Data
public class ReceptionOrderDetailDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private String orderDetailNo;
    private Long amount;
    private Long usePeople;
}
