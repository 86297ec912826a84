/*
 * Runs the gate-side ticket check for a scenic zone in two steps. First, checkTicket turns a
 * scanned barcode, certificate or e-commerce order number into OrderDetailCloudTerminalVO rows,
 * where useflag "0" marks a checkable barcode. Then handleTlvCheck or handleCloudTerminalCheck
 * records the entry. Both steps go through zone and gate lookups, identity records, barcode trade
 * records and per-zone check-park counters, and the VO builders share changeToUseFlag for the
 * status code. Numbers starting with "ET" are checked against a remote west-zone service over HTTP
 * and the local checked-detail history. A Redis key "checkTicket:" plus barcode holds the claiming
 * gate number during the query and is deleted by the handle methods, and a check-status row
 * inserted by checkTicket is updated at the end of handleTlvCheck.
 */
package com.belvenix.order.biz;

import com.google.common.collect.Lists;
import com.belvenix.check.dto.CheckModelDto;
import com.belvenix.common.enums.WayTypeEnum;
import com.belvenix.common.enums.order.OrderCheckStatusEnum;
import com.belvenix.common.enums.order.OrderStatusEnum;
import com.belvenix.common.enums.order.PrintFlagEnum;
import com.belvenix.common.enums.pwb.CheckTicketTypeEnum;
import com.belvenix.common.enums.sysparam.SysParamEnum;
import com.belvenix.common.util.Assert;
import com.belvenix.core.annotation.EnumBool;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.dto.check.TradeDivSendDto;
import com.belvenix.gate.api.OrderToEsbService;
import com.belvenix.icCard.biz.TktIdentityTypeBiz;
import com.belvenix.icCard.entity.TktIdentityType;
import com.belvenix.order.entity.OrderCheck;
import com.belvenix.order.entity.OrderCheckLog;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.OrderOptLog;
import com.belvenix.order.entity.TktOrderLog;
import com.belvenix.order.enums.IdentityTypeEnums;
import com.belvenix.order.handler.TicketHandler;
import com.belvenix.order.vo.OrderDetailCloudTerminalVO;
import com.belvenix.pwb.biz.TktCheckParkBiz;
import com.belvenix.pwb.biz.TktCheckStatusLogBiz;
import com.belvenix.pwb.biz.TktCheckedDtlBiz;
import com.belvenix.pwb.biz.TktLimitUseDateBiz;
import com.belvenix.pwb.biz.TktParkGateBiz;
import com.belvenix.pwb.biz.TktParkZoneBiz;
import com.belvenix.pwb.biz.TktRecheckDetailBiz;
import com.belvenix.pwb.biz.TktTicketModelBiz;
import com.belvenix.pwb.biz.TktWebFaceInfoBiz;
import com.belvenix.pwb.dto.CheckTicketDTO;
import com.belvenix.pwb.entity.TktCheckPark;
import com.belvenix.pwb.entity.TktCheckedDtl;
import com.belvenix.pwb.entity.TktParkGate;
import com.belvenix.pwb.entity.TktParkZone;
import com.belvenix.pwb.entity.TktRecheckDetail;
import com.belvenix.pwb.entity.TktTicketModel;
import com.belvenix.pwb.entity.TktTradeBarcode;
import com.belvenix.sys.param.biz.SysParamBiz;
import com.xiaoleilu.hutool.date.DateUtil;
import cn.hutool.http.HttpUtil;
import com.xiaoleilu.hutool.json.JSONObject;
import com.xiaoleilu.hutool.json.JSONUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class CloudTerminalTktOrderInfoBiz {

    private static final Logger log = LoggerFactory.getLogger(CloudTerminalTktOrderInfoBiz.class);

    private static final String BARCODE_TYPE = "1";

    private static final String CARD_NUM_TYPE = "2";

    private static final String PHONE_TYPE = "3";

    private static final String ORDER_NO_TYPE = "4";

    private static final String AUXILIARY_CODE_TYPE = "5";

    /**
     * Value of OrderDetail.createBy that handleCloudTerminalCheck singles out. For such details a
     * check sets checkNum to needCheckNum and zeroes leftAmount and leftCheckNum, except
     * leftCheckNum for the configured rate code. It also writes a TktOrderLog and skips the trade
     * division request.
     */
    private static final String ESB = "esb";


    @Autowired
    private TktLimitUseDateBiz tktLimitUseDateBiz;

    @Autowired
    private OrderToEsbService orderToEsbService;

    @Autowired
    private TicketHandler ticketHandler;

    @Autowired
    private TktOrderLogBiz tktOrderLogBiz;

    @Autowired
    private TktTradeBarcodeBiz tktTradeBarcodeBiz;

    @Autowired
    private TktRecheckDetailBiz tktRecheckDetailBiz;

    @Autowired
    private TktTicketModelBiz tktTicketModelBiz;

    @Autowired
    private TktParkZoneBiz tktParkZoneBiz;

    @Autowired
    private TktParkGateBiz tktParkGateBiz;

    @Autowired
    private OrderDetailModelBiz orderDetailModelBiz;

    @Autowired
    private TktWebFaceInfoBiz tktWebFaceInfoBiz;

    @Autowired
    private OrderOptLogBiz orderOptLogBiz;

    @Autowired
    private OrderInfoBiz orderInfoBiz;

    @Autowired
    private OrderDetailBiz orderDetailBiz;

    /**
     * Used as a short per-barcode claim: checkTicket stores the scanning gate number under
     * "checkTicket:" plus the barcode with setIfAbsent, and the handle methods delete that key
     * after the barcode record is updated.
     */
    @Autowired
    private RedisTemplate redisTemplate;


    @Autowired
    private TktCheckParkBiz tktCheckParkBiz;

    @Autowired
    private SysParamBiz sysParamBiz;

    @Autowired
    private TktIdentityTypeBiz tktIdentityTypeBiz;

    @Autowired
    private TktCheckedDtlBiz tktCheckedDtlBiz;

    @Autowired
    private OrderCheckBiz orderCheckBiz;

    @Autowired
    private OrderCheckLogBiz orderCheckLogBiz;

    @Autowired
    private TktCheckStatusLogBiz tktCheckStatusLogBiz;



    /**
     * 闸机查票，返回可检票的条码信息
     * @param checkTicketDTO
     * @return
     */
    @Transactional(rollbackFor = Exception.class)
    public List<OrderDetailCloudTerminalVO> checkTicket(CheckTicketDTO checkTicketDTO) {

        // Holds one VO per barcode found for the scan. The e-commerce branch replaces it with the
        // list from checkByCheckNo or checkAllByCheckNo. An empty list at the end goes to the
        // "当前景点只能检预约票" assertion instead of a status log.
        List<OrderDetailCloudTerminalVO> orderDetailCloudTerminalVOList=new ArrayList<>();

        // 查询景区
        TktParkZone parkZone = tktParkZoneBiz.getByCode(checkTicketDTO.getParkCode());

        // The zone is looked up by park code, and its numeric id keys the identity, check-park and
        // park-list lookups below, so the not-found message for the park code is given here before
        // the name is read.
        Assert.isNull(parkZone, "景区未找到" + checkTicketDTO.getParkCode());

        log.info("景区名称:{}", parkZone.getParkName());

        //查询通道
        TktParkGate gate = new TktParkGate();

        gate.setGateNo(checkTicketDTO.getGateNo());

        // A gate number is not unique across zones, so every gate with this number is fetched and
        // the one in this zone is picked below; an empty result is reported with both the gate
        // number and the gate IP.
        List<TktParkGate> gateList = tktParkGateBiz.list(gate);

        Assert.isTrue(gateList == null || gateList.size() == 0
                , "通道未找到gateno=" + checkTicketDTO.getGateNo() + ",ip=" + checkTicketDTO.getGateIp());

        // Picks the gate whose parkZoneId equals the zone id; if several match, the last one wins.
        // If none match, gate stays the probe object with only gateNo set and a null id, which the
        // assertion after the log reports as not belonging to this park. Example: gate "G1" exists
        // in zones 3 and 5; a request for zone 5 picks the zone 5 row.
        for (TktParkGate tktParkGate : gateList) {
            if(tktParkGate.getParkZoneId().equals(parkZone.getId())){
                gate=tktParkGate;
            }
        }

        log.info("通道名称:{}", gate.getGateName());
        Assert.isNull(gate.getId(),"该通道"+checkTicketDTO.getGateNo()+",不属于此景区"+checkTicketDTO.getParkCode());

//检票状态
        String checkSubscribeStatus = sysParamBiz.getParamValue(SysParamEnum.CHECK_SUBSCRIBE_STATUS.getKey());

        String checkType = checkTicketDTO.getCheckType();

        if (StringUtils.isBlank(checkSubscribeStatus)) {
            checkSubscribeStatus = "T";
        }

        //东西区互通类型判断
        if (StringUtils.isNotBlank(checkTicketDTO.getCheckNo())
                &&checkTicketDTO.getCheckNo().startsWith("ET")) {
            OrderDetailCloudTerminalVO orderDetailCloudTerminalVO=this.checkWestTicket(checkTicketDTO,parkZone);
            // checkWestTicket sets useflag "3" in four cases: a zone already entered, a zone
            // outside the configured model's park list, a failed remote reply or a zero remote
            // count. In each case the rate name is overwritten so the terminal shows "无效票".
            if("3".equals(orderDetailCloudTerminalVO.getUseflag())){
                orderDetailCloudTerminalVO.setRateName("无效票");
            }
            return Lists.newArrayList(orderDetailCloudTerminalVO);
        }



        if (SysParamEnum.BASE_STATUS_FALSE.getKey().equals(checkSubscribeStatus)) {
        }

        // One check number can map to several identity records for the zone, such as a certificate
        // number linked to several barcodes, and each record is examined in the loop below.
        List<TktIdentityType> tktIdentityTypes = tktIdentityTypeBiz.getByCheckNos(checkTicketDTO.getCheckNo(), parkZone.getId());

        if (tktIdentityTypes == null || tktIdentityTypes.size() == 0) {

            //如果条码未查询到,且当前查票类型为条码查询,则查询是否为电商订单
            if (CheckTicketTypeEnum.BARCODE_DTO.value().equals(checkType)) {

                if (checkTicketDTO.getCheckNo().contains("WT")) {
                    log.info("===========电商查票开始");

                    // A blank gate checkType is treated as "0". With "0", checkable barcodes are
                    // listed one by one through checkByCheckNo; any other value lists them for
                    // whole-order checking through checkAllByCheckNo.
                    String gateCheckType = gate.getCheckType();

                    if (StringUtils.isBlank(gateCheckType)) {
                        gateCheckType = "0";

                    }

                    OrderDetailCloudTerminalVO orderDetailCloudTerminalVO=null;


                if("0".equals(gateCheckType)){
                  orderDetailCloudTerminalVOList = checkByCheckNo(checkTicketDTO, parkZone, gate);
                }else {
                    orderDetailCloudTerminalVOList= checkAllByCheckNo(checkTicketDTO,parkZone,gate);

                }

                } else {
                    Assert.isTrue(true,"无效的证件,无法检票");
                    log.info("无效的证件,无法检票");
                }
            }

        } else {
            // Only identity records of the BARCODE or WEB temp types are considered; records of
            // other types are skipped without error.
            for (TktIdentityType tktIdentityType : tktIdentityTypes) {
                boolean webFlag = false;
                if (!(IdentityTypeEnums.BARCODE.getKey().equals(tktIdentityType.getTempType())||IdentityTypeEnums.WEB.getKey().equals(tktIdentityType.getTempType()))) {
                    continue;
                }

                log.info("================条码查票开始,条码号:{}", tktIdentityType.getBarCode());

                // webFlag is raised only for a certificate-number scan matched to a WEB identity.
                // It gives the VO id a "WT" prefix, which handleTlvCheck strips again before
                // parsing the barcode id.
                if (CheckTicketTypeEnum.CERTNO_DTO.value().equals(checkType)) {

                    if(IdentityTypeEnums.WEB.getKey().equals(tktIdentityType.getTempType())){
                        log.info("================该条码是电商身份证,身份证号:{}",checkTicketDTO.getCheckNo());
                        webFlag=true;
                    }

                }

                // setIfAbsent returns true only when this call created the key, so hasKey is true
                // when an earlier scan already claimed the barcode. A claim by the same gate lets
                // the query go on; a claim by another gate is passed with the lock message
                // "请稍后再试,该条码已锁定".
                String redisKey = "checkTicket:" + tktIdentityType.getBarCode();

                Boolean hasKey = !Boolean.TRUE.equals(redisTemplate.opsForValue().setIfAbsent(redisKey, gate.getGateNo()));


                if (hasKey) {
                    String gateNo = (String) redisTemplate.opsForValue().get(redisKey);

                    if (!gate.getGateNo().equals(gateNo)) {
                        Assert.isTrue(true, "请稍后再试,该条码已锁定");
                    }
                } else {
                    // The 30-second expiry is set only when the key is newly created. A claim left
                    // by a scan that never reaches a handle method clears itself, and repeated
                    // scans from the same gate do not extend it.
                    redisTemplate.expire(redisKey, 30L, TimeUnit.SECONDS);

                }


                // The barcode trade record links the identity's barcode to its ticket model, order
                // and enabled flag, all of which are read by the checks that follow.
                TktTradeBarcode barTrade = tktTradeBarcodeBiz.getByBarcode(tktIdentityType.getBarCode());

                Assert.isNull(barTrade, "此条形码/身份证交易未找到" + checkTicketDTO.getCheckNo());

                TktTicketModel tktTicketModel = tktTicketModelBiz.get(barTrade.getTicketId());

                Assert.isNull(tktTicketModel, "票型未找到id=" + barTrade.getTicketId());

                // The ticket-kind mismatch message goes with the case where the model's kind
                // differs from the gate's kind and the request names a kind; a blank requested
                // kind accepts every model kind.
                Assert.isFalse
                        (tktTicketModel.getTicketKind().equals(checkTicketDTO.getTicketKind()) || StringUtils.isBlank(checkTicketDTO.getTicketKind())
                                , "条码票型和闸机可检票型不符合");

                // verifyCheckSubScribe returns false only in one case: the reservation-only switch
                // is on, the park code is in the configured list, and the rate code differs from
                // the configured one. That case aborts the whole query.
                Boolean verifyFlag = this.verifyCheckSubScribe(tktTicketModel.getRateCode(), checkTicketDTO.getParkCode());

                //满足条件才能进行检票
                if (!verifyFlag) {
                     throw new BusinessException("该景点只能刷预约票");
                }


                //判断该订单id有没有查询到订单
                OrderInfo orderInfo = orderInfoBiz.get(barTrade.getOrderId());

                if (null == orderInfo) {
                    log.info("订单{}未找到", barTrade.getOrderId());
                    throw new BusinessException("订单未找到" + barTrade.getOrderId());
                }

                if (OrderStatusEnum.ORDER_LOCK.getKey().equals(orderInfo.getOrderStatus())) {
                    log.info("订单已锁定，订单号{}，订单状态{}", orderInfo.getOrderNo(), orderInfo.getOrderStatus());
                    throw new BusinessException("订单已锁定" + orderInfo.getOrderStatus());
                }

                if (OrderStatusEnum.ORDER_PAY_OVER.getKey().equals(orderInfo.getOrderStatus())) {
                    log.info("失败订单，订单号{}，订单状态{}", orderInfo.getOrderNo(), orderInfo.getOrderStatus());
                    throw new BusinessException("无效订单" + orderInfo.getOrderStatus());
                }

                if (SysParamEnum.TKT_BARCODE_ENABLED_F.getKey().equals(barTrade.getEnabledFlag())) {

                    throw new BusinessException("此条码" + barTrade.getBarcode() + "已失效");
                }

                // A missing check-park row means this barcode has no counter for the zone, so it
                // is left out of the result without an error; only barcodes with a row get a VO.
                TktCheckPark tktCheckPark = tktCheckParkBiz.getByBarIdAndParkId(barTrade.getBarcode(), parkZone.getId());

                if (null != tktCheckPark) {
                    OrderDetailCloudTerminalVO orderDetailCloudTerminalVO = buildCheckModelDto(barTrade, tktTicketModel, parkZone, gate, checkTicketDTO, tktIdentityType, tktCheckPark, orderInfo);
                     if (webFlag) {
                        orderDetailCloudTerminalVO.setId("WT"+orderDetailCloudTerminalVO.getId());
                    }
                    orderDetailCloudTerminalVOList.add(orderDetailCloudTerminalVO);
                }
            }
        }

         // Only the first VO decides the check-status log. When its useflag is "0", a row keyed by
         // the scanned number, VO id, check type, gate and park is inserted; handleTlvCheck later
         // updates it through updateCheckStatus with the same number, type, park and gate.
         if (null != orderDetailCloudTerminalVOList&&orderDetailCloudTerminalVOList.size()>0) {
             OrderDetailCloudTerminalVO orderDetailCloudTerminalVO = orderDetailCloudTerminalVOList.get(0);
             String useflag = orderDetailCloudTerminalVO.getUseflag();

             if ("0".equals(useflag)) {
                 tktCheckStatusLogBiz.insertCheckStatus(checkTicketDTO.getCheckNo(),orderDetailCloudTerminalVO.getId(),checkTicketDTO.getCheckType(),checkTicketDTO.getGateNo(),checkTicketDTO.getGateIp(),checkTicketDTO.getParkCode(),parkZone.getServiceCode());
             }
         }else {
              Assert.isTrue(true,"当前景点只能检预约票");
         }
        return orderDetailCloudTerminalVOList;
    }

    /**
     * 云终端按订单详情检票
     */
    @Transactional(rollbackFor = Exception.class)
    public void handleCloudTerminalCheck(String checkNo, String barId, String parkCode, String gateNo, String gateIp, Integer count, Long orderDetaiId) {

        // Checks count persons in against one order detail: it bounds count by the detail's
        // barcodes, then walks the zone's check-park rows and spends count across them, one
        // checked-detail row per barcode. Unlike checkTicket, it takes the first gate with this
        // number without comparing zones, and the first zone listed for the park code.
        TktParkGate gate = new TktParkGate();

        gate.setGateNo(gateNo);

        List<TktParkGate> gateList = tktParkGateBiz.list(gate);

        if (gateList == null || gateList.size() == 0) {

            throw new BusinessException("通道未找到gateno=" + gateNo + ",ip=" + gateIp);
        }
        gate = gateList.get(0);


        //处理指定景区的票
        TktParkZone zone = new TktParkZone();

        zone.setParkCode(parkCode);

        List<TktParkZone> zoneList = tktParkZoneBiz.list(zone);

        if (zoneList == null || zoneList.size() == 0) {
            throw new BusinessException("景点不存在");
        }
        zone = zoneList.get(0);

        Date checkTime=new Date();


        OrderDetail orderDetail = orderDetailBiz.get(orderDetaiId);

        Assert.isNull(orderDetail,"订单不存在");

        TktTradeBarcode tktTradeBarcode=new TktTradeBarcode();
        tktTradeBarcode.setOrderDetailId(orderDetail.getId());

        log.info("订单详细id{}编号{}",orderDetail.getId(),orderDetail.getOrderDetailNo());

        List<TktTradeBarcode> tktTradeBarcodeList = tktTradeBarcodeBiz.list(tktTradeBarcode);

        List<TktCheckPark> tktCheckParkList=new ArrayList<>();

        // Sum of userCount over every barcode of the detail; a count above this total is rejected.
        // Example: barcodes with userCount 2 and 3 give 5, so count 6 fails.
        Long totalTradeBarcodeCount= tktTradeBarcodeList.stream().mapToLong(TktTradeBarcode::getUserCount).sum();

        log.info("编码数{},总人数{}",tktTradeBarcodeList.size(),totalTradeBarcodeCount);
        // webFlag here means the detail's createBy equals ESB, not that the identity is WEB type.
        Boolean  webFlag=orderDetail.getCreateBy().equals(ESB);

        if (totalTradeBarcodeCount<count) {
            throw new BusinessException("检票数量大于可检票人数");
        }

        Long leftCheckCount=0L;

        for (TktTradeBarcode tktTradeBarcodeItem : tktTradeBarcodeList) {
            TktCheckPark tktCheckPark = tktCheckParkBiz.getByBarIdAndParkId(tktTradeBarcodeItem.getBarcode(), zone.getId());

            // Every barcode of the detail must have a check-park row for this zone, and a missing
            // row stops the request before anything is written.
            Assert.isNull(tktCheckPark,"检票门票辅助表不存在");
            //剩余可检数量
            leftCheckCount += tktTradeBarcodeItem.getUserCount()-(tktCheckPark.getCheckNum()*tktTradeBarcodeItem.getUserCount());
            log.info("检票景点ID{},剩余数量{}",tktCheckPark.getId(),leftCheckCount);


            tktCheckParkList.add(tktCheckPark);
        }



        // Maps barcode text to its trade record so each check-park row can find it; when two
        // records share a barcode, the first one is kept.
        Map<String, TktTradeBarcode> tktTradeBarcodeMap = tktTradeBarcodeList.stream().collect(Collectors.toMap(tktTradeBarcode1 -> tktTradeBarcode1.getBarcode(), tktTradeBarcode1 -> tktTradeBarcode1, (v1, v2) -> v1));

        // A second bound: count may not exceed the persons left by the formula above, even when it
        // fits within the detail's total.
        if (leftCheckCount<count  ) {
            throw new BusinessException("剩余可检数量大于可检票人数");
        }

        // Spends count across the rows in list order. Each row takes thisParkLeftCount, which is
        // userCount minus cuseNum. The checked-detail records the smaller of count and that
        // figure, and count then drops by that figure or to zero. Example: count 5 with rows of
        // userCount 3 and 4 and cuseNum 0: the first records 3 and leaves 2, the second records 2
        // and leaves 0, and the loop stops.
        for (TktCheckPark tktCheckPark : tktCheckParkList) {

            if(count<=0){
                break;
            }
            TktTradeBarcode bar = tktTradeBarcodeMap.get(tktCheckPark.getBarcode());


            Long thisParkLeftCount=bar.getUserCount()-tktCheckPark.getCuseNum();

            // On first use the barcode gets its used flag and both check times, and the zone id is
            // appended to checkedParkList without duplicates: "3,5" becomes "3,5,7" for zone 7 and
            // stays "3,5" for zone 5. An already used barcode only moves lastCheckTime and gets a
            // re-entry record carrying cuseNum.
            if(!bar.getUesedFlag().equals(EnumBool.TRUE.value)) {

                bar.setUesedFlag(EnumBool.TRUE.value);
                bar.setFirstCheckTime(checkTime);
                bar.setLastCheckTime(checkTime);

                String checkedParkList = bar.getCheckedParkList();

                Long id = zone.getId();

                //判断门票的逗号字符串是否存在
                if (StringUtils.isNotBlank(checkedParkList)) {

                    log.info("检票前景点{}",checkedParkList.toString());
                    String[] split = checkedParkList.split(",");
                    ArrayList<String> strings = Lists.newArrayList(split);


                    if (!strings.contains(id + "")) {
                        bar.setCheckedParkList(checkedParkList + "," + id);

                    }
                } else {
                    bar.setCheckedParkList(id + "");

                }
                log.info("检票后景点{}",bar.getCheckedParkList().toString());
            }else {

                bar.setLastCheckTime(checkTime);
                // 把 recheck 值插入到重入表
                TktRecheckDetail recheckDetail = new TktRecheckDetail();
                recheckDetail.setCheckType(CheckTicketTypeEnum.BARCODE.value());
                recheckDetail.setServiceCode(zone.getServiceCode());
                recheckDetail.setBarcode(bar.getBarcode());
                recheckDetail.setCheckCount(tktCheckPark.getCuseNum());
                recheckDetail.setParkCode(parkCode);
                recheckDetail.setUseTime(new Date());
                recheckDetail.setGateNo(gateNo);
                recheckDetail.setGateIp(gateIp);
                tktRecheckDetailBiz.insert(recheckDetail);
            }

            TktTicketModel model = tktTicketModelBiz.getByRateCode(bar.getRateCode());

            String ticketKind = model == null ? "" : model.getTicketKind();

            // Check type "01" marks this path in the checked-detail row; the row's userCount is
            // replaced right after with this row's share of count.
            TktCheckedDtl tktCheckedDtl = buildTktCheckedDtl(bar, "01", zone.getId(), gate ,ticketKind);


            tktCheckedDtl.setUserCount(count > thisParkLeftCount ? thisParkLeftCount : count);

            TktCheckedDtl newTktCheckedDtl = tktCheckedDtlBiz.save(tktCheckedDtl);




            // CHECK_F3_RATE_CODE, with a built-in default when blank, names a rate code whose
            // leftCheckNum is never reduced here; changeToUseFlag likewise treats that rate code
            // as checkable.
            String rateCode = sysParamBiz.getParamValue(SysParamEnum.CHECK_F3_RATE_CODE.getKey());

            if (StringUtils.isBlank(rateCode)) {
                rateCode = "1684";
            }

            // ESB details use up the whole row at once: checkNum jumps to needCheckNum and
            // leftCheckNum goes to 0. Other details add one check and take one from leftCheckNum
            // per row, whatever the person count. firstCheckTime is set only while checkNum is
            // still 0.
            if(orderDetail.getCreateBy().equals(ESB)){
                if (tktCheckPark.getCheckNum() == 0) {
                    tktCheckPark.setFirstCheckTime(new Date());
                }
                tktCheckPark.setLastCheckTime(new Date());
                tktCheckPark.setCheckNum(tktCheckPark.getNeedCheckNum());

                if (model == null || !rateCode.equals(model.getRateCode())) {
                    tktCheckPark.setLeftCheckNum(0L);

                }
            } else {
                if (tktCheckPark.getCheckNum() == 0) {
                    tktCheckPark.setFirstCheckTime(new Date());
                }
                tktCheckPark.setLastCheckTime(new Date());
                tktCheckPark.setCheckNum(tktCheckPark.getCheckNum() + 1);

                if (model == null || !rateCode.equals(model.getRateCode())) {
                    tktCheckPark.setLeftCheckNum(tktCheckPark.getLeftCheckNum() - 1);
                }
            }

            tktCheckParkBiz.update(tktCheckPark);

            TktIdentityType tktIdentityType = tktIdentityTypeBiz.getByCheckNo(bar.getBarcode(), zone.getId());

            // When this zone's counter is spent, leftCheckNum is summed over the barcode's
            // check-park rows in all zones, and the identity record is marked unavailable only
            // when that total is 0 or less. Example: 0 here and 2 in another zone gives 2, so the
            // identity stays usable.
            if (tktCheckPark.getLeftCheckNum() <= 0) {

                Long totalLeftCount=0L;

                List<TktCheckPark> tktcheckParks=tktCheckParkBiz.getTktCheckParkInfo(bar.getBarcode());

                if (tktcheckParks !=null&&tktcheckParks.size()>0) {

                    for (TktCheckPark tktcheckPark : tktcheckParks) {
                        totalLeftCount+=tktcheckPark.getLeftCheckNum();
                    }
                }

                if(totalLeftCount<=0) {
                    tktIdentityType.setAvailableFalg(0L);
                    tktIdentityTypeBiz.update(tktIdentityType);
                }
            }

            tktTradeBarcodeBiz.update(bar);

            String redisKey = "checkTicket:" + bar.getBarcode();

            // Releases the claim set by checkTicket, so another gate can query this barcode at
            // once instead of waiting for the 30-second expiry.
            redisTemplate.delete(redisKey);

            // This sits inside the loop, so the detail is reduced once per processed row: by 1
            // when printType is "1", otherwise by cuseNum. ESB details then override this with
            // checkAmount equal to amount and leftAmount 0.
            if("1".equals(orderDetail.getPrintType())){
                orderDetail.setLeftAmount(orderDetail.getLeftAmount()-1L);
            }else{
                orderDetail.setLeftAmount(orderDetail.getLeftAmount() - tktCheckPark.getCuseNum());

            }
            if(orderDetail.getCreateBy().equals(ESB)){
                orderDetail.setCheckAmount(orderDetail.getAmount());
                orderDetail.setLeftAmount(0L);
            }
            orderDetailBiz.update(orderDetail);

            //更新订单
            OrderInfo orderInfo = orderInfoBiz.get(orderDetail.getOrderId());

            // When every barcode of the order is printed, the order becomes fully checked and
            // finished; otherwise it is marked as partly out and still checking.
            boolean allPrint = tktTradeBarcodeBiz.isAllPrinted(orderInfo.getId());

            if (allPrint) {
                // 如果已出票
                orderInfo.setPrintFlag(PrintFlagEnum.GetOutTicket.getKey());
                orderInfo.setCheckStatus(OrderCheckStatusEnum.CHECKED.getKey());
                orderInfo.setOrderStatus(OrderStatusEnum.ORDER_FINSHED.getKey());
            } else {
                //如果未出票且已经进入过景点
                orderInfo.setPrintFlag(PrintFlagEnum.PartOutTicket.getKey());
                orderInfo.setCheckStatus(OrderCheckStatusEnum.CHECKING.getKey());
            }

            orderInfoBiz.update(orderInfo);

            // 更新检票信息
            OrderCheck orderCheck = orderCheckBiz.getByOrderDetailId(bar.getOrderDetailId());

            // The order-check counter moves only for unprinted barcodes whose order-check record
            // is waiting or checking. Each such pass adds one check and a log row with
            // needCheckNum and checkNum both 1, keyed by the barcode id.
            if (orderCheck != null && EnumBool.FALSE.value.equals(bar.getPrintFlag())) {
                if ((orderCheck.getCheckStatus().equals(OrderCheckStatusEnum.WAIT_CHECK.getKey()) || orderCheck.getCheckStatus().equals(OrderCheckStatusEnum.CHECKING.getKey()))) {

                    orderCheck.setCheckNum(orderCheck.getCheckNum() + 1);

                    orderCheckBiz.update(orderCheck);

                    OrderCheckLog orderCheckLog = new OrderCheckLog();
                    orderCheckLog.setOrderNo(orderDetail.getOrderNo());
                    orderCheckLog.setOrderDetailNo(orderDetail.getOrderDetailNo());
                    orderCheckLog.setOrderCheckId(orderCheck.getId());
                    orderCheckLog.setCheckNo(bar.getId().toString());
                    orderCheckLog.setNeedCheckNum(1L);
                    orderCheckLog.setCheckNum(1L);
                    orderCheckLog.setCheckTime(checkTime);
                    orderCheckLog.setCheckStatus(OrderCheckStatusEnum.CHECKED.getKey());
                    orderCheckLog.setCheckType("1");
                    orderCheckLog.setReceiveMsg("闸机检票,barcode: " + bar.getBarcode());
                    orderCheckLogBiz.insert(orderCheckLog);
                }
            }


            // ESB details also get a TktOrderLog of trade type "4", built from the order, the zone
            // and the barcode's ticket model, with ticketClass parsed as a long.
            if (orderDetail.getCreateBy().equals(ESB)) {
                TktOrderLog tktOrderLog = new TktOrderLog();
                tktOrderLog.setTradeType("4");
                tktOrderLog.setOrderId(orderInfo.getId());
                tktOrderLog.setAmount(orderDetail.getAmount());
                tktOrderLog.setPayGateway(orderInfo.getWayType());
                tktOrderLog.setPaySum(orderInfo.getFinalPaySum());
                tktOrderLog.setServiceCode(zone.getServiceCode());
                tktOrderLog.setTicketId(model.getId());
                tktOrderLog.setRateCode(model.getRateCode());
                tktOrderLog.setRateName(model.getRateName());
                tktOrderLog.setParkCode(zone.getParkCode());
                tktOrderLog.setTicketKindName(model.getTicketKind());
                tktOrderLog.setParkName(zone.getParkName());
                tktOrderLog.setParkId(zone.getId());
                tktOrderLog.setTicketModelPrice(orderDetail.getPrice());
                tktOrderLog.setTicketTypeFlag(Long.parseLong(model.getTicketClass()));
                tktOrderLog.setWayType(orderInfo.getWayType());
                tktOrderLogBiz.insert(tktOrderLog);
            }

            log.info("保存订单检票轨迹，检票条码：{}", bar.getBarcode());

            OrderOptLog optLog=new OrderOptLog();
            optLog.setOrdId(orderInfo.getId());
            optLog.setOrderNo(orderInfo.getOrderNo());
            optLog.setOrderType(orderInfo.getOrderType());
            optLog.setAccountType(orderInfo.getAccountType());
            optLog.setAccountId(orderInfo.getBuyerId());
            optLog.setAccountName(orderInfo.getBuyerName());
            optLog.setTitle("闸机检票");
            optLog.setContent("订单号检票核销："+orderInfo.getOrderNo()+",检票景点:"+zone.getParkName()+",检票条码:"+bar.getBarcode());
            optLog.setLogTime(new Date());
            orderOptLogBiz.save(optLog);

            // A trade division request for this barcode and gate is sent unless the barcode's
            // divFlag is already "T" or the detail came from ESB.
            if (!"T".equals(bar.getDivFlag())&& !webFlag) {
                TradeDivSendDto tradeDivSendDto = new TradeDivSendDto();
                tradeDivSendDto.setBarId(bar.getId());
                tradeDivSendDto.setGateNo(gateNo);
                tktTradeBarcodeBiz.tradeDiv(tradeDivSendDto);
            }

            //联票任务上传
            String cardNos="";

            if ((IdentityTypeEnums.BARCODE.getKey().equals(tktIdentityType.getTempType())||IdentityTypeEnums.WEB.getKey().equals(tktIdentityType.getTempType())) && StringUtils.isNotBlank(tktIdentityType.getCardNum())) {
               //从实名制表取数
                List<String> bars=new ArrayList<>();
                bars.add(bar.getBarcode());

                Map<String, Object> linkDetailMap = tktTradeBarcodeBiz.getLinkManDetail(bars);

                if (linkDetailMap!=null) {
                    cardNos = linkDetailMap.get("card").toString();
                    log.info("实名制表 cardNos:{}",cardNos);

                }
            }


            // Only orders with the ZYB way type are reported through offlineCheckOrder.
            // Whole-order gates (checkType "1") report needCheckNum persons and other gates report
            // cuseNum, both with the checked-detail's use time formatted to the second.
            if (WayTypeEnum.ZYB.getKey().equals(orderInfo.getWayType())){
                log.info("=========开始检票上传");
                if ("1".equals(gate.getCheckType()) ) {
                    orderToEsbService.offlineCheckOrder(zone.getId(),gate.getGateNo(), DateUtil.format(newTktCheckedDtl.getUseTime(),"yyyy-MM-dd HH:mm:ss"),orderDetail.getId(),tktCheckPark.getNeedCheckNum(),cardNos);
                    log.info("=========检票上传结束");
                } else {
                    orderToEsbService.offlineCheckOrder(zone.getId(),gate.getGateNo(), DateUtil.format(newTktCheckedDtl.getUseTime(),"yyyy-MM-dd HH:mm:ss"),orderDetail.getId(),tktCheckPark.getCuseNum(),cardNos);
                    log.info("=========检票上传结束");
                }

            }

            // thisParkLeftCount is a Long and count an Integer, so the remainder is narrowed with
            // intValue.
            count  = count>thisParkLeftCount ? count-thisParkLeftCount.intValue() : 0;
        }

    }

    /**
     * Copies the barcode's ticket, order, price and certificate fields into a new checked-detail
     * row. The row gets checkCount 1, reenter and refund flags FALSE, and userCount from the
     * barcode, which callers may overwrite. The order detail is read again only for its ticket
     * class.
     */
    private TktCheckedDtl buildTktCheckedDtl(TktTradeBarcode bar, String checktype, Long zoneId, TktParkGate gate ,String ticketKind) {

        OrderDetail orderDetail = orderDetailBiz.get(bar.getOrderDetailId());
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
        // parkCode holds the zone id as text rather than the park code; checkWestTicket's history
        // lookup passes the zone id in the same form.
        tktCheckedDtl.setParkCode(zoneId + "");
        tktCheckedDtl.setUseTime(new Date());
        tktCheckedDtl.setGateNo(gate.getGateNo());
        tktCheckedDtl.setGateIp(gate.getGateIp());
        tktCheckedDtl.setReenterFlag(EnumBool.FALSE.value);
        tktCheckedDtl.setRefundFlag(EnumBool.FALSE.value);
        tktCheckedDtl.setBarcodeId(bar.getId());
        tktCheckedDtl.setTicketModelKind(ticketKind);
        tktCheckedDtl.setTicketTypeFlag(orderDetail.getTicketClass());

        return tktCheckedDtl;
    }


    /**
     * Builds the VO for an "ET" number from a remote west-zone query. The configured
     * SYNC_MODEL_CODE must name an existing ticket model, and that model's checkParkList decides
     * which zones accept these tickets.
     */
    private OrderDetailCloudTerminalVO checkWestTicket(CheckTicketDTO checkTicketDTO, TktParkZone parkZone) {
        String syncModelCode = sysParamBiz.getParamValue(SysParamEnum.SYNC_MODEL_CODE.getKey());
        if ("".equals(syncModelCode)) {
            throw new BusinessException("东西区互通票型编码未配置");
        }

        TktTicketModel ticketModel = tktTicketModelBiz.getByRateCode(syncModelCode);

        if (null==ticketModel) {
            throw new BusinessException(syncModelCode+"票型不存在");

        }
        OrderDetailCloudTerminalVO orderDetailCloudTerminalVO=new OrderDetailCloudTerminalVO();

        // Any checked-detail row for this number in this zone, such as one written by
        // handleCheckWestTicket, makes the ticket invalid here, so each zone admits an "ET" number
        // once.
        List<TktCheckedDtl> checkTicketHistory = tktCheckedDtlBiz.getCheckTicketHistory(checkTicketDTO.getCheckNo(), parkZone.getId() + "");

        if (checkTicketHistory != null && checkTicketHistory.size() > 0) {
            log.info("东西区互通票====该景点有检票记录");
            orderDetailCloudTerminalVO.setUseflag("3");
            return orderDetailCloudTerminalVO;
        }
         String checkParkList = ticketModel.getCheckParkList();

                    // With a blank checkParkList no branch runs and the VO comes back with no
                    // useflag; a list without this zone id gives "3".
                    if (StringUtils.isNotBlank(checkParkList)) {
                        String[] split = checkParkList.split(",");
                        ArrayList<String> strings = Lists.newArrayList(split);

                        if (strings.contains(parkZone.getId() + "")) {
                            log.info("东西区互通票====检票景点可以用");
                            String paramValue = sysParamBiz.getParamValue(SysParamEnum.WEST_TICKETIP_URL.getKey());
                            // The remote service receives a form body with METHOD=getTicketInfo
                            // and the barcode; a reply counts as success only when its SUCCESS
                            // field equals the string "True".
                            String returnParam = HttpUtil.post(paramValue, "METHOD=getTicketInfo&barCode=" + checkTicketDTO.getCheckNo());
                            JSONObject jsonObject = JSONUtil.parseObj(returnParam);
                            log.info("==================查询西区票:{},data:{}", returnParam, jsonObject.get("DATA"));

                            Object success = jsonObject.get("SUCCESS");
                            if ("True".equals(success)) {
                                log.info("东西区互通票====查询西区返回票信息成功");
                                String data = jsonObject.get("DATA").toString();
                                // DATA is expected as a one-element array, so every square bracket
                                // is stripped to leave a single object:
                                // [{"barCode":"X","checkCount":"2"}] becomes
                                // {"barCode":"X","checkCount":"2"}. checkCount arrives as a string
                                // and is parsed to a long.
                                data = data.replaceAll("\\[", "");
                                data = data.replaceAll("\\]", "");
                                JSONObject dataObject = JSONUtil.parseObj(data);
                                String barCode = (String) dataObject.get("barCode");
                                String rateName = (String) dataObject.get("rateName");
                                Long checkCount = Long.parseLong((String) dataObject.get("checkCount"));
                                if (checkCount>0) {
                                    log.info("东西区互通票====checkCount>0");
                                    // The id "west" is what handleTlvCheck looks for to route the
                                    // check to handleCheckWestTicket. Amount and useTime both
                                    // carry the remote count, the validity window runs today from
                                    // getTodayZero to getTodayTwelve, and the price is zero.
                                    orderDetailCloudTerminalVO.setId("west");
                                    orderDetailCloudTerminalVO.setRateName(rateName);
                                    orderDetailCloudTerminalVO.setUseflag("0");
                                    orderDetailCloudTerminalVO.setStartDate(DateUtil.format(new Date(com.belvenix.common.util.DateUtil.getTodayZero()), "yyyy-MM-dd HH:mm:ss"));
                                    orderDetailCloudTerminalVO.setEndDate(DateUtil.format(new Date(com.belvenix.common.util.DateUtil.getTodayTwelve()), "yyyy-MM-dd HH:mm:ss"));
                                    orderDetailCloudTerminalVO.setBarcode(barCode);
                                    orderDetailCloudTerminalVO.setAmount(checkCount+"");
                                    orderDetailCloudTerminalVO.setUseTime(checkCount+"");
                                    orderDetailCloudTerminalVO.setPaySum(new BigDecimal(0.0));

                                }else {
                                    orderDetailCloudTerminalVO.setUseflag("3");
                                }

                            }else {
                                orderDetailCloudTerminalVO.setUseflag("3");

                            }


                        } else {
                            orderDetailCloudTerminalVO.setUseflag("3");
                        }


                    }


        return orderDetailCloudTerminalVO;
    }


    /**
     * 按检票号逐条码查询可检的电商票
     */
    private List<OrderDetailCloudTerminalVO> checkByCheckNo(CheckTicketDTO checkTicketDTO, TktParkZone parkZone, TktParkGate gate) {

        // Walks the order found by the check number. A detail qualifies when its model's
        // checkParkList holds this zone id and verifyCheckSubScribe accepts the detail's rate
        // code. Each of its unprinted barcodes then needs an identity record for the zone, a model
        // for its own rate code with a matching kind, and a check-park row. Only VOs with useflag
        // "0" are returned.
        List<OrderDetailCloudTerminalVO> orderDetailCloudTerminalVOList = new ArrayList<>();
        //1.查询orderInfo
        OrderInfo orderInfo = orderInfoBiz.getOrderByCheckNo(checkTicketDTO.getCheckNo());

        Assert.isNull(orderInfo, "通过checkNo查询orderInfo为空");

        //2.查询orderDetail
        List<OrderDetail> orderDetails = orderDetailBiz.listByOrderNo(orderInfo.getOrderNo());

        Assert.isTrue((orderDetails == null || orderDetails.size() <= 0)
                , "通过orderNo:" + orderInfo.getOrderNo() + " 查询orderDetails信息为空");

        OrderDetailCloudTerminalVO orderDetailCloudTerminalVO = null;
        TktTradeBarcode tktTradeBarcode = new TktTradeBarcode();


        TktTicketModel model = new TktTicketModel();
        //3.判断订单详情
        for (OrderDetail orderDetail : orderDetails) {
            //查询当前景区编码是否属于当前订单的景点
            Long modelId = orderDetail.getModelId();
            TktTicketModel tktTicketModel = tktTicketModelBiz.get(modelId);
            String checkParkList = tktTicketModel.getCheckParkList();
            if (StringUtils.isNotBlank(checkParkList)) {
                String[] split = checkParkList.split(",");
                ArrayList<String> parkList = Lists.newArrayList(split);
                if (parkList.contains(parkZone.getId() + "")) {
                    //4.查询一个订单详情的未打印的条码
                    List<TktTradeBarcode> barCodes = tktTradeBarcodeBiz.getByOrderDetailIdAndNotPrint(orderDetail.getId());
                    Boolean verifyFlag = this.verifyCheckSubScribe(tktTicketModel.getRateCode(), checkTicketDTO.getParkCode());
                    //满足条件才能进行检票
                    if (verifyFlag) {
                        if (barCodes != null && barCodes.size() > 0) {
                            for (TktTradeBarcode barCode : barCodes) {
                                String barcode = barCode.getBarcode();
                                log.info("===========遍历barCdoe:{}", barcode);
                                //查询条码是否在身份特殊表存在
                                TktIdentityType tktIdentityType = tktIdentityTypeBiz.getByCheckNo(barcode, parkZone.getId());
                                if (tktIdentityType == null) {
                                    continue;
                                }
                                log.info("===========barCode存在身份特殊记录:{}", barcode);
                                //匹配票型
                                model = tktTicketModelBiz.getByRateCode(barCode.getRateCode());
                                if (model == null) {
                                    continue;
                                }
                                log.info("===========barCode存在票型:{}", barcode);
                                // Skips the barcode when its model's kind differs from the gate's
                                // requested kind; a blank requested kind lets every kind through.
                                if (!model.getTicketKind().equals(checkTicketDTO.getTicketKind()) && !StringUtils.isBlank(checkTicketDTO.getTicketKind())) {
                                    continue;
                                }
                                log.info("===========barCode票型和闸机可检票型一致");
                                //查询检票门票辅助表
                                TktCheckPark tktCheckPark = tktCheckParkBiz.getByBarIdAndParkId(barcode, parkZone.getId());
                                if (tktCheckPark != null) {
                                    log.info("===========barCode存在检票辅助记录:{}", barcode);
                                    // The detail's ticket model is passed in, not the barcode's
                                    // own model, so the price, the pickup flag and the rate code
                                    // used by changeToUseFlag come from the detail's model.
                                    orderDetailCloudTerminalVO = buildWtCheckModelDto(barCode, tktTicketModel, parkZone, gate, checkTicketDTO, tktIdentityType, tktCheckPark, orderInfo);
                                    if ("0".equals(orderDetailCloudTerminalVO.getUseflag())) {
                                        log.info("===========检票号可用");
                                        log.info("===========使用人数：{}", orderDetailCloudTerminalVO.getAmount());
                                        orderDetailCloudTerminalVOList.add(orderDetailCloudTerminalVO);
                                    } else {
                                        log.info("===========不可用循环下一个条码,不可用条码:{},不可用useFlag:{}", barCode.getBarcode(), orderDetailCloudTerminalVO.getUseflag());

                                    }
                                }
                            }
                        }

                    }else {
                        continue;
                    }
                }
            }
        }

        return orderDetailCloudTerminalVOList;
    }

    /**
     * 一次检完全部可以检的票
     * @param checkTicketDTO
     * @param parkZone
     * @param gate
     * @return
     */
    private List<OrderDetailCloudTerminalVO> checkAllByCheckNo(CheckTicketDTO checkTicketDTO, TktParkZone parkZone, TktParkGate gate) {

        // Follows the same walk as checkByCheckNo, for whole-order gates, with three differences.
        // verifyCheckSubScribe is asked per barcode after the check-park lookup, the VO comes from
        // buildAllWtCheckModelDto, and the person counts of accepted VOs are summed into userCount
        // for the log.
        List<OrderDetailCloudTerminalVO> orderDetailCloudTerminalVOList = new ArrayList<>();
        //1.查询orderInfo
        OrderInfo orderInfo = orderInfoBiz.getOrderByCheckNo(checkTicketDTO.getCheckNo());

        Assert.isNull(orderInfo, "通过checkNo查询orderInfo为空");

        //2.查询orderDetail
        List<OrderDetail> orderDetails = orderDetailBiz.listByOrderNo(orderInfo.getOrderNo());

        Assert.isTrue((orderDetails == null || orderDetails.size() <= 0)
                , "通过orderNo:" + orderInfo.getOrderNo() + " 查询orderDetails信息为空");

        OrderDetailCloudTerminalVO orderDetailCloudTerminalVO = null;
        TktTradeBarcode tktTradeBarcode = new TktTradeBarcode();
        TktTicketModel model = new TktTicketModel();

        long userCount=0L;

        //3.判断订单详情
        for (OrderDetail orderDetail : orderDetails) {
            //查询当前景区编码是否属于当前订单的景点
            Long modelId = orderDetail.getModelId();
            TktTicketModel tktTicketModel = tktTicketModelBiz.get(modelId);
            String checkParkList = tktTicketModel.getCheckParkList();
            if (StringUtils.isNotBlank(checkParkList)) {
                String[] split = checkParkList.split(",");
                ArrayList<String> parkList = Lists.newArrayList(split);
                if (parkList.contains(parkZone.getId() + "")) {
                    //4.查询一个订单详情的未打印的条码
                    List<TktTradeBarcode> barCodes = tktTradeBarcodeBiz.getByOrderDetailIdAndNotPrint(orderDetail.getId());
                    if (barCodes != null && barCodes.size() > 0) {
                        for (TktTradeBarcode barCode : barCodes) {
                            String barcode = barCode.getBarcode();
                            log.info("===========遍历barCdoe:{}", barcode);
                            //查询条码是否在身份特殊表存在
                            TktIdentityType tktIdentityType = tktIdentityTypeBiz.getByCheckNo(barcode, parkZone.getId());
                            if (tktIdentityType == null) {
                                continue;
                            }
                            log.info("===========barCode存在身份特殊记录:{}", barcode);
                            //匹配票型
                            model = tktTicketModelBiz.getByRateCode(barCode.getRateCode());
                            if (model == null) {
                                continue;
                            }
                            log.info("===========barCode存在票型:{}", barcode);
                            if (!model.getTicketKind().equals(checkTicketDTO.getTicketKind()) && !StringUtils.isBlank(checkTicketDTO.getTicketKind())) {
                                continue;
                            }
                            log.info("===========barCode票型和闸机可检票型一致");


                            //查询检票门票辅助表
                            TktCheckPark tktCheckPark = tktCheckParkBiz.getByBarIdAndParkId(barcode, parkZone.getId());
                            Boolean verifyFlag = this.verifyCheckSubScribe(tktTicketModel.getRateCode(), checkTicketDTO.getParkCode());

                            //满足条件才能进行检票
                            if (!verifyFlag) {
                                continue;
                            }

                            if (tktCheckPark != null) {
                                log.info("===========barCode存在检票辅助记录:{}", barcode);
                                orderDetailCloudTerminalVO = buildAllWtCheckModelDto
                                        (barCode, tktTicketModel, parkZone, gate, checkTicketDTO, tktIdentityType, tktCheckPark, orderInfo);
                                if ("0".equals(orderDetailCloudTerminalVO.getUseflag())) {
                                    log.info("===========检票号可用");
                                    // useTime of an accepted VO holds leftCheckNum times cuseNum
                                    // when leftCheckNum is positive, and it is parsed here as a
                                    // number of persons.
                                    userCount+=Long.parseLong(orderDetailCloudTerminalVO.getUseTime());
                                    log.info("===========使用人数：{}", userCount);
                                    orderDetailCloudTerminalVOList.add(orderDetailCloudTerminalVO);
                                }
                            } else {
                                log.info("===========不可用循环下一个条码,不可用条码:{},不可用useFlag:{}", barCode.getBarcode(), orderDetailCloudTerminalVO == null ? null : orderDetailCloudTerminalVO.getUseflag());

                            }
                        }
                    }
                }
            }
        }

        tktTradeBarcodeBiz.getWebFaceNum(orderInfo.getId());

        return orderDetailCloudTerminalVOList;
    }



    private OrderDetailCloudTerminalVO buildWtCheckModelDto(TktTradeBarcode barTrade, TktTicketModel model, TktParkZone parkZone, TktParkGate gate, CheckTicketDTO checkTicketDTO, TktIdentityType tktIdentityType, TktCheckPark tktCheckPark, OrderInfo orderInfo) {

        // amount is the zone's remaining check count and useTime the persons it covers,
        // leftCheckNum times cuseNum. Example: leftCheckNum 2 and cuseNum 3 give amount "2" and
        // useTime "6". A null cuseNum is first set to 1 on the passed check-park object; that
        // change is not saved here.
        OrderDetailCloudTerminalVO orderDetailCloudTerminalVO = new OrderDetailCloudTerminalVO();

        orderDetailCloudTerminalVO.setId(barTrade.getId().toString());
        orderDetailCloudTerminalVO.setRateName(barTrade.getRateName());
        orderDetailCloudTerminalVO.setUseflag(this.changeToUseFlag(barTrade, parkZone.getId(), checkTicketDTO.getCheckType(), model.getPickupFlag(), model));
        orderDetailCloudTerminalVO.setStartDate(DateUtil.format(barTrade.getBeginTime(), "yyyy-MM-dd HH:mm:ss"));
        orderDetailCloudTerminalVO.setEndDate(DateUtil.format(barTrade.getEndTime(), "yyyy-MM-dd HH:mm:ss"));
        orderDetailCloudTerminalVO.setBarcode(barTrade.getBarcode());
        orderDetailCloudTerminalVO.setPaySum(model.getPrice());



            List<OrderDetail> details = orderDetailBiz.listByOrderNo(orderInfo.getOrderNo());
            if (details != null && !details.isEmpty()) {
                if (tktCheckPark.getCuseNum()==null) {
                    tktCheckPark.setCuseNum(1L);
                }

                orderDetailCloudTerminalVO.setAmount(tktCheckPark.getLeftCheckNum()+"");
                orderDetailCloudTerminalVO.setUseTime(tktCheckPark.getLeftCheckNum() * tktCheckPark.getCuseNum()+"");
                log.info("使用人数:{}", tktCheckPark.getCuseNum());



            }

            Long userCount = tktCheckPark.getCuseNum();

            tktTradeBarcodeBiz.getWebFaceNum(orderInfo.getId());

        orderDetailCloudTerminalVO.setBarcode(barTrade.getBarcode());

            log.info("电商检票条码:{},使用人数:{}", checkTicketDTO.getCheckNo(), userCount);




        return orderDetailCloudTerminalVO;
    }


    private String changeToUseFlag(TktTradeBarcode bar, Long zoneId, String checktype, String modelPickFlag, TktTicketModel model) {

        // Later rules overwrite earlier ones, so the last rule that matches decides. In order:
        // unused gives "0"; the configured rate code gives "0"; a used barcode gives "0" with
        // leftCheckNum above 0, else "2"; refunded gives "1"; enabled but not yet begun gives "3";
        // enabled but ended gives "4"; a date rejected by validUseDate gives "3"; check type "2"
        // with pickup flag PICKUP_FLAG_1 gives "6". Example: used, 0 left, refunded and ended
        // gives "4". Callers accept only "0".
        String flag = "";
        if (EnumBool.FALSE.value.equals(bar.getUesedFlag())) {
            flag = "0";
        }
        String rateCode = sysParamBiz.getParamValue(SysParamEnum.CHECK_F3_RATE_CODE.getKey());

        if (StringUtils.isBlank(rateCode)) {
            rateCode = "1684";
        }
        //指定票型不按剩余次数判断
        if (rateCode.equals(model.getRateCode())) {
            flag = "0";
        } else if (EnumBool.TRUE.value.equals(bar.getUesedFlag())) {

            // The used branch reads the zone's check-park row again by barcode and zone id rather
            // than taking it from the caller.
            TktCheckPark tktCheckPark = tktCheckParkBiz.getByBarIdAndParkId(bar.getBarcode(), zoneId);
            if (tktCheckPark.getLeftCheckNum() > 0) {
                flag = "0";
            } else {
                flag = "2";
            }
        }
        if (EnumBool.TRUE.value.equals(bar.getRefundFlag())) {
            flag = "1";
        }
        if (EnumBool.TRUE.value.equals(bar.getEnabledFlag()) && new Date().before(bar.getBeginTime())) {
            flag = "3";
        }
        if (EnumBool.TRUE.value.equals(bar.getEnabledFlag()) && new Date().after(bar.getEndTime())) {
            flag = "4";
        }
        Date firstDate=new Date(com.belvenix.common.util.DateUtil.getTodayZero()) ;
        Date lastDate=new Date(com.belvenix.common.util.DateUtil.getTodayTwelve()) ;

        try {
            // validUseDate gets today's range, from getTodayZero to getTodayTwelve, formatted to
            // the second. A BusinessException from it is logged and turned into flag "3" instead
            // of ending the query.
            ticketHandler.validUseDate(model.getRateCode(), com.belvenix.common.util.DateUtil.format(firstDate,"yyyy-MM-dd HH:mm:ss"),com.belvenix.common.util.DateUtil.format(lastDate,"yyyy-MM-dd HH:mm:ss"));
        } catch (BusinessException businessException) {
            log.info("=============检票时间限制:{}",businessException.getMessage());
            flag="3";
        }

        if (EnumBool.TRUE.value.equals(model.getLimitUseTime())) {
            tktLimitUseDateBiz.getLimits(model.getId());

        }
        if ("2".equals(checktype) && SysParamEnum.PICKUP_FLAG_1.getKey().equals(modelPickFlag)) {
            flag = "6";
        }
        return flag;
    }


    private OrderDetailCloudTerminalVO buildAllWtCheckModelDto(TktTradeBarcode barTrade, TktTicketModel model, TktParkZone parkZone, TktParkGate gate, CheckTicketDTO checkTicketDTO, TktIdentityType tktIdentityType, TktCheckPark tktCheckPark, OrderInfo orderInfo) {

        // Built for whole-order gates; useTime first holds the first check time when one exists.
        // With leftCheckNum above 0, amount and useTime become the remaining checks and
        // leftCheckNum times cuseNum. Otherwise amount is "1" and useTime keeps the date text or
        // stays unset. Example: leftCheckNum 0 after a first check gives amount "1" and a date in
        // useTime.
        OrderDetailCloudTerminalVO dto = new OrderDetailCloudTerminalVO();
        dto.setId(barTrade.getId().toString());
        dto.setRateName(barTrade.getRateName());
        dto.setPaySum(model.getPrice());
        dto.setUseflag(this.changeToUseFlag(barTrade, parkZone.getId(), checkTicketDTO.getCheckType(), model.getPickupFlag(), model));
        dto.setBarcode(barTrade.getBarcode());
        dto.setStartDate(DateUtil.format(barTrade.getBeginTime(), "yyyy-MM-dd HH:mm:ss"));
        dto.setEndDate(DateUtil.format(barTrade.getEndTime(), "yyyy-MM-dd HH:mm:ss"));
        dto.setBarcode(barTrade.getBarcode());
        if (barTrade.getFirstCheckTime()!=null) {
            dto.setUseTime(DateUtil.format(barTrade.getFirstCheckTime(),"yyyy-MM-dd HH:mm:ss"));

        }

        List<OrderDetail> details = orderDetailBiz.listByOrderNo(orderInfo.getOrderNo());
            if (details != null && !details.isEmpty()) {
                if (tktCheckPark.getCuseNum()==null) {
                    tktCheckPark.setCuseNum(1L);
                }
                if (tktCheckPark.getLeftCheckNum()>0) {
                    dto.setAmount(tktCheckPark.getLeftCheckNum()+"");
                    dto.setUseTime(tktCheckPark.getLeftCheckNum() * tktCheckPark.getCuseNum()+"");

                } else {
                    dto.setAmount("1");
                }


                log.info("使用人数:{}", dto.getUseTime());
            }
        return dto;
    }

    /**
     * Both branches fill amount and useTime the same way. Both default a null cuseNum to 1, and
     * the whole-order branch logs needCheckNum instead.
     */
    private OrderDetailCloudTerminalVO buildCheckModelDto(TktTradeBarcode barTrade, TktTicketModel model, TktParkZone parkZone, TktParkGate gate, CheckTicketDTO checkTicketDTO, TktIdentityType tktIdentityType, TktCheckPark tktCheckPark, OrderInfo orderInfo) {


        OrderDetailCloudTerminalVO dto=new OrderDetailCloudTerminalVO();
        dto.setId(barTrade.getId().toString());
        dto.setPaySum(model.getPrice());
        dto.setRateName(barTrade.getRateName());
        dto.setUseflag(this.changeToUseFlag(barTrade, parkZone.getId(), checkTicketDTO.getCheckType(),model.getPickupFlag(),model));
        dto.setStartDate(DateUtil.format(barTrade.getBeginTime(), "yyyy-MM-dd HH:mm:ss"));
        dto.setEndDate(DateUtil.format(barTrade.getEndTime(), "yyyy-MM-dd HH:mm:ss"));
        dto.setBarcode(barTrade.getBarcode());

        // Here webFlag depends only on the identity being WEB type, not also on the scan type as
        // it does in checkTicket.
        Boolean webFlag=false;

        if (IdentityTypeEnums.WEB.getKey().equals(tktIdentityType.getTempType())) {
            log.info("================该条码是电商身份证,身份证号:{}",checkTicketDTO.getCheckNo());
            webFlag=true;
        }

        //电商身份证且通道为整单检票
        if (webFlag && "1".equals(gate.getCheckType())) {

            List<OrderDetail> details = orderDetailBiz.listByOrderNo(orderInfo.getOrderNo());
            if (details != null && !details.isEmpty()) {

                if (tktCheckPark.getCuseNum()==null) {
                    tktCheckPark.setCuseNum(1L);
                }
                dto.setAmount(tktCheckPark.getLeftCheckNum()+"");
                dto.setUseTime(tktCheckPark.getLeftCheckNum() * tktCheckPark.getCuseNum()+"");
                log.info("使用人数:{}",tktCheckPark.getNeedCheckNum());
            }

        } else {
            List<OrderDetail> details = orderDetailBiz.listByOrderNo(orderInfo.getOrderNo());
            if (details != null && !details.isEmpty()) {
                if (tktCheckPark.getCuseNum()==null) {
                    tktCheckPark.setCuseNum(1L);
                }
                dto.setAmount(tktCheckPark.getLeftCheckNum()+"");
                dto.setUseTime(tktCheckPark.getLeftCheckNum() * tktCheckPark.getCuseNum()+"");
                log.info("使用人数:{}",tktCheckPark.getCuseNum());
            }
        }
        return dto;
    }




    /*

     checkNo : 检票条码/身份证号
     parkCode : 景区编码
     checktype : 检票类型
*/
    @Transactional(rollbackFor = Exception.class)
    public void handleTlvCheck(String checkNo, String barId, String parkCode, String checktype, String gateno, String gateip, String wtFlag, Integer count) {

        // Records a gate entry for barId, the VO id from checkTicket, using count entries. Gate
        // and zone are the first rows found for the gate number and the park code, and a missing
        // one throws before anything is written.
        TktParkGate gate = new TktParkGate();

        gate.setGateNo(gateno);

        List<TktParkGate> gateList = tktParkGateBiz.list(gate);

        if (gateList == null || gateList.size() == 0) {
            throw new BusinessException("通道未找到gateno=" + gateno + ",ip=" + gateip);
        }
        gate = gateList.get(0);


        //处理指定景区的票
        TktParkZone zone = new TktParkZone();

        zone.setParkCode(parkCode);

        List<TktParkZone> zoneList = tktParkZoneBiz.list(zone);

        if (zoneList == null || zoneList.size() == 0) {
            throw new BusinessException("景点不存在");
        }
        zone = zoneList.get(0);



        // "west" is the id checkWestTicket gives its VO. This path returns right after
        // handleCheckWestTicket, so the check-status row is not updated for it.
        if ("west".equals(barId)) {
            this.handleCheckWestTicket(checkNo, zone.getId(), gate);
            return;
        }

        //判断传进来的是不是条码或者证件号
        if (barId.startsWith("NK") || barId.startsWith("SM")) {

            // NK/SM 开头的条码在此不做处理

        } else {

            // A check number containing "WT" goes to wtHandleCheck, which calls back into this
            // method for each chosen barcode, with the barcode as check number and wtFlag "1".
            // This call returns early and leaves the status update to those nested calls.
            if (checkNo.contains("WT") ) {
                log.info("电商检票===========开始");
                this.wtHandleCheck(checkNo, barId, zone, checktype, gateno, gateip, gate.getCheckType(), wtFlag, count);
                log.info("电商检票===========结束");
                return;
            }
            // Removes the "WT" prefix that checkTicket puts on VO ids for WEB certificate scans,
            // so "WT1024" becomes "1024" before it is parsed as a barcode id.
            if (barId.startsWith("WT")) {
                barId = barId.substring(2, barId.length());
            }

            Boolean wtCheck = false;
            if ("1".equals(wtFlag)) {
                wtCheck = true;
            }

            TktTradeBarcode bar = tktTradeBarcodeBiz.get(Long.parseLong(barId));


            // The identity record is looked up by the barcode first. If the barcode row is missing
            // or no record is found that way, it is looked up by the raw check number.
            TktIdentityType tktIdentityType=null;
            if (bar!=null) {

                tktIdentityType = tktIdentityTypeBiz.getByCheckNo(bar.getBarcode(), zone.getId());

            }

             if (tktIdentityType == null) {
                 tktIdentityType = tktIdentityTypeBiz.getByCheckNo(checkNo, zone.getId());
             }

            Boolean flag=false;

            Boolean webFlag=false;

            // A certificate scan is processed only when its identity record is BARCODE or WEB type
            // with a card number; flag and webFlag record which type applied. A barcode scan is
            // processed regardless, and any other case only reaches the final status update.
            if (tktIdentityType != null&&IdentityTypeEnums.BARCODE.getKey().equals(tktIdentityType.getTempType()) && StringUtils.isNotBlank(tktIdentityType.getCardNum()) && CheckTicketTypeEnum.CERTNO_DTO.value().equals(checktype)) {
                 flag=true;
            }

            if (tktIdentityType != null && IdentityTypeEnums.WEB.getKey().equals(tktIdentityType.getTempType()) && StringUtils.isNotBlank(tktIdentityType.getCardNum()) && CheckTicketTypeEnum.CERTNO_DTO.value().equals(checktype)) {
                webFlag=true;
            }

            if (CheckTicketTypeEnum.BARCODE_DTO.value().equals(checktype) || flag || webFlag) {

                TktCheckPark tktCheckPark = tktCheckParkBiz.getByBarIdAndParkId(bar.getBarcode(), zone.getId());

                Assert.isNull(tktCheckPark, "检票门票辅助表不存在");

                // barChecked keeps whether the barcode was used before this call, because the used
                // flag is set right after. Order detail amounts, order status and the order-check
                // counter change only when it is false.
                boolean barChecked = false;

                if (bar.getUesedFlag().equals(EnumBool.TRUE.value)) {
                    barChecked = true;
                }

                Date checkTime = new Date();


                if (!bar.getUesedFlag().equals(EnumBool.TRUE.value)) {

                    bar.setUesedFlag(EnumBool.TRUE.value);
                    bar.setFirstCheckTime(checkTime);
                    bar.setLastCheckTime(checkTime);

                    String checkedParkList = bar.getCheckedParkList();

                    Long id = zone.getId();

                    //判断门票的逗号字符串是否存在
                    if (StringUtils.isNotBlank(checkedParkList)) {
                        String[] split = checkedParkList.split(",");
                        ArrayList<String> strings = Lists.newArrayList(split);


                        if (!strings.contains(id + "")) {
                            bar.setCheckedParkList(checkedParkList + "," + id);

                        }
                    } else {
                        bar.setCheckedParkList(id + "");

                    }
                } else {

                    bar.setLastCheckTime(checkTime);

                    // 把 recheck 值插入到重入表
                    TktRecheckDetail recheckDetail = new TktRecheckDetail();
                    recheckDetail.setCheckType(CheckTicketTypeEnum.BARCODE.value());
                    recheckDetail.setServiceCode(zone.getServiceCode());
                    recheckDetail.setBarcode(bar.getBarcode());
                    // The re-entry record counts persons as cuseNum times count, so cuseNum 2 and
                    // count 3 record 6.
                    recheckDetail.setCheckCount(tktCheckPark.getCuseNum() * count);
                    recheckDetail.setParkCode(parkCode);
                    recheckDetail.setUseTime(new Date());
                    recheckDetail.setGateNo(gateno);
                    recheckDetail.setGateIp(gateip);
                    tktRecheckDetailBiz.insert(recheckDetail);

                }

                TktTicketModel model = tktTicketModelBiz.getByRateCode(bar.getRateCode());

                String ticketKind = model == null ? "" : model.getTicketKind();

                TktCheckedDtl tktCheckedDtl = buildTktCheckedDtl(bar, checktype, zone.getId(), gate,ticketKind);


                // On whole-order gates ("1"), e-commerce and WEB certificate checks record
                // needCheckNum times count persons; other cases keep the barcode's userCount from
                // buildTktCheckedDtl.
                if ((wtCheck||webFlag) && "1".equals(gate.getCheckType())) {
                    tktCheckedDtl.setUserCount(tktCheckPark.getNeedCheckNum() * count);
                }




                TktCheckedDtl newTktCheckedDtl = tktCheckedDtlBiz.save(tktCheckedDtl);




                String rateCode = sysParamBiz.getParamValue(SysParamEnum.CHECK_F3_RATE_CODE.getKey());

                if (StringUtils.isBlank(rateCode)) {
                    rateCode = "1684";
                }

                if (tktCheckPark!=null) {

                    // Whole-order e-commerce checks use up the row outright, with checkNum set to
                    // needCheckNum and leftCheckNum 0. Otherwise checkNum grows and leftCheckNum
                    // shrinks by count, so leftCheckNum 5 with count 2 leaves 3. The configured
                    // rate code keeps its leftCheckNum in both cases.
                    if ((wtCheck||webFlag) && "1".equals(gate.getCheckType())) {
                        if (tktCheckPark.getCheckNum() == 0) {
                            tktCheckPark.setFirstCheckTime(new Date());
                        }
                        tktCheckPark.setLastCheckTime(new Date());
                        tktCheckPark.setCheckNum(tktCheckPark.getNeedCheckNum());

                        if (model == null || !rateCode.equals(model.getRateCode())) {
                            tktCheckPark.setLeftCheckNum(0L);

                        }
                    } else {
                        if (tktCheckPark.getCheckNum() == 0) {
                            tktCheckPark.setFirstCheckTime(new Date());
                        }
                        tktCheckPark.setLastCheckTime(new Date());
                        tktCheckPark.setCheckNum(tktCheckPark.getCheckNum() + count);

                        if (model == null || !rateCode.equals(model.getRateCode())) {
                            tktCheckPark.setLeftCheckNum(tktCheckPark.getLeftCheckNum() - count);
                        }
                    }

                    tktCheckParkBiz.update(tktCheckPark);


                    // The same all-zone total as in handleCloudTerminalCheck, here keyed by the
                    // identity record's barcode. The identity is disabled only when the summed
                    // leftCheckNum is 0 or less.
                    if (tktCheckPark.getLeftCheckNum() <= 0) {

                        Long totalLeftCount=0L;

                        List<TktCheckPark> tktcheckParks=tktCheckParkBiz.getTktCheckParkInfo(tktIdentityType.getBarCode());

                        if (tktcheckParks !=null&&tktcheckParks.size()>0) {

                            for (TktCheckPark tktcheckPark : tktcheckParks) {
                                totalLeftCount+=tktcheckPark.getLeftCheckNum();
                            }
                        }

                        if(totalLeftCount<=0) {
                            tktIdentityType.setAvailableFalg(0L);
                            tktIdentityTypeBiz.update(tktIdentityType);
                        }
                    }
                }
                tktTradeBarcodeBiz.update(bar);

                String redisKey = "checkTicket:" + bar.getBarcode();

                redisTemplate.delete(redisKey);



                // A missing order ends the call after the barcode and check-park writes, which
                // stay in the transaction, and skips the status update.
                OrderInfo order = orderInfoBiz.get(bar.getOrderId());

                if (order == null) {
                    log.info("检票-订单不存在orderId=" + bar.getOrderId());
                    return;
                }
                if (!barChecked) {
                    //只进行更新记录

                    OrderDetail detail = orderDetailBiz.get(bar.getOrderDetailId());

                    // First use adds one checked entry to the detail. It lowers leftAmount by 1
                    // when the barcode's checkType is "1", otherwise by its ticketNoCount.
                    detail.setCheckAmount(detail.getCheckAmount() + 1L);

                    if ("1".equals(bar.getCheckType())) {
                        detail.setLeftAmount(detail.getLeftAmount() - 1L);
                    } else {
                        detail.setLeftAmount(detail.getLeftAmount() - bar.getTicketNoCount());

                    }

                    orderDetailBiz.update(detail);

                    boolean allPrint = tktTradeBarcodeBiz.isAllPrinted(order.getId());

                    if (allPrint) {
                        // 如果已出票
                        order.setPrintFlag(PrintFlagEnum.GetOutTicket.getKey());
                        order.setCheckStatus(OrderCheckStatusEnum.CHECKED.getKey());
                        order.setOrderStatus(OrderStatusEnum.ORDER_FINSHED.getKey());
                    } else {
                        //如果未出票且已经进入过景点
                        order.setPrintFlag(PrintFlagEnum.PartOutTicket.getKey());
                        order.setCheckStatus(OrderCheckStatusEnum.CHECKING.getKey());
                    }
                    orderInfoBiz.update(order);
                }

                //更新检票信息
                OrderDetail orderDetail= orderDetailBiz.get(bar.getOrderDetailId());
                OrderCheck orderCheck = orderCheckBiz.getByOrderDetailId(bar.getOrderDetailId());

                if (orderCheck != null && EnumBool.FALSE.value.equals(bar.getPrintFlag())) {
                    if ((orderCheck.getCheckStatus().equals(OrderCheckStatusEnum.WAIT_CHECK.getKey()) || orderCheck.getCheckStatus().equals(OrderCheckStatusEnum.CHECKING.getKey()))&& !barChecked) {

                        orderCheck.setCheckNum(orderCheck.getCheckNum() + 1);

                        orderCheckBiz.update(orderCheck);

                        OrderCheckLog orderCheckLog = new OrderCheckLog();
                        orderCheckLog.setOrderNo(orderDetail.getOrderNo());
                        orderCheckLog.setOrderDetailNo(orderDetail.getOrderDetailNo());
                        orderCheckLog.setOrderCheckId(orderCheck.getId());
                        orderCheckLog.setCheckNo(bar.getId().toString());
                        orderCheckLog.setNeedCheckNum(1L);
                        orderCheckLog.setCheckNum(1L);
                        orderCheckLog.setCheckTime(checkTime);
                        orderCheckLog.setCheckStatus(OrderCheckStatusEnum.CHECKED.getKey());
                        orderCheckLog.setCheckType("1");
                        orderCheckLog.setReceiveMsg("闸机检票,barcode: " + bar.getBarcode());
                        orderCheckLogBiz.insert(orderCheckLog);
                    }
                }

                // wtCheck is true only for calls with wtFlag "1", the value both calls in
                // wtHandleCheck pass, so e-commerce checks write a TktOrderLog of trade type "4".
                if (wtCheck){
                    TktOrderLog tktOrderLog = new TktOrderLog();
                    tktOrderLog.setTradeType("4");
                    tktOrderLog.setOrderId(order.getId());
                    tktOrderLog.setAmount(orderDetail.getAmount());
                    tktOrderLog.setPayGateway(order.getWayType());
                    tktOrderLog.setPaySum(order.getFinalPaySum());
                    tktOrderLog.setServiceCode(zone.getServiceCode());
                    tktOrderLog.setTicketId(model.getId());
                    tktOrderLog.setRateCode(model.getRateCode());
                    tktOrderLog.setRateName(model.getRateName());
                    tktOrderLog.setParkCode(zone.getParkCode());
                    tktOrderLog.setTicketKindName(model.getTicketKind());
                    tktOrderLog.setParkName(zone.getParkName());
                    tktOrderLog.setParkId(zone.getId());
                    tktOrderLog.setTicketModelPrice(orderDetail.getPrice());
                    tktOrderLog.setTicketTypeFlag(Long.parseLong(model.getTicketClass()));
                    tktOrderLog.setWayType(order.getWayType());
                    tktOrderLogBiz.insert(tktOrderLog);
                }
                log.info("保存订单检票轨迹，检票条码：{}", bar.getBarcode());

                OrderOptLog optLog=new OrderOptLog();
                optLog.setOrdId(order.getId());
                optLog.setOrderNo(order.getOrderNo());
                optLog.setOrderType(order.getOrderType());
                optLog.setAccountType(order.getAccountType());
                optLog.setAccountId(order.getBuyerId());
                optLog.setAccountName(order.getBuyerName());
                optLog.setTitle("闸机检票");
                optLog.setContent("订单号检票核销："+order.getOrderNo()+",检票景点:"+zone.getParkName()+",检票条码:"+bar.getBarcode());
                optLog.setLogTime(new Date());
                orderOptLogBiz.save(optLog);

                // Trade division is skipped for barcodes already divided, for e-commerce checks
                // and for WEB certificate checks.
                if (!"T".equals(bar.getDivFlag()) && !"1".equals(wtFlag)&&!webFlag) {
                    TradeDivSendDto tradeDivSendDto = new TradeDivSendDto();
                    tradeDivSendDto.setBarId(bar.getId());
                    tradeDivSendDto.setGateNo(gateno);
                    tktTradeBarcodeBiz.tradeDiv(tradeDivSendDto);
                }

                //联票任务上传
                String cardNos="";

                if ((IdentityTypeEnums.BARCODE.getKey().equals(tktIdentityType.getTempType())||IdentityTypeEnums.WEB.getKey().equals(tktIdentityType.getTempType()))&& StringUtils.isNotBlank(tktIdentityType.getCardNum())){
                    //从实名制表取数
                    List<String> bars=new ArrayList<>();
                    bars.add(bar.getBarcode());

                    Map<String, Object> linkDetailMap = tktTradeBarcodeBiz.getLinkManDetail(bars);

                    if (linkDetailMap!=null) {
                        cardNos = linkDetailMap.get("card").toString();
                        log.info("实名制表 cardNos:{}",cardNos);

                    }
                 }


                // Same upload rule as in handleCloudTerminalCheck: ZYB orders only, needCheckNum
                // persons on whole-order gates and cuseNum otherwise.
                if (WayTypeEnum.ZYB.getKey().equals(order.getWayType())){
                    log.info("=========开始检票上传");
                    if ("1".equals(gate.getCheckType()) ) {
                        orderToEsbService.offlineCheckOrder(zone.getId(),gate.getGateNo(), DateUtil.format(newTktCheckedDtl.getUseTime(),"yyyy-MM-dd HH:mm:ss"),orderDetail.getId(),tktCheckPark.getNeedCheckNum(),cardNos);
                        log.info("=========检票上传结束");
                    } else {
                        orderToEsbService.offlineCheckOrder(zone.getId(),gate.getGateNo(), DateUtil.format(newTktCheckedDtl.getUseTime(),"yyyy-MM-dd HH:mm:ss"),orderDetail.getId(),tktCheckPark.getCuseNum(),cardNos);
                        log.info("=========检票上传结束");
                    }

                }
            }
        }

        // Closes the check-status row that checkTicket inserted for this check number, type, park,
        // gate and IP. Barcode, certificate and NK/SM calls reach it.
        tktCheckStatusLogBiz.updateCheckStatus(checkNo,checktype,parkCode,gateno,gateip);


    }

    private void handleCheckWestTicket(String barCode, Long zoneId, TktParkGate gate) {
        log.info("东西区互通票====检票处理业务");
        // Repeats the remote query of checkWestTicket. On a "True" reply it saves one
        // checked-detail row with the remote checkCount as persons and the zone id as parkCode.
        // That row is what makes checkWestTicket refuse the number in this zone afterwards. A
        // failed reply records nothing and raises no error.
        String paramValue = sysParamBiz.getParamValue(SysParamEnum.WEST_TICKETIP_URL.getKey());
        String returnParam = HttpUtil.post(paramValue, "METHOD=getTicketInfo&barCode=" + barCode);
        JSONObject jsonObject = JSONUtil.parseObj(returnParam);
        log.info("==================查询西区票:{},data:{}", returnParam, jsonObject.get("DATA"));

        Object success = jsonObject.get("SUCCESS");
        if ("True".equals(success)) {
            log.info("东西区互通票====查询西区返回票信息成功");

            String data = jsonObject.get("DATA").toString();
            data = data.replaceAll("\\[", "");
            data = data.replaceAll("\\]", "");

            JSONObject dataObject = JSONUtil.parseObj(data);
            CheckModelDto checkModelDto = new CheckModelDto();
            String rateName = (String) dataObject.get("rateName");
            Long checkCount = Long.parseLong((String) dataObject.get("checkCount"));
            TktCheckedDtl tktCheckedDtl = new TktCheckedDtl();

            tktCheckedDtl.setServiceCode(gate.getServiceCode());
            tktCheckedDtl.setCheckType("1");
            tktCheckedDtl.setRateName(rateName);
            tktCheckedDtl.setBarcode(barCode);
            tktCheckedDtl.setCheckCount(1L);
            tktCheckedDtl.setUserCount(checkCount);
            tktCheckedDtl.setParkCode(zoneId + "");
            tktCheckedDtl.setUseTime(new Date());
            tktCheckedDtl.setGateNo(gate.getGateNo());
            tktCheckedDtl.setGateIp(gate.getGateIp());
            tktCheckedDtl.setReenterFlag(EnumBool.FALSE.value);
            tktCheckedDtl.setRefundFlag(EnumBool.FALSE.value);
            tktCheckedDtlBiz.save(tktCheckedDtl);
            log.info("东西区互通票====检票处理业务成功");

        }
    }


    /**
     * 电商检票
     */
    private void wtHandleCheck(String checkNo, String barId, TktParkZone parkZone, String checktype, String gateno, String gateip, String gateCheckType, String wtFlag, Integer count) {

        // Gate checkType "0" checks the single barcode behind barId, and any other value checks
        // every qualifying unprinted barcode of the order. Each barcode goes through
        // handleTlvCheck with itself as check number, the barcode scan type, wtFlag "1" and the
        // same count. All of this runs inside this call's transaction, so one failure rolls back
        // every barcode.
        if (StringUtils.isBlank(gateCheckType)) {
            gateCheckType = "0";

        }
        CheckModelDto checkModelDto = null;
        if ("0".equals(gateCheckType)) {
            TktTradeBarcode tktTradeBarcode = tktTradeBarcodeBiz.get(Long.parseLong(barId));
            this.handleTlvCheck(tktTradeBarcode.getBarcode(), barId + "", parkZone.getParkCode(), CheckTicketTypeEnum.BARCODE_DTO.value(), gateno, gateip, "1", count);

        } else {

            OrderInfo orderInfo = orderInfoBiz.getOrderByCheckNo(checkNo);

            Assert.isNull(orderInfo, "通过checkNo查询orderInfo为空");

            //2.查询orderDetail
            List<OrderDetail> orderDetails = orderDetailBiz.listByOrderNo(orderInfo.getOrderNo());

            Assert.isTrue((orderDetails == null || orderDetails.size() <= 0)
                    , "通过orderNo:" + orderInfo.getOrderNo() + " 查询orderDetails信息为空");


            //3.判断订单详情
            for (OrderDetail orderDetail : orderDetails) {
                //查询当前景区编码是否属于当前订单的景点
                Long modelId = orderDetail.getModelId();
                // A detail qualifies when its model's checkParkList holds the zone id. Its
                // barcodes then need an identity record for the zone, a model for their rate code
                // and a check-park row; no ticket-kind or reservation test is applied on this
                // path.
                TktTicketModel tktTicketModel = tktTicketModelBiz.get(modelId);
                String checkParkList = tktTicketModel.getCheckParkList();
                if (StringUtils.isNotBlank(checkParkList)) {
                    String[] split = checkParkList.split(",");
                    ArrayList<String> parkList = Lists.newArrayList(split);
                    if (parkList.contains(parkZone.getId() + "")) {
                        //4.查询一个订单详情的未打印的条码
                        List<TktTradeBarcode> barCodes = tktTradeBarcodeBiz.getByOrderDetailIdAndNotPrint(orderDetail.getId());
                        if (barCodes != null && barCodes.size() > 0) {
                            for (TktTradeBarcode barCode : barCodes) {
                                String barcode = barCode.getBarcode();
                                log.info("===========遍历barCdoe:{}", barcode);
                                //查询条码是否在身份特殊表存在
                                TktIdentityType tktIdentityType = tktIdentityTypeBiz.getByCheckNo(barcode, parkZone.getId());
                                if (tktIdentityType == null) {
                                    continue;
                                }
                                log.info("===========barCode存在身份特殊记录:{}", barcode);
                                //匹配票型
                                TktTicketModel model = tktTicketModelBiz.getByRateCode(barCode.getRateCode());
                                if (model == null) {
                                    continue;
                                }
                                log.info("===========barCode存在票型:{}", barcode);
                                log.info("===========barCode票型和闸机可检票型一致");
                                //查询检票门票辅助表
                                TktCheckPark tktCheckPark = tktCheckParkBiz.getByBarIdAndParkId(barcode, parkZone.getId());
                                if (tktCheckPark != null) {
                                    log.info("===========barCode存在检票辅助记录:{}", barcode);
                                    this.handleTlvCheck(barcode, barCode.getId() + "", parkZone.getParkCode(), CheckTicketTypeEnum.BARCODE_DTO.value(), gateno, gateip, "1", count);
                                } else {
                                    log.info("===========不可用循环下一个条码");
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns cuseNum as text, or cuseNum, a comma and the configured percentage when cuseNum
     * exceeds LIMIT_USER_COUNT. Example: cuseNum 12, limit 10 and percentage "80" give "12,80";
     * cuseNum 10 gives "10". Both parameters must be present and numeric, since both are parsed.
     */
    private String getUserCount(Long cuseNum) {
        String userCountStr = sysParamBiz.getParamValue(SysParamEnum.LIMIT_USER_COUNT.getKey());
        Assert.isBlank(userCountStr, "系统参数缺失->[limitUserCount]");

        String percentStr = sysParamBiz.getParamValue(SysParamEnum.USER_COUNT_PERCENT.getKey());
        Assert.isBlank(percentStr, "系统参数缺失->[userCountPercent]");

        Long limitUserCount = Long.parseLong(userCountStr);

        Long percent = Long.parseLong(percentStr);

        if (cuseNum > limitUserCount) {
            return cuseNum + "" + "," + percentStr + "";
        }
        return cuseNum + "";
    }

    private Boolean verifyCheckSubScribe(String rateCode, String parkCode) {

        // Returns false in one case only: the CHECK_SUBSCRIBE_STATUS value equals
        // BASE_STATUS_TRUE's key, the park code is in the configured list, and a non-blank rate
        // code differs from the configured one. Example: with the switch on and the park in the
        // list, another rate code gives false, while a park outside the list gives true.
        Boolean flag = false;


        //只检预约票状态
        String checkSubscribeStatus = sysParamBiz.getParamValue(SysParamEnum.CHECK_SUBSCRIBE_STATUS.getKey());
        //只检预约票-指定门票
        String checkSubscribeRateCode = sysParamBiz.getParamValue(SysParamEnum.CHECK_SUBSCRIBE_RATECODE.getKey());
        //只检预约票-指定景点
        String checkSubscribeParkList = sysParamBiz.getParamValue(SysParamEnum.CHECK_SUBSCRIBE_PARKLIST.getKey());


        // Each blank parameter falls back to a built-in value so the rule can still be evaluated.
        // The park list is split on commas and compared with the request's park code, not with a
        // zone id.
        if (StringUtils.isBlank(checkSubscribeStatus)) {
            checkSubscribeStatus = "T";
        }
        if (StringUtils.isBlank(checkSubscribeRateCode)) {
            checkSubscribeRateCode = "ticket2020031616272817";

        }
        if (StringUtils.isBlank(checkSubscribeParkList)) {
            checkSubscribeParkList = "0001,0002,0005,0006,0007,0016";
        }
        log.info("只检预约票====状态:{}", checkSubscribeStatus);
        log.info("只检预约票====票型编号:{}", checkSubscribeRateCode);
        log.info("只检预约票====景点:{}", checkSubscribeParkList);
        if (SysParamEnum.BASE_STATUS_TRUE.getKey().equals(checkSubscribeStatus)) {
            String[] split = checkSubscribeParkList.split(",");
            ArrayList<String> parkList = Lists.newArrayList(split);

            if (parkList.contains(parkCode)) {

                if (StringUtils.isBlank(rateCode)) {
                    flag = true;
                } else {
                    if (checkSubscribeRateCode.equals(rateCode)) {
                        flag = true;

                    }
                }
            } else {
                flag = true;
            }

        } else {
            flag = true;
        }
        log.info("只检预约票====返回:{}", flag);
        return flag;
    }
}
