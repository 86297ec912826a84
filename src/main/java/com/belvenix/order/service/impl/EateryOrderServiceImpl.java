/*
 * Handles catering (eatery) orders for the EATERY product type through a single B2C handler.
 * Saving accepts only flag "lotsC". Refunds for "lotsC" and "lotsB" both go to the same handler. A
 * refund audit requires a logged-in user; an approved audit refunds only when the order has no
 * sync platform, and a rejected audit marks the refund failed. Second-confirm rejection returns
 * null and the endorse methods do nothing.
 */
package com.belvenix.order.service.impl;

import com.belvenix.common.enums.order.RefundStatusEnum;
import com.belvenix.common.enums.order.SyncPlatformEnum;
import com.belvenix.common.enums.product.ProductEnum;
import com.belvenix.core.context.OnlineUser;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.order.dto.AuditEndorseOrderDTO;
import com.belvenix.order.dto.AuditRefundOrderSencodDTO;
import com.belvenix.order.dto.EndorseOrderSecondDTO;
import com.belvenix.order.dto.PreOrderManDTO;
import com.belvenix.order.dto.PreOrderProductDTO;
import com.belvenix.order.dto.RefundOrderSecondDto;
import com.belvenix.order.dto.SecondConfirmDTO;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.OrderRefund;
import com.belvenix.order.entity.PayOrderDO;
import com.belvenix.order.handler.b2c.B2CEateryOrderHandler;
import com.xiaoleilu.hutool.util.StrUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @Description :餐饮selldAndAuditservice实现类
 */
@Service
public class EateryOrderServiceImpl extends BaseOrderServiceImpl {


    /**
     * Handler that saves, refunds and audits every eatery order routed here.
     */
    @Autowired
    private B2CEateryOrderHandler b2CEateryOrderHandler;




    @Override
    OrderInfo doSaveOrder(PreOrderProductDTO preOrderProductDTO, PreOrderManDTO preOrderManDTO, PayOrderDO payOrderDO) {
        OrderInfo orderInfo = null;
        // Only "lotsC" can save an order; any other flag throws, and a null flag throws
        // NullPointerException from the String switch.
        switch (preOrderProductDTO.getOrderFlag()){
            case "lotsC":
                orderInfo = b2CEateryOrderHandler.saveOrder(preOrderProductDTO,preOrderManDTO,payOrderDO);
                break;
            default:
                throw new BusinessException("渠道来源错误");
        }
        return orderInfo;
    }

    @Override
    Boolean doRefundOrder(RefundOrderSecondDto refundOrderSecondDto) {
        // Both flags go to the B2C handler; any other flag throws BusinessException.
        switch (refundOrderSecondDto.getOrderFlag()){
            case "lotsC":
                return b2CEateryOrderHandler.refundOrder(refundOrderSecondDto);
            case "lotsB":
                return b2CEateryOrderHandler.refundOrder(refundOrderSecondDto);
            default:
                throw new BusinessException("渠道来源错误");
        }
    }

    @Override
    Boolean doAuditRefundOrder(AuditRefundOrderSencodDTO auditRefundOrderSencodDTO) {
        OnlineUser onlineUser = userContext.getOnlineUser();
        // A missing user is rejected up front, because both log calls below read
        // onlineUser.getId().
        if(onlineUser==null){
            throw new BusinessException("请先登录");
        }
        // Stays false on rejection; on approval it takes the result of doRefundEatery.
        Boolean isRefund = false;
        OrderRefund orderRefund = auditRefundOrderSencodDTO.getOrderRefund();
        if(auditRefundOrderSencodDTO.getAuditFlag().equals(RefundStatusEnum.REFUND_AUDIT_SUCCESS.getKey())){

            orderOptLogBiz.saveOrderOptLogNew("提交退单审核通过",auditRefundOrderSencodDTO.getOrderInfo(),null,String.format("主单号:%s,退单号：%s,退单数量:%d",orderRefund.getOrderNo(),orderRefund.getRefundNo(),orderRefund.getRefundNum()),onlineUser.getId(),false);

            // The exact, case-sensitive NO_SYNC key is required. Any other platform throws with
            // the platform's display name, after the approval log has already been written.
            if(!auditRefundOrderSencodDTO.getSyncPlatForm().equals(SyncPlatformEnum.NO_SYNC.getKey())){
                throw new BusinessException(String.format("对接了%s平台的暂时不支持退单",SyncPlatformEnum.getValue(auditRefundOrderSencodDTO.getSyncPlatForm())));
            }
            // The handler receives the refund detail rows, the refund header and the order
            // straight from the audit DTO.
            isRefund = b2CEateryOrderHandler.doRefundEatery(auditRefundOrderSencodDTO.getOrderRefundDetails(),orderRefund,auditRefundOrderSencodDTO.getOrderInfo());
        }else{
            // Only the in-memory refund entity is changed; this method makes no save call for it.
            orderRefund.setStatus(RefundStatusEnum.REFUND_TICKET_FAIL.getKey());
            orderRefund.setRejectReason(auditRefundOrderSencodDTO.getRejectReason());
            orderOptLogBiz.saveOrderOptLogNew(String.format("提交退单审核被驳回,理由:%s",StrUtil.isEmpty(orderRefund.getRejectReason())?"无":orderRefund.getRejectReason()),auditRefundOrderSencodDTO.getOrderInfo(),null,String.format("主单号:%s,退单号：%s,退单数量:%d",orderRefund.getOrderNo(),orderRefund.getRefundNo(),orderRefund.getRefundNum()),onlineUser.getId(),false);

        }
        return isRefund;
    }

    @Override
    OrderRefund doRejectSecondConfirm(SecondConfirmDTO secondConfirmDTO) {
        // Second-confirm rejection builds no refund for eatery orders.
        return null;
    }

    /**
     * Endorsing an eatery order does nothing.
     */
    @Override
    void doEndorseOrder(EndorseOrderSecondDTO endorseOrderSecondDTO) {

    }

    /**
     * Reports EATERY as the product type this service handles.
     */
    @Override
    public String getName() {
        return ProductEnum.Primary.EATERY.getValue();
    }

    @Override
    public void auditEndorseOrder(AuditEndorseOrderDTO auditEndorseOrderDTO) {

    }
}
