package com.belvenix.order.biz;

import com.belvenix.common.enums.GoodsSendTypeEnum;
import com.belvenix.common.enums.SendStatusEnum;
import com.belvenix.common.enums.msg.MsgEnum;
import com.belvenix.common.enums.order.OrderStatusEnum;
import com.belvenix.common.enums.order.RefundStatusEnum;
import com.belvenix.common.enums.pay.PayStatusEnum;
import com.belvenix.common.enums.product.ProductEnum;
import com.belvenix.common.enums.sysparam.SysParamEnum;
import com.belvenix.core.context.OnlineUser;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.dto.msg.MsgSendDto;
import com.belvenix.mq.sender.RabbitMsgSender;
import com.belvenix.order.dto.OrderLinkManDTO;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderDetailModel;
import com.belvenix.order.entity.OrderGoods;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.OrderInfoVip;
import com.belvenix.order.entity.OrderRefund;
import com.belvenix.order.service.OrderInfoService;
import com.belvenix.order.vo.WebOrderInfoVo;
import com.belvenix.product.car.biz.CarInfoBiz;
import com.belvenix.product.car.entity.CarInfo;
import com.belvenix.product.chartered.biz.CharteredLineBiz;
import com.belvenix.product.chartered.biz.CharteredModelBiz;
import com.belvenix.product.chartered.entity.CharteredLine;
import com.belvenix.product.chartered.entity.CharteredModel;
import com.belvenix.product.combo.biz.ComboInfoBiz;
import com.belvenix.product.combo.biz.WebComboInfoBiz;
import com.belvenix.product.combo.entity.ComboInfo;
import com.belvenix.product.combo.entity.WebComboInfo;
import com.belvenix.product.goodsguide.biz.GoodsGuideBiz;
import com.belvenix.product.goodsguide.entity.GoodsGuide;
import com.belvenix.product.hotel.biz.HotelInfoBiz;
import com.belvenix.product.hotel.biz.HotelRoomBiz;
import com.belvenix.product.hotel.entity.HotelInfo;
import com.belvenix.product.hotel.entity.HotelRoom;
import com.belvenix.product.repast.biz.EateryInfoBiz;
import com.belvenix.product.repast.biz.EateryRepastBiz;
import com.belvenix.product.repast.entity.EateryInfo;
import com.belvenix.product.repast.entity.EateryRepast;
import com.belvenix.product.route.biz.RouteInfoBiz;
import com.belvenix.product.route.biz.RoutePlanBiz;
import com.belvenix.product.route.entity.RouteInfo;
import com.belvenix.product.route.entity.RoutePlan;
import com.belvenix.product.shop.biz.ShopInfoBiz;
import com.belvenix.product.shop.biz.ShopMdseBiz;
import com.belvenix.product.shop.entity.ShopInfo;
import com.belvenix.product.shop.entity.ShopMdse;
import com.belvenix.product.ticket.biz.ParkInfoBiz;
import com.belvenix.product.ticket.biz.ParkTicketBiz;
import com.belvenix.product.ticket.entity.ParkInfo;
import com.belvenix.product.ticket.entity.ParkTicket;
import com.belvenix.product.zyx.biz.WebZyxInfoBiz;
import com.belvenix.product.zyx.entity.WebZyxInfo;
import com.belvenix.ratecode.biz.RatecodeBiz;
import com.belvenix.ratecode.entity.Ratecode;
import com.belvenix.relate.comment.biz.CommentBiz;
import com.belvenix.springmvc.cache.UserHelper;
import com.belvenix.sys.param.biz.SysParamBiz;
import com.xiaoleilu.hutool.date.DateUnit;
import com.xiaoleilu.hutool.date.DateUtil;
import com.xiaoleilu.hutool.http.HttpUtil;
import com.xiaoleilu.hutool.json.JSONObject;
import com.xiaoleilu.hutool.json.JSONUtil;
import com.xiaoleilu.hutool.util.CollectionUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("orderInfoBiz")
public class OrderInfoBiz extends OrderInfoService {
    @Autowired
    private UserHelper userContext;
	@Autowired
	private OrderOptLogBiz orderOptLogBiz;
	@Autowired
	private OrderDetailBiz orderDetailBiz;

	@Autowired
	private CommentBiz commentBiz;
	@Autowired
	private HotelInfoBiz hotelInfoBiz;
	@Autowired
	private HotelRoomBiz hotelRoomBiz;
	@Autowired
	private ParkInfoBiz parkInfoBiz;
	@Autowired
	private ParkTicketBiz parkTicketBiz;

