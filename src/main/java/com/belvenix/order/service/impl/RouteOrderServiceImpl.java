/*
 * Supplies the route-product hooks of the shared order service base class. Save and refund
 * requests are routed by their order flag to the B2C, B2B or CMS route handler, and refund audits
 * are decided here, with approvals passed to the B2C handler. getName returns the ROUTE primary
 * product value that identifies this implementation.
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
import com.belvenix.order.handler.b2b.B2BRouteOrderHandler;
import com.belvenix.order.handler.b2c.B2CRouteOrderHandler;
import com.belvenix.order.handler.cms.CmsRouteOrderHandler;
import com.xiaoleilu.hutool.util.StrUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 研学游前置处理
 */
@Service
public class RouteOrderServiceImpl extends BaseOrderServiceImpl {

    /**
     * One handler exists per sales channel, and the order flag on each request picks among them.
     */
    @Autowired
    B2BRouteOrderHandler b2BRouteOrderHandler;
    @Autowired
    B2CRouteOrderHandler b2CRouteOrderHandler;
    @Autowired
    CmsRouteOrderHandler cmsRouteOrderHandler;
    
    @Override
    public String getName() {
        return ProductEnum.Primary.ROUTE.getValue();
    }

    @Override
    OrderInfo doSaveOrder(PreOrderProductDTO preOrderProductDTO, PreOrderManDTO preOrderManDTO,PayOrderDO payOrderDO) {
        OrderInfo orderInfo = null;
        // The order flag selects the channel: "lotsC" goes to B2C, "lotsB" to B2B and "cms" to
        // CMS. Any other value raises BusinessException, and a null flag throws
        // NullPointerException from the string switch.
        switch (preOrderProductDTO.getOrderFlag()) {
            case "lotsC":
                orderInfo = b2CRouteOrderHandler.saveOrder(preOrderProductDTO, preOrderManDTO,payOrderDO);
                break;
            case "lotsB":
                orderInfo = b2BRouteOrderHandler.saveOrder(preOrderProductDTO, preOrderManDTO,payOrderDO);
                break;
            case "cms":
                orderInfo = cmsRouteOrderHandler.saveOrder(preOrderProductDTO, preOrderManDTO,payOrderDO);
                break;
            default:
                throw new BusinessException("渠道来源错误");
        }
        return orderInfo;
    }

    @Override
    Boolean doRefundOrder(RefundOrderSecondDto refundOrderSecondDto) {
        // Accepts the same flags as doSaveOrder, and each case returns the handler's result
        // directly.
        switch (refundOrderSecondDto.getOrderFlag()){
            case "lotsC":
                return b2CRouteOrderHandler.refundOrder(refundOrderSecondDto);
            case "lotsB":
                return b2CRouteOrderHandler.refundOrder(refundOrderSecondDto);
            case "cms":
                return cmsRouteOrderHandler.refundOrder(refundOrderSecondDto);
            default:
                throw new BusinessException("渠道来源错误");
        }
    }

    @Override
    void doEndorseOrder(EndorseOrderSecondDTO endorseOrderSecondDTO) {

    }

    @Override
    public void auditEndorseOrder(AuditEndorseOrderDTO auditEndorseOrderDTO) {

    }

    @Override
    Boolean doAuditRefundOrder(AuditRefundOrderSencodDTO auditRefundOrderSencodDTO) {
        // userContext and orderOptLogBiz come from the base class. An audit without a logged-in
        // user is refused before anything is logged.
        OnlineUser onlineUser = userContext.getOnlineUser();
        if (onlineUser == null) {
            throw new BusinessException("请先登录");
        }
        Boolean isRefund =false;
        OrderRefund orderRefund = auditRefundOrderSencodDTO.getOrderRefund();
        // The audit flag must not be null. Only REFUND_AUDIT_SUCCESS takes the approval path, and
        // every other value is treated as a rejection.
        if(auditRefundOrderSencodDTO.getAuditFlag().equals(RefundStatusEnum.REFUND_AUDIT_SUCCESS.getKey())){
            // The approval is logged before the platform check. For example, refund R1 of 2 items
            // on order A1 produces the text 主单号:A1,退单号：R1,退单数量:2.
            orderOptLogBiz.saveOrderOptLogNew("提交退单审核通过",auditRefundOrderSencodDTO.getOrderInfo(),null,
                    String.format("主单号:%s,退单号：%s,退单数量:%d",orderRefund.getOrderNo(),
                            orderRefund.getRefundNo(),orderRefund.getRefundNum()),onlineUser.getId(),false);
            // Orders synced to an external platform cannot be refunded here, and the error message
            // names that platform from SyncPlatformEnum.
            if(!auditRefundOrderSencodDTO.getSyncPlatForm().equals(SyncPlatformEnum.NO_SYNC.getKey())){
                throw new BusinessException(String.
                        format("对接了%s平台的暂时不支持退单", SyncPlatformEnum.getValue(auditRefundOrderSencodDTO.getSyncPlatForm())));
            }
            // The B2C route handler carries out the refund, and its result becomes the return
            // value.
            isRefund = b2CRouteOrderHandler.doRefundRoute(auditRefundOrderSencodDTO.getOrderRefundDetails(),orderRefund,auditRefundOrderSencodDTO.getOrderInfo());
        }else{
            // A rejection marks the refund REFUND_TICKET_FAIL with the given reason and logs it,
            // writing 无 when the reason is empty; isRefund stays false.
            orderRefund.setStatus(RefundStatusEnum.REFUND_TICKET_FAIL.getKey());
            orderRefund.setRejectReason(auditRefundOrderSencodDTO.getRejectReason());
            orderOptLogBiz.saveOrderOptLogNew(String.format("提交退单审核被驳回,理由:%s",StrUtil.
                            isEmpty(orderRefund.getRejectReason())?"无":orderRefund.getRejectReason()),auditRefundOrderSencodDTO.getOrderInfo(),null,
                    String.format("主单号:%s,退单号：%s,退单数量:%d",orderRefund.getOrderNo(),
                            orderRefund.getRefundNo(),orderRefund.getRefundNum()),onlineUser.getId(),false);
        }
        return isRefund;
    }

    @Override
    OrderRefund doRejectSecondConfirm(SecondConfirmDTO secondConfirmDTO) {

        return null;
    }


}
