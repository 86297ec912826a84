/*
 * Reads, changes and reports on main order records (OrderInfo) for the admin, member, window and
 * partner channels, on top of the mapper and the selectPage paging inherited from
 * OrderInfoService. Reads usually run one paged or single query and then fill each row from its
 * order details, the product tables, the refund and check records and the system parameter maps.
 * Writes move an order between states: cancel, pay-overdue, manual, partner or remote check, lock
 * and unlock, and replacement tickets. They usually update details, check records and per-visitor
 * models first, then the main order through update, then write an operation log and queue
 * messages. Because update, insert and save are overridden, every status change written through
 * them also passes that publishing path. Several methods call remote HTTP endpoints whose base
 * URLs are read from system parameters on each call.
 */
package com.belvenix.order.biz;
import com.belvenix.admin.biz.UserInfoBiz;
import com.belvenix.admin.biz.UserSupplierBiz;
import com.belvenix.admin.entity.UserInfo;
import com.belvenix.admin.entity.UserSupplier;
import com.belvenix.base.facade.ProductInfoFacade;
import com.belvenix.common.constants.OrderConstants;
import com.belvenix.common.enums.BooleanEnum;
import com.belvenix.common.enums.GoodsSendTypeEnum;
import com.belvenix.common.enums.OrderTeamTypeEnum;
import com.belvenix.common.enums.RealNameCheckedTypeEnum;
import com.belvenix.common.enums.SendStatusEnum;
import com.belvenix.common.enums.WayTypeEnum;
import com.belvenix.common.enums.esb.DefaultEnum;
import com.belvenix.common.enums.esb.EsbCertTypeEnum;
import com.belvenix.common.enums.esb.EsbThirdPayMethodEnum;
import com.belvenix.common.enums.msg.MsgEnum;
import com.belvenix.common.enums.order.CardTypeEnum;
import com.belvenix.common.enums.order.CheckTypeEnum;
import com.belvenix.common.enums.order.ConfirmStatusEnum;
import com.belvenix.common.enums.order.LangTypeEnum;
import com.belvenix.common.enums.order.OrderAccountTypeEnum;
import com.belvenix.common.enums.order.OrderCheckStatusEnum;
import com.belvenix.common.enums.order.OrderFlagEnum;
import com.belvenix.common.enums.order.OrderStatusEnum;
import com.belvenix.common.enums.order.PrintFlagEnum;
import com.belvenix.common.enums.order.RefundStatusEnum;
import com.belvenix.common.enums.order.SaleTypeEnum;
import com.belvenix.common.enums.order.TicketKindEnum;
import com.belvenix.common.enums.order.TradeTypeEnum;
import com.belvenix.common.enums.order.XTicketKindEnum;
import com.belvenix.common.enums.pay.PayBussinessTypeEnum;
import com.belvenix.common.enums.pay.PayStatusEnum;
import com.belvenix.common.enums.pay.PayTypeEnum;
import com.belvenix.common.enums.pay.TransTypeEnum;
import com.belvenix.common.enums.product.CheckPeriodTypeEnum;
import com.belvenix.common.enums.product.ProductEnum;
import com.belvenix.common.enums.pwb.PinYinCodeEnum;
import com.belvenix.common.enums.sessionDay.SessionDayEnum;
import com.belvenix.common.enums.sessionDay.SessionTypeEnum;
import com.belvenix.common.enums.sysparam.SysParamEnum;
import com.belvenix.common.enums.user.UserAccTypeEnum;
import com.belvenix.common.enums.user.UserPlatformTypeEnum;
import com.belvenix.common.helper.CodeHelper;
import com.belvenix.common.po.refund.GetBarCodeInfoByPayOrderNoPO;
import com.belvenix.common.util.AssertUtil;
import com.belvenix.common.util.StringUtil;
import com.belvenix.common.util.SymmetricEncryptionUtil;
import com.belvenix.common.util.TxtUtil;
import com.belvenix.core.context.OnlineUser;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.core.model.DataGrid;
import com.belvenix.core.model.Page;
import com.belvenix.core.model.Params;
import com.belvenix.core.model.Response;
import com.belvenix.dto.OrderBox;
import com.belvenix.dto.leaguer.LeaguerConsumeDto;
import com.belvenix.dto.msg.MsgSendDto;
import com.belvenix.icCard.entity.TktIdentityType;
import com.belvenix.leaguer.biz.LeaguerInfoBiz;
import com.belvenix.leaguer.entity.LeaguerInfo;
import com.belvenix.message.pattern.SMSProvider;
import com.belvenix.mq.sender.RabbitMsgSender;
import com.belvenix.mq.sender.RabbitReportSender;
import com.belvenix.order.dto.OrderDTO;
import com.belvenix.order.dto.OrderDetailDTO;
import com.belvenix.order.dto.OrderLinkManDTO;
import com.belvenix.order.dto.OrderNumDTO;
import com.belvenix.order.dto.OrderSumDto;
import com.belvenix.order.dto.PreOrderManDTO;
import com.belvenix.order.dto.esb.EsbOrderInfoDto;
import com.belvenix.order.entity.ExceptionOrder;
import com.belvenix.order.entity.OrderChangeLog;
import com.belvenix.order.entity.OrderCheck;
import com.belvenix.order.entity.OrderCheckLog;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderDetailModel;
import com.belvenix.order.entity.OrderGoods;
import com.belvenix.order.entity.OrderHotel;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.OrderInfoVip;
import com.belvenix.order.entity.OrderOperate;
import com.belvenix.order.entity.OrderRefund;
import com.belvenix.order.entity.OrderTicket;
import com.belvenix.order.entity.PayOrderDO;
import com.belvenix.order.entity.TktOrderLog;
import com.belvenix.order.factory.OrderFactory;
import com.belvenix.order.factory.PwOrderFactory;
import com.belvenix.order.handler.TicketHandler;
import com.belvenix.order.mq.RabbitLeaguerSender;
import com.belvenix.order.service.OrderInfoService;
import com.belvenix.order.vo.LinkManVo;
import com.belvenix.order.vo.OrderChangeVo;
import com.belvenix.order.vo.OrderCountVo;
import com.belvenix.order.vo.OrderDetailModelVo;
import com.belvenix.order.vo.OrderDetailVo;
import com.belvenix.order.vo.OrderEndorseVo;
import com.belvenix.order.vo.OrderInfoVilidateVo;
import com.belvenix.order.vo.OrderInfoVo;
import com.belvenix.order.vo.OrderRefundVo;
import com.belvenix.order.vo.OrderVip;
import com.belvenix.order.vo.TicketOrderDetailVo;
import com.belvenix.order.vo.TicketOrderMainVo;
import com.belvenix.order.vo.TicketOrderVo;
import com.belvenix.order.vo.TktWebOrderInfoVo;
import com.belvenix.order.vo.TradeBarCodeVo;
import com.belvenix.order.vo.TransOrderVo;
import com.belvenix.order.vo.TravelDetailOrderVo;
import com.belvenix.order.vo.VipOrderVO;
import com.belvenix.order.vo.WebOrderDetailVo;
import com.belvenix.order.vo.WebOrderInfoVo;
import com.belvenix.order.vo.esb.QueryOrderInfoVo;
import com.belvenix.order.vo.oppointTicketVo;
import com.belvenix.order.vo.window.WindowParamVo;
import com.belvenix.pay.api.PayService;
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
import com.belvenix.product.shop.biz.WebShopMdseBiz;
import com.belvenix.product.shop.entity.ShopInfo;
import com.belvenix.product.shop.entity.ShopMdse;
import com.belvenix.product.skipark.biz.OrderSkiTicketBiz;
import com.belvenix.product.skipark.biz.SkiParkInfoBiz;
import com.belvenix.product.skipark.entity.OrderSkiTicket;
import com.belvenix.product.skipark.entity.SkiParkInfo;
import com.belvenix.product.ticket.biz.ParkInfoBiz;
import com.belvenix.product.ticket.biz.ParkTicketBiz;
import com.belvenix.product.ticket.entity.ParkInfo;
import com.belvenix.product.ticket.entity.ParkTicket;
import com.belvenix.product.zyx.biz.WebZyxInfoBiz;
import com.belvenix.product.zyx.entity.WebZyxInfo;
import com.belvenix.pwb.biz.TktParkZoneBiz;
import com.belvenix.pwb.biz.TktPosBiz;
import com.belvenix.pwb.biz.TktTicketIdcardBiz;
import com.belvenix.pwb.biz.TktTicketModelBiz;
import com.belvenix.pwb.entity.FlowOrderInfo;
import com.belvenix.pwb.entity.TktCheckPark;
import com.belvenix.pwb.entity.TktParkZone;
import com.belvenix.pwb.entity.TktPos;
import com.belvenix.pwb.entity.TktStoBillDtl;
import com.belvenix.pwb.entity.TktTicketModel;
import com.belvenix.pwb.entity.TktTradeBarcode;
import com.belvenix.pwb.vo.TktTransInfoVo;
import com.belvenix.ratecode.biz.RatecodeBiz;
import com.belvenix.ratecode.biz.RuleProductBiz;
import com.belvenix.ratecode.entity.Ratecode;
import com.belvenix.ratecode.model.RuleSold;
import com.belvenix.redis.RedisHelper;
import com.belvenix.relate.comment.biz.CommentBiz;
import com.belvenix.springmvc.cache.UserHelper;
import com.belvenix.sys.param.biz.SysParamBiz;
import com.belvenix.sys.param.vo.SysParamVo;
import com.belvenix.usercenter.biz.TravelDemandAppBiz;
import com.belvenix.usercenter.biz.TravelInfoBiz;
import com.belvenix.usercenter.biz.TravelOptLogBiz;
import com.belvenix.usercenter.entity.TravelInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xiaoleilu.hutool.date.DateField;
import com.xiaoleilu.hutool.date.DatePattern;
import com.xiaoleilu.hutool.date.DateTime;
import com.xiaoleilu.hutool.date.DateUnit;
import com.xiaoleilu.hutool.date.DateUtil;
import cn.hutool.http.HttpUtil;
import com.xiaoleilu.hutool.json.JSONArray;
import com.xiaoleilu.hutool.json.JSONObject;
import com.xiaoleilu.hutool.json.JSONUtil;
import com.xiaoleilu.hutool.util.CollectionUtil;
import com.xiaoleilu.hutool.util.StrUtil;
import java.math.BigDecimal;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.RequestParam;
import tk.mybatis.mapper.entity.Example;

/**
 * Order business bean registered as "orderInfoBiz". It builds the member-facing order list by
 * combining paged order queries with product, goods, comment and parameter lookups.
 *
 * 订单表(OrderInfo)表服务实现类
 *
 * Order service layer. The insert, update and save overrides also publish the order number on the
 * "orderNo" channel for common-team park and combo orders.
 *
 * Order queries built on OrderInfoService. Its mapper is the OrderInfoMapper, which serves the
 * queries that are specific to orders.
 *
 * @Title OrderInfoBiz
 * @Description 业务处理层
 */
@Service("orderInfoBiz")
public class OrderInfoBiz extends OrderInfoService {

	/**
	 * The Constant log.
	 */
	private static final Logger log = LoggerFactory.getLogger(OrderInfoBiz.class);

	/**
	 * Used only by sendMessage, which texts the users listed under the NOTIFY_USER parameter
	 * directly instead of queueing the message through rabbitMsgSender.
	 */
	@Autowired
	private SMSProvider smsProvider;

	/**
	 * Source of the OnlineUser. The admin list queries read its account type to narrow their
	 * results, and the cancel and check paths log its id as the operator. updateCancelOrder,
	 * cancelVIPOrder and cancelOrder fall back to the buyer id when nobody is logged in; checkAll
	 * reads the user with no such fallback, so it needs a logged-in caller.
	 */
	@Autowired
	private UserHelper userContext;

	/**
	 * Read and written only by saveReplaceTicket. That method records each ticket swap here and
	 * also scans earlier swaps for the same id card, so that a card whose earlier swap was paid
	 * cannot be swapped again.
	 */
	@Autowired
	private OrderChangeLogBiz orderChangeLogBiz;

	/**
	 * getQueryOrder loads pay orders from it to pull the QR code for two POS pay types.
	 * saveReplaceTicket saves through it the pay order that it then returns to the caller.
	 */
	@Autowired
	private PayOrderBiz payOrderBiz;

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
	 * Supplies the room and stay counts that pageDTO copies onto hotel detail rows.
	 */
	@Autowired
	private OrderHotelBiz orderHotelBiz;

	/**
	 * getMyOrder uses it only to reject a buyer id that has no member record.
	 */
	@Autowired
	private LeaguerInfoBiz leaguerInfoBiz;

	/**
	 * saveReplaceTicket loads the seller from it; that seller becomes both buyer and operator of
	 * the replacement order.
	 */
	@Autowired
	private UserInfoBiz userInfoBiz;

	/**
	 * Resolves the sales window from its MAC address in saveReplaceTicket; the window code is
	 * stored on each change log.
	 */
	@Autowired
	private TktPosBiz tktPosBiz;

	/**
	 * Answers whether an order has already been commented on, for the single-order view and for
	 * every row that getMyOrder returns.
	 */
	@Autowired
	private CommentBiz commentBiz;

	/**
	 * Hotel records, used for display and, in the two cancel paths, for the sales counter that is
	 * lowered on WAP and WEB hotel orders.
	 */
	@Autowired
	private HotelInfoBiz hotelInfoBiz;

	@Autowired
	private HotelRoomBiz hotelRoomBiz;

	/**
	 * Park records, used for display, for validateParkInfo and for the park sales counter that the
	 * cancel paths lower.
	 */
	@Autowired
	private ParkInfoBiz parkInfoBiz;

	@Autowired
	private ParkTicketBiz parkTicketBiz;

	/**
	 * Gives the combo name by model code in getWapVoByOrderNo; the result is read without a null
	 * check there.
	 */
	@Autowired
	private ComboInfoBiz comboInfoBiz;

	/**
	 * The order refund biz.
	 */
	@Autowired
	private OrderRefundBiz orderRefundBiz;

	/**
	 * Produces the raw order numbers that generateOrderNo may prefix and that saveReplaceTicket
	 * prefixes with "BX".
	 */
	@Autowired
	private CodeHelper codeHelper;

	/**
	 * Per-visitor records under each detail. The check, cancel, real-name and ticket-swap paths
	 * update their checked and check-type flags through it.
	 */
	@Autowired
	private OrderDetailModelBiz orderDetailModelBiz;

	/**
	 * Barcode store: getQueryOrder reads barcodes, insertBarcode builds and saves them, and
	 * assemblyData saves identity rows for each barcode it creates.
	 */
	@Autowired
	private TktTradeBarcodeBiz tktTradeBarcodeBiz;

	/**
	 * Rate codes are looked up by id for each detail, and by code in the two order-count methods;
	 * in those, the rate code's id is what reaches the count query.
	 */
	@Autowired
	private RatecodeBiz ratecodeBiz;

	/**
	 * Holds OrderOperate rows, each carrying an order number, an operate type and a time. This
	 * class inserts type "0" and "1" rows, deletes them on cancel, lock or processing, and
	 * releases stock through it.
	 */
	@Autowired
	private OrderOperateBiz orderOperateBiz;

	/**
	 * Gives the sold rule behind a rate code; insertCheckOverOperate reads the rule's check-period
	 * settings from it.
	 */
	@Autowired
	private RuleProductBiz ruleProductBiz;

	/**
	 * Web combo listings: they supply the combo image and, on cancellation, the sales counter
	 * keyed by rate code, model code and corp code.
	 */
	@Autowired
	private WebComboInfoBiz webComboInfoBiz;

	/**
	 * Maps a supplier login to its supplier records. Only the first match's id is used to narrow
	 * the admin order lists.
	 */
	@Autowired
	private UserSupplierBiz userSupplierBiz;

	/**
	 * The sys param biz.
	 */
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

	/**
	 * The shipping record of a shop order: send type, delivery status, express number and an
	 * express type key that is translated through the EXPRESS_TYPE parameter map.
	 */
	@Autowired
	private OrderGoodsBiz orderGoodsBiz;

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
	 * Looked up by order number in cancelVIPOrder.
	 */
	@Autowired
	private OrderInfoVipBiz orderInfoVipBiz;

	/**
	 * Sends the member consume message from checkAll. rabbitLeaguerSender, which has the same
	 * type, sends the point message from doDxCheckNotice.
	 */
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

	/**
	 * The rabbit msg sender.
	 */
	@Autowired
	private RabbitMsgSender rabbitMsgSender;

	@Autowired
	private RabbitLeaguerSender rabbitLeaguerSender;

	/**
	 * After every check, checkAll and doDxCheckNotice push an OrderBox holding the detail number,
	 * the check time and the checked count through it.
	 */
	@Autowired
	private RabbitReportSender rabbitReportSender;

	@Autowired
	private SkiParkInfoBiz skiParkInfoBiz;

	/**
	 * Holds the ski time of a ski order's first detail, which getMyOrder copies to each ski row
	 * when a record exists.
	 */
	@Autowired
	private OrderSkiTicketBiz orderSkiTicketBiz;

	@Autowired
	protected ProductInfoFacade productInfoFacade;

	@Autowired
	protected TktTicketIdcardBiz ticketIdcardBiz;

	@Autowired
	protected TktTicketModelBiz tktTicketModelBiz;

	/**
	 * Ticket helper. It verifies a seller, picks a ticket model from an id card, reads the invoice
	 * switch parameter, and prepares a date before the B2B model query.
	 */
	@Autowired
	protected TicketHandler ticketHandler;

	/**
	 * Creates the pay order that saveReplaceTicket fills in, prices and saves.
	 */
	@Autowired
	protected OrderFactory orderFactory;

	/**
	 * doPayOverdueOrder asks it whether the order was in fact paid before it cancels anything.
	 */
	@Autowired
	private PayService payService;

	/**
	 * Maps a park code to the park name and id written on each check log in checkEsbOrder.
	 */
	@Autowired
	private TktParkZoneBiz tktParkZoneBiz;

	/**
	 * Ticket trade log. checkEsbOrder writes one row per checked visitor, and assemblyData writes
	 * one row per detail unless the pay type is HANG.
	 */
	@Autowired
	private TktOrderLogBiz tktOrderLogBiz;

	/**
	 * Per-detail OrderTicket records. assemblyData multiplies their checkNum into each barcode's
	 * userCount and passes it to packTktCheckPark.
	 */
	@Autowired
	private OrderTicketBiz orderTicketBiz;

	/**
	 * Builds the barcodes, check-park rows and ticket logs that assemblyData collects.
	 */
	@Autowired
	private PwOrderFactory pwOrderFactory;

	/**
	 * Travel agency records, checked against the order buyer in assemblyHundred.
	 */
	@Autowired
	private TravelInfoBiz travelInfoBiz;

	@Autowired
	private TravelOptLogBiz travelOptLogBiz;

	@Autowired
	private TravelDemandAppBiz travelDemandAppBiz;


	/**
	 * Passes the operator id and both ticket kinds straight to the mapper query of the same name;
	 * the filtering itself lives in that query.
	 */
	public List<OrderInfo> getLeagOrder(Long opId, String ticketKind, String adTicketKind) {
		return mapper.getLeagOrder(opId, ticketKind, adTicketKind);
    }


	/**
	 * Admin export of the order list. It applies the same account-based narrowing as pageVo and
	 * runs the "pageVo" statement, but it keeps the caller's sort settings. The result is paged by
	 * the given Page, so one call returns one page, not every row.
	 */
	public DataGrid<OrderInfoVo> exportOrder(OrderInfoVo orderInfoVo, Page page) {
		OnlineUser onlineUser = userContext.getOnlineUser();
		// A distributor account sees only its own corp code. The account type is compared with
		// equals, so it must be non-null.
		if (onlineUser.getAccType().equals(UserAccTypeEnum.DIST.getKey())) {
			orderInfoVo.setCorpCode(onlineUser.getCorpCode());
		} else if (onlineUser.getAccType().equals(UserAccTypeEnum.SUPPLIER.getKey())) {
			// A supplier account is narrowed to the first supplier record linked to its user id.
			// When no record exists, supplyId stays unset and no supplier filter is applied.
			UserSupplier supply = new UserSupplier();
			supply.setUserinfoId(onlineUser.getId());
			List<UserSupplier> list = userSupplierBiz.list(supply);
			if (CollectionUtil.isNotEmpty(list)) {
				orderInfoVo.setSupplyId(list.get(0).getId());
			}
		}
		// The end date is moved one day forward and reformatted as yyyy-MM-dd, so that the whole
		// chosen end day falls inside the bound. For example, an end day D becomes D+1 with no
		// time part. DateUtil.parse throws on a value it cannot parse.
		if(orderInfoVo.getOrderEndTime()!=null){
			Date orderEndDate = DateUtil.offsetDay(DateUtil.parse(orderInfoVo.getOrderEndTime()), 1);
			orderInfoVo.setOrderEndTime(DateUtil.formatDate(orderEndDate));
		}
		return selectPage("pageVo", Params.create().add(orderInfoVo), page);
	}

	/**
	 * Thin pass-through to the mapper; the returned map's keys are defined by the query.
	 */
	public Map<String, Object> ticketCheck(String dateTime) {
		return mapper.ticketCheck(dateTime);
	}

	/**
	 * Admin order list. Distributor and supplier logins are narrowed the same way as in
	 * exportOrder, the end date is widened the same way, and the sort is forced.
	 */
	public DataGrid<OrderInfoVo> pageVo(OrderInfoVo orderInfoVo, Page page) {
		//---------日历房管家 根据数据权限 过滤订单---------
		OnlineUser onlineUser = userContext.getOnlineUser();
		if(onlineUser.getAccType().equals(UserAccTypeEnum.DIST.getKey())){
			orderInfoVo.setCorpCode(onlineUser.getCorpCode());
		}else if (onlineUser.getAccType().equals(UserAccTypeEnum.SUPPLIER.getKey())){
			UserSupplier supply = new UserSupplier();
			supply.setUserinfoId(onlineUser.getId());
			List<UserSupplier> list = userSupplierBiz.list(supply);
			if (CollectionUtil.isNotEmpty(list)) {
				orderInfoVo.setSupplyId(list.get(0).getId());
			}
		}
		// Forces newest-first ordering by createTime, overriding whatever sort the caller put in
		// page.
		page.setSort("createTime");
		page.setOrder("desc");
		if(orderInfoVo.getOrderEndTime()!=null){
			Date orderEndDate = DateUtil.offsetDay(DateUtil.parse(orderInfoVo.getOrderEndTime()), 1);
			orderInfoVo.setOrderEndTime(DateUtil.formatDate(orderEndDate));
		}
		return selectPage(getMethodName(), Params.create().add(orderInfoVo), page);
	}

	/**
	 * Change-order list. Unlike pageVo it applies no account-based narrowing; only the sort is
	 * forced to createTime descending.
	 */
	public DataGrid<OrderChangeVo> pageChangeVo(OrderChangeVo orderInfoVo, Page page) {
		page.setSort("createTime");
		page.setOrder("desc");
		return selectPage(getMethodName(), Params.create().add(orderInfoVo), page);
	}

	/**
	 * VIP order list. The account type is forced to VIP before the same distributor and supplier
	 * narrowing as pageVo is applied.
	 */
	public DataGrid<OrderInfoVo> pageVipVo(OrderInfoVo orderInfoVo, Page page) {
		orderInfoVo.setAccountType(OrderAccountTypeEnum.VIP.getKey());
		//---------日历房管家 根据数据权限 过滤订单---------
		OnlineUser onlineUser = userContext.getOnlineUser();
		if(onlineUser.getAccType().equals(UserAccTypeEnum.DIST.getKey())){
			orderInfoVo.setCorpCode(onlineUser.getCorpCode());
		}else if (onlineUser.getAccType().equals(UserAccTypeEnum.SUPPLIER.getKey())){
			UserSupplier supply = new UserSupplier();
			supply.setUserinfoId(onlineUser.getId());
			List<UserSupplier> list = userSupplierBiz.list(supply);
			if (CollectionUtil.isNotEmpty(list)) {
				orderInfoVo.setSupplyId(list.get(0).getId());
			}
		}
		// Bare dates are widened to timestamps; the order start bound gets the start of the day
		// appended.
		if (StringUtils.isNotBlank(orderInfoVo.getOrderStartTime())) {
			orderInfoVo.setOrderStartTime(orderInfoVo.getOrderStartTime() + " 00:00:00");
		}
		if (StringUtils.isNotBlank(orderInfoVo.getOrderEndTime())) {
			orderInfoVo.setOrderEndTime(orderInfoVo.getOrderEndTime() + " 59:59:59");
		}
		// The consumption start bound is widened the same way, with the start of the day appended.
		if (StringUtils.isNotBlank(orderInfoVo.getConsumeStartTime())) {
			orderInfoVo.setConsumeStartTime(orderInfoVo.getConsumeStartTime() + " 00:00:00");
		}
		if (StringUtils.isNotBlank(orderInfoVo.getConsumeEndTime())) {
			orderInfoVo.setConsumeEndTime(orderInfoVo.getConsumeEndTime() + " 59:59:59");
		}
		page.setSort("createTime");
		page.setOrder("desc");
		return selectPage(getMethodName(), Params.create().add(orderInfoVo), page);
	}

