/*
 * Integration test that runs against a started Spring Boot context and checks how the tourist
 * order flow reacts when the payment center reports a pay order as paid. Each test first seeds
 * real rows with seed: a ticket model, a waiting pay order, an order, one detail, two visitor rows
 * and a pay-expiry task of type "0". notifyPaid then hands a PAID copy of the pay order to the one
 * PayNotifyService whose getName() equals the business type. capturingMessages records what is
 * sent to the message channel meanwhile, and the query helpers read back checks, barcodes, flows,
 * tasks and logs, leaving out soft-deleted rows.
 */
package com.belvenix.order.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.messaging.Message;
import org.springframework.messaging.MessageChannel;
import org.springframework.messaging.support.ChannelInterceptor;
import org.springframework.messaging.support.InterceptableChannel;

import com.belvenix.common.enums.WayTypeEnum;
import com.belvenix.common.enums.msg.MsgTemplateEnum;
import com.belvenix.common.enums.order.OrderAccountTypeEnum;
import com.belvenix.common.enums.order.OrderCheckStatusEnum;
import com.belvenix.common.enums.order.OrderStatusEnum;
import com.belvenix.common.enums.order.PrintFlagEnum;
import com.belvenix.common.enums.order.TicketKindEnum;
import com.belvenix.common.enums.pay.PayBussinessTypeEnum;
import com.belvenix.common.enums.pay.PayStatusEnum;
import com.belvenix.common.enums.pay.PayTypeEnum;
import com.belvenix.common.enums.pay.TransTypeEnum;
import com.belvenix.common.enums.product.ProductEnum;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.dto.msg.MsgSendDto;
import com.belvenix.mq.source.MqMsgSource;
import com.belvenix.order.biz.OrderCheckBiz;
import com.belvenix.order.biz.OrderDetailBiz;
import com.belvenix.order.biz.OrderDetailModelBiz;
import com.belvenix.order.biz.OrderInfoBiz;
import com.belvenix.order.biz.OrderOperateBiz;
import com.belvenix.order.biz.OrderOptLogBiz;
import com.belvenix.order.biz.PayOrderBiz;
import com.belvenix.order.biz.TktTradeBarcodeBiz;
import com.belvenix.order.entity.OrderCheck;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderDetailModel;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.OrderOperate;
import com.belvenix.order.entity.OrderOptLog;
import com.belvenix.order.entity.PayOrderDO;
import com.belvenix.order.service.PayNotifyService;
import com.belvenix.pwb.biz.FlowOrderInfoBiz;
import com.belvenix.pwb.biz.TktTicketModelBiz;
import com.belvenix.pwb.entity.FlowOrderInfo;
import com.belvenix.pwb.entity.TktTicketModel;
import com.belvenix.pwb.entity.TktTradeBarcode;

