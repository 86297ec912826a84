/*
 * Builds and saves the records that hang beneath a booking's order detail through the injected biz
 * services: one model row per purchased unit, optionally carrying a visitor's identity, plus
 * hotel, route, team-price and sync-log rows. It also checks booking dates and travel-agency
 * limits, and prices tickets and hotel rooms. It turns saved trade barcodes into print views whose
 * template text is filled by getTktFaceByBarCode and convertListToHn. The only shared state is the
 * injected services and the Redis template. Methods named pack leave rows unsaved in at least one
 * branch, and the sync packers chain: packSyncOrderDetail reads the order's id and packSyncBarCode
 * reads both.
 */
package com.belvenix.order.handler;

import com.google.common.collect.Lists;
import com.belvenix.admin.entity.UserInfo;
import com.belvenix.base.facade.ProductInfoFacade;
import com.belvenix.common.constants.ratecode.ProductPriceConstants;
import com.belvenix.common.enums.OrderTeamTypeEnum;
import com.belvenix.common.enums.RealNameCheckedTypeEnum;
import com.belvenix.common.enums.WayTypeEnum;
import com.belvenix.common.enums.esb.DefaultEnum;
import com.belvenix.common.enums.order.CheckTypeEnum;
import com.belvenix.common.enums.order.OrderAccountTypeEnum;
import com.belvenix.common.enums.order.OrderStatusEnum;
import com.belvenix.common.enums.order.OrderTypeEnum;
import com.belvenix.common.enums.order.PrintFlagEnum;
import com.belvenix.common.enums.order.RefundStatusEnum;
import com.belvenix.common.enums.order.SaleTypeEnum;
import com.belvenix.common.enums.order.TradeTypeEnum;
import com.belvenix.common.enums.order.XTicketKindEnum;
import com.belvenix.common.enums.pay.PayStatusEnum;
import com.belvenix.common.enums.pay.PayTypeEnum;
import com.belvenix.common.enums.product.ProductEnum;
import com.belvenix.common.enums.sysparam.SysParamEnum;
import com.belvenix.common.helper.CodeHelper;
import com.belvenix.common.util.TxtUtil;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.coupon.biz.CouponDetailBiz;
import com.belvenix.gate.api.OrderToDXService;
import com.belvenix.order.biz.OrderDetailBiz;
import com.belvenix.order.biz.OrderDetailModelBiz;
import com.belvenix.order.biz.OrderDetailTeamBiz;
import com.belvenix.order.biz.OrderHotelBiz;
import com.belvenix.order.biz.OrderHotelDailyPriceBiz;
import com.belvenix.order.biz.OrderInfoBiz;
import com.belvenix.order.biz.OrderOperateBiz;
import com.belvenix.order.biz.OrderOptLogBiz;
import com.belvenix.order.biz.OrderRefundBiz;
import com.belvenix.order.biz.OrderRefundDetailBiz;
import com.belvenix.order.biz.OrderRouteBiz;
import com.belvenix.order.biz.OrderSyncBiz;
import com.belvenix.order.dto.DxOrderRefundDto;
import com.belvenix.order.dto.LinkManDTO;
import com.belvenix.order.dto.OrderDetailModelDto;
import com.belvenix.order.dto.OrderParamsDTO;
import com.belvenix.order.dto.PreOrderProductDetailDTO;
import com.belvenix.order.dto.RealNameDTO;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderDetailModel;
import com.belvenix.order.entity.OrderDetailTeam;
import com.belvenix.order.entity.OrderHotel;
import com.belvenix.order.entity.OrderHotelDailyPrice;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.OrderOperate;
import com.belvenix.order.entity.OrderRefundDetail;
import com.belvenix.order.entity.OrderRoute;
import com.belvenix.order.entity.OrderSync;
import com.belvenix.order.factory.OrderFactory;
import com.belvenix.order.factory.PwOrderFactory;
import com.belvenix.order.service.ThirdPartyOrderService;
import com.belvenix.product.car.biz.CarCompanyBiz;
import com.belvenix.product.chartered.biz.CharteredLineBiz;
import com.belvenix.product.dailystock.biz.RouteDailyStockBiz;
import com.belvenix.product.hotel.biz.HotelInfoBiz;
import com.belvenix.product.hotel.entity.HotelRoom;
import com.belvenix.product.repast.biz.EateryInfoBiz;
import com.belvenix.product.route.biz.RouteInfoBiz;
import com.belvenix.product.route.entity.RoutePlan;
import com.belvenix.product.shop.biz.ShopInfoBiz;
import com.belvenix.product.ticket.biz.ParkInfoBiz;
import com.belvenix.product.ticket.biz.ParkTicketBiz;
import com.belvenix.product.zyx.biz.WebZyxInfoBiz;
import com.belvenix.pwb.api.PwbService;
import com.belvenix.pwb.biz.TktModelParamBiz;
import com.belvenix.pwb.biz.TktParkZoneBiz;
import com.belvenix.pwb.biz.TktTicketModelBiz;
import com.belvenix.pwb.dto.LinkManDto;
import com.belvenix.pwb.dto.OrderDetailDto;
import com.belvenix.pwb.entity.TktModelParam;
import com.belvenix.pwb.entity.TktParkZone;
import com.belvenix.pwb.entity.TktPos;
import com.belvenix.pwb.entity.TktTicketModel;
import com.belvenix.pwb.entity.TktTradeBarcode;
import com.belvenix.pwb.vo.TradeBarcodeVo;
import com.belvenix.ratecode.biz.ProductDailyStockBiz;
import com.belvenix.ratecode.biz.ProductPriceBiz;
import com.belvenix.ratecode.biz.RatecodeBiz;
import com.belvenix.ratecode.entity.ProductPrice;
import com.belvenix.springmvc.cache.LeaguerHelper;
import com.belvenix.springmvc.cache.UserHelper;
import com.belvenix.sys.param.biz.SysParamBiz;
import com.xiaoleilu.hutool.date.DateTime;
import com.xiaoleilu.hutool.date.DateUnit;
import com.xiaoleilu.hutool.date.DateUtil;
import com.xiaoleilu.hutool.util.BeanUtil;
import com.xiaoleilu.hutool.util.StrUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;

/**
 * 描述: 订单处理类
 *
 */
@Component
public class OrderHandler {

    /**
     * Traces barcode saving and ticket-face assembly, including the full rendered template text
     * after each substitution stage.
     */
    private static final Logger log = LoggerFactory.getLogger(OrderHandler.class);

    @Autowired
    protected SysParamBiz  sysParamBiz;

    @Autowired
    protected CodeHelper codeHelper;

    @Autowired
    protected OrderOperateBiz orderOperateBiz;

    @Autowired
    protected OrderSyncBiz orderSyncBiz;

    /* 景点拓展表 */
    @Autowired
    protected ParkInfoBiz parkInfoBiz;

    /* 票面拓展表 */
    @Autowired
    protected ParkTicketBiz parkTicketBiz;

    /* 酒店拓展表 */
    @Autowired
    protected HotelInfoBiz hotelInfoBiz;

    /* 餐饮拓展表 */
    @Autowired
    protected EateryInfoBiz eateryInfoBiz;

    @Autowired
    protected WebZyxInfoBiz webZyxInfoBiz;

    /* 线路拓展表 */
    @Autowired
    protected RouteInfoBiz routeInfoBiz;

    /* 购物拓展表 */
    @Autowired
    protected ShopInfoBiz shopInfoBiz;

    /* 包团拓展表 */
    @Autowired
    protected CharteredLineBiz charteredLineBiz;

    /* 车辆拓展表 */
    @Autowired
    protected CarCompanyBiz carCompanyBiz;

    /* 订单操作表 */
    @Autowired
    protected OrderOptLogBiz orderOptLogBiz;

    /* 产品费率code信息 */
    @Autowired
    protected RatecodeBiz ratecodeBiz;

    @Autowired
    protected OrderDetailModelBiz orderDetailModelBiz;

    /**
     * Supplies numbers to the sync packers: newGenerateOrderNo with prefix "B" for order and
     * detail numbers, generateOrderNo for the pay order number.
     */
    @Autowired
    protected OrderFactory orderFactory;

    @Autowired
    protected LeaguerHelper leaguerHelper;

    @Autowired
    protected CouponDetailBiz couponDetailBiz;

    /**
     * Price source in two ways here: getOrderSettleSum lists daily prices for a room code over a
     * date range, and getTktPrice resolves a product by rate code and then asks for its price on
     * one day.
     */
    @Autowired
    protected ProductPriceBiz productPriceBiz;

    @Autowired
    protected ProductDailyStockBiz productDailyStockBiz;

    @Autowired
    protected RouteDailyStockBiz routeDailyStockBiz;

    @Autowired
    protected OrderInfoBiz orderInfoBiz;

    @Autowired
    protected OrderDetailBiz orderDetailBiz;

    /**
     * Generates a barcode per real-name leisure visitor in packXxsdOrderTicketModel, keyed by the
     * detail's corp code, when the detail's print type is PRINT_TYPE_1.
     */
    @Autowired
    protected PwOrderFactory pwOrderFactory;

    @Autowired
    protected ProductInfoFacade productInfoFacade;

    @Autowired
    protected OrderRefundBiz orderRefundBiz;

