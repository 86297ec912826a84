package com.belvenix.order.biz;
import com.belvenix.common.enums.GoodsSendTypeEnum;
import com.belvenix.common.enums.SendStatusEnum;
import com.belvenix.common.enums.pay.PayStatusEnum;
import com.belvenix.common.enums.product.ProductEnum;
import com.belvenix.common.enums.sysparam.SysParamEnum;
import com.belvenix.common.util.AssertUtil;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.core.model.DataGrid;
import com.belvenix.core.model.Page;
import com.belvenix.leaguer.biz.LeaguerInfoBiz;
import com.belvenix.leaguer.entity.LeaguerInfo;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderGoods;
import com.belvenix.order.service.OrderInfoService;
import com.belvenix.order.vo.WebOrderInfoVo;
import com.belvenix.product.car.biz.CarInfoBiz;
import com.belvenix.product.car.entity.CarInfo;
import com.belvenix.product.chartered.biz.CharteredLineBiz;
import com.belvenix.product.chartered.entity.CharteredLine;
import com.belvenix.product.combo.biz.WebComboInfoBiz;
import com.belvenix.product.combo.entity.WebComboInfo;
import com.belvenix.product.goodsguide.biz.GoodsGuideBiz;
import com.belvenix.product.goodsguide.entity.GoodsGuide;
import com.belvenix.product.hotel.biz.HotelInfoBiz;
import com.belvenix.product.hotel.entity.HotelInfo;
import com.belvenix.product.repast.biz.EateryInfoBiz;
import com.belvenix.product.repast.entity.EateryInfo;
import com.belvenix.product.route.biz.RouteInfoBiz;
import com.belvenix.product.route.entity.RouteInfo;
import com.belvenix.product.shop.biz.ShopInfoBiz;
import com.belvenix.product.shop.biz.ShopMdseBiz;
import com.belvenix.product.shop.entity.ShopInfo;
import com.belvenix.product.shop.entity.ShopMdse;
import com.belvenix.product.skipark.biz.OrderSkiTicketBiz;
import com.belvenix.product.skipark.biz.SkiParkInfoBiz;
import com.belvenix.product.skipark.entity.OrderSkiTicket;
import com.belvenix.product.skipark.entity.SkiParkInfo;
import com.belvenix.product.ticket.biz.ParkInfoBiz;
import com.belvenix.product.ticket.entity.ParkInfo;
import com.belvenix.product.zyx.biz.WebZyxInfoBiz;
import com.belvenix.product.zyx.entity.WebZyxInfo;
import com.belvenix.ratecode.biz.RatecodeBiz;
import com.belvenix.ratecode.entity.Ratecode;
import com.belvenix.relate.comment.biz.CommentBiz;
import com.belvenix.sys.param.biz.SysParamBiz;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Order business bean registered as "orderInfoBiz". It builds the member-facing order list by
 * combining paged order queries with product, goods, comment and parameter lookups.
 */
@Service("orderInfoBiz")
public class OrderInfoBiz extends OrderInfoService{

	@Autowired
	private OrderDetailBiz orderDetailBiz;

	@Autowired
	private LeaguerInfoBiz leaguerInfoBiz;
	
	@Autowired
	private CommentBiz commentBiz;

	@Autowired
	private HotelInfoBiz hotelInfoBiz;

	@Autowired
	private ParkInfoBiz parkInfoBiz;

	@Autowired
	private RatecodeBiz ratecodeBiz;

	@Autowired
	private WebComboInfoBiz webComboInfoBiz;
	
	@Autowired
	private SysParamBiz sysParamBiz;

	@Autowired
	private EateryInfoBiz eateryInfoBiz;
	
	@Autowired
	private ShopInfoBiz shopInfoBiz;
	
	@Autowired
	private ShopMdseBiz shopMdseBiz;
	
	@Autowired
	private OrderGoodsBiz orderGoodsBiz;

	@Autowired
	private RouteInfoBiz routeInfoBiz;

	@Autowired
	private CarInfoBiz carInfoBiz;

