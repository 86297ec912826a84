/*
 * Integration tests that drive the real ticket services against the database, then read the stored
 * rows back to check every side effect. Each test builds its own data through seed, which gives a
 * park zone, gate, window, seller, three seller invoices, a ticket model with a day price, and a
 * two-person real-name order with its detail and check row. Tests then call pickup, sale or
 * gate-check entry points and use the barcodes, message and printed or sold helpers to assert the
 * result. All data hangs off a unique suffix, so tests do not see each other's rows, but they
 * share the one corp code.
 */
package com.belvenix.order.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import com.belvenix.admin.biz.CorpBiz;
import com.belvenix.admin.biz.UserInfoBiz;
import com.belvenix.admin.biz.UserSupplierBiz;
import com.belvenix.admin.entity.Corp;
import com.belvenix.admin.entity.UserInfo;
import com.belvenix.admin.entity.UserSupplier;
import com.belvenix.check.dto.CheckModelDto;
import com.belvenix.common.enums.pwb.CheckTicketTypeEnum;
import com.belvenix.common.enums.sysparam.SysParamEnum;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.icCard.biz.IcCheckdetailBiz;
import com.belvenix.icCard.entity.IcCheckdetail;
import com.belvenix.order.biz.OrderCheckBiz;
import com.belvenix.order.biz.OrderDetailBiz;
import com.belvenix.order.biz.OrderDetailModelBiz;
import com.belvenix.order.biz.OrderInfoBiz;
import com.belvenix.order.biz.PayOrderBiz;
import com.belvenix.order.biz.TktOrderInfoBiz;
import com.belvenix.order.biz.TktTradeBarcodeBiz;
import com.belvenix.order.dto.OrderParamsDTO;
import com.belvenix.order.dto.PreOrderModelAndManDTO;
import com.belvenix.order.dto.TktPayOrderDTO;
import com.belvenix.order.entity.OrderCheck;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderDetailModel;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.PayOrderDO;
import com.belvenix.order.service.TktOrderEnterService;
import com.belvenix.product.ticket.biz.ParkInfoBiz;
import com.belvenix.product.ticket.biz.ParkTicketBiz;
import com.belvenix.product.ticket.entity.ParkInfo;
import com.belvenix.product.ticket.entity.ParkTicket;
import com.belvenix.pwb.biz.TktCheckParkBiz;
import com.belvenix.pwb.biz.TktCheckedDtlBiz;
import com.belvenix.pwb.biz.TktParkGateBiz;
import com.belvenix.pwb.biz.TktParkZoneBiz;
import com.belvenix.pwb.biz.TktPosBiz;
import com.belvenix.pwb.biz.TktSellerSignBiz;
import com.belvenix.pwb.biz.TktStoBillDtlBiz;
import com.belvenix.pwb.biz.TktStoStockCountBiz;
import com.belvenix.pwb.biz.TktTicketModelBiz;
import com.belvenix.pwb.entity.TktCheckPark;
import com.belvenix.pwb.entity.TktCheckedDtl;
import com.belvenix.pwb.entity.TktParkGate;
import com.belvenix.pwb.entity.TktParkZone;
import com.belvenix.pwb.entity.TktPos;
import com.belvenix.pwb.entity.TktSellerSign;
import com.belvenix.pwb.entity.TktStoBillDtl;
import com.belvenix.pwb.entity.TktStoStockCount;
import com.belvenix.pwb.entity.TktTicketModel;
import com.belvenix.pwb.dto.CheckTicketDTO;
import com.belvenix.pwb.entity.TktTradeBarcode;
import com.belvenix.pwb.vo.TradeBarcodeVo;
import com.belvenix.ratecode.biz.ProductPriceBiz;
import com.belvenix.ratecode.biz.RatecodeBiz;
import com.belvenix.ratecode.entity.ProductPrice;
import com.belvenix.ratecode.entity.Ratecode;
import com.belvenix.sys.param.biz.SysParamBiz;
import com.belvenix.sys.param.entity.SysParam;