	/**VIP订单统计**/
	public DataGrid<OrderVip> vipOrderStat(OrderVip orderVip,Page page){
		// Clears any sort so that the statistics query keeps its own ordering.
		page.setSort("");
		return selectPage(getMethodName(), Params.create().add(orderVip), page);
	}

	/**VIP订单统计**/
	public List<OrderVip> listOrderStat(OrderVip orderVip){
		// Unpaged form of vipOrderStat, calling the mapper query directly with the same filter
		// object.
		return mapper.vipOrderStat(orderVip);
	}

	public DataGrid<VipOrderVO> listForVip(VipOrderVO vipOrderVO, Page page) {
		// Paged VIP order list with the sort cleared, so the query's own ordering applies.
		page.setSort("");
		return selectPage(getMethodName(), Params.create().add(vipOrderVO), page);
	}

	public List<VipOrderVO> exportVipOrder(VipOrderVO vipOrderVO) {
		// Unpaged export of the VIP list through a separate mapper query, exportListForVip.
		return mapper.exportListForVip(vipOrderVO);
	}

	/**
	 * Pass-through; the meaning of day and orderStatus is fixed by the mapper query.
	 */
	public List<OrderInfoVilidateVo> getVilidateOrderInfo(String day,String orderStatus){
		return mapper.getVilidateOrderInfo(day,orderStatus);
	}

	/**
	 * The loop returns during its first pass whichever way the test goes, so the result depends on
	 * a single detail; an order with no details gives false.
	 */
	private boolean isChecking(String orderNo) {
		// 只看第一条明细的检票状态
		List<OrderDetail> orderDetails = orderDetailBiz.listByOrderNo(orderNo);
		for (OrderDetail orderDetail : orderDetails) {
			if(OrderCheckStatusEnum.CHECKING.getKey().equals(orderDetail.getCheckStatus())) {
				return true;
			}else {
				return false;
			}
		}
		return false;
	}

	/**
	 * Reports whether any detail of the order has had tickets checked. A blank number or an order
	 * without details gives false. Each detail's checkAmount is unboxed for the comparison, so it
	 * must be non-null.
	 */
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

