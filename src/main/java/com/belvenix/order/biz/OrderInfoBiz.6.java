package com.belvenix.order.biz;
import com.belvenix.common.enums.OrderTeamTypeEnum;
import com.belvenix.common.enums.RealNameCheckedTypeEnum;
import com.belvenix.common.enums.msg.MsgEnum;
import com.belvenix.common.enums.order.CheckTypeEnum;
import com.belvenix.common.enums.order.OrderCheckStatusEnum;
import com.belvenix.common.enums.order.OrderStatusEnum;
import com.belvenix.common.enums.order.XTicketKindEnum;
import com.belvenix.common.enums.pay.PayBussinessTypeEnum;
import com.belvenix.common.enums.pay.PayStatusEnum;
import com.belvenix.common.enums.product.ProductEnum;
import com.belvenix.common.enums.sysparam.SysParamEnum;
import com.belvenix.common.util.AssertUtil;
import com.belvenix.common.util.StringUtil;
import com.belvenix.common.util.SymmetricEncryptionUtil;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.core.model.DataGrid;
import com.belvenix.core.model.Page;
import com.belvenix.core.model.Params;
import com.belvenix.dto.msg.MsgSendDto;
import com.belvenix.mq.sender.RabbitMsgSender;
import com.belvenix.order.dao.OrderInfoMapper;
import com.belvenix.order.entity.OrderCheck;
import com.belvenix.order.entity.OrderCheckLog;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderDetailModel;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.OrderRefund;
import com.belvenix.order.entity.PayOrderDO;
import com.belvenix.order.entity.TktOrderLog;
import com.belvenix.order.service.OrderInfoService;
import com.belvenix.order.vo.OrderInfoVo;
import com.belvenix.pwb.biz.TktParkZoneBiz;
import com.belvenix.pwb.biz.TktTicketModelBiz;
import com.belvenix.pwb.entity.TktParkZone;
import com.belvenix.pwb.entity.TktTicketModel;
import com.belvenix.ratecode.biz.RatecodeBiz;
import com.belvenix.ratecode.entity.Ratecode;
import com.belvenix.redis.RedisHelper;
import com.belvenix.sys.param.biz.SysParamBiz;
import com.xiaoleilu.hutool.date.DatePattern;
import com.xiaoleilu.hutool.date.DateUtil;
import com.xiaoleilu.hutool.json.JSONUtil;
import com.xiaoleilu.hutool.util.CollectionUtil;
import com.xiaoleilu.hutool.util.StrUtil;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Order service layer. The insert, update and save overrides also publish the order number on the
 * "orderNo" channel for common-team park and combo orders.
 */
@Service("orderInfoBiz")
public class OrderInfoBiz extends OrderInfoService {
	/**
	 * The Constant log.
	 */
	private static final Logger log = LoggerFactory.getLogger(OrderInfoBiz.class);

	/**
	 * The order opt log biz.
	 */
	@Autowired
	private OrderOptLogBiz orderOptLogBiz;

	/**
	 * The order detail biz.
	 */
	@Autowired
	private OrderDetailBiz orderDetailBiz;

	/**
	 * The order check biz.
	 */
	@Autowired
	private OrderCheckBiz orderCheckBiz;

	/**
	 * The order refund biz.
	 */
	@Autowired
	private OrderRefundBiz orderRefundBiz;

	@Autowired
	private OrderDetailModelBiz orderDetailModelBiz;

	@Autowired
	private RatecodeBiz ratecodeBiz;

	/**
	 * The sys param biz.
	 */
	@Autowired
	private SysParamBiz sysParamBiz;

	/**
	 * The order check log biz.
	 */
	@Autowired
	private OrderCheckLogBiz orderCheckLogBiz;

	/**
	 * The redis helper.
	 */
	@Autowired
	private RedisHelper redisHelper;

	/**
	 * The rabbit msg sender.
	 */
	@Autowired
	private RabbitMsgSender rabbitMsgSender;

	@Autowired
	protected TktTicketModelBiz tktTicketModelBiz;

	@Autowired
	private TktParkZoneBiz tktParkZoneBiz;
	@Autowired
	private TktOrderLogBiz tktOrderLogBiz;

