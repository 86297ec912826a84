/*
 * Integration tests of the ESB order interface against the full application. Each test seeds a
 * fresh park zone and ticket model under a nanosecond suffix, then builds createOrder, queryOrder,
 * retreatOrder, checkOrder or modifyOrder requests as maps of method, requestId, timestamp and
 * JSON bizContent and drives EsbOrderService. Assertions read orders, details, tourists, barcodes,
 * check parks, identities, refunds and snapshots back through the biz beans. Together the tests
 * pin down sell versus settle pricing, idempotence by request id and order code, exact validation
 * messages with nothing written, and the refund, check, modify and lock rules.
 */
package com.belvenix.order.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import com.alibaba.fastjson.JSON;
import com.belvenix.common.enums.RealNameCheckedTypeEnum;
import com.belvenix.common.enums.order.CardTypeEnum;
import com.belvenix.common.enums.order.CertificationFlagEnum;
import com.belvenix.common.enums.order.ModelTypeEnum;
import com.belvenix.common.enums.order.OrderAccountTypeEnum;
import com.belvenix.common.enums.order.OrderStatusEnum;
import com.belvenix.common.enums.order.RefundStatusEnum;
import com.belvenix.common.enums.pay.PayStatusEnum;
import com.belvenix.common.enums.pay.PayTypeEnum;
import com.belvenix.core.annotation.EnumResStatus;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.icCard.biz.TktIdentityTypeBiz;
import com.belvenix.icCard.entity.TktIdentityType;
import com.belvenix.order.biz.CloudTerminalTktOrderInfoBiz;
import com.belvenix.order.biz.OrderDetailBiz;
import com.belvenix.order.biz.OrderDetailModelBiz;
import com.belvenix.order.biz.OrderInfoBiz;
import com.belvenix.order.biz.OrderRefundBiz;
import com.belvenix.order.biz.PayOrderBiz;
import com.belvenix.order.biz.TktTradeBarcodeBiz;
import com.belvenix.order.biz.esb.EsbOrderCheckLogBiz;
import com.belvenix.order.biz.esb.EsbOrderDetailSyncOptBiz;
import com.belvenix.order.biz.esb.EsbOrderInfoSyncOptBiz;
import com.belvenix.order.biz.esb.EsbOrderSyncLogBiz;
import com.belvenix.order.dto.esb.EsbCertDto;
import com.belvenix.order.dto.esb.EsbCheckOrderReq;
import com.belvenix.order.dto.esb.EsbOrderDetailDto;
import com.belvenix.order.dto.esb.EsbOrderInfoDto;
import com.belvenix.order.dto.esb.EsbOrderReq;
import com.belvenix.order.dto.esb.EsbQueryCheckOrderDto;
import com.belvenix.order.dto.esb.EsbRetreatDetailDto;
import com.belvenix.order.dto.esb.EsbRetreatDto;
import com.belvenix.order.dto.esb.EsbRetreatOrderReq;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderDetailModel;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.OrderRefund;
import com.belvenix.order.entity.esb.EsbOrderCheckLog;
import com.belvenix.order.entity.esb.EsbOrderDetailSyncOpt;
import com.belvenix.order.entity.esb.EsbOrderInfoSyncOpt;
import com.belvenix.order.entity.esb.EsbOrderSyncLog;
import com.belvenix.order.model.EsbResponse;
import com.belvenix.order.service.EsbOrderService;
import com.belvenix.order.vo.esb.QueryOrderDetailVo;
import com.belvenix.order.vo.esb.QueryOrderVo;
import com.belvenix.pwb.biz.TktCheckParkBiz;
import com.belvenix.pwb.biz.TktParkGateBiz;
import com.belvenix.pwb.biz.TktParkZoneBiz;
import com.belvenix.pwb.biz.TktTicketModelBiz;
import com.belvenix.pwb.entity.TktCheckPark;
import com.belvenix.pwb.entity.TktParkGate;
import com.belvenix.pwb.entity.TktParkZone;
import com.belvenix.pwb.entity.TktTicketModel;
import com.belvenix.pwb.entity.TktTradeBarcode;
import com.xiaoleilu.hutool.date.DateUtil;

