/*
 * Handles combo (package) orders: it is the BaseOrderServiceImpl variant that getName reports as
 * COMBO. Saves and refunds are routed on the order flag to the B2C or B2B combo handler. A refund
 * audit either passes the refund to the B2C handler's doComboRefund or marks it failed. A rejected
 * second confirmation fully refunds every detail row, shrinks hotel room counts, releases daily
 * stock and moves the refund on to waiting for money. The methods rely on inherited collaborators
 * such as userContext, orderOptLogBiz and the various *Biz helpers. The endorse methods have empty
 * bodies.
 */
package com.belvenix.order.service.impl;

import com.belvenix.common.enums.order.ConfirmStatusEnum;
import com.belvenix.common.enums.order.RefundStatusEnum;
import com.belvenix.common.enums.product.ProductEnum;
import com.belvenix.common.enums.sysparam.SysParamEnum;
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
import com.belvenix.order.handler.b2b.B2BComboOrderHandler;
import com.belvenix.order.handler.b2c.B2CComboOrderHandler;
import com.belvenix.ratecode.entity.Ratecode;
import com.xiaoleilu.hutool.util.StrUtil;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @Description :套票下单实现类
 */
@Service
public class ComboOrderServiceImpl extends BaseOrderServiceImpl {

    /**
     * Handler that saves, refunds and audits combo orders placed under flag "lotsC".
     */
    @Autowired
    B2CComboOrderHandler b2CComboOrderHandler;

    /**
     * Handler used only by doSaveOrder, for flag "lotsB".
     */
    @Autowired
    B2BComboOrderHandler b2BComboOrderHandler;


    @Override
    public String getName() {
        return ProductEnum.Primary.COMBO.getValue();
    }



    /**
     * Switching on a String throws NullPointerException when the flag is null; an unmatched flag
     * leaves orderInfo null, and null is returned.
     */
    @Override
    OrderInfo doSaveOrder(PreOrderProductDTO preOrderProductDTO, PreOrderManDTO preOrderManDTO, PayOrderDO payOrderDO) {
        OrderInfo orderInfo = null;
        switch (preOrderProductDTO.getOrderFlag()){
            case "lotsC":
                orderInfo = b2CComboOrderHandler.saveOrder(preOrderProductDTO,preOrderManDTO,payOrderDO);
                break;
            case "lotsB":
                orderInfo = b2BComboOrderHandler.saveOrder(preOrderProductDTO,preOrderManDTO,payOrderDO);
                break;
        }
        return orderInfo;
    }

    @Override
    Boolean doRefundOrder(RefundOrderSecondDto refundOrderSecondDto) {
        // Both "lotsC" and "lotsB" call b2CComboOrderHandler.refundOrder; any other flag throws
        // BusinessException.
        switch (refundOrderSecondDto.getOrderFlag()){
            case "lotsC":
                return b2CComboOrderHandler.refundOrder(refundOrderSecondDto);
            case "lotsB":
                return b2CComboOrderHandler.refundOrder(refundOrderSecondDto);
            default:
                throw new BusinessException("渠道来源错误");
        }
    }

