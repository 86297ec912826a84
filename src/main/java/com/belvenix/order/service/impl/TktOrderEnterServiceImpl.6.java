package com.belvenix.order.service.impl;
import com.belvenix.common.enums.RealNameCheckedTypeEnum;
import com.belvenix.common.enums.order.OrderAccountTypeEnum;
import com.belvenix.common.enums.sysparam.SysParamEnum;
import com.belvenix.core.annotation.EnumBool;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.order.biz.OrderDetailBiz;
import com.belvenix.order.biz.OrderDetailModelBiz;
import com.belvenix.order.biz.OrderInfoBiz;
import com.belvenix.order.biz.OrderRefundBiz;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderDetailModel;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.handler.OrderHandler;
import com.belvenix.order.service.TktOrderEnterService;
import com.belvenix.order.vo.ConfirmPrintVo;
import com.belvenix.order.vo.ConfirmSumVo;
import com.belvenix.order.vo.LinkManVo;
import com.belvenix.pwb.biz.TktTicketModelBiz;
import com.belvenix.pwb.entity.TktTicketModel;
import com.xiaoleilu.hutool.util.StrUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Two entry points share the same pricing steps. agentPreDraft only reads and returns a preview.
 * confirmOrderLinkModels writes the chosen ticket types and the refund marks in one transaction.
 */
@Service
public class TktOrderEnterServiceImpl implements TktOrderEnterService, ApplicationContextAware, InitializingBean {
	private static final Logger log = LoggerFactory.getLogger(TktOrderEnterServiceImpl.class);

	@Autowired
	private OrderInfoBiz orderInfoBiz;

	@Autowired
	private OrderRefundBiz orderRefundBiz;

	@Autowired
	private OrderDetailBiz orderDetailBiz;

	@Autowired
	private OrderDetailModelBiz orderDetailModelBiz;

	@Autowired
	private TktTicketModelBiz tktTicketModelBiz;

	@Autowired
	private OrderHandler orderHandler;