    @Autowired
    protected OrderHotelBiz orderHotelBiz;

    @Autowired
    protected OrderRefundDetailBiz orderRefundDetailBiz;

    @Autowired
    protected ThirdPartyOrderService thirdPartyOrderService;

    @Autowired
    protected OrderToDXService orderToDXService;

    @Autowired
    private OrderRouteBiz orderRouteBiz;

    @Autowired
    protected UserHelper userContext;

    @Autowired
    private OrderHotelDailyPriceBiz orderHotelDailyPriceBiz;

    /**
     * Remote ticketing service; saveTktTradeBarcode hands it the barcode record as a string map.
     */
    @Autowired
    private PwbService pwbService;

    /**
     * Team pricing rows per order detail: saveOrderDetailTeam writes them, and backBarcodes reads
     * the unit price back by detail number for web sales.
     */
    @Autowired
    private OrderDetailTeamBiz orderDetailTeamBiz;

    /**
     * Print templates, loaded by print model id in getTktFaceByBarCode.
     */
    @Autowired
    private TktModelParamBiz tktModelParamBiz;

    /**
     * Resolves park ids to park names, both for a ticket's checkpoint list and for the park a POS
     * belongs to.
     */
    @Autowired
    private TktParkZoneBiz tktParkZoneBiz;

    /**
     * Loads the ticket model for each barcode's rate code in backBarcodes.
     */
    @Autowired
    private TktTicketModelBiz tktTicketModelBiz;

    /**
     * Raw template; packXxsdOrderTicketModel stores whole OrderDetailModel objects in it, so how
     * they are written depends on the serializer the template is configured with.
     */
    @Autowired
    private RedisTemplate redisTemplate;

    /**
     * Builds the operate record from the three values and returns what the biz save returns, so
     * the caller receives the saved instance rather than the one built here.
     */
    public OrderOperate saveOrderOperate(String orderNo, String operateType, Date operateTime) {

        OrderOperate orderOperate = new OrderOperate(orderNo, operateType, operateTime);
        return orderOperateBiz.save(orderOperate);

    }

    /**
     * Queues a sync record for the order: the constructor gets the order id and number, two nulls,
     * a zero counter and fixed status flags, with the channel upper-cased; a null channel throws
     * NullPointerException before anything is inserted.
     */
    public void insertOrderSync(OrderInfo orderInfo, String syncChannel, String bsnType) {
        orderSyncBiz.insert(new OrderSync(orderInfo.getId(), orderInfo.getOrderNo(), null, null, 0L, "1", bsnType, "0", syncChannel.toUpperCase()));
    }

    /**
     * Same record as the three-argument overload plus the model depend id, but here the channel is
     * stored exactly as passed, with no upper-casing, so "abc" and "ABC" end up as different
     * channel values.
     */
    public void insertOrderSync(OrderInfo orderInfo, String syncChannel, String bsnType, Long modelDependId) {
        OrderSync orderSync = new OrderSync(orderInfo.getId(), orderInfo.getOrderNo(), null, null, 0L, "1", bsnType, "0", syncChannel);
        orderSync.setModelDependId(modelDependId);
        orderSyncBiz.insert(orderSync);
    }

    /**
     * Pass-through to the operation log biz; title, detail number and content are stored as given
     * against the order and the operator id.
     */
    public void saveOrderOpt(String title, OrderInfo orderInfo, String orderDetailNo, String content, Long opId) {
        orderOptLogBiz.saveOrderOptLog(title, orderInfo, orderDetailNo, content, opId);
    }

    /**
     * Creates and saves one ticket model row per unit of the detail's amount and returns them in
     * save order. In real-name mode visitor i fills row i, so the list needs at least amount
     * entries or get throws IndexOutOfBoundsException; a null list is refused first with a
     * BusinessException. Rows are saved one at a time, so a failure partway leaves the earlier
     * rows saved unless an enclosing transaction rolls them back.
     */
    public List<OrderDetailModel> saveOrderTicketModel(List<RealNameDTO> visitorList, Date beginDate, boolean realNameFlag, OrderDetail tempDetail) {
        List<OrderDetailModel> detailModels = new ArrayList<>();
        if (realNameFlag) {
            if (visitorList == null) {
                throw new BusinessException("实名制信息为空！");
            }
            for (int index = 0; index < tempDetail.getAmount(); index++) {
                // Visitors are matched purely by position; entries beyond the detail's amount are
                // ignored, and an amount of zero saves nothing and returns an empty list.
                RealNameDTO link = visitorList.get(index);
                // In this branch the fourth constructor argument is the detail's rate name; the
                // non-real-name branch below passes the detail's order info text in that slot
                // instead.
                OrderDetailModel orderDetailModel = new OrderDetailModel(tempDetail.getOrderNo(),
                        tempDetail.getId(),
                        tempDetail.getOrderDetailNo(),
                        tempDetail.getRateName(),
                        tempDetail.getModelCode(),
                        ProductEnum.Second.TICKET.getValue(),
                        tempDetail.getPrice(),
                        beginDate,
                        link.getName(),
                        link.getPhone(),
                        link.getCardType(),
                        link.getIdCard(),
                        RealNameCheckedTypeEnum.CHECKED_0.getKey(), SysParamEnum.BASE_STATUS_FALSE.getKey());
                orderDetailModel.setMainIdcardType(link.getIdType());
                // The main id number is upper-cased, so a visitor without an id number throws
                // NullPointerException here, after the rows for earlier visitors were already
                // saved.
                orderDetailModel.setMainIdcard(link.getIdNo().toUpperCase());
                orderDetailModel.setConfirmFlag(SysParamEnum.BASE_STATUS_FALSE.getKey());
                orderDetailModel.setCheckType(CheckTypeEnum.NO_CANCEL.getKey());

                OrderDetailModel detail = orderDetailModelBiz.save(orderDetailModel);
                detailModels.add(detail);
            }
        } else {
            // Non-real-name rows carry empty strings, not nulls, for name, phone, card type and id
            // card, and are saved with the same unconfirmed, no-cancel state as the real-name
            // rows.
            for (int index = 0; index < tempDetail.getAmount(); index++) {
                OrderDetailModel orderDetailModel = new OrderDetailModel(tempDetail.getOrderNo(),
                        tempDetail.getId(),
                        tempDetail.getOrderDetailNo(),
                        tempDetail.getOrderInfo(),
                        tempDetail.getModelCode(),
                        ProductEnum.Second.TICKET.getValue(),
                        tempDetail.getPrice(),
                        beginDate,
                        "",
                        "",
                        "",
                        "",
                        RealNameCheckedTypeEnum.CHECKED_0.getKey(),
                        SysParamEnum.BASE_STATUS_FALSE.getKey());
                orderDetailModel.setConfirmFlag(SysParamEnum.BASE_STATUS_FALSE.getKey());
                orderDetailModel.setCheckType(CheckTypeEnum.NO_CANCEL.getKey());
                OrderDetailModel detail = orderDetailModelBiz.save(orderDetailModel);

                detailModels.add(detail);
            }

        }

        return detailModels;
    }

    /*打包*/
    public List<OrderDetailModel> packOrderTicketModel(List<RealNameDTO> visitorList, Date beginDate, boolean realNameFlag, OrderDetail tempDetail) {
        List<OrderDetailModel> detailModels = new ArrayList<>();
        if (realNameFlag) {
            if (visitorList == null) {
                throw new BusinessException("实名制信息为空！");
            }
            for (int index = 0; index < tempDetail.getAmount(); index++) {
                RealNameDTO link = visitorList.get(index);
                // The id argument is the visitor's id number upper-cased, so a null id number
                // throws NullPointerException; unlike saveOrderTicketModel, the raw id card value
                // is not used here.
                OrderDetailModel orderDetailModel = new OrderDetailModel(tempDetail.getOrderNo(),
                        tempDetail.getId(),
                        tempDetail.getOrderDetailNo(),
                        tempDetail.getOrderInfo(),
                        tempDetail.getModelCode(),
                        ProductEnum.Primary.CINEMA.getValue(),
                        tempDetail.getPrice(),
                        beginDate,
                        link.getName(),
                        link.getPhone(),
                        link.getCardType(),
                        link.getIdNo().toUpperCase(),
                        SysParamEnum.BASE_STATUS_FALSE.getKey(), null);
                // Checked state is set to CHECKED_0 after construction; the constructor's slot for
                // it receives the false status key in this call.
                orderDetailModel.setChecked(RealNameCheckedTypeEnum.CHECKED_0.getKey());
                orderDetailModel.setConfirmFlag(SysParamEnum.BASE_STATUS_FALSE.getKey());
                OrderDetailModel detail = orderDetailModelBiz.save(orderDetailModel);

                detailModels.add(detail);
            }
        } else {
            for (int index = 0; index < tempDetail.getAmount(); index++) {
                OrderDetailModel detail = new OrderDetailModel(tempDetail.getOrderNo(),
                        tempDetail.getId(),
                        tempDetail.getOrderDetailNo(),
                        tempDetail.getOrderInfo(),
                        tempDetail.getModelCode(),
                        ProductEnum.Primary.CINEMA.getValue(),
                        tempDetail.getPrice(),
                        beginDate,
                        null,
                        null,
                        null,
                        null,
                        RealNameCheckedTypeEnum.CHECKED_0.getKey(),
                        null);
                // Unsaved rows start confirmed and cancellable on issue, whereas the saved
                // real-name rows in the branch above stay unconfirmed with no check type set here.
                detail.setConfirmFlag(SysParamEnum.BASE_STATUS_TRUE.getKey());
                detail.setCheckType(CheckTypeEnum.ISSUE_CANCEL.getKey());

                // Timestamps and users are filled by hand, since rows in this branch never pass
                // through orderDetailModelBiz.save.
                detail.setCreateTime(new Date());
                detail.setModifyTime(new Date());
                detail.setCreateBy(tempDetail.getCreateBy());
                detail.setModifyBy(tempDetail.getModifyBy());

                detailModels.add(detail);
            }
        }
        return detailModels;
    }

