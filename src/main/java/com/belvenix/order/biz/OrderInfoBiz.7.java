package com.belvenix.order.biz;
import com.belvenix.common.enums.WayTypeEnum;
import com.belvenix.common.enums.order.OrderAccountTypeEnum;
import com.belvenix.common.enums.order.OrderCheckStatusEnum;
import com.belvenix.common.enums.order.OrderFlagEnum;
import com.belvenix.common.enums.order.OrderStatusEnum;
import com.belvenix.common.enums.order.PrintFlagEnum;
import com.belvenix.common.enums.pay.PayStatusEnum;
import com.belvenix.common.enums.product.ProductEnum;
import com.belvenix.common.enums.sysparam.SysParamEnum;
import com.belvenix.common.helper.CodeHelper;
import com.belvenix.common.util.AssertUtil;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.core.model.DataGrid;
import com.belvenix.core.model.Page;
import com.belvenix.core.model.Params;
import com.belvenix.dto.OrderBox;
import com.belvenix.mq.sender.RabbitReportSender;
import com.belvenix.order.dao.OrderInfoMapper;
import com.belvenix.order.entity.OrderCheck;
import com.belvenix.order.entity.OrderCheckLog;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.OrderOperate;
import com.belvenix.order.mq.RabbitLeaguerSender;
import com.belvenix.order.service.OrderInfoService;
import com.belvenix.order.vo.OrderInfoVo;
import com.belvenix.order.vo.WebOrderDetailVo;
import com.belvenix.order.vo.WebOrderInfoVo;
import com.belvenix.ratecode.biz.RatecodeBiz;
import com.belvenix.ratecode.biz.RuleProductBiz;
import com.belvenix.ratecode.entity.Ratecode;
import com.belvenix.ratecode.model.RuleSold;
import com.belvenix.sys.param.biz.SysParamBiz;
import com.xiaoleilu.hutool.date.DateTime;
import com.xiaoleilu.hutool.date.DateUnit;
import com.xiaoleilu.hutool.date.DateUtil;
import com.xiaoleilu.hutool.util.StrUtil;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import tk.mybatis.mapper.entity.Example;

/**
 * @Title OrderInfoBiz
 * @Description 业务处理层
 */
@Service("orderInfoBiz")
public class OrderInfoBiz extends OrderInfoService {
	
	private static final Logger log = LoggerFactory.getLogger(OrderInfoBiz.class);
	@Autowired
	private OrderOptLogBiz orderOptLogBiz;
	@Autowired
	private OrderDetailBiz orderDetailBiz;
	@Autowired
	private OrderCheckBiz orderCheckBiz;
	@Autowired
	private CodeHelper codeHelper;
	@Autowired
	private RatecodeBiz ratecodeBiz;
	@Autowired
	private OrderOperateBiz orderOperateBiz;
	@Autowired
	private RuleProductBiz ruleProductBiz;
	@Autowired
	private SysParamBiz sysParamBiz;
	@Autowired
	private OrderCheckLogBiz orderCheckLogBiz;
	@Autowired
	private RabbitLeaguerSender rabbitLeaguerSender;
	
	@Autowired
	private RabbitReportSender rabbitReportSender;