/**
 * 支付中心通知订单服务：支付订单已支付（PayNotifyService，按 getName() 与支付订单业务类型对应）
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
class PayNoticeJobTest {

    /**
     * Holds every PayNotifyService bean; notifyPaid picks one per notice by matching getName() to
     * the pay order's business type.
     */
    @Autowired private List<PayNotifyService> payNotifyServices;
    @Autowired private PayOrderBiz payOrderBiz;
    @Autowired private OrderInfoBiz orderInfoBiz;
    @Autowired private OrderDetailBiz orderDetailBiz;
    @Autowired private OrderDetailModelBiz orderDetailModelBiz;
    @Autowired private TktTicketModelBiz tktTicketModelBiz;
    @Autowired private TktTradeBarcodeBiz tktTradeBarcodeBiz;
    @Autowired private OrderCheckBiz orderCheckBiz;
    @Autowired private FlowOrderInfoBiz flowOrderInfoBiz;
    @Autowired private OrderOperateBiz orderOperateBiz;
    @Autowired private OrderOptLogBiz orderOptLogBiz;
    /**
     * Only its outputMsg channel is used, so capturingMessages can attach an interceptor and see
     * the SMS requests.
     */
    @Autowired private MqMsgSource mqMsgSource;

    /**
     * Unit price of one ticket; with two visitors the pay sum is 100.00 × 2 = 200.00, and amounts
     * are compared with compareTo so scale differences do not fail the asserts.
     */
    private static final BigDecimal PRICE = new BigDecimal("100.00");

    /** 待支付的景区门票订单（1 个子订单、2 位游客）及其支付订单、票型 */
    private static class Seed {
        PayOrderDO payOrder;
        OrderInfo order;
        OrderDetail detail;
        TktTicketModel ticket;
    }

    /**
     * Inserts in dependency order, ticket, pay order, order, detail, visitors, task, because each
     * later row copies codes or ids from the earlier ones; mobile may be null to seed an order
     * with no contact phone.
     */
    private Seed seed(String tag, String accountType, String orderType, String ticketKind, String mobile) {
        // Tag plus nanoTime makes every code unique per call, so the helpers that query by order
        // no. or id find only this seed's rows even though nothing is cleaned up.
        String sfx = tag + System.nanoTime();
        Date start = new Date();
        // End is start plus 2 × 24 × 3600 × 1000 = 172,800,000 ms; it becomes the order end time
        // and the pay-expiry task time, and the first test expects the order-expiry task at this
        // same instant.
        Date end = new Date(start.getTime() + 2L * 24 * 3600 * 1000);
        Seed s = new Seed();
        s.ticket = new TktTicketModel();
        s.ticket.setCorpCode("TPC" + sfx);
        s.ticket.setRateCode("TPR" + sfx);
        s.ticket.setRateName("成人票" + sfx);
        s.ticket.setTicketKind(ticketKind);
        s.ticket.setPrice(PRICE);
        s.ticket.setUnitCount(1L);
        s.ticket.setCheckParkList("P01,P02");
        tktTicketModelBiz.insert(s.ticket);

        // Business type ORDER_PAY is what notifyPaid uses to choose the service; status WAIT is
        // the state the notice must move away from.
        s.payOrder = new PayOrderDO().setPayOrderNo("TPP" + sfx)
                .setBusinessType(PayBussinessTypeEnum.ORDER_PAY.getKey())
                .setExternalOrderNo("TPX" + sfx).setPayStatus(PayStatusEnum.WAIT.getKey())
                .setPaySum(PRICE.multiply(BigDecimal.valueOf(2))).setUserType("customer")
                .setOrderDescription("景区门票");
        payOrderBiz.save(s.payOrder);

        // Account type and order type vary per test and decide whether the notice is handled;
        // amount 2 matches the two visitor rows and the order info text is later checked to be
        // left unchanged.
        s.order = new OrderInfo().setAccountType(accountType).setOrderNo("TPO" + sfx)
                .setPayOrderNo(s.payOrder.getPayOrderNo()).setOrderType(orderType)
                .setWayType(WayTypeEnum.WEB.getKey()).setPayStatus(PayStatusEnum.WAIT.getKey())
                .setOrderStatus(OrderStatusEnum.INIT.getKey()).setOrderSum(s.payOrder.getPaySum())
                .setFinalPaySum(s.payOrder.getPaySum()).setAmount(2L).setOrderInfo("成人票*2")
                .setStartTime(start).setEndTime(end).setLinkName("张三").setLinkMobile(mobile)
                .setBuyerId(-1L).setBuyerName("张三").setOperatorId(-1L).setOperatorName("张三")
                .setCorpCode(s.ticket.getCorpCode()).setTicketKind(ticketKind);
        orderInfoBiz.insert(s.order);

        // Amount and left amount are both 2, which the first test expects as the check record's
        // need-check count; model id and rate id both point to the ticket model, whose id the
        // barcodes must carry.
        s.detail = new OrderDetail().setOrderId(s.order.getId()).setOrderNo(s.order.getOrderNo())
                .setOrderDetailNo("TPD" + sfx).setOrderType(orderType)
                .setModelType(ProductEnum.Second.TICKET.getValue()).setOrderSum(s.payOrder.getPaySum())
                .setPaySum(s.payOrder.getPaySum()).setPrice(PRICE).setAmount(2L).setLeftAmount(2L)
                .setModelId(s.ticket.getId()).setRateId(s.ticket.getId()).setRateCode(s.ticket.getRateCode())
                .setRateName(s.ticket.getRateName()).setCorpCode(s.ticket.getCorpCode())
                .setStartDate(start).setEndDate(end).setTicketKind(ticketKind);
        orderDetailBiz.insert(s.detail);
        // One visitor row per ticket; the id card numbers differ only in the final digit, 0 and 1.
        for (int i = 0; i < 2; i++) {
            OrderDetailModel m = new OrderDetailModel(s.order.getOrderNo(), s.detail.getId(), s.detail.getOrderDetailNo(),
                    s.ticket.getRateName(), s.ticket.getRateCode(), s.detail.getModelType(), PRICE, start,
                    "游客" + i, mobile, "1", "11010119900101000" + i, null, null);
            // Main id card is copied from the visitor's own card, and refunded "F" matches the "F"
            // passed when the first test reads these rows back.
            m.setMainIdcardType("1");
            m.setMainIdcard(m.getIdcardNo());
            m.setRefunded("F");
            orderDetailModelBiz.insert(m);
        }
        // 下单时登记的支付过期任务
        orderOperateBiz.insert(new OrderOperate(s.order.getOrderNo(), "0", end));
        return s;
    }

    /** 支付中心的通知：按业务类型取通知服务（与 getName() 相同者），把已支付的支付订单交给它 */
    private void notifyPaid(PayOrderDO stored, String payType) {
        // The notice carries only identity and payment fields, with status forced to PAID, the
        // given pay type and the current time as pay time; user type and description are not
        // copied.
        PayOrderDO notice = new PayOrderDO().setPayOrderNo(stored.getPayOrderNo())
                .setBusinessType(stored.getBusinessType()).setExternalOrderNo(stored.getExternalOrderNo())
                .setPaySum(stored.getPaySum()).setPayStatus(PayStatusEnum.PAID.getKey())
                .setPayType(payType).setPayTime(new Date());
        // The display text comes from the enum, and the first test expects it on the order as
        // WEI_XIN's value.
        notice.setPayTypeView(PayTypeEnum.getValue(payType));
        notice.setId(stored.getId());
        // Exactly one service must match; zero or several fail the test here, before any notice is
        // sent.
        List<PayNotifyService> named = payNotifyServices.stream()
                .filter(s -> s.getName().equals(stored.getBusinessType())).collect(Collectors.toList());
        assertEquals(1, named.size(), "通知服务名称须唯一：" + stored.getBusinessType());
        // Exceptions from payNotice propagate to the caller, which the duplicate-notice case
        // relies on through assertThrows.
        named.get(0).payNotice(notice);
    }

    /** 运行 action，收集其间发往消息中心（outputMsg）的消息 */
    private List<MsgSendDto> capturingMessages(Runnable action) {
        List<MsgSendDto> sent = new ArrayList<>();
        // The cast throws ClassCastException if the bound channel does not support interceptors.
        InterceptableChannel channel = (InterceptableChannel) mqMsgSource.outputMsg();
        ChannelInterceptor spy = new ChannelInterceptor() {
            @Override
            public Message<?> preSend(Message<?> message, MessageChannel ch) {
                // Only MsgSendDto payloads are collected; any other payload passes through without
                // being recorded.
                if (message.getPayload() instanceof MsgSendDto) {
                    sent.add((MsgSendDto) message.getPayload());
                }
                // Returning the message unchanged lets the send go on; in Spring Messaging a null
                // return would stop it.
                return message;
            }
        };
        // Index 0 puts the spy ahead of any other interceptor, so it sees each message before
        // others can alter or drop it.
        channel.addInterceptor(0, spy);
        try {
            action.run();
        } finally {
            // Removed in finally so that an assertion failing inside action does not leave the spy
            // attached to later sends.
            channel.removeInterceptor(spy);
        }
        return sent;
    }

    /**
     * Drops rows whose deleted flag is "T"; rows with any other value, null included, are kept,
     * and each element must be a BaseEntity or the cast throws.
     */
    private <T> List<T> rows(Supplier<List<T>> q) {
        return q.get().stream().filter(r -> !"T".equals(((com.belvenix.core.entity.BaseEntity<?>) r).getDeleted()))
                .collect(Collectors.toList());
    }

    private List<OrderCheck> checks(Seed s) {
        OrderCheck q = new OrderCheck();
        q.setOrderNo(s.order.getOrderNo());
        return rows(() -> orderCheckBiz.list(q));
    }

    private List<TktTradeBarcode> barcodes(Seed s) {
        TktTradeBarcode q = new TktTradeBarcode();
        q.setOrderId(s.order.getId());
        return rows(() -> tktTradeBarcodeBiz.list(q));
    }

    private List<FlowOrderInfo> flows(Seed s) {
        FlowOrderInfo q = new FlowOrderInfo();
        q.setOrderNo(s.order.getOrderNo());
        return rows(() -> flowOrderInfoBiz.list(q));
    }

    /**
     * Type "0" is the pay-expiry task that seed registers; the tests expect type "1" to be the
     * order-expiry task added after payment.
     */
    private List<OrderOperate> operates(Seed s, String type) {
        OrderOperate q = new OrderOperate();
        q.setOrderNo(s.order.getOrderNo());
        q.setOperateType(type);
        return rows(() -> orderOperateBiz.list(q));
    }

    /**
     * Unlike the other helpers this does not go through rows, so log rows are not filtered by the
     * deleted flag.
     */
    private List<String> optLogTitles(Seed s) {
        OrderOptLog q = new OrderOptLog();
        q.setOrderNo(s.order.getOrderNo());
        return orderOptLogBiz.list(q).stream().map(OrderOptLog::getTitle).collect(Collectors.toList());
    }

    @Test
    void paidNoticeMakesTheParkTicketOrderSuccessfulWithChecksBarcodesFlowAndSms() {
        Seed s = seed("B", OrderAccountTypeEnum.TOURIST.getKey(), ProductEnum.Primary.PARK.getValue(),
                TicketKindEnum.B_KIND.getKey(), "13800000001");

        // The SMS list only holds messages sent during this first notice.
        List<MsgSendDto> sms = capturingMessages(() -> notifyPaid(s.payOrder, PayTypeEnum.WEI_XIN.getKey()));

        OrderInfo order = orderInfoBiz.get(s.order.getId());
        assertEquals(PayStatusEnum.PAID.getKey(), order.getPayStatus());
        assertEquals(OrderStatusEnum.ORDER_SUCCESS.getKey(), order.getOrderStatus());
        assertEquals(OrderCheckStatusEnum.WAIT_CHECK.getKey(), order.getCheckStatus());
        assertEquals(PrintFlagEnum.NoOutTicket.getKey(), order.getPrintFlag());
        assertEquals(PayTypeEnum.WEI_XIN.getKey(), order.getPayType());
        assertEquals(PayTypeEnum.WEI_XIN.getValue(), order.getPayTypeView());
        assertNotNull(order.getPayTime());
        assertEquals("成人票*2", order.getOrderInfo(), "短信用的描述不写回订单");

        // 每个子订单一条检票记录，子订单待核销
        List<OrderCheck> checks = checks(s);
        assertEquals(1, checks.size());
        assertEquals(s.detail.getId(), checks.get(0).getOrderDetailId());
        // Need-check count 2 comes from the detail amount, with no visitor checked yet.
        assertEquals(Long.valueOf(2), checks.get(0).getNeedCheckNum());
        assertEquals(Long.valueOf(0), checks.get(0).getCheckNum());
        assertEquals(OrderCheckStatusEnum.WAIT_CHECK.getKey(), orderDetailBiz.get(s.detail.getId()).getCheckStatus());

        // B 类票：每位游客一张条码，取票型的检票景点
        List<TktTradeBarcode> codes = barcodes(s);
        assertEquals(2, codes.size());
        for (TktTradeBarcode c : codes) {
            assertEquals(s.detail.getId(), c.getOrderDetailId());
            assertEquals(s.ticket.getId(), c.getTicketId());
            assertEquals(s.ticket.getRateCode(), c.getRateCode());
            assertEquals("P01,P02", c.getParkCodeList());
            assertEquals("散客", c.getClientName());
            assertEquals(0, PRICE.compareTo(c.getTicketModelPrice()));
            // The barcode ends with its valid code; the message of the assert is the barcode
            // itself, for easier diagnosis.
            assertTrue(c.getBarcode().endsWith(c.getValidCode()), c.getBarcode());
        }
        // The two visitors must get two different barcodes.
        assertEquals(2, codes.stream().map(TktTradeBarcode::getBarcode).distinct().count());

        // 游客信息全部复位为未检、未核销
        for (OrderDetailModel m : orderDetailModelBiz.getOrderDetailModels(s.detail.getOrderDetailNo(), "F")) {
            assertEquals("0", m.getChecked());
            assertEquals("0", m.getCheckType());
        }

        // 支付流水：交易号为支付订单号，非现金时流水批次为支付中心交易号
        List<FlowOrderInfo> flows = flows(s);
        assertEquals(1, flows.size());
        FlowOrderInfo flow = flows.get(0);
        assertEquals(s.payOrder.getPayOrderNo(), flow.getTransNo());
        // Paid with WeChat, so the batch is the payment center's external order no.; the cash case
        // in the next test expects the pay order no. instead.
        assertEquals(s.payOrder.getExternalOrderNo(), flow.getTransBanch());
        assertEquals(TransTypeEnum.PAY.getKey(), flow.getTransType());
        assertEquals(0, s.payOrder.getPaySum().compareTo(flow.getTransSum()));
        assertEquals(Long.valueOf(2), flow.getTransNum());

        // 支付过期任务撤销，登记订单过期任务（订单结束时间）
        assertTrue(operates(s, "0").isEmpty());
        List<OrderOperate> expiry = operates(s, "1");
        assertEquals(1, expiry.size());
        // Both times are cut to whole seconds, so 1,700,000,000,123 ms and 1,700,000,000,000 ms
        // both give 1,700,000,000 and count as equal.
        assertEquals(s.order.getEndTime().getTime() / 1000, expiry.get(0).getOperateTime().getTime() / 1000);

        // B 类票下单成功短信
        assertEquals(1, sms.size());
        assertEquals("13800000001", sms.get(0).getMobile());
        assertEquals(MsgTemplateEnum.SmsEnum.PRE_ORDER_TICKET_B.getValue(), sms.get(0).getTemplateCode());
        assertEquals(s.order.getId(), sms.get(0).getOrderId());
        // The second optLogTitles call only builds the failure message.
        assertTrue(optLogTitles(s).containsAll(List.of("支付成功", "发送短信成功")), optLogTitles(s).toString());

        // 重复通知：已支付订单拒绝再次处理，整个处理回滚，不再发短信
        List<MsgSendDto> again = capturingMessages(() -> {
            // assertThrows runs inside the capturing action so that any SMS sent before the
            // rejection would still be recorded; the expected message ends with the pay order no.
            BusinessException e = assertThrows(BusinessException.class,
                    () -> notifyPaid(s.payOrder, PayTypeEnum.WEI_XIN.getKey()));
            assertEquals("订单支付状态为已支付，无需再次处理" + s.payOrder.getPayOrderNo(), e.getMessage());
        });
        // Every count below equals the one after the first notice, showing the second notice added
        // no rows or logs.
        assertTrue(again.isEmpty());
        assertEquals(1, checks(s).size());
        assertEquals(2, barcodes(s).size());
        assertEquals(1, operates(s, "1").size());
        assertEquals(1, optLogTitles(s).stream().filter("支付成功"::equals).count());
    }

    @Test
    void ticketKindAndOrderTypeDecideBarcodesTemplateAndRecords() {
        // 非 B 类票：不存条码，用普通下单成功短信模板；现金支付时流水批次为支付订单号
        Seed a = seed("A", OrderAccountTypeEnum.TOURIST.getKey(), ProductEnum.Primary.PARK.getValue(),
                TicketKindEnum.A_KIND.getKey(), "13800000002");
        // Cash payment, so the flow batch is expected to be the pay order no.
        List<MsgSendDto> sms = capturingMessages(() -> notifyPaid(a.payOrder, PayTypeEnum.CASH.getKey()));
        assertEquals(PayStatusEnum.PAID.getKey(), orderInfoBiz.get(a.order.getId()).getPayStatus());
        assertEquals(1, checks(a).size());
        assertTrue(barcodes(a).isEmpty());
        // Cash case: batch equals the pay order no., not the external order no.
        assertEquals(a.payOrder.getPayOrderNo(), flows(a).get(0).getTransBanch());
        assertEquals(1, sms.size());
        assertEquals(MsgTemplateEnum.SmsEnum.PRE_ORDER.getValue(), sms.get(0).getTemplateCode());

        // 补差换票订单：只改为已支付（及订单成功），不生成检票记录、流水和过期任务；无手机号不发短信
        Seed r = seed("R", OrderAccountTypeEnum.TOURIST.getKey(), ProductEnum.Primary.REPLACETICKET.getValue(),
                TicketKindEnum.B_KIND.getKey(), null);
        List<MsgSendDto> none = capturingMessages(() -> notifyPaid(r.payOrder, PayTypeEnum.ALIPAY.getKey()));
        OrderInfo replaced = orderInfoBiz.get(r.order.getId());
        assertEquals(PayStatusEnum.PAID.getKey(), replaced.getPayStatus());
        assertEquals(OrderStatusEnum.ORDER_SUCCESS.getKey(), replaced.getOrderStatus());
        assertTrue(checks(r).isEmpty());
        assertTrue(barcodes(r).isEmpty());
        assertTrue(flows(r).isEmpty());
        assertTrue(operates(r, "1").isEmpty());
        assertTrue(none.isEmpty());
    }

    @Test
    void noticesThatFindNoTouristOrderChangeNothing() {
        // 未知支付订单：没有订单，什么都不做
        PayOrderDO unknown = new PayOrderDO().setPayOrderNo("TPP-NONE" + System.nanoTime())
                .setBusinessType(PayBussinessTypeEnum.ORDER_PAY.getKey()).setPaySum(PRICE);
        // This pay order is never saved, so its id and external order no. are null; the notice
        // must complete without throwing and send nothing.
        assertTrue(capturingMessages(() -> notifyPaid(unknown, PayTypeEnum.WEI_XIN.getKey())).isEmpty());

        // 旅行社订单不由散客订单支付通知处理：保持待支付
        Seed t = seed("T", OrderAccountTypeEnum.AGENT.getKey(), ProductEnum.Primary.PARK.getValue(),
                TicketKindEnum.B_KIND.getKey(), "13800000003");
        List<MsgSendDto> sms = capturingMessages(() -> notifyPaid(t.payOrder, PayTypeEnum.WEI_XIN.getKey()));
        OrderInfo order = orderInfoBiz.get(t.order.getId());
        assertEquals(PayStatusEnum.WAIT.getKey(), order.getPayStatus());
        assertEquals(OrderStatusEnum.INIT.getKey(), order.getOrderStatus());
        assertTrue(checks(t).isEmpty());
        assertTrue(barcodes(t).isEmpty());
        // The pay-expiry task seeded as type "0" is still present, so the notice cancelled
        // nothing.
        assertEquals(1, operates(t, "0").size());
        assertTrue(sms.isEmpty());
    }
}
