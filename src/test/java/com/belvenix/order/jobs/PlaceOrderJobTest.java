/*
 * Integration tests that place orders through OrderEnterService in a live Spring context and then
 * read the stored results back through the business beans. Each test first seeds its own products,
 * rate codes, prices, daily stock and a member buyer, using a nanoTime suffix so codes never
 * repeat between seeds or runs. The helpers then build request DTOs, and the tests check amounts,
 * stock deductions, barcodes, tourist records, pay records and order state. The scenarios cover
 * rejected orders and their rollback, agent, route, hotel, shop and cinema orders, rebooking,
 * cancellation, payment expiry and gate checks. UserHolder is per-thread state: agent() and the
 * rebooking step set it, and logout() clears it after every test.
 */
package com.belvenix.order.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import com.belvenix.admin.biz.UserInfoBiz;
import com.belvenix.admin.biz.UserSupplierBiz;
import com.belvenix.admin.entity.UserDistributor;
import com.belvenix.admin.entity.UserInfo;
import com.belvenix.admin.entity.UserSupplier;
import com.belvenix.check.dto.CheckModelDto;
import com.belvenix.common.enums.pwb.CheckTicketTypeEnum;
import com.belvenix.core.context.OnlineUser;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.core.util.UserHolder;
import com.belvenix.coupon.biz.CouponDetailBiz;
import com.belvenix.coupon.entity.CouponDetail;
import com.belvenix.leaguer.biz.LeaguerDetailBiz;
import com.belvenix.leaguer.biz.LeaguerInfoBiz;
import com.belvenix.leaguer.entity.LeaguerDetail;
import com.belvenix.leaguer.entity.LeaguerInfo;
import com.belvenix.order.biz.OrderDetailBiz;
import com.belvenix.order.biz.OrderDetailModelBiz;
import com.belvenix.order.biz.OrderEndorseBiz;
import com.belvenix.order.biz.OrderGoodsBiz;
import com.belvenix.order.biz.OrderHotelBiz;
import com.belvenix.order.biz.OrderInfoBiz;
import com.belvenix.order.biz.OrderInfoWindowBiz;
import com.belvenix.order.biz.OrderOperateBiz;
import com.belvenix.order.biz.OrderOptLogBiz;
import com.belvenix.order.biz.OrderRefundBiz;
import com.belvenix.order.biz.OrderSyncBiz;
import com.belvenix.order.biz.OrderTicketBiz;
import com.belvenix.order.biz.PayOrderBiz;
import com.belvenix.order.biz.TktOrderInfoBiz;
import com.belvenix.order.biz.TktTradeBarcodeBiz;
import com.belvenix.order.dto.EndorseOrderDTO;
import com.belvenix.order.dto.LinManDTO;
import com.belvenix.order.dto.PayOrderDTO;
import com.belvenix.order.dto.PreOrderManDTO;
import com.belvenix.order.dto.PreOrderProductDTO;
import com.belvenix.order.dto.PreOrderProductDetailDTO;
import com.belvenix.order.dto.RealNameDTO;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderDetailModel;
import com.belvenix.order.entity.OrderEndorse;
import com.belvenix.order.entity.OrderGoods;
import com.belvenix.order.entity.OrderHotel;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.OrderOperate;
import com.belvenix.order.entity.OrderOptLog;
import com.belvenix.order.entity.OrderSync;
import com.belvenix.order.entity.OrderTicket;
import com.belvenix.order.entity.PayOrderDO;
import com.belvenix.order.service.OrderEnterService;
import com.belvenix.order.service.OrderInfoService;
import com.belvenix.order.service.impl.OrderPayNotifyImpl;
import com.belvenix.order.vo.TicketOrderDetailVo;
import com.belvenix.product.hotel.biz.HotelInfoBiz;
import com.belvenix.product.hotel.biz.HotelRoomBiz;
import com.belvenix.product.hotel.biz.WebHotelRoomBiz;
import com.belvenix.product.hotel.entity.HotelInfo;
import com.belvenix.product.hotel.entity.HotelRoom;
import com.belvenix.product.hotel.entity.WebHotelRoom;
import com.belvenix.product.route.biz.RouteInfoBiz;
import com.belvenix.product.route.biz.RoutePlanBiz;
import com.belvenix.product.route.entity.RouteInfo;
import com.belvenix.product.route.entity.RoutePlan;
import com.belvenix.product.shop.biz.ShopInfoBiz;
import com.belvenix.product.shop.biz.ShopMdseBiz;
import com.belvenix.product.shop.biz.ShopPostageBiz;
import com.belvenix.product.shop.biz.WebShopMdseBiz;
import com.belvenix.product.shop.entity.ShopInfo;
import com.belvenix.product.shop.entity.ShopMdse;
import com.belvenix.product.shop.entity.ShopPostage;
import com.belvenix.product.shop.entity.WebShopMdse;
import com.belvenix.product.ticket.biz.ParkInfoBiz;
import com.belvenix.product.ticket.biz.ParkTicketBiz;
import com.belvenix.product.ticket.biz.WebParkTicketBiz;
import com.belvenix.product.ticket.entity.ParkInfo;
import com.belvenix.product.ticket.entity.ParkTicket;
import com.belvenix.product.ticket.entity.WebParkTicket;
import com.belvenix.pwb.biz.TktCheckParkBiz;
import com.belvenix.pwb.biz.TktCheckedDtlBiz;
import com.belvenix.pwb.biz.TktParkGateBiz;
import com.belvenix.pwb.biz.TktParkZoneBiz;
import com.belvenix.pwb.biz.TktPosBiz;
import com.belvenix.pwb.biz.TktTicketModelBiz;
import com.belvenix.pwb.dto.CheckTicketDTO;
import com.belvenix.pwb.entity.TktCheckPark;
import com.belvenix.pwb.entity.TktParkGate;
import com.belvenix.pwb.entity.TktParkZone;
import com.belvenix.pwb.entity.TktPos;
import com.belvenix.pwb.entity.TktTicketModel;
import com.belvenix.pwb.entity.TktTradeBarcode;
import com.belvenix.pwb.vo.TktTicketVo;
import com.belvenix.ratecode.biz.ProductDailyStockBiz;
import com.belvenix.ratecode.biz.ProductPriceBiz;
import com.belvenix.ratecode.biz.RatecodeBiz;
import com.belvenix.ratecode.entity.ProductDailyStock;
import com.belvenix.ratecode.entity.ProductPrice;
import com.belvenix.ratecode.entity.Ratecode;
import com.belvenix.sys.area.biz.AreaBiz;
import com.belvenix.sys.area.entity.Area;
import com.xiaoleilu.hutool.date.DateUtil;

