package com.belvenix.order.biz;
import com.belvenix.admin.biz.UserInfoBiz;
import com.belvenix.admin.biz.UserSupplierBiz;
import com.belvenix.admin.entity.UserSupplier;
import com.belvenix.base.facade.ProductInfoFacade;
import com.belvenix.common.enums.order.OrderAccountTypeEnum;
import com.belvenix.common.enums.user.UserAccTypeEnum;
import com.belvenix.common.helper.CodeHelper;
import com.belvenix.core.context.OnlineUser;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.core.model.DataGrid;
import com.belvenix.core.model.Page;
import com.belvenix.core.model.Params;
import com.belvenix.leaguer.biz.LeaguerInfoBiz;
import com.belvenix.message.pattern.SMSProvider;
import com.belvenix.mq.sender.RabbitMsgSender;
import com.belvenix.mq.sender.RabbitReportSender;
import com.belvenix.order.dao.OrderInfoMapper;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.factory.OrderFactory;
import com.belvenix.order.factory.PwOrderFactory;
import com.belvenix.order.handler.TicketHandler;
import com.belvenix.order.mq.RabbitLeaguerSender;
import com.belvenix.order.service.OrderInfoService;
import com.belvenix.order.vo.OrderChangeVo;
import com.belvenix.order.vo.OrderInfoVilidateVo;
import com.belvenix.order.vo.OrderInfoVo;
import com.belvenix.order.vo.OrderVip;
import com.belvenix.order.vo.VipOrderVO;
import com.belvenix.pay.api.PayService;
import com.belvenix.product.car.biz.CarInfoBiz;
import com.belvenix.product.chartered.biz.CharteredLineBiz;
import com.belvenix.product.chartered.biz.CharteredModelBiz;
import com.belvenix.product.combo.biz.ComboInfoBiz;
import com.belvenix.product.combo.biz.WebComboInfoBiz;
import com.belvenix.product.goodsguide.biz.GoodsGuideBiz;
import com.belvenix.product.hotel.biz.HotelInfoBiz;
import com.belvenix.product.hotel.biz.HotelRoomBiz;
import com.belvenix.product.repast.biz.EateryInfoBiz;
import com.belvenix.product.repast.biz.EateryRepastBiz;
import com.belvenix.product.route.biz.RouteInfoBiz;
import com.belvenix.product.route.biz.RoutePlanBiz;
import com.belvenix.product.shop.biz.ShopInfoBiz;
import com.belvenix.product.shop.biz.ShopMdseBiz;
import com.belvenix.product.shop.biz.WebShopMdseBiz;
import com.belvenix.product.skipark.biz.OrderSkiTicketBiz;
import com.belvenix.product.skipark.biz.SkiParkInfoBiz;
import com.belvenix.product.ticket.biz.ParkInfoBiz;
import com.belvenix.product.ticket.biz.ParkTicketBiz;
import com.belvenix.product.zyx.biz.WebZyxInfoBiz;
import com.belvenix.pwb.biz.TktParkZoneBiz;
import com.belvenix.pwb.biz.TktPosBiz;
import com.belvenix.pwb.biz.TktTicketIdcardBiz;
import com.belvenix.pwb.biz.TktTicketModelBiz;
import com.belvenix.ratecode.biz.RatecodeBiz;
import com.belvenix.ratecode.biz.RuleProductBiz;
import com.belvenix.ratecode.entity.Ratecode;
import com.belvenix.redis.RedisHelper;
import com.belvenix.relate.comment.biz.CommentBiz;
import com.belvenix.springmvc.cache.UserHelper;
import com.belvenix.sys.param.biz.SysParamBiz;
import com.belvenix.usercenter.biz.TravelDemandAppBiz;
import com.belvenix.usercenter.biz.TravelInfoBiz;
import com.belvenix.usercenter.biz.TravelOptLogBiz;
import com.xiaoleilu.hutool.date.DateUtil;
import com.xiaoleilu.hutool.util.CollectionUtil;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("orderInfoBiz")
public class OrderInfoBiz extends OrderInfoService {

