package com.belvenix.order.biz;
import com.belvenix.common.enums.OrderTeamTypeEnum;
import com.belvenix.common.enums.WayTypeEnum;
import com.belvenix.common.enums.esb.DefaultEnum;
import com.belvenix.common.enums.esb.EsbCertTypeEnum;
import com.belvenix.common.enums.esb.EsbThirdPayMethodEnum;
import com.belvenix.common.enums.msg.MsgEnum;
import com.belvenix.common.enums.order.CardTypeEnum;
import com.belvenix.common.enums.order.LangTypeEnum;
import com.belvenix.common.enums.order.OrderFlagEnum;
import com.belvenix.common.enums.order.OrderStatusEnum;
import com.belvenix.common.enums.order.XTicketKindEnum;
import com.belvenix.common.enums.pay.PayStatusEnum;
import com.belvenix.common.enums.pay.PayTypeEnum;
import com.belvenix.common.enums.product.ProductEnum;
import com.belvenix.common.enums.sessionDay.SessionDayEnum;
import com.belvenix.common.enums.sessionDay.SessionTypeEnum;
import com.belvenix.common.enums.sysparam.SysParamEnum;
import com.belvenix.common.util.AssertUtil;
import com.belvenix.common.util.TxtUtil;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.core.model.DataGrid;
import com.belvenix.core.model.Page;
import com.belvenix.core.model.Params;
import com.belvenix.dto.msg.MsgSendDto;
import com.belvenix.message.pattern.SMSProvider;
import com.belvenix.order.dao.OrderInfoMapper;
import com.belvenix.order.dto.esb.EsbOrderInfoDto;
import com.belvenix.order.entity.ExceptionOrder;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.OrderOperate;
import com.belvenix.order.service.OrderInfoService;
import com.belvenix.order.vo.OrderDetailVo;
import com.belvenix.order.vo.OrderInfoVo;
import com.belvenix.order.vo.TransOrderVo;
import com.belvenix.order.vo.esb.QueryOrderInfoVo;
import com.belvenix.order.vo.window.WindowParamVo;
import com.belvenix.pwb.vo.TktTransInfoVo;
import com.belvenix.sys.param.biz.SysParamBiz;
import com.belvenix.sys.param.vo.SysParamVo;
import com.xiaoleilu.hutool.util.StrUtil;

import java.math.BigDecimal;
import java.net.ConnectException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("orderInfoBiz")
public class OrderInfoBiz extends OrderInfoService {
	private static final Logger log = LoggerFactory.getLogger(OrderInfoBiz.class);
	
	@Autowired
	private SMSProvider smsProvider;
	
	@Autowired
	private OrderDetailBiz orderDetailBiz;
	
	@Autowired
	private OrderOperateBiz orderOperateBiz;
	
	@Autowired
	private SysParamBiz sysParamBiz;
	