	/**
	 * 地心核销通知
	 * 
	 * @param orderInfo
	 * @param orderDetailNo
	 * @param checkAmount
	 * @param checkTime
	 * @param tranNo
	 */
	@Transactional(rollbackFor = Exception.class)
	public void doDxCheckNotice(OrderInfo orderInfo, String orderDetailNo, Integer checkAmount, String checkTime, String tranNo) {
		// 如果订单已完结不在处理地心系统核销
		if (orderInfo.getOrderStatus().equals(OrderStatusEnum.ORDER_FINSHED.getKey())
				|| orderInfo.getCheckStatus().equals(OrderCheckStatusEnum.CHECKED.getKey())) {
			// A finished order, or one already fully checked, rejects further check notices; the
			// exception rolls back the whole transaction.
			throw new BusinessException("该订单已完结,无法核销");
		}
		// 更新订单明细核销信息
		OrderDetail orderDetail = orderDetailBiz.getbyOrderDetailNo(orderDetailNo);
		AssertUtil.notNull(orderDetail, String.format("订单号为:%s的订单明细不存在", orderDetailNo));

		// 校验该核销流水号是否存在，如果存在直接返回
		if (StrUtil.isNotEmpty(tranNo)) {
			OrderCheckLog filter = new OrderCheckLog();
			filter.setCheckNo(tranNo);
			filter.setOrderDetailNo(orderDetail.getOrderDetailNo());
			// A repeated notice with the same serial number for this detail returns before any
			// count changes, so replays do not double-count.
			Long checkCount = orderCheckLogBiz.selectCount(filter);
			if (checkCount != null && checkCount > 0) {
				return;
			}
		}

		// 判断该子订单核销数量是否大于剩余可消费数量
		if (orderDetail.getLeftAmount() < checkAmount) {
			throw new BusinessException("核销数量大于该子订单剩余可消费的数量");
		}
		// 更新订单明细已核销数量信息
		orderDetail.setCheckAmount(orderDetail.getCheckAmount() + checkAmount);
		orderDetail.setLeftAmount(orderDetail.getLeftAmount() - checkAmount);
		// 判断商品是否消耗完
		if (orderDetail.getLeftAmount() == 0) {
			orderDetail.setCheckStatus(OrderCheckStatusEnum.CHECKED.getKey());
		} else {
			orderDetail.setCheckStatus(OrderCheckStatusEnum.CHECKING.getKey());
		}
		orderDetailBiz.update(orderDetail);

		// 更新检票表已核销数量信息
		OrderCheck orderCheck = orderCheckBiz.getByOrderDetailNo(orderDetailNo);
		AssertUtil.notNull(orderCheck, "检票记录不存在");
		// The check record moves in step with the detail: checked count goes up and the
		// still-needed count goes down by the same amount.
		orderCheck.setCheckNum(orderCheck.getCheckNum() + checkAmount);
		orderCheck.setNeedCheckNum(orderCheck.getNeedCheckNum() - checkAmount);
		orderCheckBiz.update(orderCheck);

		// 新增核销日志
		OrderCheckLog checkLog = new OrderCheckLog();
		checkLog.setCheckNo(orderCheck.getCheckNo());
		checkLog.setCheckNum(checkAmount.longValue());
		checkLog.setCheckStatus(orderCheck.getCheckStatus());
		// An empty check time falls back to the current time. Otherwise it must match yyyy-MM-dd
		// HH:mm:ss.
		checkLog.setCheckTime(StrUtil.isEmpty(checkTime) ? new Date() : DateUtil.parse(checkTime, "yyyy-MM-dd HH:mm:ss"));
		checkLog.setNeedCheckNum(orderCheck.getNeedCheckNum());
		checkLog.setOrderDetailNo(orderCheck.getOrderDetailNo());
		checkLog.setOrderNo(orderCheck.getOrderNo());
		orderCheckLogBiz.insert(checkLog);
		
		 OrderBox orderBox = new OrderBox();
         orderBox.setOrderDetailNo(checkLog.getOrderDetailNo());
         orderBox.setCheckTime(checkLog.getCheckTime());
         orderBox.setCheckAmount(checkLog.getCheckNum());
		 // The report message is pushed before the order totals below are recomputed and saved.
		 rabbitReportSender.pushCheck(orderBox);

		// 更新订单剩余可消费数量，判断母单是否消费完
		List<OrderDetail> orderDetails = orderDetailBiz.listByOrderNo(orderInfo.getOrderNo());
		// Sums the left amounts of every detail in the order, including the one just updated. With
		// details left 0 and 2 the order stays checking. An order with no details sums to 0 and is
		// treated as finished.
		Long allLeftAmount = orderDetails.stream().map(OrderDetail::getLeftAmount).reduce((total, item) -> total + item).orElse(0L);
		if (allLeftAmount > 0) {
			orderInfo.setCheckStatus(OrderCheckStatusEnum.CHECKING.getKey());
		} else {
			orderInfo.setCheckStatus(OrderCheckStatusEnum.CHECKED.getKey());
			orderInfo.setOrderStatus(OrderStatusEnum.ORDER_FINSHED.getKey());
			// 已检票情况下发送积分消息
			rabbitLeaguerSender.sendPointMessage(orderInfo.getOrderNo());
		}
		update(orderInfo);

		// 记录订单核销操作信息
		orderOptLogBiz.saveOrderOptLog("地心核销", orderInfo, null, "订单明细" + orderDetailNo + "核销数量" + checkAmount, null);
	}

