package com.belvenix.order.biz;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.belvenix.admin.biz.UserInfoBiz;
import com.belvenix.admin.entity.UserInfo;
import com.belvenix.common.enums.WayTypeEnum;
import com.belvenix.common.enums.order.CheckTypeEnum;
import com.belvenix.common.enums.order.ConfirmStatusEnum;
import com.belvenix.common.enums.order.OrderCheckStatusEnum;
import com.belvenix.common.enums.order.OrderStatusEnum;
import com.belvenix.common.enums.order.PrintFlagEnum;
import com.belvenix.common.enums.order.RefundStatusEnum;
import com.belvenix.common.enums.pay.PayBussinessTypeEnum;
import com.belvenix.common.enums.pay.PayStatusEnum;
import com.belvenix.common.enums.product.ProductEnum;
import com.belvenix.common.enums.sysparam.SysParamEnum;
import com.belvenix.common.enums.user.UserAccTypeEnum;
import com.belvenix.common.enums.user.UserPlatformTypeEnum;
import com.belvenix.common.helper.CodeHelper;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.core.model.DataGrid;
import com.belvenix.core.model.Page;
import com.belvenix.core.model.Params;
import com.belvenix.order.dao.OrderInfoMapper;
import com.belvenix.order.dto.OrderSumDto;
import com.belvenix.order.entity.OrderChangeLog;
import com.belvenix.order.entity.OrderDetailModel;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.OrderOperate;
import com.belvenix.order.entity.PayOrderDO;
import com.belvenix.order.factory.OrderFactory;
import com.belvenix.order.handler.TicketHandler;
import com.belvenix.order.service.OrderInfoService;
import com.belvenix.order.vo.LinkManVo;
import com.belvenix.order.vo.TicketOrderVo;
import com.belvenix.order.vo.oppointTicketVo;
import com.belvenix.pwb.biz.TktPosBiz;
import com.belvenix.pwb.biz.TktTicketModelBiz;
import com.belvenix.pwb.entity.TktPos;
import com.belvenix.pwb.entity.TktTicketModel;
import com.belvenix.sys.param.biz.SysParamBiz;
import com.xiaoleilu.hutool.date.DateUtil;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service(value = "orderInfoBiz")
public class OrderInfoBiz extends OrderInfoService {
    private static final Logger log = LoggerFactory.getLogger(OrderInfoBiz.class);

    @Autowired
    private OrderChangeLogBiz orderChangeLogBiz;

    @Autowired
    private PayOrderBiz payOrderBiz;

    @Autowired
    private OrderOptLogBiz orderOptLogBiz;

    @Autowired
    private UserInfoBiz userInfoBiz;

    @Autowired
    private TktPosBiz tktPosBiz;

    @Autowired
    private CodeHelper codeHelper;

    @Autowired
    private OrderDetailModelBiz orderDetailModelBiz;

    @Autowired
    private OrderOperateBiz orderOperateBiz;

    @Autowired
    private SysParamBiz sysParamBiz;

    @Autowired
    protected TktTicketModelBiz tktTicketModelBiz;

    @Autowired
    protected TicketHandler ticketHandler;

    @Autowired
    protected OrderFactory orderFactory;

    public List<Map<String, Object>> bookingOrder(String dateTime) {
        return ((OrderInfoMapper) mapper).bookingOrder(dateTime);
    }

    public Map<String, Object> sessionUse(Map<String, Object> map) {
        return ((OrderInfoMapper) mapper).sessionUse(map);
    }

    public Map<String, Object> getOrderByCreateTime(String dateTime) {
        return ((OrderInfoMapper) mapper).getOrderByCreateTime(dateTime);
    }

    public Map<String, Object> dayPlan(String dateTime) {
        return ((OrderInfoMapper) mapper).dayPlan(dateTime);
    }

