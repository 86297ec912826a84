/*
 * Checks and records refund requests for an order at three levels: ticket holders (detail models),
 * order lines (details) and the order itself. saveRefund is the entry point. It takes a per-order
 * Redis counter so that concurrent refunds of the same order are turned away, then runs validate
 * or autoValidate depending on the manage flag. It marks each chosen model refunded, lowers line
 * and check counts, and recomputes the order's refund status and remaining balance. Finally it
 * saves a pending refund with its detail rows and queues an SMS through sendMessage, all in one
 * transaction, and the counter key is removed after that transaction ends, or at once on failure.
 * validate(OrderInfo) is a separate whole-order check that saveRefund does not call.
 */
package com.belvenix.order.biz;

import com.belvenix.admin.biz.UserDetailBiz;
import com.belvenix.admin.entity.UserDetail;
import com.belvenix.common.enums.RealNameCheckedTypeEnum;
import com.belvenix.common.enums.msg.MsgEnum;
import com.belvenix.common.enums.msg.MsgTemplateEnum;
import com.belvenix.common.enums.order.OrderAccountTypeEnum;
import com.belvenix.common.enums.order.OrderStatusEnum;
import com.belvenix.common.enums.order.PrintFlagEnum;
import com.belvenix.common.enums.order.RefundDetailStatusEnum;
import com.belvenix.common.enums.order.RefundStatusEnum;
import com.belvenix.common.enums.order.RefundTypeEnum;
import com.belvenix.common.enums.pay.PayStatusEnum;
import com.belvenix.common.enums.product.ProductEnum;
import com.belvenix.common.enums.sysparam.SysParamEnum;
import com.belvenix.common.util.AssertUtil;
import com.belvenix.common.util.CodeUtil;
import com.belvenix.core.biz.BaseBiz;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.dto.msg.MsgSendDto;
import com.belvenix.mq.sender.RabbitMsgSender;
import com.belvenix.order.dao.OrderRefundMapper;
import com.belvenix.order.dto.RefundOrderDetailDto;
import com.belvenix.order.dto.RefundOrderDto;
import com.belvenix.order.dto.RefundSumFeeDto;
import com.belvenix.order.entity.OrderCheck;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderDetailModel;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.OrderOperate;
import com.belvenix.order.entity.OrderRefund;
import com.belvenix.order.entity.OrderRefundDetail;
import com.belvenix.pwb.entity.TktTradeBarcode;
import com.belvenix.ratecode.biz.RatecodeBiz;
import com.belvenix.ratecode.entity.Ratecode;
import com.belvenix.sys.param.biz.SysParamBiz;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * Extends BaseBiz over the refund mapper, but the code in this class writes refund rows only
 * through orderRefundBiz and orderRefundDetailBiz.
 */
@Service
public class OrderRefundVoBiz extends BaseBiz<OrderRefundMapper, OrderRefund, Long> {


    private static final Logger log = LoggerFactory.getLogger(OrderRefundVoBiz.class);

    @Autowired
    private OrderDetailModelBiz orderDetailModelBiz;
    @Autowired
    private OrderDetailBiz orderDetailBiz;
    @Autowired
    private RatecodeBiz ratecodeBiz;
    @Autowired
    private OrderRefundBiz orderRefundBiz;
    @Autowired
    private TktTradeBarcodeBiz tktTradeBarcodeBiz;
    @Autowired
    private OrderCheckBiz orderCheckBiz;
    @Autowired
    private OrderInfoBiz orderInfoBiz;
    @Autowired
    private OrderOperateBiz orderOperateBiz;
    @Autowired
    private OrderRefundDetailBiz orderRefundDetailBiz;

    @Autowired
    private RabbitMsgSender rabbitMsgSender;
    @Autowired
    private SysParamBiz sysParamBiz;
    @Autowired
    private OrderInfoVipBiz orderInfoVipBiz;
    /**
     * Holds the per-order request counters under the key "refund" plus the order id; saveRefund
     * increments the counter and releaseAfterCompletion or the failure path deletes it.
     */
    @Autowired
    private RedisTemplate redisTemplate;
    /**
     * Receives the operation log entry written at the end of saveRefund, together with the
     * isCustomer flag.
     */
    @Autowired
    private OrderOptLogBiz orderOptLogBiz;
    @Autowired
    private UserDetailBiz userDetailBiz;