    /**
     * Saves one guide model per unit, priced at the detail's unit price and dated at the detail's
     * start date; no visitor data is attached and an amount of zero returns an empty list.
     */
    public List<OrderDetailModel> saveOrderGoodsGuideModel(OrderDetail tempDetail) {
        List<OrderDetailModel> detailModels = new ArrayList<>();
        for (int index = 0; index < tempDetail.getAmount(); index++) {
            OrderDetailModel detail = orderDetailModelBiz.save(new OrderDetailModel(tempDetail.getOrderNo(),
                    tempDetail.getId(),
                    tempDetail.getOrderDetailNo(),
                    tempDetail.getOrderInfo(),
                    tempDetail.getModelCode(),
                    ProductEnum.Primary.GUIDE.getValue(),
                    tempDetail.getPrice(),
                    tempDetail.getStartDate(),
                    null,
                    null,
                    null,
                    null,
                    SysParamEnum.BASE_STATUS_FALSE.getKey(), null));
            detailModels.add(detail);
        }
        return detailModels;

    }

    /**
     * Nights are the whole-day difference between begin and end as computed by DateUtil.between,
     * and the room count is nights times rooms bought. Example: begin and end three days apart
     * with buyAmount 2 give stayNum 3 and roomNum 6. A null buyAmount throws on unboxing, and
     * equal dates give zero nights and zero rooms.
     */
    public OrderHotel saveOrderHotel(Long buyAmount, Date begin, Date end, OrderDetail tempDetail) {
        OrderHotel orderHotel = new OrderHotel();
        orderHotel.setOrderDetailId(tempDetail.getId());
        orderHotel.setOrderDetailNo(tempDetail.getOrderDetailNo());
        orderHotel.setOrderNo(tempDetail.getOrderNo());
        orderHotel.setRoomNum(buyAmount * DateUtil.between(begin, end, DateUnit.DAY));
        orderHotel.setStayNum(DateUtil.between(begin, end, DateUnit.DAY));
        return orderHotelBiz.save(orderHotel);
    }

    /**
     * Saves one hotel model per unit of the detail, named and coded from the room and priced at
     * the given price, all sharing the one begin date passed in.
     */
    public void saveOrderHotelModel(Date beginDate, HotelRoom room, OrderDetail tempDetail, BigDecimal price) {
        for (int index = 0; index < tempDetail.getAmount(); index++) {
            orderDetailModelBiz.save(new OrderDetailModel(tempDetail.getOrderNo(),
                    tempDetail.getId(),
                    tempDetail.getOrderDetailNo(),
                    room.getModelName(),
                    room.getModelCode(),
                    ProductEnum.Primary.HOTEL.getValue(),
                    price,
                    beginDate,
                    null,
                    null,
                    null,
                    null,
                    SysParamEnum.BASE_STATUS_FALSE.getKey(), null));
        }
    }

    /**
     * Inserts a single daily price row for the detail at the given start time; each call covers
     * one date, so a multi-night stay needs one call per night.
     */
    public void saveOrderHotelDailyPrice(String orderNo, OrderDetail tempDetail, BigDecimal price, Date begin) {
        OrderHotelDailyPrice dailyPrice = new OrderHotelDailyPrice();
        dailyPrice.setOrderDetailId(tempDetail.getId());
        dailyPrice.setOrderDetailNo(tempDetail.getOrderDetailNo());
        dailyPrice.setOrderNo(orderNo);
        dailyPrice.setPrice(price);
        dailyPrice.setStartTime(begin);
        orderHotelDailyPriceBiz.insert(dailyPrice);
    }

    /**
     * Two pricing modes. When the room's price model equals the DAY price type key, daily prices
     * listed for the room code between the dates are summed and multiplied by rooms: prices 100
     * and 120 with 2 rooms give 440, and no listed prices give 0. Otherwise the fixed settlement
     * price is multiplied by the day difference plus one and by rooms: price 80, dates three days
     * apart, 2 rooms give 80 × 4 × 2 = 640.
     */
    public BigDecimal getOrderSettleSum(HotelRoom hotelRoom, Date beginDate, Date endDate, Long buyAmount) {
        if (Objects.equals(hotelRoom.getPriceModel(), String.valueOf(ProductPriceConstants.PriceType.DAY.getKey()))) {
            BigDecimal settleSum = productPriceBiz
                    .listProductPrice(hotelRoom.getModelCode(), beginDate, endDate)
                    .stream()
                    .map(ProductPrice::getPrice)
                    .reduce(BigDecimal.ZERO, BigDecimal::add)
                    .multiply(new BigDecimal(buyAmount));
            return settleSum;
        } else {
            // A room without a fixed settlement price totals zero rather than failing, so a zero
            // result can mean an unpriced room as well as a free one.
            if (Objects.isNull(hotelRoom.getPriceSettle())) {
                return BigDecimal.ZERO;
            }
            return hotelRoom.getPriceSettle()
                    .multiply(new BigDecimal(DateUtil.betweenDay(beginDate, endDate, true) + 1L))
                    .multiply(new BigDecimal(buyAmount));
        }
    }

    /**
     * Maps each refund detail to a refund DTO, copying order, detail and refund numbers and the
     * refund count, and expands the link-man field into model DTOs. That field holds model ids
     * separated by commas: "12" loads one model, "12,15" loads two in that order, and since
     * String.split drops trailing empty parts "12," loads only one. A non-numeric id throws
     * NumberFormatException; a null or empty field leaves the models list unset.
     */
    public List<DxOrderRefundDto> getDto(List<OrderRefundDetail> orderRefundDetails) {
        List<DxOrderRefundDto> orderRefundDTOS = new ArrayList<>();
        for (OrderRefundDetail orderRefundDetail : orderRefundDetails) {
            DxOrderRefundDto dxOrderRefundDTO = new DxOrderRefundDto();
            dxOrderRefundDTO.setOrderDetailNo(orderRefundDetail.getOrderDetailNo());
            dxOrderRefundDTO.setOrderNo(orderRefundDetail.getOrderNo());
            dxOrderRefundDTO.setRefundNum(orderRefundDetail.getRefundNum());
            dxOrderRefundDTO.setRefundNo(orderRefundDetail.getRefundNo());
            dxOrderRefundDTO.setRefundNo(orderRefundDetail.getRefundNo());
            dxOrderRefundDTO.setRefundNo(orderRefundDetail.getRefundNo());
            String linMans = orderRefundDetail.getLinkMans();
            if (StrUtil.isNotEmpty(linMans)) {
                List<OrderDetailModelDto> orderDetailModels = new ArrayList<>();
                if (!linMans.contains(",")) {
                    OrderDetailModel orderDetailModel = orderDetailModelBiz.get(Long.valueOf(linMans));
                    OrderDetailModelDto orderDetailModelDto = new OrderDetailModelDto();
                    // Hutool's BeanUtil copies properties by matching names, so DTO fields whose
                    // names have no counterpart on the entity stay empty.
                    BeanUtil.copyProperties(orderDetailModel, orderDetailModelDto);
                    orderDetailModels.add(orderDetailModelDto);
                } else {
                    for (String id : linMans.split(",")) {
                        OrderDetailModel orderDetailModel = orderDetailModelBiz.get(Long.valueOf(id));
                        OrderDetailModelDto orderDetailModelDto = new OrderDetailModelDto();
                        BeanUtil.copyProperties(orderDetailModel, orderDetailModelDto);
                        orderDetailModels.add(orderDetailModelDto);
                    }
                }
                dxOrderRefundDTO.setOrderDetailModels(orderDetailModels);
            }
            orderRefundDTOS.add(dxOrderRefundDTO);
        }


        return orderRefundDTOS;
    }

    /**
     * Saves a route row that carries only the detail id, detail number and order number, and
     * returns the saved row.
     */
    public OrderRoute saveOrderRouteModel(List<RealNameDTO> visitorList, Date beginDate, RoutePlan routePlan, OrderDetail detail) {
        OrderRoute orderRoute = new OrderRoute();
        orderRoute.setOrderDetailId(detail.getId());
        orderRoute.setOrderDetailNo(detail.getOrderDetailNo());
        orderRoute.setOrderNo(detail.getOrderNo());
        return orderRouteBiz.save(orderRoute);
    }

