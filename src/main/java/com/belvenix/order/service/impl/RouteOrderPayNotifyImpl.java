/*
 * Settles the payment-success notice for route orders by loading every order that shares the
 * notice's pay order number and, in one transaction, marking each one paid, successful and waiting
 * for check. For each order it writes an operation log, inserts one check row per detail, and
 * applies an overdue-check operation when the detail's rate code leads to an "isOverDueCheck"
 * rule. It then saves a payment flow record built by getTicketFlow, deletes the pending
 * pay-overdue order, pushes promoted orders through Redis and queues an SMS through RabbitMQ.
 * getName supplies the business-type key that identifies this notifier.
 */
package com.belvenix.order.service.impl;

import com.belvenix.common.enums.msg.MsgEnum;
import com.belvenix.common.enums.msg.MsgTemplateEnum;
import com.belvenix.common.enums.order.OrderCheckStatusEnum;
import com.belvenix.common.enums.order.OrderStatusEnum;
import com.belvenix.common.enums.order.OrderSyncEnum;
import com.belvenix.common.enums.order.OrderSyncTypeEnum;
import com.belvenix.common.enums.pay.PayBussinessTypeEnum;
import com.belvenix.common.enums.pay.PayStatusEnum;
import com.belvenix.common.enums.pay.TransTypeEnum;
import com.belvenix.dto.msg.MsgSendDto;
import com.belvenix.mq.sender.RabbitMsgSender;
import com.belvenix.order.biz.OrderCheckBiz;
import com.belvenix.order.biz.OrderDetailBiz;
import com.belvenix.order.biz.OrderInfoBiz;
import com.belvenix.order.biz.OrderOperateBiz;
import com.belvenix.order.biz.OrderOptLogBiz;
import com.belvenix.order.biz.OrderSyncBiz;
import com.belvenix.order.entity.OrderCheck;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.OrderSync;
import com.belvenix.order.entity.PayOrderDO;
import com.belvenix.order.service.PayNotifyService;
import com.belvenix.pay.api.PayService;
import com.belvenix.product.route.biz.RoutePlanBiz;
import com.belvenix.product.route.entity.RoutePlan;
import com.belvenix.pwb.biz.FlowOrderInfoBiz;
import com.belvenix.pwb.entity.FlowOrderInfo;
import com.belvenix.ratecode.biz.RatecodeBiz;
import com.belvenix.ratecode.biz.RuleInfoBiz;
import com.belvenix.ratecode.biz.RuleProductBiz;
import com.belvenix.ratecode.entity.Ratecode;
import com.belvenix.ratecode.entity.RuleInfo;
import com.belvenix.ratecode.entity.RuleProduct;
import com.belvenix.redis.RedisHelper;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class RouteOrderPayNotifyImpl implements PayNotifyService {

	private static final Logger log = LoggerFactory.getLogger(RouteOrderPayNotifyImpl.class);

	@Autowired
	private OrderInfoBiz orderInfoBiz;
	@Autowired
	private OrderOptLogBiz orderOptLogBiz;
	@Autowired
	private OrderDetailBiz orderDetailBiz;
	@Autowired
	private OrderCheckBiz orderCheckBiz;
	@Autowired
	private RuleProductBiz ruleProductBiz;
	@Autowired
	private RatecodeBiz ratecodeBiz;
	@Autowired
	private RoutePlanBiz routePlanBiz;
	@Autowired
	private RuleInfoBiz ruleInfoBiz;
	@Autowired
	private RabbitMsgSender rabbitMsgSender;
	@Autowired
	private OrderOperateBiz orderOperateBiz;
	@Autowired
	private FlowOrderInfoBiz flowOrderInfoBiz;
	@Autowired
	private OrderSyncBiz orderSyncBiz;
	@Autowired
	private PayService payService;
	@Autowired
	private RedisHelper redisHelper;

	@Override
	public String getName() {
		// Identifies this notifier by the route-order-pay business type key.
		return PayBussinessTypeEnum.ROUTE_ORDER_PAY.getKey();
	}

	/**
	 * rollbackFor = Exception.class makes checked exceptions roll back too, so a failure on any
	 * order undoes the database writes made for every order in this call.
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	public void payNotice(PayOrderDO payOrderDO) {
		// Several orders can share one pay order number, so a single notice settles the whole
		// list; an empty list makes the method do nothing.
		List<OrderInfo> orderInfos = orderInfoBiz.getOrderInfoByPayOrderNo(payOrderDO.getPayOrderNo());
		boolean syncFlag = false;
		String zybProductCode = "";
		for (OrderInfo orderInfo : orderInfos) {
			// A repeated notice is detected by the PAID status. The return leaves the whole
			// method, so orders after this one in the list are skipped while earlier ones keep
			// their updates.
			if (StringUtils.equals(orderInfo.getPayStatus(), PayStatusEnum.PAID.getKey())) { // 1.重复通知时，判断订单状态是否已支付
				return;
			}
			orderOptLogBiz.saveOrderOptLogNew("支付成功", orderInfo, null,
					"订单" + orderInfo.getOrderNo() + "支付成功", orderInfo.getBuyerId(), true);

			orderInfo.setPayStatus(PayStatusEnum.PAID.getKey()); // 更新订单状态为支付成功
			// Pay time and type come from the notice and are set on this same object before
			// getTicketFlow reads them back below.
			orderInfo.setPayTime(payOrderDO.getPayTime());
			orderInfo.setPayType(payOrderDO.getPayType());
			orderInfo.setCheckStatus(OrderCheckStatusEnum.WAIT_CHECK.getKey()); // 订单待核销
			orderInfo.setOrderStatus(OrderStatusEnum.ORDER_SUCCESS.getKey()); // 订单成功
			orderInfoBiz.update(orderInfo);

			List<OrderDetail> details = orderDetailBiz.listByOrderNo(orderInfo.getOrderNo());
			// Each detail gets a check row carrying its amount and the WAIT_CHECK status, matching
			// the order-level status set above.
			for (OrderDetail detail : details) {
				// 订单核销表数据
				orderCheckBiz.insert(new OrderCheck(detail.getId(), detail.getOrderDetailNo(), detail.getOrderNo(),
						detail.getAmount(), 0L, "0", detail.getOrderType()));

				detail.setCheckStatus(OrderCheckStatusEnum.WAIT_CHECK.getKey());

				// A missing plan is only logged; the detail is still updated and processing
				// continues.
				RoutePlan routeplan = routePlanBiz.get(detail.getModelId());
				if (null == routeplan) {
					log.info("研学游产品未找到{}", detail.getRateId());
				}
				orderDetailBiz.update(detail);

				// 浮动属性检票
				Ratecode ratecode = ratecodeBiz.getByRateCode(detail.getRateCode());
				// A rate code is expected for every detail. Its sold-rule code decides whether the
				// overdue check applies: empty means no rule, otherwise the rule product and its
				// "isOverDueCheck" rule must both be found.
				String ruleSoldCode = ratecode.getRuleSoldCode();
				// 不为空时使用售卖规则
				if (org.apache.commons.lang.StringUtils.isNotEmpty(ruleSoldCode)) {
					RuleProduct ruleProductByCode = ruleProductBiz.getRuleProductByCode(ruleSoldCode);
					if (null != ruleProductByCode) {
						// 获取产品一对一的规则
						RuleInfo ruleInfo = ruleInfoBiz.getInfoByProdIdCode(ruleProductByCode.getId(),
								"isOverDueCheck");
						if (ruleInfo != null) {
							// This runs once per qualifying detail, so an order with three details
							// that all meet the rule calls insertCheckOverOperate three times for
							// the same order.
							orderInfoBiz.insertCheckOverOperate(ratecode.getId(), orderInfo);
						}
					}
				}

			}
			// 流水表同步
			FlowOrderInfo flowInfo = getTicketFlow(orderInfo);
			flowOrderInfoBiz.saveFlowInfo(flowInfo);
			// Removes the order's pending pay-overdue entry now that the order is paid.
			orderOperateBiz.deletePayOverdueOrder(orderInfo.getOrderNo());

			// 有推广码时推送订单至全员营销
			OrderDetail orderDetail = details.get(0);
			log.info("研学游订单全员营销推广码:{}", orderDetail.getPromoteCode());
			// The literal-first equals keeps a null code from throwing; both empty and null skip
			// the push.
			if (("").equals(orderDetail.getPromoteCode()) || null == orderDetail.getPromoteCode()) {
			} else {
				log.info("推送订单:{}至全员营销", orderDetail.getOrderNo());
				redisHelper.send("orderNo", orderDetail.getOrderNo());
			}
			if (syncFlag) {
				insertOrderSync(orderInfo, details);
			} else {
				// The SMS is queued only when a contact mobile is present. The message is sent
				// without delay, uses the route pre-order template and passes the order itself as
				// the template object.
				if (orderInfo.getLinkMobile() != null && !"".equals(orderInfo.getLinkMobile())) {
					MsgSendDto msgSendDto = new MsgSendDto();
					// 发送短信
					msgSendDto.setMobile(orderInfo.getLinkMobile());
					msgSendDto.setDelay(false);
					msgSendDto.setStatus(MsgEnum.SMS.getValue());
					msgSendDto.setObj(orderInfo);
					msgSendDto.setTemplateCode(MsgTemplateEnum.SmsEnum.PRE_ORDER_ROUTE.getValue());
					msgSendDto.setMsgType(MsgTemplateEnum.SMS.getValue());
					rabbitMsgSender.sendMessage(msgSendDto);
					log.info("组装完成订单发送短信方法");
					// The second log entry is written only after the message has been handed to
					// the sender.
					orderOptLogBiz.saveOrderOptLogNew("发送短信成功", orderInfo,
						null, "订单" + orderInfo.getOrderNo() + "预订成功", orderInfo.getBuyerId(), true);
				}
			}
		}
	}

	/**
	 * Inserts a waiting order-sync record of type SYNC_ORDER using the first detail's number, so
	 * the detail list must not be empty.
	 */
	public void insertOrderSync(OrderInfo orderInfo, List<OrderDetail> orderDetails) {
		orderSyncBiz.insert(new OrderSync(orderInfo.getId(), orderInfo.getOrderNo(),
				orderDetails.get(0).getOrderDetailNo(), null, 0l, OrderSyncTypeEnum.SYNC_ORDER.getKey(),
				orderInfo.getOrderType(), OrderSyncEnum.SYNC_WAIT.getKey(), "zyb"));
	}

	/**
	 * Maps the paid order into a payment flow record. The branch number is fetched from PayService
	 * by pay order number, and the amount and quantity are the order's final paid sum and amount.
	 */
	private FlowOrderInfo getTicketFlow(OrderInfo orderInfo) {
		FlowOrderInfo flowOrderInfo = new FlowOrderInfo();
		flowOrderInfo.setOrderNo(orderInfo.getOrderNo()); //订单号
		flowOrderInfo.setOrderId(orderInfo.getId()); //订单id
		flowOrderInfo.setAccountType(orderInfo.getAccountType()); //账户类型
		flowOrderInfo.setOrderType(orderInfo.getOrderType()); //产品
		flowOrderInfo.setWayType(orderInfo.getWayType()); //交易类型
		flowOrderInfo.setPayType(orderInfo.getPayType()); //支付方式
		flowOrderInfo.setTransNo(orderInfo.getPayOrderNo());//支付订单号
		flowOrderInfo.setTransType(TransTypeEnum.PAY.getKey()); //交易方式
		flowOrderInfo.setTransTime(orderInfo.getPayTime()); //交易时间
		flowOrderInfo.setTransSum(orderInfo.getFinalPaySum()); //交易金额
		flowOrderInfo.setTransNum(orderInfo.getAmount()); //交易数量
		flowOrderInfo.setTransBanch(payService.queryTransNo(orderInfo.getPayOrderNo())); //分支订单号
		flowOrderInfo.setRemark(orderInfo.getRemark());
		return flowOrderInfo;
	}

}