    /**
     * 前台退单校验
     * @param orderInfo
     * @param refundOrderDto
     */
    @Transactional(rollbackFor = Exception.class)
    public void validate(OrderInfo orderInfo, RefundOrderDto refundOrderDto) {

        // Front-end refund check; each failure is a BusinessException and this method itself
        // writes nothing. Checks run in this order: lock, expiry by end time, print flag, pay
        // status, finished status, then per-model and per-line checks, and last a fee/sum
        // comparison against the amounts the caller sent.
        if (OrderStatusEnum.ORDER_LOCK.getKey().equals(orderInfo.getOrderStatus())){
            throw new BusinessException("订单状态锁定不允许操作！");
        }
        Date now = new Date();
        // Compares against the current time, so an order whose end time has passed is refused even
        // if nothing was used.
        if (now.after(orderInfo.getEndTime())) {
            throw new BusinessException("订单已经过期不能退单");
        }
        // Only orders whose print flag is neither GetOutTicket nor NotPrint get past this point.
        if (orderInfo.getPrintFlag().equals(PrintFlagEnum.GetOutTicket.getKey())
                || orderInfo.getPrintFlag().equals(PrintFlagEnum.NotPrint.getKey())) {
            throw new BusinessException("订单不是未出票状态");
        }

        // Allowed pay states are PAID, NONEED and TOPAY; StringUtils.equals is null-tolerant, so a
        // null pay status fails all three tests and is refused.
        if (!StringUtils.equals(orderInfo.getPayStatus(), PayStatusEnum.PAID.getKey())
                && !StringUtils.equals(orderInfo.getPayStatus(), PayStatusEnum.NONEED.getKey())
                && !StringUtils.equals(orderInfo.getPayStatus(), PayStatusEnum.TOPAY.getKey())) {
            throw new BusinessException("该订单未支付,不能发起退款");
        }
        //已完结订单不允许操作
        if (StringUtils.equals(orderInfo.getOrderStatus(), OrderStatusEnum.ORDER_FINSHED.getKey())) {
            throw new BusinessException("该订单已完结,不能发起退款");
        }
        AssertUtil.notNull(orderInfo, "主订单信息不存在");
        // A guide-only return, meaning a positive guide count with an empty model id string, skips
        // the model, line and amount checks entirely.
        if (refundOrderDto.getGuiderReturnNum() > 0 && refundOrderDto.getOrderDetailModelId().length() == 0) {
            //导游单独退回导游自取额,不需要校验具体的子模型元素
            return;
        }


        //累加退单子模型对应的价格
        double refundSumBase = 0;
        double agentPrice = 0;
        // Each comma-separated model id adds the unit price of its owning order line once,
        // whatever the account type; e.g. two models on a line priced 60.00 give a base of 120.0.
        // A non-numeric id makes Long.parseLong throw NumberFormatException.
        for (String idStr : refundOrderDto.getOrderDetailModelId().split(",")) {

            OrderDetailModel orderDetailModel = orderDetailModelBiz.get(Long.parseLong(idStr));
            OrderDetail oDetail = orderDetailBiz.get(orderDetailModel.getOrderDetailId());

            // Only models still at CHECKED_0 (not consumed) may be refunded; the message names the
            // holder and the ID number so the caller can see which one blocked it.
            if (!RealNameCheckedTypeEnum.CHECKED_0.getKey().equals(
                    orderDetailModel.getChecked())) {
                throw new BusinessException("游客：" + orderDetailModel.getLinkMan() + ",证件号：" + orderDetailModel.getMainIdcard()
                        + "不是未消费状态！");
            }
            if (orderInfo.getAccountType().equals(OrderAccountTypeEnum.TOURIST.getKey())) {
                refundSumBase += oDetail.getPrice().doubleValue();
            } else if (orderInfo.getAccountType().equals(OrderAccountTypeEnum.AGENT.getKey())) {
                refundSumBase += oDetail.getPrice().doubleValue();
            } else {
                // For account types other than tourist and agent, the line is fetched again and
                // null-checked before its price is added.
                OrderDetail orderDetail = orderDetailBiz.get(orderDetailModel.getOrderDetailId());
                if (null == orderDetail) {
                    throw new BusinessException("子订单不存在");
                }

                refundSumBase += orderDetail.getPrice().doubleValue();
            }
        }

        // Line-level checks use the separate refundDetails list, not the model ids summed above.
        for (RefundOrderDetailDto refundOrderDetailDto : refundOrderDto.getRefundDetails()) {
            OrderDetail detail = orderDetailBiz.get(refundOrderDetailDto.getOrderDetailId());
            //校验子订单是否正常
            AssertUtil.notNull(detail,
                String.format("id:%s的子订单不存在", refundOrderDetailDto.getOrderDetailId()));

            //非活动类订单需校验渠道码
            if (!ProductEnum.Primary.CAMPAIGN.getValue().equals(detail.getOrderType())) {
                // Campaign lines skip the rate code check; every other line needs an existing
                // Ratecode for its rateId.
                Ratecode ratecode = ratecodeBiz.get(detail.getRateId());
                AssertUtil.notNull(ratecode,
                    String.format("id:%s的渠道码不存在", detail.getRateId()));
            }

            //校验是不是库存不足
            if (null == refundOrderDto.getAgentCheckFlag() || "".equals(refundOrderDto.getAgentCheckFlag())) {
                // With no agent check flag, the requested refund count may not exceed the line's
                // leftAmount; e.g. left 1 with a request of 2 fails.
                if (detail.getLeftAmount() < refundOrderDetailDto.getRefundAmount()) {
                    log.info("子订单{}可退数量不足", refundOrderDetailDto.getOrderDetailId());
                    throw new BusinessException(String.format("id:%s的子订单可退数量不足", refundOrderDetailDto.getOrderDetailId()));
                }
            }

        }
        RefundSumFeeDto refundSumFeeDto = new RefundSumFeeDto();
        // When checkOverFlag is true the caller's sum and fee are copied as they are, so the
        // comparison below cannot fail on a mismatch.
        if (null!=refundOrderDto.getCheckOverFlag() && refundOrderDto.getCheckOverFlag()){
            refundSumFeeDto.setRefundSum(refundOrderDto.getRefundSumHandle());
            refundSumFeeDto.setRefundFee(refundOrderDto.getRefundFee());
        }else{
            // Otherwise the fee comes from orderRefundBiz for this base and order, and the
            // expected sum is base minus fee; e.g. base 120.0 with fee 6.0 gives 114.0, stored as
            // 114.00.
            double fee = orderRefundBiz.getRefundFee(refundSumBase,orderInfo.getId());

            refundSumBase = refundSumBase -fee;
            // Double.toString gives the short decimal form, so BigDecimal sees "114.0" and not the
            // exact binary expansion of the double; HALF_DOWN turns a tie such as 113.995 into
            // 113.99.
            refundSumFeeDto.setRefundSum(new BigDecimal(Double.toString(refundSumBase)).setScale(2, BigDecimal.ROUND_HALF_DOWN));
            refundSumFeeDto.setRefundFee(new BigDecimal(Double.toString(fee)));
        }
        // Only tourist and agent accounts are compared; other account types pass once the fee is
        // computed.
        if (OrderAccountTypeEnum.TOURIST.getKey().equals(orderInfo.getAccountType())) {
            //：退款金额为：refundSumHandle；退款手续费为：refundFee

            //默认手续费为0
            //那么如果后端算到的不为0，而前端传到后端的为0，那么就没有对上
            if (refundSumFeeDto.getRefundFee().compareTo(refundOrderDto.getRefundFee()) != 0 && refundSumFeeDto.getRefundSum().compareTo(refundOrderDto.getRefundSumHandle()) != 0) {
                throw new BusinessException("退单金额手续费校验失败");
            }
        } else if (OrderAccountTypeEnum.AGENT.getKey().equals(orderInfo.getAccountType())) {
            //退单的手续费数据需要和后台统一
            log.info("团队对单金额校验:入参手续费金额:{},系统计算手续费金额:{},入参退单费金额:{},系统计算退单金额:{}", refundOrderDto.getRefundFee(), refundSumFeeDto.getRefundFee(), refundOrderDto.getRefundSumHandle(),
                refundSumFeeDto.getRefundSum());
            // Agent orders skip the comparison entirely when an agent check flag is present.
            if (null == refundOrderDto.getAgentCheckFlag() || "".equals(refundOrderDto.getAgentCheckFlag())) {
                if (refundSumFeeDto.getRefundFee().compareTo(refundOrderDto.getRefundFee()) != 0 && refundSumFeeDto.getRefundSum().compareTo(refundOrderDto.getRefundSumHandle()) != 0) {
                    throw new BusinessException("手续费与退单金额校验失败！");
                }
            }
        }


    }

