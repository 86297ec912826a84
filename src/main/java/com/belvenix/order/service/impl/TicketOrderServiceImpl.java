/*
 * Handles park ticket orders. Saving, refunding and refund auditing are routed by the order's
 * channel flag or sync platform to per-channel handlers, while date changes (endorsements) are
 * handled here directly. An endorsement request is first checked against the stored price. Then,
 * depending on the sold rule, it is either applied at once or stored as pending after a stock
 * check on the new date. A pending endorsement is later approved or rejected by auditEndorseOrder.
 * Both the immediate path and the approved path go through doTicketEndorse, which moves stock from
 * the old date to the new one, rewrites the detail's dates and may shift the order's operate time.
 * Data access, user context and operation logging come through inherited fields.
 */
package com.belvenix.order.service.impl;

import com.belvenix.common.enums.order.AuditEnum;
import com.belvenix.common.enums.order.EndorseEnum;
import com.belvenix.common.enums.order.OrderStatusEnum;
import com.belvenix.common.enums.order.RefundStatusEnum;
import com.belvenix.common.enums.order.SyncPlatformEnum;
import com.belvenix.common.enums.product.ProductEnum;
import com.belvenix.common.enums.sysparam.SysParamEnum;
import com.belvenix.common.util.AssertUtil;
import com.belvenix.core.context.OnlineUser;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.dto.OrderBox;
import com.belvenix.gate.api.OrderToDXService;
import com.belvenix.mq.sender.RabbitReportSender;
import com.belvenix.order.biz.OrderEndorseBiz;
import com.belvenix.order.dto.AuditEndorseOrderDTO;
import com.belvenix.order.dto.AuditRefundOrderSencodDTO;
import com.belvenix.order.dto.EndorseOrderDTO;
import com.belvenix.order.dto.EndorseOrderSecondDTO;
import com.belvenix.order.dto.PreOrderManDTO;
import com.belvenix.order.dto.PreOrderProductDTO;
import com.belvenix.order.dto.RefundOrderSecondDto;
import com.belvenix.order.dto.SecondConfirmDTO;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderEndorse;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.OrderOperate;
import com.belvenix.order.entity.OrderRefund;
import com.belvenix.order.entity.PayOrderDO;
import com.belvenix.order.handler.b2b.B2BTicketOrderHandler;
import com.belvenix.order.handler.b2c.B2CTicketOrderHandler;
import com.belvenix.order.handler.cms.CmsTicketOrderHandler;
import com.belvenix.order.handler.esb.EsbTicketOrderHandler;
import com.belvenix.product.ticket.entity.ParkTicket;
import com.belvenix.ratecode.entity.ProductPrice;
import com.belvenix.ratecode.entity.Ratecode;
import com.belvenix.ratecode.model.RuleSold;
import com.xiaoleilu.hutool.date.DateUtil;
import com.xiaoleilu.hutool.util.NumberUtil;
import com.xiaoleilu.hutool.util.StrUtil;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 门票订单service.
 */
@Service
public class TicketOrderServiceImpl extends BaseOrderServiceImpl {


    //************************************ private service  ************************************//
    @Autowired
    B2BTicketOrderHandler b2BTicketOrderHandler;
    /**
     * Used for lotsC saves and refunds, and for both direct park refund calls in
     * doAuditRefundOrder.
     */
    @Autowired
    B2CTicketOrderHandler b2CTicketOrderHandler;
    @Autowired
    private EsbTicketOrderHandler esbTicketOrderHandler;
    @Autowired
    CmsTicketOrderHandler cmsTicketOrderHandler;
    /**
     * Stores endorsement records: doEndorseOrder saves a new one, and auditEndorseOrder reads and
     * then updates it.
     */
    @Autowired
    private OrderEndorseBiz orderEndorseBiz;
    /**
     * Receives an OrderBox with the detail number and the detail's current dates after every
     * endorsement audit, whether approved or rejected.
     */
    @Autowired
    private RabbitReportSender rabbitReportSender;
    @Autowired
    private OrderToDXService orderToDXService;


    /**
     * Returns the PARK primary product value as this service's name.
     */
    @Override
    public String getName() {
        return ProductEnum.Primary.PARK.getValue();
    }


