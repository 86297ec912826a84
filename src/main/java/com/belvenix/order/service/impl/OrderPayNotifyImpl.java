/*
 * Handles a payment-success notice for order payments: every order linked to the pay order number
 * is loaded, and each tourist-account order is marked paid and waiting for check. payNotice drives
 * the loop, and touristPay writes the check records, barcodes, settlement flow row and expiry
 * task, using getTicketFlow to build the flow row from the order it has just updated. An SMS is
 * then queued and, for web or wap cinema orders, an email row. All of it runs in one transaction
 * that rolls back on any exception, so an already-paid order undoes the writes for every order in
 * the same notice.
 */
package com.belvenix.order.service.impl;

import com.belvenix.common.enums.RealNameCheckedTypeEnum;
import com.belvenix.common.enums.WayTypeEnum;
import com.belvenix.common.enums.msg.MsgEnum;
import com.belvenix.common.enums.msg.MsgTemplateEnum;
import com.belvenix.common.enums.msg.OrderMsgEnum;
import com.belvenix.common.enums.order.CheckTypeEnum;
import com.belvenix.common.enums.order.OrderAccountTypeEnum;
import com.belvenix.common.enums.order.OrderCheckStatusEnum;
import com.belvenix.common.enums.order.OrderStatusEnum;
import com.belvenix.common.enums.order.PrintFlagEnum;
import com.belvenix.common.enums.order.TicketKindEnum;
import com.belvenix.common.enums.pay.PayBussinessTypeEnum;
import com.belvenix.common.enums.pay.PayStatusEnum;
import com.belvenix.common.enums.pay.PayTypeEnum;
import com.belvenix.common.enums.pay.TransTypeEnum;
import com.belvenix.common.enums.product.ProductEnum;
import com.belvenix.common.enums.sysparam.SysParamEnum;
import com.belvenix.core.entity.Entity;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.dto.msg.MsgSendDto;
import com.belvenix.leaguer.biz.LeaguerDetailBiz;
import com.belvenix.leaguer.entity.LeaguerDetail;
import com.belvenix.mq.sender.RabbitMsgSender;
import com.belvenix.order.biz.OrderChangeLogBiz;
import com.belvenix.order.biz.OrderCheckBiz;
import com.belvenix.order.biz.OrderDetailBiz;
import com.belvenix.order.biz.OrderDetailModelBiz;
import com.belvenix.order.biz.OrderInfoBiz;
import com.belvenix.order.biz.OrderOperateBiz;
import com.belvenix.order.biz.OrderOptLogBiz;
import com.belvenix.order.biz.TktTradeBarcodeBiz;
import com.belvenix.order.dto.RealNameDTO;
import com.belvenix.order.entity.OrderChangeLog;
import com.belvenix.order.entity.OrderCheck;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderDetailModel;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.OrderOperate;
import com.belvenix.order.entity.PayOrderDO;
import com.belvenix.order.factory.PwOrderFactory;
import com.belvenix.order.service.PayNotifyService;
import com.belvenix.pay.api.PayService;
import com.belvenix.pwb.biz.FlowOrderInfoBiz;
import com.belvenix.pwb.entity.FlowOrderInfo;
import com.belvenix.pwb.entity.TktTradeBarcode;
import com.belvenix.pwb.service.TktFlowService;
import com.belvenix.sys.msg.biz.SysNotifyQueueBiz;
import com.belvenix.sys.msg.entity.SysNotifyQueue;
import com.xiaoleilu.hutool.date.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class OrderPayNotifyImpl implements PayNotifyService{
	private static final Logger log = LoggerFactory.getLogger(OrderPayNotifyImpl.class);
	@Autowired
	private OrderInfoBiz orderInfoBiz;
	@Autowired
	private OrderOptLogBiz orderOptLogBiz;
	@Autowired
	private RabbitMsgSender rabbitMsgSender;
	@Autowired
	private LeaguerDetailBiz leaguerDetailBiz;
	@Autowired
	private SysNotifyQueueBiz sysNotifyQueueBiz;
	@Autowired
	private PayService payService;
	@Autowired
	private OrderDetailBiz orderDetailBiz;
	@Autowired
	private OrderDetailModelBiz orderDetailModelBiz;
	@Autowired
	private PwOrderFactory pwOrderFactory;
	@Autowired
	private TktTradeBarcodeBiz tktradeBarcodeBiz;
	@Autowired
	private OrderCheckBiz orderCheckBiz;
	@Autowired
	private TktFlowService tktFlowService;
	@Autowired
	private OrderOperateBiz  orderOperateBiz;
	@Autowired
    private OrderChangeLogBiz orderChangeLogBiz;
	@Autowired
	private FlowOrderInfoBiz flowOrderInfoBiz;
	/**
	 * Identifies this implementation by the order-pay business-type key.
	 */
	@Override
	public String getName() {
		return PayBussinessTypeEnum.ORDER_PAY.getKey();
	}

	/**
	 * If no order carries the pay order number, the loop has nothing to do and nothing is written.
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	public void payNotice(PayOrderDO payOrderDO) {

		log.info("支付成功开始消费处理订单,支付订单号{}",payOrderDO.getPayOrderNo());
		List<OrderInfo> orderInfos =orderInfoBiz.getOrderInfoByPayOrderNo(payOrderDO.getPayOrderNo());
		for (OrderInfo orderInfo : orderInfos) {

			//散客支付
			if(orderInfo.getAccountType().equals(OrderAccountTypeEnum.TOURIST.getKey())) {
				//修改订单状态
				touristPay(orderInfo,payOrderDO);
				// The SMS is sent only when the link mobile is neither null nor empty; orders
				// without one still go on to the email step.
				if(null != orderInfo.getLinkMobile() && !"".equals(orderInfo.getLinkMobile())) {
					log.info("进入不同步订单发送短信方法3");

					// langType is always empty, so the message text ends with the language label
					// followed by nothing.
					String langType = "";

					// Gets the display label for the order's ticket kind, which is put at the
					// front of the SMS text.
					String piaoxing = TicketKindEnum.getValue(orderInfo.getTicketKind());

					// Keeps the original order text so it can be put back once the SMS has been
					// queued.
					String orderInfoStr = orderInfo.getOrderInfo();

					// Builds the SMS body as "kind label,original text,参观日期:" plus the start time
					// in yyyy-MM-dd HH:mm form. touristPay has already run, so it has not saved
					// this altered text.
					orderInfo.setOrderInfo(piaoxing+","+orderInfo.getOrderInfo()+",参观日期:"+
							DateUtil.format(orderInfo.getStartTime(),"yyyy-MM-dd HH:mm")+"语种："+langType);

					// B-kind tickets use the PRE_ORDER_TICKET_B template; every other kind uses
					// PRE_ORDER. The rest of the message is built the same way in both branches.
					if(TicketKindEnum.B_KIND.getKey().equals(orderInfo.getTicketKind())){
						//发送短信
						MsgSendDto msgSendDto=new MsgSendDto();
						msgSendDto.setMobile(orderInfo.getLinkMobile());
						msgSendDto.setDelay(false);
						msgSendDto.setStatus(MsgEnum.SMS.getValue());
						// The live order object is passed as the message payload, and its text is
						// put back right after sending.
						msgSendDto.setObj(orderInfo);
						msgSendDto.setOrderId(orderInfo.getId());
						msgSendDto.setTemplateCode(MsgTemplateEnum.SmsEnum.PRE_ORDER_TICKET_B.getValue());//模板代码
						msgSendDto.setMsgType(MsgTemplateEnum.SMS.getValue());

						rabbitMsgSender.sendMessage(msgSendDto);
						log.info("B类门票组装完成订单发送短信方法");

						// Restores the original text so the operation log below records the order
						// as it was stored.
						orderInfo.setOrderInfo(orderInfoStr);

						orderOptLogBiz.saveOrderOptLogNew("发送短信成功",orderInfo,null,"订单"+orderInfo.getOrderNo()+"发送短信成功",orderInfo.getBuyerId(),true);
					}else {
						//发送短信
						MsgSendDto msgSendDto=new MsgSendDto();
						msgSendDto.setMobile(orderInfo.getLinkMobile());
						msgSendDto.setDelay(false);
						msgSendDto.setStatus(MsgEnum.SMS.getValue());
						msgSendDto.setObj(orderInfo);
						msgSendDto.setOrderId(orderInfo.getId());
						msgSendDto.setTemplateCode(MsgTemplateEnum.SmsEnum.PRE_ORDER.getValue());//模板代码
						msgSendDto.setMsgType(MsgTemplateEnum.SMS.getValue());

						rabbitMsgSender.sendMessage(msgSendDto);
						log.info("组装完成订单发送短信方法");

						orderInfo.setOrderInfo(orderInfoStr);
						orderOptLogBiz.saveOrderOptLogNew("发送短信成功",orderInfo,null,"订单"+orderInfo.getOrderNo()+"发送短信成功",orderInfo.getBuyerId(),true);

					}

				}

				//是否是window或其他端支付完成需要发送邮件信息消息等
				if(!WayTypeEnum.WINDOW.getKey().equals(orderInfo.getWayType())) {
					//判断产品类型
					if(orderInfo.getOrderType().equals(ProductEnum.Primary.CINEMA.getValue())) {
						//进入订单发送邮件轨迹  如果支付方式不是window窗口，发送邮件
						if(WayTypeEnum.WAP.getKey().equals(orderInfo.getWayType())||
								WayTypeEnum.WEB.getKey().equals(orderInfo.getWayType())
								) {
							log.info("进入订单发送邮件");
							MsgSendDto msgSendDto=new MsgSendDto();
							LeaguerDetail leaguerDetail = leaguerDetailBiz.getByLeaguerId(orderInfo.getBuyerId());
							// An email row is queued only for a buyer with a detail record that
							// has a non-empty email address; otherwise nothing is queued.
							if(leaguerDetail!=null && leaguerDetail.getEmail()!= null && !"".equals(leaguerDetail.getEmail())) {
								SysNotifyQueue notify =new SysNotifyQueue();
								notify.setAddress(leaguerDetail.getEmail());
								notify.setContent("预订成功发送邮件");
								notify.setFirstTime(new Date());//首次时间
								notify.setNotifyType(MsgEnum.EMAIL.getValue());//消息类型
								notify.setBnsNotifyType(OrderMsgEnum.BNS_TYPE_BUY.getValue());//业务消息类型
								// The row starts with a send count of 0 and send status "200", and
								// both its first time and its send time are set to now.
								notify.setSendNum(0L);
								notify.setOrderId(orderInfo.getId());//订单id
								notify.setSendStatus("200");
								notify.setSendTime(new Date());
								notify.setTitle("订票成功");
								sysNotifyQueueBiz.insert(notify);
								log.info("进入订单发送邮件轨迹记录");
							}
						}
						// Runs for every non-window cinema order, even when no email row was
						// queued because the way type or the email address did not qualify.
						orderOptLogBiz.saveOrderOptLogNew("发送邮件成功",orderInfo,null,"订单"+orderInfo.getOrderNo()+"支付成功",orderInfo.getBuyerId(),true);
					}
				}
			}else {
				// A non-tourist order is skipped, and the orders after it in the list are still
				// processed.
				continue;
			}
		}

	}


	/**
	 * Sets the order fields in memory only. They are written by orderInfoBiz.update, either in the
	 * replacement-ticket branch or at the end of the method.
	 */
	public void touristPay(OrderInfo orderInfo, PayOrderDO payOrderDO){
		orderInfo.setPayTime(payOrderDO.getPayTime());
		orderInfo.setPayType(payOrderDO.getPayType());
		//待核销
		orderInfo.setCheckStatus(OrderCheckStatusEnum.WAIT_CHECK.getKey());
		//支付订单号修改状态为需要出票
		orderInfo.setOrderStatus(OrderStatusEnum.ORDER_SUCCESS.getKey());
		orderInfo.setPrintFlag(PrintFlagEnum.NoOutTicket.getKey());

		orderInfo.setPayTypeView(payOrderDO.getPayTypeView());

		//更新补差换票记录的支付方式
		OrderChangeLog searchLog = new OrderChangeLog();
		// Finds the change-ticket logs whose new order is this order and copies the payment type
		// onto each one.
		searchLog.setNewOrderId(orderInfo.getId());
		List<OrderChangeLog> searchResult = orderChangeLogBiz.list(searchLog);

		log.info("查询补差换票,订单记录:{}条,订单ID:{}",searchResult.size(),orderInfo.getId());

		if(null != searchResult && searchResult.size() > 0){
			for (OrderChangeLog tempLog : searchResult) {
				tempLog.setOperateType(payOrderDO.getPayType());
				orderChangeLogBiz.update(tempLog);
			}

		}

		log.info("支付成功开始消费处理订单,更新订单成功，支付订单号{}",payOrderDO.getPayOrderNo());

		//如果是补差换票订单直接修改支付状态
		if(orderInfo.getOrderType().equals(ProductEnum.Primary.REPLACETICKET.getValue())){
			// Replacement-ticket orders stop here: they are marked paid and saved, without check
			// records, barcodes, a flow row or an expiry task.
			orderInfo.setPayStatus(PayStatusEnum.PAID.getKey());
			orderInfoBiz.update(orderInfo);
			log.info("补差订单{}支付成功",orderInfo.getOrderNo());
			return;
		}

		//生成检票信息并修改子订单状态
		List<TktTradeBarcode> tktTradeBarcodes = new ArrayList<TktTradeBarcode>();
		List<OrderDetail> orderDetails = orderDetailBiz.listByOrderNo(orderInfo.getOrderNo());
		orderDetails.forEach(orderDetail -> {
			// Each order detail gets one OrderCheck with its id, numbers, amount and order type,
			// and is then set to waiting for check.
			orderCheckBiz.insert(new OrderCheck(orderDetail.getId(), orderDetail.getOrderDetailNo(), orderDetail.getOrderNo(), orderDetail.getAmount(), 0L, "0", orderDetail.getOrderType()));
			orderDetail.setCheckStatus(OrderCheckStatusEnum.WAIT_CHECK.getKey());
			orderDetailBiz.update(orderDetail);
			log.info("子订单更新成功");

			log.info("------订单支付回调,子订单号-----"+orderDetail.getOrderDetailNo());
			// Each model returned for the detail yields one barcode, built by the factory from the
			// order, the detail and the model's ID card and contact name.
			List<OrderDetailModel>	teamLinkMs = orderDetailModelBiz.getOrderDetailModels(orderDetail.getOrderDetailNo() , SysParamEnum.BASE_STATUS_FALSE.getKey());
			int count = 0;
			for (OrderDetailModel orderDetailModel : teamLinkMs) {
				RealNameDTO realNameDTO = new RealNameDTO();
				realNameDTO.setIdNo(orderDetailModel.getMainIdcard());
				realNameDTO.setCardType(orderDetailModel.getMainIdcardType());
				realNameDTO.setName(orderDetailModel.getLinkMan());
				TktTradeBarcode tktTradeBarcode = pwOrderFactory.getCinemaTktTradeBarcode(orderInfo,orderDetail,null,realNameDTO);

				tktTradeBarcodes.add(tktTradeBarcode);
				count++;
			}
		});
		//B类门票保存检票条码
		if(TicketKindEnum.B_KIND.getKey().equals(orderInfo.getTicketKind())){
			log.info("保存检票条码信息，{}",tktTradeBarcodes.size());
			tktradeBarcodeBiz.saveBarCodes(tktTradeBarcodes);
		}
		//修改清除检票码状态
		OrderDetailModel updateModel = new OrderDetailModel();
		updateModel.setChecked(RealNameCheckedTypeEnum.CHECKED_0.getKey());
		updateModel.setCheckType(CheckTypeEnum.NO_CANCEL.getKey());
		updateModel.setOrderNo(orderInfo.getOrderNo());
		orderDetailModelBiz.updateModelsByOrderNo(updateModel);

		//生成交易流水
		Map<String,String> transMap = orderInfoBiz.getTransNoByNo(payOrderDO.getPayOrderNo());
		FlowOrderInfo flow = this.getTicketFlow(orderInfo,transMap.get("transNo"));
		// 插入流水表
		flowOrderInfoBiz.saveFlowInfo(flow);
		log.info("插入结算信息成功");
		//修改过期订单信息
		orderOperateBiz.deletePayOverdueOrder(orderInfo.getOrderNo());
		OrderOperate orderOperate = new OrderOperate();
		orderOperate.setOrderNo(orderInfo.getOrderNo());
		orderOperate.setOperateType("1");
		orderOperate.setOperateTime(orderInfo.getEndTime());
		orderOperate.setRemark("订单支付成功");
		orderOperateBiz.insert(orderOperate);
		log.info("订单支付成功,新增订单过期任务{}",orderInfo.getOrderNo());
		// The last argument is always true here, because payNotice calls this only for tourist
		// orders.
		orderOptLogBiz.saveOrderOptLogNew("支付成功",orderInfo,null,"订单"+orderInfo.getOrderNo()+"支付成功",orderInfo.getBuyerId(),orderInfo.getAccountType().equals(OrderAccountTypeEnum.TOURIST.getKey()));
		//判断当前状态是否为已支付
		if(StringUtils.equals(orderInfo.getPayStatus(), PayStatusEnum.PAID.getKey())){
			log.info("订单支付状态为已支付，无需再次处理，支付订单号{}",payOrderDO.getPayOrderNo());
			throw new BusinessException("订单支付状态为已支付，无需再次处理"+payOrderDO.getPayOrderNo());
		}
		orderInfo.setPayStatus(PayStatusEnum.PAID.getKey());
		orderInfoBiz.update(orderInfo);
		log.info("支付成功开始消费处理订单,日志保存成功{}",orderInfo.getPayOrderNo());
	};

	/**
	 * Reads the pay type and pay time that touristPay has already set, so it must be called after
	 * those assignments. If the pay type is null, the equals call throws.
	 */
	FlowOrderInfo getTicketFlow(OrderInfo orderInfo,String outTradeNo){
		FlowOrderInfo flow = new FlowOrderInfo();
		flow.setOrderNo(orderInfo.getOrderNo());
		flow.setOrderId(orderInfo.getId());
		flow.setAccountType(orderInfo.getAccountType());//账户类型
		flow.setOrderType(orderInfo.getOrderType());//订单类型
		flow.setWayType(orderInfo.getWayType());//渠道类型
		flow.setPayType(orderInfo.getPayType());
		flow.setTransNo(orderInfo.getPayOrderNo());
		flow.setTransType(TransTypeEnum.PAY.getKey());//交易类型:支付
		flow.setTransTime(orderInfo.getPayTime());//交易时间
		// The amount comes from the final paid sum, and the count comes from the order amount.
		flow.setTransSum(orderInfo.getFinalPaySum());
		flow.setTransNum(orderInfo.getAmount());
		// Cash payments use the pay order number as the batch value, and every other type uses the
		// external trade number. For example, a card payment whose map gave "T1" stores "T1".
		if(orderInfo.getPayType().equals(PayTypeEnum.CASH.getKey())){
			flow.setTransBanch(orderInfo.getPayOrderNo());
		}else{
			flow.setTransBanch(outTradeNo);
		}
		flow.setRemark(orderInfo.getRemark());
		return flow;
	}
}