    @Override
    Boolean doAuditRefundOrder(AuditRefundOrderSencodDTO auditRefundOrderSencodDTO) {
        // Both branches call onlineUser.getId(), so a logged-in user is required here.
        OnlineUser onlineUser = userContext.getOnlineUser();
        // Starts true because it is passed into doComboRefund, whose return value replaces it; the
        // reject branch sets it to false.
        Boolean isRefund = true;
        OrderRefund orderRefund = auditRefundOrderSencodDTO.getOrderRefund();
        // equals is called on the audit flag, so a null flag throws; any value other than
        // REFUND_AUDIT_SUCCESS takes the reject branch.
        if(auditRefundOrderSencodDTO.getAuditFlag().equals(RefundStatusEnum.REFUND_AUDIT_SUCCESS.getKey())){

            // The %d in the format requires getRefundNum to return an integral type, otherwise
            // String.format throws IllegalFormatConversionException.
            orderOptLogBiz.saveOrderOptLogNew("提交退单审核通过",auditRefundOrderSencodDTO.getOrderInfo(),null,String.format("主单号:%s,退单号：%s,退单数量:%d",orderRefund.getOrderNo(),orderRefund.getRefundNo(),orderRefund.getRefundNum()),onlineUser.getId(),false);

            // Repackages the audited refund, its detail rows and the order into the DTO shape that
            // doComboRefund takes.
            RefundOrderSecondDto refundOrderSecondDto = new RefundOrderSecondDto();
            refundOrderSecondDto.setOrderRefundDetails(auditRefundOrderSencodDTO.getOrderRefundDetails());
            refundOrderSecondDto.setOrderRefund(auditRefundOrderSencodDTO.getOrderRefund());
            refundOrderSecondDto.setOrderInfo(auditRefundOrderSencodDTO.getOrderInfo());
            refundOrderSecondDto.setIsAudit(auditRefundOrderSencodDTO.getAuditFlag() == SysParamEnum.BASE_STATUS_TRUE.getKey());
            isRefund = b2CComboOrderHandler.doComboRefund(refundOrderSecondDto,isRefund);

        }else{
            isRefund = false;
            // Only the in-memory refund entity is changed here; this method makes no save call for
            // it.
            orderRefund.setStatus(RefundStatusEnum.REFUND_TICKET_FAIL.getKey());
            orderRefund.setRejectReason(auditRefundOrderSencodDTO.getRejectReason());
            // An empty or null reject reason is logged as the placeholder "无".
            orderOptLogBiz.saveOrderOptLogNew(String.format("提交退单审核被驳回,理由:%s",StrUtil.isEmpty(orderRefund.getRejectReason())?"无":orderRefund.getRejectReason()),auditRefundOrderSencodDTO.getOrderInfo(),null,String.format("主单号:%s,退单号：%s,退单数量:%d",orderRefund.getOrderNo(),orderRefund.getRefundNo(),orderRefund.getRefundNum()),onlineUser.getId(),false);

        }
        return isRefund;
    }

