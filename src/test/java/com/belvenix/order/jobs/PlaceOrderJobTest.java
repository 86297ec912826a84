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

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import com.belvenix.core.exception.BusinessException;
import com.belvenix.leaguer.biz.LeaguerDetailBiz;
import com.belvenix.leaguer.biz.LeaguerInfoBiz;
import com.belvenix.leaguer.entity.LeaguerDetail;
import com.belvenix.leaguer.entity.LeaguerInfo;
import com.belvenix.order.biz.OrderDetailBiz;
import com.belvenix.order.biz.OrderDetailModelBiz;
import com.belvenix.order.biz.OrderInfoBiz;
import com.belvenix.order.biz.OrderTicketBiz;
import com.belvenix.order.biz.PayOrderBiz;
import com.belvenix.order.biz.TktTradeBarcodeBiz;
import com.belvenix.order.dto.LinManDTO;
import com.belvenix.order.dto.PayOrderDTO;
import com.belvenix.order.dto.PreOrderManDTO;
import com.belvenix.order.dto.PreOrderProductDTO;
import com.belvenix.order.dto.PreOrderProductDetailDTO;
import com.belvenix.order.dto.RealNameDTO;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderDetailModel;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.OrderTicket;
import com.belvenix.order.entity.PayOrderDO;
import com.belvenix.order.service.OrderEnterService;
import com.belvenix.product.ticket.biz.ParkInfoBiz;
import com.belvenix.product.ticket.biz.ParkTicketBiz;
import com.belvenix.product.ticket.biz.WebParkTicketBiz;
import com.belvenix.product.ticket.entity.ParkInfo;
import com.belvenix.product.ticket.entity.ParkTicket;
import com.belvenix.product.ticket.entity.WebParkTicket;
import com.belvenix.pwb.biz.TktTicketModelBiz;
import com.belvenix.pwb.entity.TktTicketModel;
import com.belvenix.pwb.entity.TktTradeBarcode;
import com.belvenix.ratecode.biz.ProductDailyStockBiz;
import com.belvenix.ratecode.biz.ProductPriceBiz;
import com.belvenix.ratecode.biz.RatecodeBiz;
import com.belvenix.ratecode.entity.ProductDailyStock;
import com.belvenix.ratecode.entity.ProductPrice;
import com.belvenix.ratecode.entity.Ratecode;
import com.xiaoleilu.hutool.date.DateUtil;