	@Autowired
	private ComboInfoBiz comboInfoBiz;
	@Autowired
	private OrderRefundBiz orderRefundBiz;
	@Autowired
	private OrderDetailModelBiz orderDetailModelBiz;
	@Autowired
	private RatecodeBiz ratecodeBiz;
	@Autowired
	private WebComboInfoBiz webComboInfoBiz;
	@Autowired
	private SysParamBiz sysParamBiz;
	@Autowired
	private EateryInfoBiz eateryInfoBiz;
	@Autowired
	private EateryRepastBiz eateryRepastBiz;
	@Autowired
	private ShopInfoBiz shopInfoBiz;
	@Autowired
	private ShopMdseBiz shopMdseBiz;
	@Autowired
	private OrderGoodsBiz orderGoodsBiz;
	@Autowired
	private OrderInfoVipBiz orderInfoVipBiz;

	@Autowired
	private RouteInfoBiz routeInfoBiz;
	@Autowired
	private CarInfoBiz carInfoBiz;
	@Autowired
	private WebZyxInfoBiz webZyxInfoBiz;
	@Autowired
	private CharteredLineBiz charteredLineBiz;
	@Autowired
	private RoutePlanBiz routePlanBiz;
	@Autowired
	private CharteredModelBiz charteredModelBiz;
	@Autowired
	private GoodsGuideBiz goodsGuideBiz;
	@Autowired
	private RabbitMsgSender rabbitMsgSender;

