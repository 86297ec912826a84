/*
 * Integration tests that run ticket refunds and endorsements through the full Spring context and
 * database. Each test calls seed to store a paid, unchecked, real-name ticket order. It then sends
 * a refund or endorsement request through OrderEnterService or TktOrderEnterService and reads rows
 * back through the Biz beans. The checks cover refund headers and details, detail counters,
 * per-person and barcode flags, and daily stock. Fx carries the seeded rows from seed to the
 * request builders and the assertions, and failing requests are read through message. Audit and
 * endorsement calls need a user put in UserHolder first and cleared afterwards.
 */
package com.belvenix.order.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.time.DateUtils;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.transaction.support.TransactionTemplate;

import com.belvenix.admin.biz.UserInfoBiz;
import com.belvenix.admin.entity.UserInfo;
import com.belvenix.common.enums.order.OrderStatusEnum;
import com.belvenix.core.context.OnlineUser;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.core.util.UserHolder;
import com.belvenix.order.biz.OrderCheckBiz;
import com.belvenix.order.biz.OrderDetailBiz;
import com.belvenix.order.biz.OrderDetailModelBiz;
import com.belvenix.order.biz.OrderEndorseBiz;
import com.belvenix.order.biz.OrderHotelBiz;
import com.belvenix.order.biz.OrderInfoBiz;
import com.belvenix.order.biz.OrderOptLogBiz;
import com.belvenix.order.biz.OrderRefundBiz;
import com.belvenix.order.biz.OrderRefundDetailBiz;
import com.belvenix.order.biz.OrderSyncBiz;
import com.belvenix.order.biz.PayOrderBiz;
import com.belvenix.order.biz.TktTradeBarcodeBiz;
import com.belvenix.order.dto.AuditRefundOrderDTO;
import com.belvenix.order.dto.EndorseOrderDTO;
import com.belvenix.order.dto.RefundOrderDetailDto;
import com.belvenix.order.dto.RefundOrderDto;
import com.belvenix.order.dto.TktRefundOrderDto;
import com.belvenix.order.entity.OrderCheck;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderDetailModel;
import com.belvenix.order.entity.OrderEndorse;
import com.belvenix.order.entity.OrderHotel;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.OrderOptLog;
import com.belvenix.order.entity.OrderRefund;
import com.belvenix.order.entity.OrderRefundDetail;
import com.belvenix.order.entity.OrderSync;
import com.belvenix.order.entity.PayOrderDO;
import com.belvenix.order.service.OrderEnterService;
import com.belvenix.order.service.TktOrderEnterService;
import com.belvenix.product.hotel.biz.HotelInfoBiz;
import com.belvenix.product.hotel.entity.HotelInfo;
import com.belvenix.product.ticket.biz.ParkInfoBiz;
import com.belvenix.product.ticket.biz.ParkTicketBiz;
import com.belvenix.product.ticket.entity.ParkInfo;
import com.belvenix.product.ticket.entity.ParkTicket;
import com.belvenix.pwb.biz.TktPosBiz;
import com.belvenix.pwb.biz.TktTicketModelBiz;
import com.belvenix.pwb.entity.TktPos;
import com.belvenix.pwb.entity.TktTicketModel;
import com.belvenix.pwb.entity.TktTradeBarcode;
import com.belvenix.ratecode.biz.ProductDailyStockBiz;
import com.belvenix.ratecode.biz.ProductPriceBiz;
import com.belvenix.ratecode.biz.RatecodeBiz;
import com.belvenix.ratecode.biz.RuleInfoBiz;
import com.belvenix.ratecode.biz.RuleProductBiz;
import com.belvenix.ratecode.entity.ProductDailyStock;
import com.belvenix.ratecode.entity.ProductPrice;
import com.belvenix.ratecode.entity.Ratecode;
import com.belvenix.ratecode.entity.RuleInfo;
import com.belvenix.ratecode.entity.RuleProduct;