	/**
	 * Preview only: the model rows are changed in memory, but no update call is made, so nothing
	 * is stored.
	 */
	@Override
	public ConfirmPrintVo agentPreDraft(String orderNo, String linkMansJson) {
		if (StrUtil.isEmpty(orderNo)) {
			throw new BusinessException("订单号不能为空");
		}
		if (StrUtil.isEmpty(linkMansJson)) {
			throw new BusinessException("实名制信息json不能为空");
		}
		OrderInfo order = orderInfoBiz.getByOrderNo(orderNo);
		if (order == null) {
			throw new BusinessException("订单号未找到" + orderNo);
		}
		// Only agent-account orders pass; every other account type is rejected.
		if (OrderAccountTypeEnum.AGENT.getKey().equals(order.getAccountType())) {
		} else {
			throw new BusinessException("非旅行社订单不能确认出票人");
		}

		List<OrderDetail> orderDetails = orderDetailBiz.listByOrderNo(orderNo);
		if (null == orderDetails || orderDetails.size() < 1) {
			throw new BusinessException("明细订单不存在");
		}
		// Only the first detail row is checked for null; the rest of the method works from the
		// order and its model rows.
		OrderDetail orderDetail = orderDetails.get(0);
		if (null == orderDetail) {
			throw new BusinessException("子订单不存在");
		}
		BigDecimal paySum = new BigDecimal(0);

		log.info("[旅行社预出票，返回剩余未出票数量及手续费] orderNo:{} 计算实名制票型", orderNo);

		List<LinkManVo> linkVos = orderInfoBiz.getTicketByLinks(order.getId(), linkMansJson);
		if (linkVos.size() == 0) {
			throw new BusinessException("换票人数未找到实名制信息");
		}
		// 判断实名制的人数是否大于订单的人数
		if (linkVos.size() > order.getAmount()) {
			throw new BusinessException("换票人数" + linkVos.size() + "超过订单总人数" + order.getAmount());
		}

		log.info("[旅行社预出票，返回剩余未出票数量及手续费] orderNo:{} 更新实名制表里的价格票型数据", orderNo);
		List<ConfirmSumVo> sumVo = new ArrayList<ConfirmSumVo>();
		Map<String, Long> ticketAmt = new HashMap<String, Long>();

		List<String> modelIdArr = new ArrayList<String>();
		for (LinkManVo vo : linkVos) {
			log.info("[旅行社预出票，返回剩余未出票数量及手续费] orderNo:{} idNo:{} 每个实名制开始", orderNo, vo.getIdNo());

			OrderDetailModel m = orderDetailModelBiz.getByOrdernoMainno(orderNo, vo.getIdNo());
			// The lookup must return a row whose main ID card matches the submitted ID number
			// exactly, or the whole request fails.
			if (m != null && m.getMainIdcard().equals(vo.getIdNo())) {
			} else {
				throw new BusinessException("未找到主证件" + vo.getIdNo());
			}
			modelIdArr.add(m.getId().toString());

			// Counts people per ticket type code, e.g. codes A, A, B give A=2 and B=1.
			if (ticketAmt.containsKey(vo.getModelCode())) {
				ticketAmt.put(vo.getModelCode(), ticketAmt.get(vo.getModelCode()) + 1);
			} else {
				ticketAmt.put(vo.getModelCode(), 1l);
			}
		}

		log.info("[旅行社预出票，返回剩余未出票数量及手续费] orderNo:{} 供前端确认票型金额", orderNo);

		BigDecimal checkSum = new BigDecimal(0);// 出票款合计 必
		// HashMap order, so the summary list does not follow the order of the submitted people.
		for (String code : ticketAmt.keySet()) {
			// 查询实名制门票，计算总额
			TktTicketModel model = tktTicketModelBiz.getByRateCode(code);
			BigDecimal tktPrice = orderHandler.getTktPrice(model, order.getStartTime());
			Long amt = ticketAmt.get(code);
			ConfirmSumVo confVo = new ConfirmSumVo();
			confVo.setTicketModelName(model.getRateName());
			confVo.setAmount(amt);
			confVo.setPrice(tktPrice);
			// Line total is unit price times head count, e.g. 50.00 x 2 = 100.00.
			confVo.setPriceSum(tktPrice.multiply(new BigDecimal(amt)));
			confVo.setExplainSum(BigDecimal.ZERO);
			sumVo.add(confVo);
			checkSum = checkSum.add(confVo.getPriceSum());
		}

		log.info("[旅行社换票，客户端返回确认的出票人实名制证件或票型] orderNo:{} 未选的实名制标记退单", orderNo);
		// Returns the order's model rows whose ids were not selected above, so it has to run after
		// the loop has filled modelIdArr.
		List<OrderDetailModel> refundModels = orderDetailModelBiz.getByOrderNoRemoveIds(orderNo, modelIdArr);

		List<Long> refundModelList = new ArrayList<Long>();// 空退订单
		double refundSumBase = 0;// 退票款合计 必
		if (null != refundModels && refundModels.size() > 0) {
			for (OrderDetailModel m : refundModels) {
				m.setRefunded(EnumBool.TRUE.value);
				refundModelList.add(m.getId());
				if (order.getAccountType().equals(OrderAccountTypeEnum.AGENT.getKey())) {
					refundSumBase += m.getPrice().doubleValue();
				}
			}
		}

		log.info("[旅行社换票，客户端返回确认的出票人实名制证件或票型] orderNo:{} 计算票型价格", orderNo);

		// 手续费
		Double feeSum = orderRefundBiz.getRefundFee(refundSumBase, order.getId());
		// 退款总额 必
		BigDecimal refundSum = paySum.subtract(checkSum).subtract(new BigDecimal(feeSum + ""));
		log.info("订单出票{},订单金额{}", order.getOrderNo(), paySum);
		log.info("订单出票{},出票数量{}", order.getOrderNo(), modelIdArr.size());
		log.info("订单出票{},出票款{}", order.getOrderNo(), checkSum);
		log.info("订单出票{},手续费{}", order.getOrderNo(), feeSum);
		log.info("订单出票{},退票数量{}", order.getOrderNo(), refundModels.size());
		log.info("订单出票{},退票金额{}", order.getOrderNo(), refundSum);
		// 出票确认后价格票型汇总
		ConfirmPrintVo confirmVo = new ConfirmPrintVo();
		confirmVo.setConfirmSumList(sumVo);
		confirmVo.setCheckAmt(modelIdArr.size() + "");
		confirmVo.setCheckSum(checkSum.toString());
		confirmVo.setRefundAmt(refundModels.size() + "");
		confirmVo.setFeeSum(Double.toString(feeSum));
		confirmVo.setRefundSum(String.valueOf(refundSum));
		confirmVo.setOrderNo(orderNo);
		confirmVo.setOrderId(order.getId().toString());
		confirmVo.setPaySum(String.valueOf(paySum));
		return confirmVo;
	}

