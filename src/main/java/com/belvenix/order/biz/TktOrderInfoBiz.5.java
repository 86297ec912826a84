package com.belvenix.order.biz;
import cn.hutool.core.exceptions.ExceptionUtil;

import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.belvenix.admin.biz.UserDetailBiz;
import com.belvenix.admin.biz.UserInfoBiz;
import com.belvenix.admin.entity.UserDetail;
import com.belvenix.admin.entity.UserInfo;
import com.belvenix.check.dto.CheckModelDto;
import com.belvenix.common.enums.order.OrderStatusEnum;
import com.belvenix.common.enums.product.CheckUseFlagEnum;
import com.belvenix.common.enums.pwb.CheckTicketTypeEnum;
import com.belvenix.common.enums.sysparam.SysParamEnum;
import com.belvenix.common.util.Assert;
import com.belvenix.core.entity.Entity;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.icCard.biz.TktIdentityTypeBiz;
import com.belvenix.icCard.entity.TktIdentityType;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.enums.FaceEnum;
import com.belvenix.order.enums.IdentityTypeEnums;
import com.belvenix.pwb.biz.TktCheckParkBiz;
import com.belvenix.pwb.biz.TktCheckStatusLogBiz;
import com.belvenix.pwb.biz.TktParkGateBiz;
import com.belvenix.pwb.biz.TktParkZoneBiz;
import com.belvenix.pwb.biz.TktTicketModelBiz;
import com.belvenix.pwb.dto.CheckTicketDTO;
import com.belvenix.pwb.entity.TktCheckPark;
import com.belvenix.pwb.entity.TktParkGate;
import com.belvenix.pwb.entity.TktParkZone;
import com.belvenix.pwb.entity.TktTicketModel;
import com.belvenix.pwb.entity.TktTradeBarcode;
import com.belvenix.sys.param.biz.SysParamBiz;
import com.xiaoleilu.hutool.date.DateUtil;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Gate-side ticket checking: resolves the park and gate, then tries each way a number can grant
 * entry and records a normal check.
 */
@Service
public class TktOrderInfoBiz {
    private static final Logger log = LoggerFactory.getLogger(TktOrderInfoBiz.class);


    @Autowired
    private TktTradeBarcodeBiz tktTradeBarcodeBiz;

    @Autowired
    private UserInfoBiz userInfoBiz;
    /**
     * 票型
     */
    @Autowired
    private TktTicketModelBiz tktTicketModelBiz;

    /**
     * 景区
     */
    @Autowired
    private TktParkZoneBiz tktParkZoneBiz;

    /**
     * 通道
     */
    @Autowired
    private TktParkGateBiz tktParkGateBiz;

    @Autowired
    private OrderInfoBiz orderInfoBiz;

    @Autowired
    private SysParamBiz sysParamBiz;

    @Autowired
    private TktCheckParkBiz tktCheckParkBiz;

    /**
     * 检票流水表
     */
    @Autowired
    private TktCheckStatusLogBiz tktCheckStatusLogBiz;


    @Autowired
    private TktIdentityTypeBiz tktIdentityTypeBiz;

    @Autowired
    private UserDetailBiz userDetailBiz;

    @Autowired
    private RedisTemplate redisTemplate;

