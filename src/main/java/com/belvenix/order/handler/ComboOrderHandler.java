/*
 * Abstract base for combo orders made of ticket and hotel sub-orders. doComboRefund refunds each
 * sub-order locally through doComboDetailRefund, then sorts the details into DX and PMS groups by
 * the sync platform of the sub-order's hotel or park. If either group is non-empty, the external
 * refund is requested and false is returned, since completion depends on the outside result.
 * Otherwise, when the caller passed isRefund true, doComboRefundWhenAllRefund gives back
 * whole-order stock, moves the refund to money-waiting and logs.
 */
package com.belvenix.order.handler;

import com.belvenix.common.enums.order.RefundDetailStatusEnum;
import com.belvenix.common.enums.order.RefundStatusEnum;
import com.belvenix.common.enums.order.SyncPlatformEnum;
import com.belvenix.common.enums.product.ProductEnum;
import com.belvenix.common.enums.product.StockLockStatusEnums;
import com.belvenix.common.model.BaseResult;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.order.dto.OrderResult;
import com.belvenix.order.dto.PreOrderManDTO;
import com.belvenix.order.dto.PreOrderProductDTO;
import com.belvenix.order.dto.RefundOrderSecondDto;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderHotel;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.OrderRefundDetail;
import com.belvenix.order.entity.PayOrderDO;
import com.belvenix.ratecode.entity.Ratecode;
import com.xiaoleilu.hutool.date.DateUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.springframework.transaction.annotation.Transactional;

public abstract class ComboOrderHandler extends OrderHandler {
    //子单处理
    public abstract OrderInfo saveOrder(PreOrderProductDTO preOrderProduct, PreOrderManDTO preOrderMan, PayOrderDO payOrderDO);

    //退单处理
    public abstract Boolean refundOrder(RefundOrderSecondDto refundOrderSecondDto);