    @Override
    public OrderInfo doSaveOrder(PreOrderProductDTO preOrderProductDTO, PreOrderManDTO preOrderManDTO, PayOrderDO payOrderDO) {
        OrderInfo orderInfo = null;
        // Only lotsC, lotsB and esb can be saved here. Any other flag, including cms, throws, and
        // a null flag makes the String switch throw a NullPointerException.
        switch (preOrderProductDTO.getOrderFlag()) {
            case "lotsC":
                orderInfo = b2CTicketOrderHandler.saveOrder(preOrderProductDTO, preOrderManDTO, payOrderDO);
                break;
            case "lotsB":
                orderInfo = b2BTicketOrderHandler.saveOrder(preOrderProductDTO, preOrderManDTO, payOrderDO);
                break;
            case "esb":
                orderInfo = esbTicketOrderHandler.saveOrder(preOrderProductDTO, preOrderManDTO, payOrderDO);
                break;
            default:
                throw new BusinessException("渠道来源错误");
        }
        return orderInfo;
    }

    @Override
    public Boolean doRefundOrder(RefundOrderSecondDto refundOrderSecondDto) {
        // Unlike doSaveOrder, cms is accepted here. Flags with no case fall out of the switch to
        // the exception below.
        switch (refundOrderSecondDto.getOrderFlag()) {
            case "lotsC":
                return b2CTicketOrderHandler.refundOrder(refundOrderSecondDto);
            case "lotsB":
                return b2CTicketOrderHandler.refundOrder(refundOrderSecondDto);
            case "cms":
                return cmsTicketOrderHandler.refundOrder(refundOrderSecondDto);
            case "esb":
                return esbTicketOrderHandler.refundOrder(refundOrderSecondDto);
        }
        throw new BusinessException("渠道来源错误");
    }

    @Override
    Boolean doAuditRefundOrder(AuditRefundOrderSencodDTO auditRefundOrderSencodDTO) {
        // 参数校验
        OnlineUser onlineUser = userContext.getOnlineUser();
        // A logged-in user is required because the user id is written to each operation log below.
        if (onlineUser == null){
            throw new BusinessException("请先登录");
        }
        // isRefund stays false on rejection and on a DX refund whose third-party notice has not
        // succeeded. Neither case throws.
        Boolean isRefund = false;
        OrderRefund orderRefund = auditRefundOrderSencodDTO.getOrderRefund();
        // 进行业务操作
        if (auditRefundOrderSencodDTO.getAuditFlag().equals(RefundStatusEnum.REFUND_AUDIT_SUCCESS.getKey()))  { // 退单审核通过
            // Any audit flag other than REFUND_AUDIT_SUCCESS goes to the rejection branch. On
            // approval, the log is written before the refund is attempted.
            orderOptLogBiz.saveOrderOptLogNew("提交退单审核通过",
                    auditRefundOrderSencodDTO.getOrderInfo(),
                    null,
                    String.format("主单号:%s,退单号：%s,退单数量:%d", orderRefund.getOrderNo(),orderRefund.getRefundNo(),orderRefund.getRefundNum()),
                    onlineUser.getId(),
                    false);

            // The platform key is upper-cased before matching NO_SYNC or DX, so a lower-case value
            // still matches. A null platform throws a NullPointerException here.
            if (auditRefundOrderSencodDTO.getSyncPlatForm().toUpperCase().equals(SyncPlatformEnum.NO_SYNC.getKey())){
                // 未对接平台则直接退票
                isRefund = b2CTicketOrderHandler.doRefundPark(auditRefundOrderSencodDTO.getOrderRefundDetails(),
                        orderRefund,auditRefundOrderSencodDTO.getOrderInfo());
            }else if (auditRefundOrderSencodDTO.getSyncPlatForm().toUpperCase().equals(SyncPlatformEnum.DX.getKey())){
                // 定销 的订单 则第三方接口先确认
                if (orderRefund.getThirdNoticeFlag().equals(RefundStatusEnum.REFUND_THIRD_SUCCESS.getKey())){
                    // A DX refund proceeds only when the third-party notice flag equals
                    // REFUND_THIRD_SUCCESS. Otherwise nothing is refunded and false is returned.
                    isRefund = b2CTicketOrderHandler.doRefundPark(auditRefundOrderSencodDTO.getOrderRefundDetails(),
                            orderRefund, auditRefundOrderSencodDTO.getOrderInfo());
                }
            }else {
                // Any other platform is refused. Its display name is looked up with the platform
                // string as received, not the upper-cased one.
                throw new BusinessException(String.format("对接了%s平台的暂时不支持退单",SyncPlatformEnum.getValue(auditRefundOrderSencodDTO.getSyncPlatForm())));
            }
        }else { // 退单审核不通过
            // Status and reject reason are set on the DTO's OrderRefund object. An empty reason is
            // logged as 无.
            orderRefund.setStatus(RefundStatusEnum.REFUND_TICKET_FAIL.getKey());
            orderRefund.setRejectReason(auditRefundOrderSencodDTO.getRejectReason());
            orderOptLogBiz.saveOrderOptLogNew(String.format("提交退单审核被驳回,理由:%s",
                    StrUtil.isEmpty(orderRefund.getRejectReason())?"无":orderRefund.getRejectReason()),
                    auditRefundOrderSencodDTO.getOrderInfo(),
                    null,
                    String.format("主单号:%s,退单号：%s,退单数量:%d", orderRefund.getOrderNo(),orderRefund.getRefundNo(),orderRefund.getRefundNum()),
                    onlineUser.getId(),
                    false);
        }
        return isRefund;
    }


