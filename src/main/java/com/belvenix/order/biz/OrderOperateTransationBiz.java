/*
 * Closes, in one transaction, an order whose check-expiry task has come due. Every detail with
 * units left is marked fully checked, and shop orders have their goods marked delivered. The order
 * is then set to finished, and its points are recalculated before it is saved. The task row is
 * deleted at the end whether or not the order needed work, and the order is returned to the caller
 * in OrderOperateBiz.
 */
package com.belvenix.order.biz;

import com.belvenix.common.enums.SendStatusEnum;
import com.belvenix.common.enums.order.OrderCheckStatusEnum;
import com.belvenix.common.enums.order.OrderStatusEnum;
import com.belvenix.common.enums.product.ProductEnum;
import com.belvenix.common.enums.user.UserAdminEnum;
import com.belvenix.core.biz.BaseBiz;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.order.dao.OrderOperateMapper;
import com.belvenix.order.entity.OrderCheck;
import com.belvenix.order.entity.OrderCheckLog;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderGoods;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.OrderOperate;
import com.xiaoleilu.hutool.util.CollectionUtil;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class OrderOperateTransationBiz extends BaseBiz<OrderOperateMapper, OrderOperate, Long> {
    @Autowired
    private OrderInfoBiz orderInfoBiz;
    @Autowired
    private OrderDetailBiz orderDetailBiz;
    @Autowired
    private OrderOptLogBiz orderOptLogBiz;
    @Autowired
    private OrderCheckBiz orderCheckBiz;
    @Autowired
    private OrderCheckLogBiz orderCheckLogBiz;
    @Autowired
    private OrderGoodsBiz orderGoodsBiz;
    
    @Transactional
    public OrderInfo updateCheckOverdueOrderTran(OrderOperate orderOperate) {
        OrderInfo orderInfo= orderInfoBiz.getByOrderNo(orderOperate.getOrderNo());
        //只处理未完成的
        if (!StringUtils.equals(orderInfo.getOrderStatus(), OrderStatusEnum.ORDER_FINSHED.getKey())) {
            List<OrderDetail> details = orderDetailBiz.listByOrderNo(orderInfo.getOrderNo());
            for (OrderDetail od : details) {
                //已经完全核销的将跳过
                if (od.getLeftAmount() <= 0L) {
                    continue;
                }
                OrderCheck oc = orderCheckBiz.getByOrderDetailNo(od.getOrderDetailNo());
                // Whatever is left is checked in one step and added to both the check record and
                // the detail.
                Long checkNum = od.getLeftAmount();
                //存在检票信息的核销并增加核销日志
                if (oc != null) {
                    oc.setCheckNum(oc.getCheckNum() + checkNum);
                    oc.setCheckStatus(OrderCheckStatusEnum.CHECKED.getKey());//完全核销
                    oc.setCheckType("0");
                    orderCheckBiz.update(oc);
                    // The log records the left amount as both of its counts, under the admin user
                    // id and name taken from UserAdminEnum.
                    OrderCheckLog ocl = new OrderCheckLog(orderInfo.getOrderNo(), od.getOrderDetailNo(), oc.getId(),
                            null, checkNum, checkNum, new Date(), Long.valueOf(Long.parseLong(UserAdminEnum.ADMIN_ID.getKey())), UserAdminEnum.ADMIN_NAME.getKey(), "过期自动核销。", null, "2", "0");
                    orderCheckLogBiz.insert(ocl);
                    orderOptLogBiz.saveOrderOptLog("过期自动核销", orderInfo, od.getOrderDetailNo(), String.format("订单号:%s，子单号：%s，自动核销", orderInfo.getOrderNo(), od.getOrderDetailNo()), Long.parseLong(UserAdminEnum.ADMIN_ID.getKey()));
                }
                // The detail is closed even when it has no check record. Only the check record
                // update and the two log entries depend on one existing.
                od.setCheckStatus(OrderCheckStatusEnum.CHECKED.getKey());
                // For example, a detail with 2 checked and 3 left ends with 5 checked and 0 left.
                od.setCheckAmount(od.getCheckAmount() + checkNum);
                od.setLeftAmount(0L);
                orderDetailBiz.update(od);
            }
            
            // 商城订单，将商品发货状态改为已发货
            if (orderInfo.getOrderType().equals(ProductEnum.Primary.SHOP.getValue())) {
                List<OrderGoods> orderGoodsList = orderGoodsBiz.getOrderGoods(orderInfo.getOrderNo());
                // An empty goods list, or any item not in the not-delivered state, throws. That
                // ends the method before the task is deleted.
                if (CollectionUtil.isEmpty(orderGoodsList)) {
                    throw new BusinessException("订单明细为空!");
                }
                orderGoodsList.forEach((t) -> {
                    if (!SendStatusEnum.DELIVER_NO.getKey().equals(t.getStatus())) {
                        throw  new BusinessException("商品已发货!");
                    }
                    t.setStatus(SendStatusEnum.DELIVER_YES.getKey());
                    orderGoodsBiz.update(t);
                });
            }
            
            orderInfo.setOrderStatus(OrderStatusEnum.ORDER_FINSHED.getKey());
            orderInfo.setCheckStatus(OrderCheckStatusEnum.CHECKED.getKey());
            // calcPoints returns the order object that is then saved, so the recalculated points
            // are written together with the finished status.
            orderInfo = orderInfoBiz.calcPoints(orderInfo);
            orderInfoBiz.update(orderInfo);
        }
        delete(orderOperate);
        return orderInfo;
    
    }
}
