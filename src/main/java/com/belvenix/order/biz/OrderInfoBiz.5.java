package com.belvenix.order.biz;

import com.belvenix.common.constants.OrderConstants;
import com.belvenix.common.enums.order.OrderCheckStatusEnum;
import com.belvenix.common.enums.order.OrderStatusEnum;
import com.belvenix.common.enums.order.RefundStatusEnum;
import com.belvenix.common.enums.pay.PayStatusEnum;
import com.belvenix.common.enums.pay.PayTypeEnum;
import com.belvenix.common.enums.product.CheckPeriodTypeEnum;
import com.belvenix.common.enums.product.ProductEnum;
import com.belvenix.common.enums.sysparam.SysParamEnum;
import com.belvenix.common.util.AssertUtil;
import com.belvenix.core.context.OnlineUser;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.core.model.DataGrid;
import com.belvenix.core.model.Page;
import com.belvenix.core.model.Params;
import com.belvenix.core.model.Response;
import com.belvenix.dto.OrderBox;
import com.belvenix.dto.leaguer.LeaguerConsumeDto;
import com.belvenix.mq.sender.RabbitReportSender;
import com.belvenix.order.entity.OrderCheck;
import com.belvenix.order.entity.OrderCheckLog;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderDetailModel;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.OrderRefund;
import com.belvenix.order.mq.RabbitLeaguerSender;
import com.belvenix.order.service.OrderInfoService;
import com.belvenix.order.vo.WebOrderInfoVo;
import com.belvenix.product.ticket.biz.ParkInfoBiz;
import com.belvenix.product.ticket.entity.ParkInfo;
import com.belvenix.ratecode.model.RuleSold;
import com.belvenix.springmvc.cache.UserHelper;
import com.belvenix.sys.param.biz.SysParamBiz;
import com.xiaoleilu.hutool.date.DateField;
import com.xiaoleilu.hutool.date.DateTime;
import com.xiaoleilu.hutool.date.DateUtil;
import com.xiaoleilu.hutool.http.HttpUtil;
import com.xiaoleilu.hutool.json.JSONArray;
import com.xiaoleilu.hutool.json.JSONObject;
import com.xiaoleilu.hutool.json.JSONUtil;
import com.xiaoleilu.hutool.util.CollectionUtil;
import com.xiaoleilu.hutool.util.StrUtil;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 订单表(OrderInfo)表服务实现类
 */
@Service("orderInfoBiz")
public class OrderInfoBiz extends OrderInfoService {

    private static final Logger log = LoggerFactory.getLogger(OrderInfoBiz.class);
    @Autowired
    private UserHelper userContext;
    @Autowired
    private OrderOptLogBiz orderOptLogBiz;
    @Autowired
    private OrderDetailBiz orderDetailBiz;
    @Autowired
    private OrderCheckBiz orderCheckBiz;
    @Autowired
    private ParkInfoBiz parkInfoBiz;
    @Autowired
    private OrderRefundBiz orderRefundBiz;
    @Autowired
    private OrderDetailModelBiz orderDetailModelBiz;
    @Autowired
    private SysParamBiz sysParamBiz;
    @Autowired
    private OrderCheckLogBiz orderCheckLogBiz;
    @Autowired
    private RabbitLeaguerSender leaguerSender;
    @Autowired
    private RabbitReportSender rabbitReportSender;

    /**
     * 根据当前订单状态返回对应订单状态
     *
     * @param orderNo
     * @return
     */
    public String orderIsAudit(String orderNo) {
        // Returns REFUND_AUDIT_SUCCESS as soon as any refund record for the order is waiting for
        // audit or already approved. With no refunds, or only refunds in other states, the
        // REFUND_AUDIT_WAIT default is returned.
        String isAudit = RefundStatusEnum.REFUND_AUDIT_WAIT.getKey();
        /*根据订单号查询退款列表*/
        List<OrderRefund> orderRefunds = orderRefundBiz.getByOrderNo(orderNo);
        if (!CollectionUtil.isEmpty(orderRefunds)) {
            for (OrderRefund orderRefund : orderRefunds) {
                if (orderRefund.getAuditStatus().equals(RefundStatusEnum.REFUND_AUDIT_WAIT.getKey()) ||
                        orderRefund.getAuditStatus().equals(RefundStatusEnum.REFUND_AUDIT_SUCCESS.getKey())) {
                    isAudit = RefundStatusEnum.REFUND_AUDIT_SUCCESS.getKey();
                    break;
                }
            }
        }
        return isAudit;
    }