/**
 * 下单：官网散客(lotsC)买景区门票，经 OrderEnterService.saveOrder → TicketOrderServiceImpl → B2CTicketOrderHandler
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.NONE)
class PlaceOrderJobTest {

    @Autowired private OrderEnterService orderEnterService;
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

    private static final BigDecimal PRICE = new BigDecimal("80.00");
    private final String day = DateUtil.formatDate(DateUtil.offsetDay(new Date(), 3));

    /** 一张门票的全部售卖数据和一个会员买家 */
    private record Seed(String rateCode, ParkInfo park, ParkTicket ticket, WebParkTicket web, LeaguerDetail buyer) {}

    private Seed seed(String isRealName, String stockModel, Long limitAmount, long rateStock, long productStock) {
        String sfx = System.nanoTime() + "";
        ParkInfo park = new ParkInfo();
        park.setName("测试景区" + sfx);
        park.setEnabled("T");
        park.setSalesNum(0L);
        parkInfoBiz.insert(park);
        // 票务系统的票型：下单按票型编码取它(计次方式)，出条码按门票 ID 取它，所以两者同 ID
        TktTicketModel model;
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
        Ratecode rate = new Ratecode();
        rate.setRateCode("R" + sfx);
        rate.setName("成人票官网价");
        rate.setModelCode("M" + sfx);
        rate.setModelType("park");
        rate.setProductPriceCode("P" + sfx);
        rate.setServiceCode("SVC" + sfx);
        rate.setStatus("T");
        ratecodeBiz.insert(rate);
        ProductPrice price = new ProductPrice();
        price.setCode("P" + sfx);
        price.setPriceDate(DateUtil.parseDate(day));
        price.setPrice(PRICE);
        productPriceBiz.insert(price);
        WebParkTicket web = new WebParkTicket();
        web.setModelCode("M" + sfx);
        web.setRateCode("R" + sfx);
        web.setAliasName("成人票官网");
        web.setSalesCanal("web,wap");
        web.setEnabled("T");
        web.setSalesNum(0L);
        webParkTicketBiz.insert(web);
        for (String rc : new String[] { "R" + sfx, null }) {
            ProductDailyStock stock = new ProductDailyStock();
            stock.setModelCode("M" + sfx);
            stock.setRateCode(rc);
            stock.setStockDate(DateUtil.parseDate(day));
            stock.setSaleNum(0L);
            stock.setLeftNum(rc == null ? productStock : rateStock);
            productDailyStockBiz.insert(stock);
        }
        LeaguerInfo leaguer = new LeaguerInfo();
        leaguer.setLoginName("buyer" + sfx);
        leaguerInfoBiz.insert(leaguer);
        LeaguerDetail buyer = new LeaguerDetail();
        buyer.setLeaguerId(leaguer.getId());
        buyer.setRealName("王小明");
        leaguerDetailBiz.insert(buyer);
        return new Seed("R" + sfx, park, ticket, web, buyer);
    }

    private PreOrderProductDTO product(Seed s, Long amount) {
        PreOrderProductDetailDTO d = new PreOrderProductDetailDTO();
        d.setProductDetailName("成人票");
        d.setRateCode(s.rateCode());
        d.setAmount(amount);
        d.setTravelStartDate(day);
        d.setTravelEndDate(day);
        PreOrderProductDTO p = new PreOrderProductDTO();
        p.setProductName("成人票");
        p.setBusType("park");
        p.setOrderFlag("lotsC");
        p.setTotalAmount(amount);
        p.getPreOrderProductDetailDTOS().add(d);
        return p;
    }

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
            map.put(s.rateCode(), names);
            man.setRealNameMap(map);
        }
        return man;
    }

    private Long left(String rateCode, String modelCode) {
        ProductDailyStock stock = rateCode != null ? productDailyStockBiz.getByRateCodeAndDate(rateCode, DateUtil.parseDate(day))
                : productDailyStockBiz.getByModelCodeAndDate(modelCode, DateUtil.parseDate(day));
        return stock.getLeftNum();
    }

    private List<OrderInfo> ordersOf(Seed s) {
        OrderInfo q = new OrderInfo();
        q.setBuyerId(s.buyer().getLeaguerId());
        q.setServiceCode(s.ticket().getServiceCode());
        return orderInfoBiz.list(q);
    }

    /** 下单失败时抛出 message，且整单回滚：没有订单，库存原样 */
    private void rejected(Seed s, PreOrderProductDTO p, PreOrderManDTO m, String message) {
        long rateLeft = left(s.rateCode(), null);
        BusinessException e = assertThrows(BusinessException.class, () -> orderEnterService.saveOrder(List.of(p), m));
        assertEquals(message, e.getMessage());
        assertTrue(ordersOf(s).isEmpty(), "失败的下单不留订单");
        assertEquals(rateLeft, left(s.rateCode(), null), "失败的下单不扣库存");
    }

    @Test
    void placesTwoRealNameParkTicketsAwaitingPayment() {
        Seed s = seed("T", "day", null, 10, 20);

        PayOrderDTO pay = orderEnterService.saveOrder(List.of(product(s, 2L)), buyer(s, 2));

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
        assertEquals("32010219900101123X", order.getLinkIdcard());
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
        assertEquals(Long.valueOf(2), detail.getLeftAmount());
        assertEquals(0, PRICE.compareTo(detail.getPrice()));
        assertEquals(0, sum.compareTo(detail.getOrderSum()));
        assertEquals(day, DateUtil.formatDate(detail.getStartDate()));

        OrderTicket t = new OrderTicket();
        t.setOrderDetailId(detail.getId());
        List<OrderTicket> tickets = orderTicketBiz.list(t);
        assertEquals(1, tickets.size());
        assertEquals(Long.valueOf(2), tickets.get(0).getCheckNum());

        TktTradeBarcode bq = new TktTradeBarcode();
        bq.setOrderDetailId(detail.getId());
        List<TktTradeBarcode> barcodes = tktTradeBarcodeBiz.list(bq);
        assertEquals(1, barcodes.size(), "检票条码");
        assertEquals(s.ticket().getId(), barcodes.get(0).getTicketId());
        assertEquals(Long.valueOf(2), barcodes.get(0).getTicketNoCount());
        assertNotNull(barcodes.get(0).getBarcode());

        // 实名制门票：每张一条出游人记录
        OrderDetailModel mq = new OrderDetailModel();
        mq.setOrderDetailId(detail.getId());
        List<OrderDetailModel> models = orderDetailModelBiz.list(mq);
        assertEquals(2, models.size());
        assertEquals(Set.of("游客甲:320102199001010000", "游客乙:320102199001010001"),
                models.stream().map(m -> m.getLinkMan() + ":" + m.getMainIdcard()).collect(Collectors.toSet()));
        assertEquals(2, pay.getDetailModels().size());

        PayOrderDO saved = payOrderBiz.getByOrderNo(pay.getPayOrderNo());
        assertNotNull(saved);
        assertEquals("1", saved.getPayStatus(), "支付记录待支付");
        assertEquals("order_pay", saved.getBusinessType());
        assertEquals(0, sum.compareTo(saved.getPaySum()));
        assertEquals(0, sum.compareTo(pay.getPaySum()));

        assertEquals(Long.valueOf(8), left(s.rateCode(), null), "渠道码日库存扣 2");
        assertEquals(Long.valueOf(18), left(null, s.ticket().getModelCode()), "按日库存的门票扣产品日库存 2");
        assertEquals(Long.valueOf(2), parkInfoBiz.get(s.park().getId()).getSalesNum());

        // 订单未付款：支付前校验(OrderInfoBiz.validateBeforePay)要求订单支付状态为待支付
        assertEquals("1", order.getPayStatus(), "新订单的支付状态应为待支付(1)，否则无法支付");
    }

    @Test
    void stockShortageRejectsAndRollsBackEveryDeduction() {
        Seed s = seed("F", "day", null, 3, 20);
        rejected(s, product(s, 4L), buyer(s, 0), s.rateCode() + "在" + day + "库存不足，需要4，剩余3");
        assertEquals(Long.valueOf(20), left(null, s.ticket().getModelCode()));

        // 限量库存的门票：渠道码库存已扣，限量库存不足时一并回滚
        Seed limited = seed("F", "limit", 1L, 10, 20);
        rejected(limited, product(limited, 2L), buyer(limited, 0), "成人票库存不足，需要2，剩余1");
        assertEquals(Long.valueOf(1), parkTicketBiz.get(limited.ticket().getId()).getStockAmount());
        // 够量时扣限量库存，不动产品日库存
        orderEnterService.saveOrder(List.of(product(limited, 1L)), buyer(limited, 0));
        assertEquals(Long.valueOf(0), parkTicketBiz.get(limited.ticket().getId()).getStockAmount());
        assertEquals(Long.valueOf(9), left(limited.rateCode(), null));
        assertEquals(Long.valueOf(20), left(null, limited.ticket().getModelCode()));
    }

    @Test
    void offShelfAndWrongChannelAreRejected() {
        Seed s = seed("F", "day", null, 10, 20);
        PreOrderManDTO man = buyer(s, 0);

        s.web().setEnabled("F");
        webParkTicketBiz.updateSelectiveById(s.web());
        rejected(s, product(s, 2L), man, "产品已经下架");

        s.web().setEnabled("T");
        webParkTicketBiz.updateSelectiveById(s.web());
        s.ticket().setEnabled("F");
        parkTicketBiz.updateSelectiveById(s.ticket());
        rejected(s, product(s, 2L), man, "此门票已下架!");

        s.ticket().setEnabled("T");
        parkTicketBiz.updateSelectiveById(s.ticket());
        man.setWayType("5");
        rejected(s, product(s, 2L), man, "当前渠道无法购买。");
    }

    @Test
    void invalidRequestsAreRejected() {
        Seed s = seed("T", "day", null, 10, 20);
        Map<String, Consumer<PreOrderProductDetailDTO>> cases = new HashMap<>();
        cases.put("无效的购买数量", d -> d.setAmount(-1L));
        cases.put("成人票产品明细下单数量必传!", d -> d.setAmount(null));
        cases.put("成人票产品明细渠道码必传!", d -> d.setRateCode(""));
        cases.put("时间格式转换错误", d -> d.setTravelStartDate("不是日期"));
        cases.forEach((message, change) -> {
            PreOrderProductDTO p = product(s, 2L);
            change.accept(p.getPreOrderProductDetailDTOS().get(0));
            rejected(s, p, buyer(s, 2), message);
        });

        PreOrderProductDTO wrongFlag = product(s, 2L);
        wrongFlag.setOrderFlag("cms");
        rejected(s, wrongFlag, buyer(s, 2), "渠道来源错误");
        PreOrderProductDTO wrongType = product(s, 2L);
        wrongType.setBusType("nosuchtype");
        rejected(s, wrongType, buyer(s, 2), "业态类型错误");

        // 实名制门票不带出游人
        rejected(s, product(s, 2L), buyer(s, 0), "实名制信息为空！");
    }
}
