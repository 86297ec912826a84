package com.belvenix.order.biz;

import com.google.common.collect.Lists;
import com.belvenix.check.dto.CheckModelDto;
import com.belvenix.common.enums.order.XTicketKindEnum;
import com.belvenix.common.enums.pwb.CheckTicketTypeEnum;
import com.belvenix.common.enums.pwb.IcAccStatusEnum;
import com.belvenix.common.enums.sysparam.SysParamEnum;
import com.belvenix.common.util.Assert;
import com.belvenix.core.annotation.EnumBool;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.core.model.DataGrid;
import com.belvenix.core.model.Page;
import com.belvenix.core.model.Params;
import com.belvenix.icCard.biz.IcAccinfoBiz;
import com.belvenix.icCard.biz.IcAcctypeBiz;
import com.belvenix.icCard.biz.IcCheckdetailBiz;
import com.belvenix.icCard.entity.IcAccinfo;
import com.belvenix.icCard.entity.IcAcctype;
import com.belvenix.icCard.entity.TktIdentityType;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.check.CheckFaceData;
import com.belvenix.order.entity.check.Ticket;
import com.belvenix.order.entity.check.Visitor;
import com.belvenix.order.enums.FaceEnum;
import com.belvenix.order.handler.TicketHandler;
import com.belvenix.pwb.biz.TktCheckParkBiz;
import com.belvenix.pwb.biz.TktCheckedDtlBiz;
import com.belvenix.pwb.biz.TktLimitUseDateBiz;
import com.belvenix.pwb.biz.TktWebFaceInfoBiz;
import com.belvenix.pwb.dto.CheckTicketDTO;
import com.belvenix.pwb.entity.TktCheckPark;
import com.belvenix.pwb.entity.TktParkGate;
import com.belvenix.pwb.entity.TktParkZone;
import com.belvenix.pwb.entity.TktTicketModel;
import com.belvenix.pwb.entity.TktTradeBarcode;
import com.belvenix.pwb.entity.TktWebFaceInfo;
import com.belvenix.pwb.vo.TktCheckedDtlVo;
import com.belvenix.pwb.vo.TktTradeBarcodeVo;
import com.belvenix.sys.param.biz.SysParamBiz;
import com.xiaoleilu.hutool.date.DateTime;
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
    private TktTradeBarcodeBiz tktTradeBarcodeBiz;

    @Autowired
    private TktCheckedDtlBiz tktCheckedDtlBiz;

    @Autowired
    private OrderDetailBiz orderDetailBiz;

    @Autowired
    private TktLimitUseDateBiz tktLimitUseDateBiz;

    @Autowired
    private SysParamBiz sysParamBiz;

    @Autowired
    private TicketHandler ticketHandler;

    @Autowired
    private IcAccinfoBiz icAccinfoBiz;

    @Autowired
    private IcCheckdetailBiz icCheckdetailBiz;

    @Autowired
    private IcAcctypeBiz icAcctypeBiz;

    @Autowired
    private TktCheckParkBiz tktCheckParkBiz;

    @Autowired
    private TktWebFaceInfoBiz tktWebFaceInfoBiz;

    /**
     * 构建线上截流model
     * @param barTrade
     * @param model
     * @param parkZone
     * @param checkTicketDTO
     * @return
     */
    private CheckModelDto buildWtCheckModelDto(TktTradeBarcode barTrade, TktTicketModel model, TktParkZone parkZone, TktParkGate gate, CheckTicketDTO checkTicketDTO, TktIdentityType tktIdentityType, TktCheckPark tktCheckPark, OrderInfo orderInfo) {
        CheckModelDto dto = new CheckModelDto();
        dto.setId(barTrade.getId().toString());
        dto.setTktModelCode(barTrade.getRateCode());
        dto.setTktModelName(barTrade.getRateName());
        dto.setTicketkindname(XTicketKindEnum.getValue(model.getTicketKind()));
        dto.setParkcode(parkZone.getParkCode());
        dto.setUseflag(changeToUseFlag(barTrade, parkZone.getId(), checkTicketDTO.getCheckType(), model.getPickupFlag(), model));
        // In this builder the barcode print flag never reaches the result, because both face
        // branches below overwrite printonly.
        dto.setPrintonly(barTrade.getPrintFlag());
        dto.setBegindate(DateUtil.format(barTrade.getBeginTime(), "yyyy-MM-dd HH:mm:ss"));
        dto.setEnddate(DateUtil.format(barTrade.getEndTime(), "yyyy-MM-dd HH:mm:ss"));
        dto.setSellTime(DateUtil.format(barTrade.getCreateTime(), "yyyy-MM-dd HH:mm:ss"));
        if (barTrade.getFirstCheckTime() != null) {
            dto.setUseTime(DateUtil.format(barTrade.getFirstCheckTime(), "yyyy-MM-dd HH:mm:ss"));
        }

        List<OrderDetail> details = orderDetailBiz.listByOrderNo(orderInfo.getOrderNo());
        if (details != null && !details.isEmpty()) {
            // A null cuseNum is set to 1 on the passed record only when the order has details.
            // userCount below is read after this default.
            if (tktCheckPark.getCuseNum() == null) {
                tktCheckPark.setCuseNum(1L);
            }
            dto.setUsercount(tktCheckPark.getCuseNum() + "");
            log.info("使用人数:{}", tktCheckPark.getCuseNum());
        }
        Long userCount = tktCheckPark.getCuseNum();
        Long webFaceNum = tktTradeBarcodeBiz.getWebFaceNum(orderInfo.getId());
        //开启人脸
        if (SysParamEnum.BASE_STATUS_TRUE.getKey().equals(gate.getCheckFaceFlag()) && SysParamEnum.BASE_STATUS_TRUE.getKey().equals(model.getCheckRegFace())) {
            // Face registration is the default. A face-type check passes as a normal check. Once
            // the bound face count reaches the web face count (for example 3 bound of 3), the
            // barcode switches to face comparison.
            dto.setPrintonly(FaceEnum.人脸登记.toString());
            log.info("==========开启人脸,去录入人脸");
            TktWebFaceInfo tktWebFaceInfo = tktWebFaceInfoBiz.getByCheckNo(checkTicketDTO.getCheckNo());
            dto.setUsercount(userCount + "");
            if (CheckTicketTypeEnum.FACE_DTO.value().equals(checkTicketDTO.getCheckType())) {
                dto.setPrintonly(FaceEnum.普通检票.toString());
                log.info("===========检测是人脸刷票,直接通过");
            } else if (tktWebFaceInfo != null && tktWebFaceInfo.getBindedNum() >= webFaceNum) {
                log.info("===========检测人脸已录入,禁用");
                dto.setPrintonly(FaceEnum.人脸比对.toString());
            }
            String groupId = sysParamBiz.getParamValue(SysParamEnum.CHECK_GROUP_ID.getKey());
            CheckFaceData checkFaceData = new CheckFaceData();
            Visitor vistor = new Visitor();
            // The visitor id and the ticket id are built from the same string, group id + SHEAD_BC
            // + check number.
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
            checkTicket.setTicketcount(tktTradeBarcodeBiz.getTotalFaceNum(orderInfo.getId()));
            checkTicket.setBillno(orderInfo.getOrderNo());
            // The face ticket covers only the current day, from its start date to its end date.
            checkTicket.setStartTime(com.belvenix.common.util.DateUtil.format(com.belvenix.common.util.DateUtil.getStartDate(new Date()), "yyyy-MM-dd HH:mm:ss"));
            checkTicket.setEndTime(com.belvenix.common.util.DateUtil.format(com.belvenix.common.util.DateUtil.getEndDate(new Date()), "yyyy-MM-dd HH:mm:ss"));
            checkFaceData.setTickets(Lists.newArrayList(checkTicket));
            // The face payload travels to the gate as JSON in the tradeid field.
            String s = JSONUtil.toJsonStr(checkFaceData);
            dto.setTradeid(s);
        } else {
            dto.setPrintonly(FaceEnum.普通检票.toString());
        }

        log.info("电商检票条码:{},使用人数:{}", checkTicketDTO.getCheckNo(), userCount);
        return dto;

    }


    /**
     * 旧截流可多次使用
     *
     * @param barTrade
     * @param model
     * @param parkZone
     * @param checkTicketDTO
     * @return
     */
    private CheckModelDto buildAllWtCheckModelDto(TktTradeBarcode barTrade, TktTicketModel model, TktParkZone parkZone, TktParkGate gate, CheckTicketDTO checkTicketDTO, TktIdentityType tktIdentityType, TktCheckPark tktCheckPark, OrderInfo orderInfo) {
        CheckModelDto dto = new CheckModelDto();
        dto.setId(barTrade.getId().toString());
        dto.setTktModelCode(barTrade.getRateCode());
        dto.setTktModelName(barTrade.getRateName());
        dto.setTicketkindname(XTicketKindEnum.getValue(model.getTicketKind()));
        dto.setParkcode(parkZone.getParkCode());
        dto.setUseflag(changeToUseFlag(barTrade, parkZone.getId(), checkTicketDTO.getCheckType(), model.getPickupFlag(), model));
        dto.setPrintonly(barTrade.getPrintFlag());
        dto.setBegindate(DateUtil.format(barTrade.getBeginTime(), "yyyy-MM-dd HH:mm:ss"));
        dto.setEnddate(DateUtil.format(barTrade.getEndTime(), "yyyy-MM-dd HH:mm:ss"));
        dto.setSellTime(DateUtil.format(barTrade.getCreateTime(), "yyyy-MM-dd HH:mm:ss"));
        if (barTrade.getFirstCheckTime() != null) {
            dto.setUseTime(DateUtil.format(barTrade.getFirstCheckTime(), "yyyy-MM-dd HH:mm:ss"));
        }

        // Unlike the builder above, this one has no face handling, and printonly keeps the barcode
        // print flag.
        List<OrderDetail> details = orderDetailBiz.listByOrderNo(orderInfo.getOrderNo());
        if (details != null && !details.isEmpty()) {
            if (tktCheckPark.getCuseNum() == null) {
                tktCheckPark.setCuseNum(1L);
            }
            // usercount is the remaining check count, with a floor of "1". For example, 3 left
            // gives "3" and 0 left gives "1".
            if (tktCheckPark.getLeftCheckNum() > 0) {
                dto.setUsercount(tktCheckPark.getLeftCheckNum() + "");
            } else {
                dto.setUsercount("1");
            }
            log.info("使用人数:{}", dto.getUsercount());
        }
        return dto;

    }

    /**
     * Returns "cuseNum,percent" only when cuseNum is strictly above the limit. With a limit of 10
     * and a percent of 80, 12 gives "12,80", while 10 gives "10". Non-numeric parameters make
     * parseLong throw.
     */
    private String getUserCount(Long cuseNum) {
        String userCountStr = sysParamBiz.getParamValue(SysParamEnum.LIMIT_USER_COUNT.getKey());
        Assert.isBlank(userCountStr, "系统参数缺失->[limitUserCount]");
        String percentStr = sysParamBiz.getParamValue(SysParamEnum.USER_COUNT_PERCENT.getKey());
        Assert.isBlank(percentStr, "系统参数缺失->[userCountPercent]");
        Long limitUserCount = Long.parseLong(userCountStr);
        Long userCountPercent = Long.parseLong(percentStr);
        if (cuseNum > limitUserCount) {
            return cuseNum + "," + percentStr + "";
        }
        return cuseNum + "";
    }

    /**
     * Builds the use flag the gate reads. Later checks overwrite earlier ones, so the last match
     * wins: pickup "6" beats a use-date failure "3", which beats expired "4", then not started
     * "3", refunded "1", and the used or rate-code result. An empty string is returned when none
     * of these match.
     */
    private String changeToUseFlag(TktTradeBarcode bar, Long zoneId, String checktype, String modelPickFlag, TktTicketModel model) {
        String flag = "";
        if (EnumBool.FALSE.value.equals(bar.getUesedFlag())) {
            flag = "0";
        }
        String rateCode = sysParamBiz.getParamValue(SysParamEnum.CHECK_F3_RATE_CODE.getKey());
        if (StringUtils.isBlank(rateCode)) {
            rateCode = "1684";
        }
        // A ticket model whose rate code equals the configured one is always "0" at this point,
        // even if the barcode is marked used. The fixed code applies when the parameter is blank.
        if (rateCode.equals(model.getRateCode())) {
            flag = "0";
        } else if (EnumBool.TRUE.value.equals(bar.getUesedFlag())) {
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
        // Begin and end times are only checked when the barcode is enabled. If both apply, "4" set
        // below replaces the "3" set here.
        if (EnumBool.TRUE.value.equals(bar.getEnabledFlag()) && new Date().before(bar.getBeginTime())) {
            flag = "3";
        }
        if (EnumBool.TRUE.value.equals(bar.getEnabledFlag()) && new Date().after(bar.getEndTime())) {
            flag = "4";
        }
        // The window passed to validUseDate runs from getTodayZero to getTodayTwelve, formatted to
        // seconds.
        Date firstDate = new Date(com.belvenix.common.util.DateUtil.getTodayZero());
        Date lastDate = new Date(com.belvenix.common.util.DateUtil.getTodayTwelve());
        // Any BusinessException from the use-date check turns the flag into "3" and is not
        // rethrown. This overrides refund and expiry but not pickup.
        try {
            ticketHandler.validUseDate(model.getRateCode(), com.belvenix.common.util.DateUtil.format(firstDate, "yyyy-MM-dd HH:mm:ss"), com.belvenix.common.util.DateUtil.format(lastDate, "yyyy-MM-dd HH:mm:ss"));
        } catch (BusinessException businessException) {
            log.info("=============检票时间限制:{}", businessException.getMessage());
            flag = "3";
        }
        if (EnumBool.TRUE.value.equals(model.getLimitUseTime())) {
            tktLimitUseDateBiz.getLimits(model.getId());
        }
        // Check type "2" on a model that needs pickup always ends as "6", whatever was decided
        // above.
        if ("2".equals(checktype) && SysParamEnum.PICKUP_FLAG_1.getKey().equals(modelPickFlag)) {
            //取票置为6
            flag = "6";
        }
        return flag;
    }

    private List<CheckModelDto> guiderIcCardCheck(Long idcard, String parkCode, Long parkZoneId, TktParkGate gate) {
        log.info("=================导游年卡查票开始,idcard:{}", idcard);
        List<CheckModelDto> dtoList = new ArrayList<>();
        IcAccinfo icAccinfo = icAccinfoBiz.get(idcard);
        Assert.isNull(icAccinfo, "未查询到该年卡");
        // Cancelled and locked accounts are rejected before any date or usage check.
        if (IcAccStatusEnum.CANCEL.getKey().equals(icAccinfo.getAccStatus())) {
            log.info("账户已注销，账户：{}", icAccinfo.getIccardNo());
            throw new BusinessException("账户已注销");
        }
        if (IcAccStatusEnum.LOCK.getKey().equals(icAccinfo.getAccStatus())) {
            log.info("账户已锁定，账户：{}", icAccinfo.getIccardNo());
            throw new BusinessException("账户已锁定");
        }
        // The card stays valid until one day after InvaliDate, so the whole last day still passes.
        // The start check is strict, so now must be after BeginDate.
        DateTime dateTime = DateUtil.offsetDay(icAccinfo.getInvaliDate(), 1);
        if (icAccinfo.getBeginDate().before(new Date()) && new Date().before(dateTime)) {
            log.info("=================导游年卡查票,icAccinfoId:{}", icAccinfo.getId());
            Long count = icCheckdetailBiz.selectCountByAccId(icAccinfo.getId(), parkZoneId);
            log.info("=============当日使用次数:{}", count);
            IcAcctype icAcctype = icAcctypeBiz.get(icAccinfo.getCardTypeId());
            log.info("=================导游年卡查票,icAcctypeId:{}", icAcctype.getId());
            String checkParkList=icAcctype.getCheckParkList();
            Assert.isBlank(checkParkList,"该年卡无法在此景点使用");
            // CheckParkList is a comma-separated list of zone ids compared as exact strings with
            // parkZoneId, so entries with spaces around them do not match.
            String[] split = checkParkList.split(",");
            List<String> list = Lists.newArrayList(split);
            Assert.isFalse(list.contains(parkZoneId + ""), "该年卡无法在此景点使用");
            // Remaining uses are the type's daily limit minus the count for this account and zone.
            // For example, a limit of 2 with 2 used leaves 0, and the card is rejected.
            Long unUsedAmount = icAcctype.getUseDayLimit() - count;
            log.info("[年卡检票查询]已使用：{} 未使用：{}", count, unUsedAmount);
            if (unUsedAmount > 0L) {
                CheckModelDto dto = new CheckModelDto();
                // The id is "NK" followed by the account id. Only one entry is ever returned.
                dto.setId("NK" + icAccinfo.getId().toString());
                dto.setTktModelCode(icAccinfo.getIccardNo());
                dto.setTktModelName("年卡");
                dto.setTicketkindname("年卡");
                dto.setParkcode(parkCode);
                dto.setUseflag("0");
                dto.setBegindate(DateUtil.format(icAccinfo.getBeginDate(), "yyyy-MM-dd HH:mm:ss"));
                dto.setEnddate(DateUtil.format(icAccinfo.getInvaliDate(), "yyyy-MM-dd HH:mm:ss"));
                dto.setSellTime(DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
                dto.setUseTime(DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
                dto.setPrintonly(FaceEnum.普通检票.toString());
                dto.setUsercount(icAcctype.getUsePeople() + "");
                dto.setClienttype("01");
                dtoList.add(dto);
                log.info("[年卡检票查询]返回导游信息证件号码：{}", icAccinfo.getIccardNo());
                return dtoList;
            } else {
                log.info("[年卡检票查询]当日次数已超出每天限制次数");
                throw new BusinessException("[年卡检票查询]当日次数已超出每天限制次数");
            }
        } else {
            log.info("账户开始时间未到或已到期，账户：{}", icAccinfo.getIccardNo());
            throw new BusinessException("账户开始时间未到或已到期");
        }
    }

    /**
     * 导出入园的记录
     *
     * @param parkCode
     * @param gateNo
     * @param clientType
     * @param begCheckDate
     * @param endCheckDate
     * @param currPage
     * @param pageSize
     * @return
     */
    public DataGrid<TktCheckedDtlVo> checkedTicketReport(String parkCode, String gateNo, String clientType, String begCheckDate, String endCheckDate, Integer currPage, Integer pageSize) {
        // Both paging values must be present, otherwise the request fails with a
        // BusinessException.
        if (null != currPage && null != pageSize) {
            Page page = new Page(0, pageSize);
            page.setPage(currPage);
            Params params = Params.create();
            params.add("parkCode", parkCode);
            params.add("gateNo", gateNo);
            params.add("clientType", clientType);
            params.add("begCheckDate", begCheckDate);
            params.add("endCheckDate", endCheckDate);
            DataGrid<TktCheckedDtlVo> checkDtlGrid = tktCheckedDtlBiz.checkedTicketList(params, page);
            return checkDtlGrid;
        } else {
            throw new BusinessException("分页参数有误！");
        }

    }

    /**
     * 导出未入园的记录
     *
     * @param currPage
     * @param pageSize
     * @return
     */
    public DataGrid<TktTradeBarcodeVo> uncheckedTicketReport(String clientType, String parkCode, String begTradeDate, String endTradeDate, Integer currPage, Integer pageSize) {
        // Both paging values must be present, otherwise the request fails with a
        // BusinessException.
        if (null != currPage && null != pageSize) {
            Page page = new Page(0, pageSize);
            page.setPage(currPage);
            Params params = Params.create();
            params.add("clientType", clientType);
            params.add("parkCode", parkCode);
            params.add("begTradeDate", begTradeDate);
            params.add("endTradeDate", endTradeDate);
            DataGrid<TktTradeBarcodeVo> checkDtlGrid = tktTradeBarcodeBiz.uncheckedTicketList(params, page);
            return checkDtlGrid;
        } else {
            throw new BusinessException("分页参数有误！");
        }

    }

}
