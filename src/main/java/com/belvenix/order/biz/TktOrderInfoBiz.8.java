package com.belvenix.order.biz;

import com.google.common.collect.Lists;
import com.belvenix.check.dto.CheckModelDto;
import com.belvenix.common.enums.order.XTicketKindEnum;
import com.belvenix.common.enums.pwb.CheckTicketTypeEnum;
import com.belvenix.common.enums.sysparam.SysParamEnum;
import com.belvenix.common.util.Assert;
import com.belvenix.icCard.biz.TktIdentityTypeBiz;
import com.belvenix.icCard.entity.TktIdentityType;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.check.CheckFaceData;
import com.belvenix.order.entity.check.Ticket;
import com.belvenix.order.entity.check.Visitor;
import com.belvenix.order.enums.FaceEnum;
import com.belvenix.order.enums.IdentityTypeEnums;
import com.belvenix.pwb.biz.TktCheckParkBiz;
import com.belvenix.pwb.biz.TktTicketModelBiz;
import com.belvenix.pwb.biz.TktWebFaceInfoBiz;
import com.belvenix.pwb.dto.CheckTicketDTO;
import com.belvenix.pwb.entity.TktCheckPark;
import com.belvenix.pwb.entity.TktParkGate;
import com.belvenix.pwb.entity.TktParkZone;
import com.belvenix.pwb.entity.TktTicketModel;
import com.belvenix.pwb.entity.TktTradeBarcode;
import com.belvenix.pwb.entity.TktWebFaceInfo;
import com.belvenix.sys.param.biz.SysParamBiz;
import com.xiaoleilu.hutool.date.DateUtil;
import com.xiaoleilu.hutool.json.JSONUtil;
import java.util.ArrayList;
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
    private OrderInfoBiz orderInfoBiz;
    @Autowired
    private OrderDetailBiz orderDetailBiz;
    @Autowired
    private TktTradeBarcodeBiz tktTradeBarcodeBiz;
    @Autowired
    private TktTicketModelBiz tktTicketModelBiz;
    @Autowired
    private SysParamBiz sysParamBiz;
    @Autowired
    private TktCheckParkBiz tktCheckParkBiz;
    @Autowired
    private TktIdentityTypeBiz tktIdentityTypeBiz;

    @Autowired
    private TktWebFaceInfoBiz tktWebFaceInfoBiz;

    // 按检票号汇总订单下各条码的可用人数,并按需组装人脸数据
    private CheckModelDto checkAllByCheckNo(CheckTicketDTO checkTicketDTO, TktParkZone parkZone, TktParkGate gate) {
        // The returned DTO is the last one built for a barcode with a check-park record in this
        // zone, but its usercount is replaced at the end with the sum over all usable barcodes.
        OrderInfo orderInfo = orderInfoBiz.getOrderByCheckNo(checkTicketDTO.getCheckNo());
        Assert.isNull(orderInfo, "\u901a\u8fc7checkNo\u67e5\u8be2orderInfo\u4e3a\u7a7a");

        List<OrderDetail> orderDetails = orderDetailBiz.listByOrderNo(orderInfo.getOrderNo());
        // The condition is true for a null or empty list; the loop below needs a non-null list of
        // details.
        Assert.isTrue(orderDetails == null || orderDetails.size() <= 0, "\u901a\u8fc7orderNo:" + orderInfo.getOrderNo() + " \u67e5\u8be2orderDetails\u4fe1\u606f\u4e3a\u7a7a");
        CheckModelDto checkModelDto = null;
        TktTradeBarcode barTrade = new TktTradeBarcode();
        TktTicketModel modelTemp=new TktTicketModel();
        long userCount = 0;
        // A detail counts only if its ticket model lists this zone. The list is split on commas
        // with no trimming, so "3,12" matches zone 12 but not zone 1, and "3, 12" does not match
        // 12.
        for (OrderDetail orderDetail : orderDetails) {
            Long modelId = orderDetail.getModelId();
            TktTicketModel tktTicketModel = tktTicketModelBiz.get(modelId);
            String checkParkList = tktTicketModel.getCheckParkList();
            if (StringUtils.isNotBlank(checkParkList)) {
                String[] split = checkParkList.split(",");
                ArrayList<String> parkList = Lists.newArrayList(split);
                if (!parkList.contains(parkZone.getId() + "")) {
                    continue;
                }
            } else {
                continue;
            }
            List<TktTradeBarcode> barCodes = tktTradeBarcodeBiz.getByOrderDetailIdAndNotPrint(orderDetail.getId());
            if (barCodes == null || barCodes.size() <= 0) {
                continue;
            }
            for (TktTradeBarcode barCode : barCodes) {
                String barcode = barCode.getBarcode();
                log.info("===========\u904d\u5386barCdoe:{}", barcode);
                TktIdentityType tktIdentityType = tktIdentityTypeBiz.getByCheckNo(barcode, parkZone.getId());
                if (tktIdentityType == null) {
                    continue;
                }
                log.info("===========barCode\u5b58\u5728\u8eab\u4efd\u7279\u6b8a\u8bb0\u5f55:{}", barcode);
                TktTicketModel model = tktTicketModelBiz.getByRateCode(barCode.getRateCode());
                // This is set before the null check, so after the loop it holds the model of the
                // last barcode that got this far. The face check at the end reads it.
                modelTemp=model;
                if(model==null){
                    continue;
                }
                log.info("===========barCode\u5b58\u5728\u7968\u578b:{}", barcode);
                // A blank ticket kind on the request accepts any model; a non-blank one must equal
                // the model's kind.
                if (!model.getTicketKind().equals(checkTicketDTO.getTicketKind()) && !StringUtils.isBlank(checkTicketDTO.getTicketKind())) {
                    continue;
                }
                log.info("===========barCode\u7968\u578b\u548c\u95f8\u673a\u53ef\u68c0\u7968\u578b\u4e00\u81f4");
                TktCheckPark tktCheckPark = tktCheckParkBiz.getByBarIdAndParkId(barcode, parkZone.getId());
                // The subscription check uses the detail's model rate code, not the barcode's own
                // model.
                Boolean verifyFlag = verifyCheckSubScribe(tktTicketModel.getRateCode(), checkTicketDTO.getParkCode());

                // 不可用循环下一个条码
                if (!verifyFlag) {
                    continue;
                }
                // Only barcodes with a check-park record for this zone are built. A useflag of "0"
                // marks a usable barcode, and only then is its usercount added.
                if (tktCheckPark != null) {
                    log.info("===========barCode\u5b58\u5728\u68c0\u7968\u8f85\u52a9\u8bb0\u5f55:{}", barcode);
                    checkModelDto = buildAllWtCheckModelDto(barCode, tktTicketModel, parkZone, gate, checkTicketDTO, tktIdentityType, tktCheckPark, orderInfo);
                    if ("0".equals(checkModelDto.getUseflag())) {
                        log.info("===========\u68c0\u7968\u53f7\u53ef\u7528");
                        // usercount must be a plain decimal here, or Long.parseLong throws
                        // NumberFormatException.
                        userCount = userCount + Long.parseLong(checkModelDto.getUsercount());
                        log.info("===========\u4f7f\u7528\u4eba\u6570\uff1a{}", userCount);
                    }
                    // checkModelDto keeps the last built barcode even when it is unusable.
                    continue;
                }
                // 不可用循环下一个条码
                log.info("===========\u4e0d\u53ef\u7528\u5faa\u73af\u4e0b\u4e00\u4e2a\u6761\u7801,\u4e0d\u53ef\u7528\u6761\u7801:{},\u4e0d\u53ef\u7528useFlag:{}", barCode.getBarcode(), checkModelDto.getUseflag());
            }
        }
        // This count decides whether the faces bound for this check number are complete.
        Long webFaceNum = tktTradeBarcodeBiz.getWebFaceNum(orderInfo.getId());
        // Face handling needs both the gate's face flag and the reg-face flag of the model held in
        // modelTemp.
        if (SysParamEnum.BASE_STATUS_TRUE.getKey().equals(gate.getCheckFaceFlag())
                && SysParamEnum.BASE_STATUS_TRUE.getKey().equals(modelTemp.getCheckRegFace())) {

            checkModelDto.setPrintonly(FaceEnum.人脸登记.toString());
            log.info("==========\u5f00\u542f\u4eba\u8138,\u53bb\u5f55\u5165\u4eba\u8138");
            TktWebFaceInfo tktWebFaceInfo = tktWebFaceInfoBiz.getByCheckNo(checkTicketDTO.getCheckNo());
            // The order matters. A face-check request always ends as ordinary check. Otherwise,
            // once the bound count reaches webFaceNum (for example 3 bound of 3), it switches to
            // face compare. If neither applies, it stays on face registration.
            if (CheckTicketTypeEnum.FACE_DTO.value().equals(checkTicketDTO.getCheckType())) {
                checkModelDto.setPrintonly(FaceEnum.普通检票.toString());
                log.info("===========\u68c0\u6d4b\u662f\u4eba\u8138\u5237\u7968,\u76f4\u63a5\u901a\u8fc7");
            } else if (tktWebFaceInfo != null && tktWebFaceInfo.getBindedNum() >= webFaceNum) {
                log.info("===========\u68c0\u6d4b\u4eba\u8138\u5df2\u5f55\u5165,\u7981\u7528");
                checkModelDto.setPrintonly(FaceEnum.人脸比对.toString());
            }

            //组装人脸数据
            String groupId = sysParamBiz.getParamValue(SysParamEnum.CHECK_GROUP_ID.getKey());
            CheckFaceData checkFaceData = new CheckFaceData();
            Visitor vistor = new Visitor();
            // Visitor id and ticket id use the same key (group id, then SHEAD_BC, then check
            // number), which ties both to this check number.
            vistor.setVisitorId(groupId + CheckTicketTypeEnum.SHEAD_BC.value() + checkTicketDTO.getCheckNo());
            vistor.setVisitorName("");
            vistor.setCardType("");
            vistor.setCardNumber("");
            vistor.setMobile("");
            checkFaceData.setVisitor(vistor);
            checkFaceData.setOrderId(orderInfo.getOrderNo());
            Ticket checkTicket = new Ticket();
            checkTicket.setTicketId(groupId + CheckTicketTypeEnum.SHEAD_BC.value() + checkTicketDTO.getCheckNo());
            checkTicket.setGroupIds(new String[]{groupId});
            // The ticket count covers the face number of the whole order, not of one barcode.
            checkTicket.setTicketcount(tktTradeBarcodeBiz.getTotalFaceNum(orderInfo.getId()));
            checkTicket.setBillno(orderInfo.getOrderNo());
            // The time window runs from the start to the end of the current date.
            checkTicket.setStartTime(com.belvenix.common.util.DateUtil.format(com.belvenix.common.util.DateUtil.getStartDate(new Date()),"yyyy-MM-dd HH:mm:ss"));
            checkTicket.setEndTime(com.belvenix.common.util.DateUtil.format(com.belvenix.common.util.DateUtil.getEndDate(new Date()),"yyyy-MM-dd HH:mm:ss"));
            checkFaceData.setTickets(Lists.newArrayList(checkTicket));
            String s = JSONUtil.toJsonStr(checkFaceData);
            // The face payload is passed on as a JSON string in tradeid.
            checkModelDto.setTradeid(s);
        } else {
            checkModelDto.setPrintonly(FaceEnum.普通检票.toString());
        }

        log.info("\u7535\u5546\u68c0\u7968\u6761\u7801:{},\u4f7f\u7528\u4eba\u6570:{}", checkTicketDTO.getCheckNo(), userCount);
        // This overwrites the last barcode's own usercount with the summed total.
        checkModelDto.setUsercount(userCount + "");
        return checkModelDto;
    }






    /**
     * Builds the DTO for one barcode. tktIdentityType and tktCheckPark are dereferenced
     * unconditionally, so both must be non-null.
     */
    private CheckModelDto buildCheckModelDto(TktTradeBarcode barTrade, TktTicketModel model, TktParkZone parkZone, TktParkGate gate, CheckTicketDTO checkTicketDTO, TktIdentityType tktIdentityType, TktCheckPark tktCheckPark, OrderInfo orderInfo) {
        CheckModelDto dto = new CheckModelDto();
        dto.setId(barTrade.getId().toString());
        dto.setTktModelCode(barTrade.getRateCode());
        dto.setTktModelName(barTrade.getRateName());
        dto.setTicketkindname(XTicketKindEnum.getValue(model.getTicketKind()));
        dto.setParkcode(parkZone.getParkCode());
        dto.setUseflag(changeToUseFlag(barTrade, parkZone.getId(), checkTicketDTO.getCheckType(), model.getPickupFlag(), model));
        // This print flag is always replaced below: each face branch sets printonly to a FaceEnum
        // value.
        dto.setPrintonly(barTrade.getPrintFlag());
        dto.setBegindate(DateUtil.format(barTrade.getBeginTime(), "yyyy-MM-dd HH:mm:ss"));
        dto.setEnddate(DateUtil.format(barTrade.getEndTime(), "yyyy-MM-dd HH:mm:ss"));
        dto.setSellTime(DateUtil.format(barTrade.getCreateTime(), "yyyy-MM-dd HH:mm:ss"));
        if (barTrade.getFirstCheckTime() != null) {
            dto.setUseTime(DateUtil.format(barTrade.getFirstCheckTime(), "yyyy-MM-dd HH:mm:ss"));
        }

        // 电商身份证的标识

        Boolean webFlag = Boolean.FALSE;
        if (IdentityTypeEnums.WEB.getKey().equals(tktIdentityType.getTempType())) {
            log.info("================\u8be5\u6761\u7801\u662f\u7535\u5546\u8eab\u4efd\u8bc1,\u8eab\u4efd\u8bc1\u53f7:{}", checkTicketDTO.getCheckNo());
            webFlag = Boolean.TRUE;
        }
        // A web identity at a gate with check type "1" reports needCheckNum. Every other case
        // reports cuseNum. If the order has no details, usercount is left unset.
        if(webFlag&&"1".equals(gate.getCheckType())){
            List<OrderDetail> details = orderDetailBiz.listByOrderNo(orderInfo.getOrderNo());
            if(details!=null&&!details.isEmpty()){
                dto.setUsercount(tktCheckPark.getNeedCheckNum() + "");
                log.info("\u4f7f\u7528\u4eba\u6570:{}",tktCheckPark.getNeedCheckNum());
            }
        }else{
            List<OrderDetail> details = orderDetailBiz.listByOrderNo(orderInfo.getOrderNo());
            if(details!=null&&!details.isEmpty()){
                // A null cuseNum is treated as 1 and written back into tktCheckPark, so the reads
                // further down also see 1.
                if(tktCheckPark.getCuseNum()==null){
                    tktCheckPark.setCuseNum(1L);
                }
                dto.setUsercount(tktCheckPark.getCuseNum() + "");
                log.info("\u4f7f\u7528\u4eba\u6570:{}",tktCheckPark.getCuseNum());
            }
        }



        if (SysParamEnum.BASE_STATUS_TRUE.getKey().equals(gate.getCheckFaceFlag())
                && SysParamEnum.BASE_STATUS_TRUE.getKey().equals(model.getCheckRegFace())) {
            dto.setPrintonly(FaceEnum.人脸登记.toString());
            log.info("==========\u5f00\u542f\u4eba\u8138,\u53bb\u5f55\u5165\u4eba\u8138");
            if (CheckTicketTypeEnum.FACE_DTO.value().equals(checkTicketDTO.getCheckType())) {
                dto.setPrintonly(FaceEnum.普通检票.toString());
                log.info("===========\u68c0\u6d4b\u662f\u4eba\u8138\u5237\u7968,\u76f4\u63a5\u901a\u8fc7");
            } else if (webFlag) {
                log.info("====\u7535\u5546\u6807\u8bc6\u5f55\u4eba\u8138");
                Long userCount = 0L;
                // webFlag is always true in this branch, so only the gate check type decides
                // between leftCheckNum and cuseNum.
                if(webFlag&&"1".equals(gate.getCheckType())){
                    userCount=tktCheckPark.getLeftCheckNum();
                }else{
                    userCount=tktCheckPark.getCuseNum();
                }
                Long needFaceNum = tktCheckPark.getNeedCheckNum();
                Long bindedFaceNum = tktIdentityType.getBindFaceNum() == null ? 0L : tktIdentityType.getBindFaceNum().longValue();
                dto.setUsercount(userCount + "");
                // Face compare needs bound faces to cover faces per person times persons. For
                // example, a need of 2 with 3 persons requires 6 bound.
                if (SysParamEnum.BASE_STATUS_TRUE.getKey().equals(tktIdentityType.getIsBindFace()) && bindedFaceNum >= needFaceNum * userCount) {
                    dto.setPrintonly(FaceEnum.人脸比对.toString());
                    log.info("===========\u68c0\u6d4b\u4eba\u8138\u5df2\u5f55\u5165,\u8bf7\u5237\u4eba\u8138");
                    log.info("\u5df2\u7ed1\u5b9a\u4eba\u8138,\u5237\u6761\u7801\u4e0d\u5141\u8bb8\u8fdb\u5165");
                }
            } else {
                log.info("====\u666e\u901a\u7968\u6807\u8bc6\u5f55\u4eba\u8138");
                // The result may be "persons,faces". In that case its second part is the face
                // number to bind, for example "3,2" gives 2. Otherwise the face number is cuseNum.
                String userCount = getUserCount(tktCheckPark.getCuseNum());
                Long bindFaceNum = tktCheckPark.getCuseNum();
                if (userCount.contains(",")) {
                    String[] split = userCount.split(",");
                    bindFaceNum = Long.parseLong(split[1]);
                }
                Long bindedFaceNum = tktIdentityType.getBindFaceNum() == null ? 0L : tktIdentityType.getBindFaceNum().longValue();
                log.info("\u5df2\u7ed1\u5b9a\u4eba\u8138\u6570:{}", bindedFaceNum);
                // Team type "0" reports plain cuseNum; other types report the getUserCount string
                // as it stands.
                if ("0".equals(orderInfo.getTeamType())) {
                    dto.setUsercount(tktCheckPark.getCuseNum() + "");
                } else {
                    dto.setUsercount(userCount);
                }
                if (SysParamEnum.BASE_STATUS_TRUE.getKey().equals(tktIdentityType.getIsBindFace()) && bindFaceNum <= bindedFaceNum) {
                    dto.setPrintonly(FaceEnum.人脸比对.toString());
                    log.info("===========\u68c0\u6d4b\u4eba\u8138\u5df2\u5f55\u5165,\u8bf7\u5237\u4eba\u8138");
                    // 全部绑定
                } else if (SysParamEnum.BASE_STATUS_TRUE.getKey().equals(tktIdentityType.getIsBindFace()) && bindFaceNum > bindedFaceNum) {
                    log.info("===========\u68c0\u6d4b\u4eba\u8138\u90e8\u5206\u5f55\u5165,\u7ee7\u7eed\u5f55\u4eba\u8138");
                    // For partial binding, the remaining persons and remaining faces are reported
                    // as "persons,faces". For example, cuseNum 5, face number 4 and 1 bound give
                    // "4,3".
                    userCount = (tktCheckPark.getCuseNum() - bindedFaceNum) + "," + (bindFaceNum - bindedFaceNum) + "";
                    dto.setUsercount(userCount);
                }
            }


            //组装人脸数据
            String groupId = sysParamBiz.getParamValue(SysParamEnum.CHECK_GROUP_ID.getKey());
            CheckFaceData checkFaceData = new CheckFaceData();
            Visitor vistor = new Visitor();
            // Ids default to the barcode under SHEAD_BC. A web identity switches the visitor id,
            // ticket id and order id to the check number under SHEAD_ID.
            vistor.setVisitorId(groupId + CheckTicketTypeEnum.SHEAD_BC.value() + barTrade.getBarcode());
            if (webFlag) {
                vistor.setVisitorId(groupId + CheckTicketTypeEnum.SHEAD_ID.value() + checkTicketDTO.getCheckNo());
            }
            vistor.setVisitorName("");
            vistor.setCardType("");
            vistor.setCardNumber("");
            vistor.setMobile("");
            checkFaceData.setVisitor(vistor);
            checkFaceData.setOrderId(barTrade.getBarcode());
            Ticket checkTicket = new Ticket();
            checkTicket.setTicketId(groupId + CheckTicketTypeEnum.SHEAD_BC.value() + barTrade.getBarcode());
            checkTicket.setGroupIds(new String[]{groupId});
            tktTradeBarcodeBiz.getTotalFaceNum(orderInfo.getId());
            // Non-web tickets take the barcode's user count. Web identities take needCheckNum.
            checkTicket.setTicketcount(barTrade.getUserCount());
            if (webFlag) {
                checkTicket.setTicketId(groupId + CheckTicketTypeEnum.SHEAD_ID.value() + checkTicketDTO.getCheckNo());
                checkFaceData.setOrderId(checkTicketDTO.getCheckNo());
                checkTicket.setTicketcount(tktCheckPark.getNeedCheckNum());
            }
            checkTicket.setBillno(barTrade.getBarcode());
            checkTicket.setStartTime(com.belvenix.common.util.DateUtil.format(com.belvenix.common.util.DateUtil.getStartDate(new Date()),"yyyy-MM-dd HH:mm:ss"));
            checkTicket.setEndTime(com.belvenix.common.util.DateUtil.format(com.belvenix.common.util.DateUtil.getEndDate(new Date()),"yyyy-MM-dd HH:mm:ss"));
            checkFaceData.setTickets(Lists.newArrayList(checkTicket));
            String s = JSONUtil.toJsonStr(checkFaceData);
            dto.setTradeid(s);
        } else {
            dto.setPrintonly(FaceEnum.普通检票.toString());
        }
        return dto;
    }
}