    @Override
    public List<LinkManVo> getTicketByLinks(Long orderId, String linkMansJson) {
        if (null == orderId) {
            throw new BusinessException("订单ID参数不能为空");
        }
        if (null != linkMansJson && !"".equals(linkMansJson)) {
            OrderInfo orderInfo = (OrderInfo) get(orderId);
            // 仅旅行社/vip订单可按联系人取票
            if (!UserAccTypeEnum.DIST.getKey().equals(orderInfo.getAccountType())
                    && !UserAccTypeEnum.TRAVEL.getKey().equals(orderInfo.getAccountType())) {
                throw new BusinessException("抱歉,该订单不是旅行社/vip订单");
            }
            String date = DateUtil.format(orderInfo.getStartTime(), "yyyy-MM-dd");
            List<LinkManVo> linkManVos = getTicket(linkMansJson, orderInfo.getAmount(), orderInfo.getOperatorId(), date,
                    orderInfo.getAccountType());
            return linkManVos;
        }
        throw new BusinessException("联系人参数不能为空");
    }

    @Override
    public void lockCinemaOrder(OrderInfo orderInfo, Long userId) {//锁定订单
    	orderInfo.setOrderStatus(OrderStatusEnum.ORDER_LOCK.getKey());
    	update(orderInfo);

        //删除操作类型为1的订单操作记录
        OrderOperate orderOperate=orderOperateBiz.getByOrderNoAndOptype(orderInfo.getOrderNo(), "1");
        if (null!=orderOperate) {
            orderOperateBiz.delete(orderOperate);
        }
    	orderOptLogBiz.saveOrderOptLogNew("订单锁定", orderInfo, null, String.format("主单号:%s,状态：%s", orderInfo.getOrderNo(),OrderStatusEnum.ORDER_LOCK.getValue()), userId, false);

    }

    @Override
    public void unlockCinemaOrder(OrderInfo orderInfo, Long userId) {//解锁订单
    	orderInfo.setOrderStatus(OrderStatusEnum.ORDER_SUCCESS.getKey());
    	update(orderInfo);
    	orderOptLogBiz.saveOrderOptLogNew("订单解锁", orderInfo, null, String.format("主单号:%s,状态：%s", orderInfo.getOrderNo(),OrderStatusEnum.ORDER_SUCCESS.getValue()), userId, false);
    }

