/*
 * Stand-in for the DX ("地心") outside ticket platform: the interface the order code calls.
 * The implementation in this folder is OrderToDXServiceStub.
 */
package com.belvenix.gate.api;

import java.util.List;

import com.belvenix.common.model.BaseResult;
import com.belvenix.order.dto.DxOrderRefundDto;
import com.belvenix.order.dto.OrderResult;

/**
 * 地心平台订单接口
 */
public interface OrderToDXService {

    /** 订单是否已在地心平台（已同步成功、可在地心申请退单） */
    Boolean queryDxOrder(String orderNo);

    /** 在地心平台申请明细退单 */
    BaseResult<OrderResult> refundOrderDetailList(List<DxOrderRefundDto> refundList);
}
