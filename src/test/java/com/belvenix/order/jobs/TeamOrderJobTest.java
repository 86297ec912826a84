/*
 * Integration tests that drive the team-order business component end to end against a running
 * Spring context, a database and Redis. Each test first calls seed() to insert a fresh supplier,
 * park zone, ticket window, seller, two ticket models, stock, travel agency, agreed price and
 * guide under a unique suffix, and to log the seller into Redis. The tests then build appointment
 * or reception requests with the small builder helpers and call the component directly. They check
 * the stored order headers, details, team rows, stock and payment rows through the other business
 * components. seed() must run before the builders, because they read the token and park fields it
 * sets.
 */
package com.belvenix.order.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;

import com.belvenix.admin.biz.GuideBiz;
import com.belvenix.admin.biz.UserInfoBiz;
import com.belvenix.admin.biz.UserSupplierBiz;
import com.belvenix.admin.entity.Guide;
import com.belvenix.admin.entity.TravelAgreedPrice;
import com.belvenix.admin.entity.TravelTypePrice;
import com.belvenix.admin.entity.UserInfo;
import com.belvenix.admin.entity.UserSupplier;
import com.belvenix.common.enums.pay.PayBussinessTypeEnum;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.core.model.Page;
import com.belvenix.order.biz.OrderDetailBiz;
import com.belvenix.order.biz.OrderDetailTeamBiz;
import com.belvenix.order.biz.OrderInfoBiz;
import com.belvenix.order.biz.OrderInfoTeamBiz;
import com.belvenix.order.biz.OrderOperateBiz;
import com.belvenix.order.biz.OrderTicketBiz;
import com.belvenix.order.biz.PayOrderBiz;
import com.belvenix.order.biz.TktTradeBarcodeBiz;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderDetailTeam;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.OrderOperate;
import com.belvenix.order.entity.PayOrderDO;
import com.belvenix.order.service.PayNotifyService;
import com.belvenix.product.lecturer.biz.LecturerChargeBiz;
import com.belvenix.product.lecturer.biz.LecturerInfoBiz;
import com.belvenix.product.lecturer.entity.LecturerCharge;
import com.belvenix.product.lecturer.entity.LecturerInfo;
import com.belvenix.product.tktstock.biz.TktStockDayBiz;
import com.belvenix.product.tktstock.biz.TktStockModelBiz;
import com.belvenix.product.tktstock.entity.TktStockDay;
import com.belvenix.product.tktstock.entity.TktStockModel;
import com.belvenix.pwb.biz.TktParkZoneBiz;
import com.belvenix.pwb.biz.TktPosBiz;
import com.belvenix.pwb.biz.TktStoBillDtlBiz;
import com.belvenix.pwb.biz.TktTicketModelBiz;
import com.belvenix.pwb.dto.AppointmentOrderDto;
import com.belvenix.pwb.dto.FindReceptionOrderDto;
import com.belvenix.pwb.dto.LecturerInfoDto;
import com.belvenix.pwb.dto.OrderDetailDto;
import com.belvenix.pwb.dto.ReceptionOrderDto;
import com.belvenix.pwb.entity.OrderInfoTeam;
import com.belvenix.pwb.entity.TktParkZone;
import com.belvenix.pwb.entity.TktPos;
import com.belvenix.pwb.entity.TktStoBillDtl;
import com.belvenix.pwb.entity.TktTicketModel;
import com.belvenix.pwb.entity.TktTradeBarcode;
import com.belvenix.pwb.vo.TradeBarcodeVo;
import com.belvenix.springmvc.cache.UserHelper;
import com.belvenix.usercenter.biz.TravelAgreedPriceBiz;
import com.belvenix.usercenter.biz.TravelInfoBiz;
import com.belvenix.usercenter.biz.TravelTypePriceBiz;
import com.belvenix.usercenter.entity.TravelInfo;
import com.xiaoleilu.hutool.date.DateUtil;

