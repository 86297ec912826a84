/*
 * Keeps the records that track syncing orders to third-party platforms. It creates them in the
 * waiting state, finds them by order and detail number or by business type and channel, and
 * updates them after each send attempt. A failed attempt appends to the failure text and raises
 * the send count; once the count reaches three, the record gets status "2", while a success sets
 * the success status. canRefundForCombo uses the same records to block refunds until every record
 * of an order is synced, and clearOrderSync deletes records by modify time.
 */
package com.belvenix.order.biz;

import com.belvenix.common.enums.OrderTeamTypeEnum;
import com.belvenix.common.enums.order.OrderSyncEnum;
import com.belvenix.core.biz.BaseBiz;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.order.dao.OrderSyncMapper;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.OrderSync;
import com.belvenix.sys.param.biz.SysParamBiz;
import com.xiaoleilu.hutool.date.DateUtil;
import com.xiaoleilu.hutool.util.StrUtil;

import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 订单同步记录
 * </p>
 *
 */
@Service
public class OrderSyncBiz extends BaseBiz<OrderSyncMapper, OrderSync, Long> {
    private final static Logger logger = LoggerFactory.getLogger(OrderSyncBiz.class);
    @Autowired
    private SysParamBiz sysParamBiz;
    @Autowired
    private OrderInfoBiz orderInfoBiz;

    /**
     * 获取订单同步记录数据
     *
     * @param orderNo       订单号
     * @param orderDetailNo 订单明细号
     * @return
     */
    public OrderSync getByOrderNoAndOrderDetailNo(String orderNo, String orderDetailNo) {
        if (StringUtils.isBlank(orderNo) || StringUtils.isBlank(orderDetailNo))
            throw new BusinessException("订单号或订单明细号无效。");
        OrderSync orderSync = new OrderSync();
        orderSync.setOrderNo(orderNo);
        OrderInfo orderInfo = this.orderInfoBiz.getByOrderNo(orderNo);
        // The detail number narrows the query only for common-team orders. For any other team
        // type, or when the order is not found, the match is by order number alone.
        if (null != orderInfo && StrUtil.equals(orderInfo.getTeamType(), OrderTeamTypeEnum.COMMON.getKey())) // 普通团队
            orderSync.setOrderDetailNo(orderDetailNo);
        try {
            // Any exception from selectOne is reported as there being more than one sync record.
            return selectOne(orderSync);
        } catch (Exception e) {
            throw new BusinessException("存在多条订单同步记录。");
        }
    }

    /**
     * 根据订单号  查询同步列表
     *
     * @param orderNo
     * @return
     */
    public List<OrderSync> listSyncByOrderNo(String orderNo) {
        OrderSync orderSync = new OrderSync();
        orderSync.setOrderNo(orderNo);
        return list(orderSync);
    }


    public List<OrderSync> listByOrderNoAndBustype(String orderNo, String busType, String syncPlatForm) {
        OrderSync orderSync = new OrderSync();
        orderSync.setOrderNo(orderNo);
        orderSync.setBnsType(busType);
        orderSync.setSyncChannel(syncPlatForm);
        // Both list methods fix the sync type to "1"; the park variant also filters on
        // modelDependId.
        orderSync.setSyncType("1");
        return list(orderSync);
    }

    public List<OrderSync> listByOrderSyncForPark(String orderNo, String busType, String syncPlatForm, Long modelDependId) {
        OrderSync orderSync = new OrderSync();
        orderSync.setOrderNo(orderNo);
        orderSync.setBnsType(busType);
        orderSync.setSyncChannel(syncPlatForm);
        orderSync.setSyncType("1");
        orderSync.setModelDependId(modelDependId);
        return list(orderSync);
    }

    /**
     * 根据团队类型和同步类型  查询同步列表
     *
     * @param teamType
     * @param syncType
     * @return
     */
    public List<OrderSync> listOrderSyncs(String teamType, String syncType) {
        return mapper.listOrderSyncs(teamType, syncType);
    }