    /**
     * Sends the barcode record for one order detail to the remote ticketing service as a string
     * map. Values go through toString, so a null model id, order id, detail id, price, amount or
     * buyer id fails while the map is built. That failure, or any failure of the remote call, is
     * rethrown as a BusinessException whose message ends with the original message.
     */
    public void saveTktTradeBarcode(OrderInfo orderInfo, OrderDetail orderDetail) {
        log.info("开始进入保存条码记录的方法");
        try {
            OrderParamsDTO orderParamsDTO = new OrderParamsDTO();
            orderParamsDTO.setTouristType(OrderTeamTypeEnum.COMMON.getKey());
            Map<String, String> map = new HashMap<>();
            map.put("serviceCode", orderInfo.getServiceCode());
            map.put("ticketId", orderDetail.getModelId().toString());
            map.put("rateCode", orderDetail.getRateCode());
            map.put("rateName", orderDetail.getRateName());
            map.put("orderId", orderInfo.getId().toString());
            map.put("orderDetailId", orderDetail.getId().toString());
            // The client type sent is always the client account type key, whatever account type
            // the order itself has.
            map.put("clientType", SysParamEnum.ACC_TYPE_CLIENT.getKey());
            map.put("ticketModelPrice", orderDetail.getPrice().toString());
            map.put("ticketNoCount", orderDetail.getAmount().toString());
            map.put("name", orderInfo.getLinkName());
            map.put("certNo", orderInfo.getLinkIdcard());
            map.put("certType", "1");
            // Start and end are sent as text with seconds precision; a null date on the detail
            // would reach DateUtil.format.
            map.put("beginTime", DateUtil.format(orderDetail.getStartDate(), "yyyy-MM-dd HH:mm:ss"));
            map.put("endTime", DateUtil.format(orderDetail.getEndDate(), "yyyy-MM-dd HH:mm:ss"));
            map.put("remark", orderInfo.getRemark());
            // The order's buyer is sent as the seller id and seller name.
            map.put("sellerId", orderInfo.getBuyerId().toString());
            map.put("seller", orderInfo.getBuyerName());
            log.info("开始远程调用保存方法");
            //注意勿删map的属性
            pwbService.doSaveTradeBarCode(map);
            log.info("结束");
        } catch (Exception e) {
            e.printStackTrace();
            throw new BusinessException("保存检票条码记录失败,原因:" + e.getMessage());
        }
    }

    /**
     * Accepts today or later. The current time is cut down to midnight by formatting and
     * re-parsing it, so an order for today passes even though its midnight lies before now, while
     * yesterday is refused. The input must follow the yyyy-MM-dd pattern or parsing fails.
     */
    public void validDate(String date) {
        DateTime orderDate = DateUtil.parse(date, "yyyy-MM-dd");
        Date nowDate = new Date();
        String nowDateStr = DateUtil.format(nowDate, "yyyy-MM-dd");
        nowDate = DateUtil.parse(nowDateStr, "yyyy-MM-dd");
        if (orderDate.getTime() < nowDate.getTime()) {
            throw new BusinessException("预定日期不能晚于当前日期");
        }
    }

    /*实名制保存*/
    public List<OrderDetailModel> saveCinemaOrderTicketModel(List<RealNameDTO> visitorList,
                                                             Date beginDate,
                                                             boolean realNameFlag,
                                                             OrderDetail tempDetail,
                                                             TktTicketModel ticket,
                                                             String langType,
                                                             String checkType,
                                                             OrderInfo orderInfo) {
        // Saves one cinema model per unit and returns them in order. In real-name mode visitor i
        // fills row i, the list must cover the amount, and the price depends on the order's
        // account type. Window and machine orders store price 0 with the ticket model price as the
        // explained sum. Every other type stores the model price and a zero explained sum. The
        // non-real-name branch uses the detail's unit price with no such split.
        String accountType = orderInfo.getAccountType();
        List<OrderDetailModel> detailModels = new ArrayList<>();
        if (realNameFlag) {
            if (visitorList == null) {
                throw new BusinessException("实名制信息为空！");
            }
            for (int index = 0; index < tempDetail.getAmount(); index++) {
                RealNameDTO link = visitorList.get(index);
                OrderDetailModel orderDetailModel = new OrderDetailModel(tempDetail.getOrderNo(),
                        tempDetail.getId(),
                        tempDetail.getOrderDetailNo(),
                        tempDetail.getOrderInfo(),
                        tempDetail.getModelCode(),
                        ProductEnum.Primary.CINEMA.getValue(),
                        null,
                        beginDate,
                        link.getName(),
                        link.getPhone(),
                        link.getCardType(),
                        link.getIdNo().toUpperCase(),
                        SysParamEnum.BASE_STATUS_FALSE.getKey(), null);
                orderDetailModel.setConfirmFlag(SysParamEnum.BASE_STATUS_FALSE.getKey());

                // Example: a ticket priced 60 sold through a window or machine account gives price
                // 0 and explained sum 60; for a tourist or any other account type it gives price
                // 60 and explained sum 0.
                if (OrderAccountTypeEnum.WINDOW.getKey().equals(accountType)
                        || OrderAccountTypeEnum.MACHINE.getKey().equals(accountType)) {
                    orderDetailModel.setPrice(new BigDecimal(0));
                    orderDetailModel.setExplainSum(ticket.getPrice());
                } else if (OrderAccountTypeEnum.TOURIST.getKey().equals(accountType)) {
                    orderDetailModel.setPrice(ticket.getPrice());
                    orderDetailModel.setExplainSum(new BigDecimal(0));
                } else {
                    orderDetailModel.setPrice(ticket.getPrice());
                    orderDetailModel.setExplainSum(new BigDecimal(0));
                }

                orderDetailModel.setChecked(RealNameCheckedTypeEnum.CHECKED_0.getKey());
                // After construction the card fields take the raw id card value and card type, and
                // the main id takes the id number as given, while the constructor received the
                // upper-cased id number.
                orderDetailModel.setIdcardNo(link.getIdCard());
                orderDetailModel.setIdcardType(link.getCardType());
                orderDetailModel.setIdcardNo(link.getIdCard());
                orderDetailModel.setMainIdcardType(link.getIdType());
                orderDetailModel.setMainIdcard(link.getIdNo());
                orderDetailModel.setCheckType(CheckTypeEnum.NO_CANCEL.getKey());
                OrderDetailModel detail = orderDetailModelBiz.save(orderDetailModel);

                detailModels.add(detail);
            }
        } else {
            for (int index = 0; index < tempDetail.getAmount(); index++) {
                OrderDetailModel detail = orderDetailModelBiz.save(new OrderDetailModel(tempDetail.getOrderNo(),
                        tempDetail.getId(),
                        tempDetail.getOrderDetailNo(),
                        tempDetail.getOrderInfo(),
                        tempDetail.getModelCode(),
                        ProductEnum.Primary.CINEMA.getValue(),
                        tempDetail.getPrice(),
                        beginDate,
                        null,
                        null,
                        null,
                        null,
                        SysParamEnum.BASE_STATUS_FALSE.getKey(), null));
                detailModels.add(detail);
            }
        }

        return detailModels;
    }

    /*实名制打包*/
    public List<OrderDetailModel> packCinemaOrderTicketModel(List<RealNameDTO> visitorList,
                                                             Date beginDate,
                                                             boolean realNameFlag,
                                                             OrderDetail tempDetail,
                                                             TktTicketModel ticket,
                                                             String langType,
                                                             String checkType,
                                                             OrderInfo orderInfo) {
        // Same account-type split as saveCinemaOrderTicketModel, with two differences. The price
        // is the product's price on the order's start date, falling back to the ticket model
        // price. Real-name rows are only built, with audit fields from the order, and never saved
        // here, while non-real-name rows are saved at the detail's unit price.
        String accountType = orderInfo.getAccountType();
        // Resolved once before choosing a branch, so every unit in the call shares one price and
        // the lookup runs even when the non-real-name branch ends up using the detail's price.
        BigDecimal tktPrice = getTktPrice(ticket, orderInfo.getStartTime());
        List<OrderDetailModel> detailModels = new ArrayList<>();
        OrderDetailModel orderDetailModel;
        if (realNameFlag) {
            if (visitorList == null) {
                throw new BusinessException("实名制信息为空！");
            }
            for (int index = 0; index < tempDetail.getAmount(); index++) {
                RealNameDTO link = visitorList.get(index);
                orderDetailModel = new OrderDetailModel(tempDetail.getOrderNo(),
                        tempDetail.getId(),
                        tempDetail.getOrderDetailNo(),
                        tempDetail.getOrderInfo(),
                        tempDetail.getModelCode(),
                        ProductEnum.Primary.CINEMA.getValue(),
                        null,
                        beginDate,
                        link.getName(),
                        link.getPhone(),
                        link.getCardType(),
                        link.getIdNo().toUpperCase(),
                        SysParamEnum.BASE_STATUS_FALSE.getKey(), null);
                orderDetailModel.setConfirmFlag(SysParamEnum.BASE_STATUS_FALSE.getKey());

                // Example: a day price of 45 on a machine order gives each row price 0 and
                // explained sum 45; the same row on a tourist order gives price 45 and explained
                // sum 0.
                if (OrderAccountTypeEnum.WINDOW.getKey().equals(accountType)
                        || OrderAccountTypeEnum.MACHINE.getKey().equals(accountType)) {
                    orderDetailModel.setPrice(new BigDecimal(0));
                    orderDetailModel.setExplainSum(tktPrice);
                } else if (OrderAccountTypeEnum.TOURIST.getKey().equals(accountType)) {
                    orderDetailModel.setPrice(tktPrice);
                    orderDetailModel.setExplainSum(new BigDecimal(0));
                } else {
                    orderDetailModel.setPrice(tktPrice);
                    orderDetailModel.setExplainSum(new BigDecimal(0));
                }

                orderDetailModel.setChecked(RealNameCheckedTypeEnum.CHECKED_0.getKey());
                orderDetailModel.setIdcardNo(link.getIdCard());
                orderDetailModel.setIdcardType(link.getCardType());
                orderDetailModel.setIdcardNo(link.getIdCard());
                orderDetailModel.setMainIdcardType(link.getIdType());
                orderDetailModel.setMainIdcard(link.getIdNo());
                orderDetailModel.setCheckType(CheckTypeEnum.NO_CANCEL.getKey());

                // Audit fields are set by hand from the order rather than the detail, since these
                // real-name rows are returned unsaved.
                orderDetailModel.setCreateTime(new Date());
                orderDetailModel.setModifyTime(new Date());
                orderDetailModel.setCreateBy(orderInfo.getCreateBy());
                orderDetailModel.setModifyBy(orderInfo.getModifyBy());
                detailModels.add(orderDetailModel);
            }
        } else {
            for (int index = 0; index < tempDetail.getAmount(); index++) {
                OrderDetailModel detail = orderDetailModelBiz.save(new OrderDetailModel(tempDetail.getOrderNo(),
                        tempDetail.getId(),
                        tempDetail.getOrderDetailNo(),
                        tempDetail.getOrderInfo(),
                        tempDetail.getModelCode(),
                        ProductEnum.Primary.CINEMA.getValue(),
                        tempDetail.getPrice(),
                        beginDate,
                        null,
                        null,
                        null,
                        null,
                        SysParamEnum.BASE_STATUS_FALSE.getKey(), null));
                detailModels.add(detail);
            }
        }

        return detailModels;
    }

