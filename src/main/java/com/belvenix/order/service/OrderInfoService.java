package com.belvenix.order.service;

import com.belvenix.core.biz.BaseBiz;
import com.belvenix.order.dao.OrderInfoMapper;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.OrderOperate;
import com.belvenix.order.entity.PayOrderDO;
import com.belvenix.order.vo.LinkManVo;
import com.belvenix.order.vo.OrderDetailVo;
import com.belvenix.order.vo.TransOrderVo;
import com.belvenix.order.vo.window.WindowParamVo;
import com.belvenix.pwb.vo.TktTransInfoVo;

import java.util.List;
import java.util.Map;

import org.springframework.transaction.annotation.Transactional;

/**
 * Abstract OrderInfo service with Long ids on top of BaseBiz; every query below is left to
 * subclasses.
 */
public abstract class OrderInfoService extends BaseBiz<OrderInfoMapper, OrderInfo, Long> {

    /**
     * 根据订单号获取订单信息
     *
     * @param orderNo
     * @return
     */
    public abstract OrderInfo getByOrderNo(String orderNo);

    /**
     * 取消订单
     *
     * @param orderId
     */
    @Transactional
    public abstract void updateCancelOrder(Long orderId);

    /**
     * Returns a string map rather than an entity for the given pay order number.
     */
    public abstract Map<String, String> getTransNoByNo(String payOrderNo);

    /**
     * Takes both the order id and the link men as JSON.
     */
    public abstract List<LinkManVo> getTicketByLinks(Long orderId, String linkMansJson);

    /**
     * 检查是否是未支付的订单
     *
     * @param opId
     * @param orderFlag
     * @return
     */
    public abstract Boolean getNoPayOrder(Long opId, String orderFlag);

    /**
     * 演出订单锁提
     *
     * @param orderInfo
     * @param userId
     */
    public abstract void lockCinemaOrder(OrderInfo orderInfo, Long userId);

    /**
     * 演出订单解锁
     *
     * @param orderInfo
     * @param userId
     */
    public abstract void unlockCinemaOrder(OrderInfo orderInfo, Long userId);

    /**
     * 存入替换票号日志
     *
     * @param oldOrderId
     */
    public abstract PayOrderDO saveReplaceTicket(Long oldOrderId, Long opId, String mac, String linkMansJson);

    /**
     * 更新向导人信息
     *
     * @param orderNo
     * @param guiderReturnNum
     */
    public abstract void updateTeamGuider(String orderNo, Long guiderReturnNum);

    /**
     * Times are passed as strings; their format is fixed by the implementation.
     */
    public abstract List<TransOrderVo> gettransOrders(String startTime, String endTime, Long sellerId);

    public abstract void doOperateOrder(OrderOperate orderOperate);

    public abstract List<OrderInfo> queryTransRecord(String startTime, String endTime, String orderNo, Long sellerId);

    public abstract List<OrderDetailVo> queryTransRecordDetailVos(String orderNo);

    /**
     * Returns a primitive int, so a count is always produced, never null.
     */
    public abstract int getPreOrderNum(Long sellerId, String beginTime, String endTime);

    public abstract Map<String, Object> queryTrans(WindowParamVo windowParamVo);

    public abstract TktTransInfoVo queryTransInfo(WindowParamVo windowParamVo);

    public abstract OrderInfo getOrderByCheckNo(String checkNo);

    /**
     * Takes no date, so "yesterday" is worked out by the implementation.
     */
    public abstract List<OrderInfo> queryYesterdayOrder();

    /**
     * Looks details up by order number, so it pairs with the OrderInfo entries returned by
     * queryYesterdayOrder.
     */
    public abstract List<OrderDetail> queryYesterdayOrderDetail(String orderNo);
}
