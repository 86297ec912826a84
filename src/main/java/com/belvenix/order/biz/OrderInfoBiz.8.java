package com.belvenix.order.biz;
import com.belvenix.admin.entity.UserInfo;
import com.belvenix.common.enums.BooleanEnum;
import com.belvenix.common.enums.RealNameCheckedTypeEnum;
import com.belvenix.common.enums.order.CardTypeEnum;
import com.belvenix.common.enums.order.CheckTypeEnum;
import com.belvenix.common.enums.order.LangTypeEnum;
import com.belvenix.common.enums.order.OrderStatusEnum;
import com.belvenix.common.enums.order.RefundStatusEnum;
import com.belvenix.common.enums.order.TicketKindEnum;
import com.belvenix.common.enums.order.TradeTypeEnum;
import com.belvenix.common.enums.pay.PayStatusEnum;
import com.belvenix.common.enums.pay.PayTypeEnum;
import com.belvenix.common.enums.product.ProductEnum;
import com.belvenix.common.enums.sysparam.SysParamEnum;
import com.belvenix.common.util.StringUtil;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.core.model.DataGrid;
import com.belvenix.core.model.Page;
import com.belvenix.core.model.Params;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderDetailModel;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.OrderOperate;
import com.belvenix.order.entity.PayOrderDO;
import com.belvenix.order.handler.TicketHandler;
import com.belvenix.order.service.OrderInfoService;
import com.belvenix.order.vo.TradeBarCodeVo;
import com.belvenix.order.vo.WebOrderInfoVo;
import com.belvenix.pwb.biz.TktTicketModelBiz;
import com.belvenix.pwb.entity.TktTicketModel;
import com.belvenix.pwb.entity.TktTradeBarcode;
import com.belvenix.usercenter.biz.TravelInfoBiz;
import com.belvenix.usercenter.entity.TravelInfo;
import com.xiaoleilu.hutool.date.DateUtil;
import com.xiaoleilu.hutool.json.JSONObject;
import com.xiaoleilu.hutool.json.JSONUtil;
import com.xiaoleilu.hutool.util.StrUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("orderInfoBiz")
public class OrderInfoBiz extends OrderInfoService {
	@Autowired
	private PayOrderBiz payOrderBiz;
	@Autowired
	private OrderDetailBiz orderDetailBiz;
	@Autowired
	private OrderDetailModelBiz orderDetailModelBiz;
	@Autowired
	private TktTradeBarcodeBiz tktTradeBarcodeBiz;
	@Autowired
	private OrderOperateBiz orderOperateBiz;
	@Autowired
	protected TktTicketModelBiz tktTicketModelBiz;
	@Autowired
	protected TicketHandler ticketHandler;
	@Autowired
	private TravelInfoBiz travelInfoBiz;