	/**
	 * 添加检票超时操作记录
	 * @param rateId
	 * @param orderInfo
	 */
	public void insertCheckOverOperate(Long rateId, OrderInfo orderInfo) {
		// Every failure here, including an invalid rate code or rule, is only logged, so the
		// caller's flow is never interrupted.
		try {
			Ratecode ratecode = ratecodeBiz.get(rateId);
			AssertUtil.notNull(ratecode, "价格码无效。");
			RuleSold ruleSold = ruleProductBiz.getRuleByCode(ratecode.getRuleSoldCode());
			AssertUtil.notNull(ruleSold, "售后规则无效。");
			if (StringUtils.equals(ruleSold.getIsOverDueCheck(), SysParamEnum.BASE_STATUS_TRUE.getKey())) {
				// 设置检票超时时间
				Date checkTime = this.getCheckTime(orderInfo, ruleSold);
				// The timeout is recorded only if it is after the start time, still in the future,
				// and at least one day past the start day's midnight. With a start of 10th 14:00
				// and a check time of 11th 09:00, the gap from 10th 00:00 is 1 day, so it is
				// inserted.
				if (checkTime != null && orderInfo.getStartTime().before(checkTime) && checkTime.after(new Date())
						&& DateUtil.between(checkTime, DateUtil.beginOfDay(orderInfo.getStartTime()), DateUnit.DAY) >= 1) {
					orderOperateBiz.insert((new OrderOperate(orderInfo.getOrderNo(), "1", checkTime)));
				}
			}
		} catch (Exception e) {
			log.error(String.format("订单：%s添加检票时间报错，错误：%s", orderInfo.getOrderNo(), e.getMessage()));
		}
	}

	/**
	 * 通过cookies获取当前网关推广码
	 * 
	 * @param request
	 * @return
	 */
	public String getPromoteCode(HttpServletRequest request) {
		Cookie[] cookies = request.getCookies();
		if (null == cookies || cookies.length == 0)
			return null;
		// The cookie name is "qyyx_code_" followed by the configured corp code. The first matching
		// cookie wins.
		String key = "qyyx_code_" + sysParamBiz.getParamValueByMapper(SysParamEnum.QYYX_CORP_CODE.getKey());
		for (Cookie cookie : cookies) {
			if (cookie.getName().equals(key)) {
				return cookie.getValue();
			}
		}
		return null;
	}
	
