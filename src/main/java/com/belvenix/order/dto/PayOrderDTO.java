/*
 * Bundles a PayOrderDO's inherited fields with order records and detail records, each held both as
 * a list and as a single item.
 */
package com.belvenix.order.dto;

import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderDetailModel;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.PayOrderDO;
import lombok.Data;

import java.util.List;

@Data
public class PayOrderDTO extends PayOrderDO {
    private List<OrderInfo> orderInfos;
    private List<OrderDetail> orderDetails;
    private OrderInfo orderInfo;
    private OrderDetail orderDetail;
    List<OrderDetailModel> detailModels; // 子订单模型
}