    /**
     * 自助退审核
     * @param orderInfo
     * @param refundOrderDto
     */
    @Transactional(rollbackFor = Exception.class)
    public void autoValidate(OrderInfo orderInfo, RefundOrderDto refundOrderDto) {

        // Check used by saveRefund when manageFlag is set. Unlike validate it has no expiry check,
        // runs the print, pay and finished checks only without an agent check flag, and can skip
        // the fee through feeFlag; the model, line and amount checks follow the same rules as
        // validate.
        if (OrderStatusEnum.ORDER_LOCK.getKey().equals(orderInfo.getOrderStatus())){
            throw new BusinessException("订单状态锁定不允许操作！");
        }
        // A non-empty agent check flag bypasses the print, pay and finished-status checks, leaving
        // only the lock check above.
        if (null == refundOrderDto.getAgentCheckFlag() || "".equals(refundOrderDto.getAgentCheckFlag())) {
            if (orderInfo.getPrintFlag().equals(PrintFlagEnum.GetOutTicket.getKey())
                || orderInfo.getPrintFlag().equals(PrintFlagEnum.NotPrint.getKey())) {
                throw new BusinessException("订单不是未出票状态");
            }

            if (!StringUtils.equals(orderInfo.getPayStatus(), PayStatusEnum.PAID.getKey())
                && !StringUtils.equals(orderInfo.getPayStatus(), PayStatusEnum.NONEED.getKey())
                && !StringUtils.equals(orderInfo.getPayStatus(), PayStatusEnum.TOPAY.getKey())) {
                throw new BusinessException("该订单未支付,不能发起退款");
            }
            //已完结订单不允许操作
            if (StringUtils.equals(orderInfo.getOrderStatus(), OrderStatusEnum.ORDER_FINSHED.getKey())) {
                throw new BusinessException("该订单已完结,不能发起退款");
            }
        }

        AssertUtil.notNull(orderInfo, "主订单信息不存在");
        if (refundOrderDto.getGuiderReturnNum() > 0 && refundOrderDto.getOrderDetailModelId().length() == 0) {
            //导游单独退回导游自取额,不需要校验具体的子模型元素
            return;
        }


        //累加退单子模型对应的价格
        double refundSumBase = 0;
        double agentPrice = 0;
        // Same summing rule as validate: one line price per listed model id, and the holder must
        // still be unconsumed.
        for (String idStr : refundOrderDto.getOrderDetailModelId().split(",")) {
            OrderDetailModel orderDetailModel = orderDetailModelBiz.get(Long.parseLong(idStr));
            OrderDetail oDetail = orderDetailBiz.get(orderDetailModel.getOrderDetailId());

            if (!RealNameCheckedTypeEnum.CHECKED_0.getKey().equals(
                    orderDetailModel.getChecked())) {
                throw new BusinessException("游客：" + orderDetailModel.getLinkMan() + ",证件号：" + orderDetailModel.getMainIdcard()
                        + "不是未消费状态！");
            }
            if (orderInfo.getAccountType().equals(OrderAccountTypeEnum.TOURIST.getKey())) {

                refundSumBase += oDetail.getPrice().doubleValue();


            } else if (orderInfo.getAccountType().equals(OrderAccountTypeEnum.AGENT.getKey())) {

                refundSumBase += oDetail.getPrice().doubleValue();
            } else {
                OrderDetail orderDetail = orderDetailBiz.get(orderDetailModel.getOrderDetailId());
                if (null == orderDetail) {
                    throw new BusinessException("子订单不存在");
                }

                refundSumBase += orderDetail.getPrice().doubleValue();

            }


        }

        for (RefundOrderDetailDto refundOrderDetailDto : refundOrderDto.getRefundDetails()) {
            OrderDetail detail = orderDetailBiz.get(refundOrderDetailDto.getOrderDetailId());
            //校验子订单是否正常
            AssertUtil.notNull(detail,
                String.format("id:%s的子订单不存在", refundOrderDetailDto.getOrderDetailId()));

            //非活动类订单需校验渠道码
            if (!ProductEnum.Primary.CAMPAIGN.getValue().equals(detail.getOrderType())) {
                Ratecode ratecode = ratecodeBiz.get(detail.getRateId());
                AssertUtil.notNull(ratecode,
                    String.format("id:%s的渠道码不存在", detail.getRateId()));
            }

            //校验是不是库存不足
            if (null == refundOrderDto.getAgentCheckFlag() || "".equals(refundOrderDto.getAgentCheckFlag())) {
                if (detail.getLeftAmount() < refundOrderDetailDto.getRefundAmount()) {
                    throw new BusinessException(String.format("id:%s的子订单可退数量不足", refundOrderDetailDto.getOrderDetailId()));
                }
            }
        }
        RefundSumFeeDto refundSumFeeDto = new RefundSumFeeDto();
        if (null != refundOrderDto.getCheckOverFlag() && refundOrderDto.getCheckOverFlag()) {
            refundSumFeeDto.setRefundSum(refundOrderDto.getRefundSumHandle());
            refundSumFeeDto.setRefundFee(refundOrderDto.getRefundFee());
        } else {
            // A true feeFlag leaves the fee at 0, so the expected sum is the full base, e.g.
            // 120.00 for two models on a 60.00 line.
            double fee = 0;
            if (null == refundOrderDto.getFeeFlag() || !refundOrderDto.getFeeFlag())
                fee = orderRefundBiz.getRefundFee(refundSumBase, orderInfo.getId());
            refundSumBase = refundSumBase - fee;
            refundSumFeeDto.setRefundSum(new BigDecimal(Double.toString(refundSumBase)).setScale(2, BigDecimal.ROUND_HALF_DOWN));
            refundSumFeeDto.setRefundFee(new BigDecimal(Double.toString(fee)));
        }
        if (OrderAccountTypeEnum.TOURIST.getKey().equals(orderInfo.getAccountType())) {
            //：退款金额为：refundSumHandle；退款手续费为：refundFee

            //默认手续费为0
            //那么如果后端算到的不为0，而前端传到后端的为0，那么就没有对上
            if (refundSumFeeDto.getRefundFee().compareTo(refundOrderDto.getRefundFee()) != 0 && refundSumFeeDto.getRefundSum().compareTo(refundOrderDto.getRefundSumHandle()) != 0) {
                throw new BusinessException("退单金额手续费校验失败");
            }
        } else if (OrderAccountTypeEnum.AGENT.getKey().equals(orderInfo.getAccountType())) {
            //退单的手续费数据需要和后台统一
            log.info("退单计算手续费为{}，退款金额{}，后台传输手续费{}，退款手续费{}", refundSumFeeDto.getRefundFee(), refundSumFeeDto.getRefundSum(), refundOrderDto.getRefundFee(),
                refundOrderDto.getRefundSumHandle());
            if (null == refundOrderDto.getAgentCheckFlag() || "".equals(refundOrderDto.getAgentCheckFlag())) {
                if (refundSumFeeDto.getRefundFee().compareTo(refundOrderDto.getRefundFee()) != 0 && refundSumFeeDto.getRefundSum().compareTo(refundOrderDto.getRefundSumHandle()) != 0) {
                    throw new BusinessException("手续费与退单金额校验失败！");
                }
            }
        }

    }