	/**
	 * 统计某个时间段内购买人在各渠道下的订单数
	 * @Title: getValidOrderNumByBuyer
	 *
	 * @param startTime
	 *            开始时间
	 * @param endTime
	 *            结束时间
	 * @param idCard
	 *            身份证
	 * @param mobile
	 *            手机号
	 * @param rateCodes
	 *            交易渠道码
	 * @return the valid order num by buyer
	 */
	public int getValidOrderNumByBuyer(String startTime, String endTime, String idCard, String mobile, String rateCodes,
			String corpCode) {
		log.info("getValidOrderNumByBuyer请求开始,开始时间:" + System.currentTimeMillis());
		if (StringUtils.isBlank(startTime))
			throw new BusinessException("开始时间为空！");
		if (StringUtils.isBlank(endTime))
			throw new BusinessException("结束时间为空！");
		if (StringUtils.isBlank(rateCodes))
			throw new BusinessException("渠道码不能为空！");
		Date start = DateUtil.parse(startTime);
		Date end = DateUtil.parse(endTime);
		// Equal start and end times are accepted.
		if (start.after(end))
			throw new BusinessException("开始时间晚于结束时间！");

		OrderInfo orderInfo = new OrderInfo();
		orderInfo.setStartTime(start);
		orderInfo.setEndTime(end);
		if (StringUtils.isNotEmpty(idCard))
			orderInfo.setLinkIdcard(idCard);
		if (StringUtils.isNotEmpty(mobile))
			orderInfo.setLinkMobile(mobile);
		int orderNum = 0;
		// Duplicate channel codes are dropped, so "A,B,A" queries A and B once each. Entries are
		// not trimmed, so " B" is looked up as written.
		String[] rateCodeArr = rateCodes.split(",");
		Set<String> rateCodeSet = new HashSet<String>(Arrays.asList(rateCodeArr));
		for (Object rateCode : rateCodeSet) {
			// Blank entries and codes with no matching Ratecode add nothing to the count.
			if (StringUtils.isBlank((CharSequence) rateCode))
				continue;
			Ratecode ratecode = ratecodeBiz.getByRateCode((String) rateCode);
			if (ratecode == null)
				continue;
			// The same query object is reused, so only the id changes per channel while the time,
			// id card and mobile filters stay fixed.
			orderInfo.setId(ratecode.getId());
			orderNum += ((OrderInfoMapper) mapper).getOrderNumByIdOrTeleByBuyer(orderInfo);
		}
		log.info("getValidOrderNumByBuyer请求开始,结束时间:" + System.currentTimeMillis());
		return orderNum;
	}

	/**
	 * Only refunds with status "7" are subtracted. Example: order sum 100, a status-7 refund of 30
	 * and another refund of 20 give a final pay sum of 70. The passed instance is modified and
	 * returned.
	 */
	public OrderInfo calcPoints(OrderInfo orderInfo) {
		List<OrderRefund> orderRefundList = orderRefundBiz.getByOrderNo(orderInfo.getOrderNo());
		BigDecimal refundSum = BigDecimal.ZERO;
		for (OrderRefund orderRefund : orderRefundList) {
			if (StringUtils.equals(orderRefund.getRefundStatus(), "7")) {
				refundSum = refundSum.add(orderRefund.getRefundSum());
			}
		}
		orderInfo.setFinalPaySum(orderInfo.getOrderSum().subtract(refundSum));
		return orderInfo;
	}

