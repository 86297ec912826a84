/*
 * Moves a goods order through shipping and receipt. Each call loads the order, requires the
 * success status and advances every goods row of the order to the next shipping state. It then
 * updates the first order detail and the order, and writes the logs. sendGoods must come before
 * receiveGoods: receipt refuses rows that are still undelivered, and shipping refuses rows that
 * have already left that state. Both methods are transactional, and BusinessException is
 * unchecked, so a failed check midway rolls back the rows already updated.
 */
package com.belvenix.order.biz;

import com.belvenix.common.enums.SendStatusEnum;
import com.belvenix.common.enums.order.OrderCheckStatusEnum;
import com.belvenix.common.enums.order.OrderStatusEnum;
import com.belvenix.common.enums.sysparam.SysParamEnum;
import com.belvenix.common.util.AssertUtil;
import com.belvenix.core.biz.BaseBiz;
import com.belvenix.core.context.OnlineUser;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.order.dao.OrderGoodsMapper;
import com.belvenix.order.entity.OrderCheckLog;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderGoods;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.springmvc.cache.LeaguerHelper;
import com.belvenix.springmvc.cache.UserHelper;
import com.belvenix.sys.param.biz.SysParamBiz;
import com.belvenix.sys.param.vo.SysParamVo;
import com.xiaoleilu.hutool.util.CollectionUtil;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class OrderGoodsBiz extends BaseBiz<OrderGoodsMapper, OrderGoods, Long> {

    @Autowired
    private OrderInfoBiz orderInfoBiz;

    @Autowired
    private OrderDetailBiz orderDetailBiz;

    @Autowired
    private OrderCheckBiz orderCheckBiz;

    @Autowired
    private OrderCheckLogBiz orderCheckLogBiz;
    
    @Autowired
	private OrderOperateBiz orderOperateBiz;
    
    @Autowired
 	private OrderOptLogBiz orderOptLogBiz;

    @Autowired
    private LeaguerHelper leaguerHelper;
    
    @Autowired
	private UserHelper userContext;

    @Autowired
  	private SysParamBiz sysParamBiz;
    
    /**
     * An order of several lines has one goods row per line, all sharing the order's shipping
     * state, so the first row stands for the order.
     */
    public OrderGoods getByOrderNo(String orderNo) {
        List<OrderGoods> orderGoodsList = getOrderGoods(orderNo);
        return orderGoodsList.isEmpty() ? null : orderGoodsList.get(0);
    }

    @Transactional
    public void sendGoods(Long orderId, String expressNo, String expressType) {
        // 保存发货快递信息
        OrderInfo orderInfo = orderInfoBiz.get(orderId);
        AssertUtil.notNull(orderInfo, "订单不存在!");
        // Only orders in the success status can ship; once receipt marks the order finished, this
        // check also stops any further shipping.
        if (!OrderStatusEnum.ORDER_SUCCESS.getKey().equals(orderInfo.getOrderStatus())) {
            throw new BusinessException("订单状态异常!");
        }
        OrderGoods orderGoods = new OrderGoods();
        orderGoods.setOrderNo(orderInfo.getOrderNo());
        List<OrderGoods> orderGoodsList = list(orderGoods);
        if (CollectionUtil.isEmpty(orderGoodsList)) {
            throw new BusinessException("订单明细为空!");
        }
        // The first row that is no longer undelivered aborts the call; rows updated earlier in the
        // loop are rolled back with the transaction.
        orderGoodsList.forEach(t -> {
            if(!SendStatusEnum.DELIVER_NO.getKey().equals(t.getStatus())){
                throw new BusinessException("商品已发货!");
            }
            t.setStatus(SendStatusEnum.DELIVER_YES.getKey());
            t.setExpressNo(expressNo);
            t.setExpressType(expressType);
            updateSelectiveById(t);
        });


        //保存订单明细信息
        List<OrderDetail> orderDetails = orderDetailBiz.listByOrderNo(orderInfo.getOrderNo());
        if (CollectionUtil.isEmpty(orderDetails)) {
            throw new BusinessException("订单明细为空!");
        }
        // Only the first detail is set to checking; any other details of the order keep their
        // status.
        OrderDetail orderDetail = orderDetails.get(0);
        orderDetail.setCheckStatus(OrderCheckStatusEnum.CHECKING.getKey());
        orderDetailBiz.update(orderDetail);

        // The order's check status takes the shipping enum's delivered key, not an
        // OrderCheckStatusEnum value.
        orderInfo.setCheckStatus(SendStatusEnum.DELIVER_YES.getKey());
        orderInfoBiz.update(orderInfo);
        OnlineUser onlineUser = userContext.getOnlineUser();
		
        //发货快递类型
        List<SysParamVo> sysParams = sysParamBiz.changeList(SysParamEnum.EXPRESS_TYPE.getKey());
        String company=null;
        // The company name comes from the EXPRESS_TYPE parameter whose key equals expressType, and
        // the last match wins. With no match it stays null and appears as "null" in the log text.
        for (SysParamVo sysParamVo : sysParams) {
            if(expressType.equals(sysParamVo.getKey())){
                company=sysParamVo.getValue();
            }
        }
        orderInfoBiz.insertCheckOverOperate(orderDetail.getRateId(),orderInfo);
		//保存操作日志
		 orderOptLogBiz.saveOrderOptLog("商品发货成功，待收货。", orderInfo,orderDetail.getOrderDetailNo(),
		 		String.format("主单号:%s,快递公司：%s,快递单号:%s",orderInfo.getOrderNo(),company,expressNo),onlineUser.getId());

    }


    @Transactional
    public void receiveGoods(Long orderId) {
        OrderInfo orderInfo = orderInfoBiz.get(orderId);
        AssertUtil.notNull(orderInfo, "订单不存在!");
        if (!OrderStatusEnum.ORDER_SUCCESS.getKey().equals(orderInfo.getOrderStatus())) {
            throw new BusinessException("订单状态异常!");
        }
        OrderGoods orderGoods = new OrderGoods();
        orderGoods.setOrderNo(orderInfo.getOrderNo());
        List<OrderGoods> orderGoodsList = list(orderGoods);
        if (CollectionUtil.isEmpty(orderGoodsList)) {
            throw new BusinessException("订单明细为空!");
        }
        orderGoodsList.forEach(t -> {
            // Only undelivered rows are refused, so rows already marked received pass and are set
            // again.
            if(SendStatusEnum.DELIVER_NO.getKey().equals(t.getStatus())){
                throw new BusinessException("商品未发货!");
            }
            t.setStatus(SendStatusEnum.RECEIVE_YES.getKey());
            updateSelectiveById(t);
        });


        //保存订单明细信息
        List<OrderDetail> orderDetails = orderDetailBiz.listByOrderNo(orderInfo.getOrderNo());
        if (CollectionUtil.isEmpty(orderDetails)) {
            throw new BusinessException("订单明细为空!");
        }
        OrderDetail orderDetail = orderDetails.get(0);
        orderDetail.setCheckStatus(OrderCheckStatusEnum.CHECKED.getKey());
        // The remaining amount becomes the checked amount and replaces any earlier value, then the
        // remaining amount is zeroed; for example, 3 left gives check 3 and left 0. The read must
        // happen before the reset.
        orderDetail.setCheckAmount(orderDetail.getLeftAmount());
        orderDetail.setLeftAmount(0L);

        // A finished order fails the success-status check, so a second receiveGoods call on the
        // same order is rejected.
        orderInfo.setOrderStatus(OrderStatusEnum.ORDER_FINSHED.getKey());
        // orderDetails.get(0) is the same object as orderDetail, so the changes above are what
        // gets saved.
        orderDetailBiz.update(orderDetails.get(0));
        orderInfoBiz.update(orderInfo);
        //写入核销记录 
        OrderCheckLog orderCheckLog = new OrderCheckLog();
        orderCheckLog.setCheckStatus(OrderCheckStatusEnum.CHECKED.getKey());
        orderCheckLog.setCheckTime(new Date());
        orderCheckLog.setCheckNum(orderDetail.getCheckAmount());
        orderCheckLog.setOrderDetailNo(orderDetail.getOrderDetailNo());
        orderCheckLog.setOrderNo(orderDetail.getOrderNo());
        orderCheckLogBiz.insert(orderCheckLog);
        //写入操作信息
		orderOptLogBiz.saveOrderOptLog("商品收货成功。", orderInfo,
				orderDetail.getOrderDetailNo(),
				String.format("主单号:%s",orderInfo.getOrderNo()),null);
    }

    public List<OrderGoods> getOrderGoods(String orderNo) {
    	OrderGoods entity=new OrderGoods();
    	entity.setOrderNo(orderNo);
        return list(entity);
    }
}