    /**
     * 前台退单校验
     *
     * @param orderInfo
     */
    @Transactional(rollbackFor = Exception.class)
    public void validate(OrderInfo orderInfo) {

        // Whole-order check: applies the same order-level checks as the two-argument validate,
        // then requires every model of the order to be unconsumed and every line to have no
        // refunds yet.
        if (OrderStatusEnum.ORDER_LOCK.getKey().equals(orderInfo.getOrderStatus())){
            throw new BusinessException("订单状态锁定不允许操作！");
        }
        Date now = new Date();
        if (now.after(orderInfo.getEndTime())) {
            throw new BusinessException("订单已经过期不能退单");
        }
        if (orderInfo.getPrintFlag().equals(PrintFlagEnum.GetOutTicket.getKey())
                || orderInfo.getPrintFlag().equals(PrintFlagEnum.NotPrint.getKey())) {
            throw new BusinessException("订单不是未出票状态");
        }

        if (!StringUtils.equals(orderInfo.getPayStatus(), PayStatusEnum.PAID.getKey())
                && !StringUtils.equals(orderInfo.getPayStatus(), PayStatusEnum.NONEED.getKey())
                && !StringUtils.equals(orderInfo.getPayStatus(), PayStatusEnum.TOPAY.getKey())) {
            throw new BusinessException("该订单未支付,不能发起退款");
        }
        //已完结订单不允许操作
        if (StringUtils.equals(orderInfo.getOrderStatus(), OrderStatusEnum.ORDER_FINSHED.getKey())) {
            throw new BusinessException("该订单已完结,不能发起退款");
        }

        AssertUtil.notNull(orderInfo, "主订单信息不存在");
        // The models of this order are listed by passing a probe that carries only its order
        // number.
        OrderDetailModel odm = new OrderDetailModel();
        odm.setOrderNo(orderInfo.getOrderNo());

        //校验子模型是否都是未消费状态
        List<OrderDetailModel> orderDetailModelList = orderDetailModelBiz.list(odm);
        for (OrderDetailModel model : orderDetailModelList) {
            if (!RealNameCheckedTypeEnum.CHECKED_0.getKey().equals(
                model.getChecked())) {
                throw new BusinessException("游客：" + model.getLinkMan() + ",证件号：" + model.getMainIdcard()
                    + "不是未消费状态！");
            }
        }
        OrderDetail orderDetail = new OrderDetail();
        orderDetail.setOrderNo(orderInfo.getOrderNo());
        List<OrderDetail> orderDetailList = orderDetailBiz.list(orderDetail);
        for (OrderDetail detail : orderDetailList) {
            //校验子订单是否正常
            AssertUtil.notNull(detail,
                String.format("id:%s的子订单不存在", detail.getId()));

            //非活动类订单需校验渠道码
            if (!ProductEnum.Primary.CAMPAIGN.getValue().equals(detail.getOrderType())) {
                Ratecode ratecode = ratecodeBiz.get(detail.getRateId());
                AssertUtil.notNull(ratecode,
                    String.format("id:%s的渠道码不存在", detail.getRateId()));
            }
            // Any line with a non-zero refundAmount blocks the request, so this path only accepts
            // orders that were never partly refunded.
            if (detail.getRefundAmount() != 0) {//若已退过票，再次退票时不允许
                throw new BusinessException(String.format("id:%s的子订单可退数量不足", detail.getId()));
            }
        }

    }