	/**
	 * 完结智游宝订单
	 * @Title: overOrder
	 * @param orderNo
	 *            主单号
	 * @param checkNum
	 *            智游宝回传检票数量
	 */
	@Transactional
	public void overOrder(String orderNo, Long checkNum) {
		// Any status other than "5" is rejected. The order then moves to "6".
		OrderInfo orderInfo = this.getByOrderNo(orderNo);
		AssertUtil.notNull(orderInfo, "订单信息不存在");
		if (!StringUtils.equals(orderInfo.getOrderStatus(), "5")) {
			throw new BusinessException("不是成功订单");
		}
		if (StringUtils.equals(orderInfo.getOrderStatus(), "6")) {
			throw new BusinessException("订单已完结");
		}
		orderInfo.setOrderStatus("6");
		this.update(orderInfo);// 更新主单完结状态

		OrderDetail orderDetail = new OrderDetail();
		orderDetail.setOrderNo(orderInfo.getOrderNo());
		List<OrderDetail> orderDetails = orderDetailBiz.list(orderDetail);
		for (OrderDetail orderDetail1 : orderDetails) {
			// Each detail's amount must equal checkNum on its own, not the sum across details.
			// Example: two details of 3 each pass with checkNum 3. A null checkNum always fails
			// here.
			if (!orderDetail1.getAmount().equals(checkNum)) {
				throw new BusinessException("订单总数与智游宝回传检票数量不一致");
			}
			orderDetail1.setCheckStatus("2");
			orderDetail1.setLeftAmount(0L);
			orderDetail1.setCheckAmount(checkNum);
			orderDetailBiz.update(orderDetail1);
			//保存日志
			orderOptLogBiz.saveOrderOptLog("智游宝订单完结", orderInfo, null,
					"订单明细" + orderDetail1.getOrderDetailNo() + "核销数量" + checkNum, null);

			//单独保存检票
			OrderCheck orderCheck = orderCheckBiz.getByOrderDetailNo(orderDetail1.getOrderDetailNo());
			// Details without a check record are finished without a check log.
			if (orderCheck != null) {
				orderCheck.setCheckNum(checkNum);
				orderCheck.setCheckStatus("2");
				orderCheckBiz.update(orderCheck);
				OrderCheckLog checkLog = new OrderCheckLog();
				checkLog.setCheckNo(orderCheck.getCheckNo());
				checkLog.setCheckNum(checkNum);
				checkLog.setCheckStatus(orderCheck.getCheckStatus());
				checkLog.setCheckTime(new Date());
				checkLog.setNeedCheckNum(orderCheck.getNeedCheckNum());
				checkLog.setOrderDetailNo(orderCheck.getOrderDetailNo());
				checkLog.setOrderNo(orderCheck.getOrderNo());
				orderCheckLogBiz.insert(checkLog);
			}

		}

	}

	/**
	 * Do update link mans.
	 *
	 * @param orderNo
	 *            the order no
	 * @param orderDetailNo
	 *            the order detail no
	 * @param idCards
	 *            the id cards
	 */
	@Transactional
	public void doUpdateLinkMans(String orderNo, String orderDetailNo, String[] idCards) {
		OrderInfo orderInfo = this.getByOrderNo(orderNo);
		if (orderInfo == null) {
			throw new BusinessException("主单不存在");
		}
		// With no id cards or no detail number, every real-name model of every detail in the order
		// is marked checked.
		if (idCards == null || idCards.length <= 0 || orderDetailNo == null) {
			List<OrderDetail> orderdetails = orderDetailBiz.listByOrderNo(orderNo);
			for (OrderDetail orderDetail : orderdetails) {
				List<OrderDetailModel> olmlist = orderDetailModelBiz
						.getOrderDetailModelByOrderDetailNo(orderDetail.getOrderDetailNo());
				for (OrderDetailModel orderDetailModel : olmlist) {
					orderDetailModel.setChecked(SysParamEnum.BASE_STATUS_TRUE.getKey());
					orderDetailModelBiz.update(orderDetailModel);
				}
			}
		} else {
			for (String idCard : idCards) {
				OrderDetailModel orderDetailModel = new OrderDetailModel();
				orderDetailModel.setIdcardNo(idCard);
				orderDetailModel.setOrderDetailNo(orderDetailNo);
				List<OrderDetailModel> orderDetailModellist = orderDetailModelBiz.list(orderDetailModel);
				// Only the first model matching each id card is marked. Id cards with no match are
				// ignored.
				if (orderDetailModellist != null && orderDetailModellist.size() > 0) {
					OrderDetailModel odm = orderDetailModellist.get(0);
					odm.setChecked(SysParamEnum.BASE_STATUS_TRUE.getKey());
					orderDetailModelBiz.update(odm);
				}
			}
		}
	}

