/*
 * Bundles the loaded order, refund and refund-detail entities with platform, audit and flag values
 * as one object; Lombok @Data supplies accessors.
 */
package com.belvenix.order.dto;

import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.OrderRefund;
import com.belvenix.order.entity.OrderRefundDetail;
import lombok.Data;

import java.util.List;

@Data
public class RefundOrderSecondDto {
    private String syncPlatForm;
    private Boolean isAudit;
    private List<OrderRefundDetail> orderRefundDetails;
    private OrderInfo orderInfo;
    private OrderRefund orderRefund;
    private String orderFlag;
    private Boolean exceptionRetreat;
}
