/*
 * Integration scenarios run against a live Spring Boot context. They seed real rows through the
 * business beans, call seller sign-out and the other settlement entry points, the sales statistics
 * and their spreadsheet export, and several order lookups, then read the stored rows back. Each
 * scenario starts from seed, which creates a fresh zone, window, seller account and order under a
 * run-unique suffix. The scenario's corp, seller and code filters therefore see only its own rows.
 * Transaction logs are added through log with a chosen trade type, gateway, count, amount and
 * time, so each expected sum can be traced to specific logs.
 */
package com.belvenix.order.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletResponse;

import com.belvenix.admin.biz.UserInfoBiz;
import com.belvenix.admin.biz.UserSupplierBiz;
import com.belvenix.admin.entity.UserInfo;
import com.belvenix.admin.entity.UserSupplier;
import com.belvenix.common.enums.user.UserAccTypeEnum;
import com.belvenix.core.context.OnlineUser;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.core.model.Page;
import com.belvenix.core.util.UserHolder;
import com.belvenix.order.biz.OrderBookReportBiz;
import com.belvenix.order.biz.OrderCheckReportBiz;
import com.belvenix.order.biz.OrderDetailBiz;
import com.belvenix.order.biz.OrderDetailModelBiz;
import com.belvenix.order.biz.OrderInfoBiz;
import com.belvenix.order.biz.TktOrderLogBiz;
import com.belvenix.order.biz.TktStoInvaldBiz;
import com.belvenix.order.dto.OrderInfoDTO;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderDetailModel;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.TktOrderLog;
import com.belvenix.order.vo.OrderInfoVo;
import com.belvenix.order.vo.OrderLinkVo;
import com.belvenix.order.vo.TicketOrderDetailVo;
import com.belvenix.order.vo.UfloHisTaskVo;
import com.belvenix.pwb.biz.TktBalanceInfoBiz;
import com.belvenix.pwb.biz.TktBalanceMainBiz;
import com.belvenix.pwb.biz.TktParkZoneBiz;
import com.belvenix.pwb.biz.TktPosBiz;
import com.belvenix.pwb.biz.TktSellerSignBiz;
import com.belvenix.pwb.biz.TktStoBillDtlBiz;
import com.belvenix.pwb.entity.TktBalanceInfo;
import com.belvenix.pwb.entity.TktBalanceMain;
import com.belvenix.pwb.entity.TktParkZone;
import com.belvenix.pwb.entity.TktPos;
import com.belvenix.pwb.entity.TktSellerSign;
import com.belvenix.pwb.entity.TktStoBillDtl;
import com.belvenix.pwb.entity.TktStoInvald;

import jxl.Range;
import jxl.Sheet;
import jxl.Workbook;