	/**
	 * ESB订单线上检票
	 * 
	 * @param orderNo
	 * @param orderDetailNo
	 * @param checkNum
	 * @param orderDetailModelList
	 * @param parkCode
	 */
	@Transactional(rollbackFor = Exception.class)
	public void checkEsbOrder(String orderNo, String orderDetailNo, Long checkNum,
			List<OrderDetailModel> orderDetailModelList, String parkCode) {
		OrderInfo orderInfo = this.getByOrderNo(orderNo);
		AssertUtil.notNull(orderInfo, "订单信息不存在");
		OrderDetail orderDetail = orderDetailBiz.getbyOrderDetailNo(orderDetailNo);
		AssertUtil.notNull(orderDetail, "订单信息不存在");
		if (StringUtils.equals(orderDetail.getCheckStatus(), OrderCheckStatusEnum.CHECKED.getKey())) {
			throw new BusinessException("该子订单已检票");
		}
		// Checking more than the remaining amount is rejected. Checking exactly the remainder is
		// allowed.
		if (orderDetail.getLeftAmount() < checkNum) {
			throw new BusinessException(
					"核销数量大于剩余数量,剩余数量:" + orderDetail.getLeftAmount() + ",核销数量:" + checkNum);
		}

		// Using up this detail's remainder marks the whole main order finished and checked,
		// whatever its other details hold.
		if (orderDetail.getLeftAmount().longValue() == checkNum.longValue()) {
			orderInfo.setOrderStatus(OrderStatusEnum.ORDER_FINSHED.getKey());// 订单完结
			orderInfo.setCheckStatus(OrderCheckStatusEnum.CHECKED.getKey());
			orderDetail.setCheckStatus(OrderCheckStatusEnum.CHECKED.getKey());
			this.update(orderInfo);
		} else {
			orderDetail.setCheckStatus(OrderCheckStatusEnum.CHECKING.getKey());
		}
		// Amounts change only after the status is chosen, so the comparison above uses the
		// pre-check remainder. Example: left 5, check 2 gives CHECKING, left 3 and 2 more checked.
		orderDetail.setCheckAmount(orderDetail.getCheckAmount() + checkNum);
		orderDetail.setLeftAmount(orderDetail.getLeftAmount() - checkNum);
		orderDetailBiz.update(orderDetail);//子单保存检票状态

		if (CollectionUtil.isNotEmpty(orderDetailModelList)) {
			for (OrderDetailModel orderDetailModel : orderDetailModelList) {
				// Models already typed ISSUE_CANCEL keep their type and get no ticket log, but are
				// still marked checked below. Every other model writes one log with amount 1.
				if (!CheckTypeEnum.ISSUE_CANCEL.getKey().equals(orderDetailModel.getCheckType())) {
					orderDetailModel.setCheckType(CheckTypeEnum.check_CANCEL.getKey());

					TktOrderLog entity = new TktOrderLog();
					entity.setServiceCode(orderDetail.getCorpCode());
					entity.setOrderId(orderDetail.getOrderId());
					entity.setTradeType(SysParamEnum.TRADE_TYPE2_4.getKey());
					entity.setTicketId(orderDetail.getModelId());
					entity.setRateCode(orderDetail.getRateCode());
					entity.setRateName(orderDetail.getRateName());
					entity.setTicketModelPrice(orderDetail.getPrice());
					entity.setAmount(1L);
					entity.setPaySum(orderDetailModel.getExplainSum());
					entity.setPayGateway(orderInfo.getPayType());
					entity.setRemark("线上检票");
					// Account type must parse as a number. Otherwise NumberFormatException rolls
					// the whole check back, since rollbackFor covers Exception.
					entity.setTicketTypeFlag(Long.parseLong(orderInfo.getAccountType()));
					entity.setBalanceFlag(SysParamEnum.BASE_STATUS_FALSE.getKey());
					entity.setTransNo(orderInfo.getOrderNo());
					// An unknown park code leaves the park name and id unset on the log.
					TktParkZone tktParkZone = tktParkZoneBiz.getByCode(parkCode);
					if (tktParkZone != null) {
						entity.setParkName(tktParkZone.getParkName());
						entity.setParkId(tktParkZone.getParkId());
					}

					TktTicketModel ticket = tktTicketModelBiz.getByRateCode(orderDetail.getModelCode());
					String ticketModelKind = ticket.getTicketKind();
					entity.setTicketModelKind(ticketModelKind);
					entity.setTicketKindName(XTicketKindEnum.getValue(ticketModelKind));
					entity.setWayType(orderInfo.getWayType());
					tktOrderLogBiz.insert(entity);
				}
				orderDetailModel.setChecked(RealNameCheckedTypeEnum.CHECKED_1.getKey());
			}
			// One batch write stores both the check type and checked flag changes for all models.
			orderDetailModelBiz.updateBatch(orderDetailModelList);

		}

		orderOptLogBiz.saveOrderOptLog("【ESB订单线上检票】", orderInfo, null, String.format("主单号:%s,订单明细：%s,核销数量:%d",
				orderInfo.getOrderNo(), orderDetail.getOrderDetailNo(), checkNum), null);
	}