    /**
     * Returns false while any refund for the order still has status REFUND_WAIT. An order with no
     * refund records can be refunded.
     */
    public Boolean canRefund(String orderNo) {
        OrderRefund entity = new OrderRefund();
        entity.setOrderNo(orderNo);
        entity.setStatus(RefundStatusEnum.REFUND_WAIT.getKey());
        List<OrderRefund> orderRefunds = orderRefundBiz.list(entity);
        if (CollectionUtil.isNotEmpty(orderRefunds)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 分页查询订单列表
     *
     * @param webOrderInfoVo
     * @param page
     * @return
     */
    public DataGrid<WebOrderInfoVo> pageMyOrderVo(WebOrderInfoVo webOrderInfoVo, Page page) {
        return this.selectPage(getMethodName(), Params.create().add(webOrderInfoVo), page);
    }

    /**
     * 获取前台展示的订单状态
     *
     * @param orderNo
     * @return 0:待支付；1：待使用；2：已消费；3：已退款；4：已取消 5-待确认
     */
    public String getShowOrderStatus(String orderNo) {
        // The order of these checks decides the result. Cancelled ("3") wins over unpaid, and
        // unpaid wins over the count-based states.
        OrderInfo oi = this.getByOrderNo(orderNo);
        if (StringUtils.equals(oi.getOrderStatus(), "3")) {
            return "4";
        }
        if (StringUtils.equals(oi.getPayStatus(), PayStatusEnum.WAIT.getKey())) {
            return "0";
        }
        List<OrderDetail> details = orderDetailBiz.listByOrderNo(orderNo);
        Long refundNum = this.orderRefundBiz.getRefundMoneyNum(orderNo);
        Long checkNum = 0L, amount = 0L;
        for (OrderDetail od : details) {
            checkNum += od.getCheckAmount();
            amount += od.getAmount();
        }
        // Full refund is tested before consumption. With 5 bought and 5 refunded, checkNum 0 would
        // also equal 5 - 5, so swapping the two tests would report "2" instead of "3".
        if (amount.equals(refundNum)) {
            return "3";
        }
        // Consumed means every non-refunded unit is checked. For example, with 5 bought, 2
        // refunded and 3 checked, the result is "2".
        if (checkNum.equals(amount - refundNum)) {
            return "2";
        }
        if (StrUtil.isNotEmpty(oi.getConfirmStatus()) && oi.getConfirmStatus().equals("1")) {
            return "5";
        }
        return "1";
    }

    /**
     * 全部退款订单
     *
     * @param webOrderInfoVo
     * @param page
     * @return
     */
    public DataGrid<WebOrderInfoVo> pageRefundAll(WebOrderInfoVo webOrderInfoVo, Page page) {
        return this.selectPage(getMethodName(), Params.create().add(webOrderInfoVo), page);
    }

    /**
     * 退款订单
     *
     * @param webOrderInfoVo
     * @param page
     * @return
     */
    public DataGrid<WebOrderInfoVo> pageRefundOrder(WebOrderInfoVo webOrderInfoVo, Page page) {
        return this.selectPage(getMethodName(), Params.create().add(webOrderInfoVo), page);
    }

    /**
     * 已消费订单
     *
     * @param webOrderInfoVo
     * @param page
     * @return
     */
    public DataGrid<WebOrderInfoVo> pageFinished(WebOrderInfoVo webOrderInfoVo, Page page) {
        return this.selectPage(getMethodName(), Params.create().add(webOrderInfoVo), page);
    }

    /**
     * 未消费订单
     *
     * @param webOrderInfoVo
     * @param page
     * @return
     */
    public DataGrid<WebOrderInfoVo> pageNotConsumed(WebOrderInfoVo webOrderInfoVo, Page page) {
        return this.selectPage(getMethodName(), Params.create().add(webOrderInfoVo), page);
    }

    /**
     * 待确认订单
     *
     * @param webOrderInfoVo
     * @param page
     * @return
     */
    public DataGrid<WebOrderInfoVo> pageNotConfirm(WebOrderInfoVo webOrderInfoVo, Page page) {
        return this.selectPage(getMethodName(), Params.create().add(webOrderInfoVo), page);
    }

    /**
     * Detail, check record, check log, result sheet and order updates for the whole order run in
     * one transaction.
     */
    @Transactional
    public OrderInfo checkAll(String orderNo) {
        OnlineUser onlineUser = userContext.getOnlineUser();
        OrderInfo orderInfo = this.getByOrderNo(orderNo);
        AssertUtil.notNull(orderInfo, "订单不存在！");
        //订单详情
        List<OrderDetail> details = orderDetailBiz.listByOrderNo(orderInfo.getOrderNo());
        // With no details, the order is returned as loaded, with no status change, message or log.
        if (CollectionUtil.isNotEmpty(details)) {
            for (OrderDetail od : details) {
                // A missing check count counts as 0 so the addition below works.
                Long checkAmount = od.getCheckAmount() == null ? 0 : od.getCheckAmount();
                Long leftAmount = od.getLeftAmount();

                // Details with nothing left to check are skipped, so they add no check record, log
                // or report.
                int checkNum = od.getLeftAmount().intValue();
                if (checkNum == 0) continue;
                // Moves all remaining units into checked. For example, checked 2 and left 3 become
                // checked 5 and left 0.
                od.setCheckAmount(checkAmount + od.getLeftAmount());
                od.setLeftAmount(0L);
                od.setCheckStatus(OrderCheckStatusEnum.CHECKED.getKey());
                orderDetailBiz.update(od);
                //核销记录
                OrderCheck oc = orderCheckBiz.getByOrderDetailNo(od.getOrderDetailNo());
                // The check record is moved by the same count as the detail, so its checked and
                // still-needed totals stay in step with the detail.
                oc.setCheckNum(oc.getCheckNum() + checkNum);
                oc.setNeedCheckNum(oc.getNeedCheckNum() - checkNum);
                oc.setCheckStatus(OrderCheckStatusEnum.CHECKED.getKey());
                oc.setModifyTime(new Date());
                orderCheckBiz.update(oc);
                //日志
                OrderCheckLog ocl = new OrderCheckLog(orderInfo.getOrderNo(), od.getOrderDetailNo(),
                        oc.getId(), null,
                        leftAmount, leftAmount, new Date(), onlineUser.getId(), onlineUser.getName(),
                        "手动核销。", null, "2", "1");
                orderCheckLogBiz.insert(ocl);
                //更改当前订单的电子结果单核销状态
                StringBuilder odmids = new StringBuilder();
                //根据订单详情号 查询电子结果单
                List<OrderDetailModel> odmList = orderDetailModelBiz.listByOrderDetaiNo(od.getOrderDetailNo());
                // Only result sheets that are unchecked and not refunded are marked. Their ids are
                // collected with a trailing comma, as in "12,15,".
                if (CollectionUtil.isNotEmpty(odmList)) {
                    for (OrderDetailModel odm : odmList) {
                        if (SysParamEnum.BASE_STATUS_FALSE.getKey().equals(odm.getChecked()) &&
                                !odm.getRefunded().equals(SysParamEnum.BASE_STATUS_TRUE.getKey())) {
                            odm.setApplyTime(new Date());
                            odm.setChecked(SysParamEnum.BASE_STATUS_TRUE.getKey());
                            orderDetailModelBiz.update(odm);
                            odmids.append(odm.getId()).append(",");
                        }
                    }
                }
                // Only ticket-type details go through checkTicket, which receives the count just
                // checked and the collected sheet ids.
                if (StringUtils.equals(od.getModelType(), ProductEnum.Second.TICKET.getValue())) {
                    orderDetailBiz.checkTicket(od, orderInfo, checkNum,odmids.toString());
                }
                // One report message is pushed per checked detail, carrying the count written to
                // the log.
                OrderBox orderBox = new OrderBox();
                orderBox.setOrderDetailNo(ocl.getOrderDetailNo());
                orderBox.setCheckTime(ocl.getCheckTime());
                orderBox.setCheckAmount(ocl.getCheckNum());
                rabbitReportSender.pushCheck(orderBox);
            }
            orderInfo.setOrderStatus(OrderStatusEnum.ORDER_FINSHED.getKey());
            orderInfo.setCheckStatus(OrderCheckStatusEnum.CHECKED.getKey());
            if (orderInfo.getOrderStatus().equals(OrderStatusEnum.ORDER_FINSHED.getKey())) {
                //发送会员消费消息
                LeaguerConsumeDto consumeDto = new LeaguerConsumeDto();
                // The consume message is sent once per call. It carries the whole order sum and a
                // count of 1, no matter how many details were checked.
                consumeDto.setLeaguerId(orderInfo.getOperatorId());
                consumeDto.setConsumeMoney(orderInfo.getOrderSum());
                consumeDto.setConsumeCount(1l);
                leaguerSender.sendConsumeMessage(consumeDto);
            }
            // The order is saved only after all details are processed and the consume message is
            // sent.
            update(orderInfo);
            //添加日志
            orderOptLogBiz.saveOrderOptLog("手动核销", orderInfo,null,
                    String.format("订单%s手动核销。", orderInfo.getOrderNo()), onlineUser.getId());
        }
        return orderInfo;
    }

    /**
     * 校验景区信息
     * @param modelDependId
     * @return
     */
    public ParkInfo validateParkInfo(Long modelDependId) {
        // Throws when the park does not exist or is disabled, so callers always get a usable park.
        ParkInfo park = parkInfoBiz.get(modelDependId);
        AssertUtil.notNull(park, "景区信息不存在");
        if (StringUtils.equals(park.getEnabled(), SysParamEnum.BASE_STATUS_FALSE.getKey())) {
            throw new BusinessException("景区未上架！");
        }
        return park;
    }

    /**
     * 根据外部单号查询订单
     * @param externalOrderNo
     * @return
     */
    public OrderInfo getByExternalOrderNo(String externalOrderNo) {
        AssertUtil.notEmpty(externalOrderNo, "外部订单号为空。");
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setExternalOrderNo(externalOrderNo);
        // Any exception from the lookup is swallowed, so null means either no match or a failed
        // query.
        try {
            return this.selectOne(orderInfo);
        } catch (Exception e) {
            return null;
        }
    }
    public String checkOrder(@RequestParam("orderNo") String orderNo) {
        try {
            log.info("请求线下校验订单接口.........");
            if (StrUtil.isEmpty(orderNo)) {
                throw new BusinessException("订单号必填!");
            }
            log.info(String.format("请求线下校验订单接口,订单号:%s", orderNo));
            String offLineUrl = sysParamBiz.getParamValue(SysParamEnum.LOCKOFFLINE_CONSTANT.getKey());
            Map<String, Object> paramMap = new HashMap<>();
            paramMap.put("orderNo", orderNo);
            // Queries the offline system at the base URL stored in the LOCKOFFLINE_CONSTANT system
            // parameter.
            String result = HttpUtil.get(offLineUrl + "/get_orderStatus", paramMap);

            log.info(String.format("线下返回结果:%s", result));

            JSONObject jsonObject = JSONUtil.parseObj(result);
            Boolean isOk = jsonObject.getBool("success");

            // A false success flag gives null, the same as any exception caught below. Callers
            // cannot tell the two apart.
            if (!isOk) {
                return null;
            } else {
                String data = jsonObject.getStr("data");
                JSONArray arrays = JSONUtil.parseArray(data);
                String recver = null;
                // When data holds several entries, only the RECVER of the last one is kept. An
                // empty array leaves null.
                for (int i = 0; i < arrays.size(); i++) {
                    JSONObject job = arrays.getJSONObject(i);
                    recver = job.get("RECVER").toString();
                }
                log.info("请求线下校验订单接口成功!");
                return recver;
            }
        } catch (Exception e) {
            log.error(String.format("请求线下校验订单接口失败:订单号:%s，错误:%s", orderNo, e.getMessage()));
            return null;
        }
    }
    /**
     * The offline system is addressed by the order's external number, not by orderNo. The result
     * is true only when a RECVER was found and the lock call succeeded.
     */
    public boolean lockOrder(String orderNo){
        boolean result = false;
        OrderInfo byOrderNo = this.getByOrderNo(orderNo);
        String externalOrderNo = byOrderNo.getExternalOrderNo();
        String recver = checkOrder(externalOrderNo);
        if (null != recver) {
            Response responseLock = this.lockOrder(externalOrderNo, recver);
            if (responseLock.isSuccess()) {
                result = true;
            }
        }
        return result;
    }
    /**
     * Failures come back as an error Response carrying the message, never as a thrown exception.
     */
    public Response lockOrder(String orderNo, String recver) {
        try {
            log.info("请求线下锁定订单接口.........");
            if (StrUtil.isEmpty(orderNo)) {
                throw new BusinessException("订单号必传!");
            }
            log.info(String.format("请求线下锁定订单接口,订单号:%s", orderNo));
            String offLineUrl = sysParamBiz.getParamValue(SysParamEnum.LOCKOFFLINE_CONSTANT.getKey());
            Map<String, Object> paramMap = new HashMap<>();
            paramMap.put("orderNo", orderNo);
            paramMap.put("recver", recver);
            String result = HttpUtil.get(offLineUrl + "/set_orderLocked", paramMap);
            log.info(String.format("线下返回结果:%s", result));

            JSONObject jsonObject = JSONUtil.parseObj(result);
            Boolean isOk = jsonObject.getBool("success");
            log.info("请求线下锁定订单接口成功!");
            if (isOk) {
                return Response.success();
            } else {
                return Response.error(jsonObject.getStr("data"));
            }

        } catch (Exception e) {
            log.error(String.format("请求线下锁定订单接口失败:订单号:%s，错误:%s", orderNo, e.getMessage()));
            return Response.error(e.getMessage());
        }
    }
    /**
     * 根据订单号和票模板获取核销时间
     *
     * @param orderInfo
     * @param ruleSold
     * @return
     */
    public Date getCheckTime(OrderInfo orderInfo, RuleSold ruleSold) {
        // 判断是否是相对还是绝对，进行时间计算
        Date checkTime;
        // An absolute rule uses its fixed date. Any other period type is counted in days from the
        // order start time.
        if (StringUtils.equals(ruleSold.getCheckPeriodType(), CheckPeriodTypeEnum.ABSOLUTE_DATE.value())) {
            // 绝对日期
            String checkAbsoluteDate = ruleSold.getCheckAbsoluteDate();
            AssertUtil.notEmpty(checkAbsoluteDate, "核销日期未设置，请完善规则。");
            checkTime = DateUtil.parse(checkAbsoluteDate);
        } else {
            // 相对日期
            Integer checkRelativeDay = ruleSold.getCheckRelativeDay();
            AssertUtil.notNull(checkRelativeDay, "核销日期未设置，请完善规则。");
            checkTime = DateUtil.offsetDay(orderInfo.getStartTime(), checkRelativeDay);
        }
        // 根据规则设置相对时间
        if (ruleSold.getCheckRelativeTime() != null) {
            DateTime relativeTime = DateUtil.parse(ruleSold.getCheckRelativeTime() + ":00", "HH:mm:ss");
            checkTime = DateUtil.offsetHour(checkTime, relativeTime.getField(DateField.HOUR_OF_DAY));
            checkTime = DateUtil.offsetMinute(checkTime, relativeTime.getField(DateField.MINUTE));
            checkTime = DateUtil.offsetSecond(checkTime, relativeTime.getField(DateField.SECOND));
        }
        return checkTime;
    }

    /**
     * 校验 支付 对否可支付
     *
     * @param orderNo
     */
    public BigDecimal validateBeforePay(String orderNo, BigDecimal paySum, String payType, Long userId) {
        if (StringUtils.isBlank(orderNo)) {
            throw new BusinessException("订单号为空，支付失败。");
        }
        OrderInfo orderInfo = this.getByOrderNo(orderNo);
        AssertUtil.notNull(orderInfo, "订单无效，支付失败。");
        // compareTo ignores scale, so 10.0 and 10.00 are accepted as equal. equals would reject
        // them.
        if (paySum.compareTo(orderInfo.getOrderSum()) != 0) {
            throw new BusinessException("请求支付金额与订单实际金额不符，支付失败。");
        }
        // "3" is the cancelled order status, the same literal getShowOrderStatus maps to "4".
        if (orderInfo.getOrderStatus().equals("3")) {
            throw new BusinessException("订单已取消，无法支付。");
        }
        if (!orderInfo.getPayStatus().equals(PayStatusEnum.WAIT.getKey())) {
            throw new BusinessException("订单已支付，无法再次支付。");
        }
        if (!orderInfo.getBuyerId().equals(userId)) {
            throw new BusinessException("无法支付其他用户的订单。");
        }
        // For TOB channels, only capital, credit or PC Ali pay pass this check.
        if (OrderConstants.WayType.TOB.get(orderInfo.getWayType()) != null && (!StringUtils.equals(payType, PayTypeEnum.CAPITAL_PAY.getKey()) && !StringUtils.equals(payType, PayTypeEnum.CREDIT_PAY.getKey()) && !StringUtils.equals(payType, PayTypeEnum.PC_ALI_PAY.getKey()))) {
            throw new BusinessException("当前用户仅支持备用金或信用支付。");
        }
        // For TOC channels, capital and credit pay are rejected, and every other pay type passes.
        if (OrderConstants.WayType.TOC.get(orderInfo.getWayType()) != null && (StringUtils.equals(payType, PayTypeEnum.CAPITAL_PAY.getKey()) || StringUtils.equals(payType, PayTypeEnum.CREDIT_PAY.getKey()))) {
            throw new BusinessException("当前用户不支持备用金和信用支付。");
        }
        // At this point paySum equals the order sum.
        return paySum;
    }
}