    /**
     * 检票核心方法
     * 首先判断是条码还是身份证
     * 判断是否查询预售券，通道设置和景区配置
     */
    @Transactional(rollbackFor = Exception.class)
    public List<CheckModelDto> checkTicket(CheckTicketDTO checkTicketDTO) {
        // The park is dereferenced right after, so a missing park must stop the check here.
        TktParkZone parkZone = tktParkZoneBiz.getByCode(checkTicketDTO.getParkCode());
        Assert.isNull(parkZone, "景区未找到" + checkTicketDTO.getParkCode());
        log.info("景区名称:{}", parkZone.getParkName());
        TktParkGate gate = new TktParkGate();
        gate.setGateNo(checkTicketDTO.getGateNo());
        // Only gateNo is set on the probe, so gates are matched by number first and by park in the
        // loop below.
        List<TktParkGate> gateList = tktParkGateBiz.list((Entity) gate);
        Assert.isTrue(gateList == null || gateList.size() == 0, "通道未找到gateno=" + checkTicketDTO.getGateNo() + ",ip=" + checkTicketDTO.getGateIp());
        for (TktParkGate tktParkGate : gateList) {
            // If several gates share the number, the last one in this park wins. If none belong to
            // the park, gate stays the probe object with a null id, and the check below rejects
            // it.
            if (tktParkGate.getParkZoneId().equals(parkZone.getId())) {
                gate = tktParkGate;
            }
        }
        log.info("通道名称:{}", gate.getGateName());
        Assert.isNull(gate.getId(), "该通道" + checkTicketDTO.getGateNo() + ",不属于此景区" + checkTicketDTO.getParkCode());
        //获取是否查询预售券
        String checkSubscribeStatus = sysParamBiz.getParamValue(SysParamEnum.CHECK_SUBSCRIBE_STATUS.getKey());
        String checkType = checkTicketDTO.getCheckType();
        List<CheckModelDto> dtoList = new ArrayList<>();
        if (StringUtils.isBlank(checkSubscribeStatus)) {
            checkSubscribeStatus = "T";
        }
        // ET numbers are handled before any other rule, whatever the subscribe parameter; useflag
        // "3" is shown as an invalid ticket.
        if (StringUtils.isNotBlank(checkTicketDTO.getCheckNo()) && checkTicketDTO.getCheckNo().startsWith("ET")) {
            CheckModelDto checkModelDto = this.checkWestTicket(checkTicketDTO, parkZone);
            if ("3".equals(checkModelDto.getUseflag())) {
                checkModelDto.setTicketkindname("无效票");
                checkModelDto.setTktModelName("无效票");
            }
            return Lists.newArrayList(checkModelDto);
        }

        // The XH card, employee and elderly free entry checks run only when the subscribe
        // parameter equals BASE_STATUS_FALSE; a blank value counts as "T".
        if (SysParamEnum.BASE_STATUS_FALSE.getKey().equals(checkSubscribeStatus)) {
            if (StringUtils.isNotBlank(checkTicketDTO.getCheckNo()) && checkTicketDTO.getCheckNo().startsWith("XH")) {
                //判断是市民卡号
                dtoList = this.checkParkCardCode(checkTicketDTO.getCheckType(), checkTicketDTO, parkZone);
                return dtoList;
            }
            //加入员工判定，可能是员工直接进出吗的，判断是工作证放到前面
            UserDetail userDetail = userDetailBiz.getByCerNo(checkTicketDTO.getCheckNo());
            if (userDetail != null) {
                UserInfo userInfo = userInfoBiz.get(userDetail.getId());
                if (userInfo != null) {
                    CheckModelDto checkModelDto = this.checkEmployee(userInfo, checkTicketDTO, parkZone);
                    // An account in ACC_STATUS_0 is forced to useflag "3", replacing whatever
                    // checkEmployee set.
                    if (SysParamEnum.ACC_STATUS_0.getKey().equals(userInfo.getAccStatus())) {
                        checkModelDto.setUseflag("3");
                    }
                    return Lists.newArrayList(checkModelDto);
                }
            }
            //判断是身份证自动免票
            if (CheckTicketTypeEnum.CERTNO_DTO.value().equals(checkType)) {
                //根据身份证号码计算年龄
                int age = com.belvenix.common.util.StrUtil.idCardToAge(checkTicketDTO.getCheckNo());
                //设置是判断身份证的自动是否免票的自动免票的年龄
                String idcardFreeAge = sysParamBiz.getParamValue(SysParamEnum.IDCARD_FREE_AGE.getKey());
                if (StringUtils.isBlank(idcardFreeAge)) {
                    idcardFreeAge = "70";
                }
                dtoList = new ArrayList<>();
                // The configured age is parsed as a number, so a non-numeric value throws here.
                // With the default 70, a holder aged 70 or over enters free.
                if (age >= Long.parseLong(idcardFreeAge)) {
                    Boolean flag = Boolean.TRUE;
                    //判断不适用自动免票的景区
                    String parkCodes = sysParamBiz.getParamValue(SysParamEnum.OLDAGE_PARK_CODE.getKey());
                    if (StringUtils.isNotBlank(parkCodes)) {
                        // Matching is exact with no trimming: with "A, B" configured, the entry is
                        // " B" and park code "B" still gets free entry.
                        String[] split = parkCodes.split(",");
                        ArrayList<String> parkCodeList = Lists.newArrayList(split);
                        if (parkCodeList.contains(parkZone.getParkCode())) {
                            flag = Boolean.FALSE;
                        }
                    }
                    if (flag) {
                        CheckModelDto checkModelDto = new CheckModelDto();
                        //门票是老年卡将它的索引id设置为LNK开头
                        checkModelDto.setId("LNK" + checkTicketDTO.getCheckNo());
                        checkModelDto.setPrintonly(FaceEnum.普通检票.toString());
                        checkModelDto.setClienttype("01");
                        checkModelDto.setUsercount("1");
                        //门票开始时间
                        checkModelDto.setBegindate(DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
                        checkModelDto.setEnddate(DateUtil.format(com.belvenix.common.util.DateUtil.getEndDate(new Date()), "yyyy-MM-dd HH:mm:ss"));
                        //景区
                        checkModelDto.setParkcode(parkZone.getParkCode());
                        checkModelDto.setSellTime(DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
                        checkModelDto.setUseflag("0");
                        checkModelDto.setTicketkindname("老年卡");
                        checkModelDto.setTktModelName("老年卡");
                        checkModelDto.setUseTime(DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
                        dtoList.add(checkModelDto);
                        return dtoList;
                    }
                }
            }
        }
        //判断是条码还是身份证进入放到通条码里面判断
        //判断是否是身份证进入
        TktIdentityType tktIdentityType = tktIdentityTypeBiz.getByCheckNo(checkTicketDTO.getCheckNo(), parkZone.getId());
        if (tktIdentityType == null) {
            //身份证或者是电商券
            //却判断是身份证不是条码
            if (CheckTicketTypeEnum.CERTNO_DTO.value().equals(checkType)) {
                if (SysParamEnum.BASE_STATUS_FALSE.getKey().equals(checkSubscribeStatus)) {
                    //这第一次查询
                    dtoList = this.checkParkCard(checkType, checkTicketDTO, parkZone);

                    // Only the first entry's useflag is read; a non-normal result falls through to
                    // the medical staff check.
                    if (dtoList != null && dtoList.size() > 0 && CheckUseFlagEnum.USEFLAG_NORMAL.value.equals(dtoList.get(0).getUseflag())) {
                        return dtoList;
                    }
                }
                //判断是否是医护人员查票
                Boolean verifyFlag = this.verifyCheckDoctor(checkTicketDTO.getParkCode());
                //判断如果该景区允许医护人员进入
                if (verifyFlag) {
                    // Medical staff entry is tried only in parks that allow it.
                    dtoList = this.checkDoctorWorker(checkTicketDTO, parkZone);
                    if (dtoList != null && dtoList.size() > 0 && CheckUseFlagEnum.USEFLAG_NORMAL.value.equals(dtoList.get(0).getUseflag())) {
                        log.info("医护人员查票有效");
                        return dtoList;
                    }
                }
            }
            //如果是非身份证进入，重新判断条码验证
            if (CheckTicketTypeEnum.BARCODE_DTO.value().equals(checkType)) {
                //是否存在电商券校验
                if (checkTicketDTO.getCheckNo().contains("WT")) {
                    log.info("===========电商查票开始");
                    //从通道设置验证方式,电商校验码默认为0，通道无该字段默认也为0
                    String gateCheckType = gate.getCheckType();
                    // A blank gate check type means the local lookup, the same as "0".
                    if (StringUtils.isBlank(gateCheckType)) {
                        gateCheckType = "0";
                    }
                    CheckModelDto checkModelDto = null;
                    if ("0".equals(gateCheckType)) {
                        //查询本地检票数据
                        checkModelDto = this.checkByCheckNo(checkTicketDTO, parkZone, gate);
                    } else {
                        //查询平台检票数据
                        checkModelDto = this.checkAllByCheckNo(checkTicketDTO, parkZone, gate);
                    }
                    // A missing result becomes a useflag "3" invalid ticket, so the list is not
                    // empty but no check record is written.
                    if (checkModelDto == null) {
                        log.info("电商检票未查询到信息,请检查检票景点是否符合");
                        checkModelDto = new CheckModelDto();
                        checkModelDto.setUseflag("3");
                        checkModelDto.setTicketkindname("无效票");
                        checkModelDto.setTktModelName("无效票");
                    } else {
                        //已经绑定人脸需要返回提示
                        if ("0".equals(checkModelDto.getUseflag()) && FaceEnum.人脸比对.toString().equals(checkModelDto.getPrintonly())) {
                            log.info("已绑定人脸,刷条码不允许进入");
                            checkModelDto.setUseflag("7");
                        }
                    }
                    dtoList.add(checkModelDto);

                } else {
                    Assert.isTrue(true, "无效的证件,无法检票");
                    log.info("无效的证件,无法检票");
                }
            }

        } else {
            //此时是条码或者是身份证卡号
            //判断此人电子条码是否是电商券条码
            boolean webFlag = Boolean.FALSE;
            //判断条码
            if (IdentityTypeEnums.BARCODE.getKey().equals(tktIdentityType.getTempType()) || IdentityTypeEnums.WEB.getKey().equals(tktIdentityType.getTempType())) {
                log.info("================条码查票开始,条码号:{}", tktIdentityType.getBarCode());
                if (CheckTicketTypeEnum.CERTNO_DTO.value().equals(checkType) && IdentityTypeEnums.WEB.getKey().equals(tktIdentityType.getTempType())) {
                    log.info("================该条码是电商身份证,身份证号:{}", checkTicketDTO.getCheckNo());
                    webFlag = Boolean.TRUE;
                }
                //防止读卡器重复读条码、身份证，redis加锁并记录通道号，30秒后过期，其他通道在锁定期间不能检此条码
                String redisKey = "checkTicket:" + tktIdentityType.getBarCode();
                Boolean hasKey = redisTemplate.hasKey(redisKey);
                if (hasKey) {
                    String gateNo = (String) redisTemplate.opsForValue().get(redisKey);
                    //判断是不是原先的通道
                    if (!gate.getGateNo().equals(gateNo)) {
                        Assert.isTrue(true, "请稍后再试,该条码已锁定");
                    }
                } else {
                    redisTemplate.opsForValue().set(redisKey, gate.getGateNo());
                    redisTemplate.expire(redisKey, 30, TimeUnit.SECONDS);

                }

                //通过tktIdentityType里面的条码找到该条码的交易流水
                TktTradeBarcode barTrade = tktTradeBarcodeBiz.getByBarcode(tktIdentityType.getBarCode());
                Assert.isNull(barTrade, "此条形码/身份证交易未找到" + checkTicketDTO.getCheckNo());
                //通过票证找到票型
                TktTicketModel tktTicketModel = tktTicketModelBiz.get(barTrade.getTicketId());
                Assert.isNull(tktTicketModel, "票型未找到id=" + barTrade.getTicketId());
                //判断票型和通道的票型是否一样
                Assert.isFalse(tktTicketModel.getTicketKind().equals(checkTicketDTO.getTicketKind()) || StringUtils.isBlank(checkTicketDTO.getTicketKind()), "条码票型和闸机可检票型不符合");
                //根据当前景区，判断是否能查预约票
                Boolean verifyFlag = this.verifyCheckSubScribe(tktTicketModel.getRateCode(),checkTicketDTO.getParkCode());
                if (!verifyFlag) {
                    throw new BusinessException("该景点只能刷预约票");
                }
                //判断订单是否存在和可用
                OrderInfo orderInfo = orderInfoBiz.get(barTrade.getOrderId());
                if (null == orderInfo) {
                    log.info("订单{}未找到", barTrade.getOrderId());
                    throw new BusinessException("订单未找到" + barTrade.getOrderId());
                }
                //判断订单锁定
                if (OrderStatusEnum.ORDER_LOCK.getKey().equals(orderInfo.getOrderStatus())) {
                    log.info("订单已锁定，订单号{}，订单状态{}", orderInfo.getOrderNo(), orderInfo.getOrderStatus());
                    throw new BusinessException("订单已锁定" + orderInfo.getOrderStatus());
                }
                //异常订单
                if (OrderStatusEnum.ORDER_PAY_OVER.getKey().equals(orderInfo.getOrderStatus())) {
                    log.info("失败订单，订单号{}，订单状态{}", orderInfo.getOrderNo(), orderInfo.getOrderStatus());
                    throw new BusinessException("无效订单" + orderInfo.getOrderStatus());
                }
                //判断交易流水中的条码是否已失效
                if (SysParamEnum.TKT_BARCODE_ENABLED_F.getKey().equals(barTrade.getEnabledFlag())) {
                    throw new BusinessException("此条码" + barTrade.getBarcode() + "已失效");
                }
                //判断当前景点是否适用此条码
                TktCheckPark tktCheckPark = tktCheckParkBiz.getByBarIdAndParkId(barTrade.getBarcode(), parkZone.getId());
                // No check-park row means the barcode does not cover this park. ID card reads fall
                // back to the park card and medical staff checks; barcode reads go no further.
                if (tktCheckPark == null) {
                    if (CheckTicketTypeEnum.CERTNO_DTO.value().equals(checkType)) {
                        log.info("刷身份证,当前条码在当前景点无效:{},去查询市民卡");
                        if (SysParamEnum.BASE_STATUS_FALSE.getKey().equals(checkSubscribeStatus)) {
                            // Park card exceptions are caught and logged with at most 500
                            // characters of stack trace, so the medical staff check still runs.
                            try {
                                dtoList = this.checkParkCard(checkType, checkTicketDTO, parkZone);
                                if (dtoList != null && dtoList.size() > 0 && CheckUseFlagEnum.USEFLAG_NORMAL.value.equals(dtoList.get(0).getUseflag())) {
                                    log.info("市民卡查票有效");
                                    return dtoList;
                                }
                            } catch (Exception exception) {
                                String message = ExceptionUtil.stacktraceToString(exception, 500);
                                log.info("市民卡查票异常:{}", message);
                                log.info("继续医护人员");
                            }
                        } else {
                            Assert.isTrue(true, "当前景点只能检预约票");
                        }
                        verifyFlag = this.verifyCheckDoctor(checkTicketDTO.getParkCode());
                        if (verifyFlag) {
                            dtoList = this.checkDoctorWorker(checkTicketDTO, parkZone);
                            if (dtoList != null && dtoList.size() > 0 && CheckUseFlagEnum.USEFLAG_NORMAL.value.equals(dtoList.get(0).getUseflag())) {
                                log.info("医护人员查票有效");
                                return dtoList;
                            }
                        } else {
                            Assert.isTrue(true, "当前景点只能检预约票");
                        }
                    } else {
                        Assert.isTrue(true, "不可检当前景点");
                    }

                } else {
                    CheckModelDto checkModelDto = this.buildCheckModelDto(barTrade, tktTicketModel, parkZone, gate, checkTicketDTO, tktIdentityType, tktCheckPark, orderInfo);
                    if (webFlag) {
                        // Web tickets read by ID card get a WT prefix on the id, which is also the
                        // id written to the check record.
                        checkModelDto.setId("WT" + checkModelDto.getId());
                    }
                    //非正常票，并且是刷身份证时进入
                    if (!"0".equals(checkModelDto.getUseflag()) && CheckTicketTypeEnum.CERTNO_DTO.value().equals(checkType)) {
                        log.info("刷身份证,当前条码状态不可用:{},去查询市民卡", checkModelDto.getUseflag());
                        if (SysParamEnum.BASE_STATUS_FALSE.getKey().equals(checkSubscribeStatus)) {
                            try {
                                dtoList = this.checkParkCard(checkType, checkTicketDTO, parkZone);
                                if (dtoList != null && dtoList.size() > 0 && CheckUseFlagEnum.USEFLAG_NORMAL.value.equals(dtoList.get(0).getUseflag())) {
                                    log.info("市民卡查票有效");
                                    return dtoList;
                                }
                            } catch (Exception exception) {
                                String message = ExceptionUtil.stacktraceToString(exception, 500);
                                log.info("市民卡查票异常:{}", message);
                                log.info("继续医护人员");
                            }
                        }
                        //判断是否是医护人员查票
                        verifyFlag = this.verifyCheckDoctor(checkTicketDTO.getParkCode());
                        if (verifyFlag) {
                            dtoList = this.checkDoctorWorker(checkTicketDTO, parkZone);
                            if (dtoList != null && dtoList.size() > 0 && CheckUseFlagEnum.USEFLAG_NORMAL.value.equals(dtoList.get(0).getUseflag())) {
                                log.info("医护人员查票有效");
                                return dtoList;
                            }
                        }
                    } else {
                        log.info("刷身份证,当前条码状态可用:{}", checkModelDto.getUseflag());
                        if ("0".equals(checkModelDto.getUseflag()) && FaceEnum.人脸比对.toString().equals(checkModelDto.getPrintonly())) {
                            log.info("已绑定人脸,刷条码不允许进入");
                            checkModelDto.setUseflag("7");
                        }
                        dtoList.add(checkModelDto);

                    }
                    Gson gson = new Gson();
                    log.info("================条码查票返回报文{}", gson.toJson(dtoList));

                }

            }
            //身份证卡号走年卡查票
            if (SysParamEnum.BASE_STATUS_FALSE.getKey().equals(checkSubscribeStatus) && IdentityTypeEnums.IDCARD.getKey().equals(tktIdentityType.getTempType())) {
                log.info("================年卡查票开始");
                dtoList = this.guiderIcCardCheck(tktIdentityType.getIccardId(), parkZone.getParkCode(), gate.getParkZoneId(), gate);
            }
        }
        //门票信息已经填充点击检票
        if (dtoList != null && dtoList.size() > 0) {
            CheckModelDto checkModelDto = dtoList.get(0);
            String useflag = checkModelDto.getUseflag();
            if ("0".equals(useflag)) {
                //往检票流水表插入一条数据
                tktCheckStatusLogBiz.insertCheckStatus(checkTicketDTO.getCheckNo(), checkModelDto.getId(), checkTicketDTO.getCheckType(), checkTicketDTO.getGateNo(), checkTicketDTO.getGateIp(), checkTicketDTO.getParkCode(), parkZone.getServiceCode());
            }

        } else {
            Assert.isTrue(true, "当前景点只能检预约票");
        }
        return dtoList;
    }

}