	/**
	 * Confirm grid.
	 *
	 * @param entity
	 *            the entity
	 * @param page
	 *            the page
	 *            
	 * @return the data grid<order info>
	 */
	public DataGrid<OrderInfo> confirmGrid(OrderInfo entity, Page page) {
		return selectPage(this.getMethodName(), Params.create().add(entity), page);
	}

	@Override
	public void insert(OrderInfo entity) {
		// The parent write runs first, so the order is persisted before its number is published.
		super.insert(entity);
		// Only COMMON team orders of type PARK or COMBO are published. All others return right
		// after the write.
		if (!StrUtil.equals(entity.getTeamType(), OrderTeamTypeEnum.COMMON.getKey())) {
			return;
		} else if (ProductEnum.Primary.PARK.getValue().equals(entity.getOrderType())
				|| ProductEnum.Primary.COMBO.getValue().equals(entity.getOrderType())) {
			redisHelper.send("orderNo", entity.getOrderNo());
		}
	}

	@Override
	public void update(OrderInfo entity) {
		super.update(entity);
		if (!StrUtil.equals(entity.getTeamType(), OrderTeamTypeEnum.COMMON.getKey())) {
			return;
		} else if (ProductEnum.Primary.PARK.getValue().equals(entity.getOrderType())
				|| ProductEnum.Primary.COMBO.getValue().equals(entity.getOrderType())) {
			redisHelper.send("orderNo", entity.getOrderNo());
		}
	}

	@Override
	public OrderInfo save(OrderInfo entity) {
		OrderInfo orderInfo = super.save(entity);

		if (!StrUtil.equals(entity.getTeamType(), OrderTeamTypeEnum.COMMON.getKey())) {
			return orderInfo;
		} else if (ProductEnum.Primary.PARK.getValue().equals(entity.getOrderType())
				|| ProductEnum.Primary.COMBO.getValue().equals(entity.getOrderType())) {
			redisHelper.send("orderNo", entity.getOrderNo());
		}

		return orderInfo;
	}

	public List<OrderInfo> getOrderInfoByPayOrderNo(String payOrderNo) {
		OrderInfo entity = new OrderInfo();
		entity.setPayOrderNo(payOrderNo);
		return this.list(entity);
	}

