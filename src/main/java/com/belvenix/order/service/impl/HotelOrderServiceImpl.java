/*
 * Handles the hotel product type of the order service: saving an order and filing a refund are
 * routed to a channel handler chosen by the order flag string. Auditing a refund either rejects it
 * or carries it out, locally or through the third-party order service depending on the sync
 * platform. Rejecting a second confirmation refunds the whole order automatically, giving back
 * each detail's room count, room nights and stock before marking the refund as waiting for money.
 * Requesting and auditing an endorsement do nothing here.
 */
package com.belvenix.order.service.impl;

import com.belvenix.common.enums.order.ConfirmStatusEnum;
import com.belvenix.common.enums.order.RefundStatusEnum;
import com.belvenix.common.enums.order.SyncPlatformEnum;
import com.belvenix.common.enums.product.ProductEnum;
import com.belvenix.common.enums.product.StockLockStatusEnums;
import com.belvenix.common.util.DateUtil;
import com.belvenix.core.context.OnlineUser;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.order.dto.AuditEndorseOrderDTO;
import com.belvenix.order.dto.AuditRefundOrderSencodDTO;
import com.belvenix.order.dto.EndorseOrderSecondDTO;
import com.belvenix.order.dto.PreOrderManDTO;
import com.belvenix.order.dto.PreOrderProductDTO;
import com.belvenix.order.dto.RefundOrderSecondDto;
import com.belvenix.order.dto.SecondConfirmDTO;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderHotel;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.OrderRefund;
import com.belvenix.order.entity.OrderRefundDetail;
import com.belvenix.order.entity.PayOrderDO;
import com.belvenix.order.handler.b2b.B2BHotelOrderHandler;
import com.belvenix.order.handler.b2c.B2CHotelOrderHandler;
import com.belvenix.order.handler.cms.CmsHotelOrderHandler;
import com.belvenix.order.handler.staff.StaffHotelOrderHandler;
import com.belvenix.order.service.ThirdPartyOrderService;
import com.belvenix.ratecode.entity.Ratecode;
import com.xiaoleilu.hutool.util.StrUtil;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class HotelOrderServiceImpl extends BaseOrderServiceImpl {

    @Autowired
    B2BHotelOrderHandler b2BHotelOrderHandler;

    @Autowired
    B2CHotelOrderHandler b2CHotelOrderHandler;

    @Autowired
    CmsHotelOrderHandler cmsHotelOrderHandler;

    @Autowired
    StaffHotelOrderHandler staffHotelOrderHandler;

    @Autowired
    private ThirdPartyOrderService thirdPartyOrderService;

    @Override
    public String getName () {
        // The hotel value of the primary product enum is the key this implementation reports as
        // its name.
        return ProductEnum.Primary.HOTEL.getValue();
    }


    @Override
    public OrderInfo doSaveOrder(PreOrderProductDTO preOrder, PreOrderManDTO contact, PayOrderDO paybill) {
        OrderInfo orderInfo = null;
        // There is no default branch, so a flag other than the four listed returns null, while a
        // null flag makes the string switch throw a NullPointerException.
        switch (preOrder.getOrderFlag()) {
            case "lotsC":
                orderInfo = b2CHotelOrderHandler.saveOrder(preOrder, contact, paybill);
                break;
            case "lotsB":
                orderInfo = b2BHotelOrderHandler.saveOrder(preOrder, contact, paybill);
                break;
            case "cms":
                orderInfo = cmsHotelOrderHandler.saveOrder(preOrder, contact, paybill);
                break;
            case "staff":
                orderInfo = staffHotelOrderHandler.saveOrder(preOrder, contact, paybill);
                break;
        }
        return orderInfo;
    }

    /**
     * 酒店子单退单
     */
    @Override
    Boolean doRefundOrder(RefundOrderSecondDto refundOrderSecondDto) {
        Boolean isRefund = false;
        // Both the lotsC and lotsB flags go to the B2C handler; any other flag, "cms" included,
        // ends in the channel error below.
        switch (refundOrderSecondDto.getOrderFlag()) {
            case "lotsC":
                isRefund = b2CHotelOrderHandler.refundOrder(refundOrderSecondDto);
                break;
            case "lotsB":
                isRefund = b2CHotelOrderHandler.refundOrder(refundOrderSecondDto);
                break;
            case "staff":
                isRefund = staffHotelOrderHandler.refundOrder(refundOrderSecondDto);
                break;
            default:
                throw new BusinessException("渠道来源错误");
        }
        return isRefund;
    }


    /**
     * 审核退款申请  退单
     */
    @Override
    Boolean doAuditRefundOrder(AuditRefundOrderSencodDTO auditRefundOrderSencodDTO) {
        // A logged-in user is required because their id is written into every operation log entry
        // below.
        OnlineUser onlineUser = userContext.getOnlineUser();
        if (onlineUser == null) {
            throw new BusinessException("请先登录");
        }
        Boolean isRefund = false;

        // The refund record comes from the DTO, so the status and reason set in the rejection
        // branch are changed on that same object.
        OrderRefund orderRefund = auditRefundOrderSencodDTO.getOrderRefund();
        //审核通过
        if (auditRefundOrderSencodDTO.getAuditFlag().equals(RefundStatusEnum.REFUND_AUDIT_SUCCESS.getKey())) {
            orderOptLogBiz.saveOrderOptLogNew("提交退单审核通过", auditRefundOrderSencodDTO.getOrderInfo(), null, String.format("主单号:%s,退单号：%s,退单数量:%d", orderRefund.getOrderNo(), orderRefund.getRefundNo(), orderRefund.getRefundNum()), onlineUser.getId(), false);
            //未对接第三方
            if(auditRefundOrderSencodDTO.getSyncPlatForm().toUpperCase().equals(SyncPlatformEnum.NO_SYNC.getKey())){
                isRefund = b2CHotelOrderHandler.doRefundHotel(auditRefundOrderSencodDTO.getOrderRefundDetails(), orderRefund, auditRefundOrderSencodDTO.getOrderInfo());
            }else
            if (auditRefundOrderSencodDTO.getSyncPlatForm().toUpperCase().equals(SyncPlatformEnum.PMS.getKey())) {
                // isRefund is not set on this path, so a PMS refund returns false even when the
                // call succeeds.
                thirdPartyOrderService.doHotelThirdOrderRefund(auditRefundOrderSencodDTO.getOrderInfo(), auditRefundOrderSencodDTO.getOrderRefund(), auditRefundOrderSencodDTO.getOrderRefundDetails());
            } else {
                throw new BusinessException(String.format("对接了%s平台的暂时不支持退单", SyncPlatformEnum.getValue(auditRefundOrderSencodDTO.getSyncPlatForm())));
            }
        } else {
            // On rejection the result stays false, and the log writes "无" when no reject reason
            // was given.
            orderRefund.setStatus(RefundStatusEnum.REFUND_TICKET_FAIL.getKey());
            orderRefund.setRejectReason(auditRefundOrderSencodDTO.getRejectReason());
            orderOptLogBiz.saveOrderOptLogNew(String.format("提交退单审核被驳回,理由:%s", StrUtil.isEmpty(orderRefund.getRejectReason()) ? "无" : orderRefund.getRejectReason()), auditRefundOrderSencodDTO.getOrderInfo()
                    , null, String.format("主单号:%s,退单号：%s,退单数量:%d", orderRefund.getOrderNo(), orderRefund.getRefundNo(), orderRefund.getRefundNum()), onlineUser.getId(), false);
        }
        return isRefund;
    }


    @Override
    OrderRefund doRejectSecondConfirm(SecondConfirmDTO secondConfirmDTO) {
        // The order is marked confirm-failed first, then every detail is refunded in full and its
        // stock given back.
        OrderInfo orderInfo = secondConfirmDTO.getOrderInfo();
        //订单状态改为确认失败
        orderInfo.setConfirmStatus(ConfirmStatusEnum.CONFIRM_FAIL.getKey());
        //退单明细
        List<OrderRefundDetail> orderRefundDetails = new ArrayList<>();
        OnlineUser user = userContext.getOnlineUser();
        orderOptLogBiz.saveOrderOptLog("二次确认被驳回。", orderInfo, "", "订单" + orderInfo.getOrderNo() + "二次确认不通过,执行自动退单操作", user.getId());
        // 先对订单进行自动退订
        List<OrderDetail> orderDetails = orderDetailBiz.listByOrderNo(orderInfo.getOrderNo());
        // The refund header is saved before the loop so that its generated id and refund number
        // can be copied onto each refund detail.
        OrderRefund orderRefund = orderFactory.getConfirmRejectOrderRefund(orderInfo, user);
        orderRefund = orderRefundBiz.save(orderRefund);
        for (OrderDetail orderDetail : orderDetails) {
            //判断是否是原始的房型
            if (!orderDetail.getLeftAmount().equals(orderDetail.getAmount())) {
                throw new BusinessException("自动退单失败,该订单不是原始订单");
            }
            OrderRefundDetail orderRefundDetail = orderFactory
                    .getCommonOrderRefundDetail(orderDetail)
                    .setRefundPrice(orderDetail.getPrice())
                    .setRefundSum(orderDetail.getOrderSum())
                    .setRefundNum(orderDetail.getAmount())
                    .setRefundNo(orderRefund.getRefundNo())
                    .setOrderRefundId(orderRefund.getId());
            // Each saved detail is collected so that the whole list can be passed to
            // updateOrderRefund after the loop.
            orderRefundDetail = orderRefundDetailBiz.save(orderRefundDetail);
            orderRefundDetails.add(orderRefundDetail);
            //退单时退单的更改订单更改房间剩余数量
            orderRefundBiz.changeAmountByRefund(orderDetail, orderDetail.getAmount());
            orderDetailBiz.update(orderDetail);
            //扣减订单房型的房间数
            OrderHotel orderHotel = orderHotelBiz.getByOrderDetail(orderDetail.getOrderDetailNo(), orderDetail.getId());
            // Room count is measured in room nights: refunding 2 rooms on an order detail with a
            // stay number of 3 subtracts 6.
            orderHotel.setRoomNum(orderHotel.getRoomNum() - orderDetail.getAmount() * orderHotel.getStayNum());
            orderHotelBiz.update(orderHotel);

            //修改库存
            Ratecode ratecode = ratecodeBiz.get(orderDetail.getRateId());
            // Stock is keyed by the rate code record, so a missing record stops the refund before
            // any stock is changed for this detail.
            if (null == ratecode) {
                throw new BusinessException("渠道码不存在！");
            }
            // The stock delta is 0L minus the detail amount, a negative long, so refunding 2 rooms
            // passes -2 for each date from start time to DateUtil.preDate of end time.
            orderInfo.getEndTime();
            //更新渠道库存
            productDailyStockBiz.updateRatecodeStock(0L - orderDetail.getAmount(),
                    ratecode.getRateCode(), orderInfo.getStartTime(), DateUtil.preDate(orderInfo.getEndTime()), null);
            // Both stock updates pass the same negative detail amount over the same date range, one
            // keyed by rate code and one by model code with the REFUND lock status.
            productDailyStockBiz.updateProductStock(0L - orderDetail.getAmount(),
                    ratecode.getModelCode(), orderInfo.getStartTime(), DateUtil.preDate(orderInfo.getEndTime()), null, StockLockStatusEnums.REFUND);
        }

        // After all details succeed, the refund moves to ticket-refunded and money-waiting
        // together, carrying the collected detail list.
        orderRefundBiz.updateOrderRefund(orderRefund, RefundStatusEnum.REFUND_TICKET_SUCCESS.getKey(), RefundStatusEnum.REFUND_MONEY_WAIT.getKey(), orderRefundDetails);
        orderRefundBiz.doSomethingAfterRefunded(orderInfo);
        // The quantity in this log is the order's amount rather than a refund count, and no user
        // id is passed.
        orderOptLogBiz.saveOrderOptLog("退单成功，等待退款。", orderInfo, null, String.format("主单号:%s,退单号：%s,退单数量:%d", orderInfo.getOrderNo(), orderRefund.getRefundNo(), orderInfo.getAmount()), null);
        return orderRefund;
    }


    /**
     * 申请改签订单
     */
    @Override
    void doEndorseOrder(EndorseOrderSecondDTO endorseOrderSecondDTO) {

    }

    /**
     * 改签--审核
     */
    @Override
    public void  auditEndorseOrder(AuditEndorseOrderDTO auditEndorseOrderDTO) {

    }
}