	/**
	 * Maps an order's channel and cash/foreign-currency marker to a stock key. An unmatched
	 * orderFlag returns an empty string. LOTS_B and MACHINE have no SESSION_TYPE_3 branch, so a
	 * cash marker there falls through to the language check.
	 */
	public String getDayEnumByParams(String langType,String orderFlag,String sessionType) {
		String sessionDayEnum = "";
		if (OrderFlagEnum.LOTS_C.getKey().equals(orderFlag)) {
			if (SessionTypeEnum.SESSION_TYPE_1.getKey().equals(sessionType)) {       //外币
				sessionDayEnum = SessionDayEnum.YJ_WEB_STOCK.getKey();
			} else if (SessionTypeEnum.SESSION_TYPE_3.getKey().equals(sessionType)) {//现金
				sessionDayEnum = SessionDayEnum.CHINESE_STOCK.getKey();
			} else {                                                                 //未上送外币现金标记的,根据订单的语言类型来判断是外币还是现金
				if (LangTypeEnum.LANG_TYPE_1.getKey().equals(langType)) {  //中文的是现金
					sessionDayEnum = SessionDayEnum.CHINESE_STOCK.getKey();
				}else {                                                                   //非中文的则为外币
					sessionDayEnum = SessionDayEnum.FOREIGN_STOCK.getKey();
				}
			}
		} else if (OrderFlagEnum.WINDOW.getKey().equals(orderFlag)) {
			if (SessionTypeEnum.SESSION_TYPE_1.getKey().equals(sessionType)) {       //外币
				sessionDayEnum = SessionDayEnum.YJ_WINDOWS_STOCK.getKey();
			} else if (SessionTypeEnum.SESSION_TYPE_3.getKey().equals(sessionType)) {//现金
				sessionDayEnum = SessionDayEnum.CHINESE_STOCK.getKey();
			} else {                                                                 //未上送外币现金标记,根据订单的语言类型来判断是外币还是现金
				if (LangTypeEnum.LANG_TYPE_1.getKey().equals(langType)) {  //中文的是现金
					sessionDayEnum = SessionDayEnum.CHINESE_STOCK.getKey();
				}else {                                                                   //非中文的则为外币
					sessionDayEnum = SessionDayEnum.FOREIGN_STOCK.getKey();
				}
			}
		} else if (OrderFlagEnum.LOTS_B.getKey().equals(orderFlag)) {
			if (SessionTypeEnum.SESSION_TYPE_1.getKey().equals(sessionType)) {       //外币
				sessionDayEnum = SessionDayEnum.YJ_WEB_STOCK.getKey();
			} else {                                                                 //未上送外币现金标记的,根据订单的语言类型来判断是外币还是现金
				if (LangTypeEnum.LANG_TYPE_1.getKey().equals(langType)) { //中文的是现金
					sessionDayEnum =  SessionDayEnum.CHINESE_STOCK.getKey();
				}else {                                                                   //非中文的则为外币
					sessionDayEnum = SessionDayEnum.FOREIGN_STOCK.getKey();
				}
			}
		} else if (OrderFlagEnum.MACHINE.getKey().equals(orderFlag)) { //自助机
			if (SessionTypeEnum.SESSION_TYPE_1.getKey().equals(sessionType)) { 
				sessionDayEnum = SessionDayEnum.YJ_ZZJ_STOCK.getKey();
			} else {                                                                //自助机未上送外币现金标记的,根据订单的语言类型来判断是外币还是现金	
				if (LangTypeEnum.LANG_TYPE_1.getKey().equals(langType)) {  //中文的是现金
					sessionDayEnum = SessionDayEnum.CHINESE_STOCK.getKey();
				}else {                                                                   //非中文的则为外币
					sessionDayEnum = SessionDayEnum.FOREIGN_STOCK.getKey();
				}
			}
		}
		return sessionDayEnum;
	}
	
	
	public List<OrderInfo> queryTodayOrder(){
		return ((OrderInfoMapper)mapper).queryTodayOrder();
	}
	
	public List<OrderInfo> getFinishOrders(){
		return ((OrderInfoMapper)mapper).getFinishOrders();
	}
	
	/**
	 * 根据id取得列表
	 */
	public List<OrderInfo> getListByOrderDetailIds(Long[] ids){
		return ((OrderInfoMapper)mapper).getListByOrderDetailIds(ids);
	}

	@Override
	public List<TransOrderVo> gettransOrders(String beginDate, String endDate,Long sellerId) {
		List<OrderInfo> orderInfos = null;
		for (OrderInfo orderInfo : orderInfos) {
			TransOrderVo transOrderVo = new TransOrderVo();
			orderDetailBiz.listByOrderNo(orderInfo.getOrderNo());
			transOrderVo.setOrderInfo(orderInfo);
		}
		return null;
	}
	