/**
 * ESB：外部销售平台经 EsbOrderService 下单(createOrder)、查单(queryOrder)、退单(retreatOrder)，
 * 下单落到 OrderEnterService.saveEsbOrder → TicketOrderServiceImpl → EsbTicketOrderHandler；
 * 改单(modifyOrder)、云终端检 ESB 明细、验票日志合计，线下系统锁单(替身由程序在 8080 上提供)。
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
class EsbJobTest {

    /**
     * Every bean comes from the running application context, so the tests write to and read from
     * the real database.
     */
    @Autowired private EsbOrderService esbOrderService;
    @Autowired private EsbOrderSyncLogBiz esbOrderSyncLogBiz;
    @Autowired private EsbOrderInfoSyncOptBiz esbOrderInfoSyncOptBiz;
    @Autowired private EsbOrderDetailSyncOptBiz esbOrderDetailSyncOptBiz;
    @Autowired private OrderInfoBiz orderInfoBiz;
    @Autowired private OrderDetailBiz orderDetailBiz;
    @Autowired private OrderDetailModelBiz orderDetailModelBiz;
    @Autowired private OrderRefundBiz orderRefundBiz;
    @Autowired private PayOrderBiz payOrderBiz;
    @Autowired private TktTradeBarcodeBiz tktTradeBarcodeBiz;
    @Autowired private TktCheckParkBiz tktCheckParkBiz;
    @Autowired private TktIdentityTypeBiz tktIdentityTypeBiz;
    @Autowired private TktParkZoneBiz tktParkZoneBiz;
    @Autowired private TktTicketModelBiz tktTicketModelBiz;
    @Autowired private TktParkGateBiz tktParkGateBiz;
    @Autowired private CloudTerminalTktOrderInfoBiz cloudTerminalTktOrderInfoBiz;
    @Autowired private EsbOrderCheckLogBiz esbOrderCheckLogBiz;

    /**
     * Success code that every accepted ESB response is expected to carry.
     */
    private static final Integer OK = EnumResStatus.success.getCode();
    /**
     * Sell price per ticket; order totals and queried sell prices are asserted at this price.
     */
    private static final BigDecimal SELL = new BigDecimal("100.00");
    /**
     * Settle price per ticket; detail pay sums, modified sums and refunds are asserted at this
     * price, e.g. 3 tickets give 240.
     */
    private static final BigDecimal CLOSE = new BigDecimal("80.00");

    /** 检票景点和票务系统的票型(ESB 明细的 goodsCode 即票型编码)，供应商与分销商编码 */
    private record Seed(String sfx, TktParkZone zone, TktTicketModel model) {}

    /**
     * Each call inserts a park zone and a ticket model sharing one suffix; the model's rate code
     * is what ESB details send as goodsCode, and GY plus the suffix serves as both the model's
     * corp code and the seller code in requests.
     */
    private Seed seed() {
        // A nanoTime suffix keeps codes from earlier tests or runs from colliding with this one's.
        String sfx = String.valueOf(System.nanoTime());
        TktParkZone zone = new TktParkZone();
        zone.setServiceCode("GY" + sfx);
        zone.setParkCode("EP" + sfx);
        zone.setParkName("ESB检票景点" + sfx);
        // Inserted first because the model's check-park list needs the zone's generated id.
        tktParkZoneBiz.insert(zone);
        TktTicketModel model = new TktTicketModel();
        model.setCorpCode("GY" + sfx);
        model.setRateCode("EM" + sfx);
        model.setRateName("ESB成人票" + sfx);
        model.setTicketKind("0");
        model.setTicketClass("1");
        model.setCountType("1");
        model.setPrice(SELL);
        model.setUnitCount(1L);
        model.setMinUsePeople(1L);
        model.setMaxUsePeople(1L);
        model.setCheckParkList(String.valueOf(zone.getId())); // 检票景点以景点(区域) ID 列出
        model.setCheckRuleFlag("F");
        model.setSaleRegIdcard("F");
        model.setUseFlag("T");
        tktTicketModelBiz.insert(model);
        return new Seed(sfx, zone, model);
    }

    /** 下单报文：一条实名制明细(每人一证)和一条非实名制明细 */
    private EsbOrderReq orderReq(Seed s, String orderCode, long realQty, long plainQty) {
        // The travel day is the start of tomorrow, so the order always lies in the future whenever
        // the test runs.
        long begin = DateUtil.beginOfDay(DateUtil.offsetDay(new Date(), 1)).getTime();
        EsbOrderInfoDto info = new EsbOrderInfoDto();
        info.setOrderCode(orderCode);
        info.setThirdCode("OTA" + orderCode);
        info.setOrderType("scenic");
        info.setPayStatus("1");
        info.setThirdPayMethod("weixin");
        info.setLinkName("李四");
        info.setTel("13900000000");
        info.setCertType("ID_CARD");
        info.setCertno("110101199001010011");
        info.setPwbSrc("plateform");
        info.setBuyCorpCode("FX" + s.sfx());
        info.setBuyCorpName("分销商" + s.sfx());
        info.setCheckNo("CK" + orderCode);
        info.setAssistCheckNo("AS" + orderCode);
        info.setOrderSource("ota");
        info.setCreateTime(System.currentTimeMillis());
        List<EsbOrderDetailDto> details = new ArrayList<>();
        // Detail 1 (suffix 01) is the real-name line with realQty tickets and one cert per ticket;
        // detail 2 (suffix 02) is the plain line with plainQty tickets and no certs.
        for (int i = 1; i <= 2; i++) {
            boolean real = i == 1;
            long qty = real ? realQty : plainQty;
            EsbOrderDetailDto d = new EsbOrderDetailDto();
            d.setBuyCorpCode(info.getBuyCorpCode());
            d.setBuyCorpName(info.getBuyCorpName());
            d.setSellCorpCode("GY" + s.sfx());
            // Sub-order codes are the order code plus 01 or 02; the tests look details up by
            // exactly these numbers.
            d.setSubOrderCode(orderCode + "0" + i);
            d.setSubThirdCode("OTA" + orderCode + "0" + i);
            d.setGoodsCode(s.model().getRateCode());
            d.setGoodsName(s.model().getRateName());
            d.setOnlineGoodsCode("ON" + s.sfx());
            d.setOrderType("scenic");
            d.setSellPrice(SELL);
            // Totals are unit price times quantity, e.g. 3 plain tickets give a sell total of 300
            // and a settle total of 240.
            d.setTotalPrice(SELL.multiply(BigDecimal.valueOf(qty)));
            d.setClosePrice(CLOSE);
            d.setCloseTotalPrice(CLOSE.multiply(BigDecimal.valueOf(qty)));
            d.setQuantity(qty);
            d.setTravelDate(begin);
            d.setBeginDate(begin);
            // Validity ends one day and one hour after the travel day begins.
            d.setEndDate(begin + 86_400_000L + 3_600_000L);
            if (real) {
                d.setIsCertAuth("T");
                List<EsbCertDto> certs = new ArrayList<>();
                for (int p = 0; p < qty; p++) {
                    // Cert numbers count up from 1000 in their last four digits, so tourist p ends
                    // in 1000 + p; the retreat tests rebuild the first two the same way.
                    certs.add(cert("11010119900101" + (1000 + p), "游客" + p));
                }
                d.setCerts(certs);
            }
            details.add(d);
        }
        EsbOrderReq req = new EsbOrderReq();
        req.setOrderInfo(info);
        req.setOrderDetails(details);
        return req;
    }

    private static EsbCertDto cert(String certno, String name) {
        EsbCertDto c = new EsbCertDto();
        c.setCertno(certno);
        c.setRealName(name);
        return c;
    }

    /**
     * Builds the envelope every EsbOrderService call takes: method, request id, the current
     * timestamp and the business object serialized to JSON under bizContent.
     */
    private static Map<String, String> request(String method, String requestId, Object biz) {
        Map<String, String> map = new HashMap<>();
        map.put("method", method);
        map.put("requestId", requestId);
        map.put("timestamp", String.valueOf(System.currentTimeMillis()));
        map.put("bizContent", JSON.toJSONString(biz));
        return map;
    }

    /**
     * One retreat header plus the given details; the retreat code becomes the refund's external
     * number, which the tests look refunds up by.
     */
    private static EsbRetreatOrderReq retreatReq(String orderCode, String retreatCode, EsbRetreatDetailDto... details) {
        EsbRetreatDto r = new EsbRetreatDto();
        r.setOrderCode(orderCode);
        r.setOrderRetreatCode(retreatCode);
        r.setOrderRetreatTime(System.currentTimeMillis());
        EsbRetreatOrderReq req = new EsbRetreatOrderReq();
        req.setOrderRetreat(r);
        req.setOrderRetreatDetails(List.of(details));
        return req;
    }

    private static EsbRetreatDetailDto retreatDetail(String subOrderCode, long num, EsbCertDto... certs) {
        EsbRetreatDetailDto d = new EsbRetreatDetailDto();
        d.setSubOrderCode(subOrderCode);
        d.setReturnNum(num);
        d.setOrderRetreatTime(System.currentTimeMillis());
        // No certs is sent as null rather than an empty list, which is how a plain-line retreat is
        // expressed.
        d.setCerts(certs.length == 0 ? null : List.of(certs));
        return d;
    }

    /**
     * Counts order-info snapshots stored under a request id; the tests treat 0 as proof that a
     * request wrote nothing and 1 as proof it was processed once.
     */
    private long snapshots(String requestId) {
        EsbOrderInfoSyncOpt f = new EsbOrderInfoSyncOpt();
        f.setRequestId(requestId);
        return esbOrderInfoSyncOptBiz.selectCount(f);
    }

    /**
     * Places a default order under request id RQ plus the order code and fails the test unless it
     * succeeds.
     */
    private String placeOrder(Seed s, String orderCode, long realQty, long plainQty) {
        EsbResponse res = esbOrderService.saveOrder(request("createOrder", "RQ" + orderCode, orderReq(s, orderCode, realQty, plainQty)));
        assertTrue(res.getSuccess());
        return orderCode;
    }

    /**
     * Passes only if the call throws BusinessException with exactly this message.
     */
    private static void assertFails(String message, Runnable call) {
        assertEquals(message, assertThrows(BusinessException.class, call::run).getMessage());
    }

    /**
     * Full happy path on a 2-person real-name line and a 3-ticket plain line: the order is
     * created, queried, then partly retreated, and the stored rows are checked after each step.
     */
    @Test
    void placeQueryAndRetreatAnEsbOrder() throws Exception {
        Seed s = seed();
        String orderCode = "ESB" + s.sfx();
        String requestId = "RQ" + orderCode;
        EsbOrderReq req = orderReq(s, orderCode, 2, 3);
        Map<String, String> createReq = request("createOrder", requestId, req);

        // ---- 下单 ----
        long t0 = System.currentTimeMillis();
        // Create answers success with the request id echoed back and no data.
        EsbResponse res = esbOrderService.saveOrder(createReq);
        assertTrue(res.getSuccess());
        assertEquals(OK, res.getCode());
        assertEquals(requestId, res.getRequestId());
        assertNull(res.getData());
        // 接口入口按 requestId 记同步日志(调用 EsbOrderService 的入口不在本程序里，这里照入口的做法记)
        EsbOrderSyncLog syncLog = esbOrderSyncLogBiz.saveLog(requestId, "createOrder", createReq.get("bizContent"), res,
                System.currentTimeMillis() - t0);
        // The log is saved with an id here; read back below, it must carry the order number, the
        // success return code and the detail numbers.
        assertNotNull(syncLog.getId());

        // The paid ESB order is stored as a successful, paid, WeChat, OTA order with no refund,
        // marked real-name, with the ID-card credential type sent at order level.
        OrderInfo order = orderInfoBiz.getByOrderNo(orderCode);
        assertNotNull(order);
        assertEquals(OrderStatusEnum.ORDER_SUCCESS.getKey(), order.getOrderStatus());
        assertEquals(PayStatusEnum.PAID.getKey(), order.getPayStatus());
        assertEquals(PayTypeEnum.WEI_XIN.getKey(), order.getPayType());
        assertEquals(OrderAccountTypeEnum.OTA.getKey(), order.getAccountType());
        assertEquals(RefundStatusEnum.REFUND_ORDER_STATUS_0.getKey(), order.getRefundStatus());
        assertEquals(CertificationFlagEnum.AlreadyReal.getKey(), order.getCertificationFlag());
        assertEquals(CardTypeEnum.ID_CARD.getKey(), order.getCredentialType());
        assertEquals("OTA" + orderCode, order.getExternalOrderNo());
        assertEquals("CK" + orderCode, order.getCheckNo());
        // The buyer corp code from the request lands in the order's serviceCode.
        assertEquals("FX" + s.sfx(), order.getServiceCode());
        // Amount 5 is 2 real-name plus 3 plain tickets, and the order sum 500 is those 5 at the
        // sell price of 100.
        assertEquals(Long.valueOf(5), order.getAmount());
        assertEquals(0, new BigDecimal("500.00").compareTo(order.getOrderSum())); // 销售总价之和
        // A pay order is created alongside the order and is already paid.
        assertEquals(PayStatusEnum.PAID.getKey(), payOrderBiz.getByOrderNo(order.getPayOrderNo()).getPayStatus());

        OrderDetail real = orderDetailBiz.getbyOrderDetailNo(orderCode + "01");
        OrderDetail plain = orderDetailBiz.getbyOrderDetailNo(orderCode + "02");
        assertEquals(order.getId(), real.getOrderId());
        assertEquals(Long.valueOf(2), real.getAmount());
        assertEquals(Long.valueOf(2), real.getLeftAmount());
        // Real-name lines print one ticket per person, plain lines one ticket for many.
        assertEquals(ModelTypeEnum.ONE.getKey(), real.getPrintType());
        assertEquals(ModelTypeEnum.MORE.getKey(), plain.getPrintType());
        // Details carry the settle price: the plain line pays 3 × 80 = 240, against 300 at the
        // sell price.
        assertEquals(0, CLOSE.compareTo(plain.getPrice())); // 明细按结算价
        assertEquals(0, new BigDecimal("240.00").compareTo(plain.getPaySum()));
        // The detail is tied to the seeded ticket model found through goodsCode.
        assertEquals(s.model().getId(), plain.getModelId());

        // 实名制明细：每证一个游客、一个条码(一票)、一条身份特征；非实名制明细：一个条码承载全部张数
        List<OrderDetailModel> tourists = orderDetailModelBiz.listByOrderDetaiNo(real.getOrderDetailNo());
        // One tourist row per cert sent.
        assertEquals(2, tourists.size());
        List<TktTradeBarcode> realCodes = tktTradeBarcodeBiz.getByOrderDetailId(real.getId());
        assertEquals(2, realCodes.size());
        // Each real-name barcode carries exactly one ticket.
        realCodes.forEach(b -> assertEquals(Long.valueOf(1), b.getTicketNoCount()));
        List<TktTradeBarcode> plainCodes = tktTradeBarcodeBiz.getByOrderDetailId(plain.getId());
        assertEquals(1, plainCodes.size());
        TktTradeBarcode plainCode = plainCodes.get(0);
        // The single plain barcode carries all 3 tickets and the order-level cert number.
        assertEquals(Long.valueOf(3), plainCode.getTicketNoCount());
        assertEquals("110101199001010011", plainCode.getCertNo());
        TktCheckPark plainPark = tktCheckParkBiz.getByBarIdAndParkId(plainCode.getBarcode(), s.zone().getId());
        // Its check-park row at the seeded zone needs 3 checks and copies the zone's park code.
        assertEquals(Long.valueOf(3), plainPark.getNeedCheckNum());
        assertEquals(s.zone().getParkCode(), plainPark.getParkCode());
        // Identity rows hang off the order id: 3 are expected, and the first generated tourist
        // cert is among them.
        TktIdentityType idFilter = new TktIdentityType();
        idFilter.setIccardId(order.getId());
        List<TktIdentityType> identities = tktIdentityTypeBiz.list(idFilter);
        assertEquals(3, identities.size());
        assertTrue(identities.stream().anyMatch(i -> "110101199001011000".equals(i.getCardNum())));

        // 下单快照(幂等标记)
        assertEquals(1, snapshots(requestId));
        // Two detail snapshots are stored under the same request id, one per detail.
        EsbOrderDetailSyncOpt detailSnap = new EsbOrderDetailSyncOpt();
        detailSnap.setRequestId(requestId);
        assertEquals(Long.valueOf(2), esbOrderDetailSyncOptBiz.selectCount(detailSnap));
        EsbOrderSyncLog logged = esbOrderSyncLogBiz.get(syncLog.getId());
        assertEquals(orderCode, logged.getOrderNo());
        assertEquals(String.valueOf(OK), logged.getRetCode());
        assertTrue(logged.getOrderDetailNos().contains(orderCode + "02"));
        // The sync log now reports the createOrder request under this id as successful.
        assertTrue(esbOrderSyncLogBiz.success(requestId, "createOrder"));

        // ---- 查单 ----
        EsbResponse q = esbOrderService.queryOrder(request("queryOrder", "Q" + requestId, Map.of("orderCode", orderCode)));
        // The query maps stored values back to ESB codes: pay status 1, weixin, ID_CARD and the
        // buyer code, as sent at create.
        assertTrue(q.getSuccess());
        QueryOrderVo vo = (QueryOrderVo) q.getData();
        assertEquals(orderCode, vo.getOrderInfo().getOrderCode());
        assertEquals("1", vo.getOrderInfo().getPayStatus());
        assertEquals("weixin", vo.getOrderInfo().getThirdPayMethod());
        assertEquals("ID_CARD", vo.getOrderInfo().getCertType());
        assertEquals("FX" + s.sfx(), vo.getOrderInfo().getBuyCorpCode());
        assertEquals(2, vo.getOrderDetails().size());
        // The real-name line is found by detail number and returns both certs with sell and settle
        // prices as sent.
        QueryOrderDetailVo qReal = vo.getOrderDetails().stream()
                .filter(d -> d.getSubOrderCode().equals(real.getOrderDetailNo())).findFirst().orElseThrow();
        assertEquals("T", qReal.getIsCertAuth());
        assertEquals(2, qReal.getCerts().size());
        assertEquals(0, SELL.compareTo(qReal.getSellPrice()));
        assertEquals(0, CLOSE.compareTo(qReal.getClosePrice()));

        // ---- 退单：实名制明细退一人，非实名制明细退一张 ----
        String tourist = tourists.get(0).getMainIdcard();
        // In one request, one tourist is retreated from the real-name line, identified by cert,
        // and one ticket from the plain line.
        EsbResponse r = esbOrderService.retreatOrder(request("retreatOrder", "R" + requestId,
                retreatReq(orderCode, "TD" + orderCode, retreatDetail(real.getOrderDetailNo(), 1, cert(tourist, "游客")),
                        retreatDetail(plain.getOrderDetailNo(), 1))));
        assertTrue(r.getSuccess());
        assertEquals("R" + requestId, r.getRequestId());

        // The refund is found by the external retreat code; it covers 2 tickets, and both the
        // ticket and money statuses are already successful.
        OrderRefund refund = orderRefundBiz.getByRefundExternalNo("TD" + orderCode);
        assertNotNull(refund);
        assertEquals(orderCode, refund.getOrderNo());
        assertEquals(Long.valueOf(2), refund.getRefundNum());
        assertEquals(0, new BigDecimal("160.00").compareTo(refund.getRefundSum())); // 2 × 结算价
        assertEquals(RefundStatusEnum.REFUND_TICKET_SUCCESS.getKey(), refund.getStatus());
        assertEquals(RefundStatusEnum.REFUND_MONEY_SUCCESS.getKey(), refund.getRefundStatus());
        assertEquals("ESB退单", refund.getRemark());
        // After a partial refund the order stays successful with refund status 1; only a full
        // refund finishes it, as retreatRulesAndTheFinishedOrder shows.
        order = orderInfoBiz.getByOrderNo(orderCode);
        assertEquals(RefundStatusEnum.REFUND_ORDER_STATUS_1.getKey(), order.getRefundStatus());
        assertEquals(OrderStatusEnum.ORDER_SUCCESS.getKey(), order.getOrderStatus());

        OrderDetail realAfter = orderDetailBiz.get(real.getId());
        OrderDetail plainAfter = orderDetailBiz.get(plain.getId());
        // Each line drops one: real-name 2 → 1 left, plain 3 → 2 left.
        assertEquals(Long.valueOf(1), realAfter.getRefundAmount());
        assertEquals(Long.valueOf(1), realAfter.getLeftAmount());
        assertEquals(Long.valueOf(1), plainAfter.getRefundAmount());
        assertEquals(Long.valueOf(2), plainAfter.getLeftAmount());
        // The refunded tourist is flagged refunded and its checked state becomes CHECKED_2.
        OrderDetailModel gone = orderDetailModelBiz.getByOrderDetailNoMainNo(real.getOrderDetailNo(), tourist);
        assertEquals("T", gone.getRefunded());
        assertEquals(RealNameCheckedTypeEnum.CHECKED_2.getKey(), gone.getChecked());
        // That tourist's own barcode is marked refunded and disabled, and it is still found among
        // the detail's barcodes.
        TktTradeBarcode goneCode = tktTradeBarcodeBiz.getByOrderDetailId(real.getId()).stream()
                .filter(b -> tourist.equals(b.getCertNo())).findFirst().orElseThrow();
        assertEquals("T", goneCode.getRefundFlag());
        assertEquals("F", goneCode.getEnabledFlag());
        assertNull(tktIdentityTypeBiz.getByCheckNo(goneCode.getBarcode(), null)); // 身份特征不再可用
        // The plain barcode stays enabled and shrinks from 3 to 2 tickets, and its check-park row
        // has 2 checks left.
        TktTradeBarcode plainCodeAfter = tktTradeBarcodeBiz.get(plainCode.getId());
        assertEquals(Long.valueOf(2), plainCodeAfter.getTicketNoCount());
        assertEquals("T", plainCodeAfter.getEnabledFlag());
        assertEquals(Long.valueOf(2), tktCheckParkBiz.getByBarIdAndParkId(plainCode.getBarcode(), s.zone().getId()).getLeftCheckNum());
        // Exactly one snapshot is written under the retreat's request id.
        assertEquals(1, snapshots("R" + requestId));

        // 查单反映退票
        vo = (QueryOrderVo) esbOrderService.queryOrder(request("queryOrder", "Q2" + requestId, Map.of("orderCode", orderCode))).getData();
        // The later query reports 1 returned on the plain line.
        assertEquals(Long.valueOf(1), vo.getOrderDetails().stream()
                .filter(d -> d.getSubOrderCode().equals(plain.getOrderDetailNo())).findFirst().orElseThrow().getReturnNum());
    }

    /**
     * Idempotence: replayed request ids and already-known order codes answer success without
     * creating, snapshotting or refunding a second time.
     */
    @Test
    void replayedRequestIdOrOrderCodeAnswersSuccessWithoutASecondOrder() throws Exception {
        Seed s = seed();
        // One ticket per line keeps the order small; only counts matter here.
        String orderCode = placeOrder(s, "ESBD" + s.sfx(), 1, 1);
        String requestId = "RQ" + orderCode;

        // 同一 requestId 再来(哪怕报文换了订单号)：直接应答成功，不下第二单
        String otherCode = "ESBX" + s.sfx();
        // Same request id with a different order code: no order appears under the new code, and
        // the snapshot count stays at 1.
        Map<String, String> replay = request("createOrder", requestId, orderReq(s, otherCode, 1, 1));
        EsbResponse res = esbOrderService.saveOrder(replay);
        assertTrue(res.getSuccess());
        assertEquals(OK, res.getCode());
        assertEquals(requestId, res.getRequestId());
        assertNull(orderInfoBiz.getByOrderNo(otherCode));
        assertEquals(1, snapshots(requestId));

        // 新 requestId、已有订单号：同样应答成功，既不下单也不记快照
        res = esbOrderService.saveOrder(request("createOrder", "NEW" + requestId, orderReq(s, orderCode, 1, 1)));
        assertTrue(res.getSuccess());
        // A new request id for an existing order code writes no snapshot, and the order still has
        // only its 2 details.
        assertEquals(0, snapshots("NEW" + requestId));
        assertEquals(2, orderDetailBiz.listByOrderNo(orderCode).size());

        // 退单重发(同一 requestId)：应答成功，不再退第二次
        Map<String, String> retreat = request("retreatOrder", "R" + requestId,
                retreatReq(orderCode, "TD" + orderCode, retreatDetail(orderCode + "02", 1)));
        // The same retreat map sent twice: both succeed, yet only one refund row exists and the
        // plain line shows a single ticket refunded.
        assertTrue(esbOrderService.retreatOrder(retreat).getSuccess());
        assertTrue(esbOrderService.retreatOrder(retreat).getSuccess());
        OrderRefund refundFilter = new OrderRefund();
        refundFilter.setRefundExternalNo("TD" + orderCode);
        assertEquals(1, orderRefundBiz.list(refundFilter).size());
        assertEquals(Long.valueOf(1), orderDetailBiz.getbyOrderDetailNo(orderCode + "02").getRefundAmount());
        assertEquals(1, snapshots("R" + requestId));

        // 入口同步日志：同一 requestId 只留一条，重发累加次数
        EsbOrderSyncLog first = esbOrderSyncLogBiz.saveLog(requestId, "createOrder", replay.get("bizContent"), res, 5L);
        // Saving the log again for the same request id updates the first row instead of adding
        // one, so its sync count reaches 2.
        esbOrderSyncLogBiz.saveLog(requestId, "createOrder", replay.get("bizContent"), res, 5L);
        assertEquals(Long.valueOf(2), esbOrderSyncLogBiz.get(first.getId()).getSyncNum());
    }

    /**
     * Create validation: each bad request fails with its exact message, and a failing detail
     * leaves nothing from the request stored.
     */
    @Test
    void createRulesRejectTheRequestAndWriteNothing() {
        Seed s = seed();
        // Builds a fresh valid order of 2 real-name and 1 plain ticket under a unique code,
        // applies one change, then wraps it with request id RQ plus that code.
        Function<Consumer<EsbOrderReq>, Map<String, String>> bad = change -> {
            EsbOrderReq req = orderReq(s, "ESBB" + System.nanoTime(), 2, 1);
            change.accept(req);
            return request("createOrder", "RQ" + req.getOrderInfo().getOrderCode(), req);
        };
        assertFails("检票号不能为空", () -> esbOrderService.saveOrder(bad.apply(r -> r.getOrderInfo().setCheckNo(null))));
        assertFails("【明细】结算单价不能为空",
                () -> esbOrderService.saveOrder(bad.apply(r -> r.getOrderDetails().get(1).setClosePrice(null))));
        // Removing one of the two certs leaves 1 registered person against a quantity of 2.
        assertFails("【实名制】订单数量与实名制登记数量不符",
                () -> esbOrderService.saveOrder(bad.apply(r -> r.getOrderDetails().get(0).getCerts().remove(1))));
        // The request id is removed from the envelope after building, so the body itself stays
        // valid.
        assertFails("请求id不能为空", () -> {
            Map<String, String> m = bad.apply(r -> { });
            m.remove("requestId");
            esbOrderService.saveOrder(m);
        });
        // 票型不存在：整单不落库
        Map<String, String> unknown = bad.apply(r -> r.getOrderDetails().get(1).setGoodsCode("NOPE" + s.sfx()));
        // The order code is read back from the JSON body because the builder picks it internally.
        String code = JSON.parseObject(unknown.get("bizContent"), EsbOrderReq.class).getOrderInfo().getOrderCode();
        assertFails("票型不存在或已删除", () -> esbOrderService.saveOrder(unknown));
        // Detail 01 is valid, yet neither the order nor that detail is stored and no snapshot
        // exists: the failure on detail 02 keeps the whole create from persisting.
        assertNull(orderInfoBiz.getByOrderNo(code));
        assertNull(orderDetailBiz.getbyOrderDetailNo(code + "01"));
        assertEquals(0, snapshots("RQ" + code));

        // 未支付的 ESB 单是待支付订单，不能退
        Map<String, String> unpaid = bad.apply(r -> r.getOrderInfo().setPayStatus("0"));
        String unpaidCode = JSON.parseObject(unpaid.get("bizContent"), EsbOrderReq.class).getOrderInfo().getOrderCode();
        // Pay status 0 is accepted and stored as an initial order waiting for payment.
        assertTrue(esbOrderService.saveOrder(unpaid).getSuccess());
        OrderInfo order = orderInfoBiz.getByOrderNo(unpaidCode);
        assertEquals(OrderStatusEnum.INIT.getKey(), order.getOrderStatus());
        assertEquals(PayStatusEnum.WAIT.getKey(), order.getPayStatus());
        // Retreating it fails with the unpaid message and writes no snapshot.
        assertFails("【ESB退单】该订单未支付,不能发起退单", () -> esbOrderService.retreatOrder(request("retreatOrder",
                "R" + unpaidCode, retreatReq(unpaidCode, "TD" + unpaidCode, retreatDetail(unpaidCode + "02", 1)))));
        assertEquals(0, snapshots("R" + unpaidCode));
    }

    /**
     * Retreat rules on an order of 2 real-name and 3 plain tickets, ending with a full retreat
     * that finishes the order.
     */
    @Test
    void retreatRulesAndTheFinishedOrder() {
        Seed s = seed();
        String orderCode = placeOrder(s, "ESBR" + s.sfx(), 2, 3);
        String realNo = orderCode + "01";
        String plainNo = orderCode + "02";
        OrderDetail plain = orderDetailBiz.getbyOrderDetailNo(plainNo);
        // The first two generated tourist certs, built as orderReq builds them: the fixed prefix
        // plus 1000 and 1001.
        String c0 = "110101199001011000";
        String c1 = "110101199001011001";
        // Every retreat gets its own nanoTime-based request id and retreat code, so the replay
        // check never masks a rule failure.
        Function<EsbRetreatDetailDto[], Map<String, String>> retreat = ds -> {
            String n = String.valueOf(System.nanoTime());
            return request("retreatOrder", "R" + n, retreatReq(orderCode, "TD" + n, ds));
        };

        // 退的比买的多(含在同一请求里的其他明细)：整单回滚，什么都不变
        Map<String, String> tooMany = retreat.apply(new EsbRetreatDetailDto[] { retreatDetail(realNo, 1, cert(c0, "游客0")),
                retreatDetail(plainNo, 4) });
        // The plain line asks for 4 of its 3 tickets; the message names the detail by its database
        // id.
        assertFails(String.format("id:%s的子订单可退数量不足", plain.getId()), () -> esbOrderService.retreatOrder(tooMany));
        // No snapshot, both lines keep 3 and 2 left, and tourist c0 is still unrefunded, so the
        // valid real-name part of the same request did not stick either.
        assertEquals(0, snapshots(tooMany.get("requestId")));
        assertEquals(Long.valueOf(3), orderDetailBiz.get(plain.getId()).getLeftAmount());
        assertEquals(Long.valueOf(2), orderDetailBiz.getbyOrderDetailNo(realNo).getLeftAmount());
        assertEquals("F", orderDetailModelBiz.getByOrderDetailNoMainNo(realNo, c0).getRefunded());

        // A zero quantity is rejected.
        assertFails("【退单】退单数量必须大于零",
                () -> esbOrderService.retreatOrder(retreat.apply(new EsbRetreatDetailDto[] { retreatDetail(plainNo, 0) })));
        // A real-name line without certs is rejected.
        assertFails("实名制票型需要传入实名制信息",
                () -> esbOrderService.retreatOrder(retreat.apply(new EsbRetreatDetailDto[] { retreatDetail(realNo, 1) })));
        // A quantity of 2 with only one cert is rejected as inconsistent.
        assertFails("【实名制退单】实名制信息与退单数据不一致", () -> esbOrderService
                .retreatOrder(retreat.apply(new EsbRetreatDetailDto[] { retreatDetail(realNo, 2, cert(c0, "游客0")) })));
        // An unknown detail number is rejected with both the order and detail numbers in the
        // message.
        assertFails("订单" + orderCode + " 明细" + orderCode + "09不存在", () -> esbOrderService
                .retreatOrder(retreat.apply(new EsbRetreatDetailDto[] { retreatDetail(orderCode + "09", 1) })));
        // 同一游客不能退两次
        assertTrue(esbOrderService.retreatOrder(retreat.apply(new EsbRetreatDetailDto[] { retreatDetail(realNo, 1, cert(c0, "游客0")) }))
                .getSuccess());
        // Once c0 is refunded, a second retreat of c0 fails, naming the cert.
        assertFails("【实名制退单】订单" + orderCode + " 身份证" + c0 + "已退票", () -> esbOrderService
                .retreatOrder(retreat.apply(new EsbRetreatDetailDto[] { retreatDetail(realNo, 1, cert(c0, "游客0")) })));

        // 退完剩下的全部：订单完结、全部退款，之后不能再退
        assertTrue(esbOrderService.retreatOrder(retreat.apply(new EsbRetreatDetailDto[] {
                retreatDetail(realNo, 1, cert(c1, "游客1")), retreatDetail(plainNo, 3) })).getSuccess());
        // Retreating the last tourist and all 3 plain tickets finishes the order with refund
        // status 2.
        OrderInfo order = orderInfoBiz.getByOrderNo(orderCode);
        assertEquals(OrderStatusEnum.ORDER_FINSHED.getKey(), order.getOrderStatus());
        assertEquals(RefundStatusEnum.REFUND_ORDER_STATUS_2.getKey(), order.getRefundStatus());
        // The plain barcode is marked refunded and disabled once none of its tickets remain.
        TktTradeBarcode plainCode = tktTradeBarcodeBiz.getByOrderDetailId(plain.getId()).get(0);
        assertEquals("T", plainCode.getRefundFlag());
        assertEquals("F", plainCode.getEnabledFlag());
        // A finished order rejects any further retreat.
        assertFails("订单已完结，不允许操作",
                () -> esbOrderService.retreatOrder(retreat.apply(new EsbRetreatDetailDto[] { retreatDetail(plainNo, 1) })));
    }

    /**
     * ESB check on the plain line of an order with 1 real-name and 3 plain tickets: a replayed
     * check applies once, and finishing one line leaves the order open.
     */
    @Test
    void anEsbCheckIsDoneOnceAndLeavesAnOrderWithTicketsLeftOpen() {
        Seed s = seed();
        String orderCode = placeOrder(s, "ESBK" + s.sfx(), 1, 3);
        EsbQueryCheckOrderDto check = new EsbQueryCheckOrderDto();
        check.setOrderCode(orderCode);
        check.setSubOrderCode(orderCode + "02");
        // Checks 2 of the 3 plain tickets at the seeded park.
        check.setCheckNum(2L);
        check.setCheckTicketType("1");
        check.setParkCode(s.zone().getParkCode());
        EsbCheckOrderReq req = new EsbCheckOrderReq();
        req.setCheckOrder(check);
        // 同一 requestId 重发：应答成功，不再检第二次
        Map<String, String> first = request("checkOrder", "C" + orderCode, req);
        // The second send with the same request id succeeds without checking again: check amount
        // 2, left 1.
        assertTrue(esbOrderService.checkOrder(first).getSuccess());
        assertTrue(esbOrderService.checkOrder(first).getSuccess());
        OrderDetail plain = orderDetailBiz.getbyOrderDetailNo(orderCode + "02");
        assertEquals(Long.valueOf(2), plain.getCheckAmount());
        assertEquals(Long.valueOf(1), plain.getLeftAmount());
        // 这条明细检完，实名制明细还有票：订单不完结，仍可退
        check.setCheckNum(1L);
        // A new request id checks the last plain ticket; with the real-name ticket still open, the
        // order stays successful.
        assertTrue(esbOrderService.checkOrder(request("checkOrder", "C2" + orderCode, req)).getSuccess());
        assertEquals(OrderStatusEnum.ORDER_SUCCESS.getKey(), orderInfoBiz.getByOrderNo(orderCode).getOrderStatus());
        // That open real-name ticket can still be retreated.
        assertTrue(esbOrderService.retreatOrder(request("retreatOrder", "R" + orderCode, retreatReq(orderCode, "TD" + orderCode,
                retreatDetail(orderCode + "01", 1, cert("110101199001011000", "游客0"))))).getSuccess());
    }

    /**
     * Checks both ESB lines of an order with 2 real-name and 3 plain tickets at the cloud
     * terminal, then sums ESB check logs.
     */
    @Test
    void esbDetailsCheckedAtTheCloudTerminalAndTheirCheckLogsCount() {
        Seed s = seed();
        String orderCode = placeOrder(s, "ESBC" + s.sfx(), 2, 3);
        // A gate in the seeded zone gives the terminal check a gate number and IP to pass.
        TktParkGate gate = new TktParkGate();
        gate.setServiceCode("GY" + s.sfx());
        gate.setParkZoneId(s.zone().getId());
        gate.setGateNo("EG" + s.sfx());
        gate.setGateIp("127.0.0.1");
        tktParkGateBiz.insert(gate);
        // ESB 明细检一人即整条检完(实名制两人、非实名制三张)
        for (String no : List.of(orderCode + "01", orderCode + "02")) {
            OrderDetail d = orderDetailBiz.getbyOrderDetailNo(no);
            // A single check with count 1 on an ESB detail is expected to check the whole line:
            // check amount equals amount and nothing is left.
            cloudTerminalTktOrderInfoBiz.handleCloudTerminalCheck(no, null, s.zone().getParkCode(), gate.getGateNo(),
                    gate.getGateIp(), 1, d.getId());
            OrderDetail checked = orderDetailBiz.get(d.getId());
            assertEquals(d.getAmount(), checked.getCheckAmount());
            assertEquals(Long.valueOf(0), checked.getLeftAmount());
        }
        // 验票日志：按单号和明细号合计成功的检票数
        String[][] logs = { { "01", "200", "2" }, { "01", "200", "1" }, { "01", "500", "5" }, { "02", "200", "4" } };
        // Each log row is a detail suffix, a return code and a check number.
        for (String[] l : logs) {
            EsbOrderCheckLog log = new EsbOrderCheckLog();
            log.setOrderNo(orderCode);
            log.setOrderDetailNos(orderCode + l[0]);
            log.setRetCode(l[1]);
            log.setCheckNum(Long.valueOf(l[2]));
            esbOrderCheckLogBiz.save(log);
        }
        assertEquals(3, esbOrderCheckLogBiz.countHasHex(orderCode, orderCode + "01"));
        assertEquals(4, esbOrderCheckLogBiz.countHasHex(orderCode, orderCode + "02"));
    }

    /**
     * Modify after a partial retreat: new quantities are priced at the settle price and live
     * barcodes follow the new dates.
     */
    @Test
    void modifiedEsbDetailsSumAtTheSettlePrice() {
        Seed s = seed();
        String orderCode = placeOrder(s, "ESBM" + s.sfx(), 1, 3);
        // 非实名制明细先退一张，再把两条明细都改到后一天
        assertTrue(esbOrderService.retreatOrder(request("retreatOrder", "R" + orderCode, retreatReq(orderCode, "TD" + orderCode,
                retreatDetail(orderCode + "02", 1)))).getSuccess());
        // The modify request reuses the order code with 2 real-name and 4 plain tickets, all moved
        // one day later.
        EsbOrderReq req = orderReq(s, orderCode, 2, 4);
        for (EsbOrderDetailDto d : req.getOrderDetails()) {
            d.setTravelDate(d.getTravelDate() + 86_400_000L);
            d.setBeginDate(d.getBeginDate() + 86_400_000L);
            d.setEndDate(d.getEndDate() + 86_400_000L);
        }
        assertTrue(esbOrderService.modifyOrder(request("modifyOrder", "M" + orderCode, req)).getSuccess());
        // 实名制 1 → 2 人、非实名制 3 → 4 张：金额按结算价 80，不按售价 100；条码随明细改期，退掉的那张不回来
        for (long i = 1; i <= 2; i++) {
            OrderDetail d = orderDetailBiz.getbyOrderDetailNo(orderCode + "0" + i);
            // i = 1 is the real-name line and i = 2 the plain line: amounts 2 and 4, sums 160 and
            // 320 at 80 each.
            assertEquals(Long.valueOf(2 * i), d.getAmount());
            assertEquals(0, CLOSE.multiply(BigDecimal.valueOf(2 * i)).compareTo(d.getPaySum()));
            assertEquals(0, CLOSE.multiply(BigDecimal.valueOf(2 * i)).compareTo(d.getOrderSum()));
            for (TktTradeBarcode b : tktTradeBarcodeBiz.getByOrderDetailId(d.getId())) {
                // Only undeleted barcodes are checked: their validity matches the detail's new
                // dates, each real-name barcode holds 1 ticket, and the plain barcode holds 3, the
                // new 4 minus the one refunded earlier.
                if (b.getDeleted().equals("F")) {
                    assertEquals(List.of(d.getStartDate().getTime(), d.getEndDate().getTime(), i == 1 ? 1L : 3L),
                            List.of(b.getBeginTime().getTime(), b.getEndTime().getTime(), b.getTicketNoCount()));
                }
            }
        }
    }

    /**
     * Two real-name lines on the same ticket model must keep their own travellers rather than
     * sharing or mixing them.
     */
    @Test
    void realNameDetailsOfTheSameGoodsKeepTheirOwnTravellers() {
        Seed s = seed();
        String orderCode = "ESBN" + s.sfx();
        EsbOrderReq req = orderReq(s, orderCode, 2, 1);
        // Detail 02 becomes a real-name line with one cert for its quantity of 1.
        req.getOrderDetails().get(1).setIsCertAuth("T");
        req.getOrderDetails().get(1).setCerts(new ArrayList<>(List.of(cert("110101199202020022", "乙"))));
        assertTrue(esbOrderService.saveOrder(request("createOrder", "RQ" + orderCode, req)).getSuccess());
        // Sorted so the check does not depend on row order.
        assertEquals(List.of("游客0", "游客1"), orderDetailModelBiz.listByOrderDetaiNo(orderCode + "01").stream()
                .map(OrderDetailModel::getLinkMan).sorted().toList());
        assertEquals(List.of("乙"), orderDetailModelBiz.listByOrderDetaiNo(orderCode + "02").stream()
                .map(OrderDetailModel::getLinkMan).toList());
    }

    /**
     * Offline lock: an order is recognised by its external number, and lockOrder succeeds only the
     * first time.
     */
    @Test
    void theOfflineSystemLocksAnOrderOnce() {
        Seed s = seed();
        String orderCode = placeOrder(s, "ESBL" + s.sfx(), 1, 1);
        // 线下系统按外部单号认出订单和接收人，一单只锁一次
        assertEquals("李四", orderInfoBiz.checkOrder("OTA" + orderCode));
        assertNull(orderInfoBiz.checkOrder("OTA" + orderCode + "X"));
        // The second lock on the same order returns false.
        assertTrue(orderInfoBiz.lockOrder(orderCode));
        assertFalse(orderInfoBiz.lockOrder(orderCode));
    }
}