	public DataGrid<WebOrderInfoVo> getQueryOrder(String orderNo, String transNo, String barCode, String tele,
			String orderStatus, String businessType, String idNum, String presell, String beginDate, String endDate,
			Integer currPage, Integer pageSize, String refundFlag) {
		if (null == currPage || null == pageSize) {
			throw new BusinessException("参数有误！");
		}
		WebOrderInfoVo webOrderInfoVo = new WebOrderInfoVo();
		try {
			if (StrUtil.isNotEmpty(beginDate)) {
				webOrderInfoVo.setOrderStartTime(DateUtil.parseDate(beginDate));
			}
			if (StrUtil.isNotEmpty(endDate)) {
				// The end date is moved to midnight of the following day, so orders placed at any
				// time on the chosen end day are still included.
				webOrderInfoVo.setOrderEndTime(DateUtil.offsetDay(DateUtil.parseDate(endDate), 1));
			}
		} catch (Exception e) {
			throw new BusinessException("时间格式错误");
		}
		if (StrUtil.isNotEmpty(presell)) {
			webOrderInfoVo.setIsPresell(presell);
		}
		if (StringUtils.isNotBlank(businessType)) {// 销售渠道
			webOrderInfoVo.setOrderType(businessType);
		}
		if (StringUtils.isNotBlank(orderNo)) {// 订单号
			webOrderInfoVo.setOrderNo(orderNo);
		}
		if (StringUtils.isNotBlank(transNo)) {// 流水号
			webOrderInfoVo.setTransNo(transNo);
		}
		if (StringUtils.isNotBlank(barCode)) {// 码号
			webOrderInfoVo.setBarCode(barCode);
		}
		if (StringUtils.isNotBlank(tele)) {// 联系电话
			webOrderInfoVo.setLinkMobile(tele);
		}
		// With refundFlag "T" the caller's status filter is ignored and replaced by the success
		// status below.
		if (StringUtils.isNotBlank(orderStatus) && !"T".equals(refundFlag)) {// 订单状态
			webOrderInfoVo.setOrderStatus(orderStatus);
		}
		if ("T".equals(refundFlag)) {// 退款查询时只查成功的订单
			webOrderInfoVo.setOrderStatus(OrderStatusEnum.ORDER_SUCCESS.getKey());
		}
		if (StringUtils.isNotBlank(idNum)) {// 身份证号
			webOrderInfoVo.setLinkIdcard(idNum);
		}
		// The page is built with pageSize first; currPage is then set separately, and both must be
		// non-null (checked above).
		Page page = new Page(0, pageSize);
		page.setPage(currPage);
		// 分页查询订单
		DataGrid<WebOrderInfoVo> orderinfo = selectPage("qryOrderInfoVo", Params.create().add(webOrderInfoVo), page);
		for (WebOrderInfoVo o : orderinfo.getRows()) {
			// For the two CCB pay types the qrCode is read from the pay order's JSON and put into
			// orderInfoJson. A missing pay order aborts the whole page query, not just this row.
			if (PayTypeEnum.CCB_POS_PAY.getKey().equals(o.getPayType())
					|| PayTypeEnum.CCB_WINDOWS_PAY.getKey().equals(o.getPayType())) {
				PayOrderDO payOrderDO = payOrderBiz.getByOrderNo(o.getPayOrderNo());
				if (null == payOrderDO) {
					throw new BusinessException("支付订单不存在");
				}
				String orderInfoJson = payOrderDO.getOrderInfoJson();
				JSONObject jsonObject = JSONUtil.parseObj(orderInfoJson);
				String qrCode = jsonObject.getStr("qrCode");
				o.setOrderInfoJson(qrCode);
			}
			o.setOrderStatusStr(OrderStatusEnum.getValue(o.getOrderStatus()));
			// 支付状态
			o.setPayStatusStr(PayStatusEnum.getValue(o.getPayStatus()));
			// 支付方式
			o.setPayTypeView(PayTypeEnum.getValue(o.getPayType()));
			// 退款状态
			if (o.getRefundStatus() != null) {
				// Any non-null refund status other than 1 or 2 is shown with the text for status
				// 0.
				if (RefundStatusEnum.REFUND_ORDER_STATUS_1.getKey().equals(o.getRefundStatus())) {
					o.setRefundStatusStr(RefundStatusEnum.REFUND_ORDER_STATUS_1.getValue());
				} else if (RefundStatusEnum.REFUND_ORDER_STATUS_2.getKey().equals(o.getRefundStatus())) {
					o.setRefundStatusStr(RefundStatusEnum.REFUND_ORDER_STATUS_2.getValue());
				} else {
					o.setRefundStatusStr(RefundStatusEnum.REFUND_ORDER_STATUS_0.getValue());
				}
			}

			List<TradeBarCodeVo> tradeBarCodeVoList = new ArrayList<>();
			// When a barcode was given, only that barcode is listed and the refundFlag filter is
			// not applied.
			if (StrUtil.isNotEmpty(o.getBarCode())) {
				TktTradeBarcode barcode = tktTradeBarcodeBiz.getByBarcode(o.getBarCode());
				TradeBarCodeVo tradeBarCodeVo = new TradeBarCodeVo();
				tradeBarCodeVo.setId(barcode.getId());
				tradeBarCodeVo.setBarcode(barcode.getBarcode());
				tradeBarCodeVo.setRateName(barcode.getRateName());
				tradeBarCodeVo.setTicketModelPrice(barcode.getTicketModelPrice());
				tradeBarCodeVo.setTicketNoCount(barcode.getTicketNoCount());
				tradeBarCodeVo.setOrderSum(o.getOrderSum());
				tradeBarCodeVo.setTransNo(o.getTransNo());
				tradeBarCodeVo.setOrderStatusStr(o.getOrderStatusStr());
				tradeBarCodeVo.setName(barcode.getName());
				tradeBarCodeVo.setClientType(barcode.getClientType());
				tradeBarCodeVoList.add(tradeBarCodeVo);

			} else {
				List<TktTradeBarcode> barcodesList = tktTradeBarcodeBiz.getBarcodesByOrderId(o.getId());
				for (TktTradeBarcode tktTradeBarcode : barcodesList) {
					// Barcodes whose refundFlag equals the requested one are left out; with a null
					// refundFlag every barcode is kept.
					if (tktTradeBarcode.getRefundFlag().equals(refundFlag)) {
						continue;
					}
					TradeBarCodeVo tradeBarCodeVo = new TradeBarCodeVo();
					tradeBarCodeVo.setId(tktTradeBarcode.getId());
					tradeBarCodeVo.setBarcode(tktTradeBarcode.getBarcode());
					tradeBarCodeVo.setRateName(tktTradeBarcode.getRateName());
					tradeBarCodeVo.setTicketModelPrice(tktTradeBarcode.getTicketModelPrice());
					tradeBarCodeVo.setTicketNoCount(tktTradeBarcode.getTicketNoCount());
					tradeBarCodeVo.setOrderSum(o.getOrderSum());
					tradeBarCodeVo.setTransNo(o.getTransNo());
					tradeBarCodeVo.setOrderStatusStr(o.getOrderStatusStr());
					tradeBarCodeVo.setName(tktTradeBarcode.getName());
					tradeBarCodeVo.setClientType(tktTradeBarcode.getClientType());
					tradeBarCodeVoList.add(tradeBarCodeVo);
				}
			}
			o.setTradeBarCodeVoList(tradeBarCodeVoList);
		}
		return orderinfo;
	}