    @Override
	@Transactional
	public PayOrderDO saveReplaceTicket(Long oldOrderId, Long opId, String mac, String linkMansJson) {
		ticketHandler.tktVerSeller(opId);
		OrderInfo oldOrderInfo = (OrderInfo) get(oldOrderId);
		if (null == oldOrderInfo) {// 判断原始订单
			throw new BusinessException(oldOrderId+"原始订单不存在");
		}

		UserInfo userInfo = (UserInfo) userInfoBiz.get(opId);
		if (null == userInfo) {// 判断售票员信息
			throw new BusinessException("售票员信息不存在");
		}

		if ("".equals(mac) || null == mac) {// 判断窗口MAC地址
			throw new BusinessException("mac地址不能为空");
		}
		TktPos tktPos = tktPosBiz.getPosByMac(mac);
		if (null == tktPos) {// 判断窗口是否存在
			throw new BusinessException("售票窗口信息不存在");
		}
		PayOrderDO payOrderDO = null;

		payOrderDO = orderFactory.getPayOrder(PayBussinessTypeEnum.ORDER_PAY);

		log.info("生成支付交易订单成功{}", payOrderDO.getPayOrderNo());

		StringBuffer info = new StringBuffer();// 保存描述信息
		BigDecimal totalPrice = BigDecimal.ZERO;// 保存需要更换金额
		BigDecimal oldPrice = BigDecimal.ZERO;// 保存原始订单金额
		// 获取需要更换游客
		linkMansJson = linkMansJson.replaceAll("&quot;", "\"").replaceAll("\\\\", "").replaceAll("&amp;middot;", "·").replaceAll("&middot;", "·");
		Gson gosn = new Gson();
		List<LinkManVo> linkManVos = gosn.fromJson(linkMansJson, new TypeToken<List<LinkManVo>>() {
		}.getType());
		// 保存更换订单
		OrderInfo orderInfo = new OrderInfo()
			.setOrderNo("BX" + codeHelper.getOrderNo())// 订单编号
			.setPayOrderNo(payOrderDO.getPayOrderNo())// 交易订单号
			.setLinkName(linkManVos.get(0).getLinkMan()) // 联系人姓名
			.setLinkIdcard(linkManVos.get(0).getIdNo().toUpperCase())// 联系人身份信息
			.setRemark("订单补差换票")// 备注
			.setBuyerId(userInfo.getId())// leaguer
			.setBuyerName(userInfo.getAccName())// 账户名称
			.setOperatorId(userInfo.getId())// 用户信息
			.setOperatorName(userInfo.getAccName())// 用户名称
			.setOrderStatus(OrderStatusEnum.INIT.getKey())// 订单状态
			.setPayStatus(PayStatusEnum.WAIT.getKey())
			.setConfirmStatus(ConfirmStatusEnum.CONFIRM_NO.getKey())// 确认状态
			.setAccountType(userInfo.getAccType())
			.setOrderType(ProductEnum.Primary.REPLACETICKET.getValue())// 订单类型（更换票）
			.setWayType(WayTypeEnum.WINDOW.getKey())// 订单渠道
			.setStartTime(oldOrderInfo.getStartTime())
			.setEndTime(oldOrderInfo.getEndTime())
			.setCorpCode(oldOrderInfo.getCorpCode())
			.setOrderSum(totalPrice)
			.setFinalPaySum(totalPrice)
			.setPayType(payOrderDO.getPayType())// 支付方式
			.setPrintFlag(PrintFlagEnum.GetOutTicket.getKey())// 是否出票
			.setCertificationFlag(SysParamEnum.BASE_STATUS_TRUE.getKey())// 是否证件
	 		.setAmount((long) linkManVos.size())// 张数
	 		.setTeamType(oldOrderInfo.getTeamType())
	 		.setPayForm("0")
	 		.setSaleType(oldOrderInfo.getSaleType())
	 		.setRefundStatus(RefundStatusEnum.REFUND_ORDER_STATUS_0.getKey())
			.setCheckStatus(OrderCheckStatusEnum.CHECKED.getKey());
		save(orderInfo);
		log.info("保存补差订单成功{}",orderInfo.getOrderNo());
		/*
		 * 1、获取换票型
		 * 2、生成更换票型记录
		 * 3、保存原始订单信息
		 * 4、返回更新支付交易订单
		 */
		TktTicketModel tktTicketModel = null;
		for (LinkManVo linkManVo : linkManVos) {
			tktTicketModel = tktTicketModelBiz.getByRateCode(linkManVo.getModelCode());// 获取更换票型
			if (null == tktTicketModel) {
				throw new BusinessException("更换票型不存在");
			}
			totalPrice = totalPrice.add(tktTicketModel.getPrice());// 更换票型金额
			OrderChangeLog orderChangeLog = new OrderChangeLog();
			orderChangeLog.setNewOrderId(orderInfo.getId());
			orderChangeLog.setOrderId(oldOrderId);// 原始订单
			orderChangeLog.setPosCode(tktPos.getPosCode());// 窗口编码
			orderChangeLog.setSellerId(orderInfo.getOperatorId());
			orderChangeLog.setSeller(orderInfo.getOperatorName());
			orderChangeLog.setRemark("补差换票");// 设置订单描述
			orderChangeLog.setModelCode(tktTicketModel.getRateCode());// 票型编码
			orderChangeLog.setModelName(tktTicketModel.getRateName());// 票型名称
			orderChangeLog.setOpPirce(tktTicketModel.getPrice());// 更换票金额
			log.info("---------------------低改高获取游客ID:{}", linkManVo.getId());
			OrderDetailModel orderDetailModel = (OrderDetailModel) orderDetailModelBiz.get(linkManVo.getId());// 获取旧票信息
			if (SysParamEnum.BASE_STATUS_TRUE.getKey().equals(orderDetailModel.getRefunded())) {
				throw new BusinessException("游客"+orderDetailModel.getLinkMan()+"已退票");
			}
			if (CheckTypeEnum.ISSUE_CANCEL.getKey().equals(orderDetailModel.getCheckType())) {
				throw new BusinessException("游客"+orderDetailModel.getLinkMan()+"已出票");
			}
			if (CheckTypeEnum.check_CANCEL.getKey().equals(orderDetailModel.getCheckType())) {
				throw new BusinessException("游客"+orderDetailModel.getLinkMan()+"已检票");
			}
			log.info("获取到游客信息{}", orderDetailModel.getMainIdcard());
			OrderChangeLog selectOrderChangeLog = new OrderChangeLog();
			selectOrderChangeLog.setIdCard(orderDetailModel.getMainIdcard());
			selectOrderChangeLog.setOrderId(oldOrderId);
			List<OrderChangeLog> list = orderChangeLogBiz.list(selectOrderChangeLog);
			for (OrderChangeLog orderChangeLog2 : list) {
				OrderInfo selectOrderInfo=(OrderInfo) get(orderChangeLog2.getNewOrderId());
				String paystatus=selectOrderInfo.getPayStatus();
				log.info("支付状态{}",paystatus);
				if(paystatus.equals(PayStatusEnum.PAID.getKey())){
					throw new BusinessException("该证件号码"+orderDetailModel.getMainIdcard()+"已经更换票型完成，更换失败");
				}
			}
			orderDetailModelBiz.update(orderDetailModel);
			oldPrice = oldPrice.add(orderDetailModel.getPrice());// 累计原需要支付金额
			orderChangeLog.setIdCard(orderDetailModel.getMainIdcard());
			orderChangeLog.setOldModelCode(orderDetailModel.getModelCode());//原票型编码
			orderChangeLog.setOldModelName(orderDetailModel.getModelName());//原票型名称
			orderChangeLog.setOldPirce(orderDetailModel.getPrice());//原票价
			orderChangeLog.setOpVal(orderChangeLog.getOpPirce().subtract(orderChangeLog.getOldPirce()));// 订单补差金额
			orderChangeLog.setContent("原票型" + orderDetailModel.getModelName() + "更换票型" +tktTicketModel.getRateName()+ "补差交款："+orderChangeLog.getOpVal());
			orderChangeLogBiz.save(orderChangeLog);
			log.info("保存更换票型记录成功");

			info.append(orderDetailModel.getLinkMan()).append(orderDetailModel.getModelName())
					.append("更换成").append(tktTicketModel.getRateName());
		}
		if (totalPrice.compareTo(oldPrice) != 1) {
			throw new BusinessException("更换票型失败，当前所选票型低于预约票型，请更换");
		}
		BigDecimal ordersum = totalPrice.subtract(oldPrice);

		log.info("补差订单金额{}，原订单金额{}，更换票型后金额{}",ordersum,oldPrice,totalPrice);
		orderInfo.setOrderSum(ordersum);
		orderInfo.setOrderInfo(info.toString());
		orderInfo.setServiceCode(oldOrderInfo.getServiceCode());
		orderInfo.setCreateBy(orderInfo.getBuyerName());
		orderInfo.setModifyBy(orderInfo.getBuyerName());
		orderInfo.setCorpCode(oldOrderInfo.getServiceCode());
		orderInfo.setTicketKind(oldOrderInfo.getTicketKind());
		update(orderInfo);// 保存更换票型信息
		log.info("更新订单补差金额{}",ordersum);
		payOrderDO.setPayStatus(PayStatusEnum.WAIT.getKey()).setPaySum(orderInfo.getOrderSum())
				.setUserType(UserPlatformTypeEnum.BUSINESS.getKey()).setOrderDescription(orderInfo.getOrderInfo());

		payOrderDO = (PayOrderDO) payOrderBiz.save(payOrderDO);
		log.info("保存支付订单成功支付订单号{}，金额{}", payOrderDO.getPayOrderNo(),payOrderDO.getPaySum());
		orderOptLogBiz.saveOrderOptLogNew("补差换票", orderInfo, null, String.format("补差换票订单号:%s", orderInfo.getOrderNo()), userInfo.getId(), false);
		log.info("保存日志成功");
		return payOrderDO;
	}