    private static final Logger log = LoggerFactory.getLogger(OrderInfoBiz.class);

	@Autowired
	private SMSProvider smsProvider;

	@Autowired
	private UserHelper userContext;

	@Autowired
	private OrderChangeLogBiz orderChangeLogBiz;

	@Autowired
	private PayOrderBiz payOrderBiz;

	@Autowired
	private OrderOptLogBiz orderOptLogBiz;

	@Autowired
	private OrderDetailBiz orderDetailBiz;

	@Autowired
	private OrderCheckBiz orderCheckBiz;

	@Autowired
	private OrderHotelBiz orderHotelBiz;

	@Autowired
	private LeaguerInfoBiz leaguerInfoBiz;

	@Autowired
	private UserInfoBiz userInfoBiz;

	@Autowired
	private TktPosBiz tktPosBiz;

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
	private CodeHelper codeHelper;

	@Autowired
	private OrderDetailModelBiz orderDetailModelBiz;

	@Autowired
	private TktTradeBarcodeBiz tktTradeBarcodeBiz;

	@Autowired
	private RatecodeBiz ratecodeBiz;

	@Autowired
	private OrderOperateBiz orderOperateBiz;

	@Autowired
	private RuleProductBiz ruleProductBiz;

	@Autowired
	private WebComboInfoBiz webComboInfoBiz;

	@Autowired
	private UserSupplierBiz userSupplierBiz;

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
	private WebShopMdseBiz webShopMdseBiz;

	@Autowired
	private OrderGoodsBiz orderGoodsBiz;

	@Autowired
	private OrderCheckLogBiz orderCheckLogBiz;

	@Autowired
	private RedisHelper redisHelper;

	@Autowired
	private OrderInfoVipBiz orderInfoVipBiz;

	@Autowired
	private RabbitLeaguerSender leaguerSender;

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

	@Autowired
	private RabbitLeaguerSender rabbitLeaguerSender;

	@Autowired
	private RabbitReportSender rabbitReportSender;

	@Autowired
	private SkiParkInfoBiz skiParkInfoBiz;

	@Autowired
	private OrderSkiTicketBiz orderSkiTicketBiz;

	@Autowired
	protected ProductInfoFacade productInfoFacade;

	@Autowired
	protected TktTicketIdcardBiz ticketIdcardBiz;

	@Autowired
	protected TktTicketModelBiz tktTicketModelBiz;

	@Autowired
	protected TicketHandler ticketHandler;

	@Autowired
	protected OrderFactory orderFactory;

	@Autowired
	private PayService payService;

	@Autowired
	private TktParkZoneBiz tktParkZoneBiz;

	@Autowired
	private TktOrderLogBiz tktOrderLogBiz;

	@Autowired
	private OrderTicketBiz orderTicketBiz;

	@Autowired
	private PwOrderFactory pwOrderFactory;

	@Autowired
	private TravelInfoBiz travelInfoBiz;

	@Autowired
	private TravelOptLogBiz travelOptLogBiz;

	@Autowired
	private TravelDemandAppBiz travelDemandAppBiz;


	public List<OrderInfo> getLeagOrder(Long opId, String ticketKind, String adTicketKind) {
		List<OrderInfo> orders = ((OrderInfoMapper) mapper).getLeagOrder(opId, ticketKind, adTicketKind);
		return orders;
    }


	public DataGrid<OrderInfoVo> exportOrder(OrderInfoVo orderInfoVo, Page page) {
		OnlineUser onlineUser = userContext.getOnlineUser();
		if (onlineUser.getAccType().equals(UserAccTypeEnum.DIST.getKey())) {
			orderInfoVo.setCorpCode(onlineUser.getCorpCode());
		} else if (onlineUser.getAccType().equals(UserAccTypeEnum.SUPPLIER.getKey())) {
			UserSupplier supply = new UserSupplier();
			supply.setUserinfoId(onlineUser.getId());
			userSupplierBiz.list(supply);
		}
		DataGrid<OrderInfoVo> grid = selectPage("pageVo", Params.create().add(orderInfoVo), page);
		return grid;
	}