	@Override
	@Transactional
	public void doOperateOrder(OrderOperate ooIndex) {
		// Every exception, including one from a missing order or a null status, is logged and
		// swallowed. Because nothing propagates, the transaction commits whatever ran before the
		// failure, and an undeleted operate record stays for a later run.
		try {
			OrderInfo orderInfo = getByOrderNo(ooIndex.getOrderNo());
			// Finished orders and ZYB orders only drop the pending operate record; their status is
			// left alone.
			if (orderInfo.getOrderStatus().equals(OrderStatusEnum.ORDER_FINSHED.getKey()) 
					|| orderInfo.getWayType().equals(WayTypeEnum.ZYB.getKey())) {
				orderOperateBiz.delete(ooIndex);
				return;
			}
			
			// Only PARK and BOAT orders are handled. For any other order type the operate record
			// is kept.
			if(orderInfo.getOrderType().equals(ProductEnum.Primary.PARK.getValue())) {//景区
				String ticketFinshFalg = sysParamBiz.getParamValue(SysParamEnum.TICKET_FINISH_FALG.getKey());
				// The order is marked finished only when the flag equals ENABLED_YES. The operate
				// record is deleted either way, so a disabled flag does not cause a retry.
				if (!TxtUtil.isEmpty(ticketFinshFalg) && ticketFinshFalg.equals(SysParamEnum.ENABLED_YES.getKey())) {
					orderInfo.setOrderStatus(OrderStatusEnum.ORDER_FINSHED.getKey());
					update(orderInfo);
				}
				orderOperateBiz.delete(ooIndex);
			}else if(orderInfo.getOrderType().equals(ProductEnum.Primary.BOAT.getValue())) {//船票
				String boatFinshFalg = sysParamBiz.getParamValue(SysParamEnum.BOAT_FINISH_FALG.getKey());
				if (!TxtUtil.isEmpty(boatFinshFalg) && boatFinshFalg.equals(SysParamEnum.ENABLED_YES.getKey())) {
					orderInfo.setOrderStatus(OrderStatusEnum.ORDER_FINSHED.getKey());
					update(orderInfo);
				}	
				orderOperateBiz.delete(ooIndex);
			}
		} catch (Exception e) {
			log.info("执行检票过期记录异常{}",e.getMessage());
			e.printStackTrace();
		}
	}
	
	@Override
	public List<OrderInfo> queryTransRecord(String beginDate,String endDate,String orderNo,Long sellerId){
		return ((OrderInfoMapper)mapper).queryTransRecord(beginDate,endDate,orderNo,sellerId);
	}
	
	@Override
	public List<OrderDetailVo> queryTransRecordDetailVos(String orderNo){
		return ((OrderInfoMapper)mapper).queryTransRecordDetailVos(orderNo);
	}
	
	@Override
	public int getPreOrderNum(Long sellerId,String signInDate,String signOutDate) {
		return ((OrderInfoMapper)mapper).getPreOrderNum(sellerId, signInDate, signOutDate);
	}
	
	private void sendMessage(ExceptionOrder exceptionOrder) {
		List<SysParamVo> notifyUsers = sysParamBiz.changeList(SysParamEnum.NOTIFY_USER.getKey());
		for (SysParamVo user : notifyUsers) {
			// Long.parseLong throws on a non-numeric orderId. That exception is not caught, so it
			// stops the loop for the remaining users.
			MsgSendDto msg = new MsgSendDto("订单异常", exceptionOrder.getRemark(), user.getValue(), 1L, new Date(), Long.parseLong(exceptionOrder.getOrderId()), "0000", "0000");
			msg.setMsgType(MsgEnum.SMS.getValue());
			try {
				// A ConnectException affects only the current recipient; the loop continues with
				// the next user.
				smsProvider.sendMsg(msg);
			} catch (ConnectException e) {
				e.printStackTrace();
			}
		}
	}

	public Date getServerDateTime() {
		return ((OrderInfoMapper)mapper).getServerDateTime();
	}

    /**
     * Returns the order only if it exists and is neither locked nor finished. Use this before
     * changing an order.
     */
    public OrderInfo validOrderInfo(String orderNo) {
		OrderInfo orderInfo = getByOrderNo(orderNo);
		AssertUtil.notNull(orderInfo, "主订单信息有误");

		if (OrderStatusEnum.ORDER_LOCK.getKey().equals(orderInfo.getOrderStatus())) {
			throw new BusinessException("订单锁定中，不允许操作");
		}
		if (OrderStatusEnum.ORDER_FINSHED.getKey().equals(orderInfo.getOrderStatus())) {
			throw new BusinessException("订单已完结，不允许操作");
		}
		
		return orderInfo;
	}

