/*
 * Implements the shared order-service operations as a template: placing orders, ESB-initiated and
 * batch refunds, refund auditing, second confirmation and endorsement. Subclasses supply the
 * product-specific work through the abstract hooks, mainly doSaveOrder, doRefundOrder,
 * doRejectSecondConfirm and doEndorseOrder. Each public entry point runs in a transaction that
 * rolls back on any exception. It first validates the order, detail, rate code and rule records,
 * then calls a hook, then saves refund records and updates the order's lifecycle fields. The
 * validators throw BusinessException, so a failed check undoes every write made earlier in the
 * same call.
 */
package com.belvenix.order.service.impl;

import com.belvenix.admin.biz.UserDistributorBiz;
import com.belvenix.admin.entity.UserDistributor;
import com.belvenix.base.facade.ProductInfoFacade;
import com.belvenix.common.enums.RealNameCheckedTypeEnum;
import com.belvenix.common.enums.WayTypeEnum;
import com.belvenix.common.enums.esb.DefaultEnum;
import com.belvenix.common.enums.msg.MsgEnum;
import com.belvenix.common.enums.msg.MsgTemplateEnum;
import com.belvenix.common.enums.order.ConfirmStatusEnum;
import com.belvenix.common.enums.order.OrderAccountTypeEnum;
import com.belvenix.common.enums.order.OrderCheckStatusEnum;
import com.belvenix.common.enums.order.OrderFlagEnum;
import com.belvenix.common.enums.order.OrderStatusEnum;
import com.belvenix.common.enums.order.PrintFlagEnum;
import com.belvenix.common.enums.order.RefundStatusEnum;
import com.belvenix.common.enums.order.RefundTypeEnum;
import com.belvenix.common.enums.order.SyncPlatformEnum;
import com.belvenix.common.enums.pay.BalanceTransTypeEnum;
import com.belvenix.common.enums.pay.PayStatusEnum;
import com.belvenix.common.enums.pay.PayTypeEnum;
import com.belvenix.common.enums.product.ProductEnum;
import com.belvenix.common.enums.sysparam.SysParamEnum;
import com.belvenix.common.util.AssertUtil;
import com.belvenix.common.util.StringUtil;
import com.belvenix.core.context.OnlineUser;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.dto.OrderBox;
import com.belvenix.dto.msg.MsgSendDto;
import com.belvenix.leaguer.biz.LeaguerDetailBiz;
import com.belvenix.leaguer.biz.LeaguerInfoBiz;
import com.belvenix.leaguer.entity.LeaguerDetail;
import com.belvenix.leaguer.entity.LeaguerInfo;
import com.belvenix.mq.sender.RabbitMsgSender;
import com.belvenix.mq.sender.RabbitReportSender;
import com.belvenix.order.biz.OrderCheckBiz;
import com.belvenix.order.biz.OrderDetailBiz;
import com.belvenix.order.biz.OrderDetailModelBiz;
import com.belvenix.order.biz.OrderDetailTeamBiz;
import com.belvenix.order.biz.OrderEndorseBiz;
import com.belvenix.order.biz.OrderHotelBiz;
import com.belvenix.order.biz.OrderInfoBiz;
import com.belvenix.order.biz.OrderOperateBiz;
import com.belvenix.order.biz.OrderOptLogBiz;
import com.belvenix.order.biz.OrderRefundBiz;
import com.belvenix.order.biz.OrderRefundDetailBiz;
import com.belvenix.order.biz.OrderRefundVoBiz;
import com.belvenix.order.biz.OrderSyncBiz;
import com.belvenix.order.dto.AuditRefundOrderDTO;
import com.belvenix.order.dto.AuditRefundOrderSencodDTO;
import com.belvenix.order.dto.EndorseOrderDTO;
import com.belvenix.order.dto.EndorseOrderSecondDTO;
import com.belvenix.order.dto.LinManDTO;
import com.belvenix.order.dto.OrderRefundAutoDto;
import com.belvenix.order.dto.PreOrderManDTO;
import com.belvenix.order.dto.PreOrderProductDTO;
import com.belvenix.order.dto.PreOrderProductDetailDTO;
import com.belvenix.order.dto.RefundOrderDetailDto;
import com.belvenix.order.dto.RefundOrderDto;
import com.belvenix.order.dto.RefundOrderSecondDto;
import com.belvenix.order.dto.RefundSumFeeDto;
import com.belvenix.order.dto.SecondConfirmDTO;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderDetailModel;
import com.belvenix.order.entity.OrderDetailTeam;
import com.belvenix.order.entity.OrderEndorse;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.OrderOperate;
import com.belvenix.order.entity.OrderRefund;
import com.belvenix.order.entity.OrderRefundDetail;
import com.belvenix.order.entity.PayOrderDO;
import com.belvenix.order.factory.OrderFactory;
import com.belvenix.order.factory.PwOrderFactory;
import com.belvenix.order.service.OrderService;
import com.belvenix.pay.api.PayService;
import com.belvenix.product.dailystock.biz.RouteDailyStockBiz;
import com.belvenix.product.route.biz.RoutePlanBiz;
import com.belvenix.product.route.entity.RoutePlan;
import com.belvenix.product.ticket.biz.ParkInfoBiz;
import com.belvenix.product.ticket.biz.ParkTicketBiz;
import com.belvenix.product.ticket.entity.ParkTicket;
import com.belvenix.pwb.biz.TktTicketModelBiz;
import com.belvenix.pwb.entity.FlowOrderTask;
import com.belvenix.pwb.service.TktFlowService;
import com.belvenix.ratecode.biz.ProductDailyStockBiz;
import com.belvenix.ratecode.biz.ProductPriceBiz;
import com.belvenix.ratecode.biz.RatecodeBiz;
import com.belvenix.ratecode.biz.RuleProductBiz;
import com.belvenix.ratecode.entity.Ratecode;
import com.belvenix.ratecode.model.RuleBuy;
import com.belvenix.ratecode.model.RuleCheck;
import com.belvenix.ratecode.model.RuleSold;
import com.belvenix.redis.RedisHelper;
import com.belvenix.springmvc.cache.UserHelper;
import com.xiaoleilu.hutool.date.DateUtil;
import com.xiaoleilu.hutool.util.CollectionUtil;
import com.xiaoleilu.hutool.util.StrUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

/**
 * Description:
 *   下单模板类
 */
public abstract class BaseOrderServiceImpl implements OrderService {

    /**
     * The fields below are injected by Spring. Protected ones are also open to subclasses for use
     * in their hook implementations.
     */
    private static final Logger log = LoggerFactory.getLogger(BaseOrderServiceImpl.class);
    /**
     * Used by validateLeaguerParam to confirm that a member id exists before its detail row is
     * looked up.
     */
    @Autowired
    private LeaguerInfoBiz leaguerInfoBiz;
    /**
     * Used by validateLeaguerParam to find the member detail row by leaguer id; that row is
     * attached to the order DTO.
     */
    @Autowired
    private LeaguerDetailBiz leaguerDetailBiz;
    /**
     * Used by validateDistributorParam to look up a distributor by corp code and its parent by id.
     */
    @Autowired
    private UserDistributorBiz userDistributorBiz;

    /**
     * Resolves rate codes by code string when placing a route order and by id when refunding or
     * endorsing.
     */
    @Autowired
    protected RatecodeBiz ratecodeBiz;                  //渠道码
    /**
     * checkRule returns a rule object whose concrete type follows the rule code it was given: a
     * buy rule is cast to RuleBuy, a sold rule to RuleSold.
     */
    @Autowired
    protected RuleProductBiz ruleProductBiz;
    @Autowired
    protected RouteDailyStockBiz routeDailyStockBiz;

    @Autowired                  //base
    protected ProductInfoFacade productInfoFacade;
    @Autowired
    protected OrderInfoBiz orderInfoBiz;
    @Autowired
    protected OrderDetailBiz orderDetailBiz;
    @Autowired
    protected OrderRefundBiz orderRefundBiz;
    @Autowired
    protected OrderRefundDetailBiz orderRefundDetailBiz;
    @Autowired
    protected OrderSyncBiz orderSyncBiz;
    /**
     * Builds the OrderRefund and OrderRefundDetail records that the refund methods fill in and
     * save.
     */
    @Autowired
    protected OrderFactory orderFactory;
    @Autowired
    protected OrderOptLogBiz orderOptLogBiz;
    @Autowired
    protected ProductDailyStockBiz productDailyStockBiz;
    /**
     * Supplies the logged-in OnlineUser, whose id and name are recorded on audits and second
     * confirmations.
     */
    @Autowired
    protected UserHelper userContext;
    @Autowired
    protected ParkTicketBiz parkTicketBiz;
    @Autowired
    protected OrderHotelBiz orderHotelBiz;
    @Autowired
    protected ProductPriceBiz productPriceBiz;
    @Autowired
    protected OrderOperateBiz orderOperateBiz;
    @Autowired
    protected OrderEndorseBiz orderEndorseBiz;
    @Autowired
    protected OrderDetailModelBiz orderDetailModelBiz;

