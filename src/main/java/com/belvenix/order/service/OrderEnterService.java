/*
 * Declares the entry points for orders: saving from a product list plus a buyer DTO in several
 * variants, refunding by DTO or by order id, batch refund, refund audit, second confirmation,
 * endorsement and its audit, batch endorsement, and payOverdue. The save variants return a
 * PayOrderDTO, the refund-side calls return a HashMap<String, Object>, and the endorse calls and
 * payOverdue return nothing.
 */
package com.belvenix.order.service;

import com.belvenix.order.dto.AuditEndorseOrderDTO;
import com.belvenix.order.dto.AuditRefundOrderDTO;
import com.belvenix.order.dto.EndorseOrderDTO;
import com.belvenix.order.dto.PayOrderDTO;
import com.belvenix.order.dto.PreOrderManDTO;
import com.belvenix.order.dto.PreOrderProductDTO;
import com.belvenix.order.dto.RefundOrderDto;
import com.belvenix.order.dto.SecondConfirmDTO;
import com.belvenix.order.entity.OrderInfo;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public interface OrderEnterService {

    /**
     * saveOrder, saveEsbOrder, saveRouteOrder and saveCinemlOrder share one signature, so the
     * caller picks the variant by method name alone.
     */
    PayOrderDTO saveOrder(List<PreOrderProductDTO> products, PreOrderManDTO preOrderManDTO);
    PayOrderDTO saveEsbOrder(List<PreOrderProductDTO> products, PreOrderManDTO preOrderManDTO);
    HashMap<String, Object> refundEsbOrder(RefundOrderDto refundOrderDto);
    PayOrderDTO saveRouteOrder(List<PreOrderProductDTO> products, PreOrderManDTO preOrderManDTO);
    /**
     * 订单退款入口
     * @param refundOrderDto
     * @return
     */
    HashMap<String, Object> refundOrder(RefundOrderDto refundOrderDto, Boolean manageFlag);

    /**
     * Overload taking the order id and refund options directly instead of a RefundOrderDto; feeFlag
     * is primitive, so it cannot be null.
     */
    HashMap<String, Object> refundOrder(Long orderId, boolean feeFlag, String userId, String userName, String loginName);

    /**
     * Batch refund takes one RefundOrderDto, like the single refundOrder, but has no manageFlag.
     */
    HashMap<String, Object> lotsRefundOrder(RefundOrderDto refundOrderDto);

    HashMap<String, Object> auditRefund(AuditRefundOrderDTO auditRefundOrderDTO);

    HashMap<String, Object> secondConfirm(SecondConfirmDTO secondConfirmDTO);

    void endorseOrder(EndorseOrderDTO endorseOrderDTO);

    void auditEndorseOrder(AuditEndorseOrderDTO auditEndorseOrderDTO);

    /**
     * 操作订单批量改期
     *
     * @param orderInfo
     * @param endorseDate
     */
    void endorseOrders(OrderInfo orderInfo, Date endorseDate, Long userId, Boolean manageFlag);

    PayOrderDTO saveCinemlOrder(List<PreOrderProductDTO> products, PreOrderManDTO preOrderManDTO);

    void payOverdue();
}