    /**
     * 查询所有未同步的第三方订单
     *
     * @return
     */
    public List<OrderSync> listNoSyncs() {
        return mapper.listNoSyncs();
    }

    /**
     * 根据同步渠道 查询未同步的第三方订单
     *
     * @return
     */
    public List<OrderSync> listNoSyncs(String syncChannel) {
        return mapper.listNoSyncs(syncChannel);
    }

    public List<OrderSync> listNoSyncsHotel(String orderStatus, String syncChannel,String syncType,String ... busType) {
        // busType is a varargs array passed to the mapper as is, so callers can give any number of
        // business types.
        return mapper.listNoSyncsHotel(orderStatus, syncChannel, syncType,busType);
    }

    /**
     * 更新同步订单状态 异常
     *
     * @param orderSync 订单同步记录
     * @param e
     */
    public void updateSyncOrderError(OrderSync orderSync, Exception e) {
        String failReason = "系统错误!请联系管理员";
        // The stored reason is e's message, and the attempt is always recorded as unsuccessful.
        failReason = e.getMessage();
        updateSyncOrder(orderSync, failReason, false);
    }

    /**
     * 更新同步订单状态，失败三次后置为失败
     *
     * @param orderSync 订单同步记录
     * @param msg 错误原因
     */
    public void updateSyncOrder(OrderSync orderSync, String msg, Boolean isSucees) {
        orderSync.setSyncTime(new Date());
        if (!isSucees) {

            // Each failure appends the previous text, ".", the attempt number, ":" and the
            // message. For example, a record with reason "a" and sendNum 2 that fails with "b"
            // becomes "a.2:b", its sendNum becomes 3, and since 3 >= 3 its status is set to "2".
            // sendNum must be non-null here.
            orderSync.setFailReason(Objects.toString(orderSync.getFailReason()) + "." + orderSync.getSendNum() + ":" + msg);
            orderSync.setSendNum(orderSync.getSendNum() + 1l);
            if (orderSync.getSendNum() >= 3l) {
                orderSync.setStatus("2");
            }
        } else {
            // A success neither changes sendNum nor clears the failure text.
            orderSync.setStatus(OrderSyncEnum.SYNC_SUCCESS.getKey());
        }
        // Only non-null fields are written, by id, so the record must carry its id. syncTime is
        // refreshed on every call, whether the attempt succeeded or failed.
        updateSelectiveById(orderSync);
    }

    /**
     * 判断组合产品是否可退 如果组合产品存在未成功的就不让退款
     *
     * @param orderNo
     * @return
     */
    public List<OrderSync> canRefundForCombo(String orderNo) {
        List<OrderSync> syncs = listSyncByOrderNo(orderNo);
        syncs.forEach(
                x -> {
                    // The first record not in the success status throws, which blocks the refund.
                    // An order with no sync records passes and gets an empty list back.
                    if (!x.getStatus().equals(OrderSyncEnum.SYNC_SUCCESS.getKey())) {
                        throw new BusinessException("订单尚未同步到第三方平台,请稍后重试");
                    }
                }
        );
        return syncs;
    }

    public OrderSync saveOrderSync(String orderNo, String syncType, String bnsType, String teamType) {
        OrderSync orderSync = new OrderSync();
        orderSync.setOrderNo(orderNo);
        orderSync.setSyncType(syncType);
        orderSync.setTeamType(teamType);
        // Starting sendNum at 0 is what lets updateSyncOrder add to it without a null check. The
        // object returned is the one that save gives back.
        orderSync.setSendNum(0l);
        orderSync.setBnsType(bnsType);
        orderSync.setStatus(OrderSyncEnum.SYNC_WAIT.getKey());
        orderSync = save(orderSync);
        return orderSync;
    }
    /**
     * 删除三个月前的订单同步信息
     *
     */
    public void clearOrderSync() {
        // The cutoff is three calendar months before now, formatted by hutool's formatDate as a
        // date without a time. Rows are cleared by comparing their modify time against this
        // cutoff.
        String date = DateUtil.formatDate(DateUtil.offsetMonth(new Date(),-3));
        mapper.clearOrderSyncByModifyTime(date);
    }

}
