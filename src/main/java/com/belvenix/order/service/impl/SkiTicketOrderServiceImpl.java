/*
 * Supplies the ski-park ticket hooks of BaseOrderServiceImpl. Saving and refunding switch on the
 * order flag, and only "lotsC" is accepted; both pass the work to B2CSkiTicketOrderHandler. Refund
 * audit needs a logged-in user. An approved audit logs the approval and asks the handler to refund
 * at the ski park. A rejected audit marks the refund as failed, stores the reason and returns
 * false. The reject and endorse hooks do no work.
 */
package com.belvenix.order.service.impl;

import com.belvenix.common.enums.order.RefundStatusEnum;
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
import com.belvenix.order.handler.b2c.B2CSkiTicketOrderHandler;
import com.xiaoleilu.hutool.util.StrUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SkiTicketOrderServiceImpl extends BaseOrderServiceImpl {
    @Autowired
    private B2CSkiTicketOrderHandler b2CSkiTicketOrderHandler;

    @Override
    OrderInfo doSaveOrder(PreOrderProductDTO preOrderProductDTO, PreOrderManDTO preOrderManDTO, PayOrderDO payOrderDO) {
        OrderInfo orderInfo = null;
        // A switch on a String throws NullPointerException when the flag is null, before reaching
        // the default branch.
        switch (preOrderProductDTO.getOrderFlag()) {
            case "lotsC":
                orderInfo = b2CSkiTicketOrderHandler.saveOrder(preOrderProductDTO, preOrderManDTO, payOrderDO);
                break;
            default:
                // Any flag other than "lotsC" is rejected as a wrong channel source. For example,
                // a flag of "lotsB" ends here.
                throw new BusinessException("渠道来源错误");
        }
        return orderInfo;
    }

    @Override
    Boolean doRefundOrder(RefundOrderSecondDto refundOrderSecondDto) {
        switch (refundOrderSecondDto.getOrderFlag()) {
            case "lotsC":
                // The handler's Boolean is returned unchanged as the refund result.
                return b2CSkiTicketOrderHandler.refundOrder(refundOrderSecondDto);
            default:
                throw new BusinessException("渠道来源错误");
        }
    }

    @Override
    Boolean doAuditRefundOrder(AuditRefundOrderSencodDTO auditRefundOrderSencodDTO) {
        // userContext and orderOptLogBiz are not declared in this class, so they come from
        // BaseOrderServiceImpl.
        OnlineUser onlineUser = userContext.getOnlineUser();
        if(onlineUser == null){
            throw new BusinessException("请先登录");
        }
        // Stays false on the rejection path, so only an approved audit can report a refund.
        Boolean isRefund = false;
        OrderRefund orderRefund = auditRefundOrderSencodDTO.getOrderRefund();
        // A null audit flag throws here, because equals is called on the flag itself. Only the
        // exact success key counts as approval; every other value is treated as a rejection.
        if(auditRefundOrderSencodDTO.getAuditFlag().equals(RefundStatusEnum.REFUND_AUDIT_SUCCESS.getKey())){
            orderOptLogBiz.saveOrderOptLogNew("提交退单审核通过", auditRefundOrderSencodDTO.getOrderInfo(), null,
                    String.format("主单号:%s,退单号：%s,退单数量:%d",orderRefund.getOrderNo(),orderRefund.getRefundNo(),orderRefund.getRefundNum()), onlineUser.getId(), false);
            // The approval is logged before the ski-park refund runs, so the log entry is written
            // even if the handler later returns false.
            isRefund = b2CSkiTicketOrderHandler.doRefundSkiPark(auditRefundOrderSencodDTO.getOrderRefundDetails(),orderRefund,auditRefundOrderSencodDTO.getOrderInfo());
        }else {
            // The failed status and the reject reason are written onto the OrderRefund object
            // carried in the DTO.
            orderRefund.setStatus(RefundStatusEnum.REFUND_TICKET_FAIL.getKey());
            orderRefund.setRejectReason(auditRefundOrderSencodDTO.getRejectReason());
            // An empty reject reason is logged with a fixed fallback word, so the log text is
            // never blank.
            orderOptLogBiz.saveOrderOptLogNew(String.format("提交退单审核被驳回,理由:%s", StrUtil.isEmpty(orderRefund.getRejectReason()) ? "无" : orderRefund.getRejectReason()), auditRefundOrderSencodDTO.getOrderInfo(), null,
                    String.format("主单号:%s,退单号：%s,退单数量:%d",orderRefund.getOrderNo(),orderRefund.getRefundNo(),orderRefund.getRefundNum()), onlineUser.getId(), false);
        }
        return isRefund;
    }

    @Override
    OrderRefund doRejectSecondConfirm(SecondConfirmDTO secondConfirmDTO) {
        // Returns null, so this hook produces no refund record.
        return null;
    }

    @Override
    void doEndorseOrder(EndorseOrderSecondDTO endorseOrderSecondDTO) {

    }

    @Override
    public String getName() {
        // Returns the primary product value for the ski park.
        return ProductEnum.Primary.SKIPARK.getValue();
    }

    @Override
    public void auditEndorseOrder(AuditEndorseOrderDTO auditEndorseOrderDTO) {

    }
}