/**
 * 退单：景区门票订单经 OrderEnterService 退票。
 * 游客退单 refundOrder(dto, false) → TicketOrderServiceImpl → OrderRefundVoBiz.saveRefund 登记待审核退单，
 * auditRefund 审核通过后待退款，OrderRefundBiz.RefundMoney 向支付中心退款（替身一律答“未支付”）；
 * 团体退单 lotsRefundOrder 按渠道码售后规则校验，免审核时经 B2CTicketOrderHandler.doRefundPark 直接退票并返还渠道码库存。
 * 改签 endorseOrder 也按售后规则：须审核时登记待审核改签，免审核时直接改到新的游玩日期。
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
class RefundJobTest {

    /**
     * Used as corp code and service code on the seeded order, detail, barcodes, rate code, ticket
     * model and POS.
     */
    private static final String CORP = "TREF";
    /**
     * The rate name appears in error text: the forbidden-refund case expects RATE_NAME + "不允许退票"
     * word for word.
     */
    private static final String RATE_NAME = "成人票退票测试";
    /**
     * Unit price of one ticket. Order sums are PRICE times amount, so seed(3, ...) gives 150.00,
     * which the tourist test expects as the refund's orderSum.
     */
    private static final BigDecimal PRICE = new BigDecimal("50.00");
    /**
     * Shared by every seed call and by the auditor and endorsement user ids. Two seeds in the same
     * millisecond still get different suffixes, and user ids (900000 + n) stay distinct from buyer
     * id 1.
     */
    private static final AtomicInteger SEQ = new AtomicInteger();

    /**
     * The two enter services and OrderRefundBiz.RefundMoney are the calls under test. The other
     * beans only seed rows or read them back, and transactionTemplate wraps the window-refund
     * reads that must be rolled back.
     */
    @Autowired private OrderEnterService orderEnterService;
    @Autowired private OrderRefundBiz orderRefundBiz;
    @Autowired private OrderRefundDetailBiz orderRefundDetailBiz;
    @Autowired private OrderInfoBiz orderInfoBiz;
    @Autowired private OrderDetailBiz orderDetailBiz;
    @Autowired private OrderDetailModelBiz orderDetailModelBiz;
    @Autowired private OrderCheckBiz orderCheckBiz;
    @Autowired private OrderOptLogBiz orderOptLogBiz;
    @Autowired private TktTradeBarcodeBiz tktTradeBarcodeBiz;
    @Autowired private RatecodeBiz ratecodeBiz;
    @Autowired private RuleProductBiz ruleProductBiz;
    @Autowired private RuleInfoBiz ruleInfoBiz;
    @Autowired private ProductDailyStockBiz productDailyStockBiz;
    @Autowired private TktOrderEnterService tktOrderEnterService;
    @Autowired private TktTicketModelBiz tktTicketModelBiz;
    @Autowired private UserInfoBiz userInfoBiz;
    @Autowired private TktPosBiz tktPosBiz;
    @Autowired private PayOrderBiz payOrderBiz;
    @Autowired private TransactionTemplate transactionTemplate;
    @Autowired private OrderEndorseBiz orderEndorseBiz;
    @Autowired private ProductPriceBiz productPriceBiz;
    @Autowired private ParkTicketBiz parkTicketBiz;
    @Autowired private ParkInfoBiz parkInfoBiz;
    @Autowired private OrderSyncBiz orderSyncBiz;
    @Autowired private HotelInfoBiz hotelInfoBiz;
    @Autowired private OrderHotelBiz orderHotelBiz;

    /** 一张已付款、未检票的散客实名门票订单：每人一条实名信息和一个条码，渠道码当天已售 amount 张 */
    private static class Fx {
        Ratecode rate;
        /**
         * Play date: today's midnight plus three days. It is the stock date, the order and detail
         * start, and the barcode begin time.
         */
        Date day;
        OrderInfo order;
        OrderDetail detail;
        /**
         * One row per ticket, in insertion order. Index i here and index i in barcodes belong to
         * the same visitor, named "游客" + (i + 1).
         */
        List<OrderDetailModel> persons = new ArrayList<>();
        List<TktTradeBarcode> barcodes = new ArrayList<>();
        /**
         * The rate code's stock row for day. Seeded with saleNum = amount and leftNum = 100 -
         * amount, so the two always add up to 100.
         */
        ProductDailyStock stock;
    }

    /** isRetreat / isRetreatAudit 为售后规则项的值，都为 null 时渠道码不挂售后规则 */
    private Fx seed(int amount, String isRetreat, String isRetreatAudit) {
        Fx f = new Fx();
        // Millis modulo 10^8 followed by the counter. For example, millis ending 12345678 with
        // counter 7 give "123456787". Every code, number, barcode and id number of this seed
        // carries the suffix, so repeated runs don't collide on them.
        String sfx = System.currentTimeMillis() % 100000000 + "" + SEQ.incrementAndGet();
        f.day = DateUtils.addDays(DateUtils.truncate(new Date(), Calendar.DATE), 3);

        String ruleCode = null;
        // A SOLD rule product is made only when at least one rule value is given. Otherwise
        // ruleSoldCode stays null and the rate code has no after-sale rule.
        if (isRetreat != null || isRetreatAudit != null) {
            RuleProduct rule = new RuleProduct();
            rule.setCode("TREFS" + sfx);
            rule.setRuleType("SOLD");
            ruleProductBiz.insert(rule);
            // ruleInfo drops null values, so seed(3, "T", null) stores isRetreat only.
            ruleInfo(rule, "isRetreat", isRetreat);
            ruleInfo(rule, "isRetreatAudit", isRetreatAudit);
            ruleCode = rule.getCode();
        }
        f.rate = new Ratecode();
        f.rate.setRateCode("TREFR" + sfx);
        f.rate.setName(RATE_NAME);
        f.rate.setModelCode("TREFM" + sfx);
        f.rate.setModelType("park");
        f.rate.setProductPriceCode("TREFP" + sfx);
        // This code is how the endorsement test finds the rule again, via getRuleProductByCode, to
        // add isChangeAudit after seeding.
        f.rate.setRuleSoldCode(ruleCode);
        f.rate.setServiceCode(CORP);
        f.rate.setStatus("T");
        ratecodeBiz.insert(f.rate);
        f.stock = new ProductDailyStock();
        f.stock.setModelCode(f.rate.getModelCode());
        f.stock.setRateCode(f.rate.getRateCode());
        f.stock.setStockDate(f.day);
        // For amount 3: saleNum 3 and leftNum 97. A one-ticket group refund is expected to move
        // these to 2 and 98.
        f.stock.setSaleNum((long) amount);
        f.stock.setLeftNum(100L - amount);
        productDailyStockBiz.insert(f.stock);

        // Example: 50.00 × 3 = 150.00. The same sum goes into the order's sum and final pay sum
        // and the detail's order and pay sums.
        BigDecimal sum = PRICE.multiply(BigDecimal.valueOf(amount));
        f.order = new OrderInfo();
        f.order.setOrderNo("TREF" + sfx);
        // The pay centre's refusal text quotes this number, "支付单" + payOrderNo + "未支付，不能退款", which
        // the tests compare exactly.
        f.order.setPayOrderNo("TREFPAY" + sfx);
        f.order.setOrderType("park");
        f.order.setAccountType("1");
        f.order.setWayType("1");
        // The tourist test expects the refund gateway to equal this pay type.
        f.order.setPayType("103");
        f.order.setPayTypeView("微信");
        f.order.setPayStatus("3");
        f.order.setPayTime(new Date());
        f.order.setOrderStatus("5");
        f.order.setCheckStatus("0");
        f.order.setPrintFlag("0");
        f.order.setRefundStatus("0");
        f.order.setOrderSum(sum);
        f.order.setFinalPaySum(sum);
        f.order.setAmount((long) amount);
        f.order.setStartTime(f.day);
        // One second before the next midnight, so the order covers the whole play day up to
        // 23:59:59.
        f.order.setEndTime(DateUtils.addSeconds(DateUtils.addDays(f.day, 1), -1));
        f.order.setOrderInfo("退票景区(" + RATE_NAME + ")");
        f.order.setLinkName("张三");
        f.order.setLinkMobile("13800000000");
        f.order.setBuyerId(1L);
        f.order.setBuyerName("张三");
        f.order.setOperatorId(1L);
        f.order.setCorpCode(CORP);
        f.order.setServiceCode(CORP);
        f.order.setTicketKind("0");
        // The detail, barcodes and check row below use f.order.getId(), so insert is relied on to
        // fill in the id. The same holds for each later insert whose id is read.
        orderInfoBiz.insert(f.order);

        f.detail = new OrderDetail();
        f.detail.setOrderId(f.order.getId());
        f.detail.setOrderNo(f.order.getOrderNo());
        // The detail number is the order number plus "01". Refund details are matched against it.
        f.detail.setOrderDetailNo(f.order.getOrderNo() + "01");
        f.detail.setOrderType("park");
        f.detail.setBuyerAccType("1");
        f.detail.setOrderInfo(RATE_NAME + "(退票景区)");
        f.detail.setModelCode(f.rate.getModelCode());
        f.detail.setModelType("ticket");
        f.detail.setRateId(f.rate.getId());
        f.detail.setRateCode(f.rate.getRateCode());
        f.detail.setRateName(RATE_NAME);
        f.detail.setPrice(PRICE);
        f.detail.setOrderSum(sum);
        f.detail.setPaySum(sum);
        f.detail.setAmount((long) amount);
        // Counters start as 0 checked, 0 refunded and amount left. Tests read refunds through the
        // drop in leftAmount and the rise in refundAmount.
        f.detail.setCheckAmount(0L);
        f.detail.setRefundAmount(0L);
        f.detail.setLeftAmount((long) amount);
        f.detail.setStartDate(f.day);
        f.detail.setEndDate(f.order.getEndTime());
        f.detail.setCheckStatus("0");
        f.detail.setPrintFlag("0");
        f.detail.setCorpCode(CORP);
        orderDetailBiz.insert(f.detail);

        // Runs 1..amount. The person's id number "11010119900" + sfx + i is copied to the
        // barcode's certNo, tying each barcode to one visitor.
        for (int i = 1; i <= amount; i++) {
            OrderDetailModel m = new OrderDetailModel();
            m.setOrderNo(f.order.getOrderNo());
            m.setOrderDetailId(f.detail.getId());
            m.setOrderDetailNo(f.detail.getOrderDetailNo());
            m.setModelCode(f.rate.getModelCode());
            m.setModelName(RATE_NAME);
            m.setPrice(PRICE);
            m.setLinkMan("游客" + i);
            m.setMainIdcardType("1");
            m.setMainIdcard("11010119900" + sfx + i);
            m.setApplyTime(f.day);
            m.setChecked("0");
            m.setConfirmFlag("F");
            m.setRefunded("F");
            orderDetailModelBiz.insert(m);
            f.persons.add(m);

            TktTradeBarcode bar = new TktTradeBarcode();
            bar.setServiceCode(CORP);
            bar.setOrderId(f.order.getId());
            bar.setOrderDetailId(f.detail.getId());
            bar.setRateCode(f.rate.getRateCode());
            bar.setBarcode("TREFB" + sfx + i);
            bar.setCertNo(m.getMainIdcard());
            // The field name is used as it stands. "F" marks the barcode as unused; one test sets
            // "T" to stand for use at the gate.
            bar.setUesedFlag("F");
            bar.setRefundFlag("F");
            bar.setEnabledFlag("T");
            bar.setBeginTime(f.day);
            bar.setEndTime(f.detail.getEndDate());
            tktTradeBarcodeBiz.insert(bar);
            f.barcodes.add(bar);
        }
        // Check row for the detail, seeded with amount. The tourist test expects its need-check
        // number to be 1 after two of three tickets are refunded.
        orderCheckBiz.insert(new OrderCheck(f.detail.getId(), f.detail.getOrderDetailNo(), f.order.getOrderNo(),
                (long) amount, 0L, "0", "park"));
        return f;
    }

    /**
     * Adds one rule item (code, value) under the given rule product. A null value adds nothing,
     * which lets callers pass optional settings straight through.
     */
    private void ruleInfo(RuleProduct rule, String code, String value) {
        if (value == null) {
            return;
        }
        RuleInfo info = new RuleInfo();
        info.setRuleProductId(rule.getId());
        info.setCode(code);
        info.setValue(value);
        ruleInfoBiz.insert(info);
    }

    /** 游客按实名信息退 persons 中的几人，退款金额 refundSum，手续费 fee */
    private RefundOrderDto touristRefund(Fx f, List<OrderDetailModel> persons, String refundSum, String fee) {
        // Builds a "lotsC" refund. The detail line carries only a count (persons.size()) and no
        // model ids. The chosen persons go in orderDetailModelId instead. With an empty list the
        // count is 0 and the id string is empty, which the guide-only test relies on.
        RefundOrderDto dto = new RefundOrderDto();
        dto.setBusType("park");
        dto.setOrderFlag("lotsC");
        dto.setOrderId(f.order.getId());
        dto.setReason("行程有变");
        dto.setRefundDetails(List.of(detailDto(f, persons.size(), null)));
        dto.setRefundSumHandle(new BigDecimal(refundSum));
        dto.setRefundFee(new BigDecimal(fee));
        dto.setNum(persons.size());
        // Example: persons with ids 41 and 42 give "41,42".
        dto.setOrderDetailModelId(persons.stream().map(p -> p.getId().toString()).collect(Collectors.joining(",")));
        dto.setUserId(f.order.getBuyerId());
        dto.setUserName("张三");
        dto.setLoginName("zhangsan");
        return dto;
    }

    /**
     * One refund line for the seeded detail: how many tickets to refund and, optionally,
     * comma-joined person ids. The setter name is used as it stands.
     */
    private static RefundOrderDetailDto detailDto(Fx f, long amount, String modelIds) {
        RefundOrderDetailDto d = new RefundOrderDetailDto();
        d.setOrderDetailId(f.detail.getId());
        d.setRefundAmount(amount);
        d.setOrderDetaimModelId(modelIds);
        return d;
    }

    private OrderRefund onlyRefund(Fx f) {
        // Fails the test if the order has zero refunds or more than one, so callers can index the
        // result directly.
        List<OrderRefund> refunds = orderRefundBiz.getByOrderNo(f.order.getOrderNo());
        assertEquals(1, refunds.size());
        return refunds.get(0);
    }

    private List<OrderRefundDetail> refundDetails(OrderRefund refund) {
        OrderRefundDetail filter = new OrderRefundDetail();
        filter.setOrderRefundId(refund.getId());
        List<OrderRefundDetail> list = orderRefundDetailBiz.list(filter);
        // Sorting by id puts details in insertion order. The tourist test compares details.get(i)
        // with two.get(i) on that basis.
        list.sort(Comparator.comparing(OrderRefundDetail::getId));
        return list;
    }

    private static String message(Runnable r) {
        // Passes only if r throws BusinessException. Any other exception, or none, fails the test.
        // The message is returned so callers can compare it in full.
        return assertThrows(BusinessException.class, r::run).getMessage();
    }

    private static void assertMoney(String expected, BigDecimal actual) {
        // compareTo ignores scale, so "0" matches 0.00 and "100.00" matches 100.0.
        // BigDecimal.equals would treat those as different.
        assertEquals(0, new BigDecimal(expected).compareTo(actual), "金额 " + actual + " 应为 " + expected);
    }

    @Test
    void touristRefundIsFiledAuditedAndItsMoneyRefusedByThePayCentre() {
        // Three tickets at 50.00 (150.00 in all). The first two visitors are refunded for 100.00
        // with no fee.
        Fx f = seed(3, null, null);
        List<OrderDetailModel> two = f.persons.subList(0, 2);

        HashMap<String, Object> result = orderEnterService.refundOrder(touristRefund(f, two, "100.00", "0"), false);

        // 退单主表：待退票、待审核、未退款，金额按两张 50 元
        OrderRefund refund = onlyRefund(f);
        // The returned map must carry the same refund that was stored under key "orderRefund".
        assertEquals(((OrderRefund) result.get("orderRefund")).getRefundNo(), refund.getRefundNo());
        assertEquals(f.order.getId(), refund.getOrderId());
        assertMoney("100.00", refund.getRefundSum());
        assertMoney("0", refund.getRefundFee());
        // orderSum is the whole order (3 × 50), refundSum only the two refunded tickets.
        assertMoney("150.00", refund.getOrderSum());
        assertEquals(Long.valueOf(2L), refund.getRefundNum());
        assertEquals("0", refund.getStatus());
        assertEquals("0", refund.getAuditStatus());
        assertEquals("0", refund.getRefundStatus());
        assertEquals("0", refund.getChargebackType());
        assertEquals("103", refund.getGateway());
        assertEquals("行程有变", refund.getReason());
        // 退单子表：每位游客一条，待退款
        List<OrderRefundDetail> details = refundDetails(refund);
        assertEquals(2, details.size());
        for (int i = 0; i < 2; i++) {
            OrderRefundDetail d = details.get(i);
            assertEquals(refund.getRefundNo(), d.getRefundNo());
            assertEquals(f.detail.getOrderDetailNo(), d.getOrderDetailNo());
            assertEquals("0", d.getStatus());
            assertMoney("50.00", d.getRefundSum());
            assertEquals(two.get(i).getLinkMan(), d.getLinkMans());
            assertEquals(two.get(i).getMainIdcard(), d.getRefundExternalNo());
        }
        // 子订单已退 2、剩 1；两位游客已退，第三位不动；条码标记退票；待检数减 2；订单部分退款
        OrderDetail detail = orderDetailBiz.get(f.detail.getId());
        assertEquals(Long.valueOf(2L), detail.getRefundAmount());
        assertEquals(Long.valueOf(1L), detail.getLeftAmount());
        for (int i = 0; i < 3; i++) {
            OrderDetailModel m = orderDetailModelBiz.get(f.persons.get(i).getId());
            // Refunded visitors' checked value moves from "0" to "2". The third visitor keeps "0"
            // and "F" on the person and on the barcode.
            assertEquals(i < 2 ? "2" : "0", m.getChecked());
            assertEquals(i < 2 ? "T" : "F", m.getRefunded());
            assertEquals(i < 2 ? "T" : "F", tktTradeBarcodeBiz.get(f.barcodes.get(i).getId()).getRefundFlag());
        }
        // Need-check number: 3 seeded minus 2 refunded = 1.
        assertEquals(Long.valueOf(1L), orderCheckBiz.getByOrderDetailId(f.detail.getId()).getNeedCheckNum());
        OrderInfo order = orderInfoBiz.get(f.order.getId());
        assertEquals("1", order.getRefundStatus());
        assertEquals("5", order.getOrderStatus());

        // 审核通过：散客订单转为退款中
        OnlineUser auditor = new OnlineUser();
        // Fresh id per run. The audit login id and name are expected to equal this user's, so the
        // audit reads the current user from UserHolder.
        auditor.setId(900000L + SEQ.incrementAndGet());
        auditor.setName("auditor");
        auditor.setRealName("审核员");
        AuditRefundOrderDTO audit = new AuditRefundOrderDTO();
        audit.setRefundId(refund.getId());
        audit.setBusType("park");
        audit.setAuditFlag("1");
        UserHolder.setUser(auditor);
        try {
            orderEnterService.auditRefund(audit);
            refund = orderRefundBiz.get(refund.getId());
            assertEquals("1", refund.getAuditStatus());
            assertEquals("1", refund.getRefundStatus());
            assertEquals("0", refund.getStatus());
            assertEquals(auditor.getId(), refund.getAuditLoginId());
            assertEquals("审核员", refund.getAuditLoginName());
            assertNotNull(refund.getAuditTime());
            // 已审核过的退单不能再审
            Long refundId = refund.getId();
            assertEquals("该退单记录不是待审核状态:" + refundId, message(() -> orderEnterService.auditRefund(audit)));
        } finally {
            // Clearing in finally keeps the auditor from leaking into other tests on this thread,
            // even when an assertion fails.
            UserHolder.clear();
        }

        // 向支付中心退款：替身答“未支付”，退单记为退款失败并留下日志
        OrderRefund toPay = refund;
        // Uses the audited refund and the order read before the audit.
        String refused = message(() -> orderRefundBiz.RefundMoney(toPay, auditor.getId(), order));
        assertEquals("支付单" + f.order.getPayOrderNo() + "未支付，不能退款", refused);
        refund = orderRefundBiz.get(refund.getId());
        // The failed-refund status survives the thrown exception and is read back afterwards.
        assertEquals("3", refund.getRefundStatus());
        OrderOptLog logFilter = new OrderOptLog();
        logFilter.setOrderNo(f.order.getOrderNo());
        logFilter.setTitle("退款失败。");
        List<OrderOptLog> logs = orderOptLogBiz.list(logFilter);
        assertEquals(1, logs.size());
        // The log's content must contain the refusal message, not just have the title.
        assertTrue(logs.get(0).getContent().contains(refused), logs.get(0).getContent());
    }

    @Test
    void aGuideOnlyReturnIsFiledWithoutTouchingTheTickets() {
        Fx f = seed(3, null, null);
        // An empty person list sends a zero count. Only guiderReturnNum is set, so a header is
        // expected with no detail rows and all three tickets still left.
        RefundOrderDto dto = touristRefund(f, List.of(), "0", "0");
        dto.setGuiderReturnNum(1);
        orderEnterService.refundOrder(dto, false);
        assertEquals(0, refundDetails(onlyRefund(f)).size());
        assertEquals(Long.valueOf(3L), orderDetailBiz.get(f.detail.getId()).getLeftAmount());
    }

    @Test
    void refundingMoreThanIsLeftIsRefusedAndChangesNothing() {
        Fx f = seed(3, null, null);
        // Leaves one ticket (50.00) refundable on the detail.
        orderEnterService.refundOrder(touristRefund(f, f.persons.subList(0, 2), "100.00", "0"), false);
        List<OrderDetailModel> third = f.persons.subList(2, 3);

        // 只剩 1 张却要退 2 张
        RefundOrderDto tooMany = touristRefund(f, third, "50.00", "0");
        // The detail line claims 2 tickets while one is left. The message names the detail id.
        tooMany.setRefundDetails(List.of(detailDto(f, 2, null)));
        assertEquals("退单失败id:" + f.detail.getId() + "的子订单可退数量不足",
                message(() -> orderEnterService.refundOrder(tooMany, false)));
        // 退 1 张却要退 60 元，超过订单剩余可退的 50 元
        assertEquals("退单失败退单失败，可退订单金额不足",
                message(() -> orderEnterService.refundOrder(touristRefund(f, third, "60.00", "0"), false)));
        // 退款金额和手续费都与系统算的不符
        assertEquals("退单失败退单金额手续费校验失败",
                message(() -> orderEnterService.refundOrder(touristRefund(f, third, "45.00", "5.00"), false)));

        // After three refused requests there is still only the first refund, one ticket left and
        // the third visitor untouched. No refused request wrote anything.
        assertEquals(1, orderRefundBiz.getByOrderNo(f.order.getOrderNo()).size());
        assertEquals(Long.valueOf(1L), orderDetailBiz.get(f.detail.getId()).getLeftAmount());
        assertEquals("F", orderDetailModelBiz.get(third.get(0).getId()).getRefunded());
        assertEquals("F", tktTradeBarcodeBiz.get(f.barcodes.get(2).getId()).getRefundFlag());
    }

    @Test
    void refundingACheckedTicketIsRefused() {
        Fx f = seed(2, null, null);
        // 游客1已检票
        OrderDetailModel checked = f.persons.get(0);
        // Marks visitor 1 checked and moves the detail counters to match: 1 checked, 1 left of 2.
        checked.setChecked("1");
        orderDetailModelBiz.update(checked);
        f.detail.setCheckAmount(1L);
        f.detail.setLeftAmount(1L);
        orderDetailBiz.update(f.detail);
        assertEquals("退单失败游客：游客1,证件号：" + checked.getMainIdcard() + "不是未消费状态！",
                message(() -> orderEnterService.refundOrder(touristRefund(f, List.of(checked), "50.00", "0"), false)));

        // 游客2的实名信息未检，但他的条码已在闸机使用
        TktTradeBarcode used = f.barcodes.get(1);
        // Visitor 2's person row stays unchecked, but the barcode is flagged used. The refusal
        // comes from the barcode check with its own message.
        used.setUesedFlag("T");
        tktTradeBarcodeBiz.update(used);
        assertEquals("退单失败游客已完成检票，退单失败",
                message(() -> orderEnterService.refundOrder(touristRefund(f, f.persons.subList(1, 2), "50.00", "0"), false)));

        // Neither refused request leaves a refund row.
        assertEquals(0, orderRefundBiz.getByOrderNo(f.order.getOrderNo()).size());
        assertEquals("F", orderDetailModelBiz.get(f.persons.get(1).getId()).getRefunded());
        assertEquals(Long.valueOf(1L), orderDetailBiz.get(f.detail.getId()).getLeftAmount());
    }

    @Test
    void groupRefundFollowsTheRateCodeSoldRule() {
        // 售后规则不许退票
        Fx forbidden = seed(3, "F", null);
        // isRetreat "F" refuses a group refund with the rate name in the message and stores
        // nothing.
        assertEquals(RATE_NAME + "不允许退票", message(() -> orderEnterService.lotsRefundOrder(groupRefund(forbidden))));
        assertEquals(0, orderRefundBiz.getByOrderNo(forbidden.order.getOrderNo()).size());

        // 可退、免审核：直接退票，待退款，返还渠道码当天库存
        Fx f = seed(3, "T", "F");
        orderEnterService.lotsRefundOrder(groupRefund(f));
        OrderRefund refund = onlyRefund(f);
        assertEquals("1", refund.getStatus());
        assertEquals("1", refund.getAuditStatus());
        assertEquals("1", refund.getRefundStatus());
        assertEquals(Long.valueOf(1L), refund.getRefundNum());
        assertMoney("50.00", refund.getRefundSum());
        assertMoney("50.00", refund.getRefundPrice());
        List<OrderRefundDetail> details = refundDetails(refund);
        assertEquals(1, details.size());
        assertEquals("1", details.get(0).getStatus());
        assertEquals(Long.valueOf(1L), details.get(0).getRefundNum());
        assertMoney("50.00", details.get(0).getRefundSum());
        OrderDetail detail = orderDetailBiz.get(f.detail.getId());
        assertEquals(Long.valueOf(1L), detail.getRefundAmount());
        assertEquals(Long.valueOf(2L), detail.getLeftAmount());
        assertEquals("T", orderDetailModelBiz.get(f.persons.get(0).getId()).getRefunded());
        TktTradeBarcode bar = tktTradeBarcodeBiz.get(f.barcodes.get(0).getId());
        assertEquals("T", bar.getRefundFlag());
        // A refunded barcode is both flagged refunded and disabled.
        assertEquals("F", bar.getEnabledFlag());
        ProductDailyStock stock = productDailyStockBiz.get(f.stock.getId());
        // Stock for the day: left 97 + 1 = 98, sold 3 - 1 = 2.
        assertEquals(Long.valueOf(98L), stock.getLeftNum());
        assertEquals(Long.valueOf(2L), stock.getSaleNum());
        assertEquals("1", orderInfoBiz.get(f.order.getId()).getRefundStatus());

        // 另一张已检：退掉剩下的一张，订单完结，只是部分退款
        Fx partly = seed(2, "T", "F");
        // Of two tickets one counts as checked, so refunding visitor 1 uses up the last one left.
        // The order is then finished, with refund status "1" rather than full refund.
        partly.detail.setCheckAmount(1L);
        partly.detail.setLeftAmount(1L);
        orderDetailBiz.update(partly.detail);
        orderEnterService.lotsRefundOrder(groupRefund(partly));
        OrderInfo finished = orderInfoBiz.get(partly.order.getId());
        assertEquals(OrderStatusEnum.ORDER_FINSHED.getKey(), finished.getOrderStatus());
        assertEquals("1", finished.getRefundStatus());

        // 须审核：只登记待审核退单，票、库存都不动
        Fx audited = seed(3, "T", "T");
        orderEnterService.lotsRefundOrder(groupRefund(audited));
        refund = onlyRefund(audited);
        assertEquals("0", refund.getStatus());
        assertEquals("0", refund.getAuditStatus());
        assertEquals("0", refund.getRefundStatus());
        assertEquals(Long.valueOf(3L), orderDetailBiz.get(audited.detail.getId()).getLeftAmount());
        assertEquals("F", orderDetailModelBiz.get(audited.persons.get(0).getId()).getRefunded());
        assertEquals(Long.valueOf(97L), productDailyStockBiz.get(audited.stock.getId()).getLeftNum());
    }

    @Test
    void windowRefundChecksTheManualSumAndKeepsTheRefundedPersons() {
        // 窗口售出的 3 张票：子订单的票型、售票员、售票窗口、支付单
        Fx f = seed(3, null, null);
        // Changes the seeded order to way type "3" before the window refund.
        f.order.setWayType("3");
        orderInfoBiz.update(f.order);
        TktTicketModel model = new TktTicketModel();
        model.setCorpCode(CORP);
        model.setRateCode(f.rate.getRateCode());
        model.setRateName(RATE_NAME);
        model.setPrice(PRICE);
        tktTicketModelBiz.insert(model);
        // The detail's rateId now points at the ticket model rather than the rate code.
        f.detail.setRateId(model.getId());
        orderDetailBiz.update(f.detail);
        UserInfo seller = new UserInfo();
        seller.setAccName("seller" + f.order.getOrderNo());
        userInfoBiz.insert(seller);
        TktPos pos = new TktPos();
        pos.setServiceCode(CORP);
        pos.setPosCode("P" + f.order.getOrderNo());
        pos.setMacAddr("MAC" + f.order.getOrderNo());
        tktPosBiz.insert(pos);
        PayOrderDO pay = new PayOrderDO();
        pay.setPayOrderNo(f.order.getPayOrderNo());
        pay.setPayType("103");
        pay.setPayStatus("3");
        pay.setPaySum(f.order.getFinalPaySum());
        // A pay order whose number matches the order's pay order number, with the same pay type
        // and sum.
        payOrderBiz.insert(pay);
        // 窗口退游客1、2的两张票（可退 100 元），手动输入退款金额
        String modelIds = f.persons.get(0).getId() + "," + f.persons.get(1).getId();
        // Builds a fresh request per manual sum. refundSum stays 100.00 (two tickets), and only
        // the manual sum differs between calls.
        Function<String, TktRefundOrderDto> refund = handle -> {
            TktRefundOrderDto dto = new TktRefundOrderDto();
            dto.setOperatorId(seller.getId().toString());
            dto.setOperatorName(seller.getAccName());
            dto.setMac(pos.getMacAddr());
            dto.setIfAdmin(false);
            dto.setOrderId(f.order.getId());
            dto.setRefundDetails(List.of(detailDto(f, 2, modelIds)));
            dto.setBarCodes(List.of(f.barcodes.get(0).getBarcode(), f.barcodes.get(1).getBarcode()));
            dto.setRefundSum(new BigDecimal("100.00"));
            dto.setRefundSumHandle(new BigDecimal(handle));
            dto.setRefundFee(BigDecimal.ZERO);
            dto.setReason("窗口退票");
            return dto;
        };

        // 手动输入 120 元，多于可退的 100 元：拒绝，退票整笔不生效
        assertEquals("手动输入的金额不能大于订单可退金额",
                message(() -> tktOrderEnterService.tktRefundOrder(refund.apply("120.00"))));
        // The refused 120.00 request leaves no refund and all three tickets.
        assertEquals(0, orderRefundBiz.getByOrderNo(f.order.getOrderNo()).size());
        assertEquals(Long.valueOf(3L), orderDetailBiz.get(f.detail.getId()).getLeftAmount());

        // 手动输入 80 元：退单记 80 元，退单子表记下退掉的实名信息 id。末步向支付中心退款被替身拒绝（未支付），
        // 整笔退票回滚，所以在外层事务里读回滚前写下的行，读完仍回滚
        transactionTemplate.executeWithoutResult(tx -> {
            assertEquals("支付单" + f.order.getPayOrderNo() + "未支付，不能退款",
                    message(() -> tktOrderEnterService.tktRefundOrder(refund.apply("80.00"))));
            OrderRefund saved = onlyRefund(f);
            assertMoney("80.00", saved.getRefundSum());
            assertEquals(Long.valueOf(2L), saved.getRefundNum());
            List<OrderRefundDetail> details = refundDetails(saved);
            assertEquals(1, details.size());
            // Here linkMans holds the comma-joined person ids, not a visitor's name as in the
            // tourist refund.
            assertEquals(modelIds, details.get(0).getLinkMans());
            assertEquals("T", orderDetailModelBiz.get(f.persons.get(1).getId()).getRefunded());
            // Discards everything this block wrote, so the next block again starts with no refund
            // on the order.
            tx.setRollbackOnly();
        });
        // 不手动输入：退单记可退的 100 元
        transactionTemplate.executeWithoutResult(tx -> {
            TktRefundOrderDto whole = refund.apply("0");
            // With no manual sum the refund is expected to take the full refundable 100.00.
            whole.setRefundSumHandle(null);
            // The returned message is ignored, but the call must still throw BusinessException.
            message(() -> tktOrderEnterService.tktRefundOrder(whole));
            assertMoney("100.00", onlyRefund(f).getRefundSum());
            tx.setRollbackOnly();
        });
        // Both blocks rolled back, so the order ends with no refund.
        assertEquals(0, orderRefundBiz.getByOrderNo(f.order.getOrderNo()).size());
    }

    @Test
    void aComboRefundSendsSyncedSubOrdersToTheirPlatformAndGivesBackEveryNightOfARoom() {
        // 套票的门票子单来自对接地心的景区，订单已同步到地心
        Fx f = seed(3, "T", "F");
        ParkInfo park = new ParkInfo();
        park.setName("地心景区" + f.order.getOrderNo());
        // The park is marked as synced to platform "DX". The detail points at it through
        // modelDependId, and an OrderSync row records the order as synced to the same platform.
        park.setSyncPlatform("DX");
        parkInfoBiz.insert(park);
        f.detail.setModelDependId(park.getId());
        orderDetailBiz.update(f.detail);
        orderSyncBiz.insert(new OrderSync(f.order.getId(), f.order.getOrderNo(), null, null, 0L, "1", "park", "1", "DX"));
        RefundOrderDto dto = groupRefund(f);
        // The same group request, sent as bus type "combo".
        dto.setBusType("combo");
        orderEnterService.lotsRefundOrder(dto);
        // 地心受理退单：退单记下地心的退单号，等地心的退单结果
        assertTrue(onlyRefund(f).getRefundExternalNo().startsWith("DXR"));

        // 套票的客房子单住两晚：退掉后两晚的房量都还回
        Fx stay = seed(1, "T", "F");
        HotelInfo hotel = new HotelInfo();
        hotel.setName("套票酒店" + stay.order.getOrderNo());
        hotelInfoBiz.insert(hotel);
        // Turns the one-ticket detail into a room detail for a hotel, ending two days after the
        // play day.
        stay.detail.setModelType("room");
        stay.detail.setModelDependId(hotel.getId());
        stay.detail.setModelCode("ROOM" + stay.order.getOrderNo());
        stay.detail.setEndDate(DateUtils.addDays(stay.day, 2));
        orderDetailBiz.update(stay.detail);
        OrderHotel rooms = new OrderHotel();
        rooms.setOrderDetailId(stay.detail.getId());
        rooms.setOrderDetailNo(stay.detail.getOrderDetailNo());
        // Two nights, two rooms.
        rooms.setStayNum(2L);
        rooms.setRoomNum(2L);
        orderHotelBiz.insert(rooms);
        List<ProductDailyStock> nights = new ArrayList<>();
        // One stock row per night from the play day, each with 1 sold and 9 left.
        for (int n = 0; n < 2; n++) {
            ProductDailyStock night = new ProductDailyStock();
            night.setModelCode(stay.detail.getModelCode());
            night.setStockDate(DateUtils.addDays(stay.day, n));
            night.setSaleNum(1L);
            night.setLeftNum(9L);
            productDailyStockBiz.insert(night);
            nights.add(night);
        }
        RefundOrderDto room = groupRefund(stay);
        room.setBusType("combo");
        orderEnterService.lotsRefundOrder(room);
        for (ProductDailyStock night : nights) {
            // Each night is expected back at 10 left after the one-unit refund, not only the first
            // night.
            assertEquals(Long.valueOf(10L), productDailyStockBiz.get(night.getId()).getLeftNum());
        }
    }

    @Test
    void endorsementIsFiledForAuditOrMovedByTheRateCodeSoldRule() {
        // Runs once with isChangeAudit "T" (endorsement waits for audit) and once with "F"
        // (applied at once). Each pass seeds its own order.
        for (String isChangeAudit : List.of("T", "F")) {
            // 售后规则不许退票，改签照样按它办；游玩日的票价、子订单的门票，新游玩日（两天后）的渠道码库存
            Fx f = seed(3, "F", "F");
            // Adds isChangeAudit to the rule created by seed, found through the rate's
            // ruleSoldCode.
            ruleInfo(ruleProductBiz.getRuleProductByCode(f.rate.getRuleSoldCode()), "isChangeAudit", isChangeAudit);
            // Price for the original play day under the rate's price code.
            ProductPrice price = new ProductPrice();
            price.setCode(f.rate.getProductPriceCode());
            price.setPriceDate(f.day);
            price.setPrice(PRICE);
            productPriceBiz.insert(price);
            ParkTicket ticket = new ParkTicket();
            ticket.setModelCode(f.rate.getModelCode());
            parkTicketBiz.insert(ticket);
            // The detail's modelId points at the park ticket stored just above.
            f.detail.setModelId(ticket.getId());
            orderDetailBiz.update(f.detail);
            // The new play date is two days later, with an empty stock row (0 sold, 100 left) for
            // the rate code.
            Date newDay = DateUtils.addDays(f.day, 2);
            ProductDailyStock newStock = new ProductDailyStock();
            newStock.setModelCode(f.rate.getModelCode());
            newStock.setRateCode(f.rate.getRateCode());
            newStock.setStockDate(newDay);
            newStock.setSaleNum(0L);
            newStock.setLeftNum(100L);
            productDailyStockBiz.insert(newStock);
            EndorseOrderDTO dto = new EndorseOrderDTO();
            dto.setBusType("park");
            dto.setOrderDetailId(f.detail.getId());
            dto.setEndorseStartDate(newDay);
            // As in seed, the new end is one second before the midnight after newDay.
            dto.setEndorseEndDate(DateUtils.addSeconds(DateUtils.addDays(newDay, 1), -1));
            OnlineUser user = new OnlineUser();
            user.setId(900000L + SEQ.incrementAndGet());
            // endorseOrder runs with this user in UserHolder. It is cleared in finally even if the
            // call throws.
            UserHolder.setUser(user);
            try {
                orderEnterService.endorseOrder(dto);
            } finally {
                UserHolder.clear();
            }

            // 须审核：改签待审核，票不动；免审核：改签成功，游玩日期和渠道码库存移到新日期
            boolean moved = "F".equals(isChangeAudit);
            OrderEndorse filter = new OrderEndorse();
            filter.setOrderNo(f.order.getOrderNo());
            List<OrderEndorse> endorses = orderEndorseBiz.list(filter);
            assertEquals(1, endorses.size());
            assertEquals(moved ? "1" : "0", endorses.get(0).getAuditStatus());
            assertEquals(moved ? "1" : "0", endorses.get(0).getEndorseStatus());
            assertEquals(f.detail.getOrderDetailNo(), endorses.get(0).getOrderDetailNo());
            // The endorsement keeps the original travel dates and records newDay as its new start.
            assertEquals(newDay.getTime(), endorses.get(0).getEndorseStartDate().getTime());
            assertEquals(f.day.getTime(), endorses.get(0).getTravelStartDate().getTime());
            assertEquals(f.detail.getEndDate().getTime(), endorses.get(0).getTravelEndDate().getTime());
            assertEquals((moved ? newDay : f.day).getTime(), orderDetailBiz.get(f.detail.getId()).getStartDate().getTime());
            // When moved, three tickets leave the old day (97 back to 100) and take stock on the
            // new day (100 down to 97). When pending, both rows keep their seeded values.
            assertEquals(Long.valueOf(moved ? 100L : 97L), productDailyStockBiz.get(f.stock.getId()).getLeftNum());
            assertEquals(Long.valueOf(moved ? 97L : 100L), productDailyStockBiz.get(newStock.getId()).getLeftNum());
        }
    }

    /** 团体退单：退游客1的一张票 */
    private RefundOrderDto groupRefund(Fx f) {
        // Group refund ("lotsB") of visitor 1's single ticket, named by person id, with zero fee
        // and no refund sum set. The group tests expect 50.00 to be refunded.
        RefundOrderDto dto = new RefundOrderDto();
        dto.setBusType("park");
        dto.setOrderFlag("lotsB");
        dto.setOrderId(f.order.getId());
        dto.setReason("团队减员");
        dto.setRefundFee(BigDecimal.ZERO);
        dto.setRefundDetails(List.of(detailDto(f, 1, f.persons.get(0).getId().toString())));
        return dto;
    }
}