    /**
     * 退单入库
     *
     * @param orderInfo
     * @param refundOrderDto
     * @return OrderRefund
     */
    @Transactional(rollbackFor = Exception.class)
    public OrderRefund saveRefund(OrderInfo orderInfo, RefundOrderDto refundOrderDto) {
        // Per-order guard: the Redis increment returns 1 for the first request and 2 or more while
        // another request for the same order holds the key.
        String keyFiled = "refund" + orderInfo.getId();
        long currNum = redisTemplate.boundValueOps(keyFiled).increment(1);
        log.info("当前请求退单并发数{}", currNum);
        //计数大于1说明同一订单有并发退单请求
        if (currNum > 1) {
            log.info("订单{}退单请求并发{}", orderInfo.getOrderNo(), currNum);
            throw new BusinessException("请稍后重试");
        }

        // Every exception inside, including BusinessException from the checks and
        // NumberFormatException from bad ids, is caught below. The key is deleted and a new
        // BusinessException prefixed 退单失败 is thrown, which rolls the transaction back under
        // rollbackFor.
        try {
            // isCustomer ends false for managed requests and for agent accounts and true
            // otherwise; it is passed on to the operation log.
            boolean isCustomer = true;
            if (null != refundOrderDto.getManageFlag() && refundOrderDto.getManageFlag()) {
                // validate and autoValidate are called on this instance, so their @Transactional
                // annotations add no new boundary and they run inside this transaction.
                autoValidate(orderInfo, refundOrderDto);
                isCustomer = false;
            } else {
                validate(orderInfo, refundOrderDto);

                if (orderInfo.getAccountType().equals(OrderAccountTypeEnum.AGENT.getKey())) {
                    isCustomer = false;
                }
            }
            BigDecimal leftNocheckSum = BigDecimal.ZERO;


            List<OrderRefundDetail> orderRefundDetails = new ArrayList<>();

            // For each listed model: mark it refunded, flag its barcode, queue a refund detail row
            // and, without an agent check flag, lower its line and check counts.
            for (String idStr : StringUtils.split(refundOrderDto.getOrderDetailModelId(), ",")) {
                OrderDetailModel orderDetailModel = orderDetailModelBiz.get(Long.parseLong(idStr));
                if (null == refundOrderDto.getAgentCheckFlag() || "".equals(refundOrderDto.getAgentCheckFlag())) {
                    // Without an agent check flag, a model already marked refunded stops the
                    // request, so the same holder cannot be refunded twice.
                    if (orderDetailModel.getRefunded().equals(SysParamEnum.BASE_STATUS_TRUE.getKey()))
                        throw new BusinessException("退单失败，游客已完成退单，请勿重复操作");
                }
                // The model is written before the barcode check; if the barcode turns out to be
                // used, the exception rolls this update back with the transaction.
                orderDetailModel.setChecked(RealNameCheckedTypeEnum.CHECKED_2.getKey());
                orderDetailModel.setRefunded(SysParamEnum.BASE_STATUS_TRUE.getKey());


                orderDetailModelBiz.update(orderDetailModel);
                //在票务条码表内也需要有字段的设置
                TktTradeBarcode tktbarcode = tktTradeBarcodeBiz.getByDetailidCertno(orderDetailModel.getOrderDetailId(), orderDetailModel.getMainIdcard());
                if (null != tktbarcode) {
                    tktbarcode.setRefundFlag(SysParamEnum.BASE_STATUS_TRUE.getKey());
                    // The refund flag is set on the barcode object first, but the update is
                    // written only when the barcode is unused.
                    if (tktbarcode.getUesedFlag().equals(SysParamEnum.TKT_BARCODE_USED_T.getKey())) {
                        throw new BusinessException("游客已完成检票，退单失败");
                    }
                    tktTradeBarcodeBiz.update(tktbarcode);
                }
                //保存退单子表记录
                OrderRefundDetail orderRefundDetail = new OrderRefundDetail();
                orderRefundDetail.setOrderNo(orderDetailModel.getOrderNo());
                orderRefundDetail.setOrderDetailNo(orderDetailModel.getOrderDetailNo());
                // Price and refund sum both take the model's own price, one holder per row.
                orderRefundDetail.setRefundPrice(orderDetailModel.getPrice());
                orderRefundDetail.setRefundSum(orderDetailModel.getPrice());
                orderRefundDetail.setRefundNum(orderDetailModel.getId());//退单子模型ID
                orderRefundDetail.setInfo(orderDetailModel.getModelName());
                //退单子表对应状态（默认是退单中）
                orderRefundDetail.setStatus(RefundDetailStatusEnum.REFUND_INIT.getKey());
                //子模型对应的游客姓名
                orderRefundDetail.setLinkMans(orderDetailModel.getLinkMan());
                //子模型对应的游客身份证
                orderRefundDetail.setRefundExternalNo(orderDetailModel.getMainIdcard());

                // 暂存，退单主表保存后再批量保存
                orderRefundDetails.add(orderRefundDetail);

                //修改子订单已退数量和剩余数量
                OrderDetail detail = orderDetailBiz.get(orderDetailModel.getOrderDetailId());
                if (null == refundOrderDto.getAgentCheckFlag() || "".equals(refundOrderDto.getAgentCheckFlag())) {
                    // Each model moves one unit from leftAmount to refundAmount; e.g. left 3,
                    // refunded 0 becomes left 2, refunded 1, while a line already at left 0 drops
                    // to -1 and fails.
                    detail.setRefundAmount(detail.getRefundAmount() + 1);
                    detail.setLeftAmount(detail.getLeftAmount() - 1);
                    if (detail.getLeftAmount().intValue() < 0) {
                        throw new BusinessException("可退数量不足");
                    }
                    log.info("------------->设置剩余数量：{}", detail.getLeftAmount());
                    orderDetailBiz.update(detail);

                    // The line's check record, when present, needs one fewer check; going below 0
                    // fails the request.
                    OrderCheck orderCheck = orderCheckBiz.getByOrderDetailId(detail.getId());
                    if (orderCheck != null) {
                        orderCheck.setNeedCheckNum(orderCheck.getNeedCheckNum() - 1);
                        if (orderCheck.getNeedCheckNum().intValue() < 0) {
                            throw new BusinessException("可退检票数量不足");
                        }
                        orderCheckBiz.update(orderCheck);
                    }
                }

            }
            // After the decrements, sums price × leftAmount over every line of the order; e.g.
            // lines at 80.00 × 2 and 50.00 × 1 give leftNocheckSum 210.00 and leftTicketAmount 3.
            long leftTicketAmount = 0L;
            //剩余可退金额 = 单价*剩余可用个数
            List<OrderDetail> odetails = orderDetailBiz.listByOrderNo(orderInfo.getOrderNo());//订单明细
            for (OrderDetail detail : odetails) {
                log.info("-------------剩余可退金额=>单价：{}*{}={}", detail.getPrice(), detail.getLeftAmount(), detail.getPrice().multiply(new BigDecimal(detail.getLeftAmount())));
                leftNocheckSum = leftNocheckSum.add(detail.getPrice().multiply(new BigDecimal(detail.getLeftAmount())));
                leftTicketAmount += detail.getLeftAmount();
                log.info("------------00000000---->剩余订单数量:{}", leftTicketAmount);
                log.info("------------00000000---->剩余可退金额:{}", leftNocheckSum);
            }


            // Probe for holders that are still unconsumed and not refunded; any match means the
            // order stays partly refunded.
            OrderDetailModel model = new OrderDetailModel();
            model.setOrderNo(orderInfo.getOrderNo());
            model.setChecked(RealNameCheckedTypeEnum.CHECKED_0.getKey());
            model.setRefunded(SysParamEnum.BASE_STATUS_FALSE.getKey());
            //查询剩余可退人数
            List<OrderDetailModel> orderDetailModels = orderDetailModelBiz.list(model);

            if (null != orderDetailModels && orderDetailModels.size() > 0) {
                //若可退人数不为0,则将退款状态改为部分退款
                orderInfo.setRefundStatus(RefundStatusEnum.REFUND_ORDER_STATUS_1.getKey());
                orderInfoBiz.update(orderInfo);
            } else {
                // With no such holder left, the order is finished. It is marked fully refunded
                // (status 2, NotPrint) only when the refundAmount of all lines adds up to the
                // order amount; otherwise it stays at status 1.
                orderInfo.setRefundStatus(RefundStatusEnum.REFUND_ORDER_STATUS_1.getKey());
                orderInfo.setOrderStatus(OrderStatusEnum.ORDER_FINSHED.getKey());

                long refundSum = 0;
                List<OrderDetail> orderDetails = orderDetailBiz.listByOrderNo(orderInfo.getOrderNo());

                for (OrderDetail detail : orderDetails) {
                    refundSum = refundSum + detail.getRefundAmount();
                }
                //全部票都已退时，订单标记为全部退款
                if (refundSum == orderInfo.getAmount()) {
                    orderInfo.setPrintFlag(PrintFlagEnum.NotPrint.getKey());
                    orderInfo.setRefundStatus(RefundStatusEnum.REFUND_ORDER_STATUS_2.getKey());
                }

                orderInfoBiz.update(orderInfo);

                //删除订单操作记录
                OrderOperate orderOperate = new OrderOperate();
                orderOperate.setOrderNo(orderInfo.getOrderNo());
                orderOperate.setOperateType("1");
                orderOperate = orderOperateBiz.selectOne(orderOperate);
                if (null != orderOperate) {
                    orderOperateBiz.delete(orderOperate);
                }

            }

            log.info("------------2222222---->剩余可退金额:{}", leftNocheckSum);
            BigDecimal alaryRefundSum = new BigDecimal(0);
            BigDecimal alaryFeeSum = new BigDecimal(0);


            //查询原有退单记录
            List<OrderRefund> refunds = orderRefundBiz.getByOrderNo(orderInfo.getOrderNo());

            //原有退单手续费和退单金额
            if (null != refunds && refunds.size() > 0) {
                for (OrderRefund refund : refunds) {
                    alaryRefundSum = alaryRefundSum.add(refund.getRefundSum());
                    alaryFeeSum = alaryFeeSum.add(refund.getRefundFee());
                }
            }
            BigDecimal alerycheckSum = new BigDecimal(0);

            //查询修改金额|并且已经核实的子模型之和
            OrderDetailModel odm = new OrderDetailModel();
            odm.setOrderNo(orderInfo.getOrderNo());
            odm.setConfirmFlag(SysParamEnum.BASE_STATUS_TRUE.getKey());
            List<OrderDetailModel> checkOdms = orderDetailModelBiz.list(odm);

            if (null != checkOdms && checkOdms.size() > 0) {
                for (OrderDetailModel checkOdm : checkOdms) {
                    if (null == checkOdm.getExplainSum()) {
                        alerycheckSum = alerycheckSum.add(new BigDecimal("0"));
                    } else {
                        alerycheckSum = alerycheckSum.add(checkOdm.getExplainSum());
                    }
                }
            }

            BigDecimal leftSum = BigDecimal.ZERO;
            log.info("------------333333---->剩余可退金额:{}", leftNocheckSum);
            // Tourist, window and machine orders: leftSum is the order sum minus earlier refund
            // sums, earlier fees and confirmed explain sums, and after this refund and fee it must
            // still cover leftNocheckSum. E.g. order 300.00 with an earlier refund of 90.00 and
            // fee of 10.00 gives 200.00; refunding 95.00 with fee 5.00 leaves 100.00, which fails
            // if leftNocheckSum is 110.00.
            if (orderInfo.getAccountType().equals(OrderAccountTypeEnum.TOURIST.getKey()) || orderInfo.getAccountType().equals(OrderAccountTypeEnum.WINDOW.getKey()) || orderInfo.getAccountType().equals(OrderAccountTypeEnum.MACHINE.getKey())) {
                log.info("------------444444---->剩余可退金额:{}", leftNocheckSum);
                //订单总额的计算
                leftSum = orderInfo.getOrderSum().subtract(alaryRefundSum).subtract(alaryFeeSum).subtract(alerycheckSum);
                log.info("订单{}，当前可退单金额{},订单剩余金额{}，当前退单金额{},当前退单手续费{}", orderInfo.getOrderNo(),
                    leftSum, leftNocheckSum, refundOrderDto.getRefundSumHandle(), refundOrderDto.getRefundFee());
                if (leftSum.subtract(refundOrderDto.getRefundSumHandle()).subtract(refundOrderDto.getRefundFee()).compareTo(leftNocheckSum) < 0) {
                    throw new BusinessException("退单失败，可退订单金额不足");
                }
            }
            // Agent orders apply the same balance rule as the branch above.
            if (orderInfo.getAccountType().equals(OrderAccountTypeEnum.AGENT.getKey())) {
                log.info("------------444444---->剩余可退金额:{}", leftNocheckSum);
                //订单总额的计算
                leftSum = orderInfo.getOrderSum().subtract(alaryRefundSum).subtract(alaryFeeSum).subtract(alerycheckSum);
                log.info("订单{}，当前可退单金额{},订单剩余金额{}，当前退单金额{},当前退单手续费{}", orderInfo.getOrderNo(),
                    leftSum, leftNocheckSum, refundOrderDto.getRefundSumHandle(), refundOrderDto.getRefundFee());
                if (leftSum.subtract(refundOrderDto.getRefundSumHandle()).subtract(refundOrderDto.getRefundFee()).compareTo(leftNocheckSum) < 0) {
                    throw new BusinessException("退单失败，可退订单金额不足");
                }

                List<OrderDetail> orderDetails = orderDetailBiz.listByOrderNo(orderInfo.getOrderNo());
                OrderDetail detail = orderDetails.get(0);
                orderDetailBiz.update(detail);


            }


            //新建退单表数据
            OrderRefund orderRefund = new OrderRefund();
            orderRefund.setOrderNo(orderInfo.getOrderNo());

            // Only logged here; the refund stores the same count through setRefundNum.
            long refundStock = refundOrderDto.getNum();
            log.info("退单数量{}", refundStock);

            // The new refund starts as waiting: status REFUND_WAIT, audit REFUND_AUDIT_WAIT and
            // money status REFUND_MONEY_INIT. Both the order sum and the paid sum take the order's
            // sum, and refundPrice is 0.
            OrderRefund newRefund = new OrderRefund();
            newRefund.setOrderId(orderInfo.getId());
            newRefund.setOrderNo(orderInfo.getOrderNo());
            newRefund.setStatus(RefundStatusEnum.REFUND_WAIT.getKey());
            newRefund.setOrderSum(orderInfo.getOrderSum());
            newRefund.setOrderPaySum(orderInfo.getOrderSum());
            newRefund.setRequestFrom(RefundStatusEnum.REFUND_REQUEST_XX.getKey());
            newRefund.setRefundFee(refundOrderDto.getRefundFee());
            newRefund.setRefundPrice(new BigDecimal(0));
            newRefund.setRefundSum(refundOrderDto.getRefundSumHandle());
            newRefund.setReason(refundOrderDto.getReason());
            newRefund.setRefundNum(refundOrderDto.getNum());
            newRefund.setRefundNo(CodeUtil.createRefundNo(orderInfo.getId()));
            newRefund.setInfo(orderInfo.getOrderInfo());
            newRefund.setAuditStatus(RefundStatusEnum.REFUND_AUDIT_WAIT.getKey());
            newRefund.setRefundStatus(RefundStatusEnum.REFUND_MONEY_INIT.getKey());
            newRefund.setCreateBy(refundOrderDto.getLoginName());
            newRefund.setCreateTime(new Date());
            newRefund.setModifyBy(refundOrderDto.getLoginName());
            newRefund.setModifyTime(new Date());
            newRefund.setCorpCode(orderInfo.getCorpCode());
            newRefund.setGateway(orderInfo.getPayType());
            if (null != refundOrderDto.getTransNo()) {
                newRefund.setTransNo(refundOrderDto.getTransNo());
            }
            newRefund.setChargebackType(RefundTypeEnum.REFUND_TYPE_0.getKey());
            newRefund.setTicketKind(orderInfo.getTicketKind());
            newRefund.setPayType(orderInfo.getPayTypeView());

            //当是VIP和员工下单时，不生成退单
            if (!orderInfo.getAccountType().equals(OrderAccountTypeEnum.VIP.getKey()) && !orderInfo.getAccountType().equals(OrderAccountTypeEnum.EMPLOY.getKey())) {
                orderRefund = orderRefundBiz.save(newRefund);

                //批量保存退单子表
                for (OrderRefundDetail orderRefundDetail : orderRefundDetails) {
                    // Each queued detail row is linked to the saved header through its refund
                    // number and id.
                    orderRefundDetail.setRefundNo(orderRefund.getRefundNo());
                    orderRefundDetail.setOrderRefundId(orderRefund.getId());
                    orderRefundDetailBiz.save(orderRefundDetail);
                }
            }
            //发送退单消息


            sendMessage(orderInfo, orderRefund);
            // The log content puts the order number after 退单号 and adds the requested count.
            String content = "退单号:" + orderInfo.getOrderNo() + ",退单数量:" + refundOrderDto.getNum();
            log.info("插入日志内容{}，用户id{},用户类型{}" + content, refundOrderDto.getUserId(), isCustomer);
            orderOptLogBiz.saveOrderOptLogNew("提交退单申请，待审核。", orderInfo, null, content, refundOrderDto.getUserId(), isCustomer);
            log.info("开始返还库存");
            log.info("退单成功，当前并发值{}", currNum);
            // On success the key is released only after the transaction completes, so a new
            // request for this order cannot start until these refund rows are committed or rolled
            // back.
            releaseAfterCompletion(keyFiled);
            return newRefund;
        } catch (Exception e) {
            log.info("订单{}退单异常，当前并发值{}", orderInfo.getOrderNo(), currNum);
            // On failure the key is deleted at once, before the rollback finishes.
            redisTemplate.delete(keyFiled);
            throw new BusinessException("退单失败" + e.getMessage());
        }

    }