    @Override
    @Transactional(rollbackFor = Exception.class)
    public void doEndorseOrder(EndorseOrderSecondDTO endorseOrderSecondDTO) {
        OnlineUser onlineUser = userContext.getOnlineUser();
        OrderDetail orderDetail = endorseOrderSecondDTO.getOrderDetail();
        EndorseOrderDTO endorseOrderDTO = endorseOrderSecondDTO.getEndorseOrderDTO();
        Ratecode ratecode = endorseOrderSecondDTO.getRatecode();
        RuleSold ruleSold = (RuleSold) ruleProductBiz.getRuleByCode(ratecode.getRuleSoldCode());
        OrderInfo orderInfo = endorseOrderSecondDTO.getOrderInfo();

        // 检查改签游玩日期是否正确
        if (DateUtil.format(orderDetail.getStartDate(),"yyyy-MM-dd").equals(DateUtil.format(endorseOrderDTO.getEndorseStartDate(),"yyyy-MM-dd"))) {
            // Dates are compared as yyyy-MM-dd strings, so the time of day is ignored and any new
            // start date on the same calendar day is refused.
            throw new BusinessException("改签游玩日期与当前日期为同一天，请重选日期");
        }
        // The old dates are captured here because doTicketEndorse overwrites the detail's dates
        // before the endorsement record is built.
        Date oldStartDate = orderDetail.getStartDate(), oldEndDate = orderDetail.getEndDate();

        BigDecimal stockPrice = BigDecimal.ZERO;
        String auditStatus = AuditEnum.AUDIT_WAIT.getKey();
        String endorseStatus = EndorseEnum.ENDORSE_WAIT.getKey();
        //检验金额 取现价
        List<ProductPrice> prices = productPriceBiz.listProductPrice(ratecode.getProductPriceCode(), orderDetail.getStartDate(), orderDetail.getStartDate());
        // The price for the detail's current start date is taken from the first entry; an empty
        // list makes get(0) throw IndexOutOfBoundsException.
        stockPrice = NumberUtil.add(stockPrice, prices.get(0).getPrice());
        // Example: price 50 and amount 3 give 150, which must equal orderSum. BigDecimal equality
        // also compares scale, so equal values with different scales are refused.
        if (!Objects.equals(stockPrice.multiply(new BigDecimal(orderDetail.getAmount().toString())), orderDetail.getOrderSum())) {
            throw new BusinessException("订单总价不同，无法改签！");
        }
        //免审核 直接改签成功
        if (!StringUtils.equals(ruleSold.getIsChangeAudit(), SysParamEnum.BASE_STATUS_TRUE.getKey())) {
            // When the rule does not require change audit, the endorsement is applied immediately
            // and recorded as already approved and successful.
            auditStatus = AuditEnum.AUDIT_SUCCESS.getKey();
            endorseStatus = EndorseEnum.ENDORSE_SUCCESS.getKey();
            doTicketEndorse(orderDetail, endorseOrderDTO.getEndorseStartDate(), endorseOrderDTO.getEndorseEndDate(), ratecode, orderInfo);
        } else {
            // On the audited path, stock is only checked here, for the new start date alone, since
            // both range ends are endorseStartDate. The stock updates happen in doTicketEndorse
            // after approval.
            ParkTicket parkTicket = (ParkTicket) productInfoFacade.getSecondById(orderDetail.getModelId(), ProductEnum.Second.TICKET.getValue());
            //系统按天库存还必须判断产品库存
            if(StringUtils.equals(orderDetail.getModelType(), ProductEnum.Primary.PARK.getValue())){
                // Product-level daily stock is checked only for PARK-type details whose ticket
                // uses the day stock model. The channel check below applies to every audited
                // request.
                if(StringUtils.equals(parkTicket.getStockModel(), SysParamEnum.STOCK_MODEL_DAY.getKey())){
                    //判断产品库存
                    if(!this.productDailyStockBiz.checkProductStock(orderDetail.getAmount(), orderDetail.getModelCode(), endorseOrderDTO.getEndorseStartDate(), endorseOrderDTO.getEndorseStartDate())){
                        throw  new BusinessException("库存不足。");
                    }
                }
            }
            //判断渠道库存
            if (!this.productDailyStockBiz.checkStock(ratecode.getRateCode(), endorseOrderDTO.getEndorseStartDate(), endorseOrderDTO.getEndorseStartDate(), orderDetail.getAmount().intValue())) {
                throw new BusinessException("库存不足。");
            }
            orderOptLogBiz.saveOrderOptLog("改签申请提交成功，待审核。", orderInfo, null, "游玩时间改签为：" + DateUtil.format(endorseOrderDTO.getEndorseStartDate(), "yyyy-MM-dd") + "。", onlineUser.getId());
        }
        //保存改签记录
        OrderEndorse endorse = orderFactory.getOrderEndorse(orderDetail, endorseOrderDTO, orderInfo, auditStatus, endorseStatus);
        // The record keeps the pre-change dates as travel dates, using the values captured before
        // any update.
        endorse.setTravelStartDate(oldStartDate).setTravelEndDate(oldEndDate);
        orderEndorseBiz.save(endorse);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void auditEndorseOrder(AuditEndorseOrderDTO auditEndorseOrderDTO) {
        OnlineUser onlineUser = userContext.getOnlineUser();
        OrderEndorse orderEndorse = orderEndorseBiz.get(auditEndorseOrderDTO.getEndorseId());
        AssertUtil.notNull(orderEndorse, "改签记录不存在");
        // Only records still waiting for audit can be decided, so the same record cannot be
        // approved twice.
        if (!orderEndorse.getAuditStatus().equals(AuditEnum.AUDIT_WAIT.getKey())) {
            throw new BusinessException("该改签记录不是待审核状态");
        }
        //判断当前自订单是否允许改签
        OrderDetail orderDetail = orderDetailBiz.getbyOrderDetailNo(orderEndorse.getOrderDetailNo());
        AssertUtil.notNull(orderDetail, "订单明细不存在");
        // The detail must be wholly unused: leftAmount equal to amount, e.g. 3 of 3, means nothing
        // was consumed or refunded.
        if (!orderDetail.getLeftAmount().equals(orderDetail.getAmount())) {
            throw new BusinessException("该条子明细已经部分消费或者部分退单,不允许改签");
        }
        OrderInfo orderInfo = orderInfoBiz.get(orderDetail.getOrderId());
        AssertUtil.notNull(orderInfo, "主订单信息不存在");
        if (orderInfo.getOrderStatus().equals(OrderStatusEnum.ORDER_FINSHED.getKey())) {
            throw new BusinessException("订单已完结,不允许改签");
        }
        Ratecode ratecode = ratecodeBiz.get(orderDetail.getRateId());
        AssertUtil.notNull(ratecode, "渠道码不存在");
        // Any status other than AUDIT_SUCCESS is treated as a rejection.
        if (auditEndorseOrderDTO.getAuditStatus().equals(AuditEnum.AUDIT_SUCCESS.getKey())) {
            orderEndorse.setAuditStatus(AuditEnum.AUDIT_SUCCESS.getKey());
            orderEndorse.setEndorseStatus(EndorseEnum.ENDORSE_SUCCESS.getKey());
            orderOptLogBiz.saveOrderOptLog("改签审核通过。", orderInfo, null, "游玩时间改签为：" + DateUtil.format(orderEndorse.getEndorseStartDate(), "yyyy-MM-dd") + "。", onlineUser.getId());
            // Approval applies the change through doTicketEndorse, which updates stock and the
            // detail's dates.
            doTicketEndorse(orderDetail, orderEndorse.getEndorseStartDate(), orderEndorse.getEndorseEndDate(), ratecode, orderInfo);
        } else {
            orderOptLogBiz.saveOrderOptLog("改签审核驳回。", orderInfo, null, "游玩时间改签为：" + DateUtil.format(orderEndorse.getEndorseStartDate(), "yyyy-MM-dd") + "。", onlineUser.getId());
            orderEndorse.setAuditStatus(AuditEnum.AUDIT_FAIL.getKey());
            orderEndorse.setEndorseStatus(EndorseEnum.ENDORSE_FAIL.getKey());
        }
        // The record is updated on both branches, inside this method's transaction, which rolls
        // back on any Exception.
        orderEndorseBiz.update(orderEndorse);
        //集联数据
        OrderBox orderBox = new OrderBox();
        // After approval these are already the new dates, because doTicketEndorse changed
        // orderDetail. After rejection they are unchanged.
        orderBox.setStartDate(orderDetail.getStartDate());
        orderBox.setEndDate(orderDetail.getEndDate());
        orderBox.setOrderDetailNo(orderDetail.getOrderDetailNo());
        rabbitReportSender.pushEndorse(orderBox);

    }


    @Override
    OrderRefund doRejectSecondConfirm(SecondConfirmDTO secondConfirmDTO) {
        return null;
    }


    /**
     * Moves the detail's stock from its current start date to the new range, stores the new dates
     * and, when the sold rule asks for it, adjusts the order's operate time. It reads the old
     * start date from orderDetail, so it must run before anything else changes those dates.
     */
    public void doTicketEndorse(OrderDetail orderDetail, Date endorseStartDate, Date endorseEndDate, Ratecode ratecode, OrderInfo orderInfo) {
        ParkTicket parkTicket = (ParkTicket) productInfoFacade.getSecondById(orderDetail.getModelId(), ProductEnum.Second.TICKET.getValue());
        OnlineUser onlineUser = userContext.getOnlineUser();
        //如果按天 则更新对应的产品库存
        if (StringUtils.equals(parkTicket.getStockModel(), "day")) {
            // Product stock is adjusted only for tickets whose stock model is day. The amount goes
            // to the new range and its negation to the old start date, e.g. amount 2 gives +2 for
            // the new dates and -2 for the old day. Ratecode stock below is adjusted the same way
            // for every ticket.
            productDailyStockBiz.updateProductStock(orderDetail.getAmount(), orderDetail.getModelCode(), endorseStartDate, endorseEndDate, null);
            //增量更新-修改前的日期
            productDailyStockBiz.updateProductStock(0 - orderDetail.getAmount(), orderDetail.getModelCode(), orderDetail.getStartDate(), orderDetail.getStartDate(), null);
        }
        //增量更新-修改后的日期
        productDailyStockBiz.updateRatecodeStock(orderDetail.getAmount(), ratecode.getRateCode(), endorseStartDate, endorseEndDate, null);
        //增量更新-修改前的日期
        productDailyStockBiz.updateRatecodeStock(0 - orderDetail.getAmount(), ratecode.getRateCode(), orderDetail.getStartDate(), orderDetail.getStartDate(), null);
        //更新游玩日期 同时重新计算过期时间
        orderDetail.setStartDate(endorseStartDate);
        orderDetail.setEndDate(endorseEndDate);
        // The old-date reversals above read orderDetail.getStartDate() before it is replaced.
        // Moving these setters earlier would apply both changes to the new date.
        orderDetailBiz.update(orderDetail);

        RuleSold ruleSoldCheck = (RuleSold) ruleProductBiz.getRuleByCode(ratecode.getRuleSoldCode());
        // The sold rule is checked only after the stock and date updates above have run.
        AssertUtil.notNull(ruleSoldCheck, "售后规则无效。");

        // With overdue checking on, the operate record's time is moved to the computed check time
        // only when the order's start time is earlier than it. A null check time leaves the record
        // unchanged.
        if (StringUtils.equals(ruleSoldCheck.getIsOverDueCheck(), SysParamEnum.BASE_STATUS_TRUE.getKey())) {
            Date checkTime = orderInfoBiz.getCheckTime(orderInfo, ruleSoldCheck);
            OrderOperate oo = orderOperateBiz.getByOrderNoAndOptype(orderInfo.getOrderNo(), "1");
            if (checkTime != null) {
                if (orderInfo.getStartTime().before(checkTime)) {
                    oo.setOperateTime(checkTime);
                    orderOperateBiz.update(oo);
                }
            }
        }

        // The logged date is the detail's start date after the update, i.e. the new date.
        orderOptLogBiz.saveOrderOptLog("系统改签成功。", orderInfo, null, "游玩时间改签为：" + DateUtil.format(orderDetail.getStartDate(), "yyyy-MM-dd") + "。", onlineUser.getId());
    }
}