    /**
     * 通用的套票退款成功后，变更退款相关信息
     */
    @Transactional(rollbackFor = Exception.class)
    public Boolean doComboRefund(RefundOrderSecondDto refundOrderSecondDto, Boolean isRefund) {
        // Refund details whose product is synced to DX; they are sent together in one call below.
        List<OrderRefundDetail> dxOrderRefundDetails = new ArrayList<>();
        // Refund details synced to PMS; each one is refunded by its own call below.
        List<OrderRefundDetail> pmsOrderRefundDetails = new ArrayList<>();

        //循环子单退单更新
        for (OrderRefundDetail orderRefundDetail : refundOrderSecondDto.getOrderRefundDetails()) {
            // The local refund happens before the platform check, so it is applied even if the
            // external request below fails.
            OrderDetail orderDetail = orderDetailBiz.getbyOrderDetailNo(orderRefundDetail.getOrderDetailNo());

            doComboDetailRefund(refundOrderSecondDto, orderDetail, orderRefundDetail);

            // A sub-order of a park or hotel synced to an outside platform is also refunded there.
            String syncPlatform = orderDetail.getModelType().equals(ProductEnum.Second.ROOM.getValue())
                    ? hotelInfoBiz.get(orderDetail.getModelDependId()).getSyncPlatform()
                    : parkInfoBiz.get(orderDetail.getModelDependId()).getSyncPlatform();
            // The comparison ignores case; a platform matching neither key, or null, leaves the
            // detail refunded only locally.
            if (SyncPlatformEnum.DX.getKey().equalsIgnoreCase(syncPlatform)) {
                dxOrderRefundDetails.add(orderRefundDetail);
            } else if (SyncPlatformEnum.PMS.getKey().equalsIgnoreCase(syncPlatform)) {
                pmsOrderRefundDetails.add(orderRefundDetail);
            }
        }

        //外部平台商品退单，等待退单结果
        if (dxOrderRefundDetails.size() > 0) {
            // Any DX detail means the refund is not finished here, whatever the caller passed in.
            isRefund = false;
            BaseResult<OrderResult> result = orderToDXService.refundOrderDetailList(getDto(dxOrderRefundDetails));
            try {
                // A false result becomes an exception so that the catch block logs its message;
                // nothing is rethrown, so the local sub-order refunds stay in the transaction and
                // the method still returns false.
                if (!result.getResult()) {
                    throw new BusinessException(result.getMessage());
                }
                // The retreat code and batch number from DX are stored on the refund, which is
                // then saved.
                refundOrderSecondDto.getOrderRefund().setRefundExternalNo(result.getModel().getRetreatCode());
                refundOrderSecondDto.getOrderRefund().setRefundExternalPatchNo(result.getModel().getRetreatBatchNo());
                orderRefundBiz.update(refundOrderSecondDto.getOrderRefund());
                // Every detail of the request gets these values, not only the DX ones; the details
                // are not saved in this block.
                refundOrderSecondDto.getOrderRefundDetails().forEach(orderRefundDetail -> {
                    orderRefundDetail.setRefundExternalNo(result.getModel().getRetreatBatchNo());
                    orderRefundDetail.setRetreatCode(result.getModel().getRetreatCode());
                });
                orderOptLogBiz.saveOrderOptLog("订单" + refundOrderSecondDto.getOrderInfo().getOrderNo() + "申请地心退单",
                        refundOrderSecondDto.getOrderInfo(), null,
                        "门票退单" + refundOrderSecondDto.getOrderInfo().getOrderNo() + "申请地心退单，等待退单结果", null);
            } catch (Exception e) {
                // A failure is only logged; isRefund is already false, so the refund is left
                // waiting.
                orderOptLogBiz.saveOrderOptLog("订单" + refundOrderSecondDto.getOrderInfo().getOrderNo() + "申请地心退单失败",
                        refundOrderSecondDto.getOrderInfo(), null,
                        "门票退单" + refundOrderSecondDto.getOrderInfo().getOrderNo() + "申请地心退单失败,原因:" + e.getMessage(), null);
            }
        }

        //第三方PMS商品退单
        if(pmsOrderRefundDetails.size() > 0) {
            isRefund = false;
            // PMS refunds go one detail at a time, each wrapped in a single-element list.
            pmsOrderRefundDetails.forEach(orderRefundDetail -> {
                thirdPartyOrderService.doHotelThirdOrderRefund(refundOrderSecondDto.getOrderInfo(), refundOrderSecondDto.getOrderRefund(), Collections.singletonList(orderRefundDetail));
            });
        }


        // True here only when the caller passed true and no detail went to DX or PMS.
        if(isRefund) {
            doComboRefundWhenAllRefund(refundOrderSecondDto);
        }

        // False means an external result is pending or the caller passed false.
        return isRefund;
    }


    /**
     * 套票全部子单退单成功后做的事
     */
    public void doComboRefundWhenAllRefund(RefundOrderSecondDto refundOrderSecondDto) {
        // Stock for the whole order is given back through the first sub-order's rate id; an order
        // with no sub-orders throws BusinessException.
        List<OrderDetail> orderDetailList = orderDetailBiz.listByOrderNo(refundOrderSecondDto.getOrderInfo().getOrderNo());
        OrderDetail orderDetail = null;
        if (orderDetailList.size() > 0) {
            orderDetail = orderDetailList.get(0);
        } else {
            throw new BusinessException("子订单信息为空！");
        }

        //获取ratecode 修改 库存
        Ratecode ratecode = ratecodeBiz.get(orderDetail.getRateId());
        // Rate-code stock and product stock both receive the negated refund count (refundNum 2
        // passes -2) for the single day of the order's start time, which is used as both start and
        // end.
        productDailyStockBiz.updateRatecodeStock(0L - refundOrderSecondDto.getOrderRefund().getRefundNum(),
                ratecode.getRateCode(), refundOrderSecondDto.getOrderInfo().getStartTime(), refundOrderSecondDto.getOrderInfo().getStartTime(), null);
        productDailyStockBiz.updateProductStock(0L - refundOrderSecondDto.getOrderRefund().getRefundNum(),
                ratecode.getModelCode(), refundOrderSecondDto.getOrderInfo().getStartTime(), refundOrderSecondDto.getOrderInfo().getStartTime(), null);

        //更新退款单状态
        orderRefundBiz.updateOrderRefund(refundOrderSecondDto.getOrderRefund(), RefundStatusEnum.REFUND_TICKET_SUCCESS.getKey(),
                RefundStatusEnum.REFUND_MONEY_WAIT.getKey(), null);

        // The refund status has already been set with null details. The post-refund hook and the
        // log follow, and unlike the car and hotel handlers no sync record is deleted.
        orderRefundBiz.doSomethingAfterRefunded(refundOrderSecondDto.getOrderInfo());
        orderOptLogBiz.saveOrderOptLog("套票全部子单退单成功，等待退款。", refundOrderSecondDto.getOrderInfo(), null,
                String.format("主单号:%s,退单号：%s,退单数量:%d", refundOrderSecondDto.getOrderRefund().getOrderNo(),
                        refundOrderSecondDto.getOrderRefund().getRefundNo(), refundOrderSecondDto.getOrderRefund().getRefundNum()), null);
    }


