/*
 * Provides static guards for refund requests. Each guard returns normally when the order, detail
 * or parameters pass and otherwise throws a BusinessException naming the order or detail number
 * and, where possible, the readable status.
 */
package com.belvenix.order.util;

import com.belvenix.common.constants.OrderConstants;
import com.belvenix.common.enums.order.OrderCheckStatusEnum;
import com.belvenix.common.enums.order.OrderPayFormEnum;
import com.belvenix.common.enums.order.OrderStatusEnum;
import com.belvenix.common.enums.pay.PayStatusEnum;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderInfo;

/**
 * 订单退款校验
 */
public class OrderRefundCheckUtil {
    /**
     * 校验订单状态
     */
    public static void checkOrderStatus(OrderInfo orderInfo) {
        // The readable status comes from the order status map, so a status without an entry prints
        // null in the message.
        if (!orderInfo.getOrderStatus().equals(OrderStatusEnum.ORDER_SUCCESS.getKey())) {
            throw new BusinessException(String.format("订单号%s %s!", orderInfo.getOrderNo(), OrderConstants.OrderStatus.orderStatusMap.get(orderInfo.getOrderStatus())));
        }
    }

    /**
     * 校验订单类型 是预付类型的， 才可以退款
     *
     * @param orderInfo
     */
    public static void checkPayFormIsPrePay(OrderInfo orderInfo, OrderDetail orderDetail) {
        // The paid and wait-check checks apply only to the carriage-prepaid pay form, and any
        // other form passes without them.
        if (orderInfo.getPayForm().equals(OrderPayFormEnum.CARRIAGE_PREPAID.getKey())) {
            if (!orderInfo.getPayStatus().equals(PayStatusEnum.PAID.getKey())) {
                throw new BusinessException(String.format("订单%s %s!", orderInfo.getOrderNo(), PayStatusEnum.getMap().get(orderInfo.getPayStatus())));
            }
            if (!orderDetail.getCheckStatus().equals(OrderCheckStatusEnum.WAIT_CHECK.getKey())) {
                throw new BusinessException(String.format("订单%s %s!", orderDetail.getOrderDetailNo(), OrderConstants.CheckStatus.checkStatusMap.get(orderDetail.getCheckStatus())));
            }
        }
    }

    /**
     * 校验退票数量是否满足
     *
     * @param refundNum        退票数量
     * @param alreadyRefundNum 已退票数量
     * @param sumNum           总可退
     */
    public static void checkRefundNumIsEnough(Long refundNum, Long alreadyRefundNum, Long sumNum, String orderNo, String orderDetailNo) {
        // The detail is reported as fully refunded before the count is checked; for example, with
        // sumNum 5 and alreadyRefundNum 5, this branch throws regardless of refundNum.
        if (alreadyRefundNum.equals(sumNum)) {
            throw new BusinessException(String.format("订单号为：%s,明细单号为：%s的订单全部被退掉，已无票可退!", orderNo, orderDetailNo));
        } else if ((refundNum + alreadyRefundNum) > sumNum) {
            throw new BusinessException(String.format("订单号为：%s,明细单号为：%s的订单超过可退数量%d!", orderNo, orderDetailNo, sumNum - alreadyRefundNum));
        }
    }

    /**
     * 校验是否传了实名制信息
     */
    public static void checkRealName(Long[] linkManIds) {
        if (linkManIds == null || linkManIds.length == 0) {
            throw new BusinessException("此退票规则是实名制的，需要传递实名制信息。");
        }
    }

    /**
     * 校验实名制退票人信息与退票数量是否一致
     *
     * @param linkManIds 退票人列表
     * @param refundNum  退票数
     */
    public static void checkRealNameAndRefundNum(Long[] linkManIds, Long refundNum) {
        if (linkManIds == null || linkManIds.length == 0) {
            throw new BusinessException("此退票规则是实名制的，需要传递实名制信息。");
        }
        // The Long refund count is unboxed and compared with the array length, so each refunded
        // ticket needs exactly one person id.
        if (refundNum != linkManIds.length) {
            throw new BusinessException("实名制退票人信息与退票数量不一致。");
        }
    }

    /**
     * 校验套票退票参数是否有效
     *
     * @param orderDetailNos 明细单号
     * @param refundNum      退票数量
     */
    public static void checkRefundComboParams(String[] orderDetailNos, Long refundNum) {
        if (orderDetailNos == null || orderDetailNos.length == 0) {
            throw new BusinessException("套票退票明细号不能为空!");
        }
        // A null count is caught before the unboxing comparison with zero, which would otherwise
        // throw.
        if (refundNum == null || refundNum == 0) {
            throw new BusinessException("套票退票数量不能为空!");
        }
        // Each combo detail number stands for one refunded ticket; for example, 3 detail numbers
        // need a refund count of 3.
        if (orderDetailNos.length != refundNum) {
            throw new BusinessException("套票退票明细号与数量不匹配!");
        }
    }

}