	/**
	 * 根据订单号、身份证、手机号、检票码唯一一种查询订单（Web端）
	 */
	public DataGrid<WebOrderInfoVo> getTktOrderMain(String orderNo, String idCardNo, String serviceCode, String phone, Integer currPage, Integer pageSize) {
		// At least one criterion is required. If several are given, only one is used, in this
		// order: order number, ID card, phone, then check code.
		if (StrUtil.isEmpty(idCardNo) && StrUtil.isEmpty(orderNo) && StrUtil.isEmpty(serviceCode) && StrUtil.isEmpty(phone)) {
			throw new BusinessException("查询条件不能为空！");
		}
		if(null == currPage || null == pageSize) {
			throw new BusinessException("分页参数有误！");
		}
		Page page = new Page(0, pageSize);
		page.setPage(currPage);
		DataGrid<WebOrderInfoVo> dg = new DataGrid<>();
		List<WebOrderInfoVo> list = new ArrayList<>();
		
		String[] onLineWayTypeStr = new String[] { WayTypeEnum.WEB.getKey(), WayTypeEnum.WAP.getKey(),
				WayTypeEnum.ADMIN.getKey(), WayTypeEnum.B2B.getKey(), WayTypeEnum.OTA.getKey() };
		List<String> onLineWayType = Arrays.asList(onLineWayTypeStr);
		
		//根据订单号查询订单
		if (!StrUtil.isEmpty(orderNo)) {
			// Lookup by order number returns a single row without paging. Window and machine
			// orders are rejected here, while the other paths filter them out through the online
			// way-type list.
			OrderInfo orderInfo = getByOrderNo(orderNo);
			if (orderInfo == null) {
				throw new BusinessException("未找到订单：" + orderNo);
			}
			if (WayTypeEnum.WINDOW.getKey().equals(orderInfo.getWayType()) || WayTypeEnum.MACHINE.getKey().equals(orderInfo.getWayType())) {
				throw new BusinessException("窗口/自助机订单不能取票");
			}
			list.add(toApiOrder(orderInfo));
			dg.setRows(list);
			//根据身份证查询订单
		} else if (!StrUtil.isEmpty(idCardNo)){
			Example example = new Example(OrderInfo.class);
			Example.Criteria criteria = example.createCriteria();
			criteria.andEqualTo("linkIdcard", idCardNo);
			criteria.andIn("wayType", onLineWayType);
			DataGrid<OrderInfo> temp = this.page(example, page);
			// Copies the paging totals from the raw page. The rows are then replaced with
			// converted view objects.
			BeanUtils.copyProperties(temp, dg);
			for ( OrderInfo order :  temp.getRows()) {
				list.add(toApiOrder(order));
			}
			dg.setRows(list);
			//根据手机查询订单
		} else if (!StrUtil.isEmpty(phone)) {
			Example example = new Example(OrderInfo.class);
			Example.Criteria criteria = example.createCriteria();
			criteria.andEqualTo("linkMobile", phone);
			criteria.andIn("wayType", onLineWayType);
			DataGrid<OrderInfo> temp = this.page(example, page);
			BeanUtils.copyProperties(temp, dg);
			for ( OrderInfo order :  temp.getRows()) {
				list.add(toApiOrder(order));
			}
			dg.setRows(list);
			//根据检票码查询订单（电子票属于检票码）
		 }else if (!StrUtil.isEmpty(serviceCode)){
			Example example = new Example(OrderInfo.class);
			Example.Criteria criteria = example.createCriteria();
			criteria.andEqualTo("checkNo", serviceCode);
			criteria.andIn("wayType", onLineWayType);
			DataGrid<OrderInfo> temp = this.page(example, page);
			BeanUtils.copyProperties(temp, dg);
			for ( OrderInfo order :  temp.getRows()) {
				list.add(toApiOrder(order));
			}
			dg.setRows(list);
		}
		return dg;
	}
	/**
	 * 商品订单详情
	 * @param mainOrderNo
	 * @return
	 */
	public List<WebOrderDetailVo> getTktOrderDetail(String mainOrderNo) {
		List<WebOrderDetailVo> subOrders = new ArrayList<>();
		//添加子订单
		List<OrderDetail> list = orderDetailBiz.listByOrderNo(mainOrderNo);
		for (OrderDetail s : list) {
			WebOrderDetailVo vo = new WebOrderDetailVo();
			BeanUtils.copyProperties(s, vo);
			subOrders.add(vo);
		}
		return subOrders;
	}
	
	private WebOrderInfoVo toApiOrder(OrderInfo orderInfo) {
		WebOrderInfoVo order = new WebOrderInfoVo();
		BeanUtils.copyProperties(orderInfo, order);
		return order;
	}
	/**
	 * 通过支付订单号获取交易号
	 */
	@Override
	public Map<String, String> getTransNoByNo(String payOrderNo) {
		OrderInfoVo infoVo = ((OrderInfoMapper) mapper).getTransNoByNo(payOrderNo);
		if(null == infoVo) {
			throw new  BusinessException("交易信息不存在");
		}
		String transNo = infoVo.getTransNo();
		// A null or empty transaction number is treated as missing.
		if("".equals(transNo) || null == transNo) {
			throw new BusinessException("交易号不存在");
		}
		Map<String,String> map= new HashMap<String, String>();
		// The result always holds the single key "transNo".
		map.put("transNo", transNo);
		return map;
	}
	