	/**
	 * Counts orders per id number inside a date window across several rate codes. For example, id
	 * "A,B" with rateCode "r1,r1,r2" gives {A: count(r1)+count(r2), B: count(r1)+count(r2)},
	 * because duplicate codes collapse in a set. id must be non-null, since it is split without a
	 * check.
	 */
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
		// DateUtil.parse throws on an unparsable date, and a start later than the end is rejected,
		// so the window is always ordered.
		Date start = DateUtil.parse(startDate);
		Date end = DateUtil.parse(endDate);
		if(start.after(end)){
			throw new BusinessException("开始时间晚于结束时间！");
		}
		//查询条件
		OrderInfo orderInfo = new OrderInfo();
		orderInfo.setStartTime(start);
		orderInfo.setEndTime(end);
		// The mobile number is set once for all ids. A blank value leaves it unset, so the count
		// is not narrowed by phone.
		if(StringUtils.isNotEmpty(tele)) {
			orderInfo.setLinkMobile(tele);
		}
		// The probe OrderInfo is reused across ids. An empty entry does not clear linkIdcard, so
		// in "A,,B" the empty entry is counted with A's id number still set.
		String[] idnos = id.split(",");
		for(String idno: idnos) {
			if(StringUtils.isNotEmpty(idno)) {
				orderInfo.setLinkIdcard(idno);
			}
			int count = 0;
			String[] ratecodes = rateCode.split(",");
			Set set = new HashSet(Arrays.asList(ratecodes));
			// Blank codes and codes with no Ratecode are skipped. The code's id travels in the
			// probe's id field, which is where getCountByConfiditon reads it.
			for (Object ratecode : set) {
				if(StringUtils.isNotBlank((String)ratecode)) {
					Ratecode code = ratecodeBiz.getByRateCode((String)ratecode);
					if (code != null) {
						orderInfo.setId(code.getId());
						count = count + mapper.getCountByConfiditon(orderInfo);
					}
				}
			}
			map.put(idno, count);
		}
		log.info("getOrderNumByIdOrTele,结束时间:" + System.currentTimeMillis());
		return map;
	}




	/**
	 * Blank numbers are rejected with an exception. Any other number goes to selectOne, and
	 * callers such as checkAll and getByExternalOrderNo's neighbours assert or null-check the
	 * result themselves.
	 */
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

    /**
     * Builds the member-facing single-order view. It copies the order, attaches all details, then
     * fills product name, address, price and image by order type from the first detail. Refund,
     * contact, transaction number and refund-ability come after that.
     */
    public WebOrderInfoVo getWapVoByOrderNo(String orderNo) {
	// The order is dereferenced right away, so an unknown order number fails with a
	// NullPointerException rather than a business message.
	OrderInfo orderInfo = getByOrderNo(orderNo);
	WebOrderInfoVo webOrderInfoVo = new WebOrderInfoVo();
	OrderDetail orderDetail = new OrderDetail();
	orderDetail.setOrderNo(orderInfo.getOrderNo());
	List<OrderDetail> orderDetailList = orderDetailBiz.list(orderDetail);
	Ratecode ratecode = null;
	if (orderDetailList.size() > 0) {
	    ratecode = ratecodeBiz.get(orderDetailList.get(0).getRateId());
	}
	// Properties are copied first so that the later setters win; for example, the stored order
	// status is replaced by the display code from getShowOrderStatus.
	BeanUtils.copyProperties(orderInfo, webOrderInfoVo);
	// 是否评论过
	webOrderInfoVo.setComment(commentBiz.checkIsCommentByOrderNo(orderNo));
	webOrderInfoVo.setOrderStatus(getShowOrderStatus(orderNo));

	List<OrderDetail> list = orderDetailBiz.listByOrderNo(orderNo);
	webOrderInfoVo.setOrderDetails(list);
	//快递类型
	Map<String, Object> expressType = sysParamBiz.changeMap(SysParamEnum.EXPRESS_TYPE.getKey());

	// An order whose detail list is empty is rejected here. This happens before any product branch
	// reads list.get(0).
	if (list.isEmpty()) {
	    throw new BusinessException("订单无效！");
	}
	OrderDetail detail = list.get(0);
	// 最大可退票数
	webOrderInfoVo.setCanRefundNum(detail.getLeftAmount());
	// The branches key on the order type. Types not listed here, such as ski orders, leave the
	// product fields empty, and in most branches a missing product record also just leaves them
	// empty.
	if (StringUtils.equals(orderInfo.getOrderType(), ProductEnum.Primary.COMBO.value())) {
	    webOrderInfoVo.setModelCode(detail.getModelCode());
	    ComboInfo comboInfo = comboInfoBiz.getComboInfoByModelCode(detail.getModelCode());
	    // 基本信息
	    webOrderInfoVo.setBaseName(comboInfo.getModelName());// 组合名称
	    // 下单时单个商品的单价
	    List<BigDecimal> priceList = new ArrayList<BigDecimal>();
	    priceList.add(detail.getPrice());
	    webOrderInfoVo.setDailyPriceList(priceList);
	    // The listing image is looked up by model code, the detail's rate code and the order's
	    // corp code; it is set only when a listing is found.
	    WebComboInfo webComboInfo = webComboInfoBiz.getByModelCode(comboInfo.getModelCode(), detail.getRateCode(), orderInfo.getCorpCode());
	    if (webComboInfo != null) {
		webOrderInfoVo.setImgUrl(webComboInfo.getLinkImg());// 图片
	    }
	} else if (StringUtils.equals(orderInfo.getOrderType(), ProductEnum.Primary.HOTEL.getValue())) {
	    HotelInfo hotelInfo = hotelInfoBiz.get(detail.getModelDependId());
	    HotelRoom hotelRoom = hotelRoomBiz.getByModelCode(detail.getModelCode());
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
	    ParkInfo parkInfo = parkInfoBiz.get(detail.getModelDependId());
	    ParkTicket parkTicket = parkTicketBiz.getByModelCode(detail.getModelCode());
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
	    EateryInfo eateryInfo = eateryInfoBiz.get(detail.getModelDependId());
	    EateryRepast eateryRepast = eateryRepastBiz.getEntityByModelCode(detail.getModelCode());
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
	    ShopInfo shopInfo = shopInfoBiz.get(detail.getModelDependId());
	    ShopMdse shopMdse = shopMdseBiz.getEntityByModelCode(detail.getModelCode());
	    if (shopInfo != null && shopMdse != null) {
		// The order's shipping record is read without a null check. A shop order is expected to
		// have one whenever its shop and item both exist.
		OrderGoods orderGoods = orderGoodsBiz.getByOrderNo(orderNo);
		// 商户基本信息
		webOrderInfoVo.setBaseName(shopInfo.getName());// 商店名称
		webOrderInfoVo.setAddr(shopInfo.getAddr());// 商店地址
		webOrderInfoVo.setProductName(shopMdse.getModelName());// 商品名称
		// 订单link address
		webOrderInfoVo.setLinkAddr(orderInfo.getLinkAddr());// 地址
		// 配送方式
		webOrderInfoVo.setSendType(orderGoods.getSendType());
		// Express orders show the stored delivery status key, the express number and the
		// translated express type. Self-pick orders get the fixed SELF_PICK status, and other send
		// types get no status.
		if (Objects.equals(GoodsSendTypeEnum.EXPRESS.getKey(), orderGoods.getSendType())) {//快递，设置状态
		    // 展示快递 投递状态
		    webOrderInfoVo.setSendStatus(orderGoods.getStatus());
		    // 快递单号
		    webOrderInfoVo.setExpressNo(orderGoods.getExpressNo());
		    if (StringUtils.isNotBlank(orderGoods.getExpressType())) {
			// The express type key is translated through the EXPRESS_TYPE parameter map; an
			// unknown key gives null.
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
	    RouteInfo routeInfo = routeInfoBiz.get(detail.getModelDependId());
	    // Route orders take the plan from the detail's modelId, while the route itself comes from
	    // modelDependId.
	    RoutePlan routePlan = routePlanBiz.get(detail.getModelId());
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
	    // For company orders only the car's model code is set. The car is read without a null
	    // check, so it must exist.
	    CarInfo carInfo = carInfoBiz.get(detail.getModelId());
	    webOrderInfoVo.setModelCode(carInfo.getModelCode());
	} else if (StringUtils.equals(orderInfo.getOrderType(), ProductEnum.Primary.ZYX.value())) {
	    WebZyxInfo webZyxInfo = webZyxInfoBiz.get(detail.getModelId());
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
	    CharteredLine line = charteredLineBiz.get(detail.getModelDependId());
	    CharteredModel model = charteredModelBiz.get(detail.getModelId());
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
	    GoodsGuide goodsGuide = goodsGuideBiz.get(detail.getModelId());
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
	// Contacts are shown only when the first contact has both an id number and a name. Otherwise
	// the field is null, and with no contacts at all it is left unset.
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

    @Override
    @Transactional
    public void updateCancelOrder(Long id) {
	OrderInfo orderInfo = get(id);
	if (!StringUtils.equals(orderInfo.getOrderStatus(), OrderStatusEnum.INIT.getKey())) {
	    throw new BusinessException("订单无法取消！");
	}
	// Read before cancelling. A null user, as when no one is logged in, makes the log record the
	// buyer id as operator.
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
		// The status fields are written before the VIP lookup, the log and the message, all inside
		// one transaction.
		orderInfo.setPayStatus(PayStatusEnum.OVERDUE.getKey()); // 已过期
		update(orderInfo);

		OnlineUser onlineUser = userContext.getOnlineUser();
		// Any failure in the lookup or the log is rethrown as a BusinessException with a retry
		// hint. BusinessException is unchecked, so the whole cancel rolls back. A failed message
		// send is caught separately and only logged.
		try {
			// 获取VIP套餐
			OrderInfoVip vip = new OrderInfoVip();
			vip.setOrderNo(orderInfo.getOrderNo());
			OrderInfoVip orderVip = orderInfoVipBiz.selectOne(vip);
			orderOptLogBiz.saveOrderOptLogNew("订单取消", orderInfo, null, "订单" + orderInfo.getOrderNo() + "取消成功", onlineUser == null ? orderInfo.getBuyerId() : onlineUser.getId(), false);

			// 给用户推送消息
			MsgSendDto msgSendVo = new MsgSendDto();
			msgSendVo.setMsgType(MsgEnum.SMS.getValue());
			msgSendVo.setDelay(false);
			msgSendVo.setMobile(orderInfo.getLinkMobile());
			// The "vipCommitRefund" template gets the whole order object as its parameters; the
			// message goes to the order's contact mobile without delay.
			msgSendVo.setTemplateCode("vipCommitRefund");
			msgSendVo.setObj(orderInfo); // 参数
			msgSendVo.setOrderId(orderInfo.getId());
			try {
				rabbitMsgSender.sendMessage(msgSendVo);
			} catch (Exception e) {
				log.error("发送信息失败", e);
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw new BusinessException(e.getMessage() + ",请重新操作！");
		}
	}

    /**
     * 取消订单
     */
    @Transactional(rollbackFor = Exception.class)
    public void cancelOrder(OrderInfo orderInfo) {
        // Marks the order closed and its payment overdue, then removes its scheduled operations,
        // logs and texts the contact. All of it runs in one transaction that rolls back on any
        // exception.
        orderInfo.setOrderStatus(OrderStatusEnum.ORDER_PAY_OVER.getKey());
        orderInfo.setPayStatus(PayStatusEnum.OVERDUE.getKey());
        update(orderInfo);

        OnlineUser onlineUser = userContext.getOnlineUser();

        OrderOperate orderOperate = new OrderOperate();
        orderOperate.setOrderNo(orderInfo.getOrderNo());
        // Every OrderOperate row for this order, whatever its type, is deleted one at a time, so
        // none of its timed operations remain.
        List<OrderOperate> list = orderOperateBiz.list(orderOperate);
        for(OrderOperate res : list){
            orderOperateBiz.delete(res);
        }

        orderOptLogBiz.saveOrderOptLogNew("订单取消",orderInfo,null,"订单" + orderInfo.getOrderNo() + "取消成功",
                onlineUser == null ? orderInfo.getBuyerId(): onlineUser.getId(),false);

        // rabbitmq消息发送
        MsgSendDto msgSendVo = new MsgSendDto();
        msgSendVo.setMsgType(MsgEnum.SMS.getValue());   //  短信
        msgSendVo.setDelay(false);  //消息延时发送
        msgSendVo.setMobile(orderInfo.getLinkMobile());
        // 发短信
        msgSendVo.setTemplateCode("hundredCancelOrder");
        msgSendVo.setObj(orderInfo);
        msgSendVo.setOrderId(orderInfo.getId());
        // A failed queue send is logged and swallowed, so the cancellation still commits without
        // the text.
        try {
            rabbitMsgSender.sendMessage(msgSendVo);
        } catch (Exception e) {
            log.error("发送信息失败", e);
        }

    }

    /**
     * 修改支付过期取消订单
     */
    public void doCancleOrder(OrderInfo orderInfo){
        // The status is set in memory first; it is written together with the pay status by the
        // single update further down. Stock release is skipped for cinema orders.
        orderInfo.setOrderStatus(OrderStatusEnum.ORDER_PAY_OVER.getKey());
        List<OrderDetail> details = orderDetailBiz.listByOrderNo(orderInfo.getOrderNo());
        if(!ProductEnum.Primary.CINEMA.getValue().equals(orderInfo.getOrderType())){
            //  删库存解锁信息
            orderOperateBiz.cancelOrderStock(orderInfo,details);
        }
        // Only orders placed through WAP or WEB had their product sales counters raised, so only
        // those are lowered here. Each detail subtracts its amount; for example, an amount of 3
        // calls updateSalesNum(id, -3).
        if(StringUtils.equals(orderInfo.getWayType(), WayTypeEnum.WAP.getKey()) || StringUtils.equals(orderInfo.getWayType(),WayTypeEnum.WEB.getKey())){
            details.forEach(t->{
                // The detail's Ratecode is fetched for every detail. Only the combo, eatery and
                // shop branches use it, and they read it without a null check.
                Ratecode ratecode = ratecodeBiz.get(t.getRateId());
                if(StringUtils.equals( orderInfo.getOrderType(), ProductEnum.Primary.PARK.getValue())){
                    parkInfoBiz.updateSalesNum(t.getModelDependId(), 0 - t.getAmount());
                }else if(StringUtils.equals( orderInfo.getOrderType(), ProductEnum.Primary.HOTEL.getValue())){
                    hotelInfoBiz.updateSalesNum(t.getModelDependId(), 0 - t.getAmount());
                }else if(StringUtils.equals( orderInfo.getOrderType(), ProductEnum.Primary.COMBO.value())){
                    //套餐
                    webComboInfoBiz.updateSales(ratecode.getRateCode(), ratecode.getModelCode(), orderInfo.getCorpCode(), 0 - t.getAmount());
                }else if(StringUtils.equals( orderInfo.getOrderType(), ProductEnum.Primary.EATERY.value())){
                    //餐饮
                    EateryRepast eateryRepast = eateryRepastBiz.getEntityByModelCode(ratecode.getModelCode());
                    eateryRepastBiz.updateSales(eateryRepast.getId(), 0 -t.getAmount());
                }else if(StringUtils.equals( orderInfo.getOrderType(), ProductEnum.Primary.SHOP.value())){
                    //商城
                    webShopMdseBiz.updateSales(ratecode.getRateCode(), ratecode.getModelCode(), orderInfo.getCorpCode(), 0 - t.getAmount());
                }
            });
        }
        //  删除超时订单
        orderOperateBiz.deletePayOverdueOrder(orderInfo.getOrderNo());
        // The overdue pay status and the closed order status go out in one update. The overdue
        // OrderOperate row is deleted before it, and coupons are returned after it.
        orderInfo.setPayStatus(PayStatusEnum.OVERDUE.getKey());
        update(orderInfo);
        //  取消优惠券
        orderRefundBiz.retreatCoupon(orderInfo);

    }

    /**
     * 支付过期取消订单
     */
    @Transactional(rollbackFor = Exception.class)
    public String doPayOverdueOrder(OrderInfo orderInfo){
        // Cancels an order whose payment window has run out, unless the payment service reports it
        // paid. The four outcomes are: paid and already successful, paid but not successful (which
        // throws), already closed, and unpaid (which is cancelled here).
        log.info("doPayOverdueOrder订单支付过期取消订单,OrderNo:"+orderInfo.getOrderNo());
        boolean paySuccess = payService.updateOrderPayStatus(orderInfo.getId());
        // A paid order is never cancelled. If its status is already ORDER_SUCCESS the caller only
        // gets a refresh hint; otherwise it throws, so the mismatch is left for manual repair.
        if(paySuccess){
            if(orderInfo.getOrderStatus().equals(OrderStatusEnum.ORDER_SUCCESS.getKey())){
                log.info("doPayOverdueOrder订单支付过期,验证订单已支付成功:"+orderInfo.getOrderNo());
                return "订单已支付成功,请刷新订单";
            }else{
                log.info("doPayOverdueOrder订单支付过期取消订单,验证订单已支付成功:"+orderInfo.getOrderNo());
                throw new BusinessException("订单已经支付成功，请手动修复订单"+orderInfo.getOrderNo());
            }
        }else{
            // An order already closed by an earlier run returns a message and changes nothing, so
            // repeated runs are harmless.
            if(orderInfo.getOrderStatus().equals(OrderStatusEnum.ORDER_PAY_OVER.getKey())){
                return "支付过期，订单已取消。";
            }else{
                log.info("doPayOverdueOrder订单支付过期取消订单,验证订单支付失败:"+orderInfo.getOrderNo());
                orderInfo.setOrderStatus(OrderStatusEnum.ORDER_PAY_OVER.getKey());
                OrderDetailModel detailModel = new OrderDetailModel();
                detailModel.setChecked(RealNameCheckedTypeEnum.CHECKED_3.getKey());
                detailModel.setOrderNo(orderInfo.getOrderNo());
                // Marks every per-visitor model of the order CHECKED_3 through a probe that
                // carries only the order number and the new checked value.
                orderDetailModelBiz.updateModelsByOrderNo(detailModel);
                //  删除超时订单
                orderOperateBiz.deletePayOverdueOrder(orderInfo.getOrderNo());
                // The pay status becomes OVERDUE and the print flag NotPrint, and both are written
                // in the same update as the closed status.
                orderInfo.setPayStatus(PayStatusEnum.OVERDUE.getKey()); //支付失败
                orderInfo.setPrintFlag(PrintFlagEnum.NotPrint.getKey());    //未打印
                update(orderInfo);
                List<OrderDetail> details = orderDetailBiz.listByOrderNo(orderInfo.getOrderNo());
                // Unlike doCancleOrder, this path releases stock for every order type, including
                // cinema, and it does not return coupons. The WAP and WEB sales-counter rollback
                // below matches doCancleOrder.
                orderOperateBiz.cancelOrderStock(orderInfo, details);
                if(StringUtils.equals(orderInfo.getWayType(), WayTypeEnum.WAP.getKey()) || StringUtils.equals(orderInfo.getWayType(), WayTypeEnum.WEB.getKey())){
                    details.forEach(t -> {
                        Ratecode ratecode = ratecodeBiz.get(t.getRateId());
                        if(StringUtils.equals( orderInfo.getOrderType(), ProductEnum.Primary.PARK.getValue())){
                            parkInfoBiz.updateSalesNum(t.getModelDependId(), 0 - t.getAmount());
                        }else if(StringUtils.equals( orderInfo.getOrderType(), ProductEnum.Primary.HOTEL.getValue())){
                            hotelInfoBiz.updateSalesNum(t.getModelDependId(), 0 - t.getAmount());
                        }else if(StringUtils.equals( orderInfo.getOrderType(), ProductEnum.Primary.COMBO.value())){
                            //套餐
                            webComboInfoBiz.updateSales(ratecode.getRateCode(), ratecode.getModelCode(), orderInfo.getCorpCode(), 0 - t.getAmount());
                        }else if(StringUtils.equals( orderInfo.getOrderType(), ProductEnum.Primary.EATERY.value())){
                            //餐饮
                            EateryRepast eateryRepast = eateryRepastBiz.getEntityByModelCode(ratecode.getModelCode());
                            eateryRepastBiz.updateSales(eateryRepast.getId(), 0 -t.getAmount());
                        }else if(StringUtils.equals( orderInfo.getOrderType(), ProductEnum.Primary.SHOP.value())){
                            //商城
                            webShopMdseBiz.updateSales(ratecode.getRateCode(), ratecode.getModelCode(), orderInfo.getCorpCode(), 0 - t.getAmount());
                        }
                    });
                }
                return "支付过期,订单失效。";
            }
        }
    }

    /**
     * 自定义查询列表
     *
     * @param example
     *            mybatis中{@link Example} 类型
     * @param page
     *            {@link Page} 类型
     * @return {@link DataGrid}
     */
    public DataGrid<OrderDTO> pageDTO(Example example, Page page) {
        // Pages raw orders with a tk.mybatis Example, then wraps each order as an OrderDTO with
        // its details. The paging totals are copied from the raw page, so they describe orders,
        // not details.
        DataGrid<OrderInfo> temp = page(example, page);
        DataGrid<OrderDTO> dg = new DataGrid<OrderDTO>();
        List<OrderDTO> list = new ArrayList<OrderDTO>();
        for (OrderInfo oi : temp.getRows()) {
            OrderDTO dto = new OrderDTO();
            BeanUtils.copyProperties(oi, dto);
            List<OrderDetail> details = orderDetailBiz.listByOrderNo(oi.getOrderNo());
            List<OrderDetailDTO> orderDetailDTOList = new ArrayList<>();
            for (OrderDetail od : details) {
                OrderDetailDTO odDTO = new OrderDetailDTO();
                BeanUtils.copyProperties(od, odDTO);
                // Hotel details get their room and stay counts from the order's OrderHotel record,
                // which is looked up by order number. Every hotel detail of one order therefore
                // gets the same values, and the record must exist.
                if (StringUtils.equals(od.getOrderType(), ProductEnum.Primary.HOTEL.getValue())) {
                    OrderHotel orderHotel = orderHotelBiz.getByOrderNo(od.getOrderNo());
                    odDTO.setRoomNum(orderHotel.getRoomNum());
                    odDTO.setStayNum(orderHotel.getStayNum());
                }
                orderDetailDTOList.add(odDTO);
            }
            dto.setList(orderDetailDTOList);
            list.add(dto);
        }
        dg.setRows(list);
        dg.setTotal(temp.getTotal());
        dg.setRecordsTotal(temp.getRecordsTotal());
        dg.setPages(temp.getPages());
        dg.setRecordsFiltered(temp.getRecordsFiltered());
        return dg;
    }

    /**
     * 订单下所有明细费用是否退完
     * @return true：退完
     */
    private boolean isRefundMoneyAll(String orderNo){
        // Returns true when the refunded quantities across details add up to the ordered
        // quantities. For example, amounts 2 and 3 with refunds 2 and 3 give true, and an order
        // with no details gives 0 equals 0, so true. A blank number throws.
        if(StringUtils.isBlank(orderNo)){
            throw new BusinessException("订单有误！");
        }
        List<OrderDetail> details = orderDetailBiz.listByOrderNo(orderNo);
        Long amount = 0L;
        Long refundAmount = 0L;
        for(OrderDetail od :details){
            amount += od.getAmount();
            if(od.getRefundAmount() != null){
                refundAmount += od.getRefundAmount() == null ? 0L : od.getRefundAmount();
            }
        }
        return Objects.equals(amount,refundAmount) ? true : false;
    }

    /**
     * 订单下所有单子是否退完
     * @return true：退完
     */
    private boolean isRefundOrderAll(String orderNo){
        // Compares the total ordered quantity with the refund count from orderRefundBiz. If that
        // count comes back null, Objects.equals gives false; zero details with a count of 0 give
        // true.
        if(StringUtils.isBlank(orderNo)){
            throw new BusinessException("订单有误！");
        }
        List<OrderDetail> details = orderDetailBiz.listByOrderNo(orderNo);
        Long amount = 0L;
        Long refundAmount = orderRefundBiz.getRefundOrderNum(orderNo);
        for(OrderDetail od :details){
            amount += od.getAmount();
        }
        return Objects.equals(amount,refundAmount) ? true : false;
    }

    /**
     * 订单是否完成(已退款或已核销) --- true：完成
     */
    private boolean finished(String orderNo){
        // An order counts as finished when every ordered ticket is either refunded or checked. For
        // example, amount 5 with 3 checked and 2 refunded gives true. An order without details is
        // not finished, and null check or refund counts count as 0.
        List<OrderDetail> details = orderDetailBiz.listByOrderNo(orderNo);
        if(CollectionUtil.isEmpty(details) || details.size() == 0){
            return false;
        }else{
            Long amount = 0L;
            Long refundAmount = 0L;
            Long checkAmount = 0L;
            for (OrderDetail od :details){
                amount += od.getAmount();
                checkAmount += od.getCheckAmount() == null ? 0L : od.getCheckAmount();
                refundAmount += od.getRefundAmount() == null ? 0L : od.getRefundAmount();
            }
            return amount.longValue() == refundAmount.longValue()+checkAmount.longValue() ? true : false;
        }
    }

	/**
	 * Member "my orders" list. The orderStatus tab picks the query and stamps its own code on each
	 * row; any other value, including blank, lists everything and works out each row's status.
	 * Every row is then given its image, model code, comment flag and audit flag from its first
	 * detail and product record.
	 */
	public DataGrid<WebOrderInfoVo> getMyOrder(String orderNo, String tele, Long buyerId, String orderStatus,
											   String businessType, Integer currPage, Integer pageSize) {
		// All three paging and identity arguments are required; the other filters are optional and
		// only set when not blank.
		if(null == buyerId || null == currPage || null == pageSize){
			throw new BusinessException("参数有误！");
		}
		LeaguerInfo leaguerInfo = leaguerInfoBiz.get(buyerId);
		if(null == leaguerInfo){
			throw new BusinessException("用户不存在！");
		}
		WebOrderInfoVo webOrderInfoVo = new WebOrderInfoVo();
			webOrderInfoVo.setBuyerId(buyerId);

		if(StringUtils.isNotBlank(businessType)){webOrderInfoVo.setOrderType(businessType);}
		if(StringUtils.isNotBlank(orderNo)){webOrderInfoVo.setOrderNo(orderNo);}
		if(StringUtils.isNotBlank(tele)){webOrderInfoVo.setLinkMobile(tele);}
		// Page is built with the page size and then given the requested page number.
		Page page = new Page(0,pageSize);
		page.setPage(currPage);
		// Loaded once and shared by every tab, so each shop row's express type key is translated
		// without another parameter read.
		Map<String,Object> expressType = sysParamBiz.changeMap(SysParamEnum.EXPRESS_TYPE.getKey());
		if(StringUtils.isNotBlank(orderStatus)){
			// The tab codes match getShowOrderStatus: "0" waiting for payment, "1" paid and
			// unused, "2" consumed, "3" fully refunded, "4" cancelled, "5" waiting for
			// confirmation. An unknown code breaks out of the switch into the general list below.
			switch(orderStatus){
				case "0"://待付款
					// The unpaid tab filters by pay status WAIT through the general query; the
					// stamped code is "0" whatever the stored status is.
					webOrderInfoVo.setPayStatus(PayStatusEnum.WAIT.getKey());
					DataGrid<WebOrderInfoVo> vo1 = pageMyOrderVo(webOrderInfoVo,page);
					vo1.getRows().forEach(temp -> {
						temp.setOrderStatus("0");
						// Every branch below reads details.get(0), so an order without details
						// throws IndexOutOfBoundsException here.
						List<OrderDetail> details = orderDetailBiz.listByOrderNo(temp.getOrderNo());
						if(StringUtils.equals(temp.getOrderType(), ProductEnum.Primary.COMBO.value())){//联票
							Ratecode rateCode = ratecodeBiz.get(temp.getRateId());
							temp.setModelCode(rateCode.getModelCode());
							// Combo rows take the model code from the row's rate id. In this tab
							// the web listing is dereferenced directly, so it must exist.
							temp.setImgUrl(webComboInfoBiz.getEntityByCode(rateCode.getModelCode(),rateCode.getRateCode(),temp.getCorpCode()).getLinkImg());
						}else if(StringUtils.equals(temp.getOrderType(), ProductEnum.Primary.PARK.getValue())){//门票                                      //景区门票
							ParkInfo parkInfo = parkInfoBiz.get(details.get(0).getModelDependId());
							temp.setModelCode(parkInfo.getGoodsCode());
							temp.setImgUrl(parkInfo.getLinkImg());
						}else if(StringUtils.equals(temp.getOrderType(), ProductEnum.Primary.HOTEL.getValue())){//酒店
							HotelInfo hotelInfo = hotelInfoBiz.get(details.get(0).getModelDependId());
							temp.setModelCode(hotelInfo.getGoodsCode());
							temp.setImgUrl(hotelInfo.getLinkImg());
						}else if(StringUtils.equals(temp.getOrderType(), ProductEnum.Primary.SHOP.value())){//商城
							ShopInfo shopInfo = shopInfoBiz.get(details.get(0).getModelDependId());
							ShopMdse shopMdse = shopMdseBiz.getEntityByModelCode(details.get(0).getModelCode());
							OrderGoods orderGoods = orderGoodsBiz.getByOrderNo(temp.getOrderNo());
							temp.setModelCode(shopInfo.getGoodsCode());
							temp.setImgUrl(shopMdse.getLinkImg());
							temp.setSendType(orderGoods.getSendType());
							//配送方式：快递配送
							if(Objects.equals(GoodsSendTypeEnum.EXPRESS.getKey(),orderGoods.getSendType())){
								// sendStatus receives SendStatusEnum.getValue of the stored
								// status, not the raw key that getWapVoByOrderNo stores. In this
								// tab the express fields are filled only when the send type is
								// EXPRESS.
								temp.setSendStatus(SendStatusEnum.getValue(orderGoods.getStatus()));
								temp.setExpressNo(orderGoods.getExpressNo());
								if(StringUtils.isNotBlank(orderGoods.getExpressType())){
									temp.setExpressType((String) expressType.get(orderGoods.getExpressType()));
								}
							}
						}else if(StringUtils.equals(temp.getOrderType(), ProductEnum.Primary.EATERY.value())){//餐厅
							EateryInfo eateryInfo = eateryInfoBiz.get(details.get(0).getModelDependId());
							temp.setModelCode(eateryInfo.getGoodsCode());
							temp.setImgUrl(eateryInfo.getLinkImg());
						}else if(StringUtils.equals(temp.getOrderType(), ProductEnum.Primary.ROUTE.value())){//研学游
							RouteInfo routeInfo = routeInfoBiz.get(details.get(0).getModelDependId());
							// Route, free-travel, chartered and ski records are asserted to exist,
							// so a missing one throws a BusinessException with its message. The
							// park, hotel, shop and eatery records are read as if present.
							AssertUtil.notNull(routeInfo, "研学游信息不存在");

							temp.setImgUrl(routeInfo.getPcImg());
							temp.setModelCode(routeInfo.getGoodsCode());
						}else if(StringUtils.equals(temp.getOrderType(), ProductEnum.Primary.ZYX.value())){//自由行
							WebZyxInfo zyxInfo = webZyxInfoBiz.get(details.get(0).getModelId());
							AssertUtil.notNull(zyxInfo, "自由行信息不存在");

							temp.setImgUrl(zyxInfo.getLinkImg());
							temp.setModelCode(zyxInfo.getModelCode());
						}else if(StringUtils.equals(temp.getOrderType(), ProductEnum.Primary.LINE.value())){//包车
							CharteredLine line = charteredLineBiz.get(details.get(0).getModelDependId());
							AssertUtil.notNull(line, "包车线路不存在");

							temp.setImgUrl(line.getLinkImg());
							temp.setModelCode(line.getGoodsCode());
						}else if(StringUtils.equals(temp.getOrderType(), ProductEnum.Primary.SKIPARK.value())){//滑雪场
							SkiParkInfo skiParkInfo = skiParkInfoBiz.get(details.get(0).getModelDependId());

							// The ski time comes from the first detail's ski ticket record and is
							// left unset when there is none.
							OrderSkiTicket orderSkiTicket = orderSkiTicketBiz.getByOrderDetailId(details.get(0).getId());
							if(orderSkiTicket!=null){
								temp.setSkiTime(orderSkiTicket.getSkiTime());
							}
							AssertUtil.notNull(skiParkInfo, "滑雪场不存在");

							temp.setImgUrl(skiParkInfo.getLinkImg());
							temp.setModelCode(skiParkInfo.getGoodsCode());
						}
						temp.setComment(commentBiz.checkIsCommentByOrderNo(temp.getOrderNo()));
						// isAudit is REFUND_AUDIT_SUCCESS's key as soon as any refund of the order
						// is waiting for or has passed audit; see orderIsAudit.
						temp.setIsAudit(orderIsAudit(temp.getOrderNo()));
					});
					return vo1;
				case "1"://待消费
					// The unused tab narrows to PAID orders, and pageNotConsumed supplies the rest
					// of its filter.
					webOrderInfoVo.setPayStatus(PayStatusEnum.PAID.getKey());
					DataGrid<WebOrderInfoVo> vo2 = pageNotConsumed(webOrderInfoVo,page);
					vo2.getRows().forEach(temp -> {
						temp.setOrderStatus("1");
						List<OrderDetail> details = orderDetailBiz.listByOrderNo(temp.getOrderNo());
						if(StringUtils.equals(temp.getOrderType(), ProductEnum.Primary.COMBO.value())){//联票
							Ratecode rateCode = ratecodeBiz.get(temp.getRateId());
							temp.setModelCode(rateCode.getModelCode());
							// In this tab the combo listing is checked for null before its image
							// is read, so it is looked up twice.
							if(webComboInfoBiz.getEntityByCode(rateCode.getModelCode(),rateCode.getRateCode(),temp.getCorpCode())!=null) {
								temp.setImgUrl(webComboInfoBiz.getEntityByCode(rateCode.getModelCode(), rateCode.getRateCode(), temp.getCorpCode()).getLinkImg());
							}
						}else if(StringUtils.equals(temp.getOrderType(), ProductEnum.Primary.PARK.getValue())){//门票                                      //景区门票
							ParkInfo parkInfo = parkInfoBiz.get(details.get(0).getModelDependId());
							temp.setModelCode(parkInfo.getGoodsCode());
							temp.setImgUrl(parkInfo.getLinkImg());
						}else if(StringUtils.equals(temp.getOrderType(), ProductEnum.Primary.HOTEL.getValue())){//酒店
							HotelInfo hotelInfo = hotelInfoBiz.get(details.get(0).getModelDependId());
							temp.setModelCode(hotelInfo.getGoodsCode());
							temp.setImgUrl(hotelInfo.getLinkImg());
						}else if(StringUtils.equals(temp.getOrderType(), ProductEnum.Primary.SHOP.value())){//商城
							ShopInfo shopInfo = shopInfoBiz.get(details.get(0).getModelDependId());
							ShopMdse shopMdse = shopMdseBiz.getEntityByModelCode(details.get(0).getModelCode());
							OrderGoods orderGoods = orderGoodsBiz.getByOrderNo(temp.getOrderNo());
							// In this tab and the later ones, every shop row gets send status,
							// express number and express type whatever the send type is, and the
							// shipping record must exist.
							temp.setSendType(orderGoods.getSendType());
								temp.setModelCode(shopInfo.getGoodsCode());
								temp.setImgUrl(shopMdse.getLinkImg());
								temp.setSendStatus(SendStatusEnum.getValue(orderGoods.getStatus()));
								temp.setExpressNo(orderGoods.getExpressNo());
								if(StringUtils.isNotBlank(orderGoods.getExpressType())){
									temp.setExpressType((String) expressType.get(orderGoods.getExpressType()));
								}
						}else if(StringUtils.equals(temp.getOrderType(), ProductEnum.Primary.EATERY.value())){//餐厅
							EateryInfo eateryInfo = eateryInfoBiz.get(details.get(0).getModelDependId());
							temp.setModelCode(eateryInfo.getGoodsCode());
							temp.setImgUrl(eateryInfo.getLinkImg());
						}else if(StringUtils.equals(temp.getOrderType(), ProductEnum.Primary.ROUTE.value())){//研学游
							RouteInfo routeInfo = routeInfoBiz.get(details.get(0).getModelDependId());
							AssertUtil.notNull(routeInfo, "研学游信息不存在");

							temp.setImgUrl(routeInfo.getPcImg());
							temp.setModelCode(routeInfo.getGoodsCode());
						}else if(StringUtils.equals(temp.getOrderType(), ProductEnum.Primary.ZYX.value())){//自由行
							WebZyxInfo zyxInfo = webZyxInfoBiz.get(details.get(0).getModelId());
							AssertUtil.notNull(zyxInfo, "自由行信息不存在");

							temp.setImgUrl(zyxInfo.getLinkImg());
							temp.setModelCode(zyxInfo.getModelCode());
						}else if(StringUtils.equals(temp.getOrderType(), ProductEnum.Primary.LINE.value())){//包车
							CharteredLine line = charteredLineBiz.get(details.get(0).getModelDependId());
							AssertUtil.notNull(line, "包车线路不存在");

							temp.setImgUrl(line.getLinkImg());
							temp.setModelCode(line.getGoodsCode());
						}else if(StringUtils.equals(temp.getOrderType(), ProductEnum.Primary.SKIPARK.value())){//滑雪场
							SkiParkInfo skiParkInfo = skiParkInfoBiz.get(details.get(0).getModelDependId());
							OrderSkiTicket orderSkiTicket = orderSkiTicketBiz.getByOrderDetailId(details.get(0).getId());
							if(orderSkiTicket!=null){
								temp.setSkiTime(orderSkiTicket.getSkiTime());
							}
							AssertUtil.notNull(skiParkInfo, "滑雪场不存在");

							temp.setImgUrl(skiParkInfo.getLinkImg());
							temp.setModelCode(skiParkInfo.getGoodsCode());
						}
						temp.setComment(commentBiz.checkIsCommentByOrderNo(temp.getOrderNo()));
						temp.setIsAudit(orderIsAudit(temp.getOrderNo()));
					});
					return vo2;
				case "2"://已完成
					// The consumed tab relies entirely on the pageFinished query to decide which
					// orders qualify.
					DataGrid<WebOrderInfoVo> vo3 = pageFinished(webOrderInfoVo,page);
					vo3.getRows().forEach(temp -> {
						temp.setOrderStatus("2");
						List<OrderDetail> details = orderDetailBiz.listByOrderNo(temp.getOrderNo());
						if(StringUtils.equals(temp.getOrderType(), ProductEnum.Primary.COMBO.value())){//联票
							Ratecode rateCode = ratecodeBiz.get(temp.getRateId());
							temp.setModelCode(rateCode.getModelCode());
							temp.setImgUrl(webComboInfoBiz.getEntityByCode(rateCode.getModelCode(),rateCode.getRateCode(),temp.getCorpCode()).getLinkImg());
						}else if(StringUtils.equals(temp.getOrderType(), ProductEnum.Primary.PARK.getValue())){//门票                                      //景区门票
							ParkInfo parkInfo = parkInfoBiz.get(details.get(0).getModelDependId());
							temp.setModelCode(parkInfo.getGoodsCode());
							temp.setImgUrl(parkInfo.getLinkImg());
						}else if(StringUtils.equals(temp.getOrderType(), ProductEnum.Primary.HOTEL.getValue())){//酒店
							HotelInfo hotelInfo = hotelInfoBiz.get(details.get(0).getModelDependId());
							temp.setModelCode(hotelInfo.getGoodsCode());
							temp.setImgUrl(hotelInfo.getLinkImg());
						}else if(StringUtils.equals(temp.getOrderType(), ProductEnum.Primary.SHOP.value())){//商城
							ShopInfo shopInfo = shopInfoBiz.get(details.get(0).getModelDependId());
							ShopMdse shopMdse = shopMdseBiz.getEntityByModelCode(details.get(0).getModelCode());
							OrderGoods orderGoods = orderGoodsBiz.getByOrderNo(temp.getOrderNo());
							temp.setSendType(orderGoods.getSendType());
								temp.setModelCode(shopInfo.getGoodsCode());
								temp.setImgUrl(shopMdse.getLinkImg());
								temp.setSendStatus(SendStatusEnum.getValue(orderGoods.getStatus()));
								temp.setExpressNo(orderGoods.getExpressNo());
								if(StringUtils.isNotBlank(orderGoods.getExpressType())){
									temp.setExpressType((String) expressType.get(orderGoods.getExpressType()));
								}
						}else if(StringUtils.equals(temp.getOrderType(), ProductEnum.Primary.EATERY.value())){//餐厅
							EateryInfo eateryInfo = eateryInfoBiz.get(details.get(0).getModelDependId());
							temp.setModelCode(eateryInfo.getGoodsCode());
							temp.setImgUrl(eateryInfo.getLinkImg());
						}else if(StringUtils.equals(temp.getOrderType(), ProductEnum.Primary.ROUTE.value())){//研学游
							RouteInfo routeInfo = routeInfoBiz.get(details.get(0).getModelDependId());
							AssertUtil.notNull(routeInfo, "研学游信息不存在");

							temp.setImgUrl(routeInfo.getPcImg());
							temp.setModelCode(routeInfo.getGoodsCode());
						}else if(StringUtils.equals(temp.getOrderType(), ProductEnum.Primary.ZYX.value())){//自由行
							WebZyxInfo zyxInfo = webZyxInfoBiz.get(details.get(0).getModelId());
							AssertUtil.notNull(zyxInfo, "自由行信息不存在");

							temp.setImgUrl(zyxInfo.getLinkImg());
							temp.setModelCode(zyxInfo.getModelCode());
						}else if(StringUtils.equals(temp.getOrderType(), ProductEnum.Primary.LINE.value())){//包车
							CharteredLine line = charteredLineBiz.get(details.get(0).getModelDependId());
							AssertUtil.notNull(line, "包车线路不存在");

							temp.setImgUrl(line.getLinkImg());
							temp.setModelCode(line.getGoodsCode());
						}else if(StringUtils.equals(temp.getOrderType(), ProductEnum.Primary.SKIPARK.value())){//滑雪场
							SkiParkInfo skiParkInfo = skiParkInfoBiz.get(details.get(0).getModelDependId());
							OrderSkiTicket orderSkiTicket = orderSkiTicketBiz.getByOrderDetailId(details.get(0).getId());
							if(orderSkiTicket!=null){
								temp.setSkiTime(orderSkiTicket.getSkiTime());
							}
							AssertUtil.notNull(skiParkInfo, "滑雪场不存在");

							temp.setImgUrl(skiParkInfo.getLinkImg());
							temp.setModelCode(skiParkInfo.getGoodsCode());
						}
						temp.setComment(commentBiz.checkIsCommentByOrderNo(temp.getOrderNo()));
						temp.setIsAudit(orderIsAudit(temp.getOrderNo()));
					});
					return vo3;
				case "3"://全部退款
					// The fully refunded tab relies entirely on the pageRefundAll query to decide
					// which orders qualify.
					DataGrid<WebOrderInfoVo> vo4 = pageRefundAll(webOrderInfoVo,page);
					vo4.getRows().forEach(temp -> {
						temp.setOrderStatus("3");
						List<OrderDetail> details = orderDetailBiz.listByOrderNo(temp.getOrderNo());
						if(StringUtils.equals(temp.getOrderType(), ProductEnum.Primary.COMBO.value())){//联票
							Ratecode rateCode = ratecodeBiz.get(temp.getRateId());
							temp.setModelCode(rateCode.getModelCode());
							temp.setImgUrl(webComboInfoBiz.getEntityByCode(rateCode.getModelCode(),rateCode.getRateCode(),temp.getCorpCode()).getLinkImg());
						}else if(StringUtils.equals(temp.getOrderType(), ProductEnum.Primary.PARK.getValue())){//门票                                      //景区门票
							ParkInfo parkInfo = parkInfoBiz.get(details.get(0).getModelDependId());
							temp.setModelCode(parkInfo.getGoodsCode());
							temp.setImgUrl(parkInfo.getLinkImg());
						}else if(StringUtils.equals(temp.getOrderType(), ProductEnum.Primary.HOTEL.getValue())){//酒店
							HotelInfo hotelInfo = hotelInfoBiz.get(details.get(0).getModelDependId());
							temp.setModelCode(hotelInfo.getGoodsCode());
							temp.setImgUrl(hotelInfo.getLinkImg());
						}else if(StringUtils.equals(temp.getOrderType(), ProductEnum.Primary.SHOP.value())){//商城
							ShopInfo shopInfo = shopInfoBiz.get(details.get(0).getModelDependId());
							ShopMdse shopMdse = shopMdseBiz.getEntityByModelCode(details.get(0).getModelCode());
							OrderGoods orderGoods = orderGoodsBiz.getByOrderNo(temp.getOrderNo());
							temp.setSendType(orderGoods.getSendType());
								temp.setModelCode(shopInfo.getGoodsCode());
								temp.setImgUrl(shopMdse.getLinkImg());
								temp.setSendStatus(SendStatusEnum.getValue(orderGoods.getStatus()));
								temp.setExpressNo(orderGoods.getExpressNo());
								if(StringUtils.isNotBlank(orderGoods.getExpressType())){
									temp.setExpressType((String) expressType.get(orderGoods.getExpressType()));
								}
						}else if(StringUtils.equals(temp.getOrderType(), ProductEnum.Primary.EATERY.value())){//餐厅
							EateryInfo eateryInfo = eateryInfoBiz.get(details.get(0).getModelDependId());
							temp.setModelCode(eateryInfo.getGoodsCode());
							temp.setImgUrl(eateryInfo.getLinkImg());
						}else if(StringUtils.equals(temp.getOrderType(), ProductEnum.Primary.ROUTE.value())){//研学游
							RouteInfo routeInfo = routeInfoBiz.get(details.get(0).getModelDependId());
							AssertUtil.notNull(routeInfo, "研学游信息不存在");

							temp.setImgUrl(routeInfo.getPcImg());
							temp.setModelCode(routeInfo.getGoodsCode());
						}else if(StringUtils.equals(temp.getOrderType(), ProductEnum.Primary.ZYX.value())){//自由行
							WebZyxInfo zyxInfo = webZyxInfoBiz.get(details.get(0).getModelId());
							AssertUtil.notNull(zyxInfo, "自由行信息不存在");

							temp.setImgUrl(zyxInfo.getLinkImg());
							temp.setModelCode(zyxInfo.getModelCode());
						}else if(StringUtils.equals(temp.getOrderType(), ProductEnum.Primary.LINE.value())){//包车
							CharteredLine line = charteredLineBiz.get(details.get(0).getModelDependId());
							AssertUtil.notNull(line, "包车线路不存在");

							temp.setImgUrl(line.getLinkImg());
							temp.setModelCode(line.getGoodsCode());
						}else if(StringUtils.equals(temp.getOrderType(), ProductEnum.Primary.SKIPARK.value())){//滑雪场
							SkiParkInfo skiParkInfo = skiParkInfoBiz.get(details.get(0).getModelDependId());
							OrderSkiTicket orderSkiTicket = orderSkiTicketBiz.getByOrderDetailId(details.get(0).getId());
							if(orderSkiTicket!=null){
								temp.setSkiTime(orderSkiTicket.getSkiTime());
							}
							AssertUtil.notNull(skiParkInfo, "滑雪场不存在");

							temp.setImgUrl(skiParkInfo.getLinkImg());
							temp.setModelCode(skiParkInfo.getGoodsCode());
						}
						temp.setComment(commentBiz.checkIsCommentByOrderNo(temp.getOrderNo()));
						temp.setIsAudit(orderIsAudit(temp.getOrderNo()));
					});
					return vo4;
				case "4"://已取消
					// The cancelled tab filters by status ORDER_PAY_OVER through the general
					// query, the same status that getShowOrderStatus turns into "4".
					webOrderInfoVo.setOrderStatus(OrderStatusEnum.ORDER_PAY_OVER.getKey());
					DataGrid<WebOrderInfoVo> qx = pageMyOrderVo(webOrderInfoVo,page);
					qx.getRows().forEach(temp -> {
						temp.setOrderStatus("4");
						List<OrderDetail> details = orderDetailBiz.listByOrderNo(temp.getOrderNo());
						if(StringUtils.equals(temp.getOrderType(), ProductEnum.Primary.COMBO.value())){//联票
							Ratecode rateCode = ratecodeBiz.get(temp.getRateId());
							temp.setModelCode(rateCode.getModelCode());
							temp.setImgUrl(webComboInfoBiz.getEntityByCode(rateCode.getModelCode(),rateCode.getRateCode(),temp.getCorpCode()).getLinkImg());
						}else if(StringUtils.equals(temp.getOrderType(), ProductEnum.Primary.PARK.getValue())){//门票                                      //景区门票
							ParkInfo parkInfo = parkInfoBiz.get(details.get(0).getModelDependId());
							temp.setModelCode(parkInfo.getGoodsCode());
							temp.setImgUrl(parkInfo.getLinkImg());
						}else if(StringUtils.equals(temp.getOrderType(), ProductEnum.Primary.HOTEL.getValue())){//酒店
							HotelInfo hotelInfo = hotelInfoBiz.get(details.get(0).getModelDependId());
							temp.setModelCode(hotelInfo.getGoodsCode());
							temp.setImgUrl(hotelInfo.getLinkImg());
						}else if(StringUtils.equals(temp.getOrderType(), ProductEnum.Primary.SHOP.value())){//商城
							ShopInfo shopInfo = shopInfoBiz.get(details.get(0).getModelDependId());
							ShopMdse shopMdse = shopMdseBiz.getEntityByModelCode(details.get(0).getModelCode());
							OrderGoods orderGoods = orderGoodsBiz.getByOrderNo(temp.getOrderNo());
							temp.setSendType(orderGoods.getSendType());
								temp.setModelCode(shopInfo.getGoodsCode());
								temp.setImgUrl(shopMdse.getLinkImg());
								temp.setSendStatus(SendStatusEnum.getValue(orderGoods.getStatus()));
								temp.setExpressNo(orderGoods.getExpressNo());
								if(StringUtils.isNotBlank(orderGoods.getExpressType())){
									temp.setExpressType((String) expressType.get(orderGoods.getExpressType()));
								}
						}else if(StringUtils.equals(temp.getOrderType(), ProductEnum.Primary.EATERY.value())){//餐厅
							EateryInfo eateryInfo = eateryInfoBiz.get(details.get(0).getModelDependId());
							temp.setModelCode(eateryInfo.getGoodsCode());
							temp.setImgUrl(eateryInfo.getLinkImg());
						}else if(StringUtils.equals(temp.getOrderType(), ProductEnum.Primary.ROUTE.value())){//研学游
							RouteInfo routeInfo = routeInfoBiz.get(details.get(0).getModelDependId());
							AssertUtil.notNull(routeInfo, "研学游信息不存在");

							temp.setImgUrl(routeInfo.getPcImg());
							temp.setModelCode(routeInfo.getGoodsCode());
						}else if(StringUtils.equals(temp.getOrderType(), ProductEnum.Primary.ZYX.value())){//自由行
							WebZyxInfo zyxInfo = webZyxInfoBiz.get(details.get(0).getModelId());
							AssertUtil.notNull(zyxInfo, "自由行信息不存在");

							temp.setImgUrl(zyxInfo.getLinkImg());
							temp.setModelCode(zyxInfo.getModelCode());
						}else if(StringUtils.equals(temp.getOrderType(), ProductEnum.Primary.LINE.value())){//包车
							CharteredLine line = charteredLineBiz.get(details.get(0).getModelDependId());
							AssertUtil.notNull(line, "包车线路不存在");

							temp.setImgUrl(line.getLinkImg());
							temp.setModelCode(line.getGoodsCode());
						}else if(StringUtils.equals(temp.getOrderType(), ProductEnum.Primary.SKIPARK.value())){//滑雪场
							SkiParkInfo skiParkInfo = skiParkInfoBiz.get(details.get(0).getModelDependId());
							OrderSkiTicket orderSkiTicket = orderSkiTicketBiz.getByOrderDetailId(details.get(0).getId());
							if(orderSkiTicket!=null){
								temp.setSkiTime(orderSkiTicket.getSkiTime());
							}
							AssertUtil.notNull(skiParkInfo, "滑雪场不存在");

							temp.setImgUrl(skiParkInfo.getLinkImg());
							temp.setModelCode(skiParkInfo.getGoodsCode());
						}
						temp.setComment(commentBiz.checkIsCommentByOrderNo(temp.getOrderNo()));
						temp.setIsAudit(orderIsAudit(temp.getOrderNo()));
					});
					return qx;
				case "5"://待确认
					// The waiting-for-confirmation tab relies entirely on the pageNotConfirm query
					// to decide which orders qualify.
					DataGrid<WebOrderInfoVo> vo5 = pageNotConfirm(webOrderInfoVo,page);
					vo5.getRows().forEach(temp -> {
						temp.setOrderStatus("5");
						List<OrderDetail> details = orderDetailBiz.listByOrderNo(temp.getOrderNo());
						if(StringUtils.equals(temp.getOrderType(), ProductEnum.Primary.COMBO.value())){//联票
							Ratecode rateCode = ratecodeBiz.get(temp.getRateId());
							temp.setModelCode(rateCode.getModelCode());
							temp.setImgUrl(webComboInfoBiz.getEntityByCode(rateCode.getModelCode(),rateCode.getRateCode(),temp.getCorpCode()).getLinkImg());
						}else if(StringUtils.equals(temp.getOrderType(), ProductEnum.Primary.PARK.getValue())){//门票                                      //景区门票
							ParkInfo parkInfo = parkInfoBiz.get(details.get(0).getModelDependId());
							temp.setModelCode(parkInfo.getGoodsCode());
							temp.setImgUrl(parkInfo.getLinkImg());
						}else if(StringUtils.equals(temp.getOrderType(), ProductEnum.Primary.HOTEL.getValue())){//酒店
							HotelInfo hotelInfo = hotelInfoBiz.get(details.get(0).getModelDependId());
							temp.setModelCode(hotelInfo.getGoodsCode());
							temp.setImgUrl(hotelInfo.getLinkImg());
						}else if(StringUtils.equals(temp.getOrderType(), ProductEnum.Primary.SHOP.value())){//商城
							ShopInfo shopInfo = shopInfoBiz.get(details.get(0).getModelDependId());
							ShopMdse shopMdse = shopMdseBiz.getEntityByModelCode(details.get(0).getModelCode());
							OrderGoods orderGoods = orderGoodsBiz.getByOrderNo(temp.getOrderNo());
							temp.setSendType(orderGoods.getSendType());
								temp.setModelCode(shopInfo.getGoodsCode());
								temp.setImgUrl(shopMdse.getLinkImg());
								temp.setSendStatus(SendStatusEnum.getValue(orderGoods.getStatus()));
								temp.setExpressNo(orderGoods.getExpressNo());
								if(StringUtils.isNotBlank(orderGoods.getExpressType())){
									temp.setExpressType((String) expressType.get(orderGoods.getExpressType()));
								}
						}else if(StringUtils.equals(temp.getOrderType(), ProductEnum.Primary.EATERY.value())){//餐厅
							EateryInfo eateryInfo = eateryInfoBiz.get(details.get(0).getModelDependId());
							temp.setModelCode(eateryInfo.getGoodsCode());
							temp.setImgUrl(eateryInfo.getLinkImg());
						}else if(StringUtils.equals(temp.getOrderType(), ProductEnum.Primary.ROUTE.value())){//研学游
							RouteInfo routeInfo = routeInfoBiz.get(details.get(0).getModelDependId());
							AssertUtil.notNull(routeInfo, "研学游信息不存在");
							temp.setImgUrl(routeInfo.getPcImg());
							temp.setModelCode(routeInfo.getGoodsCode());
						}else if(StringUtils.equals(temp.getOrderType(), ProductEnum.Primary.ZYX.value())){//自由行
							WebZyxInfo zyxInfo = webZyxInfoBiz.get(details.get(0).getModelId());
							AssertUtil.notNull(zyxInfo, "自由行信息不存在");

							temp.setImgUrl(zyxInfo.getLinkImg());
							temp.setModelCode(zyxInfo.getModelCode());
						}else if(StringUtils.equals(temp.getOrderType(), ProductEnum.Primary.LINE.value())){//包车
							CharteredLine line = charteredLineBiz.get(details.get(0).getModelDependId());
							AssertUtil.notNull(line, "包车线路不存在");

							temp.setImgUrl(line.getLinkImg());
							temp.setModelCode(line.getGoodsCode());
						}else if(StringUtils.equals(temp.getOrderType(), ProductEnum.Primary.SKIPARK.value())){//滑雪场
							SkiParkInfo skiParkInfo = skiParkInfoBiz.get(details.get(0).getModelDependId());
							OrderSkiTicket orderSkiTicket = orderSkiTicketBiz.getByOrderDetailId(details.get(0).getId());
							if(orderSkiTicket!=null){
								temp.setSkiTime(orderSkiTicket.getSkiTime());
							}
							AssertUtil.notNull(skiParkInfo, "滑雪场不存在");

							temp.setImgUrl(skiParkInfo.getLinkImg());
							temp.setModelCode(skiParkInfo.getGoodsCode());
						}
						temp.setComment(commentBiz.checkIsCommentByOrderNo(temp.getOrderNo()));
						temp.setIsAudit(orderIsAudit(temp.getOrderNo()));
					});
					return vo5;
				default:
					break;
			}
		}
		// General list with no tab filter. Each row's display status is worked out with
		// getShowOrderStatus, which reads the order again and sums its details.
		DataGrid<WebOrderInfoVo> vo = pageMyOrderVo(webOrderInfoVo,page);
		vo.getRows().forEach(temp -> {
			temp.setOrderStatus(getShowOrderStatus(temp.getOrderNo()));
			temp.setIsAudit(orderIsAudit(temp.getOrderNo()));
			List<OrderDetail> details = orderDetailBiz.listByOrderNo(temp.getOrderNo());
			// In this path most product lookups are null-checked, and fields are simply left unset
			// when a record is missing.
			if(StringUtils.equals(temp.getOrderType(), ProductEnum.Primary.COMBO.value())){//联票
				Ratecode rateCode = ratecodeBiz.get(temp.getRateId());
				temp.setModelCode(rateCode.getModelCode());
				WebComboInfo webComboInfo = webComboInfoBiz.getEntityByCode(rateCode.getModelCode(),rateCode.getRateCode(),temp.getCorpCode());
				if(webComboInfo!=null){
					temp.setImgUrl(webComboInfo.getLinkImg());
				}
			}else if(StringUtils.equals(temp.getOrderType(), ProductEnum.Primary.PARK.getValue())){//门票                                      //景区门票
				ParkInfo parkInfo = parkInfoBiz.get(details.get(0).getModelDependId());
				if(parkInfo!=null){
					temp.setModelCode(parkInfo.getGoodsCode());
					temp.setImgUrl(parkInfo.getLinkImg());
				}
			}else if(StringUtils.equals(temp.getOrderType(), ProductEnum.Primary.HOTEL.getValue())){//酒店
				HotelInfo hotelInfo = hotelInfoBiz.get(details.get(0).getModelDependId());
				if(hotelInfo!=null){
					temp.setModelCode(hotelInfo.getGoodsCode());
					temp.setImgUrl(hotelInfo.getLinkImg());
				}
			}else if(StringUtils.equals(temp.getOrderType(), ProductEnum.Primary.SHOP.value())){//商城
				ShopInfo shopInfo = shopInfoBiz.get(details.get(0).getModelDependId());
				ShopMdse shopMdse = shopMdseBiz.getEntityByModelCode(details.get(0).getModelCode());
				// The shipping record is looked up through the first detail's order number, which
				// is the row's own order number.
				OrderGoods orderGoods = orderGoodsBiz.getByOrderNo(details.get(0).getOrderNo());
				if(shopInfo!=null){
					temp.setModelCode(shopInfo.getGoodsCode());
				}
				if(shopMdse!=null){
					temp.setImgUrl(shopMdse.getLinkImg());
				}
				if(orderGoods!=null){
					temp.setSendStatus(SendStatusEnum.getValue(orderGoods.getStatus()));
					temp.setSendType(orderGoods.getSendType());
					temp.setExpressNo(orderGoods.getExpressNo());
					if (StringUtils.isNotBlank(orderGoods.getExpressType())) {
						temp.setExpressType((String) expressType.get(orderGoods.getExpressType()));
					}
				}
			}else if(StringUtils.equals(temp.getOrderType(), ProductEnum.Primary.EATERY.value())){//餐厅
				EateryInfo eateryInfo = eateryInfoBiz.get(details.get(0).getModelDependId());
				if(eateryInfo!=null){
					temp.setModelCode(eateryInfo.getGoodsCode());
					temp.setImgUrl(eateryInfo.getLinkImg());
				}
			}else if(StringUtils.equals(temp.getOrderType(), ProductEnum.Primary.ROUTE.value())){//研学游
				RouteInfo routeInfo = routeInfoBiz.get(details.get(0).getModelDependId());
				AssertUtil.notNull(routeInfo, "研学游信息不存在");

				temp.setImgUrl(routeInfo.getPcImg());
				temp.setModelCode(routeInfo.getGoodsCode());
			}else if(StringUtils.equals(temp.getOrderType(), ProductEnum.Primary.ZYX.value())){//自由行
				WebZyxInfo zyxInfo = webZyxInfoBiz.get(details.get(0).getModelId());
				AssertUtil.notNull(zyxInfo, "自由行信息不存在");

				temp.setImgUrl(zyxInfo.getLinkImg());
				temp.setModelCode(zyxInfo.getModelCode());
			}else if(StringUtils.equals(temp.getOrderType(), ProductEnum.Primary.LINE.value())){//包车
				CharteredLine line = charteredLineBiz.get(details.get(0).getModelDependId());
				AssertUtil.notNull(line, "包车线路不存在");

				temp.setImgUrl(line.getLinkImg());
				temp.setModelCode(line.getGoodsCode());
			}else if(StringUtils.equals(temp.getOrderType(), ProductEnum.Primary.COMPANY.value())
					){//单位
				// Company and guide orders are handled only in this general path; the tab branches
				// above leave them without image or model code.
				CarInfo carInfo = carInfoBiz.get(details.get(0).getModelId());
				AssertUtil.notNull(carInfo, "车辆信息不存在");

				temp.setImgUrl(carInfo.getLinkImg());
				temp.setModelCode(carInfo.getModelCode());
			}else if(StringUtils.equals(temp.getOrderType(), ProductEnum.Primary.GUIDE.value())){//导游
				GoodsGuide goodsGuide = goodsGuideBiz.get(details.get(0).getModelId());
				AssertUtil.notNull(goodsGuide, "导游信息不存在");

				temp.setImgUrl(goodsGuide.getLinkImg());
				temp.setModelCode(goodsGuide.getModelCode());
			}
			temp.setComment(commentBiz.checkIsCommentByOrderNo(temp.getOrderNo()));
		});
		return vo;
	}

    /**
     * 根据当前订单状态返回对应订单状态
     *
     * @param orderNo
     * @return
     */
    public String orderIsAudit(String orderNo) {
        // Starts from REFUND_AUDIT_WAIT's key and switches to REFUND_AUDIT_SUCCESS's key as soon
        // as one refund of the order is waiting for or has passed audit. For example, refunds with
        // audit statuses [rejected, waiting] give the success key. An order with no refunds keeps
        // the wait key. Each refund's auditStatus must be non-null.
        String isAudit = RefundStatusEnum.REFUND_AUDIT_WAIT.getKey();
        /*根据订单号查询退款列表*/
        List<OrderRefund> orderRefunds = orderRefundBiz.getByOrderNo(orderNo);
        if (!CollectionUtil.isEmpty(orderRefunds)) {
            for (OrderRefund orderRefund : orderRefunds) {
                if (orderRefund.getAuditStatus().equals(RefundStatusEnum.REFUND_AUDIT_WAIT.getKey()) ||
                        orderRefund.getAuditStatus().equals(RefundStatusEnum.REFUND_AUDIT_SUCCESS.getKey())) {
                    isAudit = RefundStatusEnum.REFUND_AUDIT_SUCCESS.getKey();
                    break;
                }
            }
        }
        return isAudit;
    }

    /**
     * Refund is allowed unless a refund for the order is already waiting (status REFUND_WAIT), so
     * only one refund can be in progress at a time.
     */
    public Boolean canRefund(String orderNo) {
        OrderRefund entity = new OrderRefund();
        entity.setOrderNo(orderNo);
        entity.setStatus(RefundStatusEnum.REFUND_WAIT.getKey());
        List<OrderRefund> orderRefunds = orderRefundBiz.list(entity);
        if (CollectionUtil.isNotEmpty(orderRefunds)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 分页查询订单列表
     *
     * @param webOrderInfoVo
     * @param page
     * @return
     */
    public DataGrid<WebOrderInfoVo> pageMyOrderVo(WebOrderInfoVo webOrderInfoVo, Page page) {
        // Member order page; the tab filters put on webOrderInfoVo by getMyOrder and
        // frontHundredOrder reach the query here.
        return this.selectPage(getMethodName(), Params.create().add(webOrderInfoVo), page);
    }

    /**
     * 获取前台展示的订单状态
     *
     * @param orderNo
     * @return 0:待支付；1：待使用；2：已消费；3：已退款；4：已取消 5-待确认
     */
    public String getShowOrderStatus(String orderNo) {
        // Maps an order to the member display code. The order of the tests matters: cancelled wins
        // over unpaid, fully refunded wins over consumed, and waiting-for-confirmation is checked
        // only after both. The order must exist.
        OrderInfo oi = this.getByOrderNo(orderNo);
        if (StringUtils.equals(oi.getOrderStatus(), OrderStatusEnum.ORDER_PAY_OVER.getKey())) {
            return "4";
        }
        if (StringUtils.equals(oi.getPayStatus(), PayStatusEnum.WAIT.getKey())) {
            return "0";
        }
        // Each detail's checkAmount is unboxed, so it must be non-null. An order with no details
        // sums to 0, and with 0 refunds it shows as "3".
        List<OrderDetail> details = orderDetailBiz.listByOrderNo(orderNo);
        // getRefundMoneyNum must not return null: amount.equals(null) is false, and the
        // subtraction on the next test would then throw.
        Long refundNum = this.orderRefundBiz.getRefundMoneyNum(orderNo);
        Long checkNum = 0L, amount = 0L;
        for (OrderDetail od : details) {
            checkNum += od.getCheckAmount();
            amount += od.getAmount();
        }
        // Every ordered ticket refunded gives "3". For example, amount 4 with 4 refunded.
        if (amount.equals(refundNum)) {
            return "3";
        }
        // Every ticket not refunded is checked gives "2". For example, amount 4, 1 refunded, 3
        // checked. With only 2 checked the order falls through to "5" or "1".
        if (checkNum.equals(amount - refundNum)) {
            return "2";
        }
        // Only paid, partly unused orders reach this test, so "5" means paid but waiting for
        // confirmation.
        if (StrUtil.isNotEmpty(oi.getConfirmStatus()) && oi.getConfirmStatus().equals(ConfirmStatusEnum.CONFIRM_WAIT.getKey())) {
            return "5";
        }
        return "1";
    }

    /**
     * 全部退款订单
     *
     * @param webOrderInfoVo
     * @param page
     * @return
     */
    public DataGrid<WebOrderInfoVo> pageRefundAll(WebOrderInfoVo webOrderInfoVo, Page page) {
        // Pages orders for the fully refunded tab; which orders qualify is decided by the query of
        // the same name.
        return this.selectPage(getMethodName(), Params.create().add(webOrderInfoVo), page);
    }

    /**
     * 退款订单
     *
     * @param webOrderInfoVo
     * @param page
     * @return
     */
    public DataGrid<WebOrderInfoVo> pageRefundOrder(WebOrderInfoVo webOrderInfoVo, Page page) {
        // Pages refund orders. No caller in this class uses it; its filter lives in the query.
        return this.selectPage(getMethodName(), Params.create().add(webOrderInfoVo), page);
    }

    /**
     * 已消费订单
     *
     * @param webOrderInfoVo
     * @param page
     * @return
     */
    public DataGrid<WebOrderInfoVo> pageFinished(WebOrderInfoVo webOrderInfoVo, Page page) {
        // Pages orders for the consumed tab; which orders qualify is decided by the query of the
        // same name.
        return this.selectPage(getMethodName(), Params.create().add(webOrderInfoVo), page);
    }

    /**
     * 未消费订单
     *
     * @param webOrderInfoVo
     * @param page
     * @return
     */
    public DataGrid<WebOrderInfoVo> pageNotConsumed(WebOrderInfoVo webOrderInfoVo, Page page) {
        // Pages orders for the unused tab; getMyOrder sets pay status PAID on the filter before
        // calling it.
        return this.selectPage(getMethodName(), Params.create().add(webOrderInfoVo), page);
    }

    /**
     * 待确认订单
     *
     * @param webOrderInfoVo
     * @param page
     * @return
     */
    public DataGrid<WebOrderInfoVo> pageNotConfirm(WebOrderInfoVo webOrderInfoVo, Page page) {
        // Pages orders for the waiting-for-confirmation tab; which orders qualify is decided by
        // the query of the same name.
        return this.selectPage(getMethodName(), Params.create().add(webOrderInfoVo), page);
    }

    /**
     * Manually checks every remaining ticket of an order in one transaction. Each detail with
     * tickets left becomes fully checked, along with its OrderCheck record, a check log and its
     * unchecked, unrefunded visitor models. Ticket-type details are also passed to checkTicket,
     * and a report message is pushed per detail. The order then becomes finished and checked.
     */
    @Transactional
    public OrderInfo checkAll(String orderNo) {
        // Dereferenced for the log, without a fallback, so a logged-in user is required.
        OnlineUser onlineUser = userContext.getOnlineUser();
        OrderInfo orderInfo = this.getByOrderNo(orderNo);
        AssertUtil.notNull(orderInfo, "订单不存在！");
        //订单详情
        List<OrderDetail> details = orderDetailBiz.listByOrderNo(orderInfo.getOrderNo());
        if (CollectionUtil.isNotEmpty(details)) {
            for (OrderDetail od : details) {
                Long checkAmount = od.getCheckAmount() == null ? 0 : od.getCheckAmount();
                Long leftAmount = od.getLeftAmount();

                // Details with nothing left are skipped; leftAmount must be non-null. The int copy
                // is the number checked now and is reused for the OrderCheck counters and
                // checkTicket.
                int checkNum = od.getLeftAmount().intValue();
                if (checkNum == 0) continue;
                // For example, checkAmount 1 and leftAmount 3 become checkAmount 4 and leftAmount
                // 0.
                od.setCheckAmount(checkAmount + od.getLeftAmount());
                od.setLeftAmount(0L);
                od.setCheckStatus(OrderCheckStatusEnum.CHECKED.getKey());
                orderDetailBiz.update(od);
                //核销记录
                OrderCheck oc = orderCheckBiz.getByOrderDetailNo(od.getOrderDetailNo());
                oc.setCheckNum(oc.getCheckNum() + checkNum);
                oc.setNeedCheckNum(oc.getNeedCheckNum() - checkNum);
                oc.setCheckStatus(OrderCheckStatusEnum.CHECKED.getKey());
                oc.setModifyTime(new Date());
                orderCheckBiz.update(oc);
                //日志
                OrderCheckLog ocl = new OrderCheckLog(orderInfo.getOrderNo(), od.getOrderDetailNo(),
                        oc.getId(), null,
                        leftAmount, leftAmount, new Date(), onlineUser.getId(), onlineUser.getName(),
                        "手动核销。", null, "2", "1");
                orderCheckLogBiz.insert(ocl);
                //更改当前订单的电子结果单核销状态
                StringBuilder odmids = new StringBuilder();
                //根据订单详情号 查询电子结果单
                List<OrderDetailModel> odmList = orderDetailModelBiz.listByOrderDetaiNo(od.getOrderDetailNo());
                if (CollectionUtil.isNotEmpty(odmList)) {
                    for (OrderDetailModel odm : odmList) {
                        // Only models not yet checked and not refunded are flipped, so refunded
                        // visitors stay unchecked. Their ids are joined as "12,15," (trailing
                        // comma included) for checkTicket.
                        if (SysParamEnum.BASE_STATUS_FALSE.getKey().equals(odm.getChecked()) &&
                                !odm.getRefunded().equals(SysParamEnum.BASE_STATUS_TRUE.getKey())) {
                            odm.setApplyTime(new Date());
                            odm.setChecked(SysParamEnum.BASE_STATUS_TRUE.getKey());
                            orderDetailModelBiz.update(odm);
                            odmids.append(odm.getId()).append(",");
                        }
                    }
                }
                // Only details whose model type is TICKET go through checkTicket; other types are
                // updated only in the order tables.
                if (StringUtils.equals(od.getModelType(), ProductEnum.Second.TICKET.getValue())) {
                    orderDetailBiz.checkTicket(od, orderInfo, checkNum,odmids.toString());
                }
                OrderBox orderBox = new OrderBox();
                orderBox.setOrderDetailNo(ocl.getOrderDetailNo());
                orderBox.setCheckTime(ocl.getCheckTime());
                orderBox.setCheckAmount(ocl.getCheckNum());
                rabbitReportSender.pushCheck(orderBox);
            }
            // Reached whenever the order has at least one detail, even if every detail was skipped
            // because it was already fully used. The status test just below then always holds, so
            // the consume message is sent each time this block runs.
            orderInfo.setOrderStatus(OrderStatusEnum.ORDER_FINSHED.getKey());
            orderInfo.setCheckStatus(OrderCheckStatusEnum.CHECKED.getKey());
            if (orderInfo.getOrderStatus().equals(OrderStatusEnum.ORDER_FINSHED.getKey())) {
                //发送会员消费消息
                LeaguerConsumeDto consumeDto = new LeaguerConsumeDto();
                // The consumption is credited to the order's operatorId for the full orderSum,
                // counted as one purchase.
                consumeDto.setLeaguerId(orderInfo.getOperatorId());
                consumeDto.setConsumeMoney(orderInfo.getOrderSum());
                consumeDto.setConsumeCount(1l);
                leaguerSender.sendConsumeMessage(consumeDto);
            }
            update(orderInfo);
            //添加日志
            orderOptLogBiz.saveOrderOptLog("手动核销", orderInfo,null,
                    String.format("订单%s手动核销。", orderInfo.getOrderNo()), onlineUser.getId());
        }
        return orderInfo;
    }

    /**
     * 校验景区信息
     * @param modelDependId
     * @return
     */
    public ParkInfo validateParkInfo(Long modelDependId) {
        // Returns the park only when it exists and is enabled; a missing park or a disabled one
        // throws a BusinessException.
        ParkInfo park = parkInfoBiz.get(modelDependId);
        AssertUtil.notNull(park, "景区信息不存在");
        if (StringUtils.equals(park.getEnabled(), SysParamEnum.BASE_STATUS_FALSE.getKey())) {
            throw new BusinessException("景区未上架！");
        }
        return park;
    }

    /**
     * 根据外部单号查询订单
     * @param externalOrderNo
     * @return
     */
    public OrderInfo getByExternalOrderNo(String externalOrderNo) {
        // Any exception from the lookup is swallowed and null returned, so a failed query and an
        // unknown external number look the same to callers.
        AssertUtil.notEmpty(externalOrderNo, "外部订单号为空。");
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setExternalOrderNo(externalOrderNo);
        try {
            return this.selectOne(orderInfo);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Asks the offline system for an order's status by GET to the LOCKOFFLINE_CONSTANT base URL
     * plus "/get_orderStatus", and returns the RECVER value needed by lockOrder. Every failure
     * gives null: an empty number, HTTP or JSON errors, success false, or a reply whose success
     * key is missing.
     */
    public String checkOrder(@RequestParam("orderNo") String orderNo) {
        try {
            log.info("请求线下校验订单接口.........");
            if (StrUtil.isEmpty(orderNo)) {
                throw new BusinessException("订单号必填!");
            }
            log.info(String.format("请求线下校验订单接口,订单号:%s", orderNo));
            String offLineUrl = sysParamBiz.getParamValue(SysParamEnum.LOCKOFFLINE_CONSTANT.getKey());
            Map<String, Object> paramMap = new HashMap<>();
            paramMap.put("orderNo", orderNo);
            String result = HttpUtil.get(offLineUrl + "/get_orderStatus", paramMap);

            log.info(String.format("线下返回结果:%s", result));

            JSONObject jsonObject = JSONUtil.parseObj(result);
            Boolean isOk = jsonObject.getBool("success");

            if (!isOk) {
                return null;
            } else {
                // data holds a JSON array. The loop keeps overwriting recver, so the last
                // element's RECVER wins, and an empty array gives null.
                String data = jsonObject.getStr("data");
                JSONArray arrays = JSONUtil.parseArray(data);
                String recver = null;
                for (int i = 0; i < arrays.size(); i++) {
                    JSONObject job = arrays.getJSONObject(i);
                    recver = job.get("RECVER").toString();
                }
                log.info("请求线下校验订单接口成功!");
                return recver;
            }
        } catch (Exception e) {
            log.error(String.format("请求线下校验订单接口失败:订单号:%s，错误:%s", orderNo, e.getMessage()));
            return null;
        }
    }

    /**
     * Locks an order in the offline system. It reads the order's external number, fetches its
     * RECVER through checkOrder, then sends the lock. The result is true only when both steps
     * succeed. The order must exist.
     */
    public boolean lockOrder(String orderNo){
        boolean result = false;
        OrderInfo byOrderNo = this.getByOrderNo(orderNo);
        String externalOrderNo = byOrderNo.getExternalOrderNo();
        String recver = checkOrder(externalOrderNo);
        if (null != recver) {
            Response responseLock = this.lockOrder(externalOrderNo, recver);
            if (responseLock.isSuccess()) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Sends a lock request by GET to the offline base URL plus "/set_orderLocked", carrying the
     * order number and recver. A reply with success true gives Response.success, otherwise an
     * error carrying the reply's data. Any exception becomes an error response, never a thrown
     * exception.
     */
    public Response lockOrder(String orderNo, String recver) {
        try {
            log.info("请求线下锁定订单接口.........");
            if (StrUtil.isEmpty(orderNo)) {
                throw new BusinessException("订单号必传!");
            }
            log.info(String.format("请求线下锁定订单接口,订单号:%s", orderNo));
            String offLineUrl = sysParamBiz.getParamValue(SysParamEnum.LOCKOFFLINE_CONSTANT.getKey());
            Map<String, Object> paramMap = new HashMap<>();
            paramMap.put("orderNo", orderNo);
            paramMap.put("recver", recver);
            String result = HttpUtil.get(offLineUrl + "/set_orderLocked", paramMap);
            log.info(String.format("线下返回结果:%s", result));

            JSONObject jsonObject = JSONUtil.parseObj(result);
            Boolean isOk = jsonObject.getBool("success");
            log.info("请求线下锁定订单接口成功!");
            if (isOk) {
                return Response.success();
            } else {
                return Response.error(jsonObject.getStr("data"));
            }

        } catch (Exception e) {
            log.error(String.format("请求线下锁定订单接口失败:订单号:%s，错误:%s", orderNo, e.getMessage()));
            return Response.error(e.getMessage());
        }
    }

    /**
     * 根据订单号和票模板获取核销时间
     *
     * @param orderInfo
     * @param ruleSold
     * @return
     */
    public Date getCheckTime(OrderInfo orderInfo, RuleSold ruleSold) {
        // 判断是否是相对还是绝对，进行时间计算
        Date checkTime;
        // Only ABSOLUTE_DATE uses the rule's fixed date. Every other value, null included, is
        // treated as relative to the order's start time.
        if (StringUtils.equals(ruleSold.getCheckPeriodType(), CheckPeriodTypeEnum.ABSOLUTE_DATE.value())) {
            // 绝对日期
            String checkAbsoluteDate = ruleSold.getCheckAbsoluteDate();
            AssertUtil.notEmpty(checkAbsoluteDate, "核销日期未设置，请完善规则。");
            checkTime = DateUtil.parse(checkAbsoluteDate);
        } else {
            // 相对日期
            Integer checkRelativeDay = ruleSold.getCheckRelativeDay();
            AssertUtil.notNull(checkRelativeDay, "核销日期未设置，请完善规则。");
            // Relative mode counts checkRelativeDay days from the order's start time. For example,
            // a start on day D with 2 gives D+2 at the same time of day.
            checkTime = DateUtil.offsetDay(orderInfo.getStartTime(), checkRelativeDay);
        }
        // 根据规则设置相对时间
        if (ruleSold.getCheckRelativeTime() != null) {
            // The rule's "HH:mm" time is added as an offset of hours, minutes and seconds, not
            // set. For example, "17:30" on a base at midnight gives 17:30, but on a base of 10:00
            // it gives 03:30 the next day.
            DateTime relativeTime = DateUtil.parse(ruleSold.getCheckRelativeTime() + ":00", "HH:mm:ss");
            checkTime = DateUtil.offsetHour(checkTime, relativeTime.getField(DateField.HOUR_OF_DAY));
            checkTime = DateUtil.offsetMinute(checkTime, relativeTime.getField(DateField.MINUTE));
            checkTime = DateUtil.offsetSecond(checkTime, relativeTime.getField(DateField.SECOND));
        }
        return checkTime;
    }

    /**
     * 校验 支付 对否可支付
     *
     * @param orderNo
     */
    public BigDecimal validateBeforePay(String orderNo, BigDecimal paySum, String payType, Long userId) {
        // Checks, in this order: order number present, order exists, amount matches, not
        // cancelled, still waiting for payment, paid by its own buyer, and pay type allowed for
        // its channel. The first failure throws. On success paySum is returned unchanged.
        if (StringUtils.isBlank(orderNo)) {
            throw new BusinessException("订单号为空，支付失败。");
        }
        OrderInfo orderInfo = this.getByOrderNo(orderNo);
        AssertUtil.notNull(orderInfo, "订单无效，支付失败。");
        // compareTo ignores scale, so 10.0 and 10.00 match. paySum must be non-null.
        if (paySum.compareTo(orderInfo.getOrderSum()) != 0) {
            throw new BusinessException("请求支付金额与订单实际金额不符，支付失败。");
        }
        // "3" is the cancelled order status, the same status getShowOrderStatus maps to "4".
        if (orderInfo.getOrderStatus().equals(OrderStatusEnum.ORDER_PAY_OVER.getKey())) {
            throw new BusinessException("订单已取消，无法支付。");
        }
        // Only WAIT orders may be paid, which blocks a second payment on an order already paid or
        // in progress.
        if (!orderInfo.getPayStatus().equals(PayStatusEnum.WAIT.getKey())) {
            throw new BusinessException("订单已支付，无法再次支付。");
        }
        // Long.equals compares by value, so a buyer id and a user id that are equal but boxed
        // separately still match. The order's buyer id must be non-null.
        if (!orderInfo.getBuyerId().equals(userId)) {
            throw new BusinessException("无法支付其他用户的订单。");
        }
        // Channels found in OrderConstants.WayType.TOB may pay only by capital, credit or PC
        // Alipay. Channels found in TOC may not use capital or credit.
        if (OrderConstants.WayType.TOB.get(orderInfo.getWayType()) != null && (!StringUtils.equals(payType, PayTypeEnum.CAPITAL_PAY.getKey()) && !StringUtils.equals(payType, PayTypeEnum.CREDIT_PAY.getKey()) && !StringUtils.equals(payType, PayTypeEnum.PC_ALI_PAY.getKey()))) {
            throw new BusinessException("当前用户仅支持备用金或信用支付。");
        }
        if (OrderConstants.WayType.TOC.get(orderInfo.getWayType()) != null && (StringUtils.equals(payType, PayTypeEnum.CAPITAL_PAY.getKey()) || StringUtils.equals(payType, PayTypeEnum.CREDIT_PAY.getKey()))) {
            throw new BusinessException("当前用户不支持备用金和信用支付。");
        }
        return paySum;
    }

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
		// Sums, across distinct rate codes, the orders matching a date window and optional id card
		// and mobile. For example, rateCodes "r1,r1,,r2" count r1 and r2 once each; blank and
		// unknown codes are skipped. Unparsable dates throw, and a start after the end is
		// rejected.
		log.info("getValidOrderNumByBuyer请求开始,开始时间:" + System.currentTimeMillis());
		if (StringUtils.isBlank(startTime))
			throw new BusinessException("开始时间为空！");
		if (StringUtils.isBlank(endTime))
			throw new BusinessException("结束时间为空！");
		if (StringUtils.isBlank(rateCodes))
			throw new BusinessException("渠道码不能为空！");
		Date start = DateUtil.parse(startTime);
		Date end = DateUtil.parse(endTime);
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
		String[] rateCodeArr = rateCodes.split(",");
		Set<String> rateCodeSet = new HashSet<String>(Arrays.asList(rateCodeArr));
		for (String rateCode : rateCodeSet) {
			if (StringUtils.isBlank(rateCode))
				continue;
			Ratecode ratecode = ratecodeBiz.getByRateCode(rateCode);
			if (ratecode == null)
				continue;
			// The rate code's id is carried in the probe's id field, which is where
			// getOrderNumByIdOrTeleByBuyer reads it.
			orderInfo.setId(ratecode.getId());
			orderNum += mapper.getOrderNumByIdOrTeleByBuyer(orderInfo);
		}
		log.info("getValidOrderNumByBuyer请求开始,结束时间:" + System.currentTimeMillis());
		return orderNum;
	}

	/**
	 * Sets finalPaySum to the order sum minus the refunds whose refundStatus equals "7". For
	 * example, orderSum 100 with refunds of 30 in status "7" and 20 in another status gives 70.
	 * Nothing is saved; the same object is returned.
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
		// Finishes an order from a partner check count. The main order is marked finished first;
		// then every detail must have exactly checkNum tickets, or the throw rolls back the whole
		// transaction, BusinessException being unchecked.
		OrderInfo orderInfo = this.getByOrderNo(orderNo);
		AssertUtil.notNull(orderInfo, "订单信息不存在");
		// Only ORDER_SUCCESS orders are accepted, so locked, closed and already finished orders
		// are all rejected here.
		if (!StringUtils.equals(orderInfo.getOrderStatus(), OrderStatusEnum.ORDER_SUCCESS.getKey())) {
			throw new BusinessException("不是成功订单");
		}
		if (StringUtils.equals(orderInfo.getOrderStatus(), OrderStatusEnum.ORDER_FINSHED.getKey())) {
			throw new BusinessException("订单已完结");
		}
		orderInfo.setOrderStatus(OrderStatusEnum.ORDER_FINSHED.getKey());
		this.update(orderInfo);// 更新主单完结状态

		OrderDetail orderDetail = new OrderDetail();
		orderDetail.setOrderNo(orderInfo.getOrderNo());
		List<OrderDetail> orderDetails = orderDetailBiz.list(orderDetail);
		for (OrderDetail orderDetail1 : orderDetails) {
			// checkNum is compared with each detail on its own, not with the total. For example,
			// details of 2 and 3 with checkNum 2 pass the first and fail on the second.
			if (!orderDetail1.getAmount().equals(checkNum)) {
				throw new BusinessException("订单总数与智游宝回传检票数量不一致");
			}
			orderDetail1.setCheckStatus(OrderCheckStatusEnum.CHECKED.getKey());
			orderDetail1.setLeftAmount(0L);
			orderDetail1.setCheckAmount(checkNum);
			orderDetailBiz.update(orderDetail1);
			//保存日志
			orderOptLogBiz.saveOrderOptLog("智游宝订单完结", orderInfo, null,
					"订单明细" + orderDetail1.getOrderDetailNo() + "核销数量" + checkNum, null);

			//单独保存检票
			OrderCheck orderCheck = orderCheckBiz.getByOrderDetailNo(orderDetail1.getOrderDetailNo());
			// OrderCheck is optional here. When it exists its checkNum is set to the partner's
			// number, replacing the old value rather than adding to it, and a check log is
			// written.
			if (orderCheck != null) {
				orderCheck.setCheckNum(checkNum);
				orderCheck.setCheckStatus(OrderCheckStatusEnum.CHECKED.getKey());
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
		// Marks visitor models as checked. Without id cards or a detail number, every model of
		// every detail of the order is marked. Otherwise, for each id card, the first model under
		// that detail with that card is marked, and cards with no match are ignored.
		OrderInfo orderInfo = this.getByOrderNo(orderNo);
		if (orderInfo == null) {
			throw new BusinessException("主单不存在");
		}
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
		// Checks checkNum tickets of one detail from a partner feed. It updates the detail's
		// counts and status, may finish the main order, writes a ticket log per visitor model not
		// already issued, and batch-saves those models as CHECKED_1. Everything is in one
		// transaction that rolls back on any exception.
		OrderInfo orderInfo = this.getByOrderNo(orderNo);
		AssertUtil.notNull(orderInfo, "订单信息不存在");
		OrderDetail orderDetail = orderDetailBiz.getbyOrderDetailNo(orderDetailNo);
		AssertUtil.notNull(orderDetail, "订单信息不存在");
		// A detail already CHECKED is rejected, and so is a count above what is left. For example,
		// left 2 with checkNum 3 throws.
		if (StringUtils.equals(orderDetail.getCheckStatus(), OrderCheckStatusEnum.CHECKED.getKey())) {
			throw new BusinessException("该子订单已检票");
		}
		if (orderDetail.getLeftAmount() < checkNum) {
			throw new BusinessException(
					"核销数量大于剩余数量,剩余数量:" + orderDetail.getLeftAmount() + ",核销数量:" + checkNum);
		}

		// Using up this detail's remainder marks the main order finished and checked once no
		// other detail has tickets left.
		if (orderDetail.getLeftAmount().longValue() == checkNum.longValue()) {
			// Using exactly what is left closes the detail; a smaller count leaves it CHECKING.
			// For example, left 5 with checkNum 2 gives left 3.
			orderDetail.setCheckStatus(OrderCheckStatusEnum.CHECKED.getKey());
			// Only other details are scanned, and a null leftAmount counts as nothing left.
			boolean othersLeft = orderDetailBiz.listByOrderNo(orderInfo.getOrderNo()).stream()
					.anyMatch(d -> !StringUtils.equals(d.getOrderDetailNo(), orderDetailNo)
							&& d.getLeftAmount() != null && d.getLeftAmount() > 0);
			if (!othersLeft) {
				orderInfo.setOrderStatus(OrderStatusEnum.ORDER_FINSHED.getKey());// 订单完结
				orderInfo.setCheckStatus(OrderCheckStatusEnum.CHECKED.getKey());
				this.update(orderInfo);
			}
		} else {
			orderDetail.setCheckStatus(OrderCheckStatusEnum.CHECKING.getKey());
		}
		// checkAmount must be non-null, since it is unboxed for the addition.
		orderDetail.setCheckAmount(orderDetail.getCheckAmount() + checkNum);
		orderDetail.setLeftAmount(orderDetail.getLeftAmount() - checkNum);
		orderDetailBiz.update(orderDetail);//子单保存检票状态

		if (CollectionUtil.isNotEmpty(orderDetailModelList)) {
			for (OrderDetailModel orderDetailModel : orderDetailModelList) {
				// Models already marked ISSUE_CANCEL are not logged again; every model given,
				// logged or not, is still marked CHECKED_1 and saved.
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
					// Each logged model counts as one ticket, priced at the model's explainSum
					// rather than the detail price.
					entity.setAmount(1L);
					entity.setPaySum(orderDetailModel.getExplainSum());
					entity.setPayGateway(orderInfo.getPayType());
					entity.setRemark("线上检票");
					// The order's accountType must be a numeric string, since it is parsed with
					// Long.parseLong.
					entity.setTicketTypeFlag(Long.parseLong(orderInfo.getAccountType()));
					entity.setBalanceFlag(SysParamEnum.BASE_STATUS_FALSE.getKey());
					entity.setTransNo(orderInfo.getOrderNo());
					// A park code with no zone leaves the park fields empty instead of failing.
					TktParkZone tktParkZone = tktParkZoneBiz.getByCode(parkCode);
					if (tktParkZone != null) {
						entity.setParkName(tktParkZone.getParkName());
						entity.setParkId(tktParkZone.getParkId());
					}

					// The detail's modelCode is looked up as a rate code, and the ticket model
					// must exist.
					TktTicketModel ticket = tktTicketModelBiz.getByRateCode(orderDetail.getModelCode());
					String ticketModelKind = ticket.getTicketKind();
					entity.setTicketModelKind(ticketModelKind);
					entity.setTicketKindName(XTicketKindEnum.getValue(ticketModelKind));
					entity.setWayType(orderInfo.getWayType());
					tktOrderLogBiz.insert(entity);
				}
				orderDetailModel.setChecked(RealNameCheckedTypeEnum.CHECKED_1.getKey());
			}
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
		// Pages orders with the entity's non-null fields as the filter; the query of the same name
		// decides which orders need confirmation.
		return selectPage(this.getMethodName(), Params.create().add(entity), page);
	}

	@Override
	public void insert(OrderInfo entity) {
		// The row is written first, and publishing happens only after the write returns, so a
		// failed write publishes nothing.
		super.insert(entity);
		if (!StrUtil.equals(entity.getTeamType(), OrderTeamTypeEnum.COMMON.getKey())) {
			return;
		} else if (ProductEnum.Primary.PARK.getValue().equals(entity.getOrderType())
				|| ProductEnum.Primary.COMBO.getValue().equals(entity.getOrderType())) {
			redisHelper.send("orderNo", entity.getOrderNo());
		}
	}

	@Override
	public void update(OrderInfo entity) {
		// Every status change made through update in this class passes this check. Changes to
		// common-team park and combo orders are therefore published each time, including updates
		// that change nothing.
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
		// The team and type checks read the argument, while the caller gets whatever super.save
		// returned.
		OrderInfo orderInfo = super.save(entity);

		if (!StrUtil.equals(entity.getTeamType(), OrderTeamTypeEnum.COMMON.getKey())) {
			return orderInfo;
		} else if (ProductEnum.Primary.PARK.getValue().equals(entity.getOrderType())
				|| ProductEnum.Primary.COMBO.getValue().equals(entity.getOrderType())) {
			redisHelper.send("orderNo", entity.getOrderNo());
		}

		return orderInfo;
	}

	/**
	 * One pay order can cover several orders, so the result is a list.
	 */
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
		// IC card payments skip the amount check. Every other business type must match the pay
		// order's sum exactly by compareTo.
		if (!PayBussinessTypeEnum.IC_ORDER_PAY.getKey().equals(payOrder.getBusinessType())) {
			if (paySum.compareTo(payOrder.getPaySum()) != 0) {
				throw new BusinessException("请求支付金额与订单实际金额不符，支付失败。");
			}
		}

		// Every order under the pay order must be neither cancelled nor already paid. A pay order
		// with no orders passes.
		List<OrderInfo> orderInfos = getOrderInfoByPayOrderNo(payOrder.getPayOrderNo());
		for (OrderInfo orderInfo : orderInfos) {
			if (orderInfo.getOrderStatus().equals(OrderStatusEnum.ORDER_PAY_OVER.getKey())) {
				throw new BusinessException("订单已取消，无法支付。");
			}
			if (!orderInfo.getPayStatus().equals(PayStatusEnum.WAIT.getKey())) {
				throw new BusinessException("订单已支付，无法再次支付。");
			}
		}
	}

	/**
	 * Records a successful partner sync. The external number is stored on the main order (except
	 * combos) and on every ticket detail, and park and combo orders are texted an entry QR link.
	 * The order must exist.
	 */
	public void updateDxSyncSuccess(String orderNo, String externalOrderNo, String checkNo) {
		OrderInfo orderInfo = this.getByOrderNo(orderNo);
		AssertUtil.notNull(orderInfo, "主订单信息不存在");
		if (!orderInfo.getOrderType().equals(ProductEnum.Primary.COMBO.getValue())) {
			orderInfo.setExternalOrderNo(externalOrderNo);
		}
		// Runs even for combos, where nothing on the main order changed, so the overridden update
		// publishes it again.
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
			try {
				// The QR link is the QRCODE_CHECK_URL parameter followed by the encrypted order
				// number, shortened before it goes into the text.
				String qrUrl = sysParamBiz.getParamValue(SysParamEnum.QRCODE_CHECK_URL.getKey())
						+ SymmetricEncryptionUtil.encrypt(orderNo);//加密
				MsgSendDto msgSendVo = new MsgSendDto();
				msgSendVo.setMsgType(MsgEnum.SMS.getValue());//短信类别
				msgSendVo.setDelay(false);//不走延迟队列
				msgSendVo.setStatus(MsgEnum.SmsEnum.PRE_ORDER_UNSYNC_PARK.getValue());
				msgSendVo.setMobile(orderInfo.getLinkMobile());
				OrderInfoVo orderInfoVo = new OrderInfoVo();
				BeanUtils.copyProperties(orderInfo, orderInfoVo);
				log.info("orderInfo" + JSONUtil.toJsonStr(orderInfo));
				log.info("orderInfoVo" + JSONUtil.toJsonStr(orderInfoVo));
				orderInfoVo.setCodeUrl(StringUtil.generateShortUrl(qrUrl));
				// The travel date is the order start time formatted yyyy-MM-dd.
				orderInfoVo.setTravelDate(DateUtil.format(orderInfoVo.getStartTime(), DatePattern.NORM_DATE_FORMAT));//入园日期
				msgSendVo.setObj(orderInfoVo);
				msgSendVo.setOrderId(orderInfo.getId());
				log.info("同步门票成功，准备调用mq发送短信：" + msgSendVo.getMobile() + msgSendVo.getObj().toString());
				rabbitMsgSender.sendMessage(msgSendVo);
			} catch (Exception e) {
				// Any failure while building or queueing the text is logged and swallowed, so the
				// sync itself still succeeds.
				log.info(e.getMessage());
				e.printStackTrace();
			}

			// Logged after the text attempt whether or not it succeeded.
			orderOptLogBiz.saveOrderOptLog("订单短信初始化", orderInfo, null, "订单" + orderNo + "短信初始化成功", null);
		}

	}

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
			// A finished or already checked order is refused, so a late partner notice cannot
			// check it again.
			throw new BusinessException("该订单已完结,无法核销");
		}
		// 更新订单明细核销信息
		OrderDetail orderDetail = orderDetailBiz.getbyOrderDetailNo(orderDetailNo);
		AssertUtil.notNull(orderDetail, String.format("订单号为:%s的订单明细不存在", orderDetailNo));

		// 校验该核销流水号是否存在，如果存在直接返回
		if (StrUtil.isNotEmpty(tranNo)) {
			// A notice whose tranNo already matches a check log's checkNo for this detail returns
			// quietly, so a repeated notice does not double-count.
			OrderCheckLog filter = new OrderCheckLog();
			filter.setCheckNo(tranNo);
			filter.setOrderDetailNo(orderDetail.getOrderDetailNo());
			Long checkCount = orderCheckLogBiz.selectCount(filter);
			if (checkCount != null && checkCount > 0) {
				return;
			}
		}

		// 判断该子订单核销数量是否大于剩余可消费数量
		if (orderDetail.getLeftAmount() < checkAmount) {
			// The check count cannot exceed the tickets left. For example, left 2 with 3 checked
			// throws.
			throw new BusinessException("核销数量大于该子订单剩余可消费的数量");
		}
		// 更新订单明细已核销数量信息
		orderDetail.setCheckAmount(orderDetail.getCheckAmount() + checkAmount);
		// For example, left 5 with 2 checked gives checkAmount +2 and left 3, so CHECKING; left 2
		// with 2 checked gives 0, so CHECKED.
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
		// The OrderCheck record is required here, unlike in overOrder, and its counters move by
		// the same amount as the detail.
		AssertUtil.notNull(orderCheck, "检票记录不存在");
		orderCheck.setCheckNum(orderCheck.getCheckNum() + checkAmount);
		orderCheck.setNeedCheckNum(orderCheck.getNeedCheckNum() - checkAmount);
		orderCheckBiz.update(orderCheck);

		// 新增核销日志
		OrderCheckLog checkLog = new OrderCheckLog();
		checkLog.setCheckNo(orderCheck.getCheckNo());
		checkLog.setCheckNum(checkAmount.longValue());
		checkLog.setCheckStatus(orderCheck.getCheckStatus());
		// An empty checkTime means now; any other value must match "yyyy-MM-dd HH:mm:ss".
		checkLog.setCheckTime(StrUtil.isEmpty(checkTime) ? new Date() : DateUtil.parse(checkTime, "yyyy-MM-dd HH:mm:ss"));
		checkLog.setNeedCheckNum(orderCheck.getNeedCheckNum());
		checkLog.setOrderDetailNo(orderCheck.getOrderDetailNo());
		checkLog.setOrderNo(orderCheck.getOrderNo());
		orderCheckLogBiz.insert(checkLog);
		
		 OrderBox orderBox = new OrderBox();
         orderBox.setOrderDetailNo(checkLog.getOrderDetailNo());
         orderBox.setCheckTime(checkLog.getCheckTime());
         orderBox.setCheckAmount(checkLog.getCheckNum());
		 rabbitReportSender.pushCheck(orderBox);

		// 更新订单剩余可消费数量，判断母单是否消费完
		List<OrderDetail> orderDetails = orderDetailBiz.listByOrderNo(orderInfo.getOrderNo());
		// Sums leftAmount over all details; every value must be non-null. For example, [0, 2]
		// gives 2, so the order stays CHECKING; [0, 0] or no details give 0, so it finishes.
		Long allLeftAmount = orderDetails.stream().map(OrderDetail::getLeftAmount).reduce((total, item) -> total + item).orElse(0L);
		if (allLeftAmount > 0) {
			orderInfo.setCheckStatus(OrderCheckStatusEnum.CHECKING.getKey());
		} else {
			// Only when every detail is used up does the order finish and the member get a point
			// message.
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
		// Schedules a check-overdue operation for an order whose rule asks for one. Every failure,
		// including an unknown rate code or rule, is only logged, so a missing schedule never
		// blocks the caller.
		try {
			Ratecode ratecode = ratecodeBiz.get(rateId);
			AssertUtil.notNull(ratecode, "价格码无效。");
			RuleSold ruleSold = ruleProductBiz.getRuleByCode(ratecode.getRuleSoldCode());
			AssertUtil.notNull(ruleSold, "售后规则无效。");
			if (StringUtils.equals(ruleSold.getIsOverDueCheck(), SysParamEnum.BASE_STATUS_TRUE.getKey())) {
				// 设置检票超时时间
				Date checkTime = this.getCheckTime(orderInfo, ruleSold);
				// Inserted only when the check time is after the order start, still in the future,
				// and at least one whole day from the start of the start day. For example, start
				// day D with check D+1 17:30 gives 1 day, so a row is added, while D 17:30 gives
				// 0, so none is.
				if (checkTime != null && orderInfo.getStartTime().before(checkTime) && checkTime.after(new Date())
						&& DateUtil.between(checkTime, DateUtil.beginOfDay(orderInfo.getStartTime()), DateUnit.DAY) >= 1) {
					// A type "1" row is what lockCinemaOrder removes when it locks the order.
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
		// The cookie name is "qyyx_code_" followed by the QYYX_CORP_CODE parameter; the first
		// cookie with that name wins.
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
		// Looks up orders by exactly one criterion, tried in this order: order number, id card,
		// phone, check code. Later criteria are ignored once an earlier one is present.
		if (StrUtil.isEmpty(idCardNo) && StrUtil.isEmpty(orderNo) && StrUtil.isEmpty(serviceCode) && StrUtil.isEmpty(phone)) {
			throw new BusinessException("查询条件不能为空！");
		}
		if(null == currPage || null == pageSize) {
			throw new BusinessException("分页参数有误！");
		}
		// Page is built with the page size and then given the requested page number.
		Page page = new Page(0, pageSize);
		page.setPage(currPage);
		DataGrid<WebOrderInfoVo> dg = new DataGrid<>();
		List<WebOrderInfoVo> list = new ArrayList<>();
		
		// The id card, phone and check-code searches only return orders from these online
		// channels.
		String[] onLineWayTypeStr = new String[] { WayTypeEnum.WEB.getKey(), WayTypeEnum.WAP.getKey(),
				WayTypeEnum.ADMIN.getKey(), WayTypeEnum.B2B.getKey(), WayTypeEnum.OTA.getKey() };
		List<String> onLineWayType = Arrays.asList(onLineWayTypeStr);
		
		//根据订单号查询订单
		if (!StrUtil.isEmpty(orderNo)) {
			// A single order-number search fills only rows, so the grid's totals stay unset, and
			// window or self-service machine orders are refused.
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
			// Copying the Example page first brings over totals and page counts. The rows are then
			// replaced with the converted list.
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
			// The service code is matched against the order's checkNo.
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

	/**
	 * Shallow copy of matching properties into the web view; nothing else is filled.
	 */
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
		// Both a missing row and an empty or null transNo throw, so a returned map always holds a
		// non-empty transNo.
		OrderInfoVo infoVo = mapper.getTransNoByNo(payOrderNo);
		if(null == infoVo) {
			throw new  BusinessException("交易信息不存在");
		}
		String transNo = infoVo.getTransNo();
		if("".equals(transNo) || null == transNo) {
			throw new BusinessException("交易号不存在");
		}
		Map<String,String> map= new HashMap<String, String>();
		map.put("transNo", transNo);
		return map;
	}

	/**
	 * 获取当前定单的前缀
	 * @return 返回带有前缀的单号
	 */
	public String generateOrderNo() {
		// A non-empty ORDER_NO_PREFIX parameter is put in front of the generated number. For
		// example, prefix "AB" gives "AB" plus the number. An empty prefix, or any error reading
		// it, falls back to the bare number.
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
		// Pick-up list capped at the current time through endTime. The returned rows carry display
		// text in their status, pay status, print flag and channel fields, not keys, so they must
		// not be saved back.
		Date endTime = new Date();
		params.add("endTime", endTime);
		DataGrid<OrderInfo> datas = selectPage("pickTicketOrderList", params, page);
		for (OrderInfo order : datas.getRows()) {
			order.setOrderStatus(OrderStatusEnum.getValue(order.getOrderStatus()));
			order.setPayStatus(PayStatusEnum.getValue(order.getPayStatus()));
			// A null print flag is treated as NoOutTicket before it is translated.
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
		// The TAKE_ADVANCE_DAYS parameter is required and must be an integer string; endTime is
		// that many days from now. For example, 3 gives now plus three days.
		if(null==advanceDays||"".equals(advanceDays)) {
			throw new BusinessException("请设置最大提前取票天数!");
		}
		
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
		// Reports whether the buyer has any cinema order still in INIT. LOTS_C narrows to tourist
		// accounts, LOTS_B to agent accounts, and any other flag leaves the account type open.
		String accType = "";
		OrderInfo orderInfo = new OrderInfo();
		orderInfo.setBuyerId(opId);
		orderInfo.setOrderStatus(OrderStatusEnum.INIT.getKey());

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

	/**
	 * Pass-through to the mapper; returns the main order that owns the given detail number.
	 */
	public OrderInfo getOrderInfoByOrderDetailNo(String orderDetailNo) {
		
		return mapper.getOrderInfoByOrderDetailNo(orderDetailNo);
	}

	/**
	 * Operator order search with optional filters, enriched per row with display strings, a QR
	 * code for two POS pay types, and a barcode list. The begin date is inclusive, and the end
	 * date is moved one day forward so the whole end day is covered.
	 */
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
		// With refundFlag "T" the status filter is forced to ORDER_SUCCESS and the caller's
		// orderStatus is ignored.
		if (StringUtils.isNotBlank(orderStatus) && !"T".equals(refundFlag)) {// 订单状态
			webOrderInfoVo.setOrderStatus(orderStatus);
		}
		if ("T".equals(refundFlag)) {// 退款查询时只查成功的订单
			webOrderInfoVo.setOrderStatus(OrderStatusEnum.ORDER_SUCCESS.getKey());
		}
		if (StringUtils.isNotBlank(idNum)) {// 身份证号
			webOrderInfoVo.setLinkIdcard(idNum);
		}
		Page page = new Page(0, pageSize);
		page.setPage(currPage);
		// 分页查询订单
		DataGrid<WebOrderInfoVo> orderinfo = selectPage("qryOrderInfoVo", Params.create().add(webOrderInfoVo), page);
		for (WebOrderInfoVo o : orderinfo.getRows()) {
			// For these two pay types the pay order's stored JSON must exist and contain qrCode;
			// its value is placed in the row's orderInfoJson field.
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
				// REFUND_ORDER_STATUS_1 and _2 keep their own text, and any other non-null refund
				// status shows as REFUND_ORDER_STATUS_0's text.
				if (RefundStatusEnum.REFUND_ORDER_STATUS_1.getKey().equals(o.getRefundStatus())) {
					o.setRefundStatusStr(RefundStatusEnum.REFUND_ORDER_STATUS_1.getValue());
				} else if (RefundStatusEnum.REFUND_ORDER_STATUS_2.getKey().equals(o.getRefundStatus())) {
					o.setRefundStatusStr(RefundStatusEnum.REFUND_ORDER_STATUS_2.getValue());
				} else {
					o.setRefundStatusStr(RefundStatusEnum.REFUND_ORDER_STATUS_0.getValue());
				}
			}

			List<TradeBarCodeVo> tradeBarCodeVoList = new ArrayList<>();
			// A barcode filter lists just that barcode, which must exist. Otherwise every barcode
			// of the order is listed.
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
					// Barcodes whose refundFlag equals the request's refundFlag are left out. For
					// example, with "T" the barcodes flagged "T" are skipped, and with a null flag
					// all are kept. Each barcode's refundFlag must be non-null.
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
		// Lists one travel agency's orders through pageMyOrderVo with the team-size marker fixed
		// to MAX_TEAM_T. travelId must be a numeric string.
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
		webOrderInfoVo.setMaxTeam(SysParamEnum.MAX_TEAM_T.getKey());
		webOrderInfoVo.setBuyerId(Long.parseLong(travelId));
		Page page = new Page(0, pageSize);
		page.setPage(currPage);
		// 分页查询订单
		return pageMyOrderVo(webOrderInfoVo, page);
	}

	/**
	 * Builds a sell barcode from string fields through resBarcode, marks it not refunded ("F") and
	 * saves it. detail's dates are formatted, so detail must be non-null in practice.
	 */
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
		barcode.setRefundFlag("F");
		return tktTradeBarcodeBiz.save(barcode);
	}

	/**
	 * 查询唯一可用的票型
	 */
	private TktTicketModel getB2BModel(String date, String ticketKind, String langType) {
		// Finds the single active ticket model for a kind. Chinese-language orders need the travel
		// flag; others need the literal pinyin code. None, or more than one, throws with the
		// count, so the result is always unique.
		ticketHandler.getPattert(date);
		// 票模式查询
		TktTicketModel tktTicketModel = new TktTicketModel();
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
		// Adds the visitors of a travel agency order. Names, card types and numbers must line up
		// one to one, match the order amount, be valid, be distinct, and have no unplayed orders.
		// The models are then saved, and the 24-hour operation is replaced with one due in 30
		// minutes.
		if (StrUtil.isEmpty(travelId)) {
			throw new BusinessException("旅行社ID不能为空！");
		}
		// The three arrays must have the same length, since they are read together by index.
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
			// The travel agency's account must be the order's buyer.
			throw new BusinessException("为什么要看别人的订单呢？！");
		}
		// 更新订单
		OrderInfo orderinfo = get(order.getId());
		// The order is read again and written back unchanged, so it passes through the overridden
		// update.
		update(orderinfo);
		// 身份证实名制限制(判卡是否有未游玩的)
		List<OrderDetailModel> list = new ArrayList<>();
		Map<String, String> map = new HashMap<>();
		// The visitor count must equal the order amount. For example, an amount of 3 needs exactly
		// three names.
		if (touristName.length != order.getAmount()) {
			throw new BusinessException("下单人数和上传用户数不一致");
		}
		// Each model is built from the first detail only, with its price as both price and
		// explainSum, and marked unconfirmed, CHECKED_0 and NO_CANCEL.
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
			// Only ID_CARD numbers are format-checked; other card types just need to be non-empty.
			if (CardTypeEnum.ID_CARD.getKey().equals(idCardType[i])) {
				if (!StringUtil.isIdCard(touristIdCard[i])) {
					throw new BusinessException("第" + (i + 1) + "条证件号格式错误，请重新输入");
				}
			}
			orderDetailModel.setMainIdcard(touristIdCard[i].trim());
			if (touristName[i] == null || "".equals(touristName[i])) {
				throw new BusinessException("第" + (i + 1) + "条姓名为空，请输入");
			}
			orderDetailModel.setLinkMan(touristName[i]);
			orderDetailModel.setMainIdcardType(idCardType[i]);
			// 判断重复提交
			if (map.get(orderDetailModel.getMainIdcard()) != null) {
				// Duplicates are detected by trimmed card number. For example, cards "X", "Y", "X"
				// fail on the third.
				throw new BusinessException("数据有重复，请去掉重复的证件信息再提交。");
			}
			map.put(orderDetailModel.getMainIdcard(), orderDetailModel.getLinkMan());
			// 判断证件是否还有未游玩的订单
			Boolean hasUnplayedOrder = orderDetailModelBiz.getNoPlayOrder(orderDetailModel.getMainIdcard(),
					orderDetailModel.getMainIdcardType());
			// A card that still has an unplayed order is refused, whichever agency placed it.
			if (hasUnplayedOrder) {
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
		orderDetailModelBiz.saveAll(list);
		// Any pending 24-hour operation is deleted before the new type "0" row, due 30 minutes
		// from now, is inserted.
		orderOperateBiz.deleteBt24OverdueOrder(order.getOrderNo());
		// 插入30分钟后执行的订单操作记录
		OrderOperate orderOperate = new OrderOperate();
		orderOperate.setOrderNo(order.getOrderNo());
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
		// Checks audit, then year audit, then buyer flag, and only the first failing check is
		// reported. A null agency throws.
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

    /**
     * Thin pass-through; the row maps' keys are defined by the mapper query.
     */
    public List<Map<String, Object>> bookingOrder(String dateTime) {
        return mapper.bookingOrder(dateTime);
    }

    /**
     * Thin pass-through; the map's keys in and out are defined by the mapper query.
     */
    public Map<String, Object> sessionUse(Map<String, Object> map) {
        return mapper.sessionUse(map);
    }

    /**
     * Thin pass-through; the returned map's keys are defined by the mapper query.
     */
    public Map<String, Object> getOrderByCreateTime(String dateTime) {
        return mapper.getOrderByCreateTime(dateTime);
    }

    /**
     * Thin pass-through; the returned map's keys are defined by the mapper query.
     */
    public Map<String, Object> dayPlan(String dateTime) {
        return mapper.dayPlan(dateTime);
    }

    /**
     * Validates and prices visitors for ticket pick-up on a DIST or TRAVEL account order. Both
     * orderId and linkMansJson are required; the order must exist.
     */
    @Override
    public List<LinkManVo> getTicketByLinks(Long orderId, String linkMansJson) {
        if (null == orderId) {
            throw new BusinessException("订单ID参数不能为空");
        }
        if (null != linkMansJson && !"".equals(linkMansJson)) {
            OrderInfo orderInfo = get(orderId);
            // 仅旅行社/vip订单可按联系人取票
            if (!UserAccTypeEnum.DIST.getKey().equals(orderInfo.getAccountType())
                    && !UserAccTypeEnum.TRAVEL.getKey().equals(orderInfo.getAccountType())) {
                throw new BusinessException("抱歉,该订单不是旅行社/vip订单");
            }
            // The order's start day, formatted yyyy-MM-dd, is passed along with the amount,
            // operator and account type.
            String date = DateUtil.format(orderInfo.getStartTime(), "yyyy-MM-dd");
            return getTicket(linkMansJson, orderInfo.getAmount(), orderInfo.getOperatorId(), date,
                    orderInfo.getAccountType());
        }
        throw new BusinessException("联系人参数不能为空");
    }

    /**
     * Locks the order, removes its type "1" check-overdue operation if one exists, and logs the
     * lock under the given user.
     */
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

    /**
     * Restores ORDER_SUCCESS and logs it. The type "1" operation removed by lockCinemaOrder is not
     * recreated here.
     */
    @Override
    public void unlockCinemaOrder(OrderInfo orderInfo, Long userId) {//解锁订单
    	orderInfo.setOrderStatus(OrderStatusEnum.ORDER_SUCCESS.getKey());
    	update(orderInfo);
    	orderOptLogBiz.saveOrderOptLogNew("订单解锁", orderInfo, null, String.format("主单号:%s,状态：%s", orderInfo.getOrderNo(),OrderStatusEnum.ORDER_SUCCESS.getValue()), userId, false);
    }

    /**
     * Creates a window upgrade order that charges the difference when visitors move to a dearer
     * ticket model. It saves the new order, one change log per visitor, the final amounts and a
     * waiting pay order, which is returned, all in one transaction.
     */
    @Override
	@Transactional
	public PayOrderDO saveReplaceTicket(Long oldOrderId, Long opId, String mac, String linkMansJson) {
		// The seller is verified before any lookup, and the old order, the seller, the MAC address
		// and the window are all required.
		ticketHandler.tktVerSeller(opId);
		OrderInfo oldOrderInfo = get(oldOrderId);
		if (null == oldOrderInfo) {// 判断原始订单
			throw new BusinessException(oldOrderId+"原始订单不存在");
		}

		UserInfo userInfo = userInfoBiz.get(opId);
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

		// The pay order is created before pricing; its sum is only filled after the loop, once the
		// difference is known.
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
		// Saved with a zero sum before the loop, because each change log stores orderInfo.getId()
		// as newOrderId.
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
			// Each visitor's modelCode is looked up as a rate code, and an unknown code throws.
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
			// The visitor's old model is loaded by the id sent in the JSON and must be neither
			// refunded, issued nor checked.
			OrderDetailModel orderDetailModel = orderDetailModelBiz.get(linkManVo.getId());// 获取旧票信息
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
			// Any earlier change for this card on the same old order whose replacement was paid
			// blocks the swap; unpaid earlier attempts are ignored.
			List<OrderChangeLog> list = orderChangeLogBiz.list(selectOrderChangeLog);
			for (OrderChangeLog orderChangeLog2 : list) {
				OrderInfo selectOrderInfo=get(orderChangeLog2.getNewOrderId());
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
			// The difference is new price minus old price. For example, 120 over 80 gives 40.
			orderChangeLog.setOpVal(orderChangeLog.getOpPirce().subtract(orderChangeLog.getOldPirce()));// 订单补差金额
			orderChangeLog.setContent("原票型" + orderDetailModel.getModelName() + "更换票型" +tktTicketModel.getRateName()+ "补差交款："+orderChangeLog.getOpVal());
			orderChangeLogBiz.save(orderChangeLog);
			log.info("保存更换票型记录成功");

			info.append(orderDetailModel.getLinkMan()).append(orderDetailModel.getModelName())
					.append("更换成").append(tktTicketModel.getRateName());
		}
		// compareTo returns -1, 0 or 1, so only a strictly higher total passes. For example, 220
		// over 160 passes with ordersum 60, while 160 over 160 is refused.
		if (totalPrice.compareTo(oldPrice) != 1) {
			throw new BusinessException("更换票型失败，当前所选票型低于预约票型，请更换");
		}
		BigDecimal ordersum = totalPrice.subtract(oldPrice);

		log.info("补差订单金额{}，原订单金额{}，更换票型后金额{}",ordersum,oldPrice,totalPrice);
		orderInfo.setOrderSum(ordersum);
		orderInfo.setFinalPaySum(ordersum);
		orderInfo.setOrderInfo(info.toString());
		orderInfo.setServiceCode(oldOrderInfo.getServiceCode());
		orderInfo.setCreateBy(orderInfo.getBuyerName());
		orderInfo.setModifyBy(orderInfo.getBuyerName());
		// The corp code is overwritten with the old order's service code, replacing the corp code
		// set at creation.
		orderInfo.setCorpCode(oldOrderInfo.getServiceCode());
		orderInfo.setTicketKind(oldOrderInfo.getTicketKind());
		update(orderInfo);// 保存更换票型信息
		log.info("更新订单补差金额{}",ordersum);
		// The pay order waits for the difference, as a business user, with the swap text as its
		// description.
		payOrderDO.setPayStatus(PayStatusEnum.WAIT.getKey()).setPaySum(orderInfo.getOrderSum())
				.setUserType(UserPlatformTypeEnum.BUSINESS.getKey()).setOrderDescription(orderInfo.getOrderInfo());

		payOrderDO = payOrderBiz.save(payOrderDO);
		log.info("保存支付订单成功支付订单号{}，金额{}", payOrderDO.getPayOrderNo(),payOrderDO.getPaySum());
		orderOptLogBiz.saveOrderOptLogNew("补差换票", orderInfo, null, String.format("补差换票订单号:%s", orderInfo.getOrderNo()), userInfo.getId(), false);
		log.info("保存日志成功");
		return payOrderDO;
	}

	/**
	 * Pass-through to the mapper; stores the guider return count on the order.
	 */
	@Override
	public void updateTeamGuider(String orderNo, Long guiderReturnNum) {
		mapper.updateTeamGuider(orderNo, guiderReturnNum);
	}

	/**
	 * Pass-through; the date format and the sums are defined by the mapper query.
	 */
	public OrderSumDto getOrderSum(String startDate, String endDate) {
		return mapper.getOrderSum(startDate, endDate);
	}

	public OrderSumDto getCheckSum(String startDate, String endDate) {
		return mapper.getCheckSum(startDate, endDate);
	}

	public OrderSumDto getAuditRefundSum(String startDate, String endDate) {
		return mapper.getAuditRefundSum(startDate, endDate);
	}

	/**
	 * Pass-through to the mapper, filtered by ticket kind and date.
	 */
	public List<oppointTicketVo> getAppointTicket(String ticketKind, String dateTime) {
		return mapper.getAppointTicket(ticketKind, dateTime);
	}

	/**
	 * Pages a member's ticket orders. buyer, status, type and account type are always sent, and
	 * the other filters only when non-empty. Each row's status is then given display text.
	 */
	public DataGrid<TicketOrderVo> getTicketOrder(String startTime, String orderStatus, Long leaguerId,
												  String accountType, String orderType, Page page, String maxTeam, String specialTeamFlag,
												  String beginTime, String endTime,  String orderNo) {
		// Statuses missing from the ORDER_STATUS parameter map show as an empty string.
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

	/**
	 * Like getTicketOrder, but fixed to route orders and with fewer filters.
	 */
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

	//获取当天的订单
	public TicketOrderMainVo getPlayDayTicketOrder(String startTime,Long leaguerId, Page page) {
		// Pages the member's orders for one play day and adds the day's waiting counts. leaguerId
		// must be non-null, since it is turned into a string.
		TicketOrderMainVo ticketOrderMainVo = new TicketOrderMainVo();
		Params params = Params.create() ;
		params.add("startTime",startTime) ;
		params.add("leaguerId",leaguerId) ;
		DataGrid<TicketOrderVo> grid = this.selectPage(this.getMethodName(), params, page) ;
		
		// Language and ticket kind are replaced with their display text on each row.
		if(null != grid){
			List<TicketOrderVo> rows = grid.getRows();
			for(TicketOrderVo orderVo : rows){
				orderVo.setLangType(LangTypeEnum.getValue(orderVo.getLangType()));
				orderVo.setTicketKind(TicketKindEnum.getValue(orderVo.getTicketKind()));
			}
		}	
		//查询当天待核销订单,待出票订单返回
		Integer waitOrder =this.mapper.getWaitOrder(leaguerId.toString(),startTime);
		//待出票返回
		Integer waitTickte = this.mapper.getWaitTicket(leaguerId.toString(),startTime);
		
		ticketOrderMainVo.setDataGrid(grid);
		ticketOrderMainVo.setWaitOrder(waitOrder);
		
		// A null waiting-ticket count is shown as 0; the waiting-order count is passed through as
		// is.
		if(waitTickte == null){
			ticketOrderMainVo.setWaitTickte(0);
		}else{
			ticketOrderMainVo.setWaitTickte(waitTickte);
		}
	
		return ticketOrderMainVo;
	}

	/**
	 * Returns the ticket order's detail rows with display text, refunds and endorsements. An order
	 * with no rows throws.
	 */
	public List<TicketOrderDetailVo> getTicketOrderDetail(String orderNo) {
		Map<String, Object> orderStatus = sysParamBiz.changeMap(SysParamEnum.ORDER_STATUS.getKey());
		Map<String, Object> ticketStatusType = sysParamBiz.changeMap(SysParamEnum.TICKET_STATE.getKey());
		Map<String, Object> langType = sysParamBiz.changeMap(LangTypeEnum.LANG_TYPE.getKey());
		List<TicketOrderDetailVo> ticketOrderDetailVos = this.mapper
				.getTicketOrderDetail(orderNo);
		List<OrderRefundVo> ticketOrderDetailRefund = this.mapper.getTicketOrderDetailRefund(orderNo);
		List<OrderEndorseVo> ticketOrderDetailEndorse = this.mapper.getTicketOrderDetailEndorse(orderNo);
		if(ticketOrderDetailVos.size() <1){
			throw new BusinessException("明细订单不存在");
		}
		
		// Every row gets the same refund and endorsement lists and the visitor models of all rows,
		// not only its own.
		for (TicketOrderDetailVo order : ticketOrderDetailVos) {
			order.setLangType(langType.get(order.getLangType()).toString());
			order.setOrderRefundListVo(ticketOrderDetailRefund);
			order.setOrderEndorseListVo(ticketOrderDetailEndorse);
			List<OrderDetailModel> orderDetailModelList = new ArrayList<OrderDetailModel>();
			for (TicketOrderDetailVo ticketOrderDetailVo : ticketOrderDetailVos) {
				OrderDetailModel orderDetailModel = new OrderDetailModel();
				orderDetailModel.setOrderDetailNo(ticketOrderDetailVo.getOrderDetailNo());
				List<OrderDetailModel> list = orderDetailModelBiz.list(orderDetailModel);
				for (OrderDetailModel model : list) {
					OrderDetail orderDetail = orderDetailBiz.get(model.getOrderDetailId());
					// The parameter maps must contain every confirm flag, language and status key,
					// since each lookup's result is dereferenced with toString.
					model.setConfirmFlag(ticketStatusType.get(model.getConfirmFlag()).toString());
					model.setMainIdcardType(CardTypeEnum.getValue(model.getMainIdcardType()));
					model.setIdcardType(CardTypeEnum.getValue(model.getIdcardType()));
					model.setPrice(orderDetail.getPrice());
					model.setChecked(RealNameCheckedTypeEnum.getValue(model.getChecked()));
				}	
				orderDetailModelList.addAll(list);
			}			
			order.setOrderDetailModels(orderDetailModelList);
			order.setOrderStatus(orderStatus.get(order.getOrderStatus()).toString());
		}
		Map<String, List<TicketOrderDetailVo>> map = new HashMap<>();
		return ticketOrderDetailVos;
	}

	public TicketOrderDetailVo getRouteOrderDetail(String orderNo) {
		Map<String, Object> orderStatus = sysParamBiz.changeMap(SysParamEnum.ORDER_STATUS.getKey());
		Map<String, Object> checkStatus = sysParamBiz.changeMap(SysParamEnum.CHECK_STATUS.getKey());
		
		List<TicketOrderDetailVo> ticketOrderDetailVos = this.mapper
				.getRouteOrderDetail(orderNo);
		// Only the first row is used, so an order with no rows throws IndexOutOfBoundsException;
		// its status and check status are translated.
		TicketOrderDetailVo order = ticketOrderDetailVos.get(0);
		order.setOrderStatus(orderStatus.get(order.getOrderStatus()).toString());
		order.setCheckStatus(checkStatus.get(order.getCheckStatus()).toString());
		
		return order;
	}

	/**
	 * Counts today's waiting orders for an account, from the start to the end of the current day.
	 * The mapper's string must be numeric, since Long.valueOf throws on null or text.
	 */
	public Long getTravelOrderAmount(String accId, String specialTeamFlag) {
		
		//获取当天时间
		String startDate = DateUtil.format(DateUtil.beginOfDay(new Date()),"yyyy-MM-dd HH:mm:ss");
		String endDate = DateUtil.format(DateUtil.endOfDay(new Date()),"yyyy-MM-dd HH:mm:ss");
		
		String orderTotal = this.mapper.getTravelWaitCheckOrder(accId,startDate,endDate,null,specialTeamFlag);
		
		return Long.valueOf(orderTotal);
	}

	/**
	 * Yearly travel-agency statistics: order counts by state, and ticket counts and checked value
	 * summed from the detail rows.
	 */
	public OrderCountVo getOrderCount(String buyerId) {
		//获取当前年的开始时间(getCurrentYearStartTime)和结束时间(getCurrentYearEndTime)
		String startTime = DateUtil.format(this.getCurrentYearStartTime(),"yyyy-MM-dd HH:mm:ss");
		// The year window runs from the start of this year to the start of next year.
		String endTime = DateUtil.format(this.getCurrentYearEndTime(),"yyyy-MM-dd HH:mm:ss");
		OrderCountVo orderCountVo = new OrderCountVo();
		
		
		//1、获取订单总数和已出票订单，待核销订单，
		//获取订单总数
		String orderTotal = this.mapper.getTravelOrderNum(buyerId, startTime, endTime, null);
		
		//获取已核销订单，传checkStatus=GetOutTicket就是已核销，传NoOutTicket就是待核销(未出票)
		String checkOrderTotal = this.mapper.getTravelOrderNum(buyerId,startTime,endTime,PrintFlagEnum.GetOutTicket.getKey());
		
		//获取待核销(未出票)订单
		String noCheckOrderTotal = this.mapper.getTravelWaitCheckOrder(buyerId,startTime,endTime,PrintFlagEnum.NoOutTicket.getKey(),null);
		
		//按订单明细累计总张数、已核销张数、核销金额、待核销张数
		int allTicket = 0;
		
		int checkTicket = 0;
		double checkTicketMoney = 0;
		int noCheckTicket = 0;
		List<TravelDetailOrderVo> travelDetailOrderVos = this.mapper.getTravelDetailOrderNum(buyerId,startTime,endTime);
		// Amount, checkAmount and leftAmount must be non-null on every row.
		for(TravelDetailOrderVo detailOrderVo :travelDetailOrderVos){
			allTicket +=detailOrderVo.getAmount().intValue();
			checkTicket +=detailOrderVo.getCheckAmount().intValue();
			// The checked value is the checked count times the price as a double. For example, 3
			// checked at 50.0 adds 150.0 and is stored as the string "150.0".
			checkTicketMoney+=detailOrderVo.getCheckAmount().intValue()*detailOrderVo.getPrice();
			noCheckTicket +=detailOrderVo.getLeftAmount().intValue();
		}
		
		//已退款订单
		String refundOrder = this.mapper.getTravelRefundOrderNum(buyerId,startTime,endTime);
		// A null or empty refund count is shown as "0".
		if(refundOrder != null && !refundOrder.equals("")){
			orderCountVo.setRefundOrder(refundOrder);
		}else{
			orderCountVo.setRefundOrder("0");
		}
		orderCountVo.setOrderTotal(orderTotal);
		orderCountVo.setCheckOrderTotal(checkOrderTotal);
		orderCountVo.setCheckTicket(checkTicket + "");
		orderCountVo.setNoCheckTicket(noCheckTicket + "");
		orderCountVo.setCheckTicketMoney(checkTicketMoney + "");
		orderCountVo.setNoCheckOrderTotal(noCheckOrderTotal);
		
		return orderCountVo;
	}

	/**
	 * 获取票型和联系人
	 */
	private List<LinkManVo> getTicket(String linkMansJson, Long amount, Long opId, String date, String accountType) {
		
		// 必填校验
		if(null == linkMansJson || "".equals(linkMansJson)){
			// Parses the visitors and checks each one, then fills in its ticket model's code,
			// price, name and ticket kind. The same list is returned.
			throw new BusinessException("联系人信息不正确");
		}else{
			// 验证联系人的证件号任两两之间不重复
			Gson gosn = new Gson();
			List<LinkManVo> linkManVos  = gosn.fromJson(linkMansJson, new TypeToken<List<LinkManVo>>() {  
            }.getType()); 
			if(null != linkManVos && linkManVos.size() > 0){
				Boolean idNoFlag = true;
				// Pairwise comparison of main id numbers. For example, [X, Y, X] finds the match
				// at positions 1 and 3. Only VIP orders may repeat an id.
				for(int h = 0; h < linkManVos.size()-1; h++){
					String tempIdNo = linkManVos.get(h).getIdNo();
					for(int j = h+1; j < linkManVos.size(); j++){
						if(tempIdNo.equals(linkManVos.get(j).getIdNo())){
							System.out.println("第" + (h+1) + "个跟第" + (j+1) + "个重复,值是：" + tempIdNo);
							idNoFlag = false;
							break;
						}
					}
				}
				if(!OrderAccountTypeEnum.VIP.getKey().equals(accountType) && !idNoFlag){
					throw new BusinessException("主证件号码不能重复");
				}
			}
			
			int i = 1; // 索引号
			// 取票型
			for(LinkManVo linkManVo : linkManVos){
				// VIP and AGENT accounts may leave the name empty; every other account type must
				// give one.
				if(OrderAccountTypeEnum.VIP.getKey().equals(accountType)){ // VIP 不校验联系人姓名

				}else if(OrderAccountTypeEnum.AGENT.getKey().equals(accountType)){ // 地接不校验联系人姓名
				}else{ // 团，散客校验联系人姓名
					// 联系人名称校验
					if(null == linkManVo.getLinkMan() || "".equals(linkManVo.getLinkMan())){
						throw new BusinessException("第"+i+"个联系人名称为空");
					}
				}
				
				// Card type and number are required. A discount card type and a discount card
				// number must be given together or not at all.
				if(null == linkManVo.getIdType() || "".equals(linkManVo.getIdType())){
					// 验证第i个联系人证件类型、号、优惠证件类型、号
					throw new BusinessException("第"+i+"个联系人证件类型为空");
				}else if(null == linkManVo.getIdNo() || "".equals(linkManVo.getIdNo())){
					throw new BusinessException("第"+i+"个联系人身份证为空");
				}else if(null != linkManVo.getLinkType() && !"".equals(linkManVo.getLinkType()) && (null == linkManVo.getIdCard() || "".equals(linkManVo.getIdCard()))){
					// 第i个联系人有优惠证件类型但没有优惠证件号
					throw new BusinessException("第"+i+"个联系人优惠证件类型不为空,但是优惠证件号为空");
				}else if(null != linkManVo.getIdCard() && !"".equals(linkManVo.getIdCard()) && (null == linkManVo.getLinkType() || "".equals(linkManVo.getLinkType()))){
					// 第i个联系人有优惠证件号但没有优惠证件类型
					throw new BusinessException("第"+i+"个联系人优惠证件号不为空,但是优惠证件类型为空");
				}
				// 验证第i个联系人身份证
				//根据证件类型来匹配证件信息
				if(CardTypeEnum.ID_CARD.getKey().equals(linkManVo.getIdType())){
					// Only ID_CARD numbers are format-checked.
					boolean isIdcard = StringUtil.isIdCard(linkManVo.getIdNo());
					if(!isIdcard){
						throw new BusinessException(linkManVo.getIdNo() +"不是正确的身份证号");
					}
				}
				//根据票型编码获取票型
				TktTicketModel tktTicketModel = null;
				//	票型编码必须由前端传入
				if(StrUtil.isEmpty(linkManVo.getModelCode())){
					throw new BusinessException("实名制票型信息为空！");
				}
					
				// The model code is required and must exist; the model's own code, price and name
				// then replace what the caller sent.
				tktTicketModel = tktTicketModelBiz.getByRateCode(linkManVo.getModelCode());
				if(tktTicketModel == null){
					throw new BusinessException("未找到票型code：" +linkManVo.getModelCode());
				}
				//设置票型code

				linkManVo.setModelCode(tktTicketModel.getRateCode());
				// 按票型设置价格和名称
				linkManVo.setPrice(tktTicketModel.getPrice());
				linkManVo.setModelName(tktTicketModel.getRateName());
				String ticketKind = tktTicketModel.getTicketKind();// 影城类型
				// The six TICKET_CINEMA_TYPE keys are replaced by their display values, and any
				// other kind is kept as given.
				if(SysParamEnum.TICKET_CINEMA_TYPE_0.getKey().equals(ticketKind)){
					ticketKind =SysParamEnum.TICKET_CINEMA_TYPE_0.getValue();
				}else if(SysParamEnum.TICKET_CINEMA_TYPE_1.getKey().equals(ticketKind)){
					ticketKind =SysParamEnum.TICKET_CINEMA_TYPE_1.getValue();
				}else if(SysParamEnum.TICKET_CINEMA_TYPE_2.getKey().equals(ticketKind)){
					ticketKind =SysParamEnum.TICKET_CINEMA_TYPE_2.getValue();	
				}else if(SysParamEnum.TICKET_CINEMA_TYPE_3.getKey().equals(ticketKind)){
					ticketKind =SysParamEnum.TICKET_CINEMA_TYPE_3.getValue();
				}else if(SysParamEnum.TICKET_CINEMA_TYPE_4.getKey().equals(ticketKind)){
					ticketKind =SysParamEnum.TICKET_CINEMA_TYPE_4.getValue();
				}else if(SysParamEnum.TICKET_CINEMA_TYPE_5.getKey().equals(ticketKind)){
					ticketKind =SysParamEnum.TICKET_CINEMA_TYPE_5.getValue();
				}
				linkManVo.setTicketKind(ticketKind);
				
				i++;
			}
			return linkManVos;
		}
	}

	/**
	 * 根据购票人身份信息，选择对应的票型
	 */
	private TktTicketModel getModelByLinkMan(LinkManVo linkManVo, String date, String sessionType, String accountType,String langType) {
		
		// Picks the ticket model for one visitor by card type. An empty type, or a type not listed
		// here, gives null.
		TktTicketModel ticketModel = null;
		
		// 证件类型为空的不处理
		if(null == linkManVo.getIdType() || "".equals(linkManVo.getIdType())){
			
		}else if(CardTypeEnum.ID_CARD.getKey().equals(linkManVo.getIdType())){ // 身份证
			// For an ID card, the ticket handler picks a model from the card when none was chosen;
			// otherwise the chosen code is used.
			if( "".equals(linkManVo.getModelCode()) || null == linkManVo.getModelCode() ){
				ticketModel = ticketHandler.getTicketBySfzCard(linkManVo, date, sessionType, accountType);
			}else{
				// 根据票型查询单价到底是多少
				ticketModel = tktTicketModelBiz.getByRateCode(linkManVo.getModelCode());
			}
		}else if(CardTypeEnum.PAS_CARD.getKey().equals(linkManVo.getIdType()) || 
				CardTypeEnum.OFF_CARD.getKey().equals(linkManVo.getIdType()) ||
				CardTypeEnum.GAT_CARD.getKey().equals(linkManVo.getIdType()) ){ // 护照，台胞证，港澳通行证
			// For PAS_CARD, OFF_CARD and GAT_CARD a model must be chosen, and Chinese-language
			// orders may not take a WAIBIN model. The chosen code must exist, since its pinyin
			// code is read.
			if( "".equals(linkManVo.getModelCode()) || null == linkManVo.getModelCode() ){
				throw new BusinessException("请售票员选择票型");
			}
			// 根据票型查询单价到底是多少
			ticketModel = tktTicketModelBiz.getByRateCode(linkManVo.getModelCode());
			//如果语种是国语，则不能选择外宾票
			if(LangTypeEnum.LANG_TYPE_1.getKey().equals(langType) && PinYinCodeEnum.WAIBIN.getKey().equals(ticketModel.getPinyinCode())){
				throw new BusinessException("此订单语种为汉语,不能选择外宾票:" +ticketModel.getRateName());
			}
		}
		
		
		return ticketModel;
	}

	public Date getCurrentYearStartTime() {
		Calendar cal = Calendar.getInstance();
		cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DATE), 0, 0, 0);
		// Today at midnight is moved to the first day of the year, giving the start of the current
		// year.
		cal.set(Calendar.DAY_OF_YEAR, cal.getActualMinimum(Calendar.DAY_OF_YEAR));
		return cal.getTime();
	}

	public Date getCurrentYearEndTime() {
		Calendar cal = Calendar.getInstance();
		cal.setTime(getCurrentYearStartTime());

		// Returns the start of the next year, so the range it closes is from this year's start up
		// to that instant.
		cal.add(Calendar.YEAR, 1);
		return cal.getTime();
	}

	public TktWebOrderInfoVo getOrderModels(String orderNo, String sessionId) {
		
		// The order must exist.
		OrderInfo order = this.getByOrderNo(orderNo);

		TktWebOrderInfoVo orderVo = new TktWebOrderInfoVo();
		orderVo.setOrderNo(orderNo);
		orderVo.setLinkName(order.getLinkName());
		orderVo.setLinkIdcard(order.getLinkIdcard());
		orderVo.setLinkMobile(order.getLinkMobile());
		orderVo.setCredentialType(CardTypeEnum.getValue(order.getCredentialType()));
		orderVo.setDay(DateUtil.format(order.getStartTime(), "yyyy-MM-dd"));
		// Half the order sum; new BigDecimal(0.5) is exact. For example, 120.00 gives "60.000",
		// since the scales add.
		orderVo.setFrozenMoney(order.getOrderSum().multiply(new BigDecimal(0.5)).toString());
		orderVo.setOrderSum(order.getOrderSum());
		// 根据订单号查询相关的联系人信息
		List<OrderDetailModelVo> linkModels = new ArrayList<OrderDetailModelVo>();
		List<OrderDetailModel> models = orderDetailModelBiz.listByOrderNo(order.getOrderNo());
		for(OrderDetailModel m : models){
			OrderDetailModelVo modelVo = new OrderDetailModelVo();
			modelVo.setLinkMan(m.getLinkMan());
			modelVo.setIdcardNo(m.getIdcardNo());
			modelVo.setIdcardType(CardTypeEnum.getValue(m.getIdcardType()));
			modelVo.setPrice(m.getPrice());
			modelVo.setMainIdcard(m.getMainIdcard());
			modelVo.setMainIdcardType(CardTypeEnum.getValue(m.getMainIdcardType()));
			modelVo.setModelName(m.getModelName());
			linkModels.add(modelVo);
		}
		
		// The amount is the number of visitor models, not the stored order amount.
		orderVo.setAmount(Long.parseLong(linkModels.size() + ""));
		
		orderVo.setLinkModels(linkModels);
				
		return orderVo;
	}

	/**
	 * Pass-through; every filter is given to the mapper as a string.
	 */
	public OrderNumDTO getOrder(String maxTeam, String specialTeamFlag,
			String buyerId, String accountType, String businessType, String orderStatus) {
		
		return this.mapper.newGetOrderNum(maxTeam,
				specialTeamFlag, buyerId, accountType, businessType, orderStatus);
	}

	public List<OrderInfo> getSellerOrder(Long sellerId,String date, String barcode,
			String orderNo) {
		// Normalises the date to yyyy-MM-dd; any other format throws.
		DateTime date1 = DateUtil.parse(date, "yyyy-MM-dd");
		String beginDate=DateUtil.format(date1, "yyyy-MM-dd");
		return this.mapper.getSellerOrder(sellerId,beginDate,orderNo,barcode);
	}

	/**
	 * Picks the stock key from the order channel and session type. With no session type, a
	 * Chinese-language order maps to CHINESE_STOCK and any other to FOREIGN_STOCK. An unknown
	 * channel gives "".
	 */
	public String getDayEnumByParams(String langType,String orderFlag,String sessionType) {
		String sessionDayEnum = "";
		// For example, LOTS_C with no session type and a non-Chinese order gives FOREIGN_STOCK.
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
			// LOTS_B and MACHINE have no SESSION_TYPE_3 branch, so that type falls back to the
			// language rule.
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

	/**
	 * Pass-through to the mapper; the day boundary is decided in the query.
	 */
	public List<OrderInfo> queryTodayOrder(){
		return mapper.queryTodayOrder();
	}

	/**
	 * Pass-through to the mapper; which orders count as finished is decided in the query.
	 */
	public List<OrderInfo> getFinishOrders(){
		return mapper.getFinishOrders();
	}

	/**
	 * 根据id取得列表
	 */
	public List<OrderInfo> getListByOrderDetailIds(Long[] ids){
		// Pass-through; returns the main orders owning the given detail ids.
		return mapper.getListByOrderDetailIds(ids);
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
		try {
			OrderInfo orderInfo = getByOrderNo(ooIndex.getOrderNo());
			// The order must exist; otherwise the lookup throws, and the catch below leaves the
			// row in place.
			if (orderInfo.getOrderStatus().equals(OrderStatusEnum.ORDER_FINSHED.getKey()) 
					|| orderInfo.getWayType().equals(WayTypeEnum.ZYB.getKey())) {
				orderOperateBiz.delete(ooIndex);
				return;
			}
			
			if(orderInfo.getOrderType().equals(ProductEnum.Primary.PARK.getValue())) {//景区
				String ticketFinshFalg = sysParamBiz.getParamValue(SysParamEnum.TICKET_FINISH_FALG.getKey());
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
			// Errors are caught and only logged, so the transaction commits whatever ran before
			// the failure.
			log.info("执行检票过期记录异常{}",e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Pass-through to the mapper for the seller's trade records in the date range.
	 */
	@Override
	public List<OrderInfo> queryTransRecord(String beginDate,String endDate,String orderNo,Long sellerId){
		return mapper.queryTransRecord(beginDate,endDate,orderNo,sellerId);
	}

	@Override
	public List<OrderDetailVo> queryTransRecordDetailVos(String orderNo){
		return mapper.queryTransRecordDetailVos(orderNo);
	}

	/**
	 * Pass-through; counts the seller's pre-orders between sign-in and sign-out.
	 */
	@Override
	public int getPreOrderNum(Long sellerId,String signInDate,String signOutDate) {
		return mapper.getPreOrderNum(sellerId, signInDate, signOutDate);
	}

	/**
	 * Texts every user listed under NOTIFY_USER about an exception order. Each text goes to the
	 * parameter's value, and the order id must be numeric. A connection failure for one user is
	 * printed and the next user is still tried.
	 */
	private void sendMessage(ExceptionOrder exceptionOrder) {
		List<SysParamVo> notifyUsers = sysParamBiz.changeList(SysParamEnum.NOTIFY_USER.getKey());
		for (SysParamVo user : notifyUsers) {
			MsgSendDto msg = new MsgSendDto("订单异常", exceptionOrder.getRemark(), user.getValue(), 1L, new Date(), Long.parseLong(exceptionOrder.getOrderId()), "0000", "0000");
			msg.setMsgType(MsgEnum.SMS.getValue());
			try {
				smsProvider.sendMsg(msg);
			} catch (ConnectException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads the current time from the database server rather than the application clock.
	 */
	public Date getServerDateTime() {
		return mapper.getServerDateTime();
	}

    /**
     * Returns the order only when it exists and is neither locked nor finished; callers can then
     * change it.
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
		// Writes the given version onto the order through the mapper, in its own transaction.
		mapper.updateVersion(orderCode, version);
	}

	/**
	 * 用修改信息更新主订单并锁定
	 *
	 * @param orderInfo 主订单信息
	 * @param esbOrderInfoDto 修改主订单信息
	 */
	public void modifyOrderInfo(OrderInfo orderInfo, EsbOrderInfoDto esbOrderInfoDto, Date currentTime) {
		// Fills contact and remark from the ESB data, falling back to the current values, and sets
		// ORDER_LOCK and the modify time. Nothing is saved; the caller must persist the order.
		AssertUtil.notNull(orderInfo,"订单信息不能为空");

		orderInfo.setLinkIdcard(com.belvenix.common.util.StrUtil.nvl(esbOrderInfoDto.getCertno(), orderInfo.getLinkIdcard()));
		orderInfo.setLinkName(com.belvenix.common.util.StrUtil.nvl(esbOrderInfoDto.getLinkName(),orderInfo.getLinkName()));
		orderInfo.setLinkMobile(com.belvenix.common.util.StrUtil.nvl(esbOrderInfoDto.getTel(), orderInfo.getLinkMobile()));
		orderInfo.setRemark(com.belvenix.common.util.StrUtil.nvl(esbOrderInfoDto.getRemark(),orderInfo.getRemark()));
		orderInfo.setOrderStatus(OrderStatusEnum.ORDER_LOCK.getKey());
		orderInfo.setModifyTime(currentTime);
	}

	/**
	 * 解锁订单
	 * @param orderNo 订单号
	 */
	public void unlock(String orderNo) {
		// Pass-through to the mapper; what "unlocked" sets is defined by the query.
		mapper.unlock(orderNo);
	}

	/**
	 * 生成查询主订单
	 * @param orderNo 主订单
	 */
	public QueryOrderInfoVo generateQueryOrderInfo(String orderNo) {
		// Maps a main order to the ESB query view. The order must exist, since it is dereferenced
		// right away.
		OrderInfo main = getByOrderNo(orderNo);

		QueryOrderInfoVo vo = new QueryOrderInfoVo();
		//订单来源
		vo.setAppFrom("zyb");
		//辅助信息
		vo.setAssistCheckNo(main.getAuxiliaryCode());
		//证件类型
		if (CardTypeEnum.ID_CARD.getKey().equals(main.getCredentialType())) {
			// Only ID, passport and GAT card types are mapped; any other leaves certType null.
			vo.setCertType(EsbCertTypeEnum.ID.getKey());
		}else if (CardTypeEnum.PAS_CARD.getKey().equals(main.getCredentialType())) {
			vo.setCertType(EsbCertTypeEnum.PASSPORT.getKey());
		}else if (CardTypeEnum.GAT_CARD.getKey().equals(main.getCredentialType())) {
			vo.setCertType(EsbCertTypeEnum.PASS.getKey());
		}
		//是否为团队
		if (OrderTeamTypeEnum.TEAM.getKey().equals(main.getTeamType())) {
			// Only TEAM orders are flagged as groups, and the face-to-face flag is always false.
			vo.setGroupFlag(SysParamEnum.BASE_STATUS_TRUE.getKey());
		}else {
			vo.setGroupFlag(SysParamEnum.BASE_STATUS_FALSE.getKey());
		}
		//是否面对面
		vo.setFaceFlag(SysParamEnum.BASE_STATUS_FALSE.getKey());
		//支付方式
		if (StrUtil.isNotEmpty(main.getPayType())) {
			// CAPITAL_PAY maps to VM, and types starting with the ALIPAY or WEI_XIN key map to
			// those methods. Any other type leaves the method null.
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
			// Only park orders get an order type; every other type leaves it null.
			vo.setOrderType("scenic");
		}
		//支付状态
		if (PayStatusEnum.PAID.getKey().equals(main.getPayStatus())) {
			// Anything other than PAID is reported as unpaid.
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

	/**
	 * Pages window transactions and sums the amounts, ticket counts and totals. The sums cover
	 * only the rows of the returned page.
	 */
	@Override
	public Map<String, Object> queryTrans(WindowParamVo windowParamVo) {
		Map<String,Object> map = new HashMap<>();

		// The page number and size come from the window parameters.
		Page page = new Page();
		page.setPage(windowParamVo.getCurrPage());
		page.setLimit(windowParamVo.getPageSize());

		Long amount = 0l;
		Long ticketAmount = 0l;
		BigDecimal totalPrice = new BigDecimal("0");

		DataGrid<OrderInfoVo> orderInfos = selectPage("getTransOrderInfos", Params.create().add(windowParamVo), page);
		if (null != orderInfos && orderInfos.getRows().size() > 0) {
			for (OrderInfoVo orderInfo : orderInfos.getRows()) {
				List<OrderDetailVo> orderDetailVos = orderDetailBiz.getTransOrderDetails(orderInfo);
				for (OrderDetailVo detailVo : orderDetailVos) {
					// Ticket kinds are shown as display text, and a null kind as "未知".
					detailVo.setTicketKind(null != detailVo.getTicketKind() ? XTicketKindEnum.getValue(detailVo.getTicketKind()) : "未知");
				}
				orderInfo.setOrderDetailVos(orderDetailVos);

				// amount, ticketAmount and totalPrice must be non-null on every row.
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
		List<TktTransInfoVo> transInfoVos = mapper.queryTransInfo(windowParamVo);


		// Exactly one payment row must match; none or several throw.
		if (transInfoVos.size() > 1 || transInfoVos.size() < 1) {
			throw new BusinessException("支付信息有误");
		}


		return transInfoVos.get(0);
	}

	/**
	 * Returns the first order with this check code that is not deleted, or null when there is
	 * none.
	 */
	@Override
	public OrderInfo getOrderByCheckNo(String checkNo){
		OrderInfo orderInfo = new OrderInfo();
		orderInfo.setCheckNo(checkNo);
		orderInfo.setDeleted(SysParamEnum.DELETED_NO.getKey());

		List<OrderInfo> list = list(orderInfo);

		if(list != null && list.size() > 0){
			return list.get(0);
		}

		return null;
	}

	/**
	 * Pass-through; "yesterday" is decided in the mapper query.
	 */
	@Override
	public List<OrderInfo> queryYesterdayOrder() {
		return mapper.queryYesterdayOrder();
	}

	@Override
	public List<OrderDetail> queryYesterdayOrderDetail(String orderNo) {
		return orderDetailBiz.queryYesterdayOrderDetail(orderNo);
	}

    /**
     * Builds the barcodes and related rows for paid window or machine details, and returns them in
     * a map for the caller to save or forward. Each detail is set to WAIT_CHECK and gets one
     * barcode per ticket, or one barcode for the whole detail, with identities, check-park rows
     * and an optional invoice number. Interflow items are collected separately, and a ticket log
     * is saved unless the pay type is HANG.
     */
    @Transactional
    public Map<String, List> assemblyData(List<OrderDetail> details, OrderInfo orderInfo,
                                          TktPos pos, PayOrderDO payOrderDO, String transNo,
                                          List<TktStoBillDtl> stos) {

        List<String> barcodesInterflow = new ArrayList<>();
        List<Long> userCountInterflow = new ArrayList<>();
        List<TktCheckPark> tktCheckParksInterflow = new ArrayList<>();
        List<TktIdentityType> tktIdentityTypesInterflow = new ArrayList<>();
        List<OrderDetail> orderDetailsInterflow = new ArrayList<>();
        List<String> posCodes = new ArrayList<>();

        List<TktTradeBarcode> barcodes = new ArrayList<>();
        List<TktIdentityType> tktIdentityTypes = new ArrayList<>();
        List<TktCheckPark> tktCheckParks = new ArrayList<>();

        //循环处理明细票项生成条码并插入坐标
        List<TktStoBillDtl> finalStos = stos;
        // Details are handled in list order, which fixes both the barcode order and the invoice
        // indexes in stos.
        details.forEach(detail -> {
            //1.更新明细检票状态为待检票
            detail.setCheckStatus(OrderCheckStatusEnum.WAIT_CHECK.getKey());
            orderDetailBiz.update(detail);

            //2.保存条码
            TktTicketModel byRateCode = tktTicketModelBiz.getByRateCode(detail.getRateCode());
            //发票号下标，接着前面明细的条码数计（开票时每个条码一张发票）
            int stoN = barcodes.size();

            // modifyFlag changes how userCount is split; printType PRINT_TYPE_1 gives one barcode
            // per ticket, and any other print type gives one barcode for the whole detail.
            if (SysParamEnum.BASE_STATUS_TRUE.getKey().equals(byRateCode.getModifyFlag())) {
                //1.散票===> 多张条码
                if (SysParamEnum.PRINT_TYPE_1.getKey().equals(detail.getPrintType())) {
                    for (int i = 0; i < detail.getAmount(); i++) {
                        TktTradeBarcode tktTradeBarcode = pwOrderFactory.getXxsdTktTradeBarcode(orderInfo, detail, pos);
                        OrderTicket byOrderDetailNo = orderTicketBiz.getByOrderDetailNo(detail.getOrderDetailNo());
                        // A single ticket carries the full checkNum. With more tickets, each
                        // ticket but the last carries 1 and the last carries the rest. For
                        // example, amount 3 and checkNum 2 give 1, 1 and 3×2−2 = 4, which adds up
                        // to 6.
                        if (detail.getAmount() == 1) {
                            tktTradeBarcode.setUserCount(byOrderDetailNo.getCheckNum());
                        } else {
                            if (i == detail.getAmount() - 1) {
                                if (null != byOrderDetailNo) {
                                    tktTradeBarcode.setUserCount(detail.getAmount() * byOrderDetailNo.getCheckNum() - i);
                                }
                            } else {
                                if (null != byOrderDetailNo) {
                                    tktTradeBarcode.setUserCount(1L);
                                }
                            }
                        }
                        //保存身份
                        List<TktIdentityType> tktIdentityTypeItem = tktTradeBarcodeBiz.doSaveIdentity(tktTradeBarcode);
                        // Identity rows are saved as each barcode is built and collected for the
                        // returned map.
                        tktIdentityTypes.addAll(tktIdentityTypeItem);
                        //判断是否生成发票号
                        String code = ticketHandler.checkParam("isUseTheInvoice", "isUseTheInvoice_T");
                        // Invoice numbers are given only when the isUseTheInvoice switch is on,
                        // the channel is window or machine, and the sale is not HANDTICKET.
                        if (SysParamEnum.BASE_STATUS_TRUE.getKey().equals(code)) {
                            if ((WayTypeEnum.WINDOW.getKey().equals(orderInfo.getWayType())
                                    || WayTypeEnum.MACHINE.getKey().equals(orderInfo.getWayType()))
                                    && !SaleTypeEnum.HANDTICKET.getKey().equals(orderInfo.getSaleType())) {
                                // The index numbers on across the details, so stos must hold at
                                // least as many entries as the order has invoiced barcodes, or get
                                // throws IndexOutOfBoundsException.
                                tktTradeBarcode.setInvoiceNo(finalStos.get(stoN).getBarcode());
                                stoN++;
                            }
                        }
                        //保存坐标
                        List<TktCheckPark> tktCheckParksItem = pwOrderFactory.packTktCheckPark(tktTradeBarcode, orderInfo, byOrderDetailNo.getCheckNum());
                        // The OrderTicket must exist here, since its checkNum is read without a
                        // null check.
                        tktCheckParks.addAll(tktCheckParksItem);

                        barcodes.add(tktTradeBarcode);
                        // Interflow lists get an entry only for ticket models whose interflow flag
                        // is true; userCountInterflow and posCodes stay aligned with
                        // barcodesInterflow.
                        if (SysParamEnum.BASE_STATUS_TRUE.getKey().equals(byRateCode.getInterflow())) {
                            tktCheckParksInterflow.addAll(tktCheckParksItem);
                            barcodesInterflow.add(tktTradeBarcode.getBarcode());
                            tktIdentityTypesInterflow.addAll(tktIdentityTypeItem);
                            userCountInterflow.add(tktTradeBarcode.getUserCount());
                            posCodes.add(tktTradeBarcode.getPosCode());
                        }
                    }
                } else {
                    //2.套票==》一张条码
                    TktTradeBarcode tktTradeBarcode = pwOrderFactory.getXxsdTktTradeBarcode(orderInfo, detail, pos);
                    OrderTicket byOrderDetailNo = orderTicketBiz.getByOrderDetailNo(detail.getOrderDetailNo());
                    if (null != byOrderDetailNo) {
                        // One barcode for the whole detail carries amount × checkNum. For example,
                        // 3 tickets at 2 give 6.
                        tktTradeBarcode.setUserCount(detail.getAmount() * byOrderDetailNo.getCheckNum());
                    }
                    //保存身份
                    List<TktIdentityType> tktIdentityTypeItem = tktTradeBarcodeBiz.doSaveIdentity(tktTradeBarcode);
                    tktIdentityTypes.addAll(tktIdentityTypeItem);
                    //判断是否生成发票号
                    String code = ticketHandler.checkParam("isUseTheInvoice", "isUseTheInvoice_T");
                    if (SysParamEnum.BASE_STATUS_TRUE.getKey().equals(code)) {
                            if ((WayTypeEnum.WINDOW.getKey().equals(orderInfo.getWayType())
                                    || WayTypeEnum.MACHINE.getKey().equals(orderInfo.getWayType()))
                                    && !SaleTypeEnum.HANDTICKET.getKey().equals(orderInfo.getSaleType())) {
                                tktTradeBarcode.setInvoiceNo(finalStos.get(stoN).getBarcode());
                                stoN++;
                            }
                    }
                    //保存坐标
                    List<TktCheckPark> tktCheckParksItem = pwOrderFactory.packTktCheckPark(tktTradeBarcode, orderInfo, byOrderDetailNo.getCheckNum());
                    tktCheckParks.addAll(tktCheckParksItem);

                    barcodes.add(tktTradeBarcode);
                    if (SysParamEnum.BASE_STATUS_TRUE.getKey().equals(byRateCode.getInterflow())) {
                        tktCheckParksInterflow.addAll(tktCheckParksItem);
                        barcodesInterflow.add(tktTradeBarcode.getBarcode());
                        tktIdentityTypesInterflow.addAll(tktIdentityTypeItem);
                        userCountInterflow.add(tktTradeBarcode.getUserCount());
                        posCodes.add(tktTradeBarcode.getPosCode());
                    }
                }
            } else {
                //散票===> 多张条码
                if (SysParamEnum.PRINT_TYPE_1.getKey().equals(detail.getPrintType())) {
                    for (int i = 0; i < detail.getAmount(); i++) {
                        TktTradeBarcode tktTradeBarcode = pwOrderFactory.getXxsdTktTradeBarcode(orderInfo, detail, pos);
                        OrderTicket byOrderDetailNo = orderTicketBiz.getByOrderDetailNo(detail.getOrderDetailNo());
                        // Without modifyFlag, every per-ticket barcode carries the full checkNum.
                        if (null != byOrderDetailNo) {
                            tktTradeBarcode.setUserCount(byOrderDetailNo.getCheckNum());
                        }
                        //保存身份
                        List<TktIdentityType> tktIdentityTypeItem = tktTradeBarcodeBiz.doSaveIdentity(tktTradeBarcode);
                        tktIdentityTypes.addAll(tktIdentityTypeItem);
                        //判断是否生成发票号
                        String code = ticketHandler.checkParam("isUseTheInvoice", "isUseTheInvoice_T");
                        if (SysParamEnum.BASE_STATUS_TRUE.getKey().equals(code)) {
                            if ((WayTypeEnum.WINDOW.getKey().equals(orderInfo.getWayType())
                                    || WayTypeEnum.MACHINE.getKey().equals(orderInfo.getWayType()) )
                                    && !SaleTypeEnum.HANDTICKET.getKey().equals(orderInfo.getSaleType())) {
                                tktTradeBarcode.setInvoiceNo(finalStos.get(stoN).getBarcode());
                                stoN++;
                            }
                        }
                        //保存坐标
                        List<TktCheckPark> tktCheckParksItem = pwOrderFactory.packTktCheckPark(tktTradeBarcode, orderInfo, byOrderDetailNo.getCheckNum());
                        tktCheckParks.addAll(tktCheckParksItem);

                        barcodes.add(tktTradeBarcode);
                        //只有对接交流平台的做交流平台的数据
                        if (SysParamEnum.BASE_STATUS_TRUE.getKey().equals(byRateCode.getInterflow())) {
                            tktCheckParksInterflow.addAll(tktCheckParksItem);
                            barcodesInterflow.add(tktTradeBarcode.getBarcode());
                            tktIdentityTypesInterflow.addAll(tktIdentityTypeItem);
                            userCountInterflow.add(tktTradeBarcode.getUserCount());
                            posCodes.add(tktTradeBarcode.getPosCode());
                        }
                    }
                } else {
                    //套票==》一张条码
                    TktTradeBarcode tktTradeBarcode = pwOrderFactory.getXxsdTktTradeBarcode(orderInfo, detail, pos);
                    // The single barcode for the whole detail records the ticket count as
                    // ticketNoCount.
                    tktTradeBarcode.setTicketNoCount(detail.getAmount());
                    OrderTicket byOrderDetailNo = orderTicketBiz.getByOrderDetailNo(detail.getOrderDetailNo());
                    if (null != byOrderDetailNo) {
                        tktTradeBarcode.setUserCount(detail.getAmount() * byOrderDetailNo.getCheckNum());
                    }
                    //保存身份
                    List<TktIdentityType> tktIdentityTypeItem = tktTradeBarcodeBiz.doSaveIdentity(tktTradeBarcode);
                    tktIdentityTypes.addAll(tktIdentityTypeItem);
                    //判断是否生成发票号
                    String code = ticketHandler.checkParam("isUseTheInvoice", "isUseTheInvoice_T");
                    if (SysParamEnum.BASE_STATUS_TRUE.getKey().equals(code)) {
                        if ((WayTypeEnum.WINDOW.getKey().equals(orderInfo.getWayType())
                                || WayTypeEnum.MACHINE.getKey().equals(orderInfo.getWayType()))
                                && !SaleTypeEnum.HANDTICKET.getKey().equals(orderInfo.getSaleType())) {
                            tktTradeBarcode.setInvoiceNo(finalStos.get(stoN).getBarcode());
                            stoN++;
                        }
                    }
                    //保存坐标
                    List<TktCheckPark> tktCheckParksItem = pwOrderFactory.packTktCheckPark(tktTradeBarcode, orderInfo, byOrderDetailNo.getCheckNum());
                    tktCheckParks.addAll(tktCheckParksItem);

                    barcodes.add(tktTradeBarcode);
                    if (SysParamEnum.BASE_STATUS_TRUE.getKey().equals(byRateCode.getInterflow())) {
                        tktCheckParksInterflow.addAll(tktCheckParksItem);
                        barcodesInterflow.add(tktTradeBarcode.getBarcode());
                        tktIdentityTypesInterflow.addAll(tktIdentityTypeItem);
                        userCountInterflow.add(tktTradeBarcode.getUserCount());
                        posCodes.add(tktTradeBarcode.getPosCode());
                    }
                }
            }

            //只有是交流平台的销售项才去插入
            if (SysParamEnum.BASE_STATUS_TRUE.getKey().equals(byRateCode.getInterflow())) {
                // The detail joins orderDetailsInterflow when its ticket model has the interflow
                // flag, whatever its print type.
                orderDetailsInterflow.add(detail);
            }


            //3.新增订单日志流水，挂单不记日志流水
            if(!PayTypeEnum.HANG.getKey().equals(orderInfo.getPayType())){
                // Held (HANG) orders get no ticket log. The log takes the pay order's window code
                // and the given transNo.
                PreOrderManDTO preOrderManDTO = new PreOrderManDTO();
                preOrderManDTO.setPosCode(payOrderDO.getPosCode());
                TktOrderLog tktOrderLog = pwOrderFactory.getCinemaTktOrderLog(orderInfo, detail, preOrderManDTO, transNo);
                tktOrderLogBiz.save(tktOrderLog);
            }

        });

        Map dataMap = new HashMap<>();
        dataMap.put("barcodes", barcodes);
        dataMap.put("tktIdentityTypes", tktIdentityTypes);
        dataMap.put("tktCheckParks", tktCheckParks);
        dataMap.put("orderDetailsInterflow",orderDetailsInterflow);
        dataMap.put("barcodesInterflow",barcodesInterflow);
        dataMap.put("tktIdentityTypesInterflow",tktIdentityTypesInterflow);
        dataMap.put("tktCheckParksInterflow",tktCheckParksInterflow);
        dataMap.put("orderInfo",orderInfo);
        dataMap.put("userCountInterflow",userCountInterflow);
        // posCode is the window code of the first interflow barcode and is left out when there is
        // none.
        if(posCodes.size()>0){
            dataMap.put("posCode",posCodes.get(0));
        }
        return dataMap;
    }

    /**
     * 构建收款系统流水信息
     *
     * @param orderInfo  订单
     * @param outTradeNo 流水号
     */
    public FlowOrderInfo getTicketFlow(OrderInfo orderInfo, String outTradeNo) {
        // Builds the payment flow record from the order; transNo is the pay order number and
        // transSum the final paid sum.
        FlowOrderInfo flowOrderInfo = new FlowOrderInfo();
        flowOrderInfo.setOrderNo(orderInfo.getOrderNo());
        flowOrderInfo.setOrderId(orderInfo.getId());
        flowOrderInfo.setAccountType(orderInfo.getAccountType());
        flowOrderInfo.setOrderType(orderInfo.getOrderType());
        flowOrderInfo.setWayType(orderInfo.getWayType());
        flowOrderInfo.setPayType(orderInfo.getPayType());
        flowOrderInfo.setTransNo(orderInfo.getPayOrderNo());
        flowOrderInfo.setTransType(TransTypeEnum.PAY.getKey());
        flowOrderInfo.setTransTime(orderInfo.getPayTime());
        flowOrderInfo.setTransSum(orderInfo.getFinalPaySum());
        flowOrderInfo.setTransNum(orderInfo.getAmount());
        // Cash payments use the pay order number as the batch reference, and others use
        // outTradeNo. payType must be non-null.
        if (orderInfo.getPayType().equals(PayTypeEnum.CASH.getKey())) {
            flowOrderInfo.setTransBanch(orderInfo.getPayOrderNo());
        } else {
            flowOrderInfo.setTransBanch(outTradeNo);
        }
        flowOrderInfo.setRemark(orderInfo.getRemark());
        return flowOrderInfo;
    }

    /**
     * Pass-through; returns the barcode information for a pay order number.
     */
    public GetBarCodeInfoByPayOrderNoPO getBarCodeInfoByPayOrderNO(String payOrderNo) {
            return mapper.getBarCodeInfoByPayOrderNO(payOrderNo);
    }

}