	// 前100订单查询列表
	public DataGrid<WebOrderInfoVo> frontHundredOrder(String travelId, String orderNo, String orderStatus,
			Integer currPage, Integer pageSize) {
		if (null == currPage || null == pageSize) {
			throw new BusinessException("参数有误！");
		}
		WebOrderInfoVo webOrderInfoVo = new WebOrderInfoVo();

		if (StringUtils.isNotBlank(orderNo)) {// 订单号
			webOrderInfoVo.setOrderNo(orderNo);
		}

		if (StringUtils.isNotBlank(orderStatus)) {// 订单状态
			webOrderInfoVo.setOrderStatus(orderStatus);
		}
		// Only orders matching the MAX_TEAM_T key and belonging to this buyer are listed; travelId
		// must parse as a long.
		webOrderInfoVo.setMaxTeam(SysParamEnum.MAX_TEAM_T.getKey());
		webOrderInfoVo.setBuyerId(Long.parseLong(travelId));
		Page page = new Page(0, pageSize);
		page.setPage(currPage);
		// 分页查询订单
		DataGrid<WebOrderInfoVo> orderInfoVo = pageMyOrderVo(webOrderInfoVo, page);
		return orderInfoVo;
	}

	private TktTradeBarcode insertBarcode(TktTicketModel ticket, OrderInfo order, OrderDetail detail, UserInfo sel,
			String ticketNoCount, String teamType, String linkName, String certType, String certNo) {

		Map<String, String> map = new HashMap<>();
		map.put("serviceCode", ticket.getCorpCode());
		map.put("ticketId", ticket.getId() + "");
		map.put("rateCode", ticket.getRateCode());
		map.put("rateName", ticket.getRateName());
		map.put("orderId", order.getId() + "");
		map.put("orderDetailId", detail == null ? "" : detail.getId() + "");
		map.put("tradeType", TradeTypeEnum.SELL.getKey());
		map.put("clientType", teamType);
		map.put("ticketModelPrice", ticket.getPrice().toString());
		map.put("ticketNoCount", ticketNoCount);
		map.put("name", linkName);
		map.put("certNo", certNo);
		map.put("certType", certType);
		map.put("beginTime", DateUtil.formatDateTime(detail.getStartDate()));
		map.put("endTime", DateUtil.formatDateTime(detail.getEndDate()));
		map.put("remark", "");
		map.put("sellerId", sel.getId() + "");
		map.put("seller", sel.getRealName());
		TktTradeBarcode barcode = tktTradeBarcodeBiz.resBarcode(map);
		// Every barcode created here starts as not refunded ("F") before it is saved.
		barcode.setRefundFlag("F");
		return tktTradeBarcodeBiz.save(barcode);
	}