	/**
	 * 获取当前定单的前缀
	 * @return 返回带有前缀的单号
	 */
	public String generateOrderNo() {
		// Any failure reading the prefix falls back to an unprefixed number instead of failing
		// order creation.
		try {
			String orderNoPrefix=sysParamBiz.getParamValue(SysParamEnum.ORDER_NO_PREFIX.getKey());
			if(StringUtils.isNotEmpty(orderNoPrefix)) {
				return orderNoPrefix+codeHelper.getOrderNo();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return codeHelper.getOrderNo();
	}

	/**
	 * B端订单管理取票
	 */
	public DataGrid<OrderInfo> getOrderByParams(Params params, Page page) {
		Date endTime = new Date();
		// The current time is passed as endTime to the pickTicketOrderList query.
		params.add("endTime", endTime);
		DataGrid<OrderInfo> datas = selectPage("pickTicketOrderList", params, page);
		for (OrderInfo order : datas.getRows()) {
			// Status, pay, print and way-type codes are replaced by their display values, so these
			// rows carry labels rather than keys.
			order.setOrderStatus(OrderStatusEnum.getValue(order.getOrderStatus()));
			order.setPayStatus(PayStatusEnum.getValue(order.getPayStatus()));
			// A missing print flag defaults to not yet printed before translation.
			if (order.getPrintFlag() == null) {
				order.setPrintFlag(PrintFlagEnum.NoOutTicket.getKey());
			}
			order.setPrintFlag(PrintFlagEnum.getValue(order.getPrintFlag()));
			order.setWayType(WayTypeEnum.getValue(order.getWayType()));
		}
		return datas;
	}
	
	/**
	 * 查询未完成实名制的定单
	 * @param params
	 * @param page
	 * @return
	 */
	public DataGrid<OrderInfo> getOrderByNoRealName(Params params, Page page){
		//查询最大提前取票天数
		String advanceDays = sysParamBiz.getParamValue(SysParamEnum.TAKE_ADVANCE_DAYS.getKey());
		if(null==advanceDays||"".equals(advanceDays)) {
			throw new BusinessException("请设置最大提前取票天数!");
		}
		
		// endTime is now plus the configured number of days, for example 3 gives three days ahead.
		// A non-numeric setting throws NumberFormatException.
		DateTime endTime = DateUtil.offsetDay(new Date(), Integer.valueOf(advanceDays).intValue());
		params.add("endTime", endTime);
		DataGrid<OrderInfo> datas = selectPage("NoRealNameSystemOrder", params, page); 
		for (OrderInfo order : datas.getRows()) {
			order.setOrderStatus(OrderStatusEnum.getValue(order.getOrderStatus()));
			order.setPayStatus(PayStatusEnum.getValue(order.getPayStatus()));
			if (order.getPrintFlag() == null) {
				order.setPrintFlag(PrintFlagEnum.NoOutTicket.getKey());
			}
			order.setPrintFlag(PrintFlagEnum.getValue(order.getPrintFlag()));
			order.setWayType(WayTypeEnum.getValue(order.getWayType()));
		}
		return datas;
	}
	
	/**
	 * 查询是否还有未支付订单
	 * @param opId
	 * @return
	 */
	@Override
	public Boolean getNoPayOrder(Long opId, String orderFlag) {
		String accType = "";
		OrderInfo orderInfo = new OrderInfo();
		orderInfo.setBuyerId(opId);
		orderInfo.setOrderStatus(OrderStatusEnum.INIT.getKey());

		// Account type is only set for the LOTS_C and LOTS_B flags. Any other flag searches unpaid
		// cinema orders of the buyer across all account types.
		if (OrderFlagEnum.LOTS_C.getKey().equals(orderFlag)) {
			accType = OrderAccountTypeEnum.TOURIST.getKey();
			orderInfo.setAccountType(accType);
		} else if (OrderFlagEnum.LOTS_B.getKey().equals(orderFlag)) {
			accType = OrderAccountTypeEnum.AGENT.getKey();
			orderInfo.setAccountType(accType);
		}

		orderInfo.setOrderType(ProductEnum.Primary.CINEMA.getValue());
		List<OrderInfo> orderInfos = list(orderInfo);
		if (orderInfos != null && orderInfos.size() > 0) {
			return true;
		}
		return false;
	}

	public OrderInfo getOrderInfoByOrderDetailNo(String orderDetailNo) {
		
		return ((OrderInfoMapper) mapper).getOrderInfoByOrderDetailNo(orderDetailNo);
	}
}