	/**
	 * 更改版本号
	 * @param orderCode 订单号
	 * @param version 当前版本号
	 */
	@Transactional(rollbackFor = Exception.class)
	public void updateVersion(String orderCode, String version) {
		((OrderInfoMapper)mapper).updateVersion(orderCode, version);
	}



	/**
	 * 用修改信息更新主订单并锁定
	 *
	 * @param orderInfo 主订单信息
	 * @param esbOrderInfoDto 修改主订单信息
	 */
	public void modifyOrderInfo(OrderInfo orderInfo, EsbOrderInfoDto esbOrderInfoDto, Date currentTime) {
		AssertUtil.notNull(orderInfo,"订单信息不能为空");

		// Each contact field keeps its current value when the DTO does not supply one.
		orderInfo.setLinkIdcard(com.belvenix.common.util.StrUtil.nvl(esbOrderInfoDto.getCertno(), orderInfo.getLinkIdcard()));
		orderInfo.setLinkName(com.belvenix.common.util.StrUtil.nvl(esbOrderInfoDto.getLinkName(),orderInfo.getLinkName()));
		orderInfo.setLinkMobile(com.belvenix.common.util.StrUtil.nvl(esbOrderInfoDto.getTel(), orderInfo.getLinkMobile()));
		orderInfo.setRemark(com.belvenix.common.util.StrUtil.nvl(esbOrderInfoDto.getRemark(),orderInfo.getRemark()));
		// Locks the order so that validOrderInfo rejects further operations until unlock runs.
		// This only changes the object in memory; the caller must persist it.
		orderInfo.setOrderStatus(OrderStatusEnum.ORDER_LOCK.getKey());
		orderInfo.setModifyTime(currentTime);
	}

	/**
	 * 解锁订单
	 * @param orderNo 订单号
	 */
	public void unlock(String orderNo) {
		((OrderInfoMapper)mapper).unlock(orderNo);
	}


	/**
	 * 生成查询主订单
	 * @param orderNo 主订单
	 */
	public QueryOrderInfoVo generateQueryOrderInfo(String orderNo) {
		// The order must exist; a null result fails on the first getter.
		OrderInfo main = getByOrderNo(orderNo);

		QueryOrderInfoVo vo = new QueryOrderInfoVo();
		//订单来源
		vo.setAppFrom("zyb");
		//辅助信息
		vo.setAssistCheckNo(main.getAuxiliaryCode());
		//证件类型
		if (CardTypeEnum.ID_CARD.getKey().equals(main.getCredentialType())) {
			vo.setCertType(EsbCertTypeEnum.ID.getKey());
		}else if (CardTypeEnum.PAS_CARD.getKey().equals(main.getCredentialType())) {
			vo.setCertType(EsbCertTypeEnum.PASSPORT.getKey());
		}else if (CardTypeEnum.GAT_CARD.getKey().equals(main.getCredentialType())) {
			vo.setCertType(EsbCertTypeEnum.PASS.getKey());
		}
		//是否为团队
		if (OrderTeamTypeEnum.TEAM.getKey().equals(main.getTeamType())) {
			vo.setGroupFlag(SysParamEnum.BASE_STATUS_TRUE.getKey());
		}else {
			vo.setGroupFlag(SysParamEnum.BASE_STATUS_FALSE.getKey());
		}
		//是否面对面
		vo.setFaceFlag(SysParamEnum.BASE_STATUS_FALSE.getKey());
		//支付方式
		if (StrUtil.isNotEmpty(main.getPayType())) {
			// CAPITAL_PAY must match exactly. Alipay and WeChat match by prefix, so any pay type
			// starting with their key maps to the same method.
			if (PayTypeEnum.CAPITAL_PAY.getKey().equals(main.getPayType())) {
				vo.setThirdPayMethod(EsbThirdPayMethodEnum.VM.getKey());
			} else if (main.getPayType().startsWith(PayTypeEnum.ALIPAY.getKey())) {
				vo.setThirdPayMethod(EsbThirdPayMethodEnum.ALIPAY.getKey());
			} else if (main.getPayType().startsWith(PayTypeEnum.WEI_XIN.getKey())) {
				vo.setThirdPayMethod(EsbThirdPayMethodEnum.WEIXIN.getKey());
			}
		}
		//取票信息
		vo.setCheckNo(main.getCheckNo());
		//联系人
		vo.setLinkName(main.getLinkName());
		//订单号
		vo.setOrderCode(main.getOrderNo());
		//订单来源
		vo.setOrderSource(main.getOrderSource());
		//产品类型
		if(ProductEnum.Primary.PARK.getValue().equals(main.getOrderType())){
			vo.setOrderType("scenic");
		}
		//支付状态
		if (PayStatusEnum.PAID.getKey().equals(main.getPayStatus())) {
			vo.setPayStatus(DefaultEnum.PAYED.getKey());
		}else {
			vo.setPayStatus(DefaultEnum.UN_PAYED.getKey());
		}
		//订单来源
		vo.setPwbSrc("plateform");
		//备注
		vo.setRemark(main.getRemark());
		//电话
		vo.setTel(main.getLinkMobile());
		//证件号
		vo.setCertno(main.getLinkIdcard());

		return vo;
	}