    /*休闲娱乐的实名制打包*/
    public Map<String, Object> packXxsdOrderTicketModel(List<LinkManDto> visitorList,
                                                        Date beginDate,
                                                        boolean realNameFlag,
                                                        OrderDetail tempDetail,
                                                        TktTicketModel ticket,
                                                        OrderInfo orderInfo) {
        // Builds leisure park models and returns a map under the keys detailModels and
        // linkManDtos. Real-name rows are built unsaved, each with a matching LinkManDTO for the
        // ticket side, in the same order. Non-real-name rows are saved at the detail's unit price,
        // and linkManDtos stays empty. Here the price is the ticket model price itself and is set
        // only for window and machine orders, as 0 with that price as explained sum.
        String accountType = orderInfo.getAccountType();
        BigDecimal tktPrice = ticket.getPrice();
        Map<String, Object> map = new HashMap<>();
        List<OrderDetailModel> detailModels = new ArrayList<>();
        List<LinkManDTO> linkManDtos = new ArrayList<>();
        LinkManDTO linkManDto = null;
        OrderDetailModel orderDetailModel;
        if (realNameFlag) {
            if (visitorList == null) {
                throw new BusinessException("实名制信息为空！");
            }
            for (int index = 0; index < tempDetail.getAmount(); index++) {
                LinkManDto link = visitorList.get(index);
                // A null card number passes through as null instead of being upper-cased, and the
                // visitor's changed flag is handed to the constructor's last argument.
                orderDetailModel = new OrderDetailModel(tempDetail.getOrderNo(),
                        tempDetail.getId(),
                        tempDetail.getOrderDetailNo(),
                        tempDetail.getOrderInfo(),
                        tempDetail.getModelCode(),
                        ProductEnum.Primary.PARK.getValue(),
                        null,
                        beginDate,
                        link.getName(),
                        link.getPhone(),
                        link.getCardType(),
                        link.getCardNo() == null ? null : link.getCardNo().toUpperCase(),
                        SysParamEnum.BASE_STATUS_FALSE.getKey(), link.getIsChanged());
                orderDetailModel.setConfirmFlag(SysParamEnum.BASE_STATUS_FALSE.getKey());

                // Only window and machine orders get a price here; for other account types the
                // price stays as the constructor left it from its null price argument.
                if (OrderAccountTypeEnum.WINDOW.getKey().equals(accountType)
                        || OrderAccountTypeEnum.MACHINE.getKey().equals(accountType)) {
                    orderDetailModel.setPrice(new BigDecimal(0));
                    orderDetailModel.setExplainSum(tktPrice);
                }

                orderDetailModel.setChecked(RealNameCheckedTypeEnum.CHECKED_0.getKey());
                orderDetailModel.setMainIdcardType(link.getCardType());
                orderDetailModel.setMainIdcard(link.getCardNo());
                orderDetailModel.setCheckType(CheckTypeEnum.NO_CANCEL.getKey());

                orderDetailModel.setCreateTime(new Date());
                orderDetailModel.setModifyTime(new Date());
                orderDetailModel.setCreateBy(orderInfo.getCreateBy());
                orderDetailModel.setModifyBy(orderInfo.getModifyBy());
                // Visitors flagged as changed are cached for 2 × 60 × 60 = 7200 seconds, two
                // hours, under "real" followed by the order id and the card number. Any other
                // flag, including null, is normalised to the false key. A null order id or card
                // number becomes the text "null" in the key by string concatenation.
                if (SysParamEnum.BASE_STATUS_TRUE.getKey().equals(orderDetailModel.getIsChanged())) {
                    orderDetailModel.setIsChanged(SysParamEnum.BASE_STATUS_TRUE.getKey());
                    String key = "real" + orderInfo.getId() + link.getCardNo();
                    redisTemplate.opsForValue().set(key, orderDetailModel, (long) (2 * 60 * 60), TimeUnit.SECONDS);
                } else {
                    orderDetailModel.setIsChanged(SysParamEnum.BASE_STATUS_FALSE.getKey());
                }
                detailModels.add(orderDetailModel);


                linkManDto = new LinkManDTO();
                // A barcode is generated per visitor only when the detail's print type is
                // PRINT_TYPE_1; otherwise the DTO carries no barcode.
                if (SysParamEnum.PRINT_TYPE_1.getKey().equals(tempDetail.getPrintType())) {
                    linkManDto.setBarCode(pwOrderFactory.getBarcode(tempDetail.getCorpCode()));
                }
                linkManDto.setCardNo(link.getCardNo());
                linkManDto.setCardType(link.getCardType());
                // The DTO's model code is the ticket model's rate code, not the detail's model
                // code used on the row above.
                linkManDto.setModelCode(ticket.getRateCode());
                linkManDto.setLinkManflag(true);
                linkManDto.setInsertflag(false);
                linkManDto.setName(link.getName());
                linkManDto.setTel(link.getPhone());
                linkManDtos.add(linkManDto);
            }
        } else {
            for (int index = 0; index < tempDetail.getAmount(); index++) {
                OrderDetailModel detail = orderDetailModelBiz.save(new OrderDetailModel(tempDetail.getOrderNo(),
                        tempDetail.getId(),
                        tempDetail.getOrderDetailNo(),
                        tempDetail.getOrderInfo(),
                        tempDetail.getModelCode(),
                        ProductEnum.Primary.PARK.getValue(),
                        tempDetail.getPrice(),
                        beginDate,
                        null,
                        null,
                        null,
                        null,
                        SysParamEnum.BASE_STATUS_FALSE.getKey(), null));
                detailModels.add(detail);
            }
        }
        map.put("detailModels", detailModels);
        map.put("linkManDtos", linkManDtos);
        return map;
    }

    /**
     * 功能描述: 验证旅行社限额
     */
    public void validTravelMaxOrder(Long opId, String specialTeamFlag) {
        // Reads the daily cap from system parameters and refuses an empty value. The count
        // returned by getTravelOrderAmount for the operator and team flag must stay below the cap:
        // with a cap of 5, an agency with 4 orders may book, and with 5 it is refused. A
        // non-numeric parameter throws NumberFormatException.
        String maxOrderCount = sysParamBiz.getParamValue(SysParamEnum.TRAVEL_MAX_ORDER_SUM.getKey());
        if ("".equals(maxOrderCount)) {
            throw new BusinessException("系统参数:旅行社单日最大可预订数不存在!");
        }
        Long lMaxOrderCount = Long.valueOf(maxOrderCount);
        Long travelOrderAmount = orderInfoBiz.getTravelOrderAmount(String.valueOf(opId), specialTeamFlag);
        if (travelOrderAmount >= lMaxOrderCount) {
            throw new BusinessException("旅行社单日最大可预订数" + lMaxOrderCount + "单,您已成功预订" + travelOrderAmount + "单,今日无法预订!");
        }
    }

