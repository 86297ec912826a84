package com.belvenix.order.service.impl;
import com.belvenix.common.enums.WayTypeEnum;
import com.belvenix.common.enums.order.OrderCheckStatusEnum;
import com.belvenix.common.enums.order.OrderStatusEnum;
import com.belvenix.common.enums.order.PrintFlagEnum;
import com.belvenix.common.enums.order.TradeTypeEnum;
import com.belvenix.common.enums.pay.PayStatusEnum;
import com.belvenix.common.enums.pay.PayTypeEnum;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.message.util.DateUtil;
import com.belvenix.order.biz.OrderCheckBiz;
import com.belvenix.order.biz.OrderDetailBiz;
import com.belvenix.order.biz.OrderDetailModelBiz;
import com.belvenix.order.biz.OrderInfoBiz;
import com.belvenix.order.biz.TktOrderInfoBiz;
import com.belvenix.order.biz.TktOrderLogBiz;
import com.belvenix.order.biz.TktTradeBarcodeBiz;
import com.belvenix.order.dto.OrderParamsDTO;
import com.belvenix.order.dto.PreOrderModelAndManDTO;
import com.belvenix.order.dto.TktPayOrderDTO;
import com.belvenix.order.entity.OrderCheck;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderDetailModel;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.OrderRefund;
import com.belvenix.order.entity.TktOrderLog;
import com.belvenix.order.handler.WindowTicketOrderHandler;
import com.belvenix.order.service.OrderService;
import com.belvenix.order.service.TktOrderEnterService;
import com.belvenix.product.ticket.biz.ParkTicketBiz;
import com.belvenix.product.ticket.entity.ParkTicket;
import com.belvenix.pwb.biz.TktTicketModelBiz;
import com.belvenix.pwb.entity.TktTicketModel;
import com.belvenix.pwb.entity.TktTradeBarcode;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TktOrderEnterServiceImpl implements TktOrderEnterService, ApplicationContextAware, InitializingBean {
	private static final Logger log = LoggerFactory.getLogger(TktOrderEnterServiceImpl.class);
	@Autowired
	private OrderInfoBiz orderInfoBiz;
	@Autowired
	private OrderDetailBiz orderDetailBiz;
	@Autowired
	private OrderDetailModelBiz orderDetailModelBiz;
	@Autowired
	private TktTradeBarcodeBiz tktTradeBarcodeBiz;
	@Autowired
	private TktOrderLogBiz tktOrderLogBiz;
	@Autowired
	private TktTicketModelBiz tktTicketModelBiz;
	@Autowired
	private WindowTicketOrderHandler windowTicketOrderHandler;
	@Autowired
	private TktOrderInfoBiz tktOrderInfoBiz;
	@Autowired
	private ParkTicketBiz parkTicketBiz;

	@Autowired
	private OrderCheckBiz orderCheckBiz;

	private ApplicationContext context;
	private Map<String, OrderService> orderServiceMap = new HashMap<String, OrderService>();

	@Transactional
	public void doBackStock(OrderInfo orderInfo, OrderRefund orderRefund) {
	}

	private void saveTktOrderLog(TktOrderLog tktOrderLog) {
		tktOrderLogBiz.save(tktOrderLog);
	}

	@Override
	public TktTradeBarcode saveTktTradeBarcode(TktTradeBarcode tktTradeBarcode) {
		tktTradeBarcode = (TktTradeBarcode) tktTradeBarcodeBiz.save(tktTradeBarcode);
		return tktTradeBarcode;
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public void saveZybOrder(List<OrderInfo> orderInfos, List<OrderDetail> orderDetails, List<OrderDetailModel> orderDetailModels) {
		Map<String, OrderInfo> orderInfoMap = new HashMap<>();
		for (OrderInfo order : orderInfos) {
			order.setWayType(WayTypeEnum.ZYB.getKey());
			order.setOrderType("park");
			order.setPayType(PayTypeEnum.NONE.getKey());
			order.setPayTypeView(PayTypeEnum.NONE.getValue());
			order.setFinalPaySum(order.getOrderSum());
			order.setOrderStatus(OrderStatusEnum.ORDER_SUCCESS.getKey());
			order.setPayStatus(PayStatusEnum.PAID.getKey());
			// Every order takes its name from the first detail, whichever order that detail
			// belongs to. An empty orderDetails list fails here with IndexOutOfBoundsException.
			order.setOrderInfo(orderDetails.get(0).getRateName());
			order.setCheckStatus(OrderCheckStatusEnum.WAIT_CHECK.getKey());
			order.setPrintFlag(PrintFlagEnum.NoOutTicket.getKey());
			
			// The service code of every order also comes from the first detail's rate, so an
			// unknown first rate code aborts the batch before any order is saved.
			TktTicketModel tktModel = tktTicketModelBiz.getByRateCode(orderDetails.get(0).getModelCode());
			if (tktModel == null || tktModel.getId() == null) {
				String msg = String.format("智游宝下单失败，票型编码：%s不存在", orderDetails.get(0).getModelCode());
				throw new BusinessException(msg);
			}
			order.setServiceCode(tktModel.getCorpCode());
			OrderInfo orderInfo = orderInfoBiz.save(order);
			// Details find their order through this map by orderNo. A repeated orderNo in
			// orderInfos leaves only the last saved order here.
			orderInfoMap.put(orderInfo.getOrderNo(), orderInfo);
		}

		// Groups visitor rows by orderDetailNo so each detail gets only its own visitors. The
		// lookup below uses the saved detail's number.
		Map<String, List<OrderDetailModel>>  detailModelMap = new HashMap<>();
		for (OrderDetailModel model : orderDetailModels) {
			if (detailModelMap.get(model.getOrderDetailNo()) == null) {
				List<OrderDetailModel> detailModels = new ArrayList<>();
				detailModels.add(model);
				detailModelMap.put(model.getOrderDetailNo(), detailModels);
			} else {
				List<OrderDetailModel> detailModels = detailModelMap.get(model.getOrderDetailNo());
				detailModels.add(model);
				detailModelMap.put(model.getOrderDetailNo(), detailModels);
			}
		}

		for (OrderDetail detail : orderDetails) {
			TktTicketModel tktModel = tktTicketModelBiz.getByRateCode(detail.getModelCode());
			if (tktModel == null || tktModel.getId() == null) {
				String msg = String.format("智游宝下单失败，票型编码：%s不存在", detail.getModelCode());
				throw new BusinessException(msg);
			}
			ParkTicket parkTicket = parkTicketBiz.getByCode(tktModel.getBaseModelCode());
			if (parkTicket == null || parkTicket.getId() == null) {
				String msg = String.format("智游宝下单失败，门票信息不存在，票型编码：%s", detail.getModelCode());
				throw new BusinessException(msg);
			}
			// Each detail's orderNo must match an order in orderInfos; otherwise orderInfo is null
			// and the next line throws.
			OrderInfo orderInfo = orderInfoMap.get(detail.getOrderNo());
			detail.setOrderId(orderInfo.getId());
			detail.setCorpCode(orderInfo.getServiceCode());
			detail.setCheckStatus(OrderCheckStatusEnum.WAIT_CHECK.getKey());
			detail.setModelId(parkTicket.getId());
			detail.setCheckAmount(0L);
			detail.setRefundAmount(0L);
			// This replaces the corp code set from the order above, so the detail keeps the corp
			// code of its own rate.
			detail.setCorpCode(tktModel.getCorpCode());
			detail.setLeftAmount(detail.getAmount());
			detail.setPrintFlag(PrintFlagEnum.NoOutTicket.getKey());
			detail.setRateCode(tktModel.getRateCode());
			detail.setOrderInfo(detail.getRateName());
			detail.setBuyerAccType("2");
			OrderDetail orderDetail = orderDetailBiz.save(detail);
			
			// With no visitor rows, the detail gets one barcode named after the order's contact.
			// With rows, it gets one barcode per visitor. Each of those barcodes carries the
			// detail's full amount as its counts.
			List<OrderDetailModel> detailModels = detailModelMap.get(orderDetail.getOrderDetailNo());
			if (detailModels == null || detailModels.size() == 0) {
				TktTradeBarcode barcode = createTktTradeBarcode(orderInfo, orderDetail, null, parkTicket, tktModel);
				saveTktTradeBarcode(barcode);
			} else {
				for (OrderDetailModel model : detailModels) {
					model.setOrderDetailId(orderDetail.getId());
					OrderDetailModel detailModel = (OrderDetailModel) orderDetailModelBiz.save(model);
					TktTradeBarcode barcode = createTktTradeBarcode(orderInfo, orderDetail, detailModel, parkTicket, tktModel);
					saveTktTradeBarcode(barcode);
				}
			}

			// One check record per detail. It starts with nothing checked and the whole amount
			// still to check.
			OrderCheck orderCheck = new OrderCheck();
			orderCheck.setOrderDetailId(orderDetail.getId());
			orderCheck.setOrderDetailNo(orderDetail.getOrderDetailNo());
			orderCheck.setOrderNo(orderDetail.getOrderNo());
			orderCheck.setNeedCheckNum(orderDetail.getAmount());
			orderCheck.setCheckNum(0L);
			orderCheck.setLoginId(orderInfo.getOperatorId());
			orderCheck.setLoginName(orderInfo.getOperatorName());
			orderCheck.setCheckStatus(OrderCheckStatusEnum.WAIT_CHECK.getKey());
			orderCheck.setSyncStatus("0");
			orderCheck.setOrderType(orderInfo.getOrderType());
			orderCheckBiz.save(orderCheck);
		}
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public void refundZybOrder(String orderNo) {
		OrderInfo orderInfo = orderInfoBiz.getByOrderNo(orderNo);
		if (orderInfo == null || orderInfo.getId() == null) {
			throw new BusinessException(String.format("智游宝退单失败，订单号：%s不存在", orderNo));
		}
		// Only finished orders are refused. Any other status, including one already refunded, is
		// set to ORDER_PAY_OVER again.
		if (orderInfo.getOrderStatus().equals(OrderStatusEnum.ORDER_FINSHED.getKey())) {
			throw new BusinessException(String.format("智游宝退单失败，订单号：%s,当前订单已完结不支持退单操作者", orderNo));
		}
		// Only the order row changes. Its details, check records and barcodes keep their state.
		orderInfo.setOrderStatus(OrderStatusEnum.ORDER_PAY_OVER.getKey());
		orderInfoBiz.update(orderInfo);
	}

	private TktTradeBarcode createTktTradeBarcode(OrderInfo orderInfo, OrderDetail orderDetail, OrderDetailModel orderDetailModel,ParkTicket parkTicket, TktTicketModel tktModel) {
		TktTradeBarcode tktTradeBarcode = new TktTradeBarcode();
		tktTradeBarcode.setServiceCode(parkTicket.getServiceCode());
		tktTradeBarcode.setTicketId((Long) tktModel.getId());
		tktTradeBarcode.setRateCode(orderDetail.getModelCode());
		tktTradeBarcode.setRateName(orderDetail.getRateName());
		tktTradeBarcode.setOrderId(orderInfo.getId());
		tktTradeBarcode.setOrderDetailId(orderDetail.getId());
		tktTradeBarcode.setTradeType(TradeTypeEnum.SELL.getKey());
		tktTradeBarcode.setClientType(WayTypeEnum.ZYB.toString());
		tktTradeBarcode.setClientName(WayTypeEnum.ZYB.getValue());
		tktTradeBarcode.setClientCode(WayTypeEnum.ZYB.getKey());
		tktTradeBarcode.setTicketModelPrice(orderDetail.getPrice());
		tktTradeBarcode.setTicketNoCount(orderDetail.getAmount());
		if (orderDetailModel == null) {
			tktTradeBarcode.setName(orderInfo.getLinkName());
			tktTradeBarcode.setCertNo(orderInfo.getLinkIdcard());
			tktTradeBarcode.setCertType(orderInfo.getCredentialType());
		}else{
			tktTradeBarcode.setName(orderDetailModel.getLinkMan());
			tktTradeBarcode.setCertNo(orderDetailModel.getIdcardNo());
			tktTradeBarcode.setCertType(orderDetailModel.getIdcardType());
		}
		tktTradeBarcode.setUnitCount(tktModel.getUnitCount());
		tktTradeBarcode.setParkCodeList(tktModel.getCheckParkList());
		// These detail dates are replaced below by the order's start and end times.
		tktTradeBarcode.setBeginTime(orderDetail.getStartDate());
		tktTradeBarcode.setEndTime(orderDetail.getEndDate());
		tktTradeBarcode.setUesedFlag("F");
		tktTradeBarcode.setRefundFlag("F");
		tktTradeBarcode.setPrintFlag("F");
		tktTradeBarcode.setRemark(orderInfo.getRemark());
		tktTradeBarcode.setPrintCount(0L);
		tktTradeBarcode.setCreateBy(orderInfo.getCreateBy());
		tktTradeBarcode.setCreateTime(new Date());
		tktTradeBarcode.setModifyBy(orderInfo.getCreateBy());
		tktTradeBarcode.setModifyTime(new Date());
		tktTradeBarcode.setDeleted("F");
		// A missing operator gives seller id 0 and an empty seller name, not null.
		tktTradeBarcode.setSellerId(orderInfo.getOperatorId() == null ? 0 : orderInfo.getOperatorId().intValue());
		tktTradeBarcode.setSeller(orderInfo.getOperatorName() == null ? "": orderInfo.getOperatorName());
		tktTradeBarcode.setEnabledFlag("T");
		tktTradeBarcode.setUserCount(orderDetail.getAmount());
		tktTradeBarcode.setInvoiceNo("");
		tktTradeBarcode.setTicketCount(orderDetail.getAmount());
		// Formatting without milliseconds and parsing back truncates to whole seconds, e.g.
		// 10:15:30.789 becomes 10:15:30. A null formatted value leaves the time null.
		String beginTime = DateUtil.format(orderInfo.getStartTime(), "yyyy-MM-dd HH:mm:ss");
		String endTime = DateUtil.format(orderInfo.getEndTime(), "yyyy-MM-dd HH:mm:ss");
		try {
			tktTradeBarcode.setBeginTime(null != beginTime ? DateUtil.parse(beginTime, "yyyy-MM-dd HH:mm:ss"): null);
			tktTradeBarcode.setEndTime(null != endTime ? DateUtil.parse(endTime, "yyyy-MM-dd HH:mm:ss"): null);
		} catch (ParseException e) {
			e.printStackTrace();
			String error = String.format("智游宝下单失败，订单号：%s,游玩日期:%s或结束日期:%s转换异常", orderInfo.getOrderNo(), beginTime, endTime);
			// Rethrown as BusinessException so the surrounding transaction rolls back the batch.
			throw new BusinessException(error);
		}
		return tktTradeBarcode;
	}

	//按名称获取业务处理器
	@SuppressWarnings("unchecked")
	public <T extends OrderService> T getOrderService(String name) {
		// The cast is unchecked. A wrong T only fails at the caller's assignment. An unknown name
		// returns null.
		return (T) orderServiceMap.get(name);
	}

	//生成订单
	@Override
	@Transactional(rollbackFor = Exception.class)
	public TktPayOrderDTO saveOrderSupply(OrderParamsDTO orderParamsDTO, List<PreOrderModelAndManDTO> modelAndMans) {
		Long startDate = System.currentTimeMillis();
		log.info("开始下单" + startDate);
		TktPayOrderDTO tktPayOrderDTO = null;
		// 生成调用系统订单号
		String orderNo = orderInfoBiz.generateOrderNo();
		orderParamsDTO.setPayOrderNo(orderNo);
		//获取下单业务
		OrderService orderService = this.getOrderService(orderParamsDTO.getBusiType());
		if (null == orderService) {
			throw new BusinessException("业态类型错误");
		}
		//参数校验
		tktOrderInfoBiz.validParameter(modelAndMans, orderParamsDTO);
		//统计数量
		tktOrderInfoBiz.countOrderSum(modelAndMans, orderParamsDTO);
		//不同渠道来源生成订单
		tktPayOrderDTO = saveTktOrderSupply(orderParamsDTO, modelAndMans);
		// A null result from the handler is treated as a failure, which rolls back everything
		// written in this call.
		if (null == tktPayOrderDTO) {
			throw new BusinessException("订单不存在");
		}
		Long endDate = System.currentTimeMillis();
		log.info("下单结束" + endDate + "耗时:" + (endDate - startDate));

		return tktPayOrderDTO;
	}

	//不同渠道来源生成订单
	public TktPayOrderDTO saveTktOrderSupply(OrderParamsDTO orderParamsDTO, List<PreOrderModelAndManDTO> modelAndMans) {
		//渠道来源
		TktPayOrderDTO tktPayOrderDTO = null;
		// Switching on a null orderFlag throws NullPointerException. Only "window" is accepted;
		// any other value is rejected.
		switch (orderParamsDTO.getOrderFlag()) {
			case "window":
				tktPayOrderDTO = windowTicketOrderHandler.saveOrderSupply(orderParamsDTO, modelAndMans);
				break;
			default:
				throw new BusinessException("渠道来源错误");
		}
		return tktPayOrderDTO;
	}

	//预下单单
	@Override
	@Transactional(rollbackFor = Exception.class)
	public TktPayOrderDTO savePreOrder(OrderParamsDTO orderParamsDTO, List<PreOrderModelAndManDTO> modelAndMans) {
		Long startDate = System.currentTimeMillis();
		log.info("开始下单" + startDate);
		TktPayOrderDTO tktPayOrderDTO = null;
		//生成调用系统订单号
		String orderNo = orderInfoBiz.generateOrderNo();
		orderParamsDTO.setPayOrderNo(orderNo);
		//获取下单业务
		OrderService orderService = this.getOrderService(orderParamsDTO.getBusiType());
		if (null == orderService) {
			throw new BusinessException("业态类型错误");
		}
		//校验发票信息
		tktOrderInfoBiz.validInvoice(modelAndMans, orderParamsDTO);
		//统计数量
		tktOrderInfoBiz.countOrderSum(modelAndMans, orderParamsDTO);
		//不同来源渠道预下单接口
		tktPayOrderDTO = this.saveTktPreOrder(orderParamsDTO, modelAndMans);
		if (null == tktPayOrderDTO) {
			throw new BusinessException("订单不存在");
		}
		Long endDate = System.currentTimeMillis();
		log.info("下单结束" + endDate + "耗时:" + (endDate - startDate));

		return tktPayOrderDTO;
	}

	//不同来源渠道预下单接口
	public TktPayOrderDTO saveTktPreOrder(OrderParamsDTO orderParamsDTO, List<PreOrderModelAndManDTO> modelAndMans) {
		TktPayOrderDTO tktPayOrderDTO = null;
		// Same channel rule as saveTktOrderSupply: only "window", and a null flag throws
		// NullPointerException.
		switch (orderParamsDTO.getOrderFlag()) {
			case "window":
				tktPayOrderDTO = windowTicketOrderHandler.savePreOrder(orderParamsDTO, modelAndMans);
				break;
			default:
				throw new BusinessException("渠道来源错误");
		}
		return tktPayOrderDTO;
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		// Spring calls setApplicationContext before afterPropertiesSet, so context is set here.
		// Services are keyed by getName(); if two share a name, the one iterated last replaces the
		// other.
		Map<String, OrderService> orderService = context.getBeansOfType(OrderService.class);
		for (OrderService service : orderService.values()) {
			orderServiceMap.put(service.getName(), service);
		}
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.context = applicationContext;
	}
}