/**
 * 售票窗口售票与预售（TktOrderEnterService.saveOrderSupply、savePreOrder：出条码、扣售票员的发票），
 * 取票（pickupTicket：已付款订单按实名信息出条码；自助机 machinePickupTicket；旅行社 vAndInAgentGetTicket）
 * 与检站检票（TktOrderInfoBiz.checkTicket：按条码在景点通道检票）
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
class TicketCheckJobTest {

    /**
     * Corp and service code written on every seeded row; seed creates the matching corp and
     * supplier only on first use, so later tests and runs reuse them.
     */
    private static final String CORP = "TCHK";
    /**
     * Counter appended to the millisecond part of each suffix, so two seeds in the same
     * millisecond still get distinct codes and IDs.
     */
    private static final AtomicInteger SEQ = new AtomicInteger();

    @Autowired private TktOrderEnterService tktOrderEnterService;
    @Autowired private TktOrderInfoBiz tktOrderInfoBiz;
    @Autowired private OrderInfoBiz orderInfoBiz;
    @Autowired private OrderDetailBiz orderDetailBiz;
    @Autowired private OrderDetailModelBiz orderDetailModelBiz;
    @Autowired private OrderCheckBiz orderCheckBiz;
    @Autowired private TktTradeBarcodeBiz tktTradeBarcodeBiz;
    @Autowired private TktParkZoneBiz tktParkZoneBiz;
    @Autowired private TktParkGateBiz tktParkGateBiz;
    @Autowired private TktPosBiz tktPosBiz;
    @Autowired private TktSellerSignBiz tktSellerSignBiz;
    @Autowired private TktTicketModelBiz tktTicketModelBiz;
    @Autowired private TktStoBillDtlBiz tktStoBillDtlBiz;
    @Autowired private TktCheckParkBiz tktCheckParkBiz;
    @Autowired private TktCheckedDtlBiz tktCheckedDtlBiz;
    @Autowired private UserInfoBiz userInfoBiz;
    @Autowired private RatecodeBiz ratecodeBiz;
    @Autowired private ProductPriceBiz productPriceBiz;
    @Autowired private IcCheckdetailBiz icCheckdetailBiz;
    @Autowired private SysParamBiz sysParamBiz;
    @Autowired private CorpBiz corpBiz;
    @Autowired private UserSupplierBiz userSupplierBiz;
    @Autowired private ParkInfoBiz parkInfoBiz;
    @Autowired private ParkTicketBiz parkTicketBiz;
    @Autowired private PayOrderBiz payOrderBiz;
    @Autowired private TktStoStockCountBiz tktStoStockCountBiz;

    /** 一张已付款（或给定支付状态）的两人实名门票订单，连同景点(景区)、通道、窗口、售票员签到和三张发票 */
    private static class Fx {
        /**
         * Unique suffix from seed; it is both parsed as the zone ID and appended to every code and
         * name, so it must stay all digits.
         */
        String sfx;
        TktParkZone zone;
        ParkInfo park;
        TktParkGate gate;
        TktPos pos;
        UserInfo seller;
        TktTicketModel model;
        OrderInfo order;
        OrderDetail detail;
        /**
         * Kept in insertion order; index i here lines up with invoice i and barcode i after
         * barcodes() sorts by ID.
         */
        List<OrderDetailModel> persons = new ArrayList<>();
        List<TktStoBillDtl> invoices = new ArrayList<>();
        /**
         * Check row created with 2 to check and 0 checked; pickup is expected to raise its check
         * count to 2.
         */
        OrderCheck check;

        /**
         * Builds the real-name JSON array that pickupTicket takes, one object per seeded person,
         * with the cert number sent as both idNo and idCard and the model code and name of
         * f.model. With two persons the result is "[{...},{...}]".
         */
        String linkMansJson() {
            return persons.stream().map(p -> String.format(
                    "{\"linkMan\":\"%s\",\"telephone\":\"13800000000\",\"idType\":\"1\",\"idNo\":\"%s\",\"linkType\":\"1\",\"idCard\":\"%s\",\"modelCode\":\"%s\",\"modelName\":\"%s\"}",
                    p.getLinkMan(), p.getMainIdcard(), p.getMainIdcard(), model.getRateCode(), model.getRateName()))
                    .collect(Collectors.joining(",", "[", "]"));
        }
    }

    /**
     * Builds one complete fixture for a play date dayOffset days from today's midnight: 0 gives
     * today, 1 gives tomorrow, which the gate then refuses as not yet valid. payStatus goes
     * straight onto the order, and signedIn decides whether a seller sign-in row exists.
     */
    private Fx seed(int dayOffset, String payStatus, boolean signedIn) {
        Fx f = new Fx();
        // Example: millis modulo 100000000 of 12345678 with counter 1 gives "123456781".
        f.sfx = System.currentTimeMillis() % 100000000 + "" + SEQ.incrementAndGet();
        Date day = DateUtils.addDays(DateUtils.truncate(new Date(), Calendar.DATE), dayOffset);

        // 景点、窗口的 ID 取得大，不与售票员的相同（发票归属取错时测得出），也不是市区、展示中心的景点(1、2)
        f.zone = new TktParkZone();
        f.zone.setId(Long.valueOf(f.sfx));
        f.zone.setServiceCode(CORP);
        f.zone.setParkCode("TP" + f.sfx);
        f.zone.setParkName("检票景点" + f.sfx);
        tktParkZoneBiz.insert(f.zone);
        f.park = new ParkInfo();
        f.park.setName(f.zone.getParkName());
        f.park.setEnabled("T");
        f.park.setSalesNum(0L);
        parkInfoBiz.insert(f.park);
        // Corp and supplier are global per corp code, so they are created only when the lookup
        // finds none.
        if (corpBiz.getByCorpCode(CORP) == null) {
            Corp corp = new Corp();
            corp.setCode(CORP);
            corp.setName("检票景区公司");
            corpBiz.insert(corp);
            UserSupplier supplier = new UserSupplier();
            supplier.setCorpCode(CORP);
            supplier.setName(corp.getName());
            userSupplierBiz.insert(supplier);
        }
        f.gate = gate(f.zone, "TG" + f.sfx);
        f.pos = new TktPos();
        // The window reuses the zone ID as its own ID and as its park ID; presale stock is later
        // keyed by this park ID.
        f.pos.setId(f.zone.getId());
        f.pos.setServiceCode(CORP);
        f.pos.setParkId(f.zone.getId());
        f.pos.setPosCode("POS" + f.sfx);
        f.pos.setPosName("取票窗口" + f.sfx);
        // pickup and the kiosk path find the window by this MAC, so it must be unique per fixture.
        f.pos.setMacAddr("MAC" + f.sfx);
        tktPosBiz.insert(f.pos);

        f.seller = new UserInfo();
        f.seller.setAccNo("tchk" + f.sfx);
        f.seller.setAccName("tchk" + f.sfx);
        f.seller.setRealName("取票员" + f.sfx);
        f.seller.setCorpCode(CORP);
        f.seller.setAccStatus("1");
        userInfoBiz.insert(f.seller);
        if (signedIn) {
            TktSellerSign sign = new TktSellerSign();
            sign.setCorpCode(CORP);
            sign.setSellerId(f.seller.getId());
            sign.setPosCode(f.pos.getPosCode());
            // Sign-in is stamped now, whatever the play date, since it is the seller's state at
            // the moment of the call.
            sign.setSignInDate(new Date());
            sign.setSignStatus("1");
            tktSellerSignBiz.insert(sign);
        }
        // Three invoices owned by the seller with status 0; issuing sets a used invoice to 1.
        // Codes run 0001 to 0003, so their barcodes sort in issue order.
        for (int i = 1; i <= 3; i++) {
            TktStoBillDtl inv = new TktStoBillDtl();
            inv.setCorpCode(CORP);
            inv.setTicketTypeCode("FP" + f.sfx);
            inv.setTicketCode("000" + i);
            inv.setBarcode("FP" + f.sfx + "000" + i);
            inv.setTicketStatus(0L);
            inv.setHandleMan(f.seller.getId());
            tktStoBillDtlBiz.insert(inv);
            f.invoices.add(inv);
        }

        // Only model 1 exists at first; sale tests add model 2 with the same play date.
        f.model = model(f, 1, day);

        f.order = new OrderInfo();
        f.order.setOrderNo("TCHK" + f.sfx);
        f.order.setAccountType("1");
        f.order.setWayType("1");
        f.order.setPayType("103");
        f.order.setPayTypeView("微信");
        f.order.setPayStatus(payStatus);
        f.order.setPayTime(new Date());
        f.order.setOrderStatus("5");
        f.order.setCheckStatus("0");
        f.order.setPrintFlag("0");
        // 160 is 2 persons at the day price of 80 set in model(), matching the detail's price and
        // pay sum.
        f.order.setOrderSum(new BigDecimal("160.00"));
        f.order.setFinalPaySum(new BigDecimal("160.00"));
        f.order.setAmount(2L);
        f.order.setStartTime(day);
        f.order.setOrderInfo(f.model.getRateName() + "x2");
        f.order.setLinkName("张三");
        f.order.setLinkMobile("13800000000");
        f.order.setCorpCode(CORP);
        f.order.setServiceCode(CORP);
        f.order.setTicketKind("0");
        f.order.setTeamType("0");
        orderInfoBiz.insert(f.order);

        f.detail = new OrderDetail();
        f.detail.setOrderId(f.order.getId());
        f.detail.setOrderNo(f.order.getOrderNo());
        f.detail.setOrderDetailNo(f.order.getOrderNo() + "01");
        f.detail.setModelId(f.model.getId());
        f.detail.setModelCode(f.model.getRateCode());
        f.detail.setRateCode(f.model.getRateCode());
        f.detail.setRateName(f.model.getRateName());
        f.detail.setPrice(new BigDecimal("80.00"));
        f.detail.setPaySum(new BigDecimal("160.00"));
        f.detail.setOrderSum(new BigDecimal("160.00"));
        f.detail.setAmount(2L);
        f.detail.setCheckAmount(0L);
        f.detail.setRefundAmount(0L);
        f.detail.setLeftAmount(2L);
        f.detail.setStartDate(day);
        // One day later minus one second, so the detail is valid from 00:00:00 to 23:59:59 of the
        // play date.
        f.detail.setEndDate(DateUtils.addSeconds(DateUtils.addDays(day, 1), -1));
        f.detail.setCheckStatus("0");
        f.detail.setPrintFlag("0");
        f.detail.setPrintType("1");
        f.detail.setCorpCode(CORP);
        f.detail.setTicketClass("1");
        orderDetailBiz.insert(f.detail);

        for (int i = 1; i <= 2; i++) {
            OrderDetailModel m = new OrderDetailModel();
            m.setOrderNo(f.order.getOrderNo());
            m.setOrderDetailId(f.detail.getId());
            m.setOrderDetailNo(f.detail.getOrderDetailNo());
            m.setModelCode(f.model.getRateCode());
            m.setModelName(f.model.getRateName());
            m.setPrice(new BigDecimal("80.00"));
            m.setLinkMan("游客" + i);
            m.setMainIdcardType("1");
            // Cert number traced for suffix "123456781" and person 1: "1101011990" + "456781" +
            // "1" + "X" gives 18 characters, unique per fixture and person.
            m.setMainIdcard("1101011990" + f.sfx.substring(f.sfx.length() - 6) + i + "X");
            m.setChecked("0");
            m.setRefunded("F");
            orderDetailModelBiz.insert(m);
            f.persons.add(m);
        }
        // Holds 2 to check and 0 checked for the whole detail, the totals pickup has to update.
        f.check = new OrderCheck(f.detail.getId(), f.detail.getOrderDetailNo(), f.order.getOrderNo(), 2L, 0L, "0", "1");
        orderCheckBiz.insert(f.check);
        return f;
    }

    /** 票型 n 与同 ID 的价格码（订单明细的 rateId 即票型 ID，大于 127）、当日价格、可售的景区门票 */
    private TktTicketModel model(Fx f, int n, Date day) {
        TktTicketModel model = new TktTicketModel();
        // Model ID is the suffix with n appended, e.g. "123456781" and 1 give 1234567811, so
        // models 1 and 2 of a fixture never clash.
        model.setId(Long.valueOf(f.sfx + n));
        model.setCorpCode(CORP);
        model.setRateCode("TR" + n + f.sfx);
        model.setBaseModelCode(model.getRateCode());
        model.setRateName("成人票" + n + f.sfx);
        model.setTicketKind("0");
        model.setTicketClass("1");
        model.setPrice(new BigDecimal("100.00"));
        model.setUnitCount(1L);
        model.setMinUsePeople(1L);
        model.setMaxUsePeople(1L);
        // Checkable only at this zone's park code; the cross-zone test switches this to the zone
        // ID.
        model.setCheckParkList(f.zone.getParkCode());
        model.setCheckRuleFlag("F");
        model.setPrintFlag("T");
        tktTicketModelBiz.insert(model);
        Ratecode rc = new Ratecode();
        // The rate code row shares the model's ID, the link the order services use between the
        // two.
        rc.setId(model.getId());
        rc.setRateCode(model.getRateCode());
        rc.setName(model.getRateName());
        rc.setModelCode(model.getRateCode());
        rc.setModelType("park");
        rc.setProductPriceCode("TPP" + n + f.sfx);
        rc.setServiceCode(CORP);
        ratecodeBiz.insert(rc);
        ProductPrice price = new ProductPrice();
        price.setCode(rc.getProductPriceCode());
        // Price row only for the given day, at 80 rather than the model's 100; pickup asserts that
        // barcodes carry this 80.
        price.setPriceDate(day);
        price.setPrice(new BigDecimal("80.00"));
        productPriceBiz.insert(price);
        ParkTicket ticket = new ParkTicket();
        ticket.setModelCode(model.getRateCode());
        ticket.setModelName(model.getRateName());
        ticket.setParkId(f.park.getId());
        ticket.setParkName(f.park.getName());
        ticket.setEnabled("T");
        // Stock model value passed as the sale services expect it, kept as is.
        ticket.setStockModel("unlimt");
        ticket.setServiceCode(CORP);
        parkTicketBiz.insert(ticket);
        return model;
    }

    /**
     * Adds a gate to the given zone; gate-check calls pass this gate's number and IP, and the gate
     * must belong to the zone checked at.
     */
    private TktParkGate gate(TktParkZone zone, String gateNo) {
        TktParkGate g = new TktParkGate();
        g.setServiceCode(CORP);
        g.setParkZoneId(zone.getId());
        g.setGateNo(gateNo);
        g.setGateName("通道" + gateNo);
        // Loopback IP, stored only to be echoed back in check calls.
        g.setGateIp("127.0.0.1");
        g.setCheckType("0");
        tktParkGateBiz.insert(g);
        return g;
    }

    private List<TradeBarcodeVo> pickup(Fx f) {
        // Picks up the fixture's order at its own window, with the seller ID given both as seller
        // and as operator.
        return tktOrderEnterService.pickupTicket(f.order.getOrderNo(), f.linkMansJson(), f.pos.getMacAddr(),
                f.seller.getId(), "取票", null, f.seller.getId());
    }

    /**
     * Barcodes of the order sorted by ID, i.e. in creation order, so index i can be compared with
     * persons and invoices at index i.
     */
    private List<TktTradeBarcode> barcodes(Fx f) {
        List<TktTradeBarcode> list = tktTradeBarcodeBiz.getBarcodesByOrderId(f.order.getId());
        list.sort(Comparator.comparing(TktTradeBarcode::getId));
        return list;
    }

    /**
     * Grants or blocks a barcode's checks at one zone: needs 1, with left remaining and 1 - left
     * already used. left 1 gives checkNum 0 and one check allowed; left 0 gives checkNum 1 and
     * none left.
     */
    private TktCheckPark checkPark(TktTradeBarcode bar, TktParkZone zone, long left) {
        TktCheckPark cp = new TktCheckPark();
        cp.setCorpCode(CORP);
        cp.setBarcode(bar.getBarcode());
        cp.setParkId(zone.getId());
        cp.setParkCode(zone.getParkCode());
        cp.setNeedCheckNum(1L);
        cp.setCheckNum(1L - left);
        cp.setLeftCheckNum(left);
        cp.setCuseNum(1L);
        cp.setOrderId(bar.getOrderId());
        tktCheckParkBiz.insert(cp);
        return cp;
    }

    private String gateCheck(TktTradeBarcode bar, TktParkZone zone, TktParkGate gate) {
        // Checks one barcode at the given zone and gate as check type "01", sending the barcode's
        // own cert number; the stored check detail is asserted to keep this "01".
        return tktOrderInfoBiz.checkTicket(CORP, bar.getBarcode(), null, "01", bar.getCertNo(), "1",
                zone.getParkCode(), gate.getGateNo(), gate.getGateIp());
    }

    /**
     * Runs r and returns the BusinessException message; the test fails if r returns normally or
     * throws any other type.
     */
    private static String message(Runnable r) {
        return assertThrows(BusinessException.class, r::run).getMessage();
    }

    /** 窗口售票（presell F）或预售（T）：本窗口、本售票员，现金 500 元，发票从售票员的第一张起 */
    private OrderParamsDTO saleParams(Fx f, String presell) {
        // Window sale at this fixture's window and seller, cash of 500 covering the 5 tickets,
        // with invoices starting at the first seeded invoice so all three are used.
        OrderParamsDTO p = new OrderParamsDTO();
        p.setOrderFlag("window");
        p.setBusiType("park");
        p.setSellerId(f.seller.getId());
        p.setTouristType("0");
        p.setAccountType("1");
        p.setWayType("3");
        p.setCorpCode(CORP);
        p.setPosCode(f.pos.getPosCode());
        p.setPayType("101");
        p.setTotalSum(new BigDecimal("500.00"));
        p.setIsPresell(presell);
        p.setInvoiceprefix(f.invoices.get(0).getTicketTypeCode());
        p.setFirstInvoice(f.invoices.get(0).getTicketCode());
        return p;
    }

    /** 本票型一人一票 2 张，票型 all 一单一票 3 人，oneFirst 时前者在先 */
    private List<PreOrderModelAndManDTO> saleItems(Fx f, TktTicketModel all, boolean oneFirst) {
        List<PreOrderModelAndManDTO> items = new ArrayList<>();
        // Model 1 gives 2 tickets printed one per barcode (print type "1"); model all gives 3
        // people on one barcode (print type "2").
        for (TktTicketModel m : List.of(f.model, all)) {
            PreOrderModelAndManDTO item = new PreOrderModelAndManDTO();
            item.setModelId(m.getId());
            item.setPrintType(m == all ? "2" : "1");
            item.setAmount(m == all ? 3L : 2L);
            item.setLinkMans(new ArrayList<>());
            // Begin and end are both the detail's start date formatted yyyy-MM-dd, i.e. a one-day
            // ticket on the fixture's play date.
            item.setBeginDate(DateFormatUtils.format(f.detail.getStartDate(), "yyyy-MM-dd"));
            item.setEndDate(item.getBeginDate());
            items.add(item);
        }
        // Reversing puts the one-ticket-for-three item first, so the sale must issue invoices
        // correctly whatever the item order.
        if (!oneFirst) {
            Collections.reverse(items);
        }
        return items;
    }

    /** 售出 5 张：一人一票 2 个条码、一单一票 1 个(3 人)，用去售票员的 3 张发票；支付记录记下本窗口 */
    private OrderInfo sold(Fx f, TktTicketModel all, TktPayOrderDTO dto, String payStatus) {
        // Reads back the first order the sale returned and asserts its totals, its pay record and
        // its barcodes.
        OrderInfo o = orderInfoBiz.get(dto.getOrderInfos().get(0).getId());
        assertEquals(payStatus, o.getPayStatus());
        // 5 is 2 tickets of model 1 plus 3 of model all; 500 equals the totalSum sent in
        // saleParams.
        assertEquals(Long.valueOf(5L), o.getAmount());
        assertEquals(0, new BigDecimal("500.00").compareTo(o.getOrderSum()));
        assertEquals(2, orderDetailBiz.listByOrderNo(o.getOrderNo()).size());
        PayOrderDO pay = payOrderBiz.getByOrderNo(o.getPayOrderNo());
        assertEquals(f.pos.getPosCode(), pay.getPosCode());
        assertEquals(payStatus, pay.getPayStatus());
        List<TktTradeBarcode> bars = tktTradeBarcodeBiz.getBarcodesByOrderId(o.getId());
        for (TktTicketModel m : List.of(f.model, all)) {
            // Per model, the ticket counts of its barcodes: model all must have one barcode of 3,
            // model 1 two barcodes of 1 each.
            assertEquals(m == all ? List.of(3L) : List.of(1L, 1L), bars.stream().filter(b -> m.getId().equals(b.getTicketId()))
                    .map(TktTradeBarcode::getTicketCount).collect(Collectors.toList()), m.getRateName());
        }
        // Three barcodes in all, so all three seeded invoices must now show status 1.
        for (TktStoBillDtl inv : f.invoices) {
            assertEquals(Long.valueOf(1L), tktStoBillDtlBiz.get(inv.getId()).getTicketStatus(), "发票已售");
        }
        // Invoice numbers are sorted before comparing because items may be issued in either order;
        // the seeded invoice barcodes end 0001 to 0003 and are already sorted.
        assertEquals(f.invoices.stream().map(TktStoBillDtl::getBarcode).collect(Collectors.toList()),
                bars.stream().map(TktTradeBarcode::getInvoiceNo).sorted().collect(Collectors.toList()), "条码各印一张核销的发票");
        return o;
    }

    /** 两人各一张已打印的条码，依次用去售票员的前两张发票；订单完结 */
    private void printed(Fx f, List<TradeBarcodeVo> issued) {
        // Shared check for the kiosk and agent paths, which issue two printed barcodes like the
        // counter pickup.
        List<TktTradeBarcode> bars = barcodes(f);
        assertEquals(2, issued.size());
        assertEquals(2, bars.size());
        for (int i = 0; i < 2; i++) {
            assertEquals("T", bars.get(i).getPrintFlag());
            assertEquals(f.invoices.get(i).getBarcode(), bars.get(i).getInvoiceNo());
            assertEquals(Long.valueOf(1L), tktStoBillDtlBiz.get(f.invoices.get(i).getId()).getTicketStatus());
            assertEquals("1", orderDetailModelBiz.get(f.persons.get(i).getId()).getChecked());
        }
        // Only two barcodes are printed, so the third invoice must still be unused at status 0.
        assertEquals(Long.valueOf(0L), tktStoBillDtlBiz.get(f.invoices.get(2).getId()).getTicketStatus());
        // Order status 6 is what makes a second pickup fail with the finished-order message.
        assertEquals("6", orderInfoBiz.get(f.order.getId()).getOrderStatus());
    }

    @Test
    void pickupIssuesPrintedBarcodesAndTheGateChecksOneOnce() {
        // Today's order with pay status 3 and the seller signed in, the case where pickup
        // succeeds.
        Fx f = seed(0, "3", true);

        List<TradeBarcodeVo> issued = pickup(f);

        List<TktTradeBarcode> bars = barcodes(f);
        assertEquals(2, issued.size());
        assertEquals(2, bars.size());
        for (int i = 0; i < 2; i++) {
            TktTradeBarcode b = bars.get(i);
            OrderDetailModel p = f.persons.get(i);
            assertEquals(f.detail.getId(), b.getOrderDetailId());
            assertEquals(f.model.getId(), b.getTicketId());
            assertEquals(p.getMainIdcard(), b.getCertNo());
            assertEquals(p.getLinkMan(), b.getName());
            // The barcode price is the 80 day price from model(), not the model's list price of
            // 100.
            assertEquals(0, new BigDecimal("80.00").compareTo(b.getTicketModelPrice()), "当日价格");
            assertEquals("T", b.getPrintFlag());
            assertEquals(Long.valueOf(1L), b.getPrintCount());
            assertEquals("F", b.getUesedFlag());
            assertEquals("T", b.getEnabledFlag());
            // With bars sorted by ID, barcode i must hold invoice i, so invoices are taken in
            // ticket-code order.
            assertEquals(f.invoices.get(i).getBarcode(), b.getInvoiceNo(), "按票据号先后取发票");
            assertEquals(f.zone.getParkCode(), b.getParkCodeList());
            assertEquals(f.detail.getStartDate(), b.getBeginTime());
            assertEquals(f.detail.getEndDate(), b.getEndTime());
            assertEquals(Long.valueOf(1L), tktStoBillDtlBiz.get(f.invoices.get(i).getId()).getTicketStatus(), "发票已售");
        }
        assertEquals(bars.stream().map(TktTradeBarcode::getBarcode).sorted().collect(Collectors.toList()),
                issued.stream().map(TradeBarcodeVo::getBarCode).sorted().collect(Collectors.toList()));
        TradeBarcodeVo vo = issued.get(0);
        // The returned view carries the window name in its pos code field, and the printed face
        // includes both barcode and window name.
        assertEquals(f.pos.getPosName(), vo.getPosCode());
        assertTrue(vo.getTktFace().contains("条码:" + vo.getBarCode()), vo.getTktFace());
        assertTrue(vo.getTktFace().contains("窗口:" + f.pos.getPosName()), vo.getTktFace());

        for (OrderDetailModel p : f.persons) {
            assertEquals("1", orderDetailModelBiz.get(p.getId()).getChecked(), "实名制信息已检");
        }
        // Both persons are picked up, so 2 of 2 are counted and 0 left; detail, order and check
        // rows are each asserted to move to status 2.
        OrderDetail d = orderDetailBiz.get(f.detail.getId());
        assertEquals(Long.valueOf(2L), d.getCheckAmount());
        assertEquals(Long.valueOf(0L), d.getLeftAmount());
        assertEquals("2", d.getPrintFlag());
        assertEquals("2", d.getCheckStatus());
        OrderInfo o = orderInfoBiz.get(f.order.getId());
        assertEquals("2", o.getPrintFlag());
        assertEquals("2", o.getCheckStatus());
        assertEquals("6", o.getOrderStatus());
        OrderCheck oc = orderCheckBiz.get(f.check.getId());
        assertEquals(Long.valueOf(2L), oc.getCheckNum());
        assertEquals("2", oc.getCheckStatus());

        // 检站检票：条码在本景点有检票资格
        TktTradeBarcode bar = bars.get(0);
        // Without a check-park row the gate refuses with the current-park error, as the next test
        // shows.
        checkPark(bar, f.zone, 1L);
        gateCheck(bar, f.zone, f.gate);

        // Only the checked barcode is marked used and stamped with a first check time; the other
        // stays unused.
        TktTradeBarcode used = tktTradeBarcodeBiz.get(bar.getId());
        assertEquals("T", used.getUesedFlag());
        assertNotNull(used.getFirstCheckTime());
        assertEquals("F", tktTradeBarcodeBiz.get(bars.get(1).getId()).getUesedFlag());
        TktCheckedDtl dtl = tktCheckedDtlBiz.getByBarcode(bar.getBarcode());
        assertNotNull(dtl, "检票明细");
        assertEquals(f.order.getId(), dtl.getOrderId());
        assertEquals(f.model.getId(), dtl.getTicketId());
        // The check detail stores the zone ID as text in its park code, although the check was
        // called with the park code.
        assertEquals(String.valueOf(f.zone.getId()), dtl.getParkCode());
        assertEquals(f.gate.getGateNo(), dtl.getGateNo());
        assertEquals("01", dtl.getCheckType());
        assertEquals(Long.valueOf(1L), dtl.getCheckCount());
        // No-print flag 1 records that the checked barcode had been printed at pickup.
        assertEquals("1", dtl.getNoprintFlag(), "已打印的条码");

        // 同一条码再检：票型不可重验
        assertEquals("此条码" + bar.getBarcode() + "已检票,不能重复检票！", message(() -> gateCheck(bar, f.zone, f.gate)));
        // The refused second check must not add a check history row, so exactly one remains.
        assertEquals(1, tktCheckedDtlBiz.getCheckTicketHistory(bar.getBarcode(), null).size());

        // 已取过票的订单不能再取
        assertEquals("订单非成功状态不能换票，订单状态：完结订单", message(() -> pickup(f)));
    }

    @Test
    void gateRefusesBarcodeOfAnotherParkWithoutChecksLeftOrNotValidToday() {
        // Play date is tomorrow, so once every other rule passes the gate still refuses the
        // barcode as outside its validity.
        Fx f = seed(1, "3", true);
        pickup(f);
        TktTradeBarcode bar = barcodes(f).get(0);

        TktParkZone other = new TktParkZone();
        other.setServiceCode(CORP);
        other.setParkCode("TO" + f.sfx);
        other.setParkName("别的景点" + f.sfx);
        tktParkZoneBiz.insert(other);
        TktParkGate otherGate = gate(other, "TOG" + f.sfx);
        // A check-park row at the other zone gets past the zone-row rule, so the model's park list
        // is what refuses it.
        checkPark(bar, other, 1L);
        assertEquals("此票型id=" + f.model.getId() + "不能在此景点检票parkCode=" + other.getParkCode(),
                message(() -> gateCheck(bar, other, otherGate)));
        // The own gate at the other zone fails on the gate-to-zone rule.
        assertEquals("该通道" + f.gate.getGateNo() + ",不属于此景区" + other.getParkCode(),
                message(() -> gateCheck(bar, other, f.gate)));

        // At the right zone and gate but with no check-park row for this zone yet.
        assertEquals("不可检当前景点!", message(() -> gateCheck(bar, f.zone, f.gate)));
        // Row with left 0 and checkNum 1, so the checks-left rule refuses.
        TktCheckPark cp = checkPark(bar, f.zone, 0L);
        assertEquals("可检票次数不足!", message(() -> gateCheck(bar, f.zone, f.gate)));
        // Restoring one check left passes every rule above, leaving only the play-date rule to
        // refuse.
        cp.setLeftCheckNum(1L);
        cp.setCheckNum(0L);
        tktCheckParkBiz.update(cp);
        // 明日的票今天检
        assertEquals("此条码" + bar.getBarcode() + "不在有效期", message(() -> gateCheck(bar, f.zone, f.gate)));

        // None of the refused checks may mark the barcode used or write a check detail.
        assertEquals("F", tktTradeBarcodeBiz.get(bar.getId()).getUesedFlag());
        assertEquals(null, tktCheckedDtlBiz.getByBarcode(bar.getBarcode()));
    }

    @Test
    void pickupRefusesUnpaidOrderAndRollsBackWhenTheSellerIsNotSignedIn() {
        Fx unpaid = seed(0, "1", true);
        // Pay status 1 is refused as unpaid before any status rule.
        assertEquals("订单未支付", message(() -> pickup(unpaid)));
        OrderInfo waiting = orderInfoBiz.get(unpaid.order.getId());
        // With order status set to 0 the status rule refuses first, and its message here has no
        // status suffix.
        waiting.setOrderStatus("0");
        orderInfoBiz.update(waiting);
        assertEquals("订单非成功状态不能换票", message(() -> pickup(unpaid)));
        assertTrue(barcodes(unpaid).isEmpty());

        // 售票员未签到在出条码之后才发现：整笔取票回滚
        Fx notSigned = seed(0, "3", false);
        assertEquals("售票员未签到", message(() -> pickup(notSigned)));
        assertTrue(barcodes(notSigned).isEmpty(), "条码回滚");
        // The rollback must undo every write of the pickup: person flag, left amount, order check
        // status, check count and invoice status.
        assertEquals("0", orderDetailModelBiz.get(notSigned.persons.get(0).getId()).getChecked());
        OrderDetail d = orderDetailBiz.get(notSigned.detail.getId());
        assertEquals(Long.valueOf(2L), d.getLeftAmount());
        assertEquals("0", orderInfoBiz.get(notSigned.order.getId()).getCheckStatus());
        assertEquals(Long.valueOf(0L), orderCheckBiz.get(notSigned.check.getId()).getCheckNum());
        assertEquals(Long.valueOf(0L), tktStoBillDtlBiz.get(notSigned.invoices.get(0).getId()).getTicketStatus());
    }

    /**
     * Builds the DTO for the checkTicket overload that takes a check number, its type and the zone
     * and gate.
     */
    private static CheckTicketDTO dto(TktParkZone zone, TktParkGate gate, String checkNo, String checkType) {
        CheckTicketDTO dto = new CheckTicketDTO();
        dto.setCheckNo(checkNo);
        dto.setCheckType(checkType);
        dto.setParkCode(zone.getParkCode());
        dto.setGateNo(gate.getGateNo());
        dto.setGateIp(gate.getGateIp());
        return dto;
    }

    @Test
    void certCheckAsksTheCitizenCardThenTheMedicalStaffCheckWithItsInterval() {
        // Builds a zone and gate directly, without seed, since this test needs no order or seller.
        String sfx = System.currentTimeMillis() % 100000000 + "" + SEQ.incrementAndGet();
        TktParkZone zone = new TktParkZone();
        zone.setServiceCode(CORP);
        zone.setParkCode("TD" + sfx);
        zone.setParkName("医护检票景点" + sfx);
        tktParkZoneBiz.insert(zone);
        TktParkGate gate = gate(zone, "TDG" + sfx);
        // Last four suffix digits make the cert numbers below differ between runs while keeping
        // their fixed prefixes.
        String tail = sfx.substring(sfx.length() - 4);
        // Minutes required between two staff checks at one zone, read from system params so the
        // test follows whatever is configured.
        long limit = Long.parseLong(sysParamBiz.getParamValue(SysParamEnum.DOCTOR_WORKER_LIMIT_MIN.getKey()));

        // 杭州户籍的身份证：市民卡系统认，有效到年底
        CheckModelDto citizen = tktOrderInfoBiz.checkTicket(dto(zone, gate, "33010219850615" + tail, CheckTicketTypeEnum.CERTNO_DTO.value())).get(0);
        assertEquals("SM33010219850615" + tail, citizen.getId());
        assertEquals("0", citizen.getUseflag());
        // The end date is the last second of the current year, built from the test machine's
        // calendar year.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) + "-12-31 23:59:59", citizen.getEnddate());

        // 外地身份证：市民卡不认，再读同一证件查医护人员，智游宝核验通过
        String certNo = "11010219850615" + tail;
        CheckTicketDTO dto = dto(zone, gate, certNo, CheckTicketTypeEnum.CERTNO_DTO.value());
        CheckModelDto first = tktOrderInfoBiz.checkTicket(dto).get(0);
        // Result IDs are the cert number with a fixed prefix, so the prefix shows which lookup
        // answered.
        assertEquals("YHRY" + certNo, first.getId());
        assertEquals("0", first.getUseflag());
        // 闸机放行后回写检票：记下医护人员检票明细
        tktOrderInfoBiz.handleTlvCheck(certNo, first.getId(), zone.getParkCode(), dto.getCheckType(),
                gate.getGateNo(), gate.getGateIp(), null);
        // Looks up the stored staff check by cert type, staff type, cert number and zone ID; the
        // interval check below uses this row's create time.
        IcCheckdetail last = icCheckdetailBiz.getByCertNoAndParkId(CheckTicketTypeEnum.ICCARD_CERTNO.value(),
                CheckTicketTypeEnum.ICCARD_DOCTOR_TYPE.value(), certNo, zone.getId());
        assertNotNull(last, "医护人员检票明细");
        assertEquals(gate.getGateNo(), last.getGateNo());

        // 间隔内在同一景点再刷同一证件
        assertEquals("检票时间间隔未到,请稍后", message(() -> tktOrderInfoBiz.checkTicket(dto)));
        // 上次检票已过间隔
        last.setCreateTime(DateUtils.addMinutes(new Date(), (int) -(limit + 1)));
        icCheckdetailBiz.update(last);
        CheckModelDto again = tktOrderInfoBiz.checkTicket(dto).get(0);
        assertEquals("YHRY" + certNo, again.getId());
        assertEquals("0", again.getUseflag());

        // 智游宝不认的核验码
        CheckModelDto refused = tktOrderInfoBiz.checkTicket(dto(zone, gate, "11010219850615Y" + tail.substring(1), CheckTicketTypeEnum.CERTNO_DTO.value())).get(0);
        // Same cert lookup path, so the ID still has the staff prefix, but use flag 3 marks it as
        // refused.
        assertEquals("YHRY11010219850615Y" + tail.substring(1), refused.getId());
        assertEquals("3", refused.getUseflag());
    }

    @Test
    void crossZoneTicketIsLookedUpInTheWestZoneAndPassesAZoneOnce() {
        Fx f = seed(0, "3", true);
        // Sets the model's check list to the zone ID instead of the park code for the cross-zone
        // lookup.
        f.model.setCheckParkList(String.valueOf(f.zone.getId()));
        tktTicketModelBiz.update(f.model);
        // A bare barcode with no order, only a name, user count 2 and enabled flag; it is what the
        // west-zone lookup returns.
        TktTradeBarcode et = new TktTradeBarcode();
        et.setBarcode("ET" + f.sfx);
        et.setRateName("互通票" + f.sfx);
        et.setUserCount(2L);
        et.setEnabledFlag("T");
        tktTradeBarcodeBiz.insert(et);
        CheckTicketDTO dto = dto(f.zone, f.gate, et.getBarcode(), CheckTicketTypeEnum.BARCODE_DTO.value());
        SysParam probe = new SysParam();
        probe.setParamCode(SysParamEnum.SYNC_MODEL_CODE.getKey());
        // The sync model code param is pointed at this model for the test and restored in finally,
        // so other tests keep the old value even if an assertion fails.
        SysParam sync = sysParamBiz.selectOne(probe);
        String syncModel = sync.getParamValue();
        sync.setParamValue(f.model.getRateCode());
        sysParamBiz.update(sync);
        try {
            CheckModelDto west = tktOrderInfoBiz.checkTicket(dto).get(0);
            assertEquals("west", west.getId());
            assertEquals("0", west.getUseflag());
            // User count comes back as the text "2", copied from the barcode's user count.
            assertEquals("2", west.getUsercount());
            assertEquals(et.getRateName(), west.getTktModelName());
            tktOrderInfoBiz.handleTlvCheck(et.getBarcode(), west.getId(), f.zone.getParkCode(), dto.getCheckType(),
                    f.gate.getGateNo(), f.gate.getGateIp(), null);
            // The write-back after the gate opens records the barcode's user count of 2 in the
            // check detail.
            assertEquals(Long.valueOf(2L), tktCheckedDtlBiz.getByBarcode(et.getBarcode()).getUserCount());
            // 本景点已检过；西区没有的票
            assertEquals("3", tktOrderInfoBiz.checkTicket(dto).get(0).getUseflag());
            // Appending "0" yields a code no barcode has, answered as an invalid ticket rather
            // than by an exception.
            dto.setCheckNo(et.getBarcode() + "0");
            assertEquals("无效票", tktOrderInfoBiz.checkTicket(dto).get(0).getTktModelName());
        } finally {
            sync.setParamValue(syncModel);
            sysParamBiz.update(sync);
        }
    }

    @Test
    void counterSaleOfTwoModelsInEitherOrderAndPresaleIssueBarcodesOnTheSellersInvoices() {
        // Same window sale with the one-ticket items first and then last; each pass seeds a new
        // fixture, so invoices start at 0001 again.
        for (boolean oneFirst : new boolean[] { true, false }) {
            Fx f = seed(0, "3", true);
            TktTicketModel all = model(f, 2, f.detail.getStartDate());
            // Window sale leaves pay status 1, order status 0 and sale type 0.
            OrderInfo o = sold(f, all, tktOrderEnterService.saveOrderSupply(saleParams(f, "F"), saleItems(f, all, oneFirst)), "1");
            assertEquals("0", o.getOrderStatus(), "待支付");
            assertEquals("0", o.getSaleType());
        }

        // 预售：明日游玩，售出即已付款；先核对售票员在本窗口景区的发票库存
        Fx f = seed(1, "3", true);
        TktTicketModel all = model(f, 2, f.detail.getStartDate());
        // Presale stock for the window's park and the invoice type, with 3 left to match the 3
        // barcodes to issue.
        TktStoStockCount stock = new TktStoStockCount();
        stock.setCorpCode(CORP);
        stock.setParkId(f.pos.getParkId());
        stock.setTicketTypeCode(f.invoices.get(0).getTicketTypeCode());
        stock.setLeftCount(3L);
        tktStoStockCountBiz.insert(stock);
        // Presale leaves pay status 3, order status 5 and sale type 1.
        OrderInfo o = sold(f, all, tktOrderEnterService.savePreOrder(saleParams(f, "T"), saleItems(f, all, true)), "3");
        assertEquals("5", o.getOrderStatus());
        assertEquals("1", o.getSaleType());
    }

    @Test
    void kioskAndAgentIssuePrintBarcodesOnTheSellersInvoicesOnce() {
        // 自助机取明日的票
        Fx kiosk = seed(1, "3", true);
        // The kiosk path takes person row IDs as a comma list, here both persons of the order.
        String ids = kiosk.persons.stream().map(p -> p.getId().toString()).collect(Collectors.joining(","));
        Supplier<List<TradeBarcodeVo>> machine = () -> tktOrderEnterService.machinePickupTicket(ids, kiosk.pos.getMacAddr(),
                kiosk.seller.getId(), "自助机取票");
        printed(kiosk, machine.get());
        // The same call again fails because the first pickup finished the order.
        assertEquals("订单非成功状态不能换票，订单状态：完结订单", message(machine::get));

        // 旅行社订单
        Fx agent = seed(0, "3", true);
        // Account type 2 with the seller as operator sets the order up for the agent pickup path.
        agent.order.setAccountType("2");
        agent.order.setOperatorId(agent.seller.getId());
        orderInfoBiz.update(agent.order);
        Supplier<List<TradeBarcodeVo>> issue = () -> tktOrderEnterService.vAndInAgentGetTicket(agent.order.getId(), 2,
                agent.pos.getMacAddr(), agent.seller.getId(), "旅行社取票");
        printed(agent, issue.get());
        // A second agent pickup finds no person left unpicked, so it fails on that rule and not on
        // the order status.
        assertEquals("没有可取票的实名制信息", message(issue::get));
    }
}
