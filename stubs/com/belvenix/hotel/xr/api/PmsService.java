/*
 * Stand-in for the outside hotel PMS (XR-PMS): the interface the order code calls.
 * The implementation in this folder is PmsServiceStub.
 */
package com.belvenix.hotel.xr.api;

import java.util.List;

import com.belvenix.common.model.ApiResponse;
import com.belvenix.hotel.xr.dto.OrderDetailDto;
import com.belvenix.hotel.xr.dto.OrderInfoDto;

/**
 * 酒店 PMS 接口
 */
public interface PmsService {

    /** 检查并占用房型库存 */
    ApiResponse checkStock(OrderDetailDto orderDetailDto);

    /** 立即执行一次订单同步（订单同步记录id） */
    void syncOrder(Long orderSyncId);

    /** 更新订单联系人 */
    ApiResponse updateLinkInfo(OrderInfoDto orderInfoDto);

    /** 退订明细（退房并释放库存） */
    ApiResponse doRefundSelect(String orderNo, String refundNo, List<OrderDetailDto> details);

    /** 强制退订明细（仅退款，不释放库存） */
    ApiResponse doRefundSelectForce(String orderNo, String refundNo, List<OrderDetailDto> details);
}