    /**
     * Refunds one sub-order locally and, for a hotel room, also gives back rooms and stock; model
     * types other than ticket or room throw.
     */
    public void doComboDetailRefund(RefundOrderSecondDto refundOrderSecondDto, OrderDetail orderDetail, OrderRefundDetail orderRefundDetail) {
        orderRefundDetail.setStatus(RefundDetailStatusEnum.REFUND_SUECCESS.getKey());
        // Unlike the car handler, the detail status is saved right away.
        orderRefundDetailBiz.update(orderRefundDetail);

        //修改子单对应商品支付金额
        orderRefundBiz.changeAmountByRefund(orderDetail,orderRefundDetail.getRefundNum());
        orderDetailBiz.update(orderDetail);

        //门票无需额外处理；酒店商品对房间数与库存进行处理
        if (orderDetail.getModelType().equals(ProductEnum.Second.TICKET.getValue())) {
        }else if (orderDetail.getModelType().equals(ProductEnum.Second.ROOM.getValue())) {
            OrderHotel orderHotel = orderHotelBiz.getByOrderDetail(orderDetail.getOrderDetailNo(), orderDetail.getId());
            // Rooms drop by refund count times stayNum: roomNum 6, stayNum 2 and refundNum 1 give
            // 6 - 1*2 = 4.
            orderHotel.setRoomNum(orderHotel.getRoomNum() - orderRefundDetail.getRefundNum() * orderHotel.getStayNum());
            // The stock that follows spans the start date to the day before the end date, so a
            // stay from day 10 to day 12 changes days 10 and 11, and the call is tagged REFUND.
            orderHotelBiz.update(orderHotel);

            //修改库存（入住全段，离店日不计）
            productDailyStockBiz.updateProductStock(0L - orderRefundDetail.getRefundNum(),
                    orderDetail.getModelCode(), orderDetail.getStartDate(), DateUtil.offsetDay(orderDetail.getEndDate(), -1), null,StockLockStatusEnums.REFUND);
        }else{
            // When called from doComboRefund, this exception propagates and rolls back its
            // transaction, including sub-orders already refunded earlier in the loop.
            throw new BusinessException("暂不支持此产品组合的套票退单");
        }


        //订单日志
        orderOptLogBiz.saveOrderOptLog(String.format("子订单:%s退单成功,等待剩下子订单退单成功后再退款", orderDetail.getOrderInfo()), refundOrderSecondDto.getOrderInfo(), orderDetail.getOrderDetailNo(),
                String.format("主单号:%s,子单号：%s,退单数量:%d", refundOrderSecondDto.getOrderInfo().getOrderNo(),
                        orderDetail.getOrderDetailNo(), orderRefundDetail.getRefundNum()), null);
    }




}