    /**
     * 功能描述: 验证旅行社最小预订数
     */
    public void validTravelMinNum(int amount) {
        // The minimum comes from the travelBuyMinNum parameter, and an empty or null value throws.
        // The amount must reach the minimum: with a minimum of 10, 9 is refused and 10 passes. A
        // non-numeric value throws NumberFormatException.
        String travelBuyMinNum = sysParamBiz.getParamValue("travelBuyMinNum");
        if (!"".equals(travelBuyMinNum) && null != travelBuyMinNum) {
            Long minNum = Long.valueOf(travelBuyMinNum);
            if (amount < minNum) {
                throw new BusinessException("温馨提示:本次最少预定" + minNum + "张");
            }
        } else {
            throw new BusinessException("旅行社最少预定数:系统参数不存在");
        }

    }

    /**
     * 功能描述: 获取当日价格 没有则到ticketModel中去拿
     */
    public BigDecimal getTktPrice(TktTicketModel tktTicketModel, Date date) {
        // Resolves the product price record for the model's rate code, then asks for that
        // product's price on the given date; a null day price falls back to the ticket model's own
        // price. Example: with no day price set, a model priced 50 returns 50. With no product
        // price record for the rate code, getCode throws NullPointerException.
        ProductPrice productPrice = productPriceBiz.getByRateCode(tktTicketModel.getRateCode());
        BigDecimal tktPrice = productPriceBiz.getcurrDayPrice(productPrice.getCode(), date);
        if (null == tktPrice) {
            tktPrice = tktTicketModel.getPrice();
        }

        return tktPrice;
    }


    /**
     * Saves the team pricing row for a detail from the pre-order DTO. Close price and close total
     * go to price and total sum as the supplier settlement figures; sell price and total price go
     * to the unit fields as the selling figures. Names, areas and refund way without a source are
     * stored as empty strings, refunds start at zero, and creator and modifier are the ESB default
     * key.
     */
    public void saveOrderDetailTeam(OrderDetail orderDetail, PreOrderProductDetailDTO dto) {
        OrderDetailTeam team = new OrderDetailTeam();
        team.setOrderNo(orderDetail.getOrderNo());
        team.setOrderDetailId(orderDetail.getId());
        team.setOrderDetailNo(orderDetail.getOrderDetailNo());
        team.setAmount(dto.getAmount());
        team.setPrice(dto.getClosePrice()); // 供应商结算价
        team.setTotalSum(dto.getCloseTotalPrice());
        team.setUnitPrice(dto.getSellPrice());//供应商售价
        team.setUnitTotalSum(dto.getTotalPrice());
        team.setModelCode(orderDetail.getModelCode());
        team.setModelType(ProductEnum.Second.TICKET.getValue());
        team.setOriginAddr("");
        team.setOtaType("");
        // A null or empty sub third code becomes an empty string, so the column never holds null
        // from this method.
        team.setOtaDetailNo(StrUtil.isEmpty(dto.getSubThirdCode()) ? "" : dto.getSubThirdCode());
        team.setGyCode(dto.getSellCorpCode());
        team.setGyName("");
        team.setGyAreaCode("");
        team.setGyAreaName("");
        team.setFxCode(dto.getBuyCorpCode());
        team.setFxName(dto.getBuyCorpName());
        team.setRefundWay("");
        team.setRefundSum(BigDecimal.ZERO);
        team.setRefundRate(0L);
        team.setCreateBy(DefaultEnum.ESB.getKey());
        team.setModifyBy(DefaultEnum.ESB.getKey());
        orderDetailTeamBiz.save(team);
    }