/**
 * 下单：官网散客(lotsC)买景区门票，经 OrderEnterService.saveOrder → TicketOrderServiceImpl → B2CTicketOrderHandler；
 * 分销商(lotsB)的门票和线路、酒店、商城快递、影院下单，订单取消和支付过期
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
class PlaceOrderJobTest {

    /**
     * Real beans rather than mocks: the tests write seed rows and read results through them, so
     * every assertion sees persisted state.
     */
    @Autowired private OrderEnterService orderEnterService;
    @Autowired private CouponDetailBiz couponDetailBiz;
    @Autowired private OrderInfoWindowBiz orderInfoWindowBiz;
    @Autowired private OrderInfoBiz orderInfoBiz;
    @Autowired private OrderDetailBiz orderDetailBiz;
    @Autowired private OrderDetailModelBiz orderDetailModelBiz;
    @Autowired private OrderTicketBiz orderTicketBiz;
    @Autowired private PayOrderBiz payOrderBiz;
    @Autowired private TktTradeBarcodeBiz tktTradeBarcodeBiz;
    @Autowired private ParkInfoBiz parkInfoBiz;
    @Autowired private ParkTicketBiz parkTicketBiz;
    @Autowired private WebParkTicketBiz webParkTicketBiz;
    @Autowired private TktTicketModelBiz tktTicketModelBiz;
    @Autowired private RatecodeBiz ratecodeBiz;
    @Autowired private ProductPriceBiz productPriceBiz;
    @Autowired private ProductDailyStockBiz productDailyStockBiz;
    @Autowired private LeaguerInfoBiz leaguerInfoBiz;
    @Autowired private LeaguerDetailBiz leaguerDetailBiz;
    @Autowired private OrderInfoService orderInfoService;
    @Autowired private OrderOperateBiz orderOperateBiz;
    @Autowired private OrderSyncBiz orderSyncBiz;
    @Autowired private OrderHotelBiz orderHotelBiz;
    @Autowired private OrderGoodsBiz orderGoodsBiz;
    @Autowired private OrderRefundBiz orderRefundBiz;
    @Autowired private OrderEndorseBiz orderEndorseBiz;
    @Autowired private OrderOptLogBiz orderOptLogBiz;
    @Autowired private RouteInfoBiz routeInfoBiz;
    @Autowired private RoutePlanBiz routePlanBiz;
    @Autowired private HotelInfoBiz hotelInfoBiz;
    @Autowired private HotelRoomBiz hotelRoomBiz;
    @Autowired private WebHotelRoomBiz webHotelRoomBiz;
    @Autowired private ShopInfoBiz shopInfoBiz;
    @Autowired private ShopMdseBiz shopMdseBiz;
    @Autowired private WebShopMdseBiz webShopMdseBiz;
    @Autowired private ShopPostageBiz shopPostageBiz;
    @Autowired private AreaBiz areaBiz;
    @Autowired private UserSupplierBiz userSupplierBiz;
    @Autowired private UserInfoBiz userInfoBiz;
    @Autowired private TktParkZoneBiz tktParkZoneBiz;
    @Autowired private TktPosBiz tktPosBiz;
    @Autowired private OrderPayNotifyImpl orderPayNotify;
    @Autowired private TktOrderInfoBiz tktOrderInfoBiz;
    @Autowired private TktParkGateBiz tktParkGateBiz;
    @Autowired private TktCheckParkBiz tktCheckParkBiz;
    @Autowired private TktCheckedDtlBiz tktCheckedDtlBiz;

    /**
     * Unit price on every seeded model and price day. Two tickets therefore come to 160.00. Sums
     * are compared with compareTo so that a different scale such as 160.0 still matches.
     */
    private static final BigDecimal PRICE = new BigDecimal("80.00");
    /**
     * Travel, price and stock date, three days ahead as a yyyy-MM-dd string. It is an instance
     * field, so the gate test can reset it to today without affecting the other test methods.
     */
    private String day = DateUtil.formatDate(DateUtil.offsetDay(new Date(), 3));

    /** 一张门票的全部售卖数据和一个会员买家 */
    private record Seed(String rateCode, ParkInfo park, ParkTicket ticket, WebParkTicket web, LeaguerDetail buyer) {}

    /**
     * Seeds one park ticket that can be sold. isRealName goes to both the model and the ticket,
     * stockModel and limitAmount set the ticket's stock mode and limit, rateStock is the
     * channel-code daily stock and productStock is the model-level daily stock. The returned rate
     * code "M"+sfx is also the model code and the web ticket code.
     */
    private Seed seed(String isRealName, String stockModel, Long limitAmount, long rateStock, long productStock) {
        // This suffix keeps park names, codes and the service code unique. ordersOf relies on that
        // to see only this seed's orders.
        String sfx = System.nanoTime() + "";
        ParkInfo park = new ParkInfo();
        park.setName("测试景区" + sfx);
        park.setEnabled("T");
        park.setSalesNum(0L);
        parkInfoBiz.insert(park);
        // 票务系统的票型：下单按票型编码取它(计次方式)，出条码按门票 ID 取它，所以两者同 ID；
        // 身份特征和闸机按条码的渠道码取它，所以渠道码即票型编码
        TktTicketModel model;
        // Inserts models until the generated ID is not already taken by a ParkTicket, because the
        // ticket below reuses the model's ID.
        do {
            model = new TktTicketModel();
            model.setRateCode("M" + sfx);
            model.setRateName("成人票");
            model.setBaseModelCode("M" + sfx);
            model.setCorpCode("SVC" + sfx);
            model.setCountType("1");
            model.setPrice(PRICE);
            model.setUnitCount(1L);
            model.setMinUsePeople(1L);
            model.setTicketKind("0");
            model.setSaleRegIdcard(isRealName);
            tktTicketModelBiz.insert(model);
        } while (parkTicketBiz.get(model.getId()) != null);
        ParkTicket ticket = new ParkTicket();
        ticket.setId(model.getId());
        ticket.setModelCode("M" + sfx);
        ticket.setModelName("成人票");
        ticket.setParkId(park.getId());
        ticket.setParkName(park.getName());
        ticket.setEnabled("T");
        ticket.setIsRealName(isRealName);
        ticket.setPriceSettle(new BigDecimal("60.00"));
        ticket.setStockModel(stockModel);
        ticket.setStockAmount(limitAmount);
        ticket.setServiceCode("SVC" + sfx);
        parkTicketBiz.insert(ticket);
        // Price row for `day` only. The stock rows are added below, because rate() creates none.
        rate("M" + sfx, sfx, "M" + sfx, "park", day);
        WebParkTicket web = new WebParkTicket();
        web.setModelCode("M" + sfx);
        web.setRateCode("M" + sfx);
        web.setAliasName("成人票官网");
        web.setSalesCanal("web,wap");
        web.setEnabled("T");
        web.setSalesNum(0L);
        webParkTicketBiz.insert(web);
        // Creates two stock rows for `day`: one keyed by the rate code holding rateStock, and one
        // with a null rate code holding productStock for the model. For example, seed(…, 10, 20)
        // followed by an order of 2 on "day" stock leaves 8 and 18.
        for (String rc : new String[] { "M" + sfx, null }) {
            ProductDailyStock stock = new ProductDailyStock();
            stock.setModelCode("M" + sfx);
            stock.setRateCode(rc);
            stock.setStockDate(DateUtil.parseDate(day));
            stock.setSaleNum(0L);
            stock.setLeftNum(rc == null ? productStock : rateStock);
            productDailyStockBiz.insert(stock);
        }
        // The buyer's leaguer ID is what orders record as buyerId, and ordersOf and agent() key on
        // it.
        LeaguerInfo leaguer = new LeaguerInfo();
        leaguer.setLoginName("buyer" + sfx);
        leaguerInfoBiz.insert(leaguer);
        LeaguerDetail buyer = new LeaguerDetail();
        buyer.setLeaguerId(leaguer.getId());
        buyer.setRealName("王小明");
        leaguerDetailBiz.insert(buyer);
        return new Seed("M" + sfx, park, ticket, web, buyer);
    }

    /** 渠道码 rateCode(服务商 SVC+sfx)，在 days 各天售价 PRICE；不建日库存，即不控库存 */
    private Ratecode rate(String rateCode, String sfx, String modelCode, String modelType, String... days) {
        // The rate links to its prices through the shared product price code "P"+sfx. Its service
        // code "SVC"+sfx matches a seeded model only when the same suffix is used.
        Ratecode rate = new Ratecode();
        rate.setRateCode(rateCode);
        rate.setName("官网价");
        rate.setModelCode(modelCode);
        rate.setModelType(modelType);
        rate.setProductPriceCode("P" + sfx);
        rate.setServiceCode("SVC" + sfx);
        rate.setStatus("T");
        ratecodeBiz.insert(rate);
        // Adds one price row per given day. Hotel tests pass two days for two nights, and with no
        // days the rate has no price at all.
        for (String d : days) {
            ProductPrice price = new ProductPrice();
            price.setCode("P" + sfx);
            price.setPriceDate(DateUtil.parseDate(d));
            price.setPrice(PRICE);
            productPriceBiz.insert(price);
        }
        return rate;
    }

    /**
     * Shorthand for the common case: a web (lotsC) park order for one day with a single detail
     * line.
     */
    private PreOrderProductDTO product(Seed s, Long amount) {
        return product("park", "lotsC", s.rateCode(), day, day, amount);
    }

    /** 一个产品，每个数量一行明细 */
    private PreOrderProductDTO product(String busType, String flag, String rateCode, String start, String end, Long... amounts) {
        // totalAmount starts at 0 and adds up every line. For example, amounts 2 and 1 give two
        // lines and a total of 3. Amounts must not be null here, so a test that needs a null
        // amount changes the built line afterwards.
        PreOrderProductDTO p = new PreOrderProductDTO();
        p.setProductName("成人票");
        p.setBusType(busType);
        p.setOrderFlag(flag);
        p.setTotalAmount(0L);
        for (Long amount : amounts) {
            PreOrderProductDetailDTO d = new PreOrderProductDetailDTO();
            d.setProductDetailName("成人票");
            d.setRateCode(rateCode);
            d.setAmount(amount);
            d.setTravelStartDate(start);
            d.setTravelEndDate(end);
            p.getPreOrderProductDetailDTOS().add(d);
            p.setTotalAmount(p.getTotalAmount() + amount);
        }
        return p;
    }

    /** 影院下单：一行票，场次在 day 晚上 */
    private PreOrderProductDTO cinema(String flag, TktTicketModel model, Long amount) {
        // Cinema orders carry a single ticket VO instead of detail lines, and the total equals
        // that one amount. The show runs 19:00–21:00 on `day`.
        TktTicketVo vo = new TktTicketVo();
        vo.setRateCode(model.getRateCode());
        vo.setAmount(amount);
        PreOrderProductDTO p = new PreOrderProductDTO();
        p.setBusType("cinema");
        p.setOrderFlag(flag);
        p.setTeamType("0");
        p.setTotalAmount(amount);
        p.setStartTime(day + " 19:00:00");
        p.setEndTime(day + " 21:00:00");
        // The list is immutable. Later tests change only the VO inside it through its setters.
        p.setTicketVos(List.of(vo));
        return p;
    }

    /**
     * visitors = 0 leaves realNameMap unset, which a real-name ticket rejects. Otherwise the first
     * tourist is named 游客甲 and the rest 游客乙, with phone and ID numbers ending in the index, so two
     * tourists get IDs …0000 and …0001. The link ID ends in a lowercase x, and the web-order test
     * expects it stored in upper case.
     */
    private PreOrderManDTO buyer(Seed s, int visitors) {
        LinManDTO link = new LinManDTO();
        link.setLinkMan("王小明");
        link.setTelephone("13912345678");
        link.setIdNo("32010219900101123x");
        PreOrderManDTO man = new PreOrderManDTO();
        man.setLeaguerId(s.buyer().getLeaguerId());
        man.setLeaguerDetail(leaguerDetailBiz.get(s.buyer().getId()));
        man.setWayType("1");
        man.setAccountType("1");
        man.setLinManDTO(link);
        if (visitors > 0) {
            List<RealNameDTO> names = new ArrayList<>();
            for (int i = 0; i < visitors; i++) {
                RealNameDTO v = new RealNameDTO();
                v.setName(i == 0 ? "游客甲" : "游客乙");
                v.setPhone("1391234567" + i);
                v.setCardType("1");
                v.setIdCard("32010219900101000" + i);
                v.setIdType("1");
                v.setIdNo("32010219900101000" + i);
                names.add(v);
            }
            Map<String, List<RealNameDTO>> map = new HashMap<>();
            // Tourists are keyed by the seed's rate code, so only lines with that rate code pick
            // them up. Other codes need their own entry.
            map.put(s.rateCode(), names);
            man.setRealNameMap(map);
        }
        return man;
    }

    /** 分销商下单：买家带分销商，且作为在线用户 */
    private PreOrderManDTO agent(Seed s) {
        // Agent buyers carry exactly one tourist, which is why the mixed order expects only 游客甲.
        // The online user set here stays on the thread until logout() runs or a later call
        // replaces it.
        PreOrderManDTO man = buyer(s, 1);
        UserDistributor distributor = new UserDistributor();
        distributor.setCorpCode("DIS" + s.rateCode());
        man.setUserDistributor(distributor);
        OnlineUser user = new OnlineUser();
        user.setId(s.buyer().getLeaguerId());
        user.setName("分销商");
        UserHolder.setUser(user);
        return man;
    }

    /**
     * Without this, an online user set by agent() or by the rebooking step would leak to the next
     * test on the same thread.
     */
    @AfterEach
    void logout() {
        UserHolder.clear();
    }

    /**
     * With a rate code it reads that code's row for `day`. Otherwise it reads the model-level row.
     * The row must exist, because the result is dereferenced directly.
     */
    private Long left(String rateCode, String modelCode) {
        ProductDailyStock stock = rateCode != null ? productDailyStockBiz.getByRateCodeAndDate(rateCode, DateUtil.parseDate(day))
                : productDailyStockBiz.getByModelCodeAndDate(modelCode, DateUtil.parseDate(day));
        return stock.getLeftNum();
    }

    /**
     * Matches on buyer and the seed's unique service code, so other seeds' orders are excluded.
     */
    private List<OrderInfo> ordersOf(Seed s) {
        OrderInfo q = new OrderInfo();
        q.setBuyerId(s.buyer().getLeaguerId());
        q.setServiceCode(s.ticket().getServiceCode());
        return orderInfoBiz.list(q);
    }

    /** 下单失败时抛出 message，且整单回滚：没有订单，库存原样 */
    private void rejected(Seed s, PreOrderProductDTO p, PreOrderManDTO m, String message) {
        // Records the rate-code stock before the attempt. The message must match exactly. Because
        // no order may exist for the seed, this must run before any successful order for it.
        long rateLeft = left(s.rateCode(), null);
        BusinessException e = assertThrows(BusinessException.class, () -> orderEnterService.saveOrder(List.of(p), m));
        assertEquals(message, e.getMessage());
        assertTrue(ordersOf(s).isEmpty(), "失败的下单不留订单");
        assertEquals(rateLeft, left(s.rateCode(), null), "失败的下单不扣库存");
    }

    @Test
    void placesTwoRealNameParkTicketsAwaitingPayment() {
        // Real-name ticket, day stock, no limit, 10 at rate level and 20 at product level.
        Seed s = seed("T", "day", null, 10, 20);

        // Two tickets with two tourists. A real-name line needs the tourists to be accepted.
        PayOrderDTO pay = orderEnterService.saveOrder(List.of(product(s, 2L)), buyer(s, 2));

        // 2 × PRICE 80.00.
        BigDecimal sum = new BigDecimal("160.00");
        assertEquals(1, pay.getOrderInfos().size());
        OrderInfo order = orderInfoBiz.get(pay.getOrderInfos().get(0).getId());
        assertEquals("0", order.getOrderStatus(), "待支付");
        assertEquals(0, sum.compareTo(order.getOrderSum()));
        assertEquals(0, sum.compareTo(order.getFinalPaySum()));
        assertEquals(Long.valueOf(2), order.getAmount());
        assertEquals("park", order.getOrderType());
        assertEquals("1", order.getWayType());
        assertEquals(s.buyer().getLeaguerId(), order.getBuyerId());
        assertEquals("王小明", order.getBuyerName());
        // The stored ID ends in an uppercase X, while buyer() sent a lowercase x.
        assertEquals("32010219900101123X", order.getLinkIdcard());
        // The order title is the park name followed by the web ticket's alias in parentheses.
        assertEquals(s.park().getName() + "(成人票官网)", order.getOrderInfo());
        assertEquals(s.ticket().getServiceCode(), order.getServiceCode());
        assertEquals(pay.getPayOrderNo(), order.getPayOrderNo());

        OrderDetail q = new OrderDetail();
        q.setOrderId(order.getId());
        List<OrderDetail> details = orderDetailBiz.list(q);
        assertEquals(1, details.size());
        OrderDetail detail = details.get(0);
        assertEquals(order.getOrderNo(), detail.getOrderNo());
        assertEquals(s.rateCode(), detail.getRateCode());
        assertEquals(s.ticket().getModelCode(), detail.getModelCode());
        assertEquals(s.ticket().getId(), detail.getModelId());
        assertEquals(Long.valueOf(2), detail.getAmount());
        // On a fresh order leftAmount still equals amount.
        assertEquals(Long.valueOf(2), detail.getLeftAmount());
        assertEquals(0, PRICE.compareTo(detail.getPrice()));
        assertEquals(0, sum.compareTo(detail.getOrderSum()));
        assertEquals(day, DateUtil.formatDate(detail.getStartDate()));

        OrderTicket t = new OrderTicket();
        t.setOrderDetailId(detail.getId());
        List<OrderTicket> tickets = orderTicketBiz.list(t);
        assertEquals(1, tickets.size());
        // Both tickets sit on one ticket row with a check count of 2.
        assertEquals(Long.valueOf(2), tickets.get(0).getCheckNum());

        TktTradeBarcode bq = new TktTradeBarcode();
        bq.setOrderDetailId(detail.getId());
        List<TktTradeBarcode> barcodes = tktTradeBarcodeBiz.list(bq);
        // A single barcode covers both park tickets, with ticketNoCount 2. The cinema web order
        // below instead gets one barcode per ticket.
        assertEquals(1, barcodes.size(), "检票条码");
        assertEquals(s.ticket().getId(), barcodes.get(0).getTicketId());
        assertEquals(Long.valueOf(2), barcodes.get(0).getTicketNoCount());
        assertNotNull(barcodes.get(0).getBarcode());

        // 实名制门票：每张一条出游人记录
        OrderDetailModel mq = new OrderDetailModel();
        mq.setOrderDetailId(detail.getId());
        List<OrderDetailModel> models = orderDetailModelBiz.list(mq);
        assertEquals(2, models.size());
        // Each model row pairs the tourist's name with the ID card taken from realNameMap.
        assertEquals(Set.of("游客甲:320102199001010000", "游客乙:320102199001010001"),
                models.stream().map(m -> m.getLinkMan() + ":" + m.getMainIdcard()).collect(Collectors.toSet()));
        assertEquals(2, pay.getDetailModels().size());

        PayOrderDO saved = payOrderBiz.getByOrderNo(pay.getPayOrderNo());
        assertNotNull(saved);
        assertEquals("1", saved.getPayStatus(), "支付记录待支付");
        assertEquals("order_pay", saved.getBusinessType());
        assertEquals(0, sum.compareTo(saved.getPaySum()));
        assertEquals(0, sum.compareTo(pay.getPaySum()));

        // 10 − 2 = 8 at rate level, and with stockModel "day" the product row also drops from 20
        // to 18.
        assertEquals(Long.valueOf(8), left(s.rateCode(), null), "渠道码日库存扣 2");
        assertEquals(Long.valueOf(18), left(null, s.ticket().getModelCode()), "按日库存的门票扣产品日库存 2");
        // The park's sales count goes from 0 to 2.
        assertEquals(Long.valueOf(2), parkInfoBiz.get(s.park().getId()).getSalesNum());

        // 订单未付款：支付前校验(OrderInfoBiz.validateBeforePay)要求订单支付状态为待支付
        assertEquals("1", order.getPayStatus(), "新订单的支付状态应为待支付(1)，否则无法支付");

        // 门票订单详情：两位游客都未出票
        List<TicketOrderDetailVo> view = orderInfoBiz.getTicketOrderDetail(order.getOrderNo());
        // One view row for the single line. Its model list holds one confirm label per tourist.
        assertEquals(1, view.size());
        assertEquals(List.of("未出票", "未出票"), view.get(0).getOrderDetailModels().stream().map(OrderDetailModel::getConfirmFlag).toList());
    }

    /** 闸机查票；可通行时回写检票(闸机放行后所做)，返回通行标志 */
    private String gatePass(String checkNo, String type, TktParkZone zone, TktParkGate gate) {
        // Uses only the first check result. handleTlvCheck records a pass only when the use flag
        // is "0", so a refused attempt writes no check.
        CheckTicketDTO dto = new CheckTicketDTO();
        dto.setCheckNo(checkNo);
        dto.setCheckType(type);
        dto.setParkCode(zone.getParkCode());
        dto.setGateNo(gate.getGateNo());
        dto.setGateIp(gate.getGateIp());
        CheckModelDto m = tktOrderInfoBiz.checkTicket(dto).get(0);
        if ("0".equals(m.getUseflag())) {
            tktOrderInfoBiz.handleTlvCheck(checkNo, m.getId(), zone.getParkCode(), type, gate.getGateNo(), gate.getGateIp(), null);
        }
        return m.getUseflag();
    }

    /** 两位实名游客的单，支付中心记下交易号后通知已支付(微信) */
    private OrderInfo placePaid(Seed s) {
        // Writes the external order number with update before the notice. Pay status, pay type and
        // time are set on the same object only afterwards, and reach the service through the
        // payNotice argument.
        PayOrderDTO pay = orderEnterService.saveOrder(List.of(product(s, 2L)), buyer(s, 2));
        PayOrderDO paid = payOrderBiz.getByOrderNo(pay.getPayOrderNo()).setExternalOrderNo("WX" + pay.getPayOrderNo());
        payOrderBiz.update(paid);
        orderPayNotify.payNotice(paid.setPayStatus("3").setPayType("103").setPayTime(new Date()));
        // Re-reads the order so the caller sees its state after the notice.
        return orderInfoBiz.get(pay.getOrderInfos().get(0).getId());
    }

    @Test
    void paidWebOrderIsFoundForPickupAndPassesTheGateOnceByBarcodeAndOnceByIdCard() {
        // 取票：三天后的单按订单号、购票人证件号、手机号都查得到；自助机按游客证件号查得票种
        OrderInfo later = placePaid(seed("T", "day", null, 10, 20));
        // The ticket kind comes from the model's setTicketKind("0") in seed().
        assertEquals("0", later.getTicketKind(), "订单带票型的票种");
        String no = later.getOrderNo();
        // Each row fills one of three search slots (order number, link ID card, link mobile) and
        // leaves the others null. Page 1 of 10 must contain this order.
        for (String[] by : new String[][] { { no, null, null }, { null, later.getLinkIdcard(), null }, { null, null, later.getLinkMobile() } }) {
            assertTrue(tktOrderInfoBiz.getTktOrder(by[0], by[1], null, by[2], 1, 10).getRows().stream()
                    .anyMatch(o -> no.equals(o.getOrderNo())));
        }
        assertEquals("A类票", tktOrderInfoBiz.getMachineTktOrder("320102199001010001", null, null, 1, 10).getRows().get(0).getTicketKind());

        // 闸机：今天的单凭条码过一次、凭一位游客的身份证过一次，两次用完再刷不予通行
        day = DateUtil.today();
        // Seeded after `day` is reset, so this seed's price, stock and order all fall on today.
        Seed s = seed("T", "day", null, 10, 20);
        // A zone under the ticket's service code, with one gate under it. The gate sends the
        // zone's park code and the gate number and IP with each check.
        TktParkZone zone = new TktParkZone();
        zone.setServiceCode(s.ticket().getServiceCode());
        zone.setParkCode("Z" + s.rateCode());
        zone.setParkName("检票景点");
        tktParkZoneBiz.insert(zone);
        TktParkGate gate = new TktParkGate();
        gate.setParkZoneId(zone.getId());
        gate.setGateNo("G" + s.rateCode());
        gate.setGateIp("127.0.0.1");
        gate.setCheckType("0");
        tktParkGateBiz.insert(gate);
        // The model is fetched by the ticket ID, which works because seed() gives both the same
        // ID. Listing the zone ID in checkParkList makes the ticket valid there.
        TktTicketModel model = tktTicketModelBiz.get(s.ticket().getId());
        model.setCheckParkList(zone.getId() + "");
        tktTicketModelBiz.update(model);
        // A new paid order for two tourists, whose one barcode covers two entries.
        TktTradeBarcode bar = tktTradeBarcodeBiz.getBarcodesByOrderId(placePaid(s).getId()).get(0);
        assertEquals("0", gatePass(bar.getBarcode(), CheckTicketTypeEnum.BARCODE_DTO.value(), zone, gate));
        // The second tourist's ID card uses up the same barcode's second entry, so the third
        // attempt on the barcode is refused with "2".
        assertEquals("0", gatePass("320102199001010001", CheckTicketTypeEnum.CERTNO_DTO.value(), zone, gate));
        assertEquals("2", gatePass(bar.getBarcode(), CheckTicketTypeEnum.BARCODE_DTO.value(), zone, gate), "次数已用完");
        // The per-zone count row for the barcode: 2 used and 0 left.
        TktCheckPark park = tktCheckParkBiz.getByBarIdAndParkId(bar.getBarcode(), zone.getId());
        assertEquals(Long.valueOf(2), park.getCheckNum());
        assertEquals(Long.valueOf(0), park.getLeftCheckNum());
        // Only the two passes are in the history, because gatePass did not record the refused
        // third attempt.
        assertEquals(2, tktCheckedDtlBiz.getCheckTicketHistory(bar.getBarcode(), null).size(), "检票记录");
    }

    @Test
    void stockShortageRejectsAndRollsBackEveryDeduction() {
        // Non-real-name ticket with only 3 at rate level, ordered 4 at a time.
        Seed s = seed("F", "day", null, 3, 20);
        // The message gives the rate code, the date, the quantity needed and the quantity left.
        rejected(s, product(s, 4L), buyer(s, 0), s.rateCode() + "在" + day + "库存不足，需要4，剩余3");
        // The product row stays at 20 after rollback.
        assertEquals(Long.valueOf(20), left(null, s.ticket().getModelCode()));

        // 限量库存的门票：渠道码库存已扣，限量库存不足时一并回滚
        Seed limited = seed("F", "limit", 1L, 10, 20);
        // Limit of 1 and an order of 2: the rate stock (checked by rejected) is restored, and the
        // limit stays at 1.
        rejected(limited, product(limited, 2L), buyer(limited, 0), "成人票库存不足，需要2，剩余1");
        assertEquals(Long.valueOf(1), parkTicketBiz.get(limited.ticket().getId()).getStockAmount());
        // 够量时扣限量库存，不动产品日库存
        orderEnterService.saveOrder(List.of(product(limited, 1L)), buyer(limited, 0));
        // An order of 1 takes the limit from 1 to 0 and the rate stock from 10 to 9. The product
        // row stays at 20 because a "limit" ticket does not use it.
        assertEquals(Long.valueOf(0), parkTicketBiz.get(limited.ticket().getId()).getStockAmount());
        assertEquals(Long.valueOf(9), left(limited.rateCode(), null));
        assertEquals(Long.valueOf(20), left(null, limited.ticket().getModelCode()));
    }

    @Test
    void offShelfAndWrongChannelAreRejected() {
        // Each step restores the previous flag before breaking the next one, so each rejection has
        // exactly one cause.
        Seed s = seed("F", "day", null, 10, 20);
        PreOrderManDTO man = buyer(s, 0);

        // Disabling only the web listing gives the off-shelf message.
        s.web().setEnabled("F");
        webParkTicketBiz.updateSelectiveById(s.web());
        rejected(s, product(s, 2L), man, "产品已经下架");

        s.web().setEnabled("T");
        webParkTicketBiz.updateSelectiveById(s.web());
        // With the web listing enabled again, disabling the ticket itself gives a different
        // message.
        s.ticket().setEnabled("F");
        parkTicketBiz.updateSelectiveById(s.ticket());
        rejected(s, product(s, 2L), man, "此门票已下架!");

        s.ticket().setEnabled("T");
        parkTicketBiz.updateSelectiveById(s.ticket());
        // With both enabled, changing only the buyer's way type from 1 to 5 is enough to be
        // rejected.
        man.setWayType("5");
        rejected(s, product(s, 2L), man, "当前渠道无法购买。");
    }

    @Test
    void invalidRequestsAreRejected() {
        // Real-name seed. Each case gets a fresh product and a buyer with two tourists, so only
        // its own change causes the failure.
        Seed s = seed("T", "day", null, 10, 20);
        Map<String, Consumer<PreOrderProductDetailDTO>> cases = new HashMap<>();
        cases.put("无效的购买数量", d -> d.setAmount(-1L));
        cases.put("成人票产品明细下单数量必传!", d -> d.setAmount(null));
        cases.put("成人票产品明细渠道码必传!", d -> d.setRateCode(""));
        cases.put("时间格式转换错误", d -> d.setTravelStartDate("不是日期"));
        // HashMap order is unspecified, which is fine because no case leaves an order or uses up
        // stock.
        cases.forEach((message, change) -> {
            PreOrderProductDTO p = product(s, 2L);
            change.accept(p.getPreOrderProductDetailDTOS().get(0));
            rejected(s, p, buyer(s, 2), message);
        });

        // An unknown order flag and an unknown business type each fail with their own message.
        PreOrderProductDTO wrongFlag = product(s, 2L);
        wrongFlag.setOrderFlag("cms");
        rejected(s, wrongFlag, buyer(s, 2), "渠道来源错误");
        PreOrderProductDTO wrongType = product(s, 2L);
        wrongType.setBusType("nosuchtype");
        rejected(s, wrongType, buyer(s, 2), "业态类型错误");

        // 实名制门票不带出游人
        rejected(s, product(s, 2L), buyer(s, 0), "实名制信息为空！");
    }

    @Test
    void agentsPlaceParkOrdersWithTheServiceCodeAndRouteOrders() {
        // Non-real-name seed. agent() also sets the online user.
        Seed s = seed("F", "day", null, 10, 20);
        PreOrderManDTO man = agent(s);

        // 分销商门票订单：服务商取自渠道码，条码也按它编号
        OrderInfo order = orderEnterService.saveOrder(List.of(product("park", "lotsB", s.rateCode(), day, day, 2L)), man).getOrderInfos().get(0);
        // The service code comes through the rate code into both the order and its barcode.
        String service = s.ticket().getServiceCode();
        assertEquals(service, orderInfoBiz.get(order.getId()).getServiceCode());
        TktTradeBarcode bq = new TktTradeBarcode();
        bq.setOrderId(order.getId());
        TktTradeBarcode barcode = tktTradeBarcodeBiz.list(bq).get(0);
        assertEquals(service, barcode.getServiceCode());
        // The failure message is the barcode itself, so a mismatch shows what was generated.
        assertTrue(barcode.getBarcode().contains(service), barcode.getBarcode());

        // 一单里一行非实名制、一行实名制门票：实名制那行带游客
        Seed real = seed("T", "day", null, 10, 20);
        // product() set totalAmount to 1 for each part, and appending the second line does not
        // update it, hence the reset to 2.
        PreOrderProductDTO mixed = product("park", "lotsB", s.rateCode(), day, day, 1L);
        mixed.getPreOrderProductDetailDTOS().addAll(product("park", "lotsB", real.rateCode(), day, day, 1L).getPreOrderProductDetailDTOS());
        mixed.setTotalAmount(2L);
        // agent(real) keys its one tourist to real's rate code and replaces the online user.
        OrderInfo mixedOrder = orderEnterService.saveOrder(List.of(mixed), agent(real)).getOrderInfos().get(0);
        // Picks the real-name line by rate code. Only that line should carry the tourist.
        OrderDetail realLine = orderDetailBiz.listByOrderNo(mixedOrder.getOrderNo()).stream()
                .filter(d -> d.getRateCode().equals(real.rateCode())).findFirst().orElseThrow();
        assertEquals(List.of("游客甲"), orderDetailModelBiz.listByOrderDetaiNo(realLine.getOrderDetailNo()).stream()
                .map(OrderDetailModel::getLinkMan).toList());

        // 分销商线路订单：线路对接了平台，订单记下同步
        String sfx = System.nanoTime() + "";
        // The sync platform set here is the one channel expected in the order's sync records.
        RouteInfo route = new RouteInfo();
        route.setName("测试线路" + sfx);
        route.setSyncPlatform("DX");
        route.setSalesNum(0L);
        routeInfoBiz.insert(route);
        RoutePlan plan = new RoutePlan();
        plan.setModelCode("L" + sfx);
        plan.setModelName("一日游");
        plan.setRouteId(route.getId());
        plan.setRouteName(route.getName());
        plan.setEnabled("T");
        routePlanBiz.insert(plan);
        // Rate with modelType "route" and a price only for `day`.
        Ratecode rate = rate("R" + sfx, sfx, plan.getModelCode(), "route", day);
        man.setRealNameMap(null); // 线路不实名，不带游客
        OrderInfo routeOrder = orderEnterService.saveRouteOrder(List.of(product("route", "lotsB", rate.getRateCode(), day, day, 2L)), man)
                .getOrderInfos().get(0);
        assertEquals(route.getName() + "(一日游)", routeOrder.getOrderInfo());
        assertEquals("0", orderInfoBiz.get(routeOrder.getId()).getPrintFlag()); // 未出票，可退
        // 2 × 80.00 = 160.00, and the route's sales count goes from 0 to 2.
        assertEquals(0, new BigDecimal("160.00").compareTo(orderInfoBiz.get(routeOrder.getId()).getOrderSum()));
        assertEquals(Long.valueOf(2), routeInfoBiz.get(route.getId()).getSalesNum());
        // Exactly one sync record, carrying the route's platform.
        assertEquals(List.of("DX"), orderSyncBiz.listSyncByOrderNo(routeOrder.getOrderNo()).stream().map(OrderSync::getSyncChannel).toList());
    }

    @Test
    void hotelOrdersCountTheRoomsOfEachLine() {
        Seed s = seed("F", "day", null, 10, 20);
        // The agent buyer and online user are used for all three flags, including lotsC.
        PreOrderManDTO man = agent(s);
        String sfx = System.nanoTime() + "";
        HotelInfo hotel = new HotelInfo();
        hotel.setName("测试酒店" + sfx);
        hotel.setSalesNum(0L);
        hotelInfoBiz.insert(hotel);
        HotelRoom room = new HotelRoom();
        room.setModelCode("H" + sfx);
        room.setModelName("大床房");
        room.setHotelId(hotel.getId());
        room.setHotelName(hotel.getName());
        room.setEnabled("T");
        hotelRoomBiz.insert(room);
        // The check-in date. Prices exist for this night and the next, and checkout is two days
        // later.
        Date in = DateUtil.parseDate(day);
        Ratecode rate = rate("R" + sfx, sfx, room.getModelCode(), "hotel", day, DateUtil.formatDate(DateUtil.offsetDay(in, 1)));
        WebHotelRoom web = new WebHotelRoom();
        web.setModelCode(room.getModelCode());
        web.setRateCode(rate.getRateCode());
        web.setAliasName("大床房官网");
        web.setSalesCanal("web");
        web.setEnabled("T");
        webHotelRoomBiz.insert(web);

        // A hotel coupon used only by the lotsC order. Afterwards its use flag must be T.
        CouponDetail coupon = new CouponDetail();
        coupon.setCouponCode("CP" + sfx);
        coupon.setCheckCode("CK" + sfx);
        coupon.setProductType("hotel");
        couponDetailBiz.insert(coupon);

        // 住两晚，两行各订 2 间和 1 间：每行的间夜数按本行的间数算；官网订单用一张酒店券
        for (String flag : new String[] { "lotsC", "lotsB", "staff" }) {
            // Two lines of 2 and 1 rooms over two nights give 2 × 2 = 4 and 1 × 2 = 2. Sorting
            // makes the check independent of line order.
            PreOrderProductDTO p = product("hotel", flag, rate.getRateCode(), day, DateUtil.formatDate(DateUtil.offsetDay(in, 2)), 2L, 1L);
            if (flag.equals("lotsC")) {
                p.setCouponCode(coupon.getCouponCode());
                p.setCouponCheckCode(coupon.getCheckCode());
            }
            OrderHotel q = new OrderHotel();
            q.setOrderNo(orderEnterService.saveOrder(List.of(p), man).getOrderInfos().get(0).getOrderNo());
            // The flag is the message, so a failure names the channel.
            assertEquals(List.of(2L, 4L), orderHotelBiz.list(q).stream().map(OrderHotel::getRoomNum).sorted().toList(), flag);
        }
        assertEquals("T", couponDetailBiz.get(coupon.getId()).getUseFlag());
    }

    @Test
    void expressShopOrdersAddPostageAndKeepTheAddress() {
        // Used here only for its buyer.
        Seed s = seed("F", "day", null, 10, 20);
        String sfx = System.nanoTime() + "";
        ShopInfo shop = new ShopInfo();
        shop.setName("测试商店" + sfx);
        shopInfoBiz.insert(shop);
        ShopMdse mdse = new ShopMdse();
        mdse.setModelCode("G" + sfx);
        mdse.setModelName("明信片");
        mdse.setShopId(shop.getId());
        mdse.setShopName(shop.getName());
        mdse.setEnabled("T");
        mdse.setPrice(PRICE);
        shopMdseBiz.insert(mdse);
        Ratecode rate = rate("R" + sfx, sfx, mdse.getModelCode(), "shop", day);
        WebShopMdse web = new WebShopMdse();
        web.setModelCode(mdse.getModelCode());
        web.setRateCode(rate.getRateCode());
        web.setAliasName("明信片官网");
        web.setSalesCanal("web");
        web.setEnabled("T");
        webShopMdseBiz.insert(web);
        // Postage per city code: 10 for the first item and 5 for each additional one.
        ShopPostage postage = new ShopPostage();
        postage.setModelCode(mdse.getModelCode());
        postage.setAreaCode("C" + sfx);
        postage.setFirstFee(new BigDecimal("10"));
        postage.setAddFee(new BigDecimal("5"));
        shopPostageBiz.insert(postage);
        // The area name becomes the start of the stored address.
        Area area = new Area();
        area.setCode("A" + sfx);
        area.setName("玄武区");
        areaBiz.insert(area);

        // 快递("0")两行：市级编码按每行件数算邮费，区域编码加详细地址为收货地址
        PreOrderManDTO man = buyer(s, 0);
        // Extension order: delivery type, city code, area code, street.
        man.setParamExtension(new String[] { "0", "C" + sfx, "A" + sfx, "幸福路1号" });
        OrderInfo order = orderEnterService.saveOrder(List.of(product("shop", "lotsC", rate.getRateCode(), day, day, 2L, 1L)), man).getOrderInfos().get(0);
        order = orderInfoBiz.get(order.getId());
        assertEquals(0, new BigDecimal("265.00").compareTo(order.getOrderSum()), "三件 240 加邮费 10+5 与 10");
        assertEquals("玄武区幸福路1号", order.getLinkAddr());
        List<OrderDetail> lines = orderDetailBiz.listByOrderNo(order.getOrderNo());
        OrderGoods goods = new OrderGoods();
        goods.setOrderDetailId(lines.get(0).getId());
        // The first line's two items pay 10 + 5 = 15. The second line's single item pays 10, and
        // the refund of that line (80 + 10) is 90.
        assertEquals(0, new BigDecimal("15").compareTo(orderGoodsBiz.selectOne(goods).getPostage()));
        // 退空第二行：退它的一件 80 与它的邮费 10
        assertEquals(90.0, orderRefundBiz.getRefundSum(new Long[] { lines.get(1).getId() }, new Long[] { 1L }).get("refundSum"));

        // 自提("1")两行：自提点为收货地址；订单详情与待付款列表按配送方式显示状态
        man.setParamExtension(new String[] { "1", "游客中心" });
        // A self-pickup order of two single-item lines. Its extension holds the type and the
        // pickup point.
        OrderInfo pick = orderEnterService.saveOrder(List.of(product("shop", "lotsC", rate.getRateCode(), day, day, 1L, 1L)), man).getOrderInfos().get(0);
        // The delivery order and the pickup order report different send statuses through the same
        // lookup.
        assertEquals("0", orderInfoBiz.getWapVoByOrderNo(order.getOrderNo()).getSendStatus(), "快递未发货");
        assertEquals("3", orderInfoBiz.getWapVoByOrderNo(pick.getOrderNo()).getSendStatus(), "自提");
        // Page 1 of 10 for this order number and buyer. The list shows a text status, while the
        // pickup row exposes its send type "1".
        assertEquals("未发货", orderInfoBiz.getMyOrder(order.getOrderNo(), null, order.getBuyerId(), "0", null, 1, 10)
                .getRows().get(0).getSendStatus());
        assertEquals("1", orderInfoBiz.getMyOrder(pick.getOrderNo(), null, pick.getBuyerId(), "0", null, 1, 10)
                .getRows().get(0).getSendType());
    }

    @Test
    void cinemaOrdersGetTheirBarcodesAndWindowOrdersCancelAndExpireWithWebOrders() {
        // Used for its buyer and as the park whose sales count must return to 0.
        Seed s = seed("F", "day", null, 10, 20);
        String sfx = System.nanoTime() + "";
        // 影院订单按景区订单记，明细挂票型 ID：取一个不是景区 ID 的，销量计数对不上任何景区
        TktTicketModel model = new TktTicketModel();
        // Clears the ID before each insert so a new one is generated, and retries until the ID
        // matches no park. The other fields are filled in afterwards by a selective update.
        do {
            model.setId(null);
            tktTicketModelBiz.insert(model);
        } while (parkInfoBiz.get(model.getId()) != null);
        model.setRateCode("C" + sfx);
        model.setRateName("影票");
        model.setCorpCode("SVC" + sfx);
        model.setPrice(PRICE);
        model.setUnitCount(1L);
        tktTicketModelBiz.updateSelectiveById(model);
        // The supplier shares the model's corp code. The final assertion expects its ID as the
        // window order's supply ID.
        UserSupplier supplier = new UserSupplier();
        supplier.setCorpCode(model.getCorpCode());
        supplier.setName("测试影院");
        userSupplierBiz.insert(supplier);
        // A zone and a POS under the same corp code, with the POS linked to the zone. The POS code
        // later identifies the window.
        TktParkZone zone = new TktParkZone();
        zone.setServiceCode(model.getCorpCode());
        zone.setParkName("1号厅");
        tktParkZoneBiz.insert(zone);
        TktPos pos = new TktPos();
        pos.setServiceCode(model.getCorpCode());
        pos.setParkId(zone.getId());
        pos.setPosCode("POS" + sfx);
        tktPosBiz.insert(pos);
        // The seller becomes the online user for rebooking and the buyer of the window orders.
        UserInfo seller = new UserInfo();
        seller.setRealName("售票员");
        userInfoBiz.insert(seller);

        // 官网(lotsC)：每张票一个条码
        PreOrderManDTO man = buyer(s, 2);
        // Reuses the same two tourists under the cinema rate code so the cinema line finds them.
        man.getRealNameMap().put(model.getRateCode(), man.getRealNameMap().get(s.rateCode()));
        OrderInfo web = orderEnterService.saveCinemlOrder(List.of(cinema("lotsC", model, 2L)), man).getOrderInfos().get(0);
        TktTradeBarcode bq = new TktTradeBarcode();
        bq.setOrderId(web.getId());
        // The two tickets get two barcodes of one entry each.
        assertEquals(List.of(1L, 1L), tktTradeBarcodeBiz.list(bq).stream().map(TktTradeBarcode::getTicketNoCount).toList());

        // 官网影院订单改签到两天后：记录留原、新游玩日期，日志写新日期
        OrderDetail line = orderDetailBiz.listByOrderNo(web.getOrderNo()).get(0);
        // Both the start and end date move two days later.
        EndorseOrderDTO endorse = new EndorseOrderDTO();
        endorse.setBusType("cinema");
        endorse.setOrderDetailId(line.getId());
        endorse.setEndorseStartDate(DateUtil.offsetDay(line.getStartDate(), 2));
        endorse.setEndorseEndDate(DateUtil.offsetDay(line.getEndDate(), 2));
        // The rebooking runs as the seller. This user stays set for the rest of the test and is
        // cleared by logout().
        OnlineUser user = new OnlineUser();
        user.setId(seller.getId());
        UserHolder.setUser(user);
        orderEnterService.endorseOrder(endorse);
        OrderEndorse eq = new OrderEndorse();
        eq.setOrderNo(web.getOrderNo());
        OrderEndorse record = orderEndorseBiz.selectOne(eq);
        // Compares millisecond values so the check does not depend on which Date subclass the
        // stored record returns.
        assertEquals(Stream.of(line.getStartDate(), line.getEndDate(), endorse.getEndorseStartDate(), endorse.getEndorseEndDate()).map(Date::getTime).toList(),
                Stream.of(record.getTravelStartDate(), record.getTravelEndDate(), record.getEndorseStartDate(), record.getEndorseEndDate()).map(Date::getTime).toList());
        OrderOptLog lq = new OrderOptLog();
        lq.setOrderNo(web.getOrderNo());
        // The title picks the rebooking log entry, whose text ends with the new start date.
        lq.setTitle("改签申请提交成功，待审核。");
        assertTrue(orderOptLogBiz.selectOne(lq).getContent().endsWith("改签为：" + DateUtil.formatDate(endorse.getEndorseStartDate()) + "。"));

        // 窗口订单：一单取消；另一单与官网门票订单在同一次支付过期任务中过期
        man.setLeaguerId(seller.getId());
        // With this POS code and the seller as buyer, the next cinema orders are window orders.
        man.setPosCode(pos.getPosCode());
        OrderInfo cancelled = orderEnterService.saveCinemlOrder(List.of(cinema("window", model, 1L)), man).getOrderInfos().get(0);
        // Only the first window order is cancelled directly.
        orderInfoService.updateCancelOrder(cancelled.getId());
        OrderInfo due = orderEnterService.saveCinemlOrder(List.of(cinema("window", model, 1L)), man).getOrderInfos().get(0);
        // A one-ticket web park order from the same seed, expected to expire together with the
        // second window order.
        OrderInfo park = orderEnterService.saveOrder(List.of(product(s, 1L)), buyer(s, 0)).getOrderInfos().get(0);
        // Moves each matching operate record one minute into the past so that payOverdue treats
        // the two orders as due.
        for (OrderInfo o : List.of(due, park)) {
            OrderOperate q = new OrderOperate();
            q.setOrderNo(o.getOrderNo());
            q.setOperateType("0");
            for (OrderOperate op : orderOperateBiz.list(q)) {
                op.setOperateTime(DateUtil.offsetMinute(new Date(), -1));
                orderOperateBiz.updateSelectiveById(op);
            }
        }
        orderEnterService.payOverdue();
        // All three orders must be closed, whether cancelled directly or expired.
        for (OrderInfo o : List.of(cancelled, due, park)) {
            assertEquals("3", orderInfoBiz.get(o.getId()).getOrderStatus(), "已关闭:" + o.getOrderNo());
        }
        // Closing the one-ticket park order takes the park's sales count back to 0. The cinema
        // model's ID matches no park, so its sales never land here.
        assertEquals(Long.valueOf(0), parkInfoBiz.get(s.park().getId()).getSalesNum());

        // 窗口门票订单：供应商是票型所属组织的供应商
        model.setPrintModelType("1");
        // Settings the direct window sale reads from the model.
        model.setMinUsePeople(1L);
        tktTicketModelBiz.updateSelectiveById(model);
        // Reuses the cinema builder, marked not presold, with the ticket's validity set to `day`.
        PreOrderProductDTO counter = cinema("window", model, 1L);
        counter.setIsPresell("F");
        counter.getTicketVos().get(0).setStartDate(day);
        counter.getTicketVos().get(0).setEndDate(day);
        // Calls the window service directly, with a pay order that carries only its number.
        OrderInfo sold = orderInfoWindowBiz.saveOrder(counter, man, new PayOrderDO().setPayOrderNo("WP" + sfx));
        // The supply ID is that of the supplier sharing the model's corp code.
        assertEquals(supplier.getId(), orderInfoBiz.get(sold.getId()).getSupplyId());
    }
}