    /**
     * Receives the endorsement box after a successful endorsement so that reporting is kept in
     * sync.
     */
    @Autowired
    private RabbitReportSender rabbitReportSender;

    @Autowired
    protected ParkInfoBiz parkInfoBiz;

    @Autowired
    protected PwOrderFactory pwOrderFactory;
    /**
     * Records the fund-flow task written when a refund audit is approved for tourist, agent or
     * machine orders.
     */
    @Autowired
    private TktFlowService tktFlowService;
    @Autowired
    protected TktTicketModelBiz tktTicketModelBiz;
    @Autowired
    private OrderRefundVoBiz orderRefundVoBiz;
    /**
     * Queues the SMS sent after an approved audit. A send failure is only logged.
     */
    @Autowired
    private RabbitMsgSender rabbitMsgSender;
    /**
     * Looks up the third-party transaction number that the batch refund passes on to saveRefund.
     */
    @Autowired
    private PayService payService;
    /**
     * Used in lotsRefundOrder only to log when a detail's model id has no route plan; the result
     * is not otherwise used.
     */
    @Autowired
    private RoutePlanBiz routePlanBiz;
    /**
     * Publishes the order number when a non-audited batch refund finds a promote code on the
     * order's first detail.
     */
    @Autowired
    private RedisHelper redisHelper;
    @Autowired
    private OrderCheckBiz orderCheckBiz;
    /**
     * Keeps the team-level quantities in step with the detail quantities during ESB refunds.
     */
    @Autowired
    private OrderDetailTeamBiz orderDetailTeamBiz;