	/**
	 * 查询唯一可用的票型
	 */
	private TktTicketModel getB2BModel(String date, String ticketKind, String langType) {
		ticketHandler.getPattert(date);
		// 票模式查询
		TktTicketModel tktTicketModel = new TktTicketModel();
		// Language type 1 selects travel-agency models; any other value selects models by the
		// pinyin code "外宾票". In both cases exactly one active model of the kind must match, and
		// none or several throws.
		if (LangTypeEnum.LANG_TYPE_1.getKey().equals(langType)) {
			tktTicketModel.setTravelFlag(SysParamEnum.BASE_STATUS_TRUE.getKey());
			tktTicketModel.setTicketKind(ticketKind);
			tktTicketModel.setUseFlag(SysParamEnum.BASE_STATUS_TRUE.getKey());
			List<TktTicketModel> list = tktTicketModelBiz.list(tktTicketModel);
			if (list.size() < 1) {
				throw new BusinessException("旅行社没有绑定" + TicketKindEnum.getValue(ticketKind));
			}
			if (list.size() > 1) {
				throw new BusinessException(
						"旅行社绑定了" + list.size() + "个" + TicketKindEnum.getValue(ticketKind) + ",请联系管理员重新设置");
			}
			tktTicketModel = list.get(0);
		} else {
			tktTicketModel.setPinyinCode("外宾票");
			tktTicketModel.setTicketKind(ticketKind);
			tktTicketModel.setUseFlag(SysParamEnum.BASE_STATUS_TRUE.getKey());
			List<TktTicketModel> list = tktTicketModelBiz.list(tktTicketModel);
			if (list.size() < 1) {
				throw new BusinessException("旅行社没有绑定" + TicketKindEnum.getValue(ticketKind));
			}
			if (list.size() > 1) {
				throw new BusinessException(
						"旅行社绑定了" + list.size() + "个" + TicketKindEnum.getValue(ticketKind) + ",请联系管理员重新设置");
			}
			tktTicketModel = list.get(0);
		}
		return tktTicketModel;
	}

