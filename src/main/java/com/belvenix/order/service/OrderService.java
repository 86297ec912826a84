package com.belvenix.order.service;

import com.belvenix.order.dto.AuditEndorseOrderDTO;
import com.belvenix.order.dto.AuditRefundOrderDTO;
import com.belvenix.order.dto.EndorseOrderDTO;
import com.belvenix.order.dto.PreOrderManDTO;
import com.belvenix.order.dto.PreOrderProductDTO;
import com.belvenix.order.dto.RefundOrderDto;
import com.belvenix.order.dto.SecondConfirmDTO;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.PayOrderDO;

import java.util.HashMap;

/**
 * Order operations per order type; each implementation reports a name through getName.
 */
public interface OrderService {

    String getName();

    /**
     * 订单保存
     *
     * @param preOrderProductDTO
     * @param preOrderManDTO
     * @param payOrderDO
     * @return
     */
    OrderInfo saveOrder(PreOrderProductDTO preOrderProductDTO, PreOrderManDTO preOrderManDTO, PayOrderDO payOrderDO);

    /**
     * Same parameters as saveOrder; returns the saved OrderInfo.
     */
    OrderInfo saveOrderRoute(PreOrderProductDTO preOrderProductDTO, PreOrderManDTO preOrderManDTO, PayOrderDO payOrderDO);

    /**
     * Same parameters as saveOrder, for orders arriving through ESB.
     */
    OrderInfo saveEsbOrder(PreOrderProductDTO preOrderProductDTO, PreOrderManDTO preOrderManDTO, PayOrderDO payOrderDO);

    HashMap<String, Object> refundEsbOrder(RefundOrderDto refundOrderDto);

    /**
     * 退款接口
     *
     * @param refundOrderDto
     * @param manageFlag
     * @return
     */
    HashMap<String, Object> refundOrder(RefundOrderDto refundOrderDto, Boolean manageFlag);

    /**
     * The first argument here is an order id, as in OrderEnterService's matching overload.
     * feeFlag is primitive, so it cannot be null.
     */
    HashMap<String, Object> refundOrder(Long orderId, boolean feeFlag, String userId, String userName, String loginName);

    /**
     * 批量退款接口
     *
     * @param refundOrderDto
     * @return
     */
    HashMap<String, Object> lotsRefundOrder(RefundOrderDto refundOrderDto);

    /**
     * Named auditRefundOrder here but auditRefund in OrderEnterService; both take
     * AuditRefundOrderDTO.
     */
    HashMap<String, Object> auditRefundOrder(AuditRefundOrderDTO auditRefundOrderDTO);

    HashMap<String, Object> secondConfirm(SecondConfirmDTO secondConfirmDTO);

    void endorseOrder(EndorseOrderDTO endorseOrderDTO);

    void auditEndorseOrder(AuditEndorseOrderDTO auditEndorseOrderDTO);
}