	@Autowired
	private WebZyxInfoBiz webZyxInfoBiz;

	@Autowired
	private CharteredLineBiz charteredLineBiz;

	@Autowired
	private GoodsGuideBiz goodsGuideBiz;

	@Autowired
	private SkiParkInfoBiz skiParkInfoBiz;

	@Autowired
	private OrderSkiTicketBiz orderSkiTicketBiz;

	/**
	 * Returns one page of a member's orders. They can be filtered by order number, contact mobile,
	 * business type and a display status code from "0" to "5". Each row is filled in place with
	 * model code, image, shop shipping data, ski time, comment and audit flags, and then the same
	 * DataGrid is returned.
	 */
	public DataGrid<WebOrderInfoVo> getMyOrder(String orderNo, String tele, Long buyerId, String orderStatus,
											   String businessType, Integer currPage, Integer pageSize) {
		// buyerId, currPage and pageSize are required. orderNo, tele, businessType and orderStatus
		// are optional; a blank value adds no filter.
		if(null == buyerId || null == currPage || null == pageSize){
			throw new BusinessException("参数有误！");
		}
		// The buyer must exist as a member record before any order query runs.
		LeaguerInfo leaguerInfo = leaguerInfoBiz.get(buyerId);
		if(null == leaguerInfo){
			throw new BusinessException("用户不存在！");
		}
		WebOrderInfoVo webOrderInfoVo = new WebOrderInfoVo();
			// Every paging call below receives a query object with this buyer id set.
			webOrderInfoVo.setBuyerId(buyerId);

		if(StringUtils.isNotBlank(businessType)){webOrderInfoVo.setOrderType(businessType);}
		if(StringUtils.isNotBlank(orderNo)){webOrderInfoVo.setOrderNo(orderNo);}
		// The tele argument is matched against the order's link mobile.
		if(StringUtils.isNotBlank(tele)){webOrderInfoVo.setLinkMobile(tele);}
		// currPage is applied through setPage after the Page is built.
		Page page = new Page(0,pageSize);
		page.setPage(currPage);
		// The express-type map is loaded once per call and shared by every row in every branch, so
		// the parameter lookup is not repeated for each order.
		Map<String,Object> expressType = sysParamBiz.changeMap(SysParamEnum.EXPRESS_TYPE.getKey());
		if(StringUtils.isNotBlank(orderStatus)){
			switch(orderStatus){
				// Unpaid view: filters on the WAIT pay status and uses the same paging query as
				// the general listing.
				case "0"://待付款
					webOrderInfoVo.setPayStatus(PayStatusEnum.WAIT.getKey());
					DataGrid<WebOrderInfoVo> vo1 = pageMyOrderVo(webOrderInfoVo,page);
					vo1.getRows().forEach(temp -> {
						// The row is labelled with the status code that was requested, not one
						// computed from the order itself.
						temp.setOrderStatus("0");
						// Each row costs one detail query plus one or more product lookups, so the
						// work grows with the page size.
						List<OrderDetail> details = orderDetailBiz.listByOrderNo(temp.getOrderNo());
						// Combo orders are resolved through the rate id on the order row, not
						// through its details. In this branch both the rate code and the combo
						// entity must exist before their fields can be read.
						if(StringUtils.equals(temp.getOrderType(), ProductEnum.Primary.COMBO.value())){//联票
							Ratecode rateCode = ratecodeBiz.get(temp.getRateId());
							temp.setModelCode(rateCode.getModelCode());
							temp.setImgUrl(webComboInfoBiz.getEntityByCode(rateCode.getModelCode(),rateCode.getRateCode(),temp.getCorpCode()).getLinkImg());
						}else if(StringUtils.equals(temp.getOrderType(), ProductEnum.Primary.PARK.getValue())){//门票                                      //景区门票
							// Only the first order detail decides which product record is shown.
							// An order with no details throws IndexOutOfBoundsException here, and
							// the park record must exist for the next line to read it.
							ParkInfo parkInfo = parkInfoBiz.get(details.get(0).getModelDependId());
							temp.setModelCode(parkInfo.getGoodsCode());
							temp.setImgUrl(parkInfo.getLinkImg());
						}else if(StringUtils.equals(temp.getOrderType(), ProductEnum.Primary.HOTEL.getValue())){//酒店
							HotelInfo hotelInfo = hotelInfoBiz.get(details.get(0).getModelDependId());
							temp.setModelCode(hotelInfo.getGoodsCode());
							temp.setImgUrl(hotelInfo.getLinkImg());
						}else if(StringUtils.equals(temp.getOrderType(), ProductEnum.Primary.SHOP.value())){//商城
							ShopInfo shopInfo = shopInfoBiz.get(details.get(0).getModelDependId());
							// The shop image comes from the merchandise record, found by the first
							// detail's model code. The model code comes from the shop record,
							// found by its depend id.
							ShopMdse shopMdse = shopMdseBiz.getEntityByModelCode(details.get(0).getModelCode());
							OrderGoods orderGoods = orderGoodsBiz.getByOrderNo(temp.getOrderNo());
							temp.setModelCode(shopInfo.getGoodsCode());
							temp.setImgUrl(shopMdse.getLinkImg());
							temp.setSendType(orderGoods.getSendType());
							//配送方式：快递配送
							if(Objects.equals(GoodsSendTypeEnum.EXPRESS.getKey(),orderGoods.getSendType())){
								temp.setSendStatus(SendStatusEnum.getValue(orderGoods.getStatus()));
								temp.setExpressNo(orderGoods.getExpressNo());
								if(StringUtils.isNotBlank(orderGoods.getExpressType())){
									// The stored express type is used as a key into the
									// EXPRESS_TYPE parameter map. A key with no entry leaves the
									// displayed express type null, and the map's values must be
									// strings because of the cast.
									temp.setExpressType((String) expressType.get(orderGoods.getExpressType()));
								}
							}
						}else if(StringUtils.equals(temp.getOrderType(), ProductEnum.Primary.EATERY.value())){//餐厅
							EateryInfo eateryInfo = eateryInfoBiz.get(details.get(0).getModelDependId());
							temp.setModelCode(eateryInfo.getGoodsCode());
							temp.setImgUrl(eateryInfo.getLinkImg());
						}else if(StringUtils.equals(temp.getOrderType(), ProductEnum.Primary.ROUTE.value())){//研学游
							RouteInfo routeInfo = routeInfoBiz.get(details.get(0).getModelDependId());
							// Route records are checked with AssertUtil.notNull before their
							// fields are read. The free-travel, charter-line and ski-park branches
							// do the same.
							AssertUtil.notNull(routeInfo, "研学游信息不存在");

							// For route orders the pcImg field is shown as the image, not linkImg.
							temp.setImgUrl(routeInfo.getPcImg());
							temp.setModelCode(routeInfo.getGoodsCode());
						}else if(StringUtils.equals(temp.getOrderType(), ProductEnum.Primary.ZYX.value())){//自由行
							// Free-travel orders find their product by the detail's model id, not
							// by the depend id that park, hotel, shop, eatery, route, charter and
							// ski orders use.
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

							// The ski ticket belongs to the first detail and is optional; without
							// one the ski time stays unset. It is fetched before the ski park
							// check, so this lookup runs even when the park record is missing.
							OrderSkiTicket orderSkiTicket = orderSkiTicketBiz.getByOrderDetailId(details.get(0).getId());
							if(orderSkiTicket!=null){
								temp.setSkiTime(orderSkiTicket.getSkiTime());
							}
							AssertUtil.notNull(skiParkInfo, "滑雪场不存在");

							temp.setImgUrl(skiParkInfo.getLinkImg());
							temp.setModelCode(skiParkInfo.getGoodsCode());
						}
						// The comment and audit flags are set on every row, including order types
						// that none of the branches above match. Such rows get these flags and
						// their status label but no model code or image.
						temp.setComment(commentBiz.checkIsCommentByOrderNo(temp.getOrderNo()));
						temp.setIsAudit(orderIsAudit(temp.getOrderNo()));
					});
					return vo1;
				case "1"://待消费
					// Not-yet-consumed view: requires the PAID pay status and uses its own paging
					// query.
					webOrderInfoVo.setPayStatus(PayStatusEnum.PAID.getKey());
					DataGrid<WebOrderInfoVo> vo2 = pageNotConsumed(webOrderInfoVo,page);
					vo2.getRows().forEach(temp -> {
						temp.setOrderStatus("1");
						List<OrderDetail> details = orderDetailBiz.listByOrderNo(temp.getOrderNo());
						if(StringUtils.equals(temp.getOrderType(), ProductEnum.Primary.COMBO.value())){//联票
							Ratecode rateCode = ratecodeBiz.get(temp.getRateId());
							temp.setModelCode(rateCode.getModelCode());
							// Unlike the other status branches, this one tolerates a missing combo
							// entity and returns the row without an image.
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
							// From this view on, send status and express number are copied
							// whatever the send type is; only the "0" branch limits them to
							// express delivery. Every shop order here needs its goods record.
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
					// Finished view: no pay status is set here, so which orders qualify is left to
					// pageFinished.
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
					// Full-refund view: as with the finished view, pageRefundAll alone decides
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
					// The cancelled view filters on stored order status "3" but labels every
					// returned row "4". The query object and the rows share the orderStatus field,
					// so keep the filter value and the display value apart when changing either
					// one.
					webOrderInfoVo.setOrderStatus("3");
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
					// Awaiting-confirmation view: pageNotConfirm alone decides which orders
					// qualify.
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
				// A non-blank status code outside "0" to "5" is not rejected. It falls through to
				// the general listing below, just as a blank code does.
				default:
					break;
			}
		}
		// This general listing leaves fields unset when a combo, park, hotel, shop or eatery
		// record is missing. Route, free-travel, charter-line, company and guide orders still need
		// their record to exist. It is also the only path with branches for COMPANY and GUIDE
		// orders.
		DataGrid<WebOrderInfoVo> vo = pageMyOrderVo(webOrderInfoVo,page);
		vo.getRows().forEach(temp -> {
			// On this path no status code was chosen, so each row's display status is worked out
			// from its own order number. Rows in different states can appear on the same page.
			temp.setOrderStatus(getShowOrderStatus(temp.getOrderNo()));
			temp.setIsAudit(orderIsAudit(temp.getOrderNo()));
			List<OrderDetail> details = orderDetailBiz.listByOrderNo(temp.getOrderNo());
			if(StringUtils.equals(temp.getOrderType(), ProductEnum.Primary.COMBO.value())){//联票
				Ratecode rateCode = ratecodeBiz.get(temp.getRateId());
				temp.setModelCode(rateCode.getModelCode());
				// In the general listing the combo entity may be missing. The model code is still
				// taken from the rate code, and only the image is skipped.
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
				// Here the goods record is found through the first detail's order number and may
				// be missing. If it is, the send status, send type and express fields all stay
				// unset.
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
				// Company orders are backed by a car record, looked up by the detail's model id.
				CarInfo carInfo = carInfoBiz.get(details.get(0).getModelId());
				AssertUtil.notNull(carInfo, "车辆信息不存在");

				temp.setImgUrl(carInfo.getLinkImg());
				temp.setModelCode(carInfo.getModelCode());
			}else if(StringUtils.equals(temp.getOrderType(), ProductEnum.Primary.GUIDE.value())){//导游
				// Guide orders find their record by the detail's model id, and it is checked
				// before use.
				GoodsGuide goodsGuide = goodsGuideBiz.get(details.get(0).getModelId());
				AssertUtil.notNull(goodsGuide, "导游信息不存在");

				temp.setImgUrl(goodsGuide.getLinkImg());
				temp.setModelCode(goodsGuide.getModelCode());
			}
			temp.setComment(commentBiz.checkIsCommentByOrderNo(temp.getOrderNo()));
		});
		return vo;
	}
}