/**
 * 团队订单：旅行社预约(OrderInfoTeamBiz.saveAppointmentOrder) → 审核(auditOrder) → 按预约出接待单待支付(saveReceptiontmentOrder)，
 * 或取消预约(deleteAppointmentOrder)。OrderInfoTeamBiz 不经任何 Service 调用，它本身就是入口。
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
class TeamOrderJobTest {

    @Autowired private OrderInfoTeamBiz orderInfoTeamBiz;
    @Autowired private OrderInfoBiz orderInfoBiz;
    @Autowired private OrderDetailBiz orderDetailBiz;
    @Autowired private OrderDetailTeamBiz orderDetailTeamBiz;
    @Autowired private OrderTicketBiz orderTicketBiz;
    @Autowired private OrderOperateBiz orderOperateBiz;
    @Autowired private PayOrderBiz payOrderBiz;
    @Autowired private TktTicketModelBiz tktTicketModelBiz;
    @Autowired private TktStockModelBiz tktStockModelBiz;
    @Autowired private TktStockDayBiz tktStockDayBiz;
    @Autowired private UserSupplierBiz userSupplierBiz;
    @Autowired private TravelInfoBiz travelInfoBiz;
    @Autowired private TravelTypePriceBiz travelTypePriceBiz;
    @Autowired private TravelAgreedPriceBiz travelAgreedPriceBiz;
    @Autowired private GuideBiz guideBiz;
    @Autowired private StringRedisTemplate redis;
    @Autowired private UserInfoBiz userInfoBiz;
    @Autowired private TktTradeBarcodeBiz tktTradeBarcodeBiz;
    @Autowired private TktParkZoneBiz tktParkZoneBiz;
    @Autowired private TktPosBiz tktPosBiz;
    /**
     * Every PayNotifyService bean is injected. The edit-and-pay test picks the one whose name
     * matches the window-order payment key.
     */
    @Autowired private List<PayNotifyService> payNotifyServices;
    @Autowired private TktStoBillDtlBiz tktStoBillDtlBiz;
    @Autowired private LecturerInfoBiz lecturerInfoBiz;
    @Autowired private LecturerChargeBiz lecturerChargeBiz;

    /**
     * seed() sets both fields. The builders send token as the auth token, and logout() removes its
     * Redis entry after each test.
     */
    private String token;
    /**
     * Holds the id of the park zone made in seed(). model() writes it into the ticket model's
     * check-park list, so it has to be assigned before any model is created.
     */
    private String park;

    /** 一家协议旅行社(成人票协议价 80，儿童票无协议价)、两种票型(成人票有库存 50/天、单笔最少 2 张)、导游、景点的售票窗口和登录售票员 */
    private record Seed(String sfx, TravelInfo travel, TktTicketModel adult, TktTicketModel child, Guide guide, Long userId, TktPos pos) {}

    private Seed seed() {
        // The nano-time suffix keeps every code and name distinct between seeds. Lookups by agency
        // name or code, as in onlyOrderOf, therefore hit only this seed's rows, even when one test
        // seeds twice.
        String sfx = System.nanoTime() + "";
        UserSupplier supplier = new UserSupplier();
        supplier.setCorpCode("SVC" + sfx);
        supplier.setName("景区供应商" + sfx);
        userSupplierBiz.insert(supplier);
        TktParkZone zone = new TktParkZone();
        zone.setParkCode("PK" + sfx);
        zone.setParkName("团队景点" + sfx);
        tktParkZoneBiz.insert(zone);
        // This is set right after the zone insert and before the two model() calls below, which
        // read it.
        park = zone.getId().toString();
        TktPos pos = new TktPos();
        pos.setPosCode("POS" + sfx);
        pos.setMacAddr("TMAC" + sfx);
        pos.setServiceCode("SVC" + sfx);
        // Linking the window to the zone lets the print test expect the zone name as the seller
        // park.
        pos.setParkId(zone.getId());
        tktPosBiz.insert(pos);
        UserInfo seller = new UserInfo();
        seller.setAccNo("tteam" + sfx);
        seller.setRealName("售票员甲");
        userInfoBiz.insert(seller);
        TktTicketModel adult = model("A" + sfx, "团队成人票", "SVC" + sfx, "100.00", "T");
        TktTicketModel child = model("C" + sfx, "团队儿童票", "SVC" + sfx, "50.00", "F");
        TktStockModel stock = new TktStockModel();
        stock.setModelId(adult.getModelId());
        // Only the adult model gets a stock rule: 50 a day and at least 2 per order. It also gets
        // a today row with 50 left. The child model is created with stock flag "F" and has no
        // stock rows here.
        stock.setDayStock(50L);
        stock.setMinOrder(2L);
        tktStockModelBiz.insert(stock);
        TktStockDay today = new TktStockDay();
        today.setModelId(adult.getModelId());
        today.setDay(DateUtil.beginOfDay(new Date()));
        today.setOrderStock(0L);
        today.setUseStock(0L);
        today.setLeftStock(50L);
        tktStockDayBiz.insert(today);
        TravelInfo travel = new TravelInfo();
        travel.setTravelName("测试旅行社" + sfx);
        travel.setCustomerName("测试客户" + sfx);
        travel.setTravelCode("TR" + sfx);
        travel.setCustomerTypeNature("1");
        travelInfoBiz.insert(travel);
        TravelTypePrice agreed = new TravelTypePrice();
        agreed.setTicketCode(adult.getRateCode());
        // The agreed price is tied only to the adult rate code. An appointment of 3 adults and 2
        // children is therefore expected to total 3×80 + 2×50 = 340.
        agreed.setDiscountPrice(new BigDecimal("80.00"));
        travelTypePriceBiz.insert(agreed);
        TravelAgreedPrice link = new TravelAgreedPrice();
        link.setTravelId(travel.getId());
        link.setAgreedPriceId(agreed.getId());
        travelAgreedPriceBiz.insert(link);
        Guide guide = new Guide();
        guide.setGuideNo("G" + sfx);
        guide.setGuiderName("李导");
        guideBiz.insert(guide);
        // 程序按 authToken 从 Redis 的 online:user:<token> 读登录用户(UserHelper.getOnlineUser(token))，售票员有账号
        Long userId = seller.getId();
        token = "tteam" + sfx;
        // The value is a JSON object with the seller's id, name and real name. The audit
        // assertions later read the real name and id back from it.
        redis.opsForValue().set(UserHelper.ONLINE_USER_KEY + token,
                "{\"id\":" + userId + ",\"name\":\"seller" + sfx + "\",\"realName\":\"售票员甲\"}");
        return new Seed(sfx, travel, adult, child, guide, userId, pos);
    }

    private TktTicketModel model(String rateCode, String name, String corpCode, String price, String stockFlag) {
        TktTicketModel m = new TktTicketModel();
        m.setRateCode(rateCode);
        m.setRateName(name);
        m.setCorpCode(corpCode);
        m.setPrice(new BigDecimal(price));
        m.setPriceShow(new BigDecimal(price));
        m.setCountType("1");
        m.setTicketKind("1");
        m.setTicketClass("1");
        m.setMinUsePeople(1L);
        m.setPrintModelType("1");
        m.setStockFlag(stockFlag);
        m.setCheckParkList(park);
        tktTicketModelBiz.insert(m);
        // The insert fills in the id, and the id is then copied into modelId and saved again.
        // Stock rows and lecturers are keyed by modelId, so later lookups depend on it matching
        // the id.
        m.setModelId(m.getId());
        tktTicketModelBiz.update(m);
        return m;
    }

    /**
     * Builds one ticket line for today, priced at the model's shown price. amount is the ticket
     * count and usePeople the head count. printAmount is left null for appointment and
     * manual-entry lines.
     */
    private OrderDetailDto line(TktTicketModel m, long amount, long usePeople, Long printAmount) {
        OrderDetailDto d = new OrderDetailDto();
        d.setId(m.getId());
        d.setRateCode(m.getRateCode());
        d.setShowPrice(m.getPriceShow());
        d.setAmount(amount);
        d.setUsePeople(usePeople);
        d.setPrintAmount(printAmount);
        d.setTicketMethod("2");
        d.setStartDate(DateUtil.today());
        d.setEndDate(DateUtil.today());
        return d;
    }

    private AppointmentOrderDto appointment(Seed s, List<OrderDetailDto> lines) {
        AppointmentOrderDto a = new AppointmentOrderDto();
        a.setAuthToken(token);
        a.setPosCode("POS" + s.sfx());
        a.setTravelId(s.travel().getId());
        a.setTravelNo("TN" + s.sfx());
        a.setGuideId(s.guide().getId());
        a.setGuideNo(s.guide().getGuideNo());
        a.setLinkman("王领队");
        a.setTelephone("13912345678");
        a.setAreaCode("320100");
        a.setAreaName("南京");
        // The header amount is the sum of the line amounts, for example 3 + 2 = 5.
        a.setAmount(lines.stream().mapToLong(OrderDetailDto::getAmount).sum());
        // Appointments are made for tomorrow. The lecturer test relies on this when it puts the
        // lecturer stock row on tomorrow.
        a.setStartTime(DateUtil.beginOfDay(DateUtil.tomorrow()));
        a.setAppointmentTime(DateUtil.tomorrow());
        a.setRemark("团队预约");
        a.setOrderDetailDto(lines);
        return a;
    }

    private ReceptionOrderDto reception(Seed s, String appointmentNo, List<OrderDetailDto> lines) {
        ReceptionOrderDto r = new ReceptionOrderDto();
        // A null appointmentNo makes a stand-alone reception order. A real number turns that
        // appointment into a reception.
        r.setOrderNo(appointmentNo);
        r.setAuthToken(token);
        r.setPosCode("POS" + s.sfx());
        r.setTravelId(s.travel().getId());
        r.setTravelName(s.travel().getTravelName());
        r.setTravelNo("TN" + s.sfx());
        r.setGuideNo(s.guide().getGuideNo());
        r.setLinkman("王领队");
        r.setTelephone("13912345678");
        r.setSaleType("0");
        r.setIsPreSell("F");
        r.setStartTime(DateUtil.today());
        r.setOrderDetailDtos(lines);
        return r;
    }

    /** 旅行社名下唯一的订单(预约单)；买家 ID 与会员、用户的 ID 同一取值范围，所以也按本次的旅行社名找 */
    private OrderInfo onlyOrderOf(Seed s) {
        OrderInfo filter = new OrderInfo();
        filter.setBuyerId(s.travel().getId());
        filter.setBuyerName(s.travel().getTravelName());
        List<OrderInfo> orders = orderInfoBiz.list(filter);
        assertEquals(1, orders.size());
        return orders.get(0);
    }

    private OrderInfoTeam teamRow(String orderNo) {
        OrderInfoTeam filter = new OrderInfoTeam();
        filter.setOrderNo(orderNo);
        List<OrderInfoTeam> rows = orderInfoTeamBiz.list(filter);
        // Asserts exactly one team row for the order number before returning it.
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    private long leftStockToday(TktTicketModel m) {
        TktStockDay filter = new TktStockDay();
        filter.setModelId(m.getModelId());
        // Reads the first stock row for the model. Only the adult model's single today row is ever
        // read through this helper.
        return tktStockDayBiz.list(filter).get(0).getLeftStock();
    }

    private static void money(String expected, BigDecimal actual) {
        assertNotNull(actual);
        // compareTo ignores scale, so "340" matches a stored 340.00. The assertNotNull before it
        // gives a clear failure instead of a NullPointerException.
        assertEquals(0, new BigDecimal(expected).compareTo(actual), "expected " + expected + " but was " + actual);
    }

    private static void fails(String message, Runnable call) {
        // The business exception's message must match exactly, including punctuation.
        assertEquals(message, assertThrows(BusinessException.class, call::run).getMessage());
    }

    @AfterEach
    void logout() {
        // token is still null only if seed() failed before it set the field.
        if (token != null) {
            redis.delete(UserHelper.ONLINE_USER_KEY + token);
        }
    }

    @Test
    void appointmentIsSavedAuditedAndTurnedIntoAReceptionOrderAwaitingPayment() {
        Seed s = seed();
        orderInfoTeamBiz.saveAppointmentOrder(appointment(s, List.of(line(s.adult(), 3, 3, null), line(s.child(), 2, 2, null))));

        // 预约单头：团队、预约状态、待支付；协议价 3×80 + 无协议价 2×50
        OrderInfo appt = onlyOrderOf(s);
        assertEquals("1", appt.getTeamType());
        assertEquals("9", appt.getOrderStatus());
        assertEquals("1", appt.getPayStatus());
        money("340", appt.getOrderSum());
        assertEquals(Long.valueOf(5), appt.getAmount());
        assertEquals(s.travel().getTravelName(), appt.getBuyerName());
        assertEquals(s.userId(), appt.getOperatorId());
        assertEquals("SVC" + s.sfx(), appt.getServiceCode());
        List<OrderDetail> details = orderDetailBiz.listByOrderNo(appt.getOrderNo());
        assertEquals(2, details.size());
        for (OrderDetail d : details) {
            boolean adult = d.getRateCode().equals(s.adult().getRateCode());
            // Order details carry the agreed price (80 for adult) or the list price when there is
            // none (50 for child). The team detail keeps the list price, so the adult team total
            // is 3×100 = 300, while the order total is 3×80 = 240.
            money(adult ? "80" : "50", d.getPrice());
            money(adult ? "240" : "100", d.getOrderSum());
            // The check count is 3 for adults and 2 for children, the same as the ticket counts of
            // these lines.
            assertEquals(Long.valueOf(adult ? 3 : 2), orderTicketBiz.getByOrderDetailNo(d.getOrderDetailNo()).getCheckNum());
            OrderDetailTeam dt = orderDetailTeamBiz.listByOrderDetailNo(d.getOrderDetailNo());
            money(adult ? "100" : "50", dt.getPrice());
            money(adult ? "300" : "100", dt.getTotalSum());
        }
        OrderInfoTeam team = teamRow(appt.getOrderNo());
        assertEquals("0", team.getAuditStatus());
        assertEquals(Long.valueOf(5), team.getTeamPeopleNum());
        assertEquals("李导", team.getGuideName());
        assertEquals("TN" + s.sfx(), team.getTravelNo());
        assertEquals(appt.getId(), team.getOrderInfoId());
        // 预约不占库存
        assertEquals(50L, leftStockToday(s.adult()));

        // 审核：置已审核并记审核人；再审核被拒
        AppointmentOrderDto audit = new AppointmentOrderDto();
        audit.setOrderNo(appt.getOrderNo());
        audit.setAuthToken(token);
        orderInfoTeamBiz.auditOrder(audit);
        team = teamRow(appt.getOrderNo());
        assertEquals("1", team.getAuditStatus());
        assertEquals("售票员甲", team.getAuditLoginName());
        // The auditor's id is stored as a string, so it is compared with the seller id's
        // toString().
        assertEquals(s.userId().toString(), team.getAuditLoginId());
        assertNotNull(team.getAuditTime());
        // The same request is sent again and must fail with the exact already-audited message.
        fails("订单已审核!", () -> orderInfoTeamBiz.auditOrder(audit));

        // 按预约出接待单：新团队单待支付，金额同协议价，扣当日库存，预约单置已检，审核人沿用
        Map<?, ?> res = orderInfoTeamBiz.saveReceptiontmentOrder(
                reception(s, appt.getOrderNo(), List.of(line(s.adult(), 3, 30, 3L), line(s.child(), 2, 2, 2L))));
        // The returned map carries at least orderNo, paySum and payOrderNo. The assertions below
        // read all three.
        String receptionNo = (String) res.get("orderNo");
        money("340", (BigDecimal) res.get("paySum"));
        OrderInfo rec = orderInfoBiz.getByOrderNo(receptionNo);
        assertEquals("1", rec.getTeamType());
        assertEquals("0", rec.getOrderStatus());
        assertEquals("1", rec.getPayStatus());
        money("340", rec.getOrderSum());
        assertEquals(Long.valueOf(5), rec.getAmount());
        assertEquals(s.travel().getId(), rec.getBuyerId());
        // The guide number is expected to be stored in the header's linkIdcard.
        assertEquals(s.guide().getGuideNo(), rec.getLinkIdcard());
        assertEquals(res.get("payOrderNo"), rec.getPayOrderNo());
        PayOrderDO pay = payOrderBiz.getByOrderNo(rec.getPayOrderNo());
        assertEquals("1", pay.getPayStatus());
        money("340", pay.getPaySum());
        for (OrderDetail d : orderDetailBiz.listByOrderNo(receptionNo)) {
            boolean adult = d.getRateCode().equals(s.adult().getRateCode());
            money(adult ? "240" : "100", d.getOrderSum());
            // The check count is people per ticket: 30 / 3 = 10 for adults and 2 / 2 = 1 for
            // children.
            assertEquals(Long.valueOf(adult ? 10 : 1), orderTicketBiz.getByOrderDetailNo(d.getOrderDetailNo()).getCheckNum());
            OrderDetailTeam dt = orderDetailTeamBiz.listByOrderDetailNo(d.getOrderDetailNo());
            // Unit price and unit total follow the agreed price (80, 3×80 = 240). totalSum stays
            // on the list price (3×100 = 300).
            money(adult ? "80" : "50", dt.getUnitPrice());
            money(adult ? "300" : "100", dt.getTotalSum());
            money(adult ? "240" : "100", dt.getUnitTotalSum());
        }
        // Only the 3 adult tickets come out of today's stock, so 50 - 3 = 47. Children have no
        // stock rule.
        assertEquals(47L, leftStockToday(s.adult()));
        OrderInfoTeam recTeam = teamRow(receptionNo);
        assertEquals("1", recTeam.getAuditStatus());
        assertEquals(s.userId().toString(), recTeam.getAuditLoginId());
        assertEquals(s.guide().getId(), recTeam.getGuideId());
        assertEquals("2", orderInfoBiz.getByOrderNo(appt.getOrderNo()).getCheckStatus());
        OrderOperate overdue = new OrderOperate();
        overdue.setOrderNo(receptionNo);
        // Exactly one operate record must exist for the new reception order.
        assertEquals(1, orderOperateBiz.list(overdue).size());
    }

    @Test
    void printingAReceptionOrderGivesItsTicketsAndRefusesARepeatWithinTheGuard() {
        Seed s = seed();
        // There is no appointment number, so this is a stand-alone reception order for 3 adult and
        // 2 child tickets.
        Map<?, ?> res = orderInfoTeamBiz.saveReceptiontmentOrder(
                reception(s, null, List.of(line(s.adult(), 3, 3, 3L), line(s.child(), 2, 2, 2L))));
        // 已出的条码每行一个，售票窗口在景点下
        OrderInfo rec = orderInfoBiz.getByOrderNo((String) res.get("orderNo"));
        for (OrderDetail d : orderDetailBiz.listByOrderNo(rec.getOrderNo())) {
            TktTradeBarcode b = new TktTradeBarcode();
            b.setOrderId(rec.getId());
            b.setOrderDetailId(d.getId());
            b.setRateCode(d.getRateCode());
            b.setRateName(d.getRateName());
            // Barcodes are built from the rate code, so the expected face list can be written out
            // in advance. Each row's ticket count and price come from its detail.
            b.setBarcode("TB" + d.getRateCode());
            b.setTicketNoCount(d.getAmount());
            b.setTicketModelPrice(d.getPrice());
            tktTradeBarcodeBiz.insert(b);
        }
        TktPos pos = s.pos();

        // 票面按票价从高到低：成人 3 张 80、儿童 2 张 50；3 秒内再打印被拒
        List<TradeBarcodeVo> faces = orderInfoTeamBiz.printOrder(rec.getPayOrderNo(), pos.getMacAddr());
        // The expected order is adult (price 80) before child (price 50), each with its ticket
        // count.
        assertEquals(List.of("TB" + s.adult().getRateCode() + ":3", "TB" + s.child().getRateCode() + ":2"),
                faces.stream().map(v -> v.getBarCode() + ":" + v.getAmount()).collect(Collectors.toList()));
        assertEquals("团队景点" + s.sfx(), faces.get(0).getSellerPark());
        // An immediate second print for the same payment order must be refused with the retry
        // message.
        fails("请稍后重试", () -> orderInfoTeamBiz.printOrder(rec.getPayOrderNo(), pos.getMacAddr()));
    }

    @Test
    void aLecturerBookedForTheAppointmentDayIsGivenBackOnEditAndOnDelete() {
        Seed s = seed();
        LecturerCharge charge = new LecturerCharge();
        charge.setLecturerName("讲解费");
        charge.setPrice(new BigDecimal("200.00"));
        lecturerChargeBiz.insert(charge);
        LecturerInfo lecturer = new LecturerInfo();
        lecturer.setLecturerName("讲解员甲");
        // The lecturer is stocked through the child model's modelId. Its availability is therefore
        // the TktStockDay row inserted below for that modelId.
        lecturer.setModelId(s.child().getModelId());
        lecturer.setStockFlag("T");
        lecturerInfoBiz.insert(lecturer);
        TktStockDay day = new TktStockDay();
        day.setModelId(lecturer.getModelId());
        // Tomorrow's date matches the appointment date. The edit check below depends on stock
        // being returned to this day, not to the order day.
        day.setDay(DateUtil.beginOfDay(DateUtil.tomorrow()));
        day.setOrderStock(0L);
        day.setUseStock(0L);
        // Five lecturer slots are free. After one booking the row is expected to show 1 reserved
        // and 4 left.
        day.setLeftStock(5L);
        tktStockDayBiz.insert(day);
        LecturerInfoDto pick = new LecturerInfoDto();
        pick.setLecturerId(lecturer.getId());
        pick.setLecturerName(lecturer.getLecturerName());
        pick.setLecturerChargeId(charge.getId());
        AppointmentOrderDto a = appointment(s, List.of(line(s.adult(), 3, 3, null)));
        a.setLecturerInfoDtos(List.of(pick));
        orderInfoTeamBiz.saveAppointmentOrder(a);
        // The appointment number is copied into the request so that the edit targets the saved
        // appointment instead of creating a new one.
        a.setOrderNo(onlyOrderOf(s).getOrderNo());
        // 改单：库存按预约日(明天，不是下单日)退还再重订，讲解员仍只占一个
        orderInfoTeamBiz.saveUpdateAppointmentOrder(a);
        assertEquals(Long.valueOf(1L), tktStockDayBiz.get(day.getId()).getOrderStock());
        assertEquals(Long.valueOf(4L), tktStockDayBiz.get(day.getId()).getLeftStock());

        // 另一旅行社预约同一讲解员再删除：它占的那个退回
        Seed other = seed();
        AppointmentOrderDto b = appointment(other, List.of(line(other.adult(), 3, 3, null)));
        b.setLecturerInfoDtos(List.of(pick));
        orderInfoTeamBiz.saveAppointmentOrder(b);
        // Two bookings of the same lecturer on the same day raise the reserved count from 1 to 2.
        assertEquals(Long.valueOf(2L), tktStockDayBiz.get(day.getId()).getOrderStock());
        orderInfoTeamBiz.deleteAppointmentOrder(onlyOrderOf(other).getOrderNo());
        assertEquals(Long.valueOf(1L), tktStockDayBiz.get(day.getId()).getOrderStock());
        assertEquals(Long.valueOf(4L), tktStockDayBiz.get(day.getId()).getLeftStock());

        // 讲解员当天已约满：按预约出接待单，用的是预约占下的那个
        TktStockDay full = tktStockDayBiz.get(day.getId());
        // Setting left stock to 0 proves that the reception below consumes the appointment's
        // reserved slot instead of needing a free one.
        full.setLeftStock(0L);
        tktStockDayBiz.update(full);
        OrderDetailDto visit = line(s.child(), 2, 2, 2L);
        // The visit is dated tomorrow so that the lecturer lookup hits the same day row as the
        // appointment.
        visit.setStartDate(DateUtil.formatDate(DateUtil.tomorrow()));
        visit.setEndDate(visit.getStartDate());
        ReceptionOrderDto r = reception(s, a.getOrderNo(), List.of(visit));
        r.setLecturerInfoDtos(List.of(pick));
        orderInfoTeamBiz.saveReceptiontmentOrder(r);
        TktStockDay used = tktStockDayBiz.get(day.getId());
        // The reserved slot moves to used: reserved 1→0 and used 0→1. Left stays 0.
        assertEquals(List.of(0L, 1L, 0L), List.of(used.getOrderStock(), used.getUseStock(), used.getLeftStock()));
    }

    @Test
    void teamOrderRulesRefuseBadRequestsAndCancelRemovesTheAppointment() {
        Seed s = seed();
        AppointmentOrderDto unknown = new AppointmentOrderDto();
        // A suffix-based number that no seed ever creates, so the audit cannot find it.
        unknown.setOrderNo("NONE" + s.sfx());
        unknown.setAuthToken(token);
        fails("预约订单未找到!", () -> orderInfoTeamBiz.auditOrder(unknown));

        // 票型的企业没有供应商
        TktTicketModel orphan = model("O" + s.sfx(), "无供应商票", "NOSVC" + s.sfx(), "60.00", "F");
        fails("供应商信息不存在", () -> orderInfoTeamBiz.saveAppointmentOrder(appointment(s, List.of(line(orphan, 3, 3, null)))));

        // 接待单的票型库存：单笔最少 2 张；当日剩余不足时整单回滚(第一行已扣的 3 张退回)
        fails("单笔最少购买2张", () -> orderInfoTeamBiz.saveReceptiontmentOrder(
                reception(s, null, List.of(line(s.adult(), 1, 1, 1L)))));
        // The first line takes 3 of today's 50, leaving 47. The second line needs 48, so the call
        // fails with today's date in the message. The following assertion shows that the 3 were
        // returned.
        fails(DateUtil.today() + "库存不足，需要48，剩余47", () -> orderInfoTeamBiz.saveReceptiontmentOrder(
                reception(s, null, List.of(line(s.adult(), 3, 3, 3L), line(s.adult(), 48, 48, 48L)))));
        assertEquals(50L, leftStockToday(s.adult()));

        // 取消预约：单头、团队行、明细与团队明细都置删除
        orderInfoTeamBiz.saveAppointmentOrder(appointment(s, List.of(line(s.adult(), 3, 3, null))));
        OrderInfo appt = onlyOrderOf(s);
        orderInfoTeamBiz.deleteAppointmentOrder(appt.getOrderNo());
        // Cancelling sets the deleted flag to "T" instead of removing rows, so all four records
        // can still be read and checked.
        assertEquals("T", orderInfoBiz.get(appt.getId()).getDeleted());
        assertEquals("T", teamRow(appt.getOrderNo()).getDeleted());
        List<OrderDetail> details = orderDetailBiz.listByOrderNo(appt.getOrderNo());
        assertEquals(1, details.size());
        assertEquals("T", details.get(0).getDeleted());
        assertEquals("T", orderDetailTeamBiz.listByOrderDetailNo(details.get(0).getOrderDetailNo()).getDeleted());
        // An unknown number on cancel gives its own exact message.
        fails("订单信息有误,请核对定订单号", () -> orderInfoTeamBiz.deleteAppointmentOrder("NONE" + s.sfx()));
    }

    @Test
    void anEditedReceptionOrderIsPaidAndPaidReceptionOrdersAreListedNewestFirst() {
        Seed s = seed();
        // Six unused invoice rows (status 0) are assigned to the seller. Paying the two orders
        // should mark exactly the printed ones as status 1.
        for (int i = 0; i < 6; i++) { // 售票员名下的发票
            TktStoBillDtl b = new TktStoBillDtl();
            b.setTicketCode(s.sfx() + i);
            b.setBarcode("FP" + s.sfx() + i);
            b.setTicketStatus(0L);
            b.setHandleMan(s.userId());
            tktStoBillDtlBiz.insert(b);
        }
        String older = (String) orderInfoTeamBiz.saveReceptiontmentOrder(reception(s, null, List.of(line(s.adult(), 3, 3, 3L)))).get("orderNo");
        OrderInfo o = orderInfoBiz.getByOrderNo(older);
        // The older order's create time is moved back an hour, so the newest-first listing order
        // is certain even when both orders are made in the same instant.
        o.setCreateTime(DateUtil.offsetHour(o.getCreateTime(), -1));
        orderInfoBiz.update(o);
        // This is a child-only order, so it takes no adult stock and today's adult left stays at
        // 47.
        String newer = (String) orderInfoTeamBiz.saveReceptiontmentOrder(reception(s, null, List.of(line(s.child(), 2, 2, 2L)))).get("orderNo");

        // 修改较早的接待单：成人票 2 张 4 人、儿童票 1 张；每个明细一条核销行、一条团队明细
        ReceptionOrderDto edit = orderInfoTeamBiz.queryUpdateTeamReceptionOrder(older);
        edit.setOrderDetailDtos(List.of(line(s.adult(), 2, 4, 2L), line(s.child(), 1, 1, 1L)));
        orderInfoTeamBiz.updateTeamReceptionOrder(edit);
        List<OrderDetail> details = orderDetailBiz.listByOrderNo(older);
        assertEquals(2, details.size());
        // The original 3 adult tickets are returned and the new 2 taken: 47 + 3 - 2 = 48.
        assertEquals(48L, leftStockToday(s.adult())); // 原 3 张成人票还回，新 2 张扣下
        for (OrderDetail d : details) {
            // Adult: 4 people over 2 tickets gives 2. Child: 1 over 1 gives 1.
            assertEquals(Long.valueOf(d.getAmount() == 2 ? 2 : 1), orderTicketBiz.getByOrderDetailNo(d.getOrderDetailNo()).getCheckNum());
            OrderDetailTeam live = new OrderDetailTeam();
            live.setOrderDetailNo(d.getOrderDetailNo());
            live.setDeleted("F");
            // Only team details still flagged "F" are counted. Each detail must have exactly one
            // after the edit.
            assertEquals(1, orderDetailTeamBiz.list(live).size());
        }

        PayNotifyService window = payNotifyServices.stream()
                .filter(p -> p.getName().equals(PayBussinessTypeEnum.WINDOW_ORDER_PAY.getKey())).findFirst().get();
        for (String no : List.of(older, newer)) {
            PayOrderDO pay = payOrderBiz.getByOrderNo(orderInfoBiz.getByOrderNo(no).getPayOrderNo());
            // The test fills in the pay status, type and time, hands the record to the notify
            // service, and then expects the order to report the same pay status.
            pay.setPayStatus("3").setPayType("101").setPayTime(new Date());
            window.payNotice(pay);
            assertEquals("3", orderInfoBiz.getByOrderNo(no).getPayStatus());
        }
        // 两单的条码各印一张发票，不重号，正是核销的那几张
        List<String> printed = new ArrayList<>();
        for (String no : List.of(older, newer)) {
            // Collects the invoice number printed for each barcode of both orders.
            tktTradeBarcodeBiz.getBarcodesByOrderId(orderInfoBiz.getByOrderNo(no).getId()).forEach(b -> printed.add(b.getInvoiceNo()));
        }
        TktStoBillDtl sold = new TktStoBillDtl();
        sold.setHandleMan(s.userId());
        sold.setTicketStatus(1L);
        // The sorted invoice numbers on the barcodes must equal the sorted barcodes of the
        // seller's now-used invoice rows. This checks both that no number is repeated and that no
        // other invoice was consumed.
        assertEquals(tktStoBillDtlBiz.list(sold).stream().map(TktStoBillDtl::getBarcode).sorted().toList(), printed.stream().sorted().toList());

        FindReceptionOrderDto find = new FindReceptionOrderDto();
        find.setTravelId(s.travel().getId());
        List<Map> list = orderInfoTeamBiz.queryTeamReceptionOrder(find, new Page(1, 10));
        // Newest first: the child-only order, then the edited older one.
        assertEquals(List.of(newer, older), list.stream().map(m -> m.get("orderNo")).toList());
        // The older order lists its two post-edit details.
        assertEquals(2, ((List<?>) list.get(1).get("details")).size());
    }

    @Test
    void aManualTicketEntryIsValidOnItsBackTrackingDay() {
        Seed s = seed();
        // Print amounts are left null for manual entry.
        ReceptionOrderDto manual = reception(s, null, List.of(line(s.adult(), 2, 2, null), line(s.child(), 1, 1, null)));
        // The back-tracking date is yesterday.
        Date back = DateUtil.offsetDay(new Date(), -1);
        manual.setBackTrackingTime(back);
        String payOrderNo = (String) orderInfoTeamBiz.saveManualTicketOrder(manual).get("payOrderNo");
        // The order is found through the returned payment order number, taking the first order
        // linked to it.
        List<OrderDetail> details = orderDetailBiz.listByOrderNo(orderInfoBiz.getOrderInfoByPayOrderNo(payOrderNo).get(0).getOrderNo());
        assertEquals(2, details.size());
        for (OrderDetail d : details) {
            assertEquals(DateUtil.beginOfDay(back), d.getStartDate());
            // Each detail is valid for the whole back-tracking day only: from its start at
            // 00:00:00 to 23:59:59 of the same day.
            assertEquals(DateUtil.parseDateTime(DateUtil.formatDate(back) + " 23:59:59"), d.getEndDate());
        }
    }
}