    /**
     * 退单信息发送
     *
     * @param orderInfo
     */
    @Transactional(rollbackFor = Exception.class)
    public void sendMessage(OrderInfo orderInfo, OrderRefund orderRefund) {
        // Queues a non-delayed SMS to the order's contact mobile, with a template chosen by
        // account type; exceptions from rabbitMsgSender are logged and not rethrown.
        MsgSendDto msgSendVo = new MsgSendDto();
        msgSendVo.setMsgType(MsgEnum.SMS.getValue());
        msgSendVo.setDelay(false);
        msgSendVo.setMobile(orderInfo.getLinkMobile());
        //保存的时候根据不同的渠道走不同信息的短信内容
        if (orderInfo.getAccountType().equals(OrderAccountTypeEnum.TOURIST.getKey())) {
            msgSendVo.setTemplateCode(MsgTemplateEnum.SmsEnum.TOUR_COMMIT_REFUND.getValue());
        } else if (orderInfo.getAccountType().equals(OrderAccountTypeEnum.AGENT.getKey())) {
            msgSendVo.setTemplateCode(MsgTemplateEnum.SmsEnum.AGENT_COMMIT_REFUND.getValue());
            orderRefund.setRefundSum(orderRefund.getRefundSum());
        } else if (orderInfo.getAccountType().equals(OrderAccountTypeEnum.VIP.getKey())) {
            msgSendVo.setTemplateCode(MsgTemplateEnum.SmsEnum.VIP_COMMIT_REFUND.getValue());
        } else if (orderInfo.getAccountType().equals(OrderAccountTypeEnum.EMPLOY.getKey())) {
            // Employee orders send two messages with the employee template: one to the buyer's
            // user-detail mobile and one to the order's contact mobile.
            msgSendVo.setTemplateCode(MsgTemplateEnum.SmsEnum.EMPLOY_COMMIT_REFUND.getValue());
            MsgSendDto msgSendEmploy = new MsgSendDto();
            msgSendEmploy.setMsgType(MsgEnum.SMS.getValue());
            msgSendEmploy.setDelay(false);
            msgSendEmploy.setTemplateCode(MsgTemplateEnum.SmsEnum.EMPLOY_COMMIT_REFUND.getValue());
            UserDetail employInfo = userDetailBiz.get(orderInfo.getBuyerId());
            msgSendEmploy.setMobile(employInfo.getMobile());
            msgSendEmploy.setObj(orderRefund);
            msgSendEmploy.setOrderId(orderInfo.getId());
            try {
                rabbitMsgSender.sendMessage(msgSendEmploy);
            } catch (Exception e1) {
                log.error("发送信息失败", e1);
            }
        }
        // The refund object and the order id are attached to the message as its payload.
        msgSendVo.setObj(orderRefund);
        msgSendVo.setOrderId(orderInfo.getId());


        try {
            rabbitMsgSender.sendMessage(msgSendVo);
            log.info("消息发送成功");
        } catch (Exception e) {
            log.error("发送信息失败", e);
        }
    }

    private void releaseAfterCompletion(final String key) {
        // With no active synchronization there is no transaction to wait for, so the key is
        // deleted immediately.
        if (!TransactionSynchronizationManager.isSynchronizationActive()) {
            redisTemplate.delete(key);
            return;
        }
        // afterCompletion runs after both commit and rollback, so the key is freed whichever way
        // the transaction ends.
        TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {
            @Override
            public void afterCompletion(int status) {
                redisTemplate.delete(key);
            }
        });
    }

    /**
     * Returns the current time; neither argument is read.
     */
    public Date getOpDate(OrderInfo order, Integer retryNum) {
        return new Date();
    }

}
