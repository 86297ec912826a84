/*
 * Extends PayOrderDO with a status string and the order's OrderInfo and TktTradeBarcode lists,
 * keeping every inherited payment order field.
 */
package com.belvenix.order.dto;

import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.PayOrderDO;
import com.belvenix.pwb.entity.TktTradeBarcode;
import lombok.Data;

import java.util.List;

/**
 * 订单扩展信息
 */
@Data
public class TktPayOrderDTO extends PayOrderDO {

    private String status;

    private List<OrderInfo> orderInfos;

    private List<TktTradeBarcode> tradeBarcodes;
}