    /**
     * Turns a rejected second confirmation into an automatic full refund of the whole order and
     * returns the saved refund header.
     */
    @Override
    OrderRefund doRejectSecondConfirm(SecondConfirmDTO secondConfirmDTO) {
        OrderInfo orderInfo = secondConfirmDTO.getOrderInfo();
        // The order is marked CONFIRM_FAIL before any refund row is built; this method does not
        // save orderInfo itself.
        orderInfo.setConfirmStatus(ConfirmStatusEnum.CONFIRM_FAIL.getKey());
        //保存退款详情对象，如果退单信息是多个的话，此处应该循环添加,待驳回操作完后统一保存orderRefundDetail表中
        List<OrderRefundDetail> orderRefundDetails = new ArrayList<>();
        OnlineUser user = userContext.getOnlineUser();
        orderOptLogBiz.saveOrderOptLog("二次确认被驳回。",orderInfo,"","订单"+orderInfo.getOrderNo()+"二次确认不通过,执行自动退单操作",user.getId());
        List<OrderDetail> orderDetails = orderDetailBiz.listByOrderNo(orderInfo.getOrderNo());

        // The refund header is saved first so that each detail row can carry its id and refund
        // number.
        OrderRefund orderRefund = orderFactory.getConfirmRejectOrderRefund(orderInfo,user);
        orderRefund = orderRefundBiz.save(orderRefund);
        for (OrderDetail orderDetail : orderDetails) {
            // Every detail must be untouched: for example, amount 3 with leftAmount 2 throws. The
            // header has already been saved at this point.
            if (!orderDetail.getLeftAmount().equals(orderDetail.getAmount())) {
                throw new BusinessException("自动退单失败,该订单不是原始订单");
            }
            //创建退款对象
            OrderRefundDetail orderRefundDetail = orderFactory.getCommonOrderRefundDetail(orderDetail);
            // Refunds the whole row, copying price, total sum and count from the detail and
            // linking the row to the header.
            orderRefundDetail = orderRefundDetail
                    .setRefundPrice(orderDetail.getPrice())
                    .setRefundSum(orderDetail.getOrderSum())
                    .setRefundNum(orderDetail.getAmount())
                    .setRefundNo(orderRefund.getRefundNo())
                    .setOrderRefundId(orderRefund.getId());
            // The saved row is collected so that updateOrderRefund can receive the full list at
            // the end.
            orderRefundDetail = orderRefundDetailBiz.save(orderRefundDetail);
            orderRefundDetails.add(orderRefundDetail);
            //更新订单信息
            orderRefundBiz.changeAmountByRefund(orderDetail, orderDetail.getAmount());
            orderDetailBiz.update(orderDetail);
            // Ticket rows need no further step; room rows also update the hotel booking; any other
            // model type throws.
            if (orderDetail.getModelType().equals(ProductEnum.Second.TICKET.getValue())) {
            } else if (orderDetail.getModelType().equals(ProductEnum.Second.ROOM.getValue())) {
                OrderHotel orderHotel = orderHotelBiz.getByOrderDetail(orderDetail.getOrderDetailNo(), orderDetail.getId());
                // Rooms drop by amount times nights: roomNum 6, amount 2, stayNum 3 gives 6 - 2*3
                // = 0.
                orderHotel.setRoomNum(orderHotel.getRoomNum() - orderDetail.getAmount() * orderHotel.getStayNum());
                orderHotelBiz.update(orderHotel);
            } else {
                throw new BusinessException("暂不支持此产品组合的套票退单");
            }
        }
        //更新库存信息
        Ratecode ratecode = null;
        // The rate code is taken from the first detail's rate id. An empty list throws here, after
        // the header was saved and the loop ran zero times.
        if(orderDetails.size()>0){
            ratecode= ratecodeBiz.get(orderDetails.get(0).getRateId());
        }else{
            throw new BusinessException("子订单信息为空！");
        }
        //更新销售计划
        productDailyStockBiz.updateRatecodeStock(0L - orderInfo.getAmount(), ratecode.getRateCode(), orderInfo.getStartTime(), orderInfo.getStartTime(), null);
        // The same release applied to the product stock, keyed by the rate code's model code.
        productDailyStockBiz.updateProductStock(Long.valueOf(0 - orderInfo.getAmount()), ratecode.getModelCode(), orderInfo.getStartTime(), orderInfo.getStartTime(), null);

        // Sets the header to REFUND_TICKET_SUCCESS with money status REFUND_MONEY_WAIT and
        // attaches the collected detail rows.
        orderRefundBiz.updateOrderRefund(orderRefund,RefundStatusEnum.REFUND_TICKET_SUCCESS.getKey(),RefundStatusEnum.REFUND_MONEY_WAIT.getKey(),orderRefundDetails);
        orderRefundBiz.doSomethingAfterRefunded(orderInfo);

        // Logged with a null user id, unlike the rejection log above, which uses the current
        // user's id.
        orderOptLogBiz.saveOrderOptLog("套票全部子单退单成功，等待退款。",orderInfo,null,String.format("主单号:%s,退单号：%s,退单数量:%d",orderInfo.getOrderNo(),orderRefund.getRefundNo(),orderInfo.getAmount()),null);

        return orderRefund;
    }

    /**
     * Endorsing a combo order does nothing.
     */
    @Override
    void doEndorseOrder(EndorseOrderSecondDTO endorseOrderSecondDTO) {

    }

    @Override
    public void auditEndorseOrder(AuditEndorseOrderDTO auditEndorseOrderDTO) {

    }
}