	public Map<String, Object> ticketCheck(String dateTime) {
		return ((OrderInfoMapper) mapper).ticketCheck(dateTime);
	}

	public DataGrid<OrderInfoVo> pageVo(OrderInfoVo orderInfoVo, Page page) {
		//---------日历房管家 根据数据权限 过滤订单---------
		OnlineUser onlineUser = userContext.getOnlineUser();
		if(onlineUser.getAccType().equals(UserAccTypeEnum.DIST.getKey())){
			orderInfoVo.setCorpCode(onlineUser.getCorpCode());
		}else if (onlineUser.getAccType().equals(UserAccTypeEnum.SUPPLIER.getKey())){
			UserSupplier supply = new UserSupplier();
			supply.setUserinfoId(onlineUser.getId());
			userSupplierBiz.list(supply);

		}
		page.setSort("createTime");
		page.setOrder("desc");
		if(orderInfoVo.getOrderEndTime()!=null){
			Date orderEndDate = DateUtil.offsetDay(DateUtil.parse(orderInfoVo.getOrderEndTime()), 1);
			orderInfoVo.setOrderEndTime(DateUtil.formatDate(orderEndDate));
		}
		DataGrid<OrderInfoVo> grid = selectPage(getMethodName(), Params.create().add(orderInfoVo), page);
		return grid;
	}

	public DataGrid<OrderChangeVo> pageChangeVo(OrderChangeVo orderInfoVo, Page page) {
		page.setSort("createTime");
		page.setOrder("desc");
		DataGrid<OrderChangeVo> grid = selectPage(getMethodName(), Params.create().add(orderInfoVo), page);
		return grid;
	}

	public DataGrid<OrderInfoVo> pageVipVo(OrderInfoVo orderInfoVo, Page page) {
		orderInfoVo.setAccountType(OrderAccountTypeEnum.VIP.getKey());
		//---------日历房管家 根据数据权限 过滤订单---------
		OnlineUser onlineUser = userContext.getOnlineUser();
		if(onlineUser.getAccType().equals(UserAccTypeEnum.DIST.getKey())){
			orderInfoVo.setCorpCode(onlineUser.getCorpCode());
		}else if (onlineUser.getAccType().equals(UserAccTypeEnum.SUPPLIER.getKey())){
			UserSupplier supply = new UserSupplier();
			supply.setUserinfoId(onlineUser.getId());
			userSupplierBiz.list(supply);

		}
		if (StringUtils.isNotBlank(orderInfoVo.getOrderStartTime())) {
			orderInfoVo.setOrderStartTime(orderInfoVo.getOrderStartTime() + " 00:00:00");
		}
		if (StringUtils.isNotBlank(orderInfoVo.getOrderEndTime())) {
			orderInfoVo.setOrderEndTime(orderInfoVo.getOrderEndTime() + " 59:59:59");
		}
		if (StringUtils.isNotBlank(orderInfoVo.getConsumeStartTime())) {
			orderInfoVo.setConsumeStartTime(orderInfoVo.getConsumeStartTime() + " 00:00:00");
		}
		if (StringUtils.isNotBlank(orderInfoVo.getConsumeEndTime())) {
			orderInfoVo.setConsumeEndTime(orderInfoVo.getConsumeEndTime() + " 59:59:59");
		}
		page.setSort("createTime");
		page.setOrder("desc");
		DataGrid<OrderInfoVo> grid = selectPage(getMethodName(), Params.create().add(orderInfoVo), page);
		return grid;
	}

	/**VIP订单统计**/
	public DataGrid<OrderVip> vipOrderStat(OrderVip orderVip,Page page){
		page.setSort("");
		DataGrid<OrderVip> grid=selectPage(getMethodName(), Params.create().add(orderVip), page);
		return grid;
	}