    /**
     * Builds the view of one order from its order number. The order fields are copied first, and
     * then product names, address, model code, unit price and image are filled in by order type.
     * Refunds, contacts, transNo and the refund flag are added last. An order with no detail rows
     * is rejected with BusinessException.
     */
    public WebOrderInfoVo getWapVoByOrderNo(String orderNo) {
	OrderInfo orderInfo = getByOrderNo(orderNo);
	WebOrderInfoVo webOrderInfoVo = new WebOrderInfoVo();
	OrderDetail orderDetail = new OrderDetail();
	orderDetail.setOrderNo(orderInfo.getOrderNo());
	List<OrderDetail> orderDetailList = orderDetailBiz.list(orderDetail);
	Ratecode ratecode = null;
	// Only the first detail row's rate id is looked up. With no rows, ratecode stays null.
	if (orderDetailList.size() > 0) {
	    ratecode = ratecodeBiz.get(orderDetailList.get(0).getRateId());
	}
	// The copy runs before the setters below so that they override copied fields such as
	// orderStatus.
	BeanUtils.copyProperties(orderInfo, webOrderInfoVo);
	// 是否评论过
	webOrderInfoVo.setComment(commentBiz.checkIsCommentByOrderNo(orderNo));
	// Replaces the raw copied status with the status meant for display.
	webOrderInfoVo.setOrderStatus(getShowOrderStatus(orderNo));

	List<OrderDetail> list = orderDetailBiz.listByOrderNo(orderNo);
	webOrderInfoVo.setOrderDetails(list);
	//快递类型
	Map<String, Object> expressType = sysParamBiz.changeMap(SysParamEnum.EXPRESS_TYPE.getKey());

	// Every branch below reads list.get(0), so an order without detail rows cannot be shown.
	if (list.isEmpty()) {
	    throw new BusinessException("订单无效！");
	}
	OrderDetail detail = list.get(0);
	// 最大可退票数
	webOrderInfoVo.setCanRefundNum(orderDetail.getLeftAmount());
	// The order type picks which product tables are read. A type matching none of the branches
	// keeps only the copied order fields.
	if (StringUtils.equals(orderInfo.getOrderType(), ProductEnum.Primary.COMBO.value())) {
	    webOrderInfoVo.setModelCode(detail.getModelCode());
	    ComboInfo comboInfo = comboInfoBiz.getComboInfoByModelCode(detail.getModelCode());
	    // 基本信息
	    webOrderInfoVo.setBaseName(comboInfo.getModelName());// 组合名称
	    // 下单时单个商品的单价
	    List<BigDecimal> priceList = new ArrayList<BigDecimal>();
	    priceList.add(orderDetail.
		    getPrice());
	    webOrderInfoVo.setDailyPriceList(priceList);
	    // The web combo is keyed by model code, rate code and corp code. When none is found, only
	    // the image stays unset.
	    WebComboInfo webComboInfo = webComboInfoBiz.getByModelCode(comboInfo.getModelCode(), detail.getRateCode(), orderInfo.getCorpCode());
	    if (webComboInfo != null) {
		webOrderInfoVo.setImgUrl(webComboInfo.getLinkImg());// 图片
	    }
	} else if (StringUtils.equals(orderInfo.getOrderType(), ProductEnum.Primary.HOTEL.getValue())) {
	    HotelInfo hotelInfo = hotelInfoBiz.get(orderDetail.getModelDependId());
	    HotelRoom hotelRoom = hotelRoomBiz.getByModelCode(orderDetail.getModelCode());
	    // Product fields are filled only when both records exist. Otherwise the view keeps the
	    // copied order fields.
	    if (hotelInfo != null && hotelRoom != null) {
		// 基本信息
		webOrderInfoVo.setBaseName(hotelInfo.getName());// 酒店名称
		webOrderInfoVo.setAddr(hotelInfo.getAddr());// 酒店地址
		webOrderInfoVo.setProductName(hotelRoom.getModelName());// 酒店房型
		webOrderInfoVo.setModelCode(hotelInfo.getGoodsCode());

		List<OrderDetailModel> priceList = orderDetailModelBiz.getHotelDailyPrice(orderNo, hotelRoom.getModelCode());
		webOrderInfoVo.setHotelPriceList(priceList);
		// 住宿天数
		webOrderInfoVo.setStayNum(DateUtil.between(orderInfo.getStartTime(), orderInfo.getEndTime(), DateUnit.DAY));
		webOrderInfoVo.setImgUrl(hotelInfo.getLinkImg());// 图片
	    }
	} else if (StringUtils.equals(orderInfo.getOrderType(), ProductEnum.Primary.PARK.getValue())) {
	    ParkInfo parkInfo = parkInfoBiz.get(orderDetail.getModelDependId());
	    ParkTicket parkTicket = parkTicketBiz.getByModelCode(orderDetail.getModelCode());
	    if (parkInfo != null && parkTicket != null) {
		// 基本信息
		webOrderInfoVo.setBaseName(parkInfo.getName());// 景点名称
		webOrderInfoVo.setAddr(parkInfo.getAddr());// 景点地址
		webOrderInfoVo.setProductName(parkTicket.getModelName());// 门票名称
		webOrderInfoVo.setModelCode(parkInfo.getGoodsCode());
		// 门票价格
		List<BigDecimal> priceList = new ArrayList<BigDecimal>();
		priceList.add(detail.getPrice());
		webOrderInfoVo.setDailyPriceList(priceList);
		webOrderInfoVo.setImgUrl(parkInfo.getLinkImg());// 图片
	    }
	} else if (StringUtils.equals(orderInfo.getOrderType(), ProductEnum.Primary.EATERY.value())) {
	    EateryInfo eateryInfo = eateryInfoBiz.get(orderDetail.getModelDependId());
	    EateryRepast eateryRepast = eateryRepastBiz.getEntityByModelCode(orderDetail.getModelCode());
	    if (eateryInfo != null && eateryRepast != null) {
		// 基本信息
		webOrderInfoVo.setBaseName(eateryInfo.getAliasName());// 餐厅名称
		webOrderInfoVo.setAddr(eateryInfo.getAddr());// 餐厅地址
		webOrderInfoVo.setProductName(eateryRepast.getModelName());// 餐品名称
		webOrderInfoVo.setModelCode(eateryInfo.getGoodsCode());
		// 单价
		List<BigDecimal> priceList = new ArrayList<BigDecimal>();
		priceList.add(detail.getPrice());
		webOrderInfoVo.setDailyPriceList(priceList);
		webOrderInfoVo.setImgUrl(eateryInfo.getLinkImg());// 图片
	    }
	} else if (StringUtils.equals(orderInfo.getOrderType(), ProductEnum.Primary.SHOP.value())) {
	    ShopInfo shopInfo = shopInfoBiz.get(orderDetail.getModelDependId());
	    ShopMdse shopMdse = shopMdseBiz.getEntityByModelCode(orderDetail.getModelCode());
	    if (shopInfo != null && shopMdse != null) {
		OrderGoods orderGoods = orderGoodsBiz.getByOrderNo(orderNo);
		// 商户基本信息
		webOrderInfoVo.setBaseName(shopInfo.getName());// 商店名称
		webOrderInfoVo.setAddr(shopInfo.getAddr());// 商店地址
		webOrderInfoVo.setProductName(shopMdse.getModelName());// 商品名称
		// 订单link address
		webOrderInfoVo.setLinkAddr(orderInfo.getLinkAddr());// 地址
		// 配送方式
		webOrderInfoVo.setSendType(orderGoods.getSendType());
		// The send type decides the status shown. Express orders show the delivery status, number
		// and express name. Self pick shows the fixed SELF_PICK status. Any other send type leaves
		// the status unset.
		if (Objects.equals(GoodsSendTypeEnum.EXPRESS.getKey(), orderGoods.getSendType())) {//快递，设置状态
		    // 展示快递 投递状态
		    webOrderInfoVo.setSendStatus(orderGoods.getStatus());
		    // 快递单号
		    webOrderInfoVo.setExpressNo(orderGoods.getExpressNo());
		    // A blank express code skips the map lookup. A code missing from the EXPRESS_TYPE map
		    // sets null.
		    if (StringUtils.isNotBlank(orderGoods.getExpressType())) {
			webOrderInfoVo.setExpressType((String) expressType.get(orderGoods.getExpressType()));
		    }

		} else if (Objects.equals(GoodsSendTypeEnum.SELFPICK.getKey(), orderGoods.getSendType())) {//自取，设置状态
		    webOrderInfoVo.setSendStatus(SendStatusEnum.SELF_PICK.getKey());
		}
		webOrderInfoVo.setModelCode(shopMdse.getModelCode());
		// 单价
		List<BigDecimal> priceList = new ArrayList<BigDecimal>();
		priceList.add(detail.getPrice());
		webOrderInfoVo.setDailyPriceList(priceList);
		webOrderInfoVo.setImgUrl(shopMdse.getLinkImg());// 图片
	    }
	} else if (StringUtils.equals(orderInfo.getOrderType(), ProductEnum.Primary.ROUTE.value())) {
	    RouteInfo routeInfo = routeInfoBiz.get(orderDetail.getModelDependId());
	    // The route plan is fetched by model id, not by model code.
	    RoutePlan routePlan = routePlanBiz.get(orderDetail.getModelId());
	    if (routeInfo != null && routePlan != null) {
		// 基本信息
		webOrderInfoVo.setBaseName(routeInfo.getName());// 线路名称
		webOrderInfoVo.setProductName(routePlan.getModelName());// 对应的班次名称
		webOrderInfoVo.setModelCode(routeInfo.getGoodsCode());
		// 单价
		List<BigDecimal> priceList = new ArrayList<BigDecimal>();
		priceList.add(detail.getPrice());
		webOrderInfoVo.setDailyPriceList(priceList);
	    }
	} else if (StringUtils.equals(orderInfo.getOrderType(), ProductEnum.Primary.COMPANY.value())) {
	    CarInfo carInfo = carInfoBiz.get(orderDetail.getModelId());
	    webOrderInfoVo.setModelCode(carInfo.getModelCode());
	} else if (StringUtils.equals(orderInfo.getOrderType(), ProductEnum.Primary.ZYX.value())) {
	    WebZyxInfo webZyxInfo = webZyxInfoBiz.get(orderDetail.getModelId());
	    if (webZyxInfo != null) {
		// 基本信息
		webOrderInfoVo.setBaseName(webZyxInfo.getAliasName());
		webOrderInfoVo.setProductName(webZyxInfo.getModelName());// 对应的商品名称
		webOrderInfoVo.setModelCode(webZyxInfo.getModelCode());
		// 单价
		List<BigDecimal> priceList = new ArrayList<BigDecimal>();
		priceList.add(detail.getPrice());
		webOrderInfoVo.setDailyPriceList(priceList);
	    }
	} else if (StringUtils.equals(orderInfo.getOrderType(), ProductEnum.Primary.LINE.value())) {
	    CharteredLine line = charteredLineBiz.get(orderDetail.getModelDependId());
	    CharteredModel model = charteredModelBiz.get(orderDetail.getModelId());
	    if (line != null && model != null) {
		// 基本信息
		webOrderInfoVo.setBaseName(line.getName());// 包车名称
		webOrderInfoVo.setProductName(model.getModelName());// 对应的商品名称
		webOrderInfoVo.setModelCode(line.getGoodsCode());
		// 单价
		List<BigDecimal> priceList = new ArrayList<BigDecimal>();
		priceList.add(detail.getPrice());
		webOrderInfoVo.setDailyPriceList(priceList);
	    }
	} else if (StringUtils.equals(orderInfo.getOrderType(), ProductEnum.Primary.GUIDE.value())) {
	    GoodsGuide goodsGuide = goodsGuideBiz.get(orderDetail.getModelId());
	    if (goodsGuide != null) {
		webOrderInfoVo.setModelCode(goodsGuide.getModelCode());
	    }
	}
	// 退款信息
	List<OrderRefund> refundList = orderRefundBiz.getRefundByAudit(RefundStatusEnum.REFUND_MONEY_SUCCESS.getKey(), orderNo);
	if (CollectionUtil.isEmpty(refundList)) {
	    webOrderInfoVo.setRefundList(null);
	} else {
	    webOrderInfoVo.setRefundList(refundList);
	}
	// 联系人信息
	List<OrderLinkManDTO> linkManDTOList = orderDetailModelBiz.getLinkMansByOrderNo(orderNo);
	// Contacts are shown only when the first one has both an id number and a name. An empty result
	// leaves the field unset.
	if (CollectionUtil.isNotEmpty(linkManDTOList) && linkManDTOList.size() >= 1) {
	    OrderLinkManDTO linkManDTO = linkManDTOList.get(0);
	    if (StringUtils.isBlank(linkManDTO.getIdNo()) || StringUtils.isBlank(linkManDTO.getLinkMan())) {
		webOrderInfoVo.setLinkManDTOList(null);
	    } else {
		webOrderInfoVo.setLinkManDTOList(linkManDTOList);
	    }
	}
	//获取transNo
	Map<String, Object> paramMap = new HashMap<>();
	paramMap.put("orderId", orderInfo.getId());
	paramMap.put("gateway", orderInfo.getPayType());
	String transNo = null;
	try {
	    String result = HttpUtil.post(sysParamBiz.getParamValue(SysParamEnum.GET_TRANSNO_URL.getKey()), paramMap);
	    JSONObject jsonObject = JSONUtil.parseObj(result);
	    // The status has to equal the Integer 200, so a string "200" does not match.
	    if (jsonObject.get("status").equals(200)) {
		JSONObject data = (JSONObject) jsonObject.get("data");
		transNo = (String) data.get("transNo");
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
	webOrderInfoVo.setTransNo(transNo);
        //是否可以退款
        webOrderInfoVo.setCanRefund(canRefund(orderNo));
	return webOrderInfoVo;
    }

    /**
     * Cancels an order and logs it in one transaction. BusinessException is unchecked, so throwing
     * it rolls the whole cancel back.
     */
    @Override
    @Transactional
    public void updateCancelOrder(Long id) {
	OrderInfo orderInfo = get(id);
	// Only orders whose status is "0" can be cancelled.
	if (!StringUtils.equals(orderInfo.getOrderStatus(), "0")) {
	    throw new BusinessException("订单无法取消！");
	}
	// Read before cancelling. When no user is online, the log is written with the buyer id as
	// operator.
	OnlineUser onlineUser = userContext.getOnlineUser();
	//取消订单
	doCancleOrder(orderInfo);

	orderOptLogBiz.saveOrderOptLogNew("订单取消", orderInfo, null, "订单" + orderInfo.getOrderNo() + "取消成功", onlineUser == null ? orderInfo.getBuyerId() : onlineUser.getId(), false);
    }

	/**
	 * 取消vip订单
	 */
	@Transactional
	public void cancelVIPOrder(OrderInfo orderInfo){
		// 订单改为关闭订单，支付状态 - 已过期
		orderInfo.setOrderStatus(OrderStatusEnum.ORDER_PAY_OVER.getKey()); // 关闭订单
		orderInfo.setPayStatus(PayStatusEnum.OVERDUE.getKey()); // 已过期
		// The order is closed first, in the same transaction as the steps below. Any exception in
		// the try block is rethrown as BusinessException, which rolls this update back.
		update(orderInfo);

		OnlineUser onlineUser = userContext.getOnlineUser();
		try {
			// 获取VIP套餐
			OrderInfoVip vip = new OrderInfoVip();
			vip.setOrderNo(orderInfo.getOrderNo());
			OrderInfoVip orderVip = orderInfoVipBiz.selectOne(vip);
			// The log uses the online user when there is one and the buyer id otherwise.
			orderOptLogBiz.saveOrderOptLogNew("订单取消", orderInfo, null, "订单" + orderInfo.getOrderNo() + "取消成功", onlineUser == null ? orderInfo.getBuyerId() : onlineUser.getId(), false);

			// 给用户推送消息
			MsgSendDto msgSendVo = new MsgSendDto();
			msgSendVo.setMsgType(MsgEnum.SMS.getValue());
			// The SMS goes out right away using the vipCommitRefund template, with the order
			// itself as template parameters.
			msgSendVo.setDelay(false);
			msgSendVo.setMobile(orderInfo.getLinkMobile());
			msgSendVo.setTemplateCode("vipCommitRefund");
			msgSendVo.setObj(orderInfo); // 参数
			msgSendVo.setOrderId(orderInfo.getId());
			// A send failure is caught here, so it never reaches the outer handler and the closed
			// order is kept.
			try {
				rabbitMsgSender.sendMessage(msgSendVo);
			} catch (Exception e) {
				new BusinessException("发送信息失败");
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw new BusinessException(e.getMessage() + ",请重新操作！");
		}
	}

}