	/**
	 * 预支付前校验
	 * 
	 * @param payOrder
	 * @param paySum
	 */
	public void validateBeforePay(PayOrderDO payOrder, BigDecimal paySum) {
		if (StringUtils.isBlank(payOrder.getPayOrderNo())) {
			throw new BusinessException("订单号为空，支付失败。");
		}
		AssertUtil.notNull(payOrder, "订单异常，支付失败。");
		// IC order payments skip the amount match. compareTo ignores scale, so 10.0 matches 10.00.
		if (!PayBussinessTypeEnum.IC_ORDER_PAY.getKey().equals(payOrder.getBusinessType())) {
			if (paySum.compareTo(payOrder.getPaySum()) != 0) {
				throw new BusinessException("请求支付金额与订单实际金额不符，支付失败。");
			}
		}

		List<OrderInfo> orderInfos = getOrderInfoByPayOrderNo(payOrder.getPayOrderNo());
		// Every main order under the pay order must still be waiting for payment. One cancelled or
		// already paid order blocks the whole payment.
		for (OrderInfo orderInfo : orderInfos) {
			if (orderInfo.getOrderStatus().equals(OrderStatusEnum.ORDER_PAY_OVER.getKey())) {
				throw new BusinessException("订单已取消，无法支付。");
			}
			if (!orderInfo.getPayStatus().equals(PayStatusEnum.WAIT.getKey())) {
				throw new BusinessException("订单已支付，无法再次支付。");
			}
		}
	}

	public void updateDxSyncSuccess(String orderNo, String externalOrderNo, String checkNo) {
		OrderInfo orderInfo = this.getByOrderNo(orderNo);
		AssertUtil.notNull(orderInfo, "主订单信息不存在");
		// Combo main orders keep their own external number. Only TICKET-type details receive the
		// external number.
		if (!orderInfo.getOrderType().equals(ProductEnum.Primary.COMBO.getValue())) {
			orderInfo.setExternalOrderNo(externalOrderNo);
		}
		this.update(orderInfo);
		List<OrderDetail> orderDetails = orderDetailBiz.listByOrderNo(orderNo);
		orderDetails.forEach(orderDetail -> {
			if (orderDetail.getModelType().equals(ProductEnum.Second.TICKET.getValue())) {
				orderDetail.setExternalOrderNo(externalOrderNo);
				orderDetailBiz.update(orderDetail);
			}
		});

		//入园短信
		Boolean flag = orderInfo.getOrderType().equals(ProductEnum.Primary.PARK.getValue())
				|| orderInfo.getOrderType().equals(ProductEnum.Primary.COMBO.value());
		log.info("准备发送短信：" + flag);
		if (flag) {
			log.info("进入发短信方法");
			// Any failure while building or queuing the SMS is logged and swallowed, so the
			// external number updates above are kept.
			try {
				String qrUrl = sysParamBiz.getParamValue(SysParamEnum.QRCODE_CHECK_URL.getKey())
						+ SymmetricEncryptionUtil.encrypt(orderNo);//加密
				MsgSendDto msgSendVo = new MsgSendDto();
				msgSendVo.setMsgType(MsgEnum.SMS.getValue());//短信类别
				msgSendVo.setDelay(false);//不走延迟队列
				msgSendVo.setStatus(MsgEnum.SmsEnum.PRE_ORDER_UNSYNC_PARK.getValue());
				msgSendVo.setMobile(orderInfo.getLinkMobile());
				OrderInfoVo orderInfoVo = new OrderInfoVo();
				// Properties are copied before the code URL and travel date are set, so those two
				// values are not overwritten by the copy.
				BeanUtils.copyProperties(orderInfo, orderInfoVo);
				log.info("orderInfo" + JSONUtil.toJsonStr(orderInfo));
				log.info("orderInfoVo" + JSONUtil.toJsonStr(orderInfoVo));
				orderInfoVo.setCodeUrl(StringUtil.generateShortUrl(qrUrl));
				// The travel date is the order start time formatted as a plain date (yyyy-MM-dd).
				orderInfoVo.setTravelDate(DateUtil.format(orderInfoVo.getStartTime(), DatePattern.NORM_DATE_FORMAT));//入园日期
				msgSendVo.setObj(orderInfoVo);
				msgSendVo.setOrderId(orderInfo.getId());
				log.info("同步门票成功，准备调用mq发送短信：" + msgSendVo.getMobile() + msgSendVo.getObj().toString());
				rabbitMsgSender.sendMessage(msgSendVo);
			} catch (Exception e) {
				log.info(e.getMessage());
				e.printStackTrace();
			}

			// This log entry is written even when sending the message failed above.
			orderOptLogBiz.saveOrderOptLog("订单短信初始化", orderInfo, null, "订单" + orderNo + "短信初始化成功", null);
		}

	}

}