	// 前100组装用户
	@Transactional(rollbackFor = Exception.class)
	public void assemblyHundred(String travelId, String orderNo, String[] touristName, String[] idCardType,
			String[] touristIdCard) {
		if (StrUtil.isEmpty(travelId)) {
			throw new BusinessException("旅行社ID不能为空！");
		}
		// The three arrays are parallel, with index i describing one tourist, so their lengths
		// must match.
		if (touristName.length != idCardType.length || idCardType.length != touristIdCard.length
				|| touristName.length != touristIdCard.length) {
			throw new BusinessException("人证数量不一致！");
		}
		if (null == touristName || touristName.length == 0) {
			throw new BusinessException("用户姓名不能为空！");
		}
		if (null == idCardType || idCardType.length == 0) {
			throw new BusinessException("证件类型不能为空！");
		}
		if (null == touristIdCard || touristIdCard.length == 0) {
			throw new BusinessException("证件号不能为空！");
		}
		// 查询订单
		OrderInfo order = getByOrderNo(orderNo);
		if (null == order) {
			throw new BusinessException("订单不存在！");
		}
		List<OrderDetail> orderDetails = orderDetailBiz.listByOrderNo(orderNo);
		if (null == orderDetails || orderDetails.size() == 0) {
			throw new BusinessException("子订单不存在！");
		}
		// 查询下单人是否存在
		TravelInfo travelInfo = travelInfoBiz.get(Long.parseLong(travelId));
		if (null == travelInfo) {
			throw new BusinessException("旅行社不存在！");
		}
		// 判断非法访问
		if (order.getBuyerId().intValue() != travelInfo.getAccId().longValue()) {
			throw new BusinessException("为什么要看别人的订单呢？！");
		}
		// 更新订单
		OrderInfo orderinfo = (OrderInfo) get(order.getId());
		update(orderinfo);
		// 身份证实名制限制(判卡是否有未游玩的)
		List<OrderDetailModel> list = new ArrayList<>();
		Map<String, String> map = new HashMap<>();
		// There must be exactly one tourist per ordered ticket, e.g. an amount of 3 needs 3 names,
		// 3 types and 3 id numbers.
		if (touristName.length != order.getAmount()) {
			throw new BusinessException("下单人数和上传用户数不一致");
		}
		for (int i = 0; i < touristName.length; i++) {
			// 重新组装详单信息
			OrderDetailModel orderDetailModel = new OrderDetailModel(orderinfo.getOrderNo(),
					orderDetails.get(0).getId(), orderDetails.get(0).getOrderDetailNo(), orderinfo.getOrderInfo(),
					orderDetails.get(0).getModelCode(), ProductEnum.Primary.CINEMA.getValue(), null,
					order.getStartTime(), orderinfo.getLinkName(), orderinfo.getLinkMobile(), null, null,
					SysParamEnum.BASE_STATUS_FALSE.getKey(), null);
			if (touristIdCard[i] == null || "".equals(touristIdCard[i])) {
				throw new BusinessException("第" + (i + 1) + "条证件号为空，请输入");
			}
			// Only the ID card type gets a format check; other certificate types accept any
			// non-empty value.
			if (CardTypeEnum.ID_CARD.getKey().equals(idCardType[i])) {
				if (!StringUtil.isIdCard(touristIdCard[i])) {
					throw new BusinessException("第" + (i + 1) + "条证件号格式错误，请重新输入");
				}
			}
			// The id number is stored trimmed, so the duplicate and unplayed-order checks below
			// use the trimmed value.
			orderDetailModel.setMainIdcard(touristIdCard[i].trim());
			if (touristName[i] == null || "".equals(touristName[i])) {
				throw new BusinessException("第" + (i + 1) + "条姓名为空，请输入");
			}
			orderDetailModel.setLinkMan(touristName[i]);
			orderDetailModel.setMainIdcardType(idCardType[i]);
			// 判断重复提交
			if (map.get(orderDetailModel.getMainIdcard()) != null) {
				throw new BusinessException("数据有重复，请去掉重复的证件信息再提交。");
			}
			map.put(orderDetailModel.getMainIdcard(), orderDetailModel.getLinkMan());
			// 判断证件是否还有未游玩的订单
			Boolean boo = orderDetailModelBiz.getNoPlayOrder(orderDetailModel.getMainIdcard(),
					orderDetailModel.getMainIdcardType());
			// A certificate that still has an unplayed order cannot be used again until that order
			// is done.
			if (boo) {
				throw new BusinessException(
						"抱歉,第" + (i + 1) + "位游客，证件号【" + orderDetailModel.getMainIdcard() + "】还有未游玩的订单");
			}
			orderDetailModel.setConfirmFlag(SysParamEnum.BASE_STATUS_FALSE.getKey());
			orderDetailModel.setPrice(orderDetails.get(0).getPrice());
			orderDetailModel.setExplainSum(orderDetails.get(0).getPrice());
			orderDetailModel.setChecked(RealNameCheckedTypeEnum.CHECKED_0.getKey());
			orderDetailModel.setCheckType(CheckTypeEnum.NO_CANCEL.getKey());
			list.add(orderDetailModel);

		}
		// Nothing is saved until every tourist has passed validation, so one bad row saves none.
		orderDetailModelBiz.saveAll(list);
		// Any earlier pending operate record for this order is removed first, so only the new one
		// remains.
		orderOperateBiz.deleteBt24OverdueOrder(order.getOrderNo());
		// 插入30分钟后执行的订单操作记录
		OrderOperate orderOperate = new OrderOperate();
		orderOperate.setOrderNo(order.getOrderNo());
		// Operate type "0" is scheduled to run 30 minutes from now.
		orderOperate.setOperateType("0");
		orderOperate.setOperateTime(DateUtil.offsetMinute(new Date(), 30));
		orderOperateBiz.insert(orderOperate);

	}

	/**
	 * 验证并判断是否可以下单
	 * 
	 * @param travelInfo
	 *            旅行社信息
	 */
	public void validTravelBt(TravelInfo travelInfo, OrderInfo orderinfo, BigDecimal totalPrice) {
		// Checks run in a fixed order (audit, yearly audit, buyer flag), and only the first
		// failure is reported. A null travelInfo is rejected.
		if (travelInfo != null) {
			if (BooleanEnum.FALSE.getKey().equals(travelInfo.getAuditStatus())) {
				throw new BusinessException("旅行社未审核");
			} else if (BooleanEnum.FALSE.getKey().equals(travelInfo.getYearAudit())) {
				throw new BusinessException("旅行社未年审");
			} else if (BooleanEnum.FALSE.getKey().equals(travelInfo.getBuyerFlag())) {
				throw new BusinessException("旅行社无法预订");
			}
		} else {
			throw new BusinessException("没有旅行社信息");
		}

	}


}