	@Override
	public void updateTeamGuider(String orderNo, Long guiderReturnNum) {
		((OrderInfoMapper) mapper).updateTeamGuider(orderNo, guiderReturnNum);
	}

	public OrderSumDto getOrderSum(String startDate, String endDate) {
		return ((OrderInfoMapper) mapper).getOrderSum(startDate, endDate);
	}
	
	public OrderSumDto getCheckSum(String startDate, String endDate) {
		return ((OrderInfoMapper) mapper).getCheckSum(startDate, endDate);
	}
	
	public OrderSumDto getAuditRefundSum(String startDate, String endDate) {
		return ((OrderInfoMapper) mapper).getAuditRefundSum(startDate, endDate);
	}
	
	public List<oppointTicketVo> getAppointTicket(String ticketKind, String dateTime) {
		return ((OrderInfoMapper) mapper).getAppointTicket(ticketKind, dateTime);
	}

	public DataGrid<TicketOrderVo> getTicketOrder(String startTime, String orderStatus, Long leaguerId,
												  String accountType, String orderType, Page page, String maxTeam, String specialTeamFlag,
												  String beginTime, String endTime,  String orderNo) {
		Map<String, Object> orderStatusMap = sysParamBiz.changeMap(SysParamEnum.ORDER_STATUS.getKey());
		Params params = Params.create();
		params.add("buyerId", leaguerId);
		params.add("orderStatus", orderStatus);
		params.add("orderType", orderType);
		params.add("accountType", accountType);
		if (null != maxTeam&&!maxTeam.equals("")) {
			params.add("maxTeam", maxTeam);
		}
		if (null != specialTeamFlag&&!specialTeamFlag.equals("")) {
			params.add("specialTeamFlag", specialTeamFlag);
		}
		if (null != beginTime && !"".equals(beginTime)) {
			params.add("beginTime", beginTime);
		}
		if (null != endTime && !"".equals(endTime)) {
			params.add("endTime", endTime);
		}
		if (null != orderNo && !"".equals(orderNo)) {
			params.add("orderNo", orderNo);
		}
		DataGrid<TicketOrderVo> grid = selectPage(getMethodName(), params, page);
		for (TicketOrderVo ticketOrderVo : grid.getRows()) {
			ticketOrderVo.setOrderStatusText(null == orderStatusMap.get(ticketOrderVo.getOrderStatus()) ? ""
					: orderStatusMap.get(ticketOrderVo.getOrderStatus()).toString());
		}
		return grid;
	}

	public DataGrid<TicketOrderVo> getRouteOrder(String startTime, String orderStatus, Long leaguerId, Page page) {
		Map<String, Object> orderStatusMap = sysParamBiz.changeMap(SysParamEnum.ORDER_STATUS.getKey());
		Params params = Params.create();
		params.add("buyerId", leaguerId);
		params.add("orderStatus", orderStatus);
		params.add("orderType", ProductEnum.Primary.ROUTE.getValue());
		DataGrid<TicketOrderVo> grid = selectPage(getMethodName(), params, page);
		for (TicketOrderVo ticketOrderVo : grid.getRows()) {
			ticketOrderVo.setOrderStatusText(null == orderStatusMap.get(ticketOrderVo.getOrderStatus()) ? ""
					: orderStatusMap.get(ticketOrderVo.getOrderStatus()).toString());
		}
		return grid;
	}
}