	/**
	 * Any exception rolls back every model-row update made in this call, including the refund
	 * marks.
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	public ConfirmPrintVo confirmOrderLinkModels(String orderNo, String linkMansJson) {
		if (StrUtil.isEmpty(orderNo)) {
			throw new BusinessException("订单号不能为空");
		}
		if (StrUtil.isEmpty(linkMansJson)) {
			throw new BusinessException("实名制信息json不能为空");
		}
		OrderInfo order = orderInfoBiz.getByOrderNo(orderNo);
		if (order == null) {
			throw new BusinessException("订单号未找到" + orderNo);
		}
		if (OrderAccountTypeEnum.AGENT.getKey().equals(order.getAccountType())) {
		} else {
			throw new BusinessException("非旅行社订单不能确认出票人");
		}
		List<OrderDetail> orderDetails = orderDetailBiz.listByOrderNo(orderNo);
		if (null == orderDetails || orderDetails.size() < 1) {
			throw new BusinessException("明细订单不存在");
		}

		OrderDetail orderDetail = orderDetails.get(0);
		BigDecimal paySum = new BigDecimal(0);
		log.info("[旅行社换票，客户端返回确认的出票人实名制证件或票型] orderNo:{} 计算实名制票型", orderNo);
		List<LinkManVo> linkVos = orderInfoBiz.getTicketByLinks(order.getId(), linkMansJson);
		if (linkVos.size() == 0) {
			throw new BusinessException("换票人数未找到实名制信息");
		}

		// 判断实名制的人数是否大于订单剩余可用的人数
		List<OrderDetail> details = orderDetailBiz.listByOrderNo(order.getOrderNo());
		// Sums the left amount over all detail rows, e.g. 3 and 2 give 5, so six people would be
		// rejected.
		Long orderLeftAmt = 0l;
		for (OrderDetail d : details) {
			orderLeftAmt += d.getLeftAmount();
		}

		if (linkVos.size() > orderLeftAmt) {
			throw new BusinessException("换票人数" + linkVos.size() + "超过订单剩余可用人数" + orderLeftAmt);
		}

		log.info("[旅行社换票，客户端返回确认的出票人实名制证件或票型] orderNo:{} 更新实名制表里的价格票型数据", orderNo);
		List<ConfirmSumVo> sumVo = new ArrayList<ConfirmSumVo>();
		Map<String, Long> ticketAmt = new HashMap<String, Long>();

		List<String> modelIdArr = new ArrayList<String>();
		for (LinkManVo vo : linkVos) {
			log.info("[旅行社换票，客户端返回确认的出票人实名制证件或票型] orderNo:{} idNo:{} 每个实名制开始", orderNo, vo.getIdNo());
			OrderDetailModel m = orderDetailModelBiz.getByOrdernoMainno(orderNo, vo.getIdNo());
			if (m != null && m.getMainIdcard().equals(vo.getIdNo())) {
			} else {
				throw new BusinessException("未找到主证件" + vo.getIdNo());
			}

			// A row is rejected only when it is both refunded and in the CHECKED_2 state. A
			// refunded row in any other checked state is taken back.
			if (EnumBool.TRUE.value.equals(m.getRefunded())
					&& RealNameCheckedTypeEnum.CHECKED_2.getKey().equals(m.getChecked())) {
				throw new BusinessException("实名制信息" + m.getMainIdcard() + "已退票");
			}

			// Overwrites the row with the submitted type, code and price. It also clears the
			// refund flag and resets checked to CHECKED_0, which undoes an earlier refund mark.
			m.setModelName(vo.getModelName());
			m.setModelCode(vo.getModelCode());
			m.setPrice(vo.getPrice());
			m.setRefunded(EnumBool.FALSE.value);
			m.setChecked(RealNameCheckedTypeEnum.CHECKED_0.getKey());
			orderDetailModelBiz.update(m);

			modelIdArr.add(m.getId().toString());

			if (ticketAmt.containsKey(vo.getModelCode())) {
				ticketAmt.put(vo.getModelCode(), ticketAmt.get(vo.getModelCode()) + 1);
			} else {
				ticketAmt.put(vo.getModelCode(), 1l);
			}
		}
		log.info("[旅行社换票，客户端返回确认的出票人实名制证件或票型] orderNo:{} 供前端确认票型金额", orderNo);
		BigDecimal checkSum = new BigDecimal(0);// 出票款合计 必
		for (String code : ticketAmt.keySet()) {
			// 查询实名制门票，计算总额
			TktTicketModel model = tktTicketModelBiz.getByRateCode(code);
			BigDecimal tktPrice = orderHandler.getTktPrice(model, order.getStartTime());
			Long amt = ticketAmt.get(code);
			ConfirmSumVo confVo = new ConfirmSumVo();
			confVo.setTicketModelName(model.getRateName());
			confVo.setAmount(amt);
			confVo.setPrice(tktPrice);
			confVo.setPriceSum(tktPrice.multiply(new BigDecimal(amt)));
			confVo.setExplainSum(BigDecimal.ZERO);
			sumVo.add(confVo);
			checkSum = checkSum.add(confVo.getPriceSum());
		}
		log.info("[旅行社换票，客户端返回确认的出票人实名制证件或票型] orderNo:{} 未选的实名制标记退单", orderNo);
		// Each row not chosen in this request is flagged as refunded. Its stored price counts
		// toward the fee base.
		List<OrderDetailModel> refundModels = orderDetailModelBiz.getByOrderNoRemoveIds(orderNo, modelIdArr);
		List<Long> refundModelList = new ArrayList<Long>();// 空退订单
		double refundSumBase = 0;// 退票款合计 必
		if (null != refundModels && refundModels.size() > 0) {
			for (OrderDetailModel m : refundModels) {
				m.setRefunded(EnumBool.TRUE.value);
				refundModelList.add(m.getId());
				if (order.getAccountType().equals(OrderAccountTypeEnum.AGENT.getKey())) {
					refundSumBase += m.getPrice().doubleValue();
				}
			}
			// Runs in the same transaction as the per-person updates above, so the selections and
			// the refund marks are saved together.
			orderDetailModelBiz.updateBatch(refundModels);
		}
		ConfirmPrintVo confirmVo = new ConfirmPrintVo();
		log.info("[旅行社换票，客户端返回确认的出票人实名制证件或票型] orderNo:{} 计算票型价格", orderNo);
		// 手续费
		Double feeSum = orderRefundBiz.getRefundFee(refundSumBase, order.getId());
		// 退款总额 必
		BigDecimal refundSum = paySum.subtract(checkSum).subtract(new BigDecimal(feeSum + ""));
		log.info("订单出票{},订单金额{}", order.getOrderNo(), paySum);
		log.info("订单出票{},出票数量{}", order.getOrderNo(), modelIdArr.size());
		log.info("订单出票{},出票款{}", order.getOrderNo(), checkSum);
		log.info("订单出票{},手续费{}", order.getOrderNo(), feeSum);
		log.info("订单出票{},退票数量{}", order.getOrderNo(), refundModels.size());
		log.info("订单出票{},退票金额{}", order.getOrderNo(), refundSum);
		// 出票确认后价格票型汇总

		confirmVo.setConfirmSumList(sumVo);
		confirmVo.setCheckAmt(modelIdArr.size() + "");
		confirmVo.setCheckSum(checkSum.toString());
		confirmVo.setRefundAmt(refundModels.size() + "");
		confirmVo.setFeeSum(Double.toString(feeSum));
		confirmVo.setRefundSum(String.valueOf(refundSum));
		confirmVo.setOrderNo(orderNo);
		confirmVo.setOrderId(order.getId().toString());
		confirmVo.setPaySum(String.valueOf(paySum));
		// Only the confirm path sets the pay flag; the preview leaves it unset.
		confirmVo.setPayFlag(SysParamEnum.BASE_STATUS_FALSE.getKey());

		return confirmVo;
	}
}