    /**
     * Places an order with no checks of its own. The DTOs go straight to the subclass hook inside
     * the transaction.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public OrderInfo saveOrder(PreOrderProductDTO preOrderProductDTO,PreOrderManDTO preOrderManDTO,PayOrderDO payOrderDO) {
        return doSaveOrder(preOrderProductDTO,preOrderManDTO,payOrderDO);
    }

    /**
     * Validates before saving, depending on business type. Cinema orders skip every check.
     * Campaign orders only get the member check. All other types get member, buyer and rule
     * checks, and a buy rule can mark the order as waiting for second confirmation.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public OrderInfo saveOrderRoute(PreOrderProductDTO preOrderProductDTO, PreOrderManDTO preOrderManDTO, PayOrderDO payOrderDO) {
        // Cinema and campaign orders bypass this whole block, including the buyer and rate-code
        // checks.
        if (!preOrderProductDTO.getBusType().equals(ProductEnum.Primary.CINEMA.getValue()) &&
                !preOrderProductDTO.getBusType().equals(ProductEnum.Primary.CAMPAIGN.getValue())) {
            //B2B渠道不校验会员信息
            if (!preOrderManDTO.getWayType().equals(WayTypeEnum.B2B.getKey())) {
                //1.校验会员
                 LeaguerDetail leaguerDetail = validateLeaguerParam(preOrderManDTO.getLeaguerId());
                 //2.设置会员信息
                 preOrderManDTO.setLeaguerDetail(leaguerDetail);
            }
            //3.校验购买人信息
            validateBuyer(preOrderManDTO.getLinManDTO());
            //循环渠道码
            for (PreOrderProductDetailDTO dto : preOrderProductDTO.getPreOrderProductDetailDTOS()) {
                // Each detail must carry a rate code. The code must then resolve to a record that
                // is neither flagged deleted nor switched off by its status.
                AssertUtil.notNull(dto.getRateCode(), "渠道码不存在");
                Ratecode ratecode = ratecodeBiz.getByRateCode(dto.getRateCode());
                if(null == ratecode || StringUtils.equals(ratecode.getDeleted(), SysParamEnum.BASE_STATUS_TRUE.getKey())
                        || StringUtils.equals(ratecode.getStatus(), SysParamEnum.BASE_STATUS_FALSE.getKey())){
                    throw new BusinessException("渠道码已删除或已下架！");
                }
                // The buy rule is checked with the buyer's phone and id number, the travel date,
                // the quantity and the rate code's buy rule code. That is why the result is cast
                // to RuleBuy.
                RuleCheck buyRule = ruleCheckSetter(preOrderManDTO.getLinManDTO(),dto.getTravelStartDate(),dto.getAmount(),ratecode,ratecode.getRuleBuyCode());
                RuleBuy ruleProductDTO = (RuleBuy) ruleProductBiz.checkRule(buyRule);
                // A single detail whose buy rule needs manual confirmation marks the whole order
                // as waiting. Other details keep whatever confirm status they already had.
                if (StrUtil.isNotEmpty(ruleProductDTO.getConfirmFlag()) && ruleProductDTO.getConfirmFlag().equals(SysParamEnum.BASE_STATUS_TRUE.getKey())) {
                    //需要人工二次确认  设置为待二次确认
                    preOrderProductDTO.setConfirmStatus(ConfirmStatusEnum.CONFIRM_WAIT.getKey());
                    dto.setConfirmStatus(ConfirmStatusEnum.CONFIRM_WAIT.getKey());
                }
            }
        }
        //活动订单需要设置会员信息
        if(preOrderProductDTO.getBusType().equals(ProductEnum.Primary.CAMPAIGN.getValue())){
            //1.校验会员
            LeaguerDetail leaguerDetail = validateLeaguerParam(preOrderManDTO.getLeaguerId());
            //2.设置会员信息
            preOrderManDTO.setLeaguerDetail(leaguerDetail);
        }
        // The hook receives the DTOs as changed above, with the leaguer detail attached and any
        // confirm-wait statuses set.
        return doSaveOrder(preOrderProductDTO,preOrderManDTO,payOrderDO);
    }

    /**
     * Saves an ESB order without member, buyer or rule checks; those are left to the hook.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public OrderInfo saveEsbOrder(PreOrderProductDTO preOrderProductDTO,PreOrderManDTO preOrderManDTO,PayOrderDO payOrderDO) {
        return doSaveOrder(preOrderProductDTO,preOrderManDTO,payOrderDO);
    }



    /**
     * Refunds an order on behalf of the ESB. When exceptionRetreat is true, the print, pay,
     * finished and checked status checks are skipped, and so is the per-detail quantity check.
     * Each detail is adjusted and saved, the hook runs, and then the parent refund is saved and
     * its number and id are copied back onto the details. At the end the order is moved to partly
     * refunded or finished.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public HashMap<String,Object> refundEsbOrder(RefundOrderDto refundOrderDto){

        // Running totals across all details: refund money, refund quantity and the retreat time of
        // the last detail processed.
        BigDecimal refundSum = BigDecimal.ZERO;
        Long allRefundAmount = 0L;
        Date refundTime = null;
        // A missing refund fee counts as zero.
        BigDecimal refundFee = refundOrderDto.getRefundFee() == null?BigDecimal.ZERO:refundOrderDto.getRefundFee();
        List<OrderRefundDetail> orderRefundDetails = new ArrayList<>();

        // Result keys are orderRefund, operateId, orderInfo and isRefund.
        HashMap<String,Object> result = new HashMap<>(16);

        //订单信息检验
        OrderInfo orderInfo = orderInfoBiz.get(refundOrderDto.getOrderId());
        AssertUtil.notNull(orderInfo,String.format("id:%s的订单不存在",refundOrderDto.getOrderId()));
        // Locked orders are refused even for exception refunds, because this check runs before the
        // exceptionRetreat branch.
        if(StringUtils.equals(orderInfo.getOrderStatus(),OrderStatusEnum.ORDER_LOCK.getKey())){
            throw new BusinessException("【ESB退单】该订单已锁定,不能发起退单");
        }
        // Normal refunds require an order that is paid, not fully printed, not finished and not
        // checked.
        if (!refundOrderDto.getExceptionRetreat()) {
            if (PrintFlagEnum.GetOutTicket.getKey().equals(orderInfo.getPrintFlag())) {
                throw new BusinessException("【ESB退单】该订单已全部出票，不能发起退单");
            }
            if (!StringUtils.equals(orderInfo.getPayStatus(), PayStatusEnum.PAID.getKey())) {
                throw new BusinessException("【ESB退单】该订单未支付,不能发起退单");
            }
            if (StringUtils.equals(orderInfo.getOrderStatus(), OrderStatusEnum.ORDER_FINSHED.getKey())) {
                throw new BusinessException("【ESB退单】该订单已完结,不能发起退单");
            }
            if (OrderCheckStatusEnum.CHECKED.getKey().equals(orderInfo.getCheckStatus())) {
                throw new BusinessException("【ESB退单】订单已核销，无法退单");
            }
        }

        for(RefundOrderDetailDto refundOrderDetailDto : refundOrderDto.getRefundDetails()){
            // Entries with zero or negative quantity are skipped, so they produce no refund detail
            // and add nothing to the totals.
            if(refundOrderDetailDto.getRefundAmount() <= 0){
                continue;
            }
            OrderDetail detail = orderDetailBiz.get(refundOrderDetailDto.getOrderDetailId());
            AssertUtil.notNull(detail,String.format("id:%s的子订单不存在",refundOrderDetailDto.getOrderDetailId()));
            // Real-name detail rows for this sub-order. If any exist, the request must name the
            // real-name model id being refunded.
            List<OrderDetailModel> orderDetailModelList = orderDetailModelBiz.listByOrderDetaiNo(detail.getOrderDetailNo());
            //实名制票型退单需要传入实名制信息
            if (CollectionUtil.isNotEmpty(orderDetailModelList)) {
                if (StrUtil.isEmpty(refundOrderDetailDto.getOrderDetaimModelId())) {
                    throw new BusinessException("实名制票型需要传入实名制信息");
                }
            }
            // For a normal refund the remaining quantity must cover the request. For example, left
            // 3 with a request for 5 is rejected. Exception refunds skip this check.
            if(!refundOrderDto.getExceptionRetreat() && detail.getLeftAmount() < refundOrderDetailDto.getRefundAmount()){
                throw new BusinessException(String.format("id:%s的子订单可退数量不足",refundOrderDetailDto.getOrderDetailId()));
            }
            // The returned detail carries the updated amounts. The negative-left correction and
            // the save below both work on this returned object.
            detail = orderRefundBiz.changeAmountByRefund(detail,refundOrderDetailDto.getRefundAmount());
            //是否是异常退单 结余数量<0 则更改订单的结余数量和验票数量
            if(refundOrderDto.getExceptionRetreat() && detail.getLeftAmount()<0L){
                // Exception refunds skip the quantity check above, so changeAmountByRefund can
                // drive left below zero. The shortfall below zero is then moved from the checked
                // count back onto left: a left of -2 after refunding 2 becomes 0, and the checked
                // count falls by 2.
                detail.setCheckAmount(detail.getCheckAmount() + detail.getLeftAmount());
                detail.setLeftAmount(0L);
            }
            // The detail is persisted before the team record, so both updates are in the same
            // transaction and both roll back if a later step fails.
            orderDetailBiz.updateSelectiveById(detail);

            // The team record for the same detail number is reduced by the same refund quantity.
            OrderDetailTeam detailTeam = orderDetailTeamBiz.listByOrderDetailNo(detail.getOrderDetailNo());
            detailTeam = orderDetailTeamBiz.changeAmountByRefund(detailTeam,refundOrderDetailDto.getRefundAmount());
            orderDetailTeamBiz.updateSelectiveById(detailTeam);

            //累加订单退款信息
            BigDecimal detailRefundSum = detail.getPrice().multiply(new BigDecimal(refundOrderDetailDto.getRefundAmount()));
            // Each detail adds its unit price times the quantity to the refund money. For example,
            // a price of 80.00 and a refund of 3 adds 240.00, and the quantity 3 is added to
            // allRefundAmount.
            refundSum = refundSum.add(detailRefundSum);
            allRefundAmount = allRefundAmount + refundOrderDetailDto.getRefundAmount();

            // The refund detail records the real-name model id as its link men, along with the
            // unit price, line sum and quantity.
            OrderRefundDetail orderRefundDetail = orderFactory.getCommonOrderRefundDetail(detail).
                    setLinkMans(refundOrderDetailDto.getOrderDetaimModelId()).setRefundPrice(detail.getPrice()).setRefundSum(detailRefundSum).setRefundNum(refundOrderDetailDto.getRefundAmount());
            orderRefundDetail.setRateId(detail.getModelId());
            orderRefundDetail.setRateName(detail.getRateName());
            // ESB-sourced records use the ESB key as both creator and modifier.
            orderRefundDetail.setCreateBy(DefaultEnum.ESB.getKey());
            orderRefundDetail.setModifyBy(DefaultEnum.ESB.getKey());
            // Saved before the parent refund exists. Its refund number and parent id are filled in
            // after the parent is saved below.
            orderRefundDetailBiz.save(orderRefundDetail);
            orderRefundDetails.add(orderRefundDetail);
            // Overwritten on each processed detail, so the last one's retreat time (epoch
            // milliseconds) wins. If every entry was skipped it stays null.
            refundTime = new Date(refundOrderDetailDto.getOrderRetreatTime());
        }

        //创建退款主记录
        OrderRefund orderRefund = orderFactory.getCommonOrderRefund(orderInfo,refundOrderDto,orderInfo.getBuyerId(),orderInfo.getBuyerName(),refundSum,allRefundAmount,refundFee);
        // The caller's transaction number is stored as the external refund number.
        orderRefund.setRefundExternalNo(refundOrderDto.getTransNo());
        orderRefund.setAuditTime(new Date());
        orderRefund.setRequestFrom(RefundStatusEnum.REFUND_REQUEST_XX.getKey());
        orderRefund.setGateway(orderInfo.getPayType());
        // The remark tells exception refunds apart from normal ones.
        orderRefund.setRemark(refundOrderDto.getExceptionRetreat() ? "ESB异常退单" : "ESB退单");
        orderRefund.setChargebackType(RefundTypeEnum.REFUND_TYPE_0.getKey());
        orderRefund.setRefundTime(refundTime);
        orderRefund.setCreateBy(DefaultEnum.ESB.getKey());
        orderRefund.setModifyBy(DefaultEnum.ESB.getKey());

        //执行退单
        RefundOrderSecondDto refundOrderSecondDto = new RefundOrderSecondDto();
        // ESB refunds never go through audit, so the hook is told not to expect one.
        refundOrderSecondDto.setIsAudit(false);
        refundOrderSecondDto.setOrderInfo(orderInfo);
        refundOrderSecondDto.setOrderRefund(orderRefund);
        refundOrderSecondDto.setOrderRefundDetails(orderRefundDetails);
        refundOrderSecondDto.setOrderFlag(refundOrderDto.getOrderFlag());
        refundOrderSecondDto.setExceptionRetreat(refundOrderDto.getExceptionRetreat());
        // The hook's return value says whether a third-party money refund is needed. It is
        // returned to the caller as isRefund.
        Boolean isRefund = doRefundOrder(refundOrderSecondDto);
        // The refund and its details are updated with the ticket-success and money-success
        // statuses right after the hook, with no audit step in between.
        orderRefundBiz.updateOrderRefund(orderRefund,RefundStatusEnum.REFUND_TICKET_SUCCESS.getKey(),RefundStatusEnum.REFUND_MONEY_SUCCESS.getKey(),orderRefundDetails);

        //回调记录退单数据
        orderRefund = orderRefundBiz.save(orderRefund);
        for(OrderRefundDetail orderRefundDetail : orderRefundDetails){
            orderRefundDetail.setRefundNo(orderRefund.getRefundNo());
            orderRefundDetail.setOrderRefundId(orderRefund.getId());
            orderRefundDetailBiz.update(orderRefundDetail);
        }

        //判断是否需要更新订单生命周期
        OrderInfo order = orderInfoBiz.get(orderInfo.getId());
        // Sum of remaining quantities over all the order's details. A positive sum means tickets
        // are still usable.
        Long sumLeft = orderDetailBiz.getSumLeft(orderInfo.getOrderNo());
        if(sumLeft>0){
            //更新订单的退款状态
           order.setRefundStatus(RefundStatusEnum.REFUND_ORDER_STATUS_1.getKey());
        }else{
            // With nothing left the order is finished. It is marked fully refunded only if the
            // summed refund quantities equal the order amount. For example, amount 5 with 5
            // refunded resets the print flag; amount 5 with 3 refunded and 2 checked leaves the
            // refund status unchanged.
            order.setOrderStatus(OrderStatusEnum.ORDER_FINSHED.getKey());
            long refundAmout = 0L;
            List<OrderDetail> orderDetails =  orderDetailBiz.listByOrderNo(order.getOrderNo());
            for(OrderDetail detail : orderDetails){
                refundAmout += detail.getRefundAmount();
            }
            if(refundAmout == order.getAmount()){
                //更新订单的退款状态
                order.setRefundStatus(RefundStatusEnum.REFUND_ORDER_STATUS_2.getKey());
                order.setPrintFlag(PrintFlagEnum.NotPrint.getKey());
            }
            // Once the order is finished, any operate record of type "1" for it is looked up and
            // deleted.
            OrderOperate orderOperate = new OrderOperate();
            orderOperate.setOrderNo(order.getOrderNo());
            orderOperate.setOperateType("1");
            orderOperate = orderOperateBiz.selectOne(orderOperate);
            if(null != orderOperate){
                orderOperateBiz.delete(orderOperate);
            }
        }
        // The re-read order carries the lifecycle changes. The orderInfo loaded at the start is
        // what goes into the log and the result.
        orderInfoBiz.update(order);
        // The title picks the exception or normal wording for the operation log entry.
        String title = refundOrderDto.getExceptionRetreat() ? "异常退单" : "退单";

        //记录操作日志
        orderOptLogBiz.saveOrderOptLogNew("【ESB订单】" + title + "成功。",orderInfo,null,String.format("主单号:%s,退单号：%s,退单数量:%d",orderInfo.getOrderNo(),orderRefund.getRefundNo(),orderRefund.getRefundNum()),orderInfo.getBuyerId(),true);

        //返回值
        result.put("orderRefund",orderRefund);result.put("operateId",orderInfo.getOperatorId());result.put("orderInfo",orderInfo);
        // orderInfo here is the instance loaded at the start, not the re-read and updated order.
        result.put("isRefund",isRefund);
        return result;
    }



    /**
     * Batch (lots) refund. Each detail's sold rule decides whether the refund needs audit. Refund
     * money is computed through orderRefundBiz and can be lowered by a manually entered amount.
     * Detail records are saved only after the hook has run and the parent has been saved.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public HashMap<String,Object> lotsRefundOrder(RefundOrderDto refundOrderDto) {
        // No sync platform. The key is upper-cased when it is passed to the hook.
        String syncPlatForm = SyncPlatformEnum.NO_SYNC.getKey();
        // Set to true when any detail's sold rule requires retreat audit; it then governs the
        // whole refund.
        Boolean isAudit = false;
        BigDecimal refundSum = BigDecimal.ZERO;
        Long allRefundAmount = 0L;
        BigDecimal refundFee = refundOrderDto.getRefundFee() == null?BigDecimal.ZERO:refundOrderDto.getRefundFee();
        List<OrderRefundDetail> orderRefundDetails = new ArrayList<>();

        HashMap<String,Object> result = new HashMap<>(16);

        //订单信息检验
        OrderInfo orderInfo = orderInfoBiz.get(refundOrderDto.getOrderId());
        AssertUtil.notNull(orderInfo,String.format("id:%s的订单不存在",refundOrderDto.getOrderId()));

        //可退款判断
        if(orderInfo.getPrintFlag().equals(PrintFlagEnum.GetOutTicket.getKey()) || orderInfo.getPrintFlag().equals(PrintFlagEnum.NotPrint.getKey())){
                // Reached when the print flag is GetOutTicket or NotPrint; orders with any other
                // print flag go on.
                throw new BusinessException("订单不是未出票状态");
        }

        if(!StringUtils.equals(orderInfo.getPayStatus(), PayStatusEnum.PAID.getKey())){
            throw new BusinessException("该订单未支付,不能发起退款");
        }
        if(StringUtils.equals(orderInfo.getOrderStatus(), OrderStatusEnum.ORDER_FINSHED.getKey())){
            throw new BusinessException("该订单已完结,不能发起退款");
        }
        AssertUtil.notNull(orderInfo,"主订单信息不存在");
        for(RefundOrderDetailDto refundOrderDetailDto : refundOrderDto.getRefundDetails()){
            if(refundOrderDetailDto.getRefundAmount() <= 0){
                continue;
            }
            OrderDetail detail = orderDetailBiz.get(refundOrderDetailDto.getOrderDetailId());
            AssertUtil.notNull(detail,String.format("id:%s的子订单不存在",refundOrderDetailDto.getOrderDetailId()));
            //订单详细pwb 是否审核
            RoutePlan routeplan = routePlanBiz.get(detail.getModelId());
            if(null == routeplan){
                log.info("研学游产品未找到{}",detail.getRateId());
            }
            // The detail's rate id must resolve to a rate code. Its sold rule is checked with the
            // order's start time under the "SOLD_RETREAT" type, which is why the result is cast to
            // RuleSold.
            Ratecode ratecode  = ratecodeBiz.get(detail.getRateId());
            AssertUtil.notNull(ratecode,String.format("id:%s的渠道码不存在",detail.getRateId()));
            RuleCheck ruleCheck = new RuleCheck(ratecode.getRuleSoldCode(),ratecode.getRateCode(),null,null,null,orderInfo.getStartTime(),"SOLD_RETREAT",ratecode.getName());
            RuleSold ruleSold = (RuleSold) ruleProductBiz.checkRule(ruleCheck);
            // A null audit flag counts as no audit.
            if(null != ruleSold.getIsRetreatAudit() && StrUtil.equals(ruleSold.getIsRetreatAudit(), SysParamEnum.BASE_STATUS_TRUE.getKey())) {
                isAudit = true;
            }
            // Unlike the ESB path there is no exception bypass here: the remaining quantity must
            // always cover the request.
            if(detail.getLeftAmount() < refundOrderDetailDto.getRefundAmount()){
                throw new BusinessException(String.format("id:%s的子订单可退数量不足",refundOrderDetailDto.getOrderDetailId()));
            }
            //累加订单退款信息
            BigDecimal detailRefundSum = detail.getPrice().multiply(new BigDecimal(refundOrderDetailDto.getRefundAmount()));
            // Same accumulation as the ESB refund, price times quantity. These refund details are
            // only kept in memory for now.
            refundSum = refundSum.add(detailRefundSum);
            allRefundAmount = allRefundAmount + refundOrderDetailDto.getRefundAmount();
            OrderRefundDetail orderRefundDetail = orderFactory.getCommonOrderRefundDetail(detail).
                    setLinkMans(refundOrderDetailDto.getOrderDetaimModelId()).setRefundPrice(detail.getPrice()).setRefundSum(detailRefundSum).setRefundNum(refundOrderDetailDto.getRefundAmount());
            orderRefundDetails.add(orderRefundDetail);
        }
        //获取实际退款金额
        refundSum = orderRefundBiz.getRefundMoney(orderInfo,refundSum,refundFee,allRefundAmount);

        //设置退款金额
        if(null != refundOrderDto.getRefundSumHandle()){
            // The manual amount may not exceed the computed refundable money. For example, with
            // 200 refundable an entry of 250 is rejected and 150 replaces refundSum.
            if(refundSum.compareTo(refundOrderDto.getRefundSumHandle()) < 0){
                throw new BusinessException("手动输入的金额不能大于订单可退金额");
            }
            refundSum = refundOrderDto.getRefundSumHandle();
        }
        //创建退款主记录
        OrderRefund orderRefund = orderFactory.getCommonOrderRefund(orderInfo,refundOrderDto,orderInfo.getBuyerId(),orderInfo.getBuyerName(),refundSum,allRefundAmount,refundFee);
        // Refund request source and gateway are taken the same way as in the ESB refund. The
        // reject reason starts empty.
        orderRefund.setRequestFrom(RefundStatusEnum.REFUND_REQUEST_XX.getKey());
        orderRefund.setGateway(orderInfo.getPayType());
        orderRefund.setRejectReason("");
        orderRefund.setReason(refundOrderDto.getReason());
        orderRefund.setTransNo(refundOrderDto.getTransNo());
        orderRefund.setChargebackType(RefundTypeEnum.REFUND_TYPE_0.getKey());
        RefundOrderSecondDto refundOrderSecondDto = new RefundOrderSecondDto();
        // The audit decision is passed to the hook, so the hook can hold back the money refund
        // while the request waits for audit.
        refundOrderSecondDto.setIsAudit(isAudit);
        refundOrderSecondDto.setOrderInfo(orderInfo);
        refundOrderSecondDto.setOrderRefund(orderRefund);
        refundOrderSecondDto.setOrderRefundDetails(orderRefundDetails);
        refundOrderSecondDto.setSyncPlatForm(syncPlatForm.toUpperCase());
        refundOrderSecondDto.setOrderFlag(refundOrderDto.getOrderFlag());


        //执行退单
        Boolean isRefund = doRefundOrder(refundOrderSecondDto);

        //是否审核
        //审核：提交退款申请
        if(isAudit){
            // Audited refunds are set to waiting, audit-waiting and money-init after the hook, so
            // auditRefundOrder will later accept them.
            log.info("订单:{}退单需要审核",orderInfo.getOrderNo());
            orderRefund.setStatus(RefundStatusEnum.REFUND_WAIT.getKey());
            orderRefund.setAuditStatus(RefundStatusEnum.REFUND_AUDIT_WAIT.getKey());
            orderRefund.setRefundStatus(RefundStatusEnum.REFUND_MONEY_INIT.getKey());
            orderOptLogBiz.saveOrderOptLogNew("提交退单申请，待审核。",orderInfo,null,String.format("主单号:%s,退单号：%s,退单数量:%d",orderRefund.getOrderNo(),orderRefund.getRefundNo(),orderRefund.getRefundNum()),orderInfo.getBuyerId(),true);
        }else{
            // Without audit, only the first detail's promote code is checked. If it is non-empty,
            // the order number is published through Redis.
            List<OrderDetail> orderDetails =  orderDetailBiz.listByOrderNo(orderInfo.getOrderNo());
            if(null != orderDetails && orderDetails.size() > 0){

                String promoteCode = orderDetails.get(0).getPromoteCode();
                log.info("订单:{}退单获取推广码:{}",orderDetails.get(0).getOrderNo(),promoteCode);
                if(null != promoteCode && !"".equals(promoteCode)){
                    log.info("订单:{}退单推送至全员营销,推广码:{}",orderDetails.get(0).getOrderNo(),promoteCode);
                    //推送至全员营销
                    redisHelper.send("orderNo",orderDetails.get(0).getOrderNo());
                }
            }
        }

        // The audit time is filled only if the status is already audit-success at this point. The
        // audit branch above sets waiting, so it never qualifies.
        if(RefundStatusEnum.REFUND_AUDIT_SUCCESS.getKey().equals(orderRefund.getAuditStatus())) {
            orderRefund.setAuditTime(new Date());
        }

        //回调记录退单数据
        orderRefund = orderRefundBiz.save(orderRefund);
        // The details are saved here for the first time, now linked to the saved parent's refund
        // number and id.
        for(OrderRefundDetail orderRefundDetail : orderRefundDetails){
            orderRefundDetail.setRefundNo(orderRefund.getRefundNo());
            orderRefundDetail.setOrderRefundId(orderRefund.getId());
            orderRefundDetailBiz.save(orderRefundDetail);
        }

        //判断是否需要更新订单生命周期
        OrderInfo order = orderInfoBiz.get(orderInfo.getId());
        Long sumLeft = orderDetailBiz.getSumLeft(orderInfo.getOrderNo());
        // Same lifecycle rule as the ESB refund, except that a zero left with some tickets
        // checked marks the order partly refunded here.
        if(sumLeft>0){
            //更新订单的退款状态
           order.setRefundStatus(RefundStatusEnum.REFUND_ORDER_STATUS_1.getKey());
        }else{
            // Set to partly refunded first, then overwritten with fully refunded if the summed
            // refund quantities match the order amount. For example, amount 4 with 4 refunded
            // becomes fully refunded with NotPrint; amount 4 with 3 refunded stays partly
            // refunded.
            order.setRefundStatus(RefundStatusEnum.REFUND_ORDER_STATUS_1.getKey());
            order.setOrderStatus(OrderStatusEnum.ORDER_FINSHED.getKey());
            long refundAmout = 0L;
            List<OrderDetail> orderDetails =  orderDetailBiz.listByOrderNo(order.getOrderNo());
            for(OrderDetail detail : orderDetails){
                refundAmout += detail.getRefundAmount();
            }
            if(refundAmout == order.getAmount()){
                //更新订单的退款状态
                order.setPrintFlag(PrintFlagEnum.NotPrint.getKey());
                order.setRefundStatus(RefundStatusEnum.REFUND_ORDER_STATUS_2.getKey());
            }
            OrderOperate orderOperate = new OrderOperate();
            orderOperate.setOrderNo(order.getOrderNo());
            orderOperate.setOperateType("1");
            orderOperate = orderOperateBiz.selectOne(orderOperate);
            if(null != orderOperate){
                orderOperateBiz.delete(orderOperate);
            }
        }
        orderInfoBiz.update(order);

        //返回值
        result.put("orderRefund",orderRefund);result.put("operateId",orderInfo.getOperatorId());result.put("orderInfo",orderInfo);
        // The same four result keys as the ESB refund. orderInfo is the instance loaded at the
        // start.
        result.put("isRefund",isRefund);
        return result;
    }

    /**
     * Hands refund creation entirely to orderRefundVoBiz.saveRefund. A true manageFlag marks the
     * DTO before the call; false leaves the DTO's own flag as it is. The result has no isRefund
     * key.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public HashMap<String,Object> refundOrder(RefundOrderDto refundOrderDto,Boolean manageFlag) {

        boolean done = true;
        //获取订单
        OrderInfo orderInfo = orderInfoBiz.get(refundOrderDto.getOrderId());
        if(manageFlag){
            refundOrderDto.setManageFlag(true);
        }
        // All validation, saving and status handling happen inside saveRefund.
        OrderRefund orderRefund = orderRefundVoBiz.saveRefund(orderInfo,refundOrderDto);
        HashMap<String,Object> result = new HashMap<>(16);
        result.put("orderRefund",orderRefund);result.put("operateId",orderInfo.getOperatorId());result.put("orderInfo",orderInfo);
        return result;
    }


    /**
     * Refunds every not-yet-checked real-name record of an order in one batch. The refund money is
     * built from the prices of those records, and the fee can be waived. The call is then passed
     * to saveRefund like the other refundOrder.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public HashMap<String,Object> refundOrder(Long orderId,boolean feeFlag,String userId,String userName,String loginName) {
        //获取订单
        OrderInfo orderInfo = orderInfoBiz.get(orderId);
        // Provides the comma-separated ids of the unchecked real-name records and their count. A
        // null result aborts the refund.
        OrderRefundAutoDto orderRefundAutoDto = orderDetailModelBiz.getNoCheckRefund(orderId);
        if(orderRefundAutoDto == null){
            throw new BusinessException("订单获批量退单数据异常！订单号："+orderInfo.getOrderNo());
        }
        if(OrderAccountTypeEnum.EMPLOY.getKey().equals(orderInfo.getAccountType())){
            OrderDetailModel orderDetailModel = new OrderDetailModel();
            orderDetailModel.setOrderNo(orderInfo.getOrderNo());
        }
        List<String> strList = new ArrayList<>();
        // Each id is parsed as a Long, so a non-numeric id fails with NumberFormatException and
        // rolls back.
        String[] idArray = orderRefundAutoDto.getIds().split(",");
        RefundSumFeeDto refundSumFeeDto = new RefundSumFeeDto();
        // Money is summed as a double and converted to BigDecimal with two decimals only at the
        // end.
        double refundSumBase = 0;
        for(String id: idArray){
            OrderDetailModel orderDetailModel = orderDetailModelBiz.get(Long.parseLong(id));
            // Tourist orders take the price from the real-name record itself.
            if(orderInfo.getAccountType().equals(OrderAccountTypeEnum.TOURIST.getKey())){
                refundSumBase +=  orderDetailModel.getPrice().doubleValue();
            }else if(orderInfo.getAccountType().equals(OrderAccountTypeEnum.AGENT.getKey())){
               // Agent orders take the price of the detail that the real-name record points to.
               // Records or details that cannot be found add nothing.
               List<OrderDetail> orderDetails = orderDetailBiz.listByOrderNo(orderInfo.getOrderNo());
               OrderDetail orderDetail = orderDetails.get(0);
                if(null == orderDetail){
                    throw new BusinessException("子订单不存在");
                }
                if(null != orderDetailModel){
                    OrderDetail od = orderDetailBiz.get(orderDetailModel.getOrderDetailId());
                    if(null != od){
                        refundSumBase +=  od.getPrice().doubleValue();
                    }

                }
            }else{
                // Every other account type also uses the parent detail's price, but a missing
                // detail aborts the refund.
                OrderDetail orderDetail = orderDetailBiz.get(orderDetailModel.getOrderDetailId());
                if(null == orderDetail){
                    throw new BusinessException("子订单不存在");
                }
                refundSumBase +=  orderDetail.getPrice().doubleValue();
            }
            // Collects the ids that listRefund turns into refund detail DTOs.
            strList.add(id);

        }
        // The fee is computed from the gross sum and the order. A true feeFlag forces it to zero.
        double feeSum = orderRefundBiz.getRefundFee(refundSumBase,orderId);
        //是否免手续费
        if(feeFlag){
            feeSum = 0;
        }
        // Net refund is the gross sum minus the fee. For example, gross 300 with fee 15 gives a
        // refund sum of 285.00 and a fee of 15.00; with the fee waived it gives 300.00 and 0.00.
        refundSumBase = refundSumBase-feeSum;
        // Double.toString is used so the BigDecimal is built from the decimal text rather than
        // from the exact binary value of the double. It is then scaled to two decimals.
        refundSumFeeDto.setRefundSum(new BigDecimal(Double.toString(refundSumBase)).setScale(2, 5));
        refundSumFeeDto.setRefundFee(new BigDecimal(Double.toString(feeSum)).setScale(2, 5));
        // Builds one refund detail DTO per collected real-name id.
        List<RefundOrderDetailDto> refundOrderDetailDtoList = orderDetailBiz.listRefund(strList);
        RefundOrderDto refundOrderDto = new RefundOrderDto();
        refundOrderDto.setBusType(orderInfo.getOrderType());
        refundOrderDto.setOrderId(orderInfo.getId());
        // Marks the refund as a LOTS_B batch refund.
        refundOrderDto.setOrderFlag(OrderFlagEnum.LOTS_B.getKey());
        refundOrderDto.setNum(orderRefundAutoDto.getNum());
        refundOrderDto.setRefundDetails(refundOrderDetailDtoList);
        refundOrderDto.setOrderDetailModelId(orderRefundAutoDto.getIds());
        // userId must be a numeric string; otherwise Long.parseLong throws and the transaction
        // rolls back.
        refundOrderDto.setUserId(Long.parseLong(userId));
        refundOrderDto.setUserName(userName);
        refundOrderDto.setLoginName(loginName);
        // The net sum goes in as the manual refund amount, so saveRefund uses it instead of
        // recomputing.
        refundOrderDto.setRefundSumHandle(refundSumFeeDto.getRefundSum());
        refundOrderDto.setRefundFee(refundSumFeeDto.getRefundFee());
        String transNo = "";
        //获取第三方交易号
        if(orderInfo.getAccountType().equals(OrderAccountTypeEnum.TOURIST.getKey())
                ||orderInfo.getAccountType().equals(OrderAccountTypeEnum.AGENT.getKey())
                ||orderInfo.getAccountType().equals(OrderAccountTypeEnum.WINDOW.getKey())
                ||orderInfo.getAccountType().equals(OrderAccountTypeEnum.MACHINE.getKey())){
            // Only tourist, agent, window and machine orders query the payment service. Other
            // account types send an empty transaction number.
            transNo = payService.queryTransNo(orderInfo.getPayOrderNo());
        }
        log.info("获取到交易号",transNo);
        refundOrderDto.setTransNo(transNo);
        // With the fee waived, both the flag and a zero fee are set on the DTO, matching the zero
        // fee used for the net sum above.
        if(feeFlag){
            refundOrderDto.setFeeFlag(true);
            refundOrderDto.setRefundFee(new BigDecimal(0));
        }

        OrderRefund orderRefund = orderRefundVoBiz.saveRefund(orderInfo,refundOrderDto);
        HashMap<String,Object> result = new HashMap<>(16);
        result.put("orderRefund",orderRefund);result.put("operateId",orderInfo.getOperatorId());result.put("orderInfo",orderInfo);
        return result;
    }

    /**
     * Approves or rejects a refund that is waiting for audit. Approval moves the money refund
     * forward by account type; rejection marks the ticket refund failed. isRefund is false in
     * every result this method returns.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public HashMap<String,Object> auditRefundOrder(AuditRefundOrderDTO auditRefundOrderDTO) {
        HashMap<String,Object> result = new HashMap<>(16);
        Boolean isRefund = false;
        //参数校验
        this.validateParam(auditRefundOrderDTO);
        // The refund must exist, be audit-waiting, be in the refunding status and have a non-blank
        // refund status equal to money-init. Any other state is refused.
        OrderRefund orderRefund = orderRefundBiz.get(auditRefundOrderDTO.getRefundId());
        AssertUtil.notNull(orderRefund,"退单记录不存在");
        //获取接口当前登录用户
        OnlineUser onlineUser = userContext.getOnlineUser();
        if(null == onlineUser){
            throw new BusinessException("请先登录");
        }
        //退款订单审核状态判断
        if(!orderRefund.getAuditStatus().equals(RefundStatusEnum.REFUND_AUDIT_WAIT.getKey())){
            throw new BusinessException("该退单记录不是待审核状态:"+auditRefundOrderDTO.getRefundId());
        }
        if(!orderRefund.getStatus().equals(RefundStatusEnum.REFUND_WAIT.getKey())){
            throw new BusinessException("退单记录存在不是退单中状态的订单,订单号是："+orderRefund.getOrderNo()+"；导致无法办理审核，请联系管理员处理");
        }
        if(StrUtil.isBlank(orderRefund.getRefundStatus())){
            throw new BusinessException("退单记录存在退款状态为空的订单,订单号是："+orderRefund.getOrderNo()+"；导致无法办理审核，请联系管理员处理");
        }
        if(!orderRefund.getRefundStatus().equals(RefundStatusEnum.REFUND_MONEY_INIT.getKey())){
            throw new BusinessException("该退单记录退款状态不允许审核");
        }
        // The order is found through the refund's order number.
        OrderInfo orderInfo = orderInfoBiz.getByOrderNo(orderRefund.getOrderNo());
        AssertUtil.notNull(orderInfo,"主订单信息不存在");

        //校验
        if(orderRefund.getRefundNum() >0 && null != orderRefund.getChargebackType()
                && !orderRefund.getChargebackType().equals(RefundTypeEnum.REFUND_TYPE_1.getKey())){
            // Real-name checks run only for refunds with a positive quantity and a chargeback type
            // other than REFUND_TYPE_1. Such refunds must have detail records.
            List<OrderRefundDetail> orderRefundDetails = orderRefundDetailBiz.listByOrderNo(orderInfo.getOrderNo(),orderRefund.getRefundNo());
            if(CollectionUtil.isEmpty(orderRefundDetails)){
                throw  new BusinessException("退单记录明细不存在");
            }
            // Route orders skip this check. For the others, each refund detail is matched to a
            // real-name record by detail number and main id card, where the id card comes from the
            // detail's refundExternalNo.
            if(!ProductEnum.Primary.ROUTE.getValue().equals(orderInfo.getOrderType())) {
                for (OrderRefundDetail orderRefundDetail : orderRefundDetails) {
                    OrderDetailModel orderDetailModel = new OrderDetailModel();
                    orderDetailModel.setOrderDetailNo(orderRefundDetail.getOrderDetailNo());
                    orderDetailModel.setMainIdcard(orderRefundDetail.getRefundExternalNo());

                    List<OrderDetailModel> list = orderDetailModelBiz.list(orderDetailModel);
                    if (list.size() < 1) {
                        throw new BusinessException("实名制信息不存在");
                    }

                    // Only the first match is checked. It must not be confirmed (checked in) and
                    // must be in the CHECKED_2 state.
                    orderDetailModel = list.get(0);
                    if (orderDetailModel.getConfirmFlag().equals(SysParamEnum.BASE_STATUS_TRUE.getKey())) {
                        throw new BusinessException("订单【" + orderInfo.getOrderNo() + "】游客【" + orderRefundDetail.getLinkMans() + "】已经检票，审核失败");
                    }

                        if (!orderDetailModel.getChecked().equals(RealNameCheckedTypeEnum.CHECKED_2.getKey())) {
                            throw new BusinessException("订单【" + orderInfo.getOrderNo() + "】游客【" + orderRefundDetail.getLinkMans() + "】状态不是申请退单状态，审核失败");
                        }
                }
            }
        }

        //判断是否审核通过
        if(auditRefundOrderDTO.getAuditFlag().equals(RefundStatusEnum.REFUND_AUDIT_SUCCESS.getKey())){
            //审核退款  退款流程
            if(orderInfo.getAccountType().equals(OrderAccountTypeEnum.TOURIST.getKey())
                    || orderInfo.getAccountType().equals(OrderAccountTypeEnum.AGENT.getKey())
                    || orderInfo.getAccountType().equals(OrderAccountTypeEnum.MACHINE.getKey()) ){
                // Tourist, agent and machine orders move to money-waiting, get a fund-flow task
                // and receive an SMS. Window orders are handled below. Any other account type gets
                // only the log entry, with the refund record left unchanged.
                orderRefund.setRefundStatus(RefundStatusEnum.REFUND_MONEY_WAIT.getKey());
                orderRefund.setAuditStatus(RefundStatusEnum.REFUND_AUDIT_SUCCESS.getKey());
                orderRefund.setAuditLoginId(onlineUser.getId());
                orderRefund.setAuditLoginName(onlineUser.getRealName());
                orderRefund.setAuditTime(new Date());
                orderRefundBiz.update(orderRefund);
                //资金流水记录
                FlowOrderTask task = new FlowOrderTask();
                // The flow task records the refund quantity, sum and fee under the
                // return-money-auth transaction type.
                task.setAccountType(orderInfo.getAccountType());
                task.setOrderId(orderInfo.getId());
                task.setOrderNo(orderInfo.getOrderNo());
                task.setOrderType(orderInfo.getOrderType());
                task.setPayType(orderInfo.getPayType());
                task.setTransType(BalanceTransTypeEnum.RETURN_MONEY_AUTH.getKey());
                task.setTransTime(new Date());
                task.setTransNum(orderRefund.getRefundNum());
                task.setTransSum(orderRefund.getRefundSum());
                task.setWayType(orderInfo.getWayType());
                task.setFeeSum(orderRefund.getRefundFee());
                task.setRemark("订单退单审核成功");
                tktFlowService.saveFlowTask(task);
                //短信推送
                MsgSendDto msgSendVo = new MsgSendDto();
                // The SMS goes to the order's link mobile. Only tourist and agent orders get a
                // template code; machine orders are sent without one.
                msgSendVo.setMsgType(MsgEnum.SMS.getValue());
                msgSendVo.setDelay(false);
                msgSendVo.setMobile(orderInfo.getLinkMobile());
                if(orderInfo.getAccountType().equals(OrderAccountTypeEnum.TOURIST.getKey())){
                    msgSendVo.setTemplateCode(MsgTemplateEnum.SmsEnum.TOUR_AUDIT_REFUND.getValue());
                }else if(orderInfo.getAccountType().equals(OrderAccountTypeEnum.AGENT.getKey())){
                    msgSendVo.setTemplateCode(MsgTemplateEnum.SmsEnum.AGENT_AUDIT_REFUND.getValue());
                }
                msgSendVo.setObj(orderRefund);
                msgSendVo.setOrderId(orderInfo.getId());
                // A send failure is logged and swallowed, so it does not roll back the approved
                // audit.
                try {
                    rabbitMsgSender.sendMessage(msgSendVo);
                }catch (Exception e){
                    log.error("发送信息失败", e);
                }
            }else if(orderInfo.getAccountType().equals(OrderAccountTypeEnum.WINDOW.getKey())){
                // Window orders paid in cash are completed in one step: money success, audit
                // success and ticket success. Other gateways wait for the money refund.
                if(orderRefund.getGateway().equals(PayTypeEnum.CASH.getKey())){
                    //一次性退款成功
                    orderRefund.setRefundStatus(RefundStatusEnum.REFUND_MONEY_SUCCESS.getKey());
                    orderRefund.setAuditStatus(RefundStatusEnum.REFUND_AUDIT_SUCCESS.getKey());
                    orderRefund.setStatus(RefundStatusEnum.REFUND_TICKET_SUCCESS.getKey());
                    orderRefund.setAuditLoginId(onlineUser.getId());
                    orderRefund.setAuditLoginName(onlineUser.getName());
                    orderRefund.setRefundLoginId(onlineUser.getId());
                    orderRefund.setRefundLoginName(onlineUser.getName());
                    orderRefund.setAuditTime(new Date());
                    orderRefundBiz.update(orderRefund);
                }else {
                    //非现金退款
                    orderRefund.setRefundStatus(RefundStatusEnum.REFUND_MONEY_WAIT.getKey());
                    orderRefund.setAuditStatus(RefundStatusEnum.REFUND_AUDIT_SUCCESS.getKey());
                    orderRefund.setAuditLoginId(onlineUser.getId());
                    orderRefund.setAuditLoginName(onlineUser.getName());
                    orderRefund.setAuditTime(new Date());
                    orderRefundBiz.update(orderRefund);
                }
            }
            //记录操作日志
            orderOptLogBiz.saveOrderOptLogNew("提交退单审核通过",orderInfo,null,String.format("提交退单审核通过--主单号:%s,退单号：%s,退单数量:%d",orderRefund.getOrderNo(),orderRefund.getRefundNo(),orderRefund.getRefundNum()),onlineUser.getId(),false);
        }else {
            //审核不通过  退单失败
            orderRefund.setStatus(RefundStatusEnum.REFUND_TICKET_FAIL.getKey());
            // On rejection the refund money status is left as it was. Only the ticket status, the
            // audit status, the reason, the auditor name and the time change.
            orderRefund.setAuditStatus(RefundStatusEnum.REFUND_AUDIT_FAIL.getKey());
            orderRefund.setRejectReason(auditRefundOrderDTO.getRejectReason());
            orderRefund.setAuditLoginName(onlineUser.getName());
            orderRefund.setAuditTime(new Date());
            orderRefundBiz.update(orderRefund);

            //记录操作日志
            orderOptLogBiz.saveOrderOptLogNew(String.format("提交退单审核被驳回,理由:%s",StrUtil.isEmpty(orderRefund.getRejectReason())?"无":orderRefund.getRejectReason()),orderInfo,null,String.format("提交退单审核被驳回--主单号:%s,退单号：%s,退单数量:%d",orderRefund.getOrderNo(),orderRefund.getRefundNo(),orderRefund.getRefundNum()),onlineUser.getId(),false);
        }
        // Unlike the refund methods, operateId here is the buyer id.
        result.put("orderRefund",orderRefund);result.put("operateId",orderInfo.getBuyerId());result.put("orderInfo",orderInfo);
        result.put("isRefund",isRefund);
        return result;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public HashMap<String,Object> secondConfirm(SecondConfirmDTO secondConfirmDTO) {
        HashMap<String,Object> result = new HashMap<>(16);
        Boolean isRefund = false;
        //订单信息检验
        OrderInfo orderInfo = orderInfoBiz.getByOrderNo(secondConfirmDTO.getOrderNo());
        AssertUtil.notNull(orderInfo,"主订单信息不存在");
        // Objects.equals also works when the order's confirm status is null; such orders are
        // rejected as not waiting.
        if (!Objects.equals(orderInfo.getConfirmStatus(), ConfirmStatusEnum.CONFIRM_WAIT.getKey())) {
            throw new BusinessException("不是待确认订单");
        }
        // A true flag confirms the order and logs it under the current user. Any other value
        // cancels the order through the subclass, which returns the refund it created.
        if(secondConfirmDTO.getConfirmFlag().equals(SysParamEnum.BASE_STATUS_TRUE.getKey())){
            //修改二次确认状态
            orderInfo.setConfirmStatus(ConfirmStatusEnum.CONFIRM_SUCCESS.getKey());
            orderInfoBiz.update(orderInfo);
            // The user is taken only on the confirm path, for the log entry.
            OnlineUser user = userContext.getOnlineUser();
            //记录操作日志
            orderOptLogBiz.saveOrderOptLog("二次确认。",orderInfo,"","订单"+secondConfirmDTO.getOrderNo()+"二次确认通过",user.getId());
        }else{
            //拒绝确认  订单取消
            secondConfirmDTO.setOrderInfo(orderInfo);
            // The hook gets the loaded order through the DTO. Its refund is returned, and isRefund
            // becomes true.
            OrderRefund orderRefund = doRejectSecondConfirm(secondConfirmDTO);
            result.put("orderRefund",orderRefund);
            isRefund = true;

        }
        // orderRefund is present in the result only on the rejection path.
        result.put("operateId",orderInfo.getBuyerId());result.put("orderInfo",orderInfo);
        result.put("isRefund",isRefund);
        return result;
    }

    /**
     * Endorses (rebooks) one order detail. The order must not be finished and the detail must be
     * unused and not partly refunded. The hook does the change, and the detail's dates are then
     * pushed to reporting.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void endorseOrder(EndorseOrderDTO endorseOrderDTO) {
        //订单信息检验
        OrderDetail orderDetail = orderDetailBiz.get(endorseOrderDTO.getOrderDetailId());
        AssertUtil.notNull(orderDetail,"订单明细不存在");
        OrderInfo orderInfo = orderInfoBiz.get(orderDetail.getOrderId());
        AssertUtil.notNull(orderInfo,"主订单信息不存在");
        // Finished orders cannot be endorsed.
        if(orderInfo.getOrderStatus().equals(OrderStatusEnum.ORDER_FINSHED.getKey())){
            throw new BusinessException("订单已完结,不允许改签");
        }

        //改签记录
        OrderEndorse orderEndorse = new OrderEndorse();
        orderEndorse.setOrderNo(orderInfo.getOrderNo());
        orderEndorseBiz.list(orderEndorse);

        //判断 是否使用过
        if(!orderDetail.getLeftAmount().equals(orderDetail.getAmount())){
            // Reached when left differs from amount. For example, amount 4 with left 3 means one
            // ticket was used or refunded, so the detail is refused.
            throw new BusinessException("子明细已经部分消费或者部分退单,不允许改签");
        }

        // The rate code is looked up by the detail's rate id and passed to the hook as it is
        // found.
        Ratecode ratecode = ratecodeBiz.get(orderDetail.getRateId());
        //最终确认
        EndorseOrderSecondDTO endorseOrderSecondDTO = new EndorseOrderSecondDTO();
        endorseOrderSecondDTO.setOrderDetail(orderDetail);
        endorseOrderSecondDTO.setOrderInfo(orderInfo);
        endorseOrderSecondDTO.setRatecode(ratecode);
        endorseOrderSecondDTO.setEndorseOrderDTO(endorseOrderDTO);
        //改签流程
        doEndorseOrder(endorseOrderSecondDTO);
        // The box is filled from the same OrderDetail object that was handed to the hook, after
        // the hook has returned.
        OrderBox orderBox = new OrderBox();
        orderBox.setStartDate(orderDetail.getStartDate());
        orderBox.setEndDate(orderDetail.getEndDate());
        orderBox.setOrderDetailNo(orderDetail.getOrderDetailNo());
        //同步
        rabbitReportSender.pushEndorse(orderBox);
    }
    /**
     * 保存订单 业务实现
     * @param preOrderProductDTO：校验过的渠道账户
     * @param preOrderManDTO：校验过的人
     * @param payOrderDO：支付记录
     * @return：订单
     * */
    abstract OrderInfo doSaveOrder(PreOrderProductDTO preOrderProductDTO, PreOrderManDTO preOrderManDTO, PayOrderDO payOrderDO);