    /*返回条码List*/
    public List<TradeBarcodeVo> backBarcodes(List<TktTradeBarcode> tktTradeBarcodes,
                                             OrderInfo orderInfo,
                                             UserInfo userInfo,
                                             TktPos pos,
                                             boolean isWeb) {
        // Turns each saved trade barcode into a print view object with order, price, checkpoint
        // and template data. Per barcode it loads the ticket model by rate code and the order
        // detail by id, so both must exist; the user and POS apply to every row. Totals multiply
        // by the barcode's ticket count: show price 100, model price 80 and count 2 give priceSum
        // 200, discountTotal 160 and discountPoor 40.
        List<TradeBarcodeVo> barcodeVos = new ArrayList<>();
        for (TktTradeBarcode barcode : tktTradeBarcodes) {
            TradeBarcodeVo tradeBarcodeVo = new TradeBarcodeVo();
            TktTicketModel ticketModel = tktTicketModelBiz.getByRateCode(barcode.getRateCode());

            /*码头保留原名,车票检票口归为车票,其余归为门票(VIP导游保留原名)*/
            List<String> checkParkList = getCheckParkListByTicket(ticketModel);
            // A set, so repeated labels collapse: three ordinary parks yield one general ticket
            // entry. Branch order matters. Names containing the pier text are kept before the rate
            // is looked at, and the three listed checkpoint names become the bus-ticket label even
            // for the VIP guide rate. Only after those checks does that rate keep the remaining
            // names.
            Set<String> checkList = new HashSet<>();

            for (String s : checkParkList) {
                if (s.contains("码头")) {
                    checkList.add(s);
                    continue;
                } else if (s.equals("福堤") || s.equals("高庄") || s.equals("西溪天堂检票口")) {
                    checkList.add("车票");
                    continue;
                } else if ("VIP导游".equals(ticketModel.getRateName())) {
                    checkList.add(s);
                    continue;
                }
                checkList.add("门票");
            }
            OrderDetail orderDetail = orderDetailBiz.get(barcode.getOrderDetailId());
            tradeBarcodeVo.setOrderNo(orderInfo.getOrderNo());
            tradeBarcodeVo.setTravelType("电子商务");
            tradeBarcodeVo.setLinkMan(orderInfo.getLinkName());
            tradeBarcodeVo.setTelephone(orderInfo.getLinkMobile());
            tradeBarcodeVo.setOperatorName(orderInfo.getOperatorName());
            // The pay type's display value is written to payType here and again to payTypeView
            // below; that second write replaces the fixed text set on the next lines.
            tradeBarcodeVo.setPayType(PayTypeEnum.getValue(orderInfo.getPayType()));
            tradeBarcodeVo.setPayTypeView("电子商务");
            tradeBarcodeVo.setTravelNo(orderInfo.getExternalOrderNo());
            tradeBarcodeVo.setPriceSum(orderDetail.getShowPrice().multiply(new BigDecimal(barcode.getTicketNoCount())));
            tradeBarcodeVo.setDiscountTotal(barcode.getTicketModelPrice().multiply(new BigDecimal(barcode.getTicketNoCount())));
            tradeBarcodeVo.setPayTypeView(PayTypeEnum.getValue(orderInfo.getPayType()));
            tradeBarcodeVo.setRateName(barcode.getRateName());
            tradeBarcodeVo.setDiscountPoor(tradeBarcodeVo.getPriceSum().subtract(tradeBarcodeVo.getDiscountTotal()));
            tradeBarcodeVo.setTicketKind(XTicketKindEnum.getValue(orderDetail.getTicketKind()));
            tradeBarcodeVo.setTicketingDate(DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
            tradeBarcodeVo.setBarCode(barcode.getBarcode());
            tradeBarcodeVo.setPrice(barcode.getTicketModelPrice());
            tradeBarcodeVo.setPriceShow(orderDetail.getShowPrice());
            // The printed display price falls back to zero when the detail has none, which
            // getTktFaceByBarCode relies on when it calls toString on it.
            if (orderDetail.getShowPrice() == null) {
                tradeBarcodeVo.setPriceShow(BigDecimal.valueOf(0));
            }
            tradeBarcodeVo.setPrintModelId(ticketModel.getPrintModelId());
            tradeBarcodeVo.setSkPrintModelId(ticketModel.getSinglePrintModelId());
            tradeBarcodeVo.setTdPrintModelId(ticketModel.getTeamPrintModelId());
            tradeBarcodeVo.setDsPrintModelId(ticketModel.getElectricityPrintModelId());
            // The print model type text is parsed as a long, so a non-numeric or null value throws
            // here.
            tradeBarcodeVo.setJddPrintModelId(Long.parseLong(ticketModel.getPrintModelType()));
            tradeBarcodeVo.setCheckParkList(checkList);
            tradeBarcodeVo.setCreateTime(barcode.getCreateTime());
            // The user's real name is masked to its first character followed by two asterisks, so
            // a three-character name shows its first character and **; a null name stays null.
            String buyerName = userInfo.getRealName();
            if (null != buyerName) {
                buyerName = buyerName.substring(0, 1) + "**";
            }
            tradeBarcodeVo.setSellerName(buyerName);
            // The selling park is resolved from the POS's park id, so every barcode in the call
            // shows the same park name.
            TktParkZone tktParkZone = tktParkZoneBiz.get(pos.getParkId());
            tradeBarcodeVo.setSellerPark(tktParkZone.getParkName());
            tradeBarcodeVo.setAmount(barcode.getTicketNoCount());
            tradeBarcodeVo.setEndDate(DateUtil.formatDate(orderInfo.getEndTime()));
            OrderDetailDto orderDetailDto = new OrderDetailDto();

            // Web sales take price and totals from the detail's team row unit price, as written by
            // saveOrderDetailTeam, so that row must exist. Other sales take the total from the
            // ticket model's price. Example: unit price 70 and count 3 give a total of 210.
            if (isWeb) {
                OrderDetailTeam orderDetailTeam = orderDetailTeamBiz.listByOrderDetailNo(orderDetail.getOrderDetailNo());
                tradeBarcodeVo.setTotalPrice(orderDetailTeam.getUnitPrice().multiply(new BigDecimal(barcode.getTicketNoCount())));
                orderDetailDto.setPrice(orderDetailTeam.getUnitPrice());
                orderDetailDto.setPriceSum(orderDetailTeam.getUnitPrice().multiply(new BigDecimal(barcode.getTicketNoCount())));
            } else {
                tradeBarcodeVo.setTotalPrice(ticketModel.getPrice().multiply(new BigDecimal(barcode.getTicketNoCount())));
            }

            // The rendered ticket face is built only for machine and OTA accounts; it needs a
            // non-empty checkpoint list and a value for every placeholder.
            if (OrderAccountTypeEnum.MACHINE.getKey().equals(orderInfo.getAccountType())
                    || OrderAccountTypeEnum.OTA.getKey().equals(orderInfo.getAccountType())) {
                tradeBarcodeVo.setTktFace(getTktFaceByBarCode(tradeBarcodeVo));
            }
            //表示属于分销商的团队票
            if (OrderTeamTypeEnum.TEAM.getKey().equals(orderInfo.getTeamType())) {
                tradeBarcodeVo.setTravelName(orderInfo.getBuyerName());
            }
            orderDetailDto.setRateName(barcode.getRateName());
            // Non-web rows take the show price and its total onto the detail DTO; for web rows
            // those fields were already filled from the team row above.
            if (!isWeb) {
                orderDetailDto.setPrice(orderDetail.getShowPrice());
            }
            orderDetailDto.setDiscountPrice(barcode.getTicketModelPrice());
            orderDetailDto.setDiscountTotal(barcode.getTicketModelPrice().multiply(new BigDecimal(barcode.getTicketNoCount())));
            // discountPoor on the detail DTO reuses the view's figures, so in both modes it is
            // show price times count minus model price times count.
            orderDetailDto.setDiscountPoor(tradeBarcodeVo.getPriceSum().subtract(tradeBarcodeVo.getDiscountTotal()));
            orderDetailDto.setAmount(barcode.getTicketNoCount());
            if (!isWeb) {
                orderDetailDto.setPriceSum(orderDetail.getShowPrice().multiply(new BigDecimal(barcode.getTicketNoCount())));
            }
            tradeBarcodeVo.setOrderDetailDto(orderDetailDto);
            barcodeVos.add(tradeBarcodeVo);
        }
        return barcodeVos;
    }

    /**
     * 功能描述: 根据电子票查询检票景点列表.赋值给过账景点列表
     */
    public List<String> getCheckParkListByTicket(TktTicketModel ticketModel) {
        List<String> parkList = new ArrayList<>();
        if (!"".equals(ticketModel.getCheckParkList()) && null != ticketModel.getCheckParkList()) {
            parkList = tktParkZoneBiz.getByParkIds(ticketModel.getCheckParkList().split(","));
        }
        return parkList;
    }

    /**
     * 功能描述: 根据条码信息查询并返回打印好的检票面对象
     */
    public String getTktFaceByBarCode(TradeBarcodeVo tradeBarcodeVo) {
        /* 获取打印模板 */
        TktModelParam tktModelParam = tktModelParamBiz.get(tradeBarcodeVo.getPrintModelId());
        // An empty checkpoint list is refused before any substitution. The list is spread into the
        // template by convertListToHn, then each placeholder word is replaced with regex
        // replaceAll. priceShow must go before price, or the price pass would rewrite the start of
        // priceShow and leave Show behind. totalPrice escapes the price pass only because its P is
        // upper-case. qrCode and barCode both receive the barcode.
        if (tradeBarcodeVo.getCheckParkList().size() == 0) {
            throw new BusinessException("未找到检票景点");
        }
        ArrayList<String> strings = Lists.newArrayList(tradeBarcodeVo.getCheckParkList());
        String tktFace = convertListToHn("checkParkList", strings, tktModelParam.getHnPrintContent());
        tktFace = tktFace.replaceAll("payTypeView", tradeBarcodeVo.getPayTypeView()).replaceAll("rateName", tradeBarcodeVo.getRateName())
                .replaceAll("ticketingDate", tradeBarcodeVo.getTicketingDate()).replaceAll("barCode", tradeBarcodeVo.getBarCode())
                .replaceAll("priceShow", tradeBarcodeVo.getPriceShow().toString())
                .replaceAll("price", tradeBarcodeVo.getPrice().toString())
                .replaceAll("sellerName", tradeBarcodeVo.getSellerName())
                .replaceAll("amount", tradeBarcodeVo.getAmount().toString())
                .replaceAll("ticketKind", tradeBarcodeVo.getTicketKind())
                .replaceAll("endDate", tradeBarcodeVo.getEndDate())
                .replaceAll("qrCode", tradeBarcodeVo.getBarCode())
                .replaceAll("totalPrice", tradeBarcodeVo.getTotalPrice().toString());

        log.info("tktFace2========================" + tktFace);
        return tktFace;
    }

    /**
     * 功能描述: 将列表转化为汉邦标签拼接的形式
     */
    public String convertListToHn(String listName, List<String> list, String tktFace) {
        // Expands a placeholder into one print command per list item. The start coordinate is the
        // text from after the last PP before the placeholder up to five characters before it,
        // which skips a newline, PT, a space and the opening quote. So for PP100,200 followed by
        // PT "checkParkList" it is 100,200. A coordinate without a comma replaces the placeholder
        // with nothing. Any index or number failure becomes a BusinessException.
        String checkParkListStr = "";
        try {
            String location = tktFace.substring(tktFace.lastIndexOf("PP", tktFace.indexOf(listName)) + 2, tktFace.indexOf(listName) - 5);
            log.info("起始坐标======" + location);
            if (location.contains(",")) {
                String[] xy = location.split(",");
                int x = Integer.parseInt(xy[0]);
                int y = Integer.parseInt(xy[1]);
                // Example with items A, B, C: the first becomes "A" in place of the quoted
                // placeholder, keeping the template's own PT before it, then PP100,225 with PT "B"
                // and PP100,250 with PT "C", each 25 units lower, and the last newline is trimmed.
                for (int i = 0; i < list.size(); i++) {
                    if (i == 0) {
                        checkParkListStr += "\"" + list.get(i) + "\"\n";
                    } else {
                        checkParkListStr += "PP" + x + "," + (y + 25 * i) + "\n" + "PT \"" + list.get(i) + "\"\n";
                    }
                }
                checkParkListStr = checkParkListStr.substring(0, checkParkListStr.lastIndexOf("\n"));
            }

            tktFace = tktFace.replaceAll("\"" + listName + "\"", checkParkListStr);
            log.info("tktFace1========================" + tktFace);

            return tktFace;
        } catch (Exception e) {
            throw new BusinessException("打印模板组装数据出错,请联系管理员!");

        }
    }

    /**
     * 功能描述: 将景点列表信息装载进检票面中
     */
    public String convertListToXml(String listName, List<String> list, String tktFace) {
        // The element holding the placeholder is taken as the text from the last < before it to
        // the next > after it. Its Top value is read from after Top= and the opening quote up to
        // the quote before Width=, so Top must sit directly before Width. Each item clones the
        // element, swaps the placeholder for a bullet entity plus the item and moves Top down 20
        // per item. Top 40 gives 40, 60, 80 for three items. The clones, separated by blank lines,
        // replace the original element.
        String checkParkListStr = "";
        String location = tktFace.substring(tktFace.lastIndexOf("<", tktFace.indexOf(listName)), tktFace.indexOf(">", tktFace.indexOf(listName))) + ">";
        log.info("列表xml======" + location);
        if (!TxtUtil.isEmpty(location)) {
            String top = location.substring(location.indexOf("Top=") + 5, location.indexOf("\" Width="));
            if (!TxtUtil.isEmpty(top)) {
                log.info("坐标======" + top);
                int t = Integer.parseInt(top);
                for (int i = 0; i < list.size(); i++) {
                    checkParkListStr += (location.replaceAll(listName, "&bull;" + list.get(i)) + "\n\n").replaceAll("Top=\"" + t + "\"", "Top=\"" + (t + 20 * i) + "\"");
                }
                checkParkListStr = checkParkListStr.substring(0, checkParkListStr.lastIndexOf("\n"));
            }
        }

        tktFace = tktFace.replaceAll(location, checkParkListStr);
        log.info("tktFace========================" + tktFace);

        return tktFace;
    }

    /**
     * 说明: 组装同步订单的订单信息(未保存)
     *
     * @param orderNo 外部订单号
     * @param travelDate 游玩日期
     * @param amount 购买数量
     * @param ticketModel 门票具体方案
     * @param accountType  订单账户类型
     */
    public OrderInfo packSyncOrderInfo(String orderNo,
                                       String travelDate,
                                       int amount,
                                       TktTicketModel ticketModel,
                                       String accountType) {
        // Builds a paid cash window order for an externally synchronised park booking and returns
        // it without saving. The total is ticket price times amount, for example 50 × 3 = 150,
        // used as both order sum and final pay sum. The travel date text must be yyyy-MM-dd; the
        // order then spans that whole day from 00:00:00 to 23:59:59. Buyer and operator are fixed
        // to id 1 named admin.
        BigDecimal price = ticketModel.getPrice();
        BigDecimal totalPrice = price.multiply(new BigDecimal(amount));
        OrderInfo orderInfo = new OrderInfo()
                .setExternalOrderNo(orderNo)
                .setAccountType(accountType)
                .setOrderNo(orderFactory.newGenerateOrderNo("B"))
                .setPayOrderNo(orderFactory.generateOrderNo())
                .setOrderType(OrderTypeEnum.ORDER_TYPE_PARK.getKey())
                .setWayType(WayTypeEnum.WINDOW.getKey())
                .setPayType(PayTypeEnum.CASH.getKey())
                .setPayTypeView(PayTypeEnum.CASH.getValue())
                .setPayStatus(PayStatusEnum.PAID.getKey())
                .setPayTime(new Date())
                .setPayForm("0")
                .setFinalPaySum(totalPrice)
                .setOrderSum(totalPrice)
                .setAmount((long) amount)
                .setOrderStatus(OrderStatusEnum.ORDER_SUCCESS.getKey())
                .setCheckStatus(CheckTypeEnum.NO_CANCEL.getKey())
                .setConfirmStatus(SysParamEnum.BASE_STATUS_FALSE.getKey())
                .setOrderInfo(ticketModel.getRateName() + amount + "张")
                .setRemark("东西区同步订单")
                .setStartTime(DateUtil.parseDateTime(travelDate + " 00:00:00"))
                .setEndTime(DateUtil.parseDateTime(travelDate + " 23:59:59"))
                .setBuyerId(1L)
                .setBuyerName("admin")
                .setOperatorId(1L)
                .setOperatorName("admin")
                .setCorpCode("0001")
                .setTeamType(OrderTeamTypeEnum.COMMON.getKey())
                .setServiceCode("0001")
                .setPrintFlag(PrintFlagEnum.GetOutTicket.getKey())
                .setSaleType(SaleTypeEnum.SYNCTICKET.getKey())
                .setRefundStatus(RefundStatusEnum.REFUND_ORDER_STATUS_0.getKey())
                .setTicketKind(ticketModel.getTicketKind())
                .setTicketClass(ticketModel.getTicketClass());

        // Audit fields are set outside the fluent chain, as separate setter calls.
        orderInfo.setCreateBy("admin");
        orderInfo.setModifyBy("admin");
        orderInfo.setCreateTime(new Date());
        orderInfo.setModifyTime(new Date());
        return orderInfo;
    }

    /**
     * 说明: 根据同步订单信息组装订单明细(未保存)
     */
    public OrderDetail packSyncOrderDetail(OrderInfo orderInfo,
                                           TktTicketModel ticketModel) {

        // Builds the single detail for a sync order, copying totals, amount, dates, statuses and
        // print flag from the order and price, show price, ids and rate code from the ticket
        // model. The order id is read from the order, so the order must already carry its id
        // before this call or the link is null. Left amount equals the full amount, check and
        // refund counts start at zero, and print type is PRINT_TYPE_1.
        OrderDetail orderDetail = new OrderDetail()
                .setOrderId(orderInfo.getId())
                .setOrderNo(orderInfo.getOrderNo())
                .setOrderDetailNo(orderFactory.newGenerateOrderNo("B"))
                .setOrderType(orderInfo.getOrderType())
                .setBuyerAccType(orderInfo.getAccountType())
                .setOrderSum(orderInfo.getOrderSum())
                .setOrderInfo(orderInfo.getOrderInfo())
                .setCheckStatus(orderInfo.getCheckStatus())
                .setPrice(ticketModel.getPrice())
                .setShowPrice(ticketModel.getPriceShow())
                .setModelId(ticketModel.getId())
                .setModelCode(ticketModel.getRateCode())
                .setModelType(orderInfo.getOrderType())
                .setAmount(orderInfo.getAmount())
                .setCheckAmount(0L)
                .setRefundAmount(0L)
                .setLeftAmount(orderInfo.getAmount())
                .setStartDate(orderInfo.getStartTime())
                .setEndDate(orderInfo.getEndTime())
                .setPaySum(orderInfo.getOrderSum())
                .setRateName(ticketModel.getRateName())
                .setRateId(ticketModel.getId())
                .setConfirmStatus(orderInfo.getConfirmStatus())
                .setRateCode(ticketModel.getRateCode())
                .setCorpCode(orderInfo.getCorpCode())
                .setPrintFlag(orderInfo.getPrintFlag())
                .setPrintType(SysParamEnum.PRINT_TYPE_1.getKey())
                .setTicketClass(orderInfo.getTicketClass())
                .setTicketKind(orderInfo.getTicketKind());

        orderDetail.setCreateBy("admin");
        orderDetail.setModifyBy("admin");
        orderDetail.setCreateTime(new Date());
        orderDetail.setModifyTime(new Date());
        return orderDetail;
    }

    /**
     * 说明: 组装同步订单的检票条码记录(未保存)
     *
     * @param orderInfo
     * @param orderDetail
     */
    public TktTradeBarcode packSyncBarCode(OrderInfo orderInfo,
                                           OrderDetail orderDetail,
                                           String barcode,
                                           TktTicketModel ticketModel,
                                           String posCode,
                                           String useCount) {
        // Builds the trade barcode for a sync order detail without saving it. Several fields are
        // set twice and the later value wins: ticketNoCount ends as the detail's amount, userCount
        // as useCount parsed as a long, and printFlag as true with the print time set to now.
        // useCount must be numeric text, and the operator id is narrowed to int for the seller id.
        TktTradeBarcode tktTradeBarcode = new TktTradeBarcode();
        tktTradeBarcode.setServiceCode(orderDetail.getCorpCode());
        tktTradeBarcode.setTicketId(ticketModel.getId());
        tktTradeBarcode.setRateCode(orderDetail.getRateCode());
        tktTradeBarcode.setRateName(orderDetail.getRateName());
        tktTradeBarcode.setOrderId(orderInfo.getId());
        tktTradeBarcode.setOrderDetailId(orderDetail.getId());
        tktTradeBarcode.setTradeType(TradeTypeEnum.SELL.getKey());
        tktTradeBarcode.setBarcode(barcode);
        tktTradeBarcode.setClientType(orderInfo.getTeamType());
        // Team orders name the client by the display value of the order's account type; every
        // other team type gets the fixed individual-visitor label.
        if (OrderTeamTypeEnum.TEAM.getKey().equals(orderInfo.getTeamType())) {
            tktTradeBarcode.setClientName(OrderAccountTypeEnum.getValue(orderInfo.getAccountType()));
        } else {
            tktTradeBarcode.setClientName("散客");
        }
        tktTradeBarcode.setTicketModelPrice(orderDetail.getPrice());
        tktTradeBarcode.setTicketNoCount(1L);
        tktTradeBarcode.setUnitCount(ticketModel.getUnitCount());
        // The park code list is copied as the ticket model's raw comma-separated checkpoint text,
        // the same value getCheckParkListByTicket splits.
        tktTradeBarcode.setParkCodeList(ticketModel.getCheckParkList());
        tktTradeBarcode.setBeginTime(orderDetail.getStartDate());
        tktTradeBarcode.setEndTime(orderDetail.getEndDate());
        tktTradeBarcode.setUesedFlag(SysParamEnum.BASE_STATUS_FALSE.getKey());

        tktTradeBarcode.setRefundFlag(SysParamEnum.BASE_STATUS_FALSE.getKey());
        tktTradeBarcode.setPrintFlag(SysParamEnum.BASE_STATUS_FALSE.getKey());

        tktTradeBarcode.setRemark(orderInfo.getRemark());
        tktTradeBarcode.setPrintCount(1L);
        tktTradeBarcode.setCreateBy(orderInfo.getCreateBy());
        tktTradeBarcode.setCreateTime(new Date());
        tktTradeBarcode.setModifyBy(orderInfo.getCreateBy());
        tktTradeBarcode.setModifyTime(new Date());
        tktTradeBarcode.setDeleted(SysParamEnum.BASE_STATUS_FALSE.getKey());
        tktTradeBarcode.setSellerId(orderInfo.getOperatorId().intValue());
        tktTradeBarcode.setSeller(orderInfo.getOperatorName());
        tktTradeBarcode.setEnabledFlag(SysParamEnum.BASE_STATUS_TRUE.getKey());
        tktTradeBarcode.setUserCount(1L);
        tktTradeBarcode.setTicketCount(1L);
        tktTradeBarcode.setPosCode(posCode);
        tktTradeBarcode.setTicketNoCount(orderDetail.getAmount());
        // Machine accounts get ssmFlag 1 and every other account type 0.
        if (OrderAccountTypeEnum.MACHINE.getKey().equals(orderInfo.getAccountType())) {
            tktTradeBarcode.setSsmFlag(1L);
        } else {
            tktTradeBarcode.setSsmFlag(0L);
        }
        tktTradeBarcode.setUserCount(Long.valueOf(useCount));
        // The check type takes the detail's print type, which packSyncOrderDetail sets to
        // PRINT_TYPE_1.
        tktTradeBarcode.setCheckType(orderDetail.getPrintType());
        tktTradeBarcode.setPrintFlag(SysParamEnum.BASE_STATUS_TRUE.getKey());
        tktTradeBarcode.setPrintTime(new Date());
        return tktTradeBarcode;
    }
}