/**
 * 报表：售票员签退结算（TktOrderLogBiz.signOut → saveSale：按签到、签退之间本人的门票交易日志汇总收款、预付、退票，
 * 写结算主表和明细，日志置已结算）与售票统计（listPTktSalesStatistics / listTTktSalesStatistics 按组织、日期汇总，
 * excelForms 导出合计）
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
class ReportJobTest {

    /**
     * Shared counter appended to the clock-derived suffix, so two seeds made in the same
     * millisecond still get different codes.
     */
    private static final AtomicInteger SEQ = new AtomicInteger();

    @Autowired private TktOrderLogBiz tktOrderLogBiz;
    @Autowired private OrderInfoBiz orderInfoBiz;
    @Autowired private UserInfoBiz userInfoBiz;
    @Autowired private TktParkZoneBiz tktParkZoneBiz;
    @Autowired private TktPosBiz tktPosBiz;
    @Autowired private TktSellerSignBiz tktSellerSignBiz;
    @Autowired private TktStoBillDtlBiz tktStoBillDtlBiz;
    @Autowired private TktStoInvaldBiz tktStoInvaldBiz;
    @Autowired private TktBalanceMainBiz tktBalanceMainBiz;
    @Autowired private TktBalanceInfoBiz tktBalanceInfoBiz;
    @Autowired private OrderDetailBiz orderDetailBiz;
    @Autowired private OrderDetailModelBiz orderDetailModelBiz;
    @Autowired private OrderBookReportBiz orderBookReportBiz;
    @Autowired private OrderCheckReportBiz orderCheckReportBiz;
    @Autowired private UserSupplierBiz userSupplierBiz;
    @Autowired private JdbcTemplate jdbc;

    /** 一个售票员：景点、窗口（唯一 MAC）、账号、一笔订单；signIn 不为空时在该窗口签到 */
    private static class Fx {
        /**
         * Run-unique suffix: clock millis ending 12345678 with counter 3 give "123456783". Every
         * code, name and MAC of the fixture is built from it.
         */
        String sfx;
        /**
         * Used as both service code and corp code, so corp-filtered queries see only this
         * fixture's rows.
         */
        String corp;
        TktParkZone zone;
        TktPos pos;
        UserInfo seller;
        OrderInfo order;
        /**
         * Open sign row for the seller on this window; stays null when seed gets no sign-in time.
         */
        TktSellerSign sign;
    }

    /**
     * Inserts the zone first, because the window stores the zone's generated id. The seller and a
     * walk-in order (team type "0") follow. With a non-null signIn it also writes a sign row with
     * status "1" and class 早班. Sign-out later finds that row through the window's MAC and the
     * seller id.
     */
    private Fx seed(Date signIn) {
        Fx f = new Fx();
        f.sfx = System.currentTimeMillis() % 100000000 + "" + SEQ.incrementAndGet();
        f.corp = "TREP" + f.sfx;
        f.zone = new TktParkZone();
        f.zone.setServiceCode(f.corp);
        f.zone.setParkCode("RP" + f.sfx);
        f.zone.setParkName("结算景点" + f.sfx);
        tktParkZoneBiz.insert(f.zone);
        f.pos = new TktPos();
        f.pos.setServiceCode(f.corp);
        f.pos.setParkId(f.zone.getId());
        f.pos.setPosCode("RPOS" + f.sfx);
        f.pos.setPosName("售票窗口" + f.sfx);
        f.pos.setMacAddr("RMAC" + f.sfx);
        tktPosBiz.insert(f.pos);
        f.seller = new UserInfo();
        f.seller.setAccNo("trep" + f.sfx);
        f.seller.setAccName("trep" + f.sfx);
        f.seller.setRealName("售票员" + f.sfx);
        f.seller.setCorpCode(f.corp);
        f.seller.setAccStatus("1");
        userInfoBiz.insert(f.seller);
        f.order = order(f, "0", "RO" + f.sfx);
        if (signIn != null) {
            f.sign = new TktSellerSign();
            f.sign.setCorpCode(f.corp);
            f.sign.setSellerId(f.seller.getId());
            f.sign.setPosCode(f.pos.getPosCode());
            f.sign.setClassNo("早班");
            f.sign.setSignInDate(signIn);
            f.sign.setSignStatus("1");
            tktSellerSignBiz.insert(f.sign);
        }
        return f;
    }

    /**
     * Writes an order with a fixed 100.00 sum for the fixture's corp. Team type "0" orders feed
     * the P statistics list and "1" orders feed the T list, as the statistics scenario asserts.
     */
    private OrderInfo order(Fx f, String teamType, String orderNo) {
        OrderInfo o = new OrderInfo();
        o.setOrderNo(orderNo);
        o.setCorpCode(f.corp);
        o.setServiceCode(f.corp);
        o.setTeamType(teamType);
        o.setPayStatus("3");
        o.setOrderStatus("5");
        o.setOrderSum(new BigDecimal("100.00"));
        o.setFinalPaySum(new BigDecimal("100.00"));
        orderInfoBiz.insert(o);
        return o;
    }

    /** 门票交易日志：交易类型、支付方式、张数、金额（退票为负）、票型、组织、售票员、时间、结算标志 */
    private TktOrderLog log(Fx f, OrderInfo order, Long sellerId, String tradeType, String gateway, long amount,
            String paySum, String rate, String price, Date at, String balanceFlag) {
        // Rate code and name get the fixture suffix, so statistic rows can be picked out by name
        // and never merge with same-named ticket types from other runs. The count is stored as
        // both amount and print amount, and the trans no is the order no.
        TktOrderLog l = new TktOrderLog();
        l.setServiceCode(f.corp);
        l.setOrderId(order.getId());
        l.setTradeType(tradeType);
        l.setPayGateway(gateway);
        l.setAmount(amount);
        l.setPrintAmount(amount);
        l.setPaySum(new BigDecimal(paySum));
        l.setRateCode(rate + f.sfx);
        l.setRateName(rate + f.sfx);
        l.setTicketModelPrice(new BigDecimal(price));
        l.setTransNo(order.getOrderNo());
        l.setPosCode(f.pos.getPosCode());
        l.setSellerId(sellerId);
        l.setSeller(f.seller.getRealName());
        l.setTicketTypeFlag(1L);
        l.setBalanceFlag(balanceFlag);
        l.setCreateTime(at);
        tktOrderLogBiz.insert(l);
        return l;
    }

    /**
     * Times are offsets back from one fixed now, so every timestamp in a scenario shares a single
     * reference point.
     */
    private static Date minutesAgo(Date now, int minutes) {
        return DateUtils.addMinutes(now, -minutes);
    }

    /**
     * Runs the call, requires a BusinessException, and returns its message so the exact text can
     * be compared.
     */
    private static String message(Runnable r) {
        return assertThrows(BusinessException.class, r::run).getMessage();
    }

    /**
     * Uses compareTo instead of equals, so 100 and 100.00 match despite different scale; a null
     * value fails with the label.
     */
    private static void assertMoney(String expected, BigDecimal actual, String what) {
        assertNotNull(actual, what);
        assertEquals(0, new BigDecimal(expected).compareTo(actual), what + " = " + actual);
    }

    @Test
    void signOutSettlesTheSellersShiftFromItsOwnLogsInsideTheSignWindow() {
        // Truncated to whole seconds, so written and read-back times still compare equal where the
        // store keeps no milliseconds. An example is the sign-in time against the balance's start
        // of work.
        Date now = DateUtils.truncate(new Date(), java.util.Calendar.SECOND);
        // Sign-in 60 minutes ago opens the shift; only logs timed between it and sign-out belong
        // to the shift.
        Fx f = seed(minutesAgo(now, 60));
        Long me = f.seller.getId();
        // 本班次内本人的：现金、建行POS、扫码枪售票，预订单出票，现金退票，已结算过的微信售票
        TktOrderLog cash = log(f, f.order, me, "1", "101", 2, "100", "成人票", "50", minutesAgo(now, 50), "F");
        // The logs with gateways 101, 114, 115 and 110 are expected to feed the cash, POS,
        // scan-gun and prepaid sums, one log each.
        TktOrderLog pos = log(f, f.order, me, "1", "114", 1, "80", "成人票", "80", minutesAgo(now, 40), "F");
        TktOrderLog gun = log(f, f.order, me, "1", "115", 1, "30", "儿童票", "30", minutesAgo(now, 30), "F");
        TktOrderLog pick = log(f, f.order, me, "3", "110", 1, "60", "成人票", "60", minutesAgo(now, 20), "F");
        // The refund carries negative count and amount; settlement is expected to count it as one
        // refund of 50 rather than net it into a sum.
        TktOrderLog refund = log(f, f.order, me, "2", "101", -1, "-50", "成人票", "50", minutesAgo(now, 10), "F");
        // Flag "T" inside the shift: already settled, so it must not be settled again.
        TktOrderLog settled = log(f, f.order, me, "1", "103", 1, "40", "成人票", "40", minutesAgo(now, 15), "T");
        // 签到前本人的售票、退票，班次内别的售票员的售票：都不算
        TktOrderLog before = log(f, f.order, me, "1", "101", 3, "150", "成人票", "50", minutesAgo(now, 90), "F");
        log(f, f.order, me, "2", "101", -1, "-50", "成人票", "50", minutesAgo(now, 80), "F");
        // A different seller id inside the shift; it is left out because only the signing-out
        // seller's logs are settled.
        TktOrderLog other = log(f, f.order, me + 900000000L, "1", "101", 5, "250", "成人票", "50", minutesAgo(now, 25), "F");
        // 本班次售出的两张发票、登记的作废
        List<TktStoBillDtl> bills = new ArrayList<>();
        for (int i = 1; i <= 2; i++) {
            TktStoBillDtl b = new TktStoBillDtl();
            b.setCorpCode(f.corp);
            b.setTicketTypeCode("RF" + f.sfx);
            b.setTicketCode("000" + i);
            b.setBarcode("RF" + f.sfx + "000" + i);
            b.setTicketStatus(1L);
            b.setUseStatus("0");
            b.setHandleMan(me);
            // Sell times are 44 and 43 minutes ago, both in the shift. The first barcode is
            // expected as the start number and the second as the end number.
            b.setSellDate(minutesAgo(now, 45 - i));
            tktStoBillDtlBiz.insert(b);
            bills.add(b);
        }
        // A scrap registration (type "1", 3 tickets) and a missed print (type "0", 1 ticket). They
        // are expected as blank-scrap 3 and miss-print 1, both marked settled under the new
        // balance.
        TktStoInvald scrap = invald(f, "1", 3L, minutesAgo(now, 35));
        TktStoInvald missed = invald(f, "0", 1L, minutesAgo(now, 33));

        // Sign-out takes the window MAC and the seller id, closes the open sign row and settles
        // the shift.
        Map<?, ?> result = tktOrderLogBiz.signOut(f.pos.getMacAddr(), me);

        assertEquals("签退成功", result.get("message"));
        assertEquals("200", result.get("status"));
        TktSellerSign sign = tktSellerSignBiz.get(f.sign.getId());
        // Status goes from "1" to "0" and a sign-out date is set.
        assertEquals("0", sign.getSignStatus());
        assertNotNull(sign.getSignOutDate());
        // Two invoices sold in the shift give an end ticket count of 2.
        assertEquals(Long.valueOf(2L), sign.getEndTicketNum());
        assertEquals(bills.get(0).getBarcode(), sign.getStartCodenum());
        assertEquals(bills.get(1).getBarcode(), sign.getEndCodenum());

        // 结算明细：班次内本人未结算的售票、出票各一条，不含退票、已结算、签到前和别人的
        List<TktOrderLog> sold = List.of(cash, pos, gun, pick);
        List<TktBalanceInfo> infos = new ArrayList<>();
        for (TktOrderLog l : sold) {
            TktBalanceInfo q = new TktBalanceInfo();
            q.setTktId(l.getId());
            List<TktBalanceInfo> found = tktBalanceInfoBiz.list(q);
            assertEquals(1, found.size(), "日志 " + l.getId() + " 的结算明细");
            infos.add(found.get(0));
        }
        for (TktOrderLog l : List.of(refund, settled, before, other)) {
            TktBalanceInfo q = new TktBalanceInfo();
            q.setTktId(l.getId());
            assertTrue(tktBalanceInfoBiz.list(q).isEmpty(), "日志 " + l.getId() + " 不进结算明细");
        }
        // All detail rows must hang off one balance main row.
        Long balanceId = infos.get(0).getBalanceId();
        assertNotNull(balanceId);
        for (TktBalanceInfo i : infos) {
            assertEquals(balanceId, i.getBalanceId());
            assertEquals(f.order.getId(), i.getOrderId());
            assertEquals(f.order.getOrderNo(), i.getOrderNo());
            assertEquals(me, i.getSellerId());
            assertEquals(f.seller.getAccNo(), i.getWorkCode());
            assertEquals(f.corp, i.getCorpCode());
        }
        TktBalanceInfo q = new TktBalanceInfo();
        q.setBalanceId(balanceId);
        // Exactly four details: cash, POS, scan gun and pick-up. A fifth would mean an excluded
        // log slipped in.
        assertEquals(4, tktBalanceInfoBiz.list(q).size());

        TktBalanceMain main = tktBalanceMainBiz.get(balanceId);
        assertEquals(f.corp, main.getCorpCode());
        assertEquals(f.zone.getId(), main.getParkId());
        assertEquals(f.zone.getParkName(), main.getParkName());
        assertEquals("早班", main.getClassNo());
        // Created-by holds the seller id as a string.
        assertEquals(String.valueOf(me), main.getCreateBy());
        // Start and end of work are copied from the sign row's sign-in and sign-out dates.
        assertEquals(f.sign.getSignInDate(), main.getStartWork());
        assertEquals(sign.getSignOutDate(), main.getEntWork());
        // Expected sums are cash 100 (2 × 50), POS 80, scan gun 30 and prepaid 60. The settled 40
        // log and the other seller's 250 add nothing.
        assertMoney("100", main.getCashSum(), "现金");
        assertMoney("80", main.getPosSum(), "建行POS");
        assertMoney("30", main.getBarGunSum(), "扫码枪");
        assertMoney("60", main.getPrePaySum(), "预付出票");
        assertEquals(Long.valueOf(1L), main.getRefundMoneyNum(), "退票笔数");
        // The refund sum is a positive 50 although the log holds -50. The refund from before
        // sign-in is not counted.
        assertMoney("50", main.getRefundMoneySum(), "退票金额");
        assertEquals(Long.valueOf(1L), main.getReturnTicketNum(), "退票张数");
        assertEquals(Long.valueOf(2L), main.getUseStockNum(), "使用发票数");
        assertEquals(bills.get(0).getBarcode(), main.getTaxStartNum());
        assertEquals(bills.get(1).getBarcode(), main.getTaxEndNum());
        assertEquals(Long.valueOf(3L), main.getBlankScrapNum());
        assertEquals(Long.valueOf(1L), main.getMissPrintNum());

        // Each settled log gets flag "T" and a balance time.
        for (TktOrderLog l : sold) {
            TktOrderLog read = tktOrderLogBiz.get(l.getId());
            assertEquals("T", read.getBalanceFlag());
            assertNotNull(read.getBalanceTime());
        }
        assertEquals("F", tktOrderLogBiz.get(refund.getId()).getBalanceFlag());
        assertEquals("F", tktOrderLogBiz.get(before.getId()).getBalanceFlag());
        assertEquals("F", tktOrderLogBiz.get(other.getId()).getBalanceFlag());
        // A null balance time shows the previously settled log was left untouched.
        assertNull(tktOrderLogBiz.get(settled.getId()).getBalanceTime(), "已结算的日志不再结算");
        // Both void registrations must point at the new balance row.
        for (TktStoInvald v : List.of(scrap, missed)) {
            TktStoInvald read = tktStoInvaldBiz.get(v.getId());
            assertEquals("T", read.getBalanceFlag());
            assertEquals(balanceId, read.getBalanceMainId());
        }
    }

    /**
     * Void registration for the fixture seller, with storage code set to the seller id as text.
     * Flag "F" makes it eligible for the next settlement.
     */
    private TktStoInvald invald(Fx f, String regType, Long amount, Date at) {
        TktStoInvald v = new TktStoInvald();
        v.setCorpCode(f.corp);
        v.setStorageCode(String.valueOf(f.seller.getId()));
        v.setSellerId(f.seller.getId());
        v.setRegType(regType);
        v.setTicketAmount(amount);
        v.setBalanceFlag("F");
        v.setCreateTime(at);
        tktStoInvaldBiz.insert(v);
        return v;
    }

    @Test
    void signOutRefusesUnboundWindowOrSellerNotSignedInAndRollsBackWhenSettlementFails() {
        // Not truncated, because this scenario only checks messages and unchanged rows, with no
        // time equality.
        Date now = new Date();
        // Window and seller exist but no sign row is open. An unknown MAC fails first, with the
        // MAC echoed in the message. The real MAC then fails on the missing sign-in.
        Fx unsigned = seed(null);
        assertEquals("mac:NOMAC" + unsigned.sfx + "无绑定窗口,请先绑定窗口",
                message(() -> tktOrderLogBiz.signOut("NOMAC" + unsigned.sfx, unsigned.seller.getId())));
        assertEquals("售票员还未签到",
                message(() -> tktOrderLogBiz.signOut(unsigned.pos.getMacAddr(), unsigned.seller.getId())));

        // 窗口所属景点不存在：结算失败，签退一并回滚，日志仍未结算
        Fx f = seed(minutesAgo(now, 30));
        TktOrderLog sale = log(f, f.order, f.seller.getId(), "1", "101", 1, "50", "成人票", "50", minutesAgo(now, 10), "F");
        // Pointing the window at zone id -1 makes settlement fail with 售票景点不存在. The checks below
        // expect status "1", no sign-out date and the log still "F": every write is undone
        // together.
        f.pos.setParkId(-1L);
        tktPosBiz.update(f.pos);
        assertEquals("售票景点不存在", message(() -> tktOrderLogBiz.signOut(f.pos.getMacAddr(), f.seller.getId())));
        TktSellerSign sign = tktSellerSignBiz.get(f.sign.getId());
        assertEquals("1", sign.getSignStatus());
        assertNull(sign.getSignOutDate());
        assertEquals("F", tktOrderLogBiz.get(sale.getId()).getBalanceFlag());
    }

    @Test
    void salesStatisticsNetsRefundsPerTicketTypeForTheCorpAndDaysAndExportsTheTotals() throws Exception {
        // No truncation is needed, because the statistics filter by day.
        Date now = new Date();
        Fx f = seed(null);
        Long me = f.seller.getId();
        // Team order in the same corp; its logs are expected only in the T list.
        OrderInfo team = order(f, "1", "RT" + f.sfx);
        // 散客：成人票售 3 退 1，儿童票出票 2；验票日志、昨天的售票不算
        log(f, f.order, me, "1", "101", 3, "150", "成人票", "50", now, "F");
        log(f, f.order, me, "2", "101", -1, "-50", "成人票", "50", now, "F");
        log(f, f.order, me, "3", "110", 2, "60", "儿童票", "30", now, "F");
        // Trade type "4" with count 3. Counting it would make the adult count 5, so the assertion
        // of 2 shows it is excluded.
        log(f, f.order, me, "4", "101", 3, "0", "成人票", "50", now, "F");
        // Yesterday's sale of 5 appears only when yesterday is queried.
        log(f, f.order, me, "1", "101", 5, "250", "成人票", "50", DateUtils.addDays(now, -1), "F");
        // 团队：成人票售 10
        log(f, team, me, "1", "114", 10, "400", "成人票", "40", now, "F");
        // 别的组织的售票不算
        Fx otherCorp = seed(null);
        // Uses this fixture's order but the other corp's service code, so filtering by f.corp
        // leaves its 7 tickets out.
        log(otherCorp, f.order, me, "1", "101", 7, "350", "成人票", "50", now, "F");

        // Both bounds are today as yyyy-MM-dd strings.
        String today = DateFormatUtils.format(now, "yyyy-MM-dd");
        List<Map<String, Object>> p = tktOrderLogBiz.listPTktSalesStatistics(today, today, f.corp);
        List<Map<String, Object>> t = tktOrderLogBiz.listTTktSalesStatistics(today, today, f.corp);

        // One walk-in row per ticket type: adult and child.
        assertEquals(2, p.size(), p.toString());
        Map<String, Object> adult = row(p, "成人票" + f.sfx);
        assertEquals("散客", adult.get("clientName"));
        assertMoney("50", new BigDecimal(adult.get("ticketModelPrice").toString()), "成人票价");
        assertEquals(2L, adult.get("certCount"), "售 3 退 1");
        assertMoney("100", new BigDecimal(adult.get("paySum").toString()), "成人票净额");
        Map<String, Object> child = row(p, "儿童票" + f.sfx);
        assertEquals(2L, child.get("certCount"));
        assertMoney("60", new BigDecimal(child.get("paySum").toString()), "儿童票出票");
        // One team row: adult, 10 tickets, 400.
        assertEquals(1, t.size(), t.toString());
        assertEquals("团队", t.get(0).get("clientName"));
        assertEquals(10L, t.get(0).get("certCount"));
        assertMoney("400", new BigDecimal(t.get(0).get("paySum").toString()), "团队净额");
        String yesterday = DateFormatUtils.format(DateUtils.addDays(now, -1), "yyyy-MM-dd");
        List<Map<String, Object>> y = tktOrderLogBiz.listPTktSalesStatistics(yesterday, yesterday, f.corp);
        assertEquals(1, y.size(), y.toString());
        // Only the single sale of 5 falls on yesterday.
        assertEquals(5L, y.get(0).get("certCount"), "昨天只有那笔售 5 张");

        // 导出：散客行在前、团队行在后，合计行为票价、人数、金额之和
        List<Map<String, Object>> all = new ArrayList<>(p);
        all.addAll(t);
        MockHttpServletResponse response = new MockHttpServletResponse();
        // Passes the combined rows plus both counts. The first p.size() rows are written as
        // walk-in and the next t.size() as team.
        tktOrderLogBiz.excelForms(all, p.size(), t.size(), today, today, response, "制表员");
        assertEquals("application/x-excel", response.getContentType());
        // Reads the response bytes back as an xls workbook; cells are addressed as (column, row).
        Sheet sheet = Workbook.getWorkbook(new ByteArrayInputStream(response.getContentAsByteArray())).getSheet(0);
        // Row 0 holds the title and data starts at row 2: walk-in rows 2 and 3, team row 4.
        assertEquals("售票统计", sheet.getCell(0, 0).getContents());
        assertEquals("散客", sheet.getCell(0, 2).getContents());
        assertEquals("团队", sheet.getCell(0, 4).getContents());
        // Walk-in rows keep the order of p, then the team row follows.
        assertEquals(List.of(p.get(0).get("modelName"), p.get(1).get("modelName"), "成人票" + f.sfx), List.of(
                sheet.getCell(1, 2).getContents(), sheet.getCell(1, 3).getContents(), sheet.getCell(1, 4).getContents()));
        assertEquals(List.of("2", "2", "10"), List.of(sheet.getCell(3, 2).getContents(),
                sheet.getCell(3, 3).getContents(), sheet.getCell(3, 4).getContents()));
        assertEquals("合计", sheet.getCell(0, 5).getContents());
        // Totals row 5: price 50 + 30 + 40 = 120, count 2 + 2 + 10 = 14, sum 100 + 60 + 400 = 560.
        assertMoney("120", new BigDecimal(sheet.getCell(2, 5).getContents()), "票价合计");
        assertEquals("14", sheet.getCell(3, 5).getContents());
        assertMoney("560", new BigDecimal(sheet.getCell(4, 5).getContents()), "金额合计");
        // Row 6 carries the date range and the preparer name passed in.
        assertEquals("售票时间：" + today + "-" + today, sheet.getCell(0, 6).getContents());
        assertEquals("制表人：制表员", sheet.getCell(2, 6).getContents());
    }

    @Test
    void doSaveSaleSettlesOnlyUnbalancedShiftLogsAndExportMergesTheGroupBlockOverExactlyItsRows() throws Exception {
        // 另一结算入口 doSaveSale（程序内无调用方，直接调用该 bean 方法）：只结算本班次内本人未结算的日志
        Date now = DateUtils.truncate(new Date(), java.util.Calendar.SECOND);
        Fx f = seed(minutesAgo(now, 60));
        Long me = f.seller.getId();
        TktOrderLog open = log(f, f.order, me, "1", "101", 1, "50", "成人票", "50", minutesAgo(now, 30), "F");
        TktOrderLog settled = log(f, f.order, me, "1", "101", 1, "40", "成人票", "40", minutesAgo(now, 20), "T");
        TktOrderLog before = log(f, f.order, me, "1", "101", 1, "50", "成人票", "50", minutesAgo(now, 90), "F");
        // The sign-out date is set only on the object passed in; it closes the window, so logs up
        // to now count.
        f.sign.setSignOutDate(now);
        // Settles the window from the 60-minute sign-in to now. Only the open log should be taken;
        // the settled log and the pre-sign-in log must not be.
        tktOrderLogBiz.doSaveSale(f.sign);

        TktBalanceInfo q = new TktBalanceInfo();
        q.setTktId(open.getId());
        List<TktBalanceInfo> found = tktBalanceInfoBiz.list(q);
        assertEquals(1, found.size(), "未结算日志进结算明细");
        // The balance main row records the seller id.
        assertEquals(me, tktBalanceMainBiz.get(found.get(0).getBalanceId()).getSellerId());
        TktOrderLog read = tktOrderLogBiz.get(open.getId());
        assertEquals("T", read.getBalanceFlag());
        assertNotNull(read.getBalanceTime());
        for (TktOrderLog l : List.of(settled, before)) {
            q.setTktId(l.getId());
            assertTrue(tktBalanceInfoBiz.list(q).isEmpty(), "日志 " + l.getId() + " 不进结算明细");
        }
        assertNull(tktOrderLogBiz.get(settled.getId()).getBalanceTime(), "已结算的日志不再结算");
        assertEquals("F", tktOrderLogBiz.get(before.getId()).getBalanceFlag());

        // 导出：散客 3 行多于团队 2 行，团队首列合并正好覆盖团队行（第 5、6 行）
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String c : List.of("散客", "散客", "散客", "团队", "团队")) {
            // Three walk-in rows then two team rows, each with count 1 and a distinct model name
            // (散客0 to 团队4).
            rows.add(Map.of("clientName", c, "modelName", c + rows.size(), "ticketModelPrice", "10",
                    "certCount", 1L, "paySum", "10"));
        }
        MockHttpServletResponse response = new MockHttpServletResponse();
        // Counts 3 and 2 put walk-in data on rows 2-4, team rows on 5-6 and the totals on row 7.
        tktOrderLogBiz.excelForms(rows, 3, 2, "2024-01-01", "2024-01-01", response, "制表员");
        Sheet sheet = Workbook.getWorkbook(new ByteArrayInputStream(response.getContentAsByteArray())).getSheet(0);
        List<String> merged = new ArrayList<>();
        for (Range r : sheet.getMergedCells()) {
            // Keeps only merges confined to column 0, the client-name column.
            if (r.getTopLeft().getColumn() == 0 && r.getBottomRight().getColumn() == 0) {
                merged.add(r.getTopLeft().getRow() + "-" + r.getBottomRight().getRow());
            }
        }
        // Natural string order puts "2-4" before "5-6", so the sheet's merge order does not
        // matter.
        merged.sort(null);
        assertEquals(List.of("2-4", "5-6"), merged, "首列合并：散客 2-4 行，团队 5-6 行");
        assertEquals("团队", sheet.getCell(0, 5).getContents());
        assertEquals("合计", sheet.getCell(0, 7).getContents());
        // Count total is 5, one per data row.
        assertEquals("5", sheet.getCell(3, 7).getContents());
    }

    @Test
    void doSettlementSettlesExactlyTheLogsOfItsWindow() {
        // ESB 结算 doSettlement（程序内无调用方，直接调用该 bean 方法）：十分钟的时段内本人的现金、POS 售票各一笔
        Date now = DateUtils.truncate(new Date(), java.util.Calendar.SECOND);
        // No sign-in is needed, because doSettlement receives the seller, MAC and time bounds
        // directly.
        Fx f = seed(null);
        Long me = f.seller.getId();
        // Cash 50 and POS 80 at 5 and 3 minutes ago lie inside the 10-minute window.
        TktOrderLog cash = log(f, f.order, me, "1", "101", 1, "50", "成人票", "50", minutesAgo(now, 5), "F");
        TktOrderLog pos = log(f, f.order, me, "1", "114", 1, "80", "成人票", "80", minutesAgo(now, 3), "F");
        // 时段前的售票、退票和已结算的售票：都不算
        TktOrderLog before = log(f, f.order, me, "1", "101", 3, "150", "成人票", "50", minutesAgo(now, 30), "F");
        log(f, f.order, me, "2", "101", -1, "-50", "成人票", "50", minutesAgo(now, 20), "F");
        log(f, f.order, me, "1", "101", 10, "500", "成人票", "50", minutesAgo(now, 40), "T");
        // Bounds are passed as yyyy-MM-dd HH:mm:ss strings. Truncating now to seconds makes the
        // end string equal to now exactly.
        tktOrderLogBiz.doSettlement(me, f.pos.getMacAddr(), DateFormatUtils.format(minutesAgo(now, 10), "yyyy-MM-dd HH:mm:ss"),
                DateFormatUtils.format(now, "yyyy-MM-dd HH:mm:ss"));

        TktBalanceMain q = new TktBalanceMain();
        q.setSellerId(me);
        List<TktBalanceMain> mains = tktBalanceMainBiz.list(q);
        // The seller is fresh, so exactly one balance row belongs to it.
        assertEquals(1, mains.size());
        TktBalanceMain main = mains.get(0);
        assertMoney("50", main.getCashSum(), "现金");
        assertMoney("80", main.getPosSum(), "建行POS");
        // The refund at 20 minutes ago is outside the window, so the refund count is 0.
        assertEquals(Long.valueOf(0L), main.getRefundMoneyNum(), "退票笔数");
        TktBalanceInfo i = new TktBalanceInfo();
        i.setBalanceId(main.getId());
        // Details must be exactly the cash and POS logs, compared as a sorted id list.
        assertEquals(List.of(cash.getId(), pos.getId()), tktBalanceInfoBiz.list(i).stream().map(TktBalanceInfo::getTktId).sorted()
                .collect(Collectors.toList()));
        assertEquals("T", tktOrderLogBiz.get(cash.getId()).getBalanceFlag());
        assertEquals("F", tktOrderLogBiz.get(before.getId()).getBalanceFlag());
    }

    @Test
    void orderLookupsAndApprovalHistoryAnswerFromTheirTables() {
        // 订单两个子订单各一位游客(联系人证件为护照)；交易流水、影院场次、审批历史表没有实体，直接写行
        Fx f = seed(null);
        // The order number keys every lookup below.
        String no = f.order.getOrderNo();
        f.order.setPayOrderNo("RPAY" + f.sfx);
        // Credential type "2" on the order; the detail rows below expect language type 外语.
        f.order.setCredentialType("2");
        orderInfoBiz.update(f.order);
        for (long i = 0; i < 2; i++) {
            // Detail i has amount and left amount 2 - i, that is 2 and 1, so the left total is 3.
            OrderDetail d = new OrderDetail().setOrderId(f.order.getId()).setOrderNo(no).setOrderDetailNo(no + i)
                    .setRateName("成人票" + i).setPrice(new BigDecimal("50.00")).setAmount(2 - i).setLeftAmount(2 - i);
            orderDetailBiz.insert(d);
            // One model per detail, with tourist 游客i and a suffix-based certificate number.
            OrderDetailModel m = new OrderDetailModel(no, d.getId(), no + i, d.getRateName(), "RC", "ticket", null,
                    new Date(), "游客" + i, "13900000000", "2", "E" + f.sfx + i, "0", "F");
            m.setConfirmFlag("0");
            orderDetailModelBiz.insert(m);
        }
        // Transaction row whose business no is the order's pay order no; listDetailVo is expected
        // to report its trans no.
        jdbc.update("INSERT INTO TRANS_INFO (TRANS_NO, BUSINESS_NO, TRANS_TYPE, PAY_STATUS) VALUES (?, ?, '1', '3')",
                "TX" + f.sfx, f.order.getPayOrderNo());
        // A cinema row exists only for detail no+"0", so only 游客0 gets session type 2 and price
        // 30.
        jdbc.update("INSERT INTO CINEMA_ORDER (ORDER_DETAIL_NO, SESSION_TYPE, BEGIN_TIME, EXPLAIN_PRICE) VALUES (?, 2, '2024-05-01 10:00:00', 30)",
                no + "0");
        // Two history tasks under one business id.
        for (String task : List.of("提交", "审核")) {
            jdbc.update("INSERT INTO UFLO_HIS_TASK (BUSINESS_ID_, TASK_NAME_, APPROVE_OPTION) VALUES (?, ?, '同意')", "BIZ" + f.sfx, task);
        }

        // One summary row with left amount 2 + 1 = 3.
        List<OrderInfoDTO> sums = orderDetailBiz.listDetailVo(no, new Page()).getRows();
        assertEquals(1, sums.size());
        assertEquals(Long.valueOf(3), sums.get(0).getLeftAmount());
        assertEquals("TX" + f.sfx, sums.get(0).getTransNo());
        List<OrderLinkVo> links = orderDetailBiz.listLinkVo(no);
        assertEquals(2, links.size());
        // Sorted strings make the check order-free. The price is cut to int so 30.00 prints as 30,
        // and a missing cinema row prints null.
        assertEquals(List.of("游客0:2:30", "游客1:null:null"), links.stream().map(l -> l.getLinkName() + ":" + l.getSessionType()
                + ":" + (l.getExplainPrice() == null ? null : l.getExplainPrice().intValue())).sorted().toList());
        List<TicketOrderDetailVo> rows = orderInfoBiz.getTicketOrderDetail(no);
        // Rows are expected in detail-number order.
        assertEquals(List.of(no + "0", no + "1"), rows.stream().map(TicketOrderDetailVo::getOrderDetailNo).toList());
        for (TicketOrderDetailVo r : rows) {
            assertEquals("外语", r.getLangType());
            assertEquals("成功订单", r.getOrderStatus());
            // Each detail row is expected to carry 2 models, both of the order's models.
            assertEquals(2, r.getOrderDetailModels().size());
        }
        // Both report beans must return the same two tasks for the business id, compared sorted.
        for (List<UfloHisTaskVo> his : List.of(orderBookReportBiz.listHis("BIZ" + f.sfx), orderCheckReportBiz.listHis("BIZ" + f.sfx))) {
            assertEquals(List.of("审核", "提交"), his.stream().map(UfloHisTaskVo::getTaskName).sorted().toList());
        }

        // 供应商账号的订单列表只列本供应商的订单，不列同组织的别的订单
        UserSupplier supplier = new UserSupplier();
        supplier.setUserinfoId(f.seller.getId());
        supplier.setCorpCode(f.corp);
        userSupplierBiz.insert(supplier);
        // Only the seed order gets the supplier id; the RX order in the same corp has none.
        f.order.setSupplyId(supplier.getId());
        orderInfoBiz.update(f.order);
        order(f, "0", "RX" + f.sfx);
        OnlineUser user = new OnlineUser();
        user.setId(f.seller.getId());
        user.setAccType(UserAccTypeEnum.SUPPLIER.getKey());
        // Sets the current user to a supplier account, which pageVo and exportOrder are expected
        // to honour by listing only that supplier's order.
        UserHolder.setUser(user);
        try {
            OrderInfoVo query = new OrderInfoVo();
            query.setCorpCode(f.corp);
            assertEquals(List.of(no), orderInfoBiz.pageVo(query, new Page()).getRows().stream().map(OrderInfo::getOrderNo).toList());
            // 导出到今天为止：含今天下的单
            OrderInfoVo export = new OrderInfoVo();
            export.setCorpCode(f.corp);
            // The end bound is today as a date only, and today's order must still be included.
            export.setOrderEndTime(DateFormatUtils.format(new Date(), "yyyy-MM-dd"));
            assertEquals(List.of(no), orderInfoBiz.exportOrder(export, new Page()).getRows().stream().map(OrderInfo::getOrderNo).toList());
        } finally {
            // Clears the thread's user so later code on this thread does not run as the supplier.
            UserHolder.clear();
        }
    }

    /**
     * Finds the single row with this model name, failing with the whole list when there is none or
     * more than one.
     */
    private static Map<String, Object> row(List<Map<String, Object>> rows, String modelName) {
        List<Map<String, Object>> found = rows.stream().filter(r -> modelName.equals(r.get("modelName")))
                .collect(Collectors.toList());
        assertEquals(1, found.size(), modelName + " in " + rows);
        return found.get(0);
    }
}