    /**
     * 保存退款订单
     * @param refundOrderSecondDto 订单信息
     * @return 退款是否需要第三方 退款
     */
    abstract Boolean doRefundOrder(RefundOrderSecondDto refundOrderSecondDto);


    /**
     * 审核退款订单
     * @param auditRefundOrderSencodDTO：退款订单信息
     */
    abstract Boolean doAuditRefundOrder(AuditRefundOrderSencodDTO auditRefundOrderSencodDTO);

    /**
     * 拒绝二次确认
     * @param secondConfirmDTO
     * @return：订单
     * */
    abstract OrderRefund doRejectSecondConfirm(SecondConfirmDTO secondConfirmDTO);

    /**
     * 进行改签
     * @param endorseOrderSecondDTO 改签信息
     */
    abstract void doEndorseOrder(EndorseOrderSecondDTO endorseOrderSecondDTO);

    /**
     * 校验会员参数
     * @param leaguerId
     */
    public LeaguerDetail validateLeaguerParam(Long leaguerId){
        //1.1会员id校验
        if(null == leaguerId){
            // A null id is refused before any lookup.
            throw new BusinessException("会员ID为空！");
        }
        // The member must exist. Its detail row is then found by leaguer id, and a missing row is
        // also refused.
        LeaguerInfo leaguerInfo = leaguerInfoBiz.get(leaguerId);
        //1.2存在校验
        if(null ==leaguerInfo){
            throw new BusinessException("会员不存在！");
        }
        // An entity with only the leaguer id set is used as the query for selectOne.
        LeaguerDetail temp = new LeaguerDetail();
        temp.setLeaguerId(leaguerInfo.getId());
        LeaguerDetail leaguerDetail = leaguerDetailBiz.selectOne(temp);
        if(null ==leaguerDetail){
            throw new BusinessException("会员不存在");
        }
        return leaguerDetail;
    }

