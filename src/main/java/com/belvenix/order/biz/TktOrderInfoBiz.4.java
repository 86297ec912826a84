package com.belvenix.order.biz;

import com.google.common.collect.Lists;
import com.belvenix.check.dto.CheckModelDto;
import com.belvenix.common.enums.pwb.CheckTicketTypeEnum;
import com.belvenix.common.enums.sysparam.SysParamEnum;
import com.belvenix.common.util.Assert;
import com.belvenix.core.annotation.EnumBool;
import com.belvenix.icCard.biz.IcCheckdetailBiz;
import com.belvenix.icCard.biz.TktIdentityTypeBiz;
import com.belvenix.icCard.entity.IcCheckdetail;
import com.belvenix.icCard.entity.TktIdentityType;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderDetailModel;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.TktOrderLog;
import com.belvenix.pwb.biz.TktCheckParkBiz;
import com.belvenix.pwb.biz.TktCheckedDtlBiz;
import com.belvenix.pwb.biz.TktParkZoneBiz;
import com.belvenix.pwb.biz.TktTicketModelBiz;
import com.belvenix.pwb.entity.TktCheckPark;
import com.belvenix.pwb.entity.TktCheckedDtl;
import com.belvenix.pwb.entity.TktParkGate;
import com.belvenix.pwb.entity.TktParkZone;
import com.belvenix.pwb.entity.TktTicketModel;
import com.belvenix.pwb.entity.TktTradeBarcode;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TktOrderInfoBiz {

    private static final Logger log = LoggerFactory.getLogger(TktOrderInfoBiz.class);

    @Autowired
    private TktParkZoneBiz tktParkZoneBiz;
    @Autowired
    private TktCheckedDtlBiz tktCheckedDtlBiz;
    @Autowired
    private TktTradeBarcodeBiz tktTradeBarcodeBiz;
    @Autowired
    private TktOrderLogBiz tktOrderLogBiz;
    @Autowired
    private TktTicketModelBiz tktTicketModelBiz;
    @Autowired
    private OrderDetailBiz orderDetailBiz;
    @Autowired
    private OrderInfoBiz orderInfoBiz;
    @Autowired
    private IcCheckdetailBiz icCheckdetailBiz;
    @Autowired
    private TktCheckParkBiz tktCheckParkBiz;

    @Autowired
    private TktIdentityTypeBiz tktIdentityTypeBiz;

    /**
     * 保存IC卡检票明细
     */
    private void handleCheckParkCardCode(String certNo, TktParkZone tktParkZone , TktParkGate gate ) {
        // Each call saves one IC check entry with a count of 1. The card id is fixed at 0, so the
        // entry is tied to the certificate number and not to a card record.
        IcCheckdetail icCheckdetail = new IcCheckdetail();
        icCheckdetail.setIccardId(0L);
        icCheckdetail.setGuiderName("游客");
        icCheckdetail.setCheckType(CheckTicketTypeEnum.ICCARD_BARCODE.value());
        icCheckdetail.setCardType(CheckTicketTypeEnum.ICCARD_SHIMIN_TYPE.value()); // 市民卡
        icCheckdetail.setCertNo(certNo);
        icCheckdetail.setCheckCount(1L);
        icCheckdetail.setParkId(tktParkZone.getId());
        icCheckdetail.setParkName(tktParkZone.getParkName());
        icCheckdetail.setGateNo(gate.getGateNo());
        icCheckdetail.setGateIp(gate.getGateIp());
        icCheckdetailBiz.save(icCheckdetail);
    }

    /**
     * Employee tickets have no order or barcode record, so only the gate, the barcode and fixed
     * counts of 1 are stored.
     */
    private void handleCheckEmployeeTicket(String checkNo, Long parkZoneId, TktParkGate gate) {
        TktCheckedDtl tktCheckedDtl = new TktCheckedDtl();
        tktCheckedDtl.setServiceCode(gate.getServiceCode());
        tktCheckedDtl.setCheckType("2");
        tktCheckedDtl.setRateName("员工票");
        tktCheckedDtl.setBarcode(checkNo); // 员工票条码
        tktCheckedDtl.setCheckCount(1L);
        tktCheckedDtl.setUserCount(1L);
        // Concatenation turns the zone id into text, so 12 becomes "12", and a null id is stored
        // as the text "null".
        tktCheckedDtl.setParkCode(parkZoneId + "");
        tktCheckedDtl.setUseTime(new Date());
        tktCheckedDtl.setGateNo(gate.getGateNo());
        tktCheckedDtl.setGateIp(gate.getGateIp());
        tktCheckedDtl.setReenterFlag(EnumBool.FALSE.value); // 二次入园标志 否
        tktCheckedDtl.setRefundFlag(EnumBool.FALSE.value); //退票标志 否
        tktCheckedDtlBiz.save(tktCheckedDtl);
    }

    private void handleCheckLNKTicket(String checkNo, Long parkZoneId, TktParkGate gate) {
        TktCheckedDtl tktCheckedDtl = new TktCheckedDtl();
        tktCheckedDtl.setServiceCode(gate.getServiceCode());
        tktCheckedDtl.setCheckType("2");
        tktCheckedDtl.setRateName("老年卡");
        tktCheckedDtl.setBarcode(checkNo); // 老年卡证件号
        // The elder card's certificate number is stored both as the barcode and as the cert
        // number.
        tktCheckedDtl.setCertNo(checkNo);
        tktCheckedDtl.setCheckCount(1L);
        tktCheckedDtl.setUserCount(1L);
        tktCheckedDtl.setParkCode(parkZoneId + "");
        tktCheckedDtl.setUseTime(new Date());
        tktCheckedDtl.setGateNo(gate.getGateNo());
        tktCheckedDtl.setGateIp(gate.getGateIp());
        tktCheckedDtl.setReenterFlag(EnumBool.FALSE.value); // 二次入园标志 否
        tktCheckedDtl.setRefundFlag(EnumBool.FALSE.value); //退票标志 否
        tktCheckedDtlBiz.save(tktCheckedDtl);
    }

    /**
     * 闸机检票：gateCheckType 为空时按 "0" 处理。
     * "0" 按条码id直接检票；其他值按订单遍历各明细下可检的条码逐一检票。
     */
    private void wtHandleCheck(String checkNo, String barId, TktParkZone parkZone, String checktype, String gateno, String gateip, String gateCheckType, String guiderName) {
        // A blank gateCheckType is treated as "0", the direct check by barcode id. Any other
        // value, even an unknown one, takes the order-wide path.
        if (StringUtils.isBlank(gateCheckType)) {
            gateCheckType = "0";
        }
        CheckModelDto checkModelDto = null;
        if ("0".equals(gateCheckType)) {
            // barId must be a numeric string. A null or non-numeric value makes parseLong throw
            // before any check happens.
            TktTradeBarcode tktTradeBarcode = tktTradeBarcodeBiz.get(Long.parseLong(barId));
            handleTlvCheck(tktTradeBarcode.getBarcode(), barId+"", parkZone.getParkCode(), CheckTicketTypeEnum.BARCODE_DTO.value(), gateno, gateip, "1");
        }else {
            // The order is found through the scanned check number, and every detail of that order
            // is examined against this zone.
            OrderInfo orderInfo = orderInfoBiz.getOrderByCheckNo(checkNo);
            Assert.isNull(orderInfo, "通过checkNo查询orderInfo为空");
            List<OrderDetail> orderDetails = orderDetailBiz.listByOrderNo(orderInfo.getOrderNo());
            Assert.isTrue(orderDetails == null || orderDetails.size() <= 0, "通过orderNo:" + orderInfo.getOrderNo() + " 查询orderDetails信息为空");
            for(OrderDetail orderDetail: orderDetails){
                Long modelId = orderDetail.getModelId();
                TktTicketModel tktTicketModel = tktTicketModelBiz.get(modelId);
                // Every order detail needs an existing ticket model. A blank park list means the
                // detail is never checked at a gate.
                String checkParkList = tktTicketModel.getCheckParkList();
                if (StringUtils.isNotBlank(checkParkList)) {
                    String[] split = checkParkList.split(",");
                    List<String> parkList = Lists.newArrayList(split);
                    // Park ids are matched as exact strings after splitting on commas. With
                    // "3,5,12", zone 5 matches but zone 1 does not, and an entry written as " 5"
                    // with a space would not match 5.
                    if (parkList.contains(parkZone.getId() + "")) {
                        // Only barcodes returned by getByOrderDetailIdAndNotPrint are considered.
                        // An empty result skips the detail.
                        List<TktTradeBarcode> barCodes = tktTradeBarcodeBiz.getByOrderDetailIdAndNotPrint(orderDetail.getId());
                        if (barCodes != null && barCodes.size() > 0) {
                            for (TktTradeBarcode barCode : barCodes) {
                                String barcode = barCode.getBarcode();
                                log.info("===========遍历barCdoe:{}", barcode);
                                // A barcode goes to handleTlvCheck only if it has an identity
                                // record for this zone, a ticket model for its rate code and a
                                // check-park record. If any of these is missing, the barcode is
                                // skipped without an error.
                                TktIdentityType tktIdentityType = tktIdentityTypeBiz.getByCheckNo(barcode, parkZone.getId());
                                if (tktIdentityType != null) {
                                    log.info("===========barCode存在身份特殊记录:{}", barcode);
                                    TktTicketModel model = tktTicketModelBiz.getByRateCode(barCode.getRateCode());
                                    if (model != null) {
                                        log.info("===========barCode存在票型:{}", barcode);
                                        log.info("===========barCode票型和闸机可检票型一致");
                                        TktCheckPark tktCheckPark = tktCheckParkBiz.getByBarIdAndParkId(barcode, parkZone.getId());
                                        if (tktCheckPark != null) {
                                            log.info("===========barCode存在检票辅助记录:{}", barcode);
                                            handleTlvCheck(barcode, barCode.getId() + "", parkZone.getParkCode(), CheckTicketTypeEnum.BARCODE_DTO.value(), gateno, gateip, "1");
                                            // The loop goes on to the next barcode, so every
                                            // barcode of the order that qualifies for this zone is
                                            // checked in a single pass.
                                            continue;
                                        }else {
                                            log.info("===========不可用循环下一个条码");
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private void oldWtHandleCheck(String checkNo, String barId, TktParkZone parkZone, String checktype, String gateno, String gateip, String guiderName) {
        OrderInfo orderInfo = orderInfoBiz.getOrderByCheckNo(checkNo);
        Assert.isNull(orderInfo, "通过checkNo查询orderInfo为空");
        List<OrderDetail> orderDetails = orderDetailBiz.listByOrderNo(orderInfo.getOrderNo());
        Assert.isTrue(orderDetails == null || orderDetails.size() <= 0, "通过orderNo:" + orderInfo.getOrderNo() + " 查询orderDetails信息为空");
        for(OrderDetail orderDetail: orderDetails){
            Long modelId = orderDetail.getModelId();
            TktTicketModel tktTicketModel = tktTicketModelBiz.get(modelId);
            String checkParkList = tktTicketModel.getCheckParkList();
            if (StringUtils.isNotBlank(checkParkList)) {
                String[] split = checkParkList.split(",");
                List<String> parkList = Lists.newArrayList(split);
                if (parkList.contains(parkZone.getId() + "")) {
                    List<TktTradeBarcode> barCodes = tktTradeBarcodeBiz.getByOrderDetailIdAndNotPrint(orderDetail.getId());
                    if (barCodes != null && barCodes.size() > 0) {
                        for (TktTradeBarcode barCode : barCodes) {
                            String barcode = barCode.getBarcode();
                            log.info("===========遍历barCdoe:{}", barcode);
                            TktIdentityType tktIdentityType = tktIdentityTypeBiz.getByCheckNo(barcode, parkZone.getId());
                            if (tktIdentityType != null) {
                                log.info("===========barCode存在身份特殊记录:{}", barcode);
                                TktTicketModel model = tktTicketModelBiz.getByRateCode(barCode.getRateCode());
                                if (model != null) {
                                    log.info("===========barCode存在票型:{}", barcode);
                                    log.info("===========barCode票型和闸机可检票型一致");
                                    TktCheckPark tktCheckPark = tktCheckParkBiz.getByBarIdAndParkId(barcode, parkZone.getId());
                                    if (tktCheckPark != null) {
                                        log.info("===========barCode存在检票辅助记录:{}", barcode);
                                        handleTlvCheck(barcode, barCode.getId() + "", parkZone.getParkCode(), CheckTicketTypeEnum.BARCODE_DTO.value(), gateno, gateip, "1");
                                        // This returns after the first barcode that qualifies, so
                                        // at most one barcode is checked per call, even when the
                                        // order has several.
                                        return;
                                    }else {
                                        log.info("===========不可用循环下一个条码");
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Builds the row without saving it, so the caller has to persist it. The check count is 1 per
     * pass, while the user count is copied from the barcode.
     */
    private TktCheckedDtl buildTktCheckedDtl(TktTradeBarcode bar, String checktype, Long parkZoneId, TktParkGate gate, String ticketKind) {
        // The order detail is loaded only to read its ticket class at the end. A barcode whose
        // detail cannot be found fails there.
        OrderDetail orderDetail = orderDetailBiz.get(bar.getOrderDetailId()); // 目的获取orderDetail的类型值
        TktCheckedDtl tktCheckedDtl = new TktCheckedDtl();
        tktCheckedDtl.setOrderId(bar.getOrderId());
        tktCheckedDtl.setServiceCode(bar.getServiceCode());
        tktCheckedDtl.setCheckType(checktype);
        tktCheckedDtl.setTicketId(bar.getTicketId());
        tktCheckedDtl.setRateCode(bar.getRateCode());
        tktCheckedDtl.setRateName(bar.getRateName());
        tktCheckedDtl.setBarcode(bar.getBarcode());
        tktCheckedDtl.setValidCode(bar.getValidCode());
        tktCheckedDtl.setCertNo(bar.getCertNo());
        tktCheckedDtl.setTicketModelPrice(bar.getTicketModelPrice());
        tktCheckedDtl.setCheckCount(1L);
        tktCheckedDtl.setUserCount(bar.getUserCount());
        tktCheckedDtl.setParkCode(parkZoneId + "");
        tktCheckedDtl.setUseTime(new Date());
        tktCheckedDtl.setGateNo(gate.getGateNo());
        tktCheckedDtl.setGateIp(gate.getGateIp());
        tktCheckedDtl.setReenterFlag(EnumBool.FALSE.value); // 二次入园标志 否
        tktCheckedDtl.setRefundFlag(EnumBool.FALSE.value); //退票标志 否
        tktCheckedDtl.setBarcodeId(bar.getId());
        tktCheckedDtl.setTicketModelKind(ticketKind);
        tktCheckedDtl.setTicketTypeFlag(orderDetail.getTicketClass());
        return tktCheckedDtl;
    }



    /**
     * 構建tktOrderLog并插入表
     */
    private void insertTktOrderLog(OrderInfo order, OrderDetail orderDetail, OrderDetailModel m, TktParkGate gate) {
        // The local name log hides the class logger for the rest of this method, so log here
        // always means the TktOrderLog row. Each call records one gate pass: the amount is fixed
        // at 1 and the trade type is gate ticket check.
        TktOrderLog log = new TktOrderLog();
        log.setServiceCode(orderDetail.getCorpCode());
        log.setOrderId(orderDetail.getOrderId());
        log.setTradeType(SysParamEnum.TRADE_TYPE2_4.getKey()); // 交易类型 闸机验票
        log.setTicketId(orderDetail.getModelId());
        log.setRateCode(orderDetail.getRateCode());
        log.setRateName(orderDetail.getRateName());
        log.setTicketModelPrice(orderDetail.getPrice());
        log.setAmount(1L); // 数量
        log.setPaySum(m.getExplainSum());
        log.setPayGateway(order.getPayType());
        log.setRemark("闸机检票");
        // accountType must hold a numeric string. A blank or non-numeric value throws here, before
        // the row is inserted.
        log.setTicketTypeFlag(Long.parseLong(order.getAccountType()));
        log.setBalanceFlag(EnumBool.FALSE.value);
        log.setTransNo(order.getOrderNo());
        // If the gate's zone is not found, the park name and park id stay unset and the row is
        // still inserted.
        TktParkZone tktParkZone = tktParkZoneBiz.get(gate.getParkZoneId().longValue());
        if(tktParkZone != null){
            log.setParkName(tktParkZone.getParkName());
            log.setParkId(tktParkZone.getParkId());
        }
        // 通过ratecode 得到票型种类
        TktTicketModel ticket = tktTicketModelBiz.getByRateCode(orderDetail.getRateCode());
        String ticketModelKind = ticket.getTicketKind();
        log.setTicketModelKind(ticketModelKind);
        String ticketKindName  = "";
        if(SysParamEnum.TICKET_CINEMA_TYPE_0.getKey().equals(ticketModelKind)) {
            ticketKindName = SysParamEnum.TICKET_CINEMA_TYPE_0.getValue();
        } else if(SysParamEnum.TICKET_CINEMA_TYPE_1.getKey().equals(ticketModelKind))  {
            ticketKindName = SysParamEnum.TICKET_CINEMA_TYPE_1.getValue();
        } else if(SysParamEnum.TICKET_CINEMA_TYPE_2.getKey().equals(ticketModelKind))  {
            ticketKindName = SysParamEnum.TICKET_CINEMA_TYPE_2.getValue();
        } else if(SysParamEnum.TICKET_CINEMA_TYPE_3.getKey().equals(ticketModelKind))  {
            ticketKindName = SysParamEnum.TICKET_CINEMA_TYPE_3.getValue();
        } else if(SysParamEnum.TICKET_CINEMA_TYPE_4.getKey().equals(ticketModelKind))  {
            ticketKindName = SysParamEnum.TICKET_CINEMA_TYPE_4.getValue();
        } else if(SysParamEnum.TICKET_CINEMA_TYPE_5.getKey().equals(ticketModelKind))  {
            ticketKindName = SysParamEnum.TICKET_CINEMA_TYPE_5.getValue();
        }
        // ticketKindName stays an empty string when the kind matches none of the six cinema type
        // keys.
        log.setTicketKindName(ticketKindName);
        log.setWayType(order.getWayType());
        tktOrderLogBiz.insert(log); // 插入闸机处理过后的流水记录
    }


}