	@Override
	public Map<String, Object> queryTrans(WindowParamVo windowParamVo) {
		Map<String,Object> map = new HashMap<>();

		// currPage and pageSize come straight from the request.
		Page page = new Page();
		page.setPage(windowParamVo.getCurrPage());
		page.setLimit(windowParamVo.getPageSize());

		// These totals cover only the rows on the current page, not the whole filtered result. For
		// example, two rows with amounts 3 and 2 give amount 5.
		Long amount = 0l;
		Long ticketAmount = 0l;
		BigDecimal totalPrice = new BigDecimal("0");

		DataGrid<OrderInfoVo> orderInfos = selectPage("getTransOrderInfos", Params.create().add(windowParamVo), page);
		if (null != orderInfos && orderInfos.getRows().size() > 0) {
			for (OrderInfoVo orderInfo : orderInfos.getRows()) {
				List<OrderDetailVo> orderDetailVos = orderDetailBiz.getTransOrderDetails(orderInfo);
				for (OrderDetailVo detailVo : orderDetailVos) {
					// Ticket kind codes are replaced in place by their display value, and a null
					// code becomes "未知".
					detailVo.setTicketKind(null != detailVo.getTicketKind() ? XTicketKindEnum.getValue(detailVo.getTicketKind()) : "未知");
				}
				orderInfo.setOrderDetailVos(orderDetailVos);

				amount += orderInfo.getAmount();
				ticketAmount += orderInfo.getTicketAmount();
				totalPrice = totalPrice.add(orderInfo.getTotalPrice());
			}
		}

		map.put("amount",amount);
		map.put("ticketAmount",ticketAmount);
		map.put("totalPrice",totalPrice);
		map.put("orderInfos",orderInfos);


		return map;
	}

	@Override
	public TktTransInfoVo queryTransInfo(WindowParamVo windowParamVo) {
		List<TktTransInfoVo> transInfoVos = ((OrderInfoMapper)mapper).queryTransInfo(windowParamVo);


		// Exactly one payment row is required. Zero rows or more than one both throw, so get(0)
		// below is always in range.
		if (transInfoVos.size() > 1 || transInfoVos.size() < 1) {
			throw new BusinessException("支付信息有误");
		}


		return transInfoVos.get(0);
	}


	@Override
	public OrderInfo getOrderByCheckNo(String checkNo){
		// Matches on checkNo among orders that are not deleted.
		OrderInfo orderInfo = new OrderInfo();
		orderInfo.setCheckNo(checkNo);
		orderInfo.setDeleted(SysParamEnum.DELETED_NO.getKey());

		List<OrderInfo> list = list(orderInfo);

		if(list != null && list.size() > 0){
			// If several orders share the check number, the first row returned by the query wins.
			// Null is returned when none match.
			return list.get(0);
		}

		return null;
	}

	@Override
	public List<OrderInfo> queryYesterdayOrder() {
		return ((OrderInfoMapper)mapper).queryYesterdayOrder();
	}

	@Override
	public List<OrderDetail> queryYesterdayOrderDetail(String orderNo) {
		return orderDetailBiz.queryYesterdayOrderDetail(orderNo);
	}
}