    /**
     * 校验分销商
     * @param distributorCode
     * @return
     */
    public UserDistributor validateDistributorParam(String distributorCode){
        //1。分销商校验
        if(null == distributorCode){
            // A null corp code is refused. An empty string goes on to the lookup.
            throw new BusinessException("企业码编码为空！");
        }
        // The distributor is looked up by corp code through an entity with only that field set.
        UserDistributor entity = new UserDistributor();
        entity.setCorpCode(distributorCode);
        UserDistributor distributor = userDistributorBiz.selectOne(entity);
        if(null == distributor){
            throw new BusinessException("分销商不存在！");
        }else if((StrUtil.isEmpty(distributor.getEnabled()) || SysParamEnum.BASE_STATUS_TRUE.getKey().equals(distributor.getEnabled()))){
            if(distributor.getParentId() != null){
                // The parent is refused only when its enabled flag is non-empty and not true, so
                // an empty parent flag counts as enabled.
                UserDistributor parent = userDistributorBiz.get(distributor.getParentId());
                if(!StrUtil.isEmpty(parent.getEnabled()) && !SysParamEnum.BASE_STATUS_TRUE.getKey().equals(parent.getEnabled())){
                    throw new BusinessException("上级分销商被禁用，不能下单!");
                }
            }
            return distributor;
        }
        // Reached only when the distributor exists but its enabled flag is non-empty and not true.
        throw new BusinessException("当前分销商被禁用，不能下单!");
    }

