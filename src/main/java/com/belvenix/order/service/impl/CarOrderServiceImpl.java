/*
 * Handles orders for car products: saving and refunding are dispatched by the request's order flag
 * to a B2C or B2B car handler, and refund audits are approved or rejected here. On approval it
 * logs the decision and refunds according to the order's sync platform; on rejection it records
 * the reason on the refund. The logged-in user from the inherited user context is required for
 * audits, and logging uses the inherited order log component.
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
import com.belvenix.order.handler.b2b.B2BCarOrderHandler;
import com.belvenix.order.handler.b2c.B2CCarOrderHandler;
import com.xiaoleilu.hutool.util.StrUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * className：CarOrderServiceImpl
 *
 * @description: 车辆产品订单处理类
 */
@Service
public class CarOrderServiceImpl extends BaseOrderServiceImpl {

    /**
     * Handler for "lotsC" flagged orders; it also performs every car refund in this class,
     * including audited ones.
     */
    @Autowired
    private B2CCarOrderHandler b2CCarOrderHandler;

    @Autowired
    private B2BCarOrderHandler b2BCarOrderHandler;

    /**
     * Returns the value of ProductEnum.Primary.COMPANY as this service's name.
     */
    @Override
    public String getName() {
        return ProductEnum.Primary.COMPANY.getValue();
    }

    @Override
    OrderInfo doSaveOrder(PreOrderProductDTO preOrderProductDTO, PreOrderManDTO preOrderManDTO, PayOrderDO payOrderDO) {
        OrderInfo orderInfo = null;
        // The order flag picks the handler, e.g. "lotsB" goes to the B2B handler; matching is
        // exact and case-sensitive.
        switch (preOrderProductDTO.getOrderFlag()) {
            case "lotsC":
                orderInfo = b2CCarOrderHandler.saveOrder(preOrderProductDTO, preOrderManDTO, payOrderDO);
                break;
            case "lotsB":
                orderInfo = b2BCarOrderHandler.saveOrder(preOrderProductDTO, preOrderManDTO, payOrderDO);
                break;
            default:
                // Any other flag, such as "LOTSC", is rejected with a business exception instead
                // of returning null.
                throw new BusinessException("渠道来源错误");
        }
        return orderInfo;
    }

    @Override
    Boolean doRefundOrder(RefundOrderSecondDto refundOrderSecondDto) {
        Boolean isRefund;
        switch (refundOrderSecondDto.getOrderFlag()) {
            case "lotsC":
                isRefund = b2CCarOrderHandler.refundOrder(refundOrderSecondDto);
                break;
            case "lotsB":
                isRefund = b2CCarOrderHandler.refundOrder(refundOrderSecondDto);
                break;
            default:
                throw new BusinessException("渠道来源错误");
        }
        return isRefund;
    }

    @Override
    OrderRefund doRejectSecondConfirm(SecondConfirmDTO secondConfirmDTO) {
        return null;
    }

    @Override
    public void auditEndorseOrder(AuditEndorseOrderDTO auditEndorseOrderDTO) {

    }

    /**
     * Runs in a transaction that rolls back on any exception, so the approval log written below is
     * undone if the unsupported-platform exception is thrown.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    Boolean doAuditRefundOrder(AuditRefundOrderSencodDTO auditRefundOrderSencodDTO) {
        // Audits need a logged-in user, whose id is written into the operation log.
        OnlineUser loginUser = userContext.getOnlineUser();
        if (loginUser == null) {
            throw new BusinessException("请先登录");
        }
        // Stays false for rejections and for DX orders whose third-party notice has not succeeded.
        Boolean isRefund = false;
        OrderRefund orderRefund = auditRefundOrderSencodDTO.getOrderRefund();
        //通过
        if (auditRefundOrderSencodDTO.getAuditFlag().equals(RefundStatusEnum.REFUND_AUDIT_SUCCESS.getKey())) {
            //保存订单操作日志
            orderOptLogBiz.saveOrderOptLogNew("提交退单审核通过", auditRefundOrderSencodDTO.getOrderInfo(), null,
                    String.format("主单号:%s,退单号：%s,退单数量:%d", orderRefund.getOrderNo(), orderRefund.getRefundNo(), orderRefund.getRefundNum()), loginUser.getId(), false);
            //未对接
            if (auditRefundOrderSencodDTO.getSyncPlatForm().toUpperCase().equals(SyncPlatformEnum.NO_SYNC.getKey())) {
                // Not synced to any platform: the refund is carried out at once using the refund
                // details, refund record and order.
                isRefund = b2CCarOrderHandler.doRefundCar(auditRefundOrderSencodDTO.getOrderRefundDetails(), orderRefund,
                        auditRefundOrderSencodDTO.getOrderInfo());
            } else if (auditRefundOrderSencodDTO.getSyncPlatForm().toUpperCase().equals(SyncPlatformEnum.DX.getKey())) {//对接了DX平台
                // For DX the refund only runs once the third-party notice flag equals the refund
                // success key; otherwise nothing is refunded and false is returned.
                if (orderRefund.getThirdNoticeFlag().equals(RefundStatusEnum.REFUND_THIRD_SUCCESS.getKey())) {
                    isRefund = b2CCarOrderHandler.doRefundCar(auditRefundOrderSencodDTO.getOrderRefundDetails(), orderRefund,
                            auditRefundOrderSencodDTO.getOrderInfo());
                }
            } else {
                // Platforms other than none or DX cannot be refunded; the message names the
                // platform by looking up its display value.
                throw new BusinessException(String.format("对接了%s平台的暂时不支持退单", SyncPlatformEnum.getValue
                        (auditRefundOrderSencodDTO.getSyncPlatForm())));

            }
        } else {
            //保存驳回理由
            orderRefund.setStatus(RefundStatusEnum.REFUND_TICKET_FAIL.getKey());
            // The reason is set before logging, so the log text shows it or "无" when it is empty.
            orderRefund.setRejectReason(auditRefundOrderSencodDTO.getRejectReason());
            //保存订单操作日志
            orderOptLogBiz.saveOrderOptLogNew(String.format("提交退单审核被驳回,理由:%s", StrUtil.isEmpty(orderRefund.getRejectReason()) ? "无" :
                    orderRefund.getRejectReason()), auditRefundOrderSencodDTO.getOrderInfo(), null,
                    String.format("主单号:%s,退单号：%s,退单数量:%d", orderRefund.getOrderNo(), orderRefund.getRefundNo(), orderRefund.getRefundNum()), loginUser
                            .getId(), false);

        }

        // True only when an approved refund was carried out and the handler reported success.
        return isRefund;

    }

    @Override
    void doEndorseOrder(EndorseOrderSecondDTO endorseOrderSecondDTO) {

    }
}