	/**VIP订单统计**/
	public List<OrderVip> listOrderStat(OrderVip orderVip){
		List<OrderVip> list=((OrderInfoMapper) mapper).vipOrderStat(orderVip);
		return list;
	}

	public DataGrid<VipOrderVO> listForVip(VipOrderVO vipOrderVO, Page page) {
		page.setSort("");
		DataGrid<VipOrderVO> grid = selectPage(getMethodName(), Params.create().add(vipOrderVO), page);
		return grid;
	}

	public List<VipOrderVO> exportVipOrder(VipOrderVO vipOrderVO) {
		return ((OrderInfoMapper) mapper).exportListForVip(vipOrderVO);
	}

	public List<OrderInfoVilidateVo> getVilidateOrderInfo(String day,String orderStatus){
		List<OrderInfoVilidateVo> list = ((OrderInfoMapper) mapper).getVilidateOrderInfo(day,orderStatus);
		return list;
	}

	private boolean isChecking(String orderNo) {
		// 只看第一条明细的检票状态
		List<OrderDetail> orderDetails = orderDetailBiz.listByOrderNo(orderNo);
		for (OrderDetail orderDetail : orderDetails) {
			if("1".equals(orderDetail.getCheckStatus())) {
				return true;
			}else {
				return false;
			}
		}
		return false;
	}

	public boolean started(String orderNo){
		boolean flag = false;
		if (StringUtils.isNotBlank(orderNo)) {
			List<OrderDetail> details = orderDetailBiz.listByOrderNo(orderNo);
			if (CollectionUtil.isNotEmpty(details)) {
				for (OrderDetail orderDetail : details) {
					if (orderDetail.getCheckAmount() != 0) {
						flag = true;
						break;
					}
				}
			}
		}
		return flag;
	}

	public Map getOrderNumByIdOrTele(String startDate, String endDate, String id, String tele,String rateCode,
			String corpCode) {
		log.info("getOrderNumByIdOrTele,开始时间:" + System.currentTimeMillis());
		Map<String, Integer> map = new HashMap<>();
		if (StringUtils.isBlank(startDate)) {
			throw new BusinessException("开始时间为空！");
		}
		if (StringUtils.isBlank(endDate)) {
			throw new BusinessException("结束时间为空！");
		}
		if (StringUtils.isBlank(rateCode)) {
			throw new BusinessException("渠道码不能为空！");
		}
		Date start = DateUtil.parse(startDate);
		Date end = DateUtil.parse(endDate);
		if(start.after(end)){
			throw new BusinessException("开始时间晚于结束时间！");
		}
		//查询条件
		OrderInfo orderInfo = new OrderInfo();
		orderInfo.setStartTime(start);
		orderInfo.setEndTime(end);
		if(StringUtils.isNotEmpty(tele)) {
			orderInfo.setLinkMobile(tele);
		}
		String[] idnos = id.split(",");
		for(String idno: idnos) {
			if(StringUtils.isNotEmpty(idno)) {
				orderInfo.setLinkIdcard(idno);
			}
			int count = 0;
			String[] ratecodes = rateCode.split(",");
			Set set = new HashSet(Arrays.asList(ratecodes));
			for (Object ratecode : set) {
				if(StringUtils.isNotBlank((String)ratecode)) {
					Ratecode code = ratecodeBiz.getByRateCode((String)ratecode);
					if (code != null) {
						count = count + ((OrderInfoMapper) mapper).getCountByConfiditon(orderInfo);
					}
				}
			}
			map.put(idno, count);
		}
		log.info("getOrderNumByIdOrTele,结束时间:" + System.currentTimeMillis());
		return map;
	}




	@Override
	public OrderInfo getByOrderNo(String orderNo){
		if(StringUtils.isBlank(orderNo)){
			throw new BusinessException("订单号不存在！");
		}
		OrderInfo orderInfo = new OrderInfo();
		orderInfo.setOrderNo(orderNo);
		orderInfo = this.selectOne(orderInfo);
		return orderInfo;
	}




}