    /**
     * 验证买家信息（游客、代理商、门市）
     * @param linManDTO：购买人
     */
    public void validateBuyer(LinManDTO linManDTO){
        // Phone and name must both be non-blank, the phone must pass StringUtil.isMobileNO, and
        // the name must pass one of the two name checks.
        String mobile = linManDTO.getTelephone();
        String name = linManDTO.getLinkMan();
        if(StringUtils.isBlank(mobile)){
            throw new BusinessException("联系人电话不能为空！");
        }
        if(StringUtils.isBlank(name)){
            throw new BusinessException("联系人名称不能为空！");
        }
        if(!StringUtil.isMobileNO(mobile)){
            throw new BusinessException("联系人电话不合法！");
        }
        // The HTML entity &middot; is turned into a middle dot before validation, so names sent
        // with the entity are checked in their real form.
        name = name.replaceAll("&middot;","·");
        // The name is accepted if either StringUtil.isName or StringUtil.isEnglistName accepts it.
        if(!StringUtil.isName(name) && !StringUtil.isEnglistName(name)){
            throw new BusinessException("联系人名称不合法！");
        }
    }

    /**
     * 渠道码规则校验参数设置
     * @param linManDTO
     * @param travelDate
     * @param buyAmount
     * @param ratecode
     * @param ruleCode
     */
    public RuleCheck ruleCheckSetter(LinManDTO linManDTO,String travelDate,Long buyAmount,Ratecode ratecode,String ruleCode){
        //1。设置规则查询对象
        RuleCheck ruleCheck = new RuleCheck();
        // Fills only the rate code, rule code, quantity, buyer phone and id number, travel date
        // and rate name. The rule business object chooses which rule to apply from the rule code.
        ruleCheck.setRateCode(ratecode.getRateCode());
        ruleCheck.setRuleCode(ruleCode);
        // The quantity is narrowed to int with intValue.
        ruleCheck.setAmount(buyAmount.intValue());
        ruleCheck.setMobile(linManDTO.getTelephone());
        ruleCheck.setIdcard(linManDTO.getIdNo());
        // The travel date string is parsed with the Hutool DateUtil.
        ruleCheck.setTravelDate(DateUtil.parse(travelDate));
        ruleCheck.setRateName(ratecode.getName());
        return ruleCheck;
    }

    /**
     * 是否需要实名制验证
     * @param rateCode
     * @return
     */
    public Boolean isRealName(Ratecode rateCode){
        // Only park products can need real-name checks. Their ticket is fetched by model code and
        // must have its real-name flag set to true.
        if(rateCode.getModelType().equals(ProductEnum.Primary.PARK.getValue())){
            ParkTicket ticket = (ParkTicket) productInfoFacade.getSecondByCode(rateCode.getModelCode(),ProductEnum.Second.TICKET.getValue());
            if(ticket.getIsRealName().equals(SysParamEnum.BASE_STATUS_TRUE.getKey())){
                return true;
            }
        }
        return false;
    }

    /**
     * 审核业务拒绝退款参数校验
     * @param auditRefundOrderDTO
     */
    public void validateParam(AuditRefundOrderDTO auditRefundOrderDTO){
        // Both fields are required before auditRefundOrder loads any record.
        if(auditRefundOrderDTO.getAuditFlag() == null){
            throw new BusinessException("审核状态不能为空");
        }
        if(auditRefundOrderDTO.getRefundId() == null ){
            throw new BusinessException("退单记录id不能为空");
        }
    }

}
