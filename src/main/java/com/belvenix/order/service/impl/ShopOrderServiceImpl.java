/*
 * Supplies the shop-product hooks of the shared order service base class. Save and refund requests
 * are routed by their order flag to the B2C or B2B shop handler, and refund audits are decided
 * here, with approvals passed to the B2C handler's shop refund. getName returns the SHOP primary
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
import com.belvenix.order.handler.b2b.B2BShopOrderHandler;
import com.belvenix.order.handler.b2c.B2CShopOrderHandler;
import com.xiaoleilu.hutool.util.StrUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 商城产品
 */
@Service
public class ShopOrderServiceImpl extends BaseOrderServiceImpl {


    /**
     * Only two channel handlers exist here, so the shop flow accepts just the "lotsC" and "lotsB"
     * flags.
     */
    @Autowired
    private B2CShopOrderHandler b2CShopOrderHandler;
    @Autowired
    private B2BShopOrderHandler b2BShopOrderHandler;

    @Override
    OrderInfo doSaveOrder(PreOrderProductDTO preOrderProductDTO, PreOrderManDTO preOrderManDTO,PayOrderDO payOrderDO) {
        OrderInfo orderInfo = null;
        // "lotsC" saves through the B2C handler and "lotsB" through the B2B handler. Any other
        // flag, including "cms", raises BusinessException, and a null flag throws
        // NullPointerException from the string switch.
        switch (preOrderProductDTO.getOrderFlag()) {
            case "lotsC":
                orderInfo = b2CShopOrderHandler.saveOrder(preOrderProductDTO, preOrderManDTO,payOrderDO);
                break;
            case "lotsB":
                orderInfo = b2BShopOrderHandler.saveOrder(preOrderProductDTO, preOrderManDTO,payOrderDO);
                break;
            default:
                throw new BusinessException("渠道来源错误");
        }
        return orderInfo;
    }

    @Override
    Boolean doRefundOrder(RefundOrderSecondDto refundOrderSecondDto) {
        // Each case returns the handler's result directly, and flags other than the two listed
        // raise BusinessException.
        switch (refundOrderSecondDto.getOrderFlag()){
            case "lotsC":
                return b2CShopOrderHandler.refundOrder(refundOrderSecondDto);
            case "lotsB":
                return b2CShopOrderHandler.refundOrder(refundOrderSecondDto);
            default:
                throw new BusinessException("渠道来源错误");
        }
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
        // The audit flag must not be null. Only REFUND_AUDIT_SUCCESS approves, and any other value
        // follows the rejection branch.
        if(auditRefundOrderSencodDTO.getAuditFlag().equals(RefundStatusEnum.REFUND_AUDIT_SUCCESS.getKey())){
            orderOptLogBiz.saveOrderOptLogNew("提交退单审核通过",auditRefundOrderSencodDTO.getOrderInfo(),null,
                    String.format("主单号:%s,退单号：%s,退单数量:%d",orderRefund.getOrderNo(),
                            orderRefund.getRefundNo(),orderRefund.getRefundNum()),onlineUser.getId(),false);
            // The approval log is already written when this check runs. Orders synced to an
            // external platform are refused, with the platform named from SyncPlatformEnum.
            if(!auditRefundOrderSencodDTO.getSyncPlatForm().equals(SyncPlatformEnum.NO_SYNC.getKey())){
                throw new BusinessException(String.
                        format("对接了%s平台的暂时不支持退单", SyncPlatformEnum.getValue(auditRefundOrderSencodDTO.getSyncPlatForm())));
            }
            // The refund details, the refund and the order all come from the audit DTO, and the
            // handler's result is returned.
            isRefund = b2CShopOrderHandler.doRefundShop(auditRefundOrderSencodDTO.getOrderRefundDetails(),orderRefund
                    ,auditRefundOrderSencodDTO.getOrderInfo());
        }else{
            // A rejection sets REFUND_TICKET_FAIL and the reason on the DTO's refund and logs it,
            // writing 无 when the reason is empty; the method then returns false.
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

    @Override
    void doEndorseOrder(EndorseOrderSecondDTO endorseOrderSecondDTO) {

    }

    @Override
    public String getName() {
        return ProductEnum.Primary.SHOP.getValue();
    }

    @Override
    public void auditEndorseOrder(AuditEndorseOrderDTO auditEndorseOrderDTO) {

    }
}
