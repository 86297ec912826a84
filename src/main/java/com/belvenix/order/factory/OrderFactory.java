/*
 * Builds the order-side objects of a ticket sale from pre-order DTOs, ticket models, rate codes
 * and existing orders: pay orders, order headers, detail lines, refund headers and lines,
 * endorsement records and per-ticket records. Each builder creates a fresh entity through fluent
 * setters and fills its statuses with enum keys; the only service calls are reads of users,
 * members, corps, travel agencies and system parameters. Order numbers come from generateOrderNo
 * or newGenerateOrderNo, which both fall back to a bare CodeHelper number when the prefix path
 * fails. Some builders rely on objects made earlier: geThundreCinemaOrderDetail copies the
 * header's start time, the refund and endorse builders read an existing order, and
 * packXxsdOrderTicket needs a detail that already carries its id and detail number.
 */
package com.belvenix.order.factory;

import com.belvenix.admin.biz.CorpBiz;
import com.belvenix.admin.biz.UserDistributorBiz;
import com.belvenix.admin.biz.UserInfoBiz;
import com.belvenix.admin.biz.UserSupplierBiz;
import com.belvenix.admin.entity.Corp;
import com.belvenix.admin.entity.UserDistributor;
import com.belvenix.admin.entity.UserInfo;
import com.belvenix.common.enums.OrderTeamTypeEnum;
import com.belvenix.common.enums.esb.DefaultEnum;
import com.belvenix.common.enums.esb.EsbThirdPayMethodEnum;
import com.belvenix.common.enums.order.CardTypeEnum;
import com.belvenix.common.enums.order.CertificationFlagEnum;
import com.belvenix.common.enums.order.ConfirmStatusEnum;
import com.belvenix.common.enums.order.OrderAccountTypeEnum;
import com.belvenix.common.enums.order.OrderCheckStatusEnum;
import com.belvenix.common.enums.order.OrderFlagEnum;
import com.belvenix.common.enums.order.OrderPayFormEnum;
import com.belvenix.common.enums.order.OrderStatusEnum;
import com.belvenix.common.enums.order.OrderTypeEnum;
import com.belvenix.common.enums.order.PrintFlagEnum;
import com.belvenix.common.enums.order.RefundDetailStatusEnum;
import com.belvenix.common.enums.order.RefundStatusEnum;
import com.belvenix.common.enums.order.SaleTypeEnum;
import com.belvenix.common.enums.order.TicketClassEnum;
import com.belvenix.common.enums.pay.CorePayTypeEnum;
import com.belvenix.common.enums.pay.PayBussinessTypeEnum;
import com.belvenix.common.enums.pay.PayStatusEnum;
import com.belvenix.common.enums.pay.PayTypeEnum;
import com.belvenix.common.enums.sysparam.SysParamEnum;
import com.belvenix.common.helper.CodeHelper;
import com.belvenix.common.util.CodeUtil;
import com.belvenix.common.util.StrUtil;
import com.belvenix.core.context.OnlineUser;
import com.belvenix.core.entity.Entity;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.core.util.UserHolder;
import com.belvenix.leaguer.biz.LeaguerDetailBiz;
import com.belvenix.leaguer.biz.LeaguerInfoBiz;
import com.belvenix.leaguer.entity.LeaguerDetail;
import com.belvenix.leaguer.entity.LeaguerInfo;
import com.belvenix.order.biz.OrderInfoBiz;
import com.belvenix.order.dto.EndorseOrderDTO;
import com.belvenix.order.dto.PreOrderManDTO;
import com.belvenix.order.dto.PreOrderProductDTO;
import com.belvenix.order.dto.PreOrderProductDetailDTO;
import com.belvenix.order.dto.RefundOrderDto;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderEndorse;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.OrderRefund;
import com.belvenix.order.entity.OrderRefundDetail;
import com.belvenix.order.entity.OrderTicket;
import com.belvenix.order.entity.PayOrderDO;
import com.belvenix.pwb.biz.TktTicketModelBiz;
import com.belvenix.pwb.entity.TktTicketModel;
import com.belvenix.pwb.vo.TktTicketVo;
import com.belvenix.ratecode.entity.Ratecode;
import com.belvenix.sys.param.biz.SysParamBiz;
import com.belvenix.usercenter.biz.TravelInfoBiz;
import com.belvenix.usercenter.entity.TravelInfo;
import com.xiaoleilu.hutool.date.DateUtil;
import com.xiaoleilu.hutool.util.NumberUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Registered as a Spring bean; its collaborators below are field-injected and are only read from
 * by the code here.
 */
@Component
public class OrderFactory {

    /**
     * Supplies the ORDER_NO_PREFIX parameter that both order-number generators read on every call.
     */
    @Autowired
    private SysParamBiz sysParamBiz;

    /**
     * Produces the base order number, so every number returned by generateOrderNo and
     * newGenerateOrderNo ends with its output.
     */
    @Autowired
    private CodeHelper codeHelper;

    @Autowired
    private CorpBiz corpBiz;

    @Autowired
    private UserSupplierBiz userSupplierBiz;

    /**
     * Read only by getCorpByDisId, which maps a distributor account id to its corp.
     */
    @Autowired
    private UserDistributorBiz userDistributorBiz;

    /**
     * Looks up back-office users: the window or machine buyer in getCommonOrderInfoSupply and the
     * buyer in getVipOrderInfo.
     */
    @Autowired
    private UserInfoBiz userInfoBiz;

    /**
     * Together with leaguerDetailBiz, used by validateLeaguerParam, which checks the member record
     * and then its detail row.
     */
    @Autowired
    private LeaguerInfoBiz leaguerInfoBiz;

    @Autowired
    private LeaguerDetailBiz leaguerDetailBiz;

    @Autowired
    private TktTicketModelBiz tktTicketModelBiz;

    /**
     * Resolves the travel agency of a non-COMMON buyer in getCommonOrderInfoSupply.
     */
    @Autowired
    private TravelInfoBiz travelInfoBiz;

    @Autowired
    private OrderInfoBiz orderInfoBiz;




    /**
     * The pay order number comes from the same generator as order headers, so it follows the same
     * prefix rule; the header builders then copy this number into each OrderInfo's payOrderNo.
     */
    public PayOrderDO getPayOrder(PayBussinessTypeEnum payBussinessTypeEnum){
        return new PayOrderDO()
                .setPayOrderNo(generateOrderNo()).setBusinessType(payBussinessTypeEnum.getKey());
    }

    /**
     * Consumer order header that waits for payment; buyer and operator are both the member in
     * preOrderManDTO, whose leaguerDetail must be set. Start and end times come from the first
     * detail row, so that list must not be empty. The chain calls setCorpCode twice and the later
     * call stores the distributor's corp code, or an empty string when no distributor code was
     * given, in place of the coupon code.
     */
    public OrderInfo getCommonOrderInfo(PreOrderProductDTO preOrderProductDTO, PreOrderManDTO preOrderManDTO, PayOrderDO payOrderDO, BigDecimal totalPrice, BigDecimal settleSum) {
        String disName = "";
        String corpCode = "";
        // A non-empty distributor code loads its corp; the corp's name and code are read without a
        // null check, so the code must match an existing corp.
        if (null != preOrderManDTO.getDistributorCode() && !"".equals(preOrderManDTO.getDistributorCode())) {
            Corp corp = corpBiz.getByCorpCode(preOrderManDTO.getDistributorCode());
            disName = corp.getName();
            corpCode = corp.getCode();
        }

        // The HTML middle-dot entity in the contact name is turned back into "·". The id number is
        // upper-cased and a null one is stored as an empty string. The order is created waiting
        // for payment.
        return new OrderInfo()
                .setOrderNo(generateOrderNo())
                .setPayOrderNo(payOrderDO.getPayOrderNo())
                .setLinkName(preOrderManDTO.getLinManDTO().getLinkMan().replaceAll("&middot;", "·"))
                .setLinkIdcard(preOrderManDTO.getLinManDTO().getIdNo() == null ? "" : preOrderManDTO.getLinManDTO().getIdNo().toUpperCase())
                .setLinkMobile(preOrderManDTO.getLinManDTO().getTelephone())
                .setLinkAddr(preOrderManDTO.getLinManDTO().getLinkAddr())
                .setRemark(preOrderManDTO.getLinManDTO().getRemark())
                .setBuyerId(preOrderManDTO.getLeaguerId())
                .setBuyerName(preOrderManDTO.getLeaguerDetail().getRealName())
                .setOperatorId(preOrderManDTO.getLeaguerId())
                .setOperatorName(preOrderManDTO.getLeaguerDetail().getRealName())
                .setOrderStatus(OrderStatusEnum.INIT.getKey())
                .setPayStatus(PayStatusEnum.WAIT.getKey())
                .setConfirmStatus(ConfirmStatusEnum.CONFIRM_NO.getKey())
                .setAccountType(preOrderManDTO.getAccountType())
                .setWayType(preOrderManDTO.getWayType())
                .setOrderType(preOrderProductDTO.getBusType())
                .setAmount(preOrderProductDTO.getTotalAmount())
                .setStartTime(DateUtil.parse(preOrderProductDTO.getPreOrderProductDetailDTOS().get(0).getTravelStartDate()))
                .setEndTime(DateUtil.parse(preOrderProductDTO.getPreOrderProductDetailDTOS().get(0).getTravelEndDate()))
                .setCorpCode(preOrderProductDTO.getCouponCode())
                .setOrderSum(totalPrice)
                .setFinalPaySum(totalPrice)
                .setCheckStatus(OrderCheckStatusEnum.WAIT_CHECK.getKey())
                .setRefundStatus(RefundStatusEnum.REFUND_ORDER_STATUS_0.getKey())
                .setCorpCode(corpCode)
                .setServiceCode(corpCode)
                .setCredentialType(CardTypeEnum.ID_CARD.getKey());
    }

    /**
     * Back-office variant: buyer and operator are the online user, the span is widened to whole
     * days (00:00 of the start date to 23:59:59 of the end date), and the later setCorpCode stores
     * the corp code of preOrderManDTO's userDistributor, which must be non-null.
     */
    public OrderInfo getCommonOrderInfoB(PreOrderProductDTO preOrderProductDTO, PreOrderManDTO preOrderManDTO, PayOrderDO payOrderDO, BigDecimal totalPrice, BigDecimal settleSum, OnlineUser onlineUser) {
        corpBiz.getByCorpCode(preOrderManDTO.getDistributorCode());
        return new OrderInfo()
                .setOrderNo(generateOrderNo())
                .setPayOrderNo(payOrderDO.getPayOrderNo())
                .setLinkName(preOrderManDTO.getLinManDTO().getLinkMan())
                .setLinkIdcard(preOrderManDTO.getLinManDTO().getIdNo() == null ? "" : preOrderManDTO.getLinManDTO().getIdNo().toUpperCase())
                .setLinkMobile(preOrderManDTO.getLinManDTO().getTelephone())
                .setLinkAddr(preOrderManDTO.getLinManDTO().getLinkAddr())
                .setRemark(preOrderManDTO.getLinManDTO().getRemark())
                .setBuyerId(onlineUser.getId())
                .setBuyerName(onlineUser.getName())
                .setOperatorId(onlineUser.getId())
                .setOperatorName(onlineUser.getName())
                .setOrderStatus(OrderStatusEnum.INIT.getKey())
                .setPayStatus(PayStatusEnum.WAIT.getKey())
                .setConfirmStatus(ConfirmStatusEnum.CONFIRM_NO.getKey())
                .setAccountType(preOrderManDTO.getAccountType())
                .setWayType(preOrderManDTO.getWayType())
                .setOrderType(preOrderProductDTO.getBusType())
                .setAmount(preOrderProductDTO.getTotalAmount())
                .setStartTime(DateUtil.beginOfDay(DateUtil.parse(preOrderProductDTO.getPreOrderProductDetailDTOS().get(0).getTravelStartDate())))
                .setEndTime(getEndOfDay(DateUtil.parse(preOrderProductDTO.getPreOrderProductDetailDTOS().get(0).getTravelEndDate())))
                .setCorpCode(preOrderProductDTO.getCouponCode())
                .setOrderSum(totalPrice)
                .setFinalPaySum(totalPrice)
                .setCheckStatus(OrderCheckStatusEnum.WAIT_CHECK.getKey())
                .setCorpCode(preOrderManDTO.getUserDistributor().getCorpCode());
    }

    /**
     * Detail line for one product row priced by a rate code. Start is the beginning of the start
     * day and end is 23:59:59 of the end day. leftAmount starts equal to amount while check and
     * refund amounts start at 0, so left + checked + refunded equals amount at creation.
     */
    public OrderDetail getCommonOrderDetail(PreOrderProductDetailDTO preOrderProductDetailDTO, String accType, Ratecode ratecode) {
        return new OrderDetail()
                .setBuyerAccType(accType)
                .setRateCode(ratecode.getRateCode())
                .setRateId(ratecode.getId())
                .setRateName(ratecode.getName())
                .setStartDate(DateUtil.beginOfDay(DateUtil.parse(preOrderProductDetailDTO.getTravelStartDate())))
                .setEndDate(getEndOfDay(DateUtil.parse(preOrderProductDetailDTO.getTravelEndDate())))
                .setAmount(preOrderProductDetailDTO.getAmount())
                .setLeftAmount(preOrderProductDetailDTO.getAmount())
                .setCheckAmount(0L)
                .setRefundAmount(0L)
                .setConfirmStatus(preOrderProductDetailDTO.getConfirmStatus())
                .setOrderType(ratecode.getModelType())
                .setModelCode(ratecode.getModelCode())
                .setCorpCode(ratecode.getServiceCode());
    }


    /**
     * Cinema ticket line built from a ticket model; order type is fixed to the park key and
     * modelCode repeats the model's rate code.
     */
    public OrderDetail geCinemaOrderDetail(TktTicketVo ticketVo, String teamType, TktTicketModel ticketModel, PreOrderProductDTO preOrderProductDTO) {
        String orderFlag = preOrderProductDTO.getOrderFlag();
        String printFlag="";
        // The comparison is made on the enum keys, so a null orderFlag reaches the false branch
        // instead of throwing; only window and machine sales are marked for printing.
        if(OrderFlagEnum.WINDOW.getKey().equals(orderFlag)||OrderFlagEnum.MACHINE.getKey().equals(orderFlag)){
            printFlag= SysParamEnum.BASE_STATUS_TRUE.getKey();
        }else{
            printFlag=SysParamEnum.BASE_STATUS_FALSE.getKey();
        }
        return new OrderDetail()
                .setRateCode(ticketModel.getRateCode())
                .setRateId(ticketModel.getId())
                .setRateName(ticketModel.getRateName())
                .setAmount(ticketVo.getAmount())
                .setLeftAmount(ticketVo.getAmount())
                .setCheckAmount(0L)
                .setRefundAmount(0L)
                .setOrderType(OrderTypeEnum.ORDER_TYPE_PARK.getKey())
                .setCheckStatus(OrderCheckStatusEnum.WAIT_CHECK.getKey())
                .setIsPresell(preOrderProductDTO.getIsPresell())
                .setPrintType(ticketVo.getTicketMethod())
                .setPrintFlag(printFlag)
                .setModelCode(ticketModel.getRateCode())
                .setCorpCode(ticketModel.getCorpCode());
    }

    /**
     * Same fields and print rule as geCinemaOrderDetail, plus the ticket class from the model;
     * buyer account type, dates and confirm status are left unset.
     */
    public OrderDetail geXxsdOrderDetail(TktTicketVo ticketVo, TktTicketModel ticketModel, PreOrderProductDTO preOrderProductDTO) {
        String orderFlag = preOrderProductDTO.getOrderFlag();
        String printFlag="";
        if(OrderFlagEnum.WINDOW.getKey().equals(orderFlag)||OrderFlagEnum.MACHINE.getKey().equals(orderFlag)){
            printFlag= SysParamEnum.BASE_STATUS_TRUE.getKey();
        }else{
            printFlag=SysParamEnum.BASE_STATUS_FALSE.getKey();
        }
        return new OrderDetail()

                .setRateCode(ticketModel.getRateCode())
                .setRateId(ticketModel.getId())
                .setRateName(ticketModel.getRateName())
                .setAmount(ticketVo.getAmount())
                .setLeftAmount(ticketVo.getAmount())
                .setCheckAmount(0L)
                .setRefundAmount(0L)
                .setOrderType(OrderTypeEnum.ORDER_TYPE_PARK.getKey())
                .setCheckStatus(OrderCheckStatusEnum.WAIT_CHECK.getKey())
                .setIsPresell(preOrderProductDTO.getIsPresell())
                .setPrintType(ticketVo.getTicketMethod())
                .setPrintFlag(printFlag)
                .setTicketClass(ticketModel.getTicketClass())
                .setModelCode(ticketModel.getRateCode())
                .setCorpCode(ticketModel.getCorpCode());
    }

    /**
     * VIP detail line that keeps the exact visit times given. modelCode comes from the rate code
     * while modelId comes from the ticket model, so both inputs must be non-null.
     */
    public OrderDetail geVipCinemaOrderDetail(PreOrderProductDetailDTO preOrderProductDetailDTO, String teamType, Ratecode ratecode, PreOrderProductDTO preOrderProductDTO, TktTicketModel ticket) {
        // equals is called on the argument, so a null teamType throws NullPointerException; COMMON
        // becomes TOURIST, TEAM becomes AGENT, and any other value is stored unchanged as the
        // buyer account type.
        if (teamType.equals(OrderTeamTypeEnum.COMMON.getKey())) {
            teamType = OrderAccountTypeEnum.TOURIST.getKey();
        } else if (teamType.equals(OrderTeamTypeEnum.TEAM.getKey())) {
            teamType = OrderAccountTypeEnum.AGENT.getKey();
        }

        // Both strings must match yyyy-MM-dd HH:mm; they stay at minute precision rather than
        // being widened to whole days as in getCommonOrderDetail.
        String travelStartDate = preOrderProductDetailDTO.getTravelStartDate();
        String travelEndDate = preOrderProductDetailDTO.getTravelEndDate();

        return new OrderDetail()
                .setBuyerAccType(teamType)
                .setRateCode(ratecode.getRateCode())
                .setRateId(ratecode.getId())
                .setRateName(ratecode.getName())
                .setStartDate(DateUtil.parse(travelStartDate, "yyyy-MM-dd HH:mm"))
                .setEndDate(DateUtil.parse(travelEndDate, "yyyy-MM-dd HH:mm"))
                .setAmount(preOrderProductDetailDTO.getAmount())
                .setLeftAmount(preOrderProductDetailDTO.getAmount())
                .setCheckAmount(0L)
                .setRefundAmount(0L)
                .setConfirmStatus(preOrderProductDetailDTO.getConfirmStatus())
                .setOrderType(preOrderProductDTO.getBusType())
                .setCheckStatus(OrderCheckStatusEnum.WAIT_CHECK.getKey())
                .setIsPresell(preOrderProductDTO.getIsPresell())
                .setPrintType(preOrderProductDTO.getPrintType())
                .setModelCode(ratecode.getRateCode())
                .setModelId(ticket.getId())
                .setCorpCode(ratecode.getServiceCode());
    }

    /**
     * Refund header that is already audited but waits on tickets and money. refundPrice is
     * refundSum divided by allRefundAmount at scale 2 with half-even rounding: 100.00 over 3
     * tickets gives 33.33, and 0.05 over 2 gives 0.02 because 0.025 rounds to the even digit.
     * allRefundAmount must be non-null and non-zero. The refund number is derived from the order
     * id by CodeUtil.
     */
    public OrderRefund getCommonOrderRefund(OrderInfo orderInfo, RefundOrderDto refundOrderDto, Long refundLoginId, String refundLoginName, BigDecimal refundSum, Long allRefundAmount, BigDecimal refundFee) {

        return new OrderRefund()
                .setRefundNo(CodeUtil.createRefundNo(orderInfo.getId()))
                .setStatus(RefundStatusEnum.REFUND_WAIT.getKey())
                .setRefundStatus(RefundStatusEnum.REFUND_MONEY_INIT.getKey())
                .setAuditStatus(RefundStatusEnum.REFUND_AUDIT_SUCCESS.getKey())
                .setOrderNo(orderInfo.getOrderNo())
                .setRejectReason(refundOrderDto.getReason())
                .setOrderId(orderInfo.getId())
                .setRefundNum(allRefundAmount)
                .setAuditLoginId(refundLoginId)
                .setRefundLoginName(refundLoginName)
                .setInfo(orderInfo.getOrderInfo())
                .setRefundSum(refundSum)
                .setRefundFee(refundFee)
                .setCorpCode(orderInfo.getCorpCode())
                .setOrderSum(orderInfo.getOrderSum())
                .setOrderPaySum(orderInfo.getFinalPaySum())
                .setRefundPrice(NumberUtil.div(refundSum, new BigDecimal(allRefundAmount.longValue()), 2, RoundingMode.HALF_EVEN));
    }

    /**
     * Refunds a whole order after its second confirmation is rejected: tickets count as already
     * refunded and money waits, the refund covers the full order amount and sum with zero fee, and
     * refund time is now. refundPrice is orderSum over amount at scale 2 half-even, e.g. 50.00
     * over 4 gives 12.50, so the order amount must be non-zero. The reject reason is a fixed text.
     */
    public OrderRefund getConfirmRejectOrderRefund(OrderInfo orderInfo, OnlineUser onlineUser) {
        return new OrderRefund()
                .setRefundNo(CodeUtil.createRefundNo(orderInfo.getId()))
                .setStatus(RefundStatusEnum.REFUND_TICKET_SUCCESS.getKey())
                .setRefundStatus(RefundStatusEnum.REFUND_MONEY_WAIT.getKey())
                .setAuditStatus(RefundStatusEnum.REFUND_AUDIT_SUCCESS.getKey())
                .setOrderNo(orderInfo.getOrderNo())
                .setRejectReason("二次确认被驳回,自动退单")
                .setOrderId(orderInfo.getId())
                .setRefundNum(orderInfo.getAmount())
                .setAuditLoginId(onlineUser.getId())
                .setRefundLoginName(onlineUser.getName())
                .setRefundTime(new Date())
                .setInfo(orderInfo.getOrderInfo())
                .setRefundSum(orderInfo.getOrderSum())
                .setRefundFee(BigDecimal.ZERO)
                .setCorpCode(orderInfo.getCorpCode())
                .setOrderSum(orderInfo.getOrderSum())
                .setOrderPaySum(orderInfo.getFinalPaySum())
                .setRefundPrice(NumberUtil.div(orderInfo.getOrderSum(), new BigDecimal(orderInfo.getAmount().longValue()), 2, RoundingMode.HALF_EVEN));
    }

    /**
     * One refund line per order detail, linked by order number and detail number; only these keys,
     * the info text and the initial status are set here.
     */
    public OrderRefundDetail getCommonOrderRefundDetail(OrderDetail orderDetail) {
        return new OrderRefundDetail()
                .setOrderNo(orderDetail.getOrderNo())
                .setOrderDetailNo(orderDetail.getOrderDetailNo())
                .setInfo(orderDetail.getOrderInfo())
                .setStatus(RefundDetailStatusEnum.REFUND_INIT.getKey());
    }

    /**
     * The new travel window comes from endorseOrderDTO, while travelStartDate and travelEndDate
     * keep the detail's current dates, so the record holds both. Audit and endorse statuses are
     * chosen by the caller and the apply time is now.
     */
    public OrderEndorse getOrderEndorse(OrderDetail orderDetail, EndorseOrderDTO endorseOrderDTO, OrderInfo orderInfo, String auditStatus, String endroseStatus) {
        return new OrderEndorse()
                .setApplyTime(new Date())
                .setAccountId(orderInfo.getBuyerId())
                .setAuditStatus(auditStatus)
                .setEndorseStartDate(endorseOrderDTO.getEndorseStartDate())
                .setEndorseEndDate(endorseOrderDTO.getEndorseEndDate())
                .setEndorseStatus(endroseStatus)
                .setOrderCreateTime(orderInfo.getCreateTime())
                .setOrderNo(orderInfo.getOrderNo())
                .setOrderId(orderInfo.getId())
                .setOrderNum(orderInfo.getAmount())
                .setOrderType(orderInfo.getOrderType())
                .setProductName(orderDetail.getRateName())
                .setTravelStartDate(orderDetail.getStartDate())
                .setTravelEndDate(orderDetail.getEndDate())
                .setOrderDetailNo(orderDetail.getOrderDetailNo());
    }

    /**
     * Returns the configured prefix followed by a CodeHelper number, e.g. prefix P and number 123
     * give P123. Progress lines go to standard output.
     */
    public String generateOrderNo() {
        try {
            System.out.println("开始生成订单号");
            String orderNoPrefix = sysParamBiz.getParamValue(SysParamEnum.ORDER_NO_PREFIX.getKey());
            System.out.println("开始生成订单号" + orderNoPrefix);
            // isNotEmpty rejects null as well as empty, so a missing parameter takes the
            // unprefixed path below.
            if (StringUtils.isNotEmpty(orderNoPrefix)) {
                String orderNo = codeHelper.getOrderNo();
                System.out.println("codeHelper.getOrderNo()" + orderNo);
                return orderNoPrefix + orderNo;
            }
        } catch (Exception e) {
            // The failure is only printed; the caller still gets a number from the fallback below.
            e.printStackTrace();
        }
        // Reached for an empty prefix and after any caught exception; if codeHelper itself threw,
        // this second call can throw again and the exception then reaches the caller.
        return codeHelper.getOrderNo();
    }

    /**
     * Moves the time to 23:59:59 on the same calendar day in the JVM's default time zone.
     * Milliseconds are left as they were, so a date parsed from a string without milliseconds ends
     * at 23:59:59.000. Callers pair it with DateUtil.beginOfDay to cover whole days.
     */
    private Date getEndOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        return calendar.getTime();
    }

    public OrderInfo getCommonOrderInfoSupply(PreOrderProductDTO preOrderProductDTO, PreOrderManDTO preOrderManDTO, PayOrderDO payOrderDO, BigDecimal totalPrice, BigDecimal settleSum) {

        Long disId = null;
        String disName = "";
        String accountType="";
        String printFlag="";
        // COMMON buyers are people: a back-office user for window or machine sales, otherwise a
        // member checked by validateLeaguerParam. Any other team type is treated as a travel
        // agency with the AGENT account type.
        if (OrderTeamTypeEnum.COMMON.getKey().equals(preOrderProductDTO.getTeamType())) {
            // getOrderFlag().equals is called on the DTO value, so a COMMON order needs a non-null
            // order flag here.
            if(preOrderProductDTO.getOrderFlag().equals(OrderFlagEnum.WINDOW.getKey())||preOrderProductDTO.getOrderFlag().equals(OrderFlagEnum.MACHINE.getKey())){
                UserInfo userInfo= userInfoBiz.get(preOrderManDTO.getLeaguerId());
                disName=userInfo.getRealName();
            }else{
                LeaguerDetail leaguerDetail = validateLeaguerParam(preOrderManDTO.getLeaguerId());
                disName = leaguerDetail.getRealName();

            }
            disId = preOrderManDTO.getLeaguerId();
            // Window maps to WINDOW, machine to MACHINE, LOTS_C to TOURIST, and any other flag to
            // an empty account type.
            accountType=getAccTypeByOrderFlag(preOrderProductDTO.getOrderFlag());
        } else {
            //查询团队信息
            TravelInfo travelInfo = travelInfoBiz.getByUserinfoId(preOrderManDTO.getLeaguerId());
            // The agency found by leaguerId must exist, since its travel name becomes buyer and
            // operator name; both ids stay the incoming leaguerId.
            disId = preOrderManDTO.getLeaguerId();
            disName = travelInfo.getTravelName();
            accountType = OrderAccountTypeEnum.AGENT.getKey();
        }


        DecimalFormat df = new DecimalFormat("#.00");
        new BigDecimal(df.format(totalPrice.doubleValue() / preOrderProductDTO.getTotalAmount().longValue()));


        // The order number is newGenerateOrderNo with B in front. setAccountType is called twice
        // and the later call keeps the computed accountType. Start and end are parsed by
        // DateUtil.parseDateTime in yyyy-MM-dd HH:mm:ss form. The order starts unprinted and
        // uncertified, with payForm 0 and the presell flag as sale type.
        return new OrderInfo()
                .setOrderNo(newGenerateOrderNo("B"))
                .setPayOrderNo(payOrderDO.getPayOrderNo())
                .setBuyerId(disId)
                .setBuyerName(disName)
                .setOperatorId(disId)
                .setOperatorName(disName)
                .setOrderStatus(OrderStatusEnum.INIT.getKey())
                .setPayStatus(PayStatusEnum.WAIT.getKey())
                .setConfirmStatus(ConfirmStatusEnum.CONFIRM_NO.getKey())
                .setAccountType(preOrderManDTO.getAccountType())
                .setOrderType(OrderTypeEnum.ORDER_TYPE_PARK.getKey())
                .setWayType(preOrderManDTO.getWayType())
                .setCorpCode(preOrderProductDTO.getCouponCode())
                .setStartTime(DateUtil.parseDateTime(preOrderProductDTO.getStartTime()))
                .setEndTime(DateUtil.parseDateTime(preOrderProductDTO.getEndTime()))
                .setOrderSum(totalPrice)
                .setFinalPaySum(totalPrice)
                .setPayType(payOrderDO.getPayType())
                .setPrintFlag(PrintFlagEnum.NoOutTicket.getKey())
                .setCertificationFlag(SysParamEnum.BASE_STATUS_FALSE.getKey())
                .setAmount(preOrderProductDTO.getTotalAmount())
                .setTeamType(preOrderProductDTO.getTeamType())
                .setPayForm("0")
                .setAccountType(accountType)
                .setSaleType(preOrderProductDTO.getIsPresell())
                .setRefundStatus(RefundStatusEnum.REFUND_ORDER_STATUS_0.getKey())
                .setTicketClass(TicketClassEnum.TICKET_CLASS_0.getKey())
                .setRemark(preOrderProductDTO.getRemark())
                .setOrderSource(preOrderProductDTO.getPosCode())
                .setCheckStatus(OrderCheckStatusEnum.WAIT_CHECK.getKey())
                ;
    }

    /**
     * The comparisons are made on the enum keys, so a null flag returns an empty string rather
     * than throwing.
     */
    private String getAccTypeByOrderFlag(String orderFlag) {
        String accType="";
        if(OrderFlagEnum.WINDOW.getKey().equals(orderFlag)){
            accType=OrderAccountTypeEnum.WINDOW.getKey();
        }else if(OrderFlagEnum.MACHINE.getKey().equals(orderFlag)){
            accType=OrderAccountTypeEnum.MACHINE.getKey();
        }else if(OrderFlagEnum.LOTS_C.getKey().equals(orderFlag)){
            accType=OrderAccountTypeEnum.TOURIST.getKey();
        }
        return accType;
    }

    /**
     * Maps a distributor account id to its corp through the distributor's corp code; a missing
     * distributor raises BusinessException, while the corp lookup result is returned without a
     * check.
     */
    private Corp getCorpByDisId(Long leaguerId) {
        UserDistributor userDistributor = userDistributorBiz.get(leaguerId);
        Corp corpDis = new Corp();
        if (null != userDistributor) {
            corpDis = corpBiz.getByCorpCode(userDistributor.getCorpCode());
        } else {
            throw new BusinessException("分销商不存在");
        }
        return corpDis;
    }

    /**
     * 生成核验码
     *
     * @return
     */
    public String generaCheckNo() {
        // Nine characters drawn with SecureRandom, letters off and numbers on, so the code is nine
        // decimal digits and may begin with 0, e.g. 041928376. With start and end both 0,
        // commons-lang draws from its default printable range and keeps only the digits.
        return RandomStringUtils.random(9, 0, 0, false, true, null, new SecureRandom());
    }

    /**
     * 验证会员参数
     *
     * @param leaguerId
     * @return
     */
    public LeaguerDetail validateLeaguerParam(Long leaguerId) {
        // Three checks, each raising BusinessException: a null id, no LeaguerInfo for the id, and
        // no LeaguerDetail row for that member.
        if (null == leaguerId) {
            throw new BusinessException("会员ID为空！");
        }
        LeaguerInfo leaguerInfo = leaguerInfoBiz.get(leaguerId);
        if (null == leaguerInfo) {
            throw new BusinessException("会员不存在！");
        }
        // The detail row is found by example: a query object carrying only the leaguer id is
        // passed to selectOne.
        LeaguerDetail query = new LeaguerDetail();
        query.setLeaguerId(leaguerInfo.getId());
        LeaguerDetail leaguerDetail = leaguerDetailBiz.selectOne(query);
        if (null == leaguerDetail) {
            throw new BusinessException("会员不存在");
        }
        return leaguerDetail;
    }

    /**
     * Team order entered by the current operator on behalf of a travel agency. Buyer id, buyer
     * name and corp code come from preOrderManDTO's travelInfo. The order is created successful
     * with payment pending, cash as the shown pay type, and the certified flag. Contact name and
     * mobile are trimmed, so both must be non-null; the id number is trimmed but not upper-cased.
     */
    public OrderInfo getThundreCommonOrderInfoSupply(PreOrderProductDTO preOrderProductDTO, PreOrderManDTO preOrderManDTO, PayOrderDO payOrderDO, BigDecimal totalPrice, BigDecimal settleSum, TktTicketModel ticket) {
        String accountType = OrderAccountTypeEnum.AGENT.getKey();
        // Start and end are parsed from the same travel date string at minute precision, so the
        // order spans a single instant; geThundreCinemaOrderDetail copies that start into both
        // detail dates.
        Date startTime = DateUtil.parse(preOrderProductDTO.getTravelDate(),"yyyy-MM-dd HH:mm");
        Date endTime = DateUtil.parse(preOrderProductDTO.getTravelDate(),"yyyy-MM-dd HH:mm");

        //创建者id及名称
        Long operatorId = null;
        String operatorName = null;
        // The operator is whoever UserHolder reports at call time, not the buyer.
        operatorId = UserHolder.getId();
        operatorName = UserHolder.getName();


        return new OrderInfo()
                .setOrderNo(generateOrderNo())
                .setPayOrderNo(payOrderDO.getPayOrderNo())
                .setRefundStatus(RefundStatusEnum.REFUND_ORDER_STATUS_0.getKey())
                .setTicketKind(ticket.getTicketKind())
                .setLinkName(preOrderManDTO.getLinManDTO().getLinkMan().trim())
                .setLinkIdcard(preOrderManDTO.getLinManDTO().getIdNo() == null ? "" : preOrderManDTO.getLinManDTO().getIdNo().trim())
                .setLinkMobile(preOrderManDTO.getLinManDTO().getTelephone().trim())
                .setRemark(preOrderManDTO.getLinManDTO().getRemark())
                .setBuyerId(preOrderManDTO.getTravelInfo().getAccId())
                .setBuyerName(preOrderManDTO.getTravelInfo().getTravelName())

                .setOperatorId(operatorId)
                .setOperatorName(operatorName)
                .setOrderStatus(OrderStatusEnum.ORDER_SUCCESS.getKey())
                .setPayStatus(PayStatusEnum.TOPAY.getKey())
                .setPayForm("0")
                .setConfirmStatus(ConfirmStatusEnum.CONFIRM_NO.getKey())
                .setOrderType(preOrderProductDTO.getBusType())
                .setWayType(preOrderManDTO.getWayType())
                .setStartTime(startTime)
                .setEndTime(endTime)
                .setCorpCode(preOrderManDTO.getTravelInfo().getCorpCode())
                .setOrderSum(totalPrice)
                .setFinalPaySum(totalPrice)
                .setPayType(payOrderDO.getPayType())
                .setPayTypeView(PayTypeEnum.CASH.getKey())
                .setPrintFlag(PrintFlagEnum.NoOutTicket.getKey())
                .setCertificationFlag(CertificationFlagEnum.AlreadyReal.getKey())
                .setAmount(preOrderProductDTO.getTotalAmount())
                .setTeamType(OrderTeamTypeEnum.TEAM.getKey())
                .setAccountType(accountType)
                .setSaleType(SaleTypeEnum.TICKET.getKey())
                .setIsFree(SysParamEnum.BASE_STATUS_FALSE.getKey()) //否
                .setCheckStatus(OrderCheckStatusEnum.WAIT_CHECK.getKey())
                .setOrderInfo("")
                ;
    }

    /**
     * Detail for the header built by getThundreCommonOrderInfoSupply: the teamType argument is
     * always replaced by AGENT, and both dates take orderInfo's start time, so that header must be
     * built first. The line starts unconfirmed, unprinted and unchecked.
     */
    public OrderDetail geThundreCinemaOrderDetail(PreOrderProductDTO preOrderProductDTO, Ratecode ratecode, String teamType, PreOrderManDTO preOrderManDTO, OrderInfo orderInfo, PreOrderProductDetailDTO preOrderProductDetailDTO) {
        teamType = OrderAccountTypeEnum.AGENT.getKey();
        return new OrderDetail()
                .setBuyerAccType(teamType)
                .setRateCode(ratecode.getRateCode())
                .setRateId(ratecode.getId())
                .setRateName(ratecode.getName())
                .setStartDate(orderInfo.getStartTime())
                .setEndDate(orderInfo.getStartTime()) //与开始时间相同
                .setAmount(preOrderProductDetailDTO.getAmount())
                .setLeftAmount(preOrderProductDetailDTO.getAmount())
                .setRefundAmount(0L)
                .setCheckAmount(0L)
                .setConfirmStatus(ConfirmStatusEnum.CONFIRM_NO.getKey())
                .setOrderType(preOrderProductDTO.getBusType())
                .setCheckStatus(OrderCheckStatusEnum.WAIT_CHECK.getKey())
                .setIsPresell(preOrderProductDTO.getIsPresell())
                .setPrintType(preOrderProductDTO.getPrintType())
                .setPrintFlag(PrintFlagEnum.NoOutTicket.getKey())
                .setModelCode(ratecode.getModelCode())
                .setCorpCode(ratecode.getServiceCode());
    }

    /**
     * The buyer and operator are the back-office user found by leaguerId, who must exist. The
     * later setCorpCode stores serviceCode, so corp code and service code are equal. isFree
     * decides payment: IsFree_0 needs no payment and IsFree_1 leaves payment due, both with pay
     * type NONE. Any other value leaves pay status, form and view unset, and a null isFree throws.
     */
    public OrderInfo getVipOrderInfo(PreOrderProductDTO preOrderProductDTO, PreOrderManDTO preOrderManDTO, PayOrderDO payOrderDO, BigDecimal totalPrice, BigDecimal settleSum, String serviceCode, TktTicketModel ticket) {
        UserInfo userInfo = userInfoBiz.get(preOrderManDTO.getLeaguerId());

        Long disId = preOrderManDTO.getLeaguerId();
        String disName = userInfo.getRealName();
        OrderAccountTypeEnum.VIP.getKey();

        DecimalFormat df = new DecimalFormat("#.00");
        new BigDecimal(df.format(totalPrice.doubleValue() / preOrderProductDTO.getTotalAmount().longValue()));

        OrderInfo orderInfo = new OrderInfo();

        // The order text joins a label chosen by isFree, the first row's visit time as yyyy-MM-dd
        // HH:mm, and the ticket count.
        orderInfo.setOrderNo(generateOrderNo())
                .setPayOrderNo(payOrderDO.getPayOrderNo())
                .setTicketKind(ticket.getTicketKind())
                .setLinkName(preOrderManDTO.getLinManDTO().getLinkMan())
                .setLinkIdcard(preOrderManDTO.getLinManDTO().getIdNo() == null ? "" : preOrderManDTO.getLinManDTO().getIdNo().toUpperCase())
                .setLinkMobile(preOrderManDTO.getLinManDTO().getTelephone())
                .setLinkAddr(preOrderManDTO.getLinManDTO().getLinkAddr())
                .setRemark(preOrderManDTO.getLinManDTO().getRemark())
                .setBuyerId(disId)
                .setBuyerName(disName)
                .setOperatorId(disId)
                .setOperatorName(disName)
                .setOrderStatus(OrderStatusEnum.ORDER_SUCCESS.getKey())
                .setConfirmStatus(ConfirmStatusEnum.CONFIRM_NO.getKey())
                .setAccountType(preOrderManDTO.getAccountType())
                .setOrderType(preOrderProductDTO.getBusType())
                .setWayType(preOrderManDTO.getWayType())
                .setStartTime(DateUtil.parse(preOrderProductDTO.getPreOrderProductDetailDTOS().get(0).getTravelStartDate()))
                .setEndTime(DateUtil.parse(preOrderProductDTO.getPreOrderProductDetailDTOS().get(0).getTravelEndDate()))
                .setCorpCode(preOrderProductDTO.getCouponCode())
                .setOrderSum(totalPrice)
                .setFinalPaySum(totalPrice)
                .setPayType(payOrderDO.getPayType())
                .setServiceCode(serviceCode)
                .setPrintFlag(PrintFlagEnum.NoOutTicket.getKey())
                .setCertificationFlag(CertificationFlagEnum.NoReal.getKey())
                .setCorpCode(serviceCode)
                .setAmount(preOrderProductDTO.getTotalAmount())
                .setTeamType(OrderTeamTypeEnum.COMMON.getKey())
                .setSaleType(SaleTypeEnum.TICKET.getKey())
                .setCheckStatus(OrderCheckStatusEnum.WAIT_CHECK.getKey())
                .setOrderInfo((preOrderProductDTO.getIsFree().equals(SysParamEnum.IsFree_0.getKey()) ? "免费" : "收费") + "订单，参观时间：" + DateUtil.format(DateUtil.parse(preOrderProductDTO.getPreOrderProductDetailDTOS().get(0).getTravelStartDate()), "yyyy-MM-dd HH:mm") + " " + preOrderProductDTO.getTotalAmount() + "张")
                .setIsFree(preOrderProductDTO.getIsFree());

        // Free order: pay status NONEED and the CARRIAGE_NOTPAY pay form.
        if (preOrderProductDTO.getIsFree().equals(SysParamEnum.IsFree_0.getKey())) {
            orderInfo.setPayStatus(PayStatusEnum.NONEED.getKey())
                    .setPayType(PayTypeEnum.NONE.getKey())
                    .setPayForm(OrderPayFormEnum.CARRIAGE_NOTPAY.getKey())
                    .setPayTypeView(PayTypeEnum.NONE.getValue());
        }

        // Paid order: pay status TOPAY and the CARRIAGE_FORWARD pay form, with the same NONE pay
        // type as the free case.
        if (preOrderProductDTO.getIsFree().equals(SysParamEnum.IsFree_1.getKey())) {
            orderInfo.setPayStatus(PayStatusEnum.TOPAY.getKey())
                    .setPayType(PayTypeEnum.NONE.getKey())
                    .setPayForm(OrderPayFormEnum.CARRIAGE_FORWARD.getKey())
                    .setPayTypeView(PayTypeEnum.NONE.getValue());
        }
        return orderInfo;
    }


    /**
     * Like getCommonOrderInfo, but a given distributor code also requires preOrderManDTO's
     * userDistributor to be set. The later setCorpCode stores the distributor corp code, or an
     * empty string without one, in place of the coupon code. The order is marked as a common team
     * and unprinted.
     */
    public OrderInfo getCamaignOrderInfo(PreOrderProductDTO preOrderProductDTO, PreOrderManDTO preOrderManDTO, PayOrderDO payOrderDO, BigDecimal totalPrice, BigDecimal settleSum) {
        String disName = "";
        Long disId = null;
        String corpCode = "";
        if (null != preOrderManDTO.getDistributorCode() && !"".equals(preOrderManDTO.getDistributorCode())) {
            Corp corp = corpBiz.getByCorpCode(preOrderManDTO.getDistributorCode());
            disName = corp.getName();
            disId = preOrderManDTO.getUserDistributor().getId();
            corpCode = corp.getCode();
        }

        return new OrderInfo()
                .setOrderNo(generateOrderNo())
                .setPayOrderNo(payOrderDO.getPayOrderNo())
                .setLinkName(preOrderManDTO.getLinManDTO().getLinkMan())
                .setLinkIdcard(preOrderManDTO.getLinManDTO().getIdNo() == null ? "" : preOrderManDTO.getLinManDTO().getIdNo().toUpperCase())
                .setLinkMobile(preOrderManDTO.getLinManDTO().getTelephone())
                .setLinkAddr(preOrderManDTO.getLinManDTO().getLinkAddr())
                .setRemark(preOrderManDTO.getLinManDTO().getRemark())
                .setBuyerId(preOrderManDTO.getLeaguerId())
                .setBuyerName(preOrderManDTO.getLeaguerDetail().getRealName())
                .setOperatorId(preOrderManDTO.getLeaguerId())
                .setOperatorName(preOrderManDTO.getLeaguerDetail().getRealName())
                .setOrderStatus(OrderStatusEnum.INIT.getKey())
                .setPayStatus(PayStatusEnum.WAIT.getKey())
                .setConfirmStatus(ConfirmStatusEnum.CONFIRM_NO.getKey())
                .setAccountType(preOrderManDTO.getAccountType())
                .setWayType(preOrderManDTO.getWayType())
                .setOrderType(preOrderProductDTO.getBusType())
                .setAmount(preOrderProductDTO.getTotalAmount())
                .setStartTime(DateUtil.parse(preOrderProductDTO.getPreOrderProductDetailDTOS().get(0).getTravelStartDate()))
                .setEndTime(DateUtil.parse(preOrderProductDTO.getPreOrderProductDetailDTOS().get(0).getTravelEndDate()))
                .setCorpCode(preOrderProductDTO.getCouponCode())
                .setOrderSum(totalPrice)
                .setFinalPaySum(totalPrice)
                .setTeamType(OrderTeamTypeEnum.COMMON.getKey())
                .setCheckStatus(OrderCheckStatusEnum.WAIT_CHECK.getKey())
                .setPrintFlag(PrintFlagEnum.NoOutTicket.getKey())
                .setCorpCode(corpCode);
    }

    /**
     * Maps an order arriving through the ESB channel. The DTO's order code and third-party code
     * are kept instead of generating a number. Buyer, operator and supplier use fixed ids of 1
     * with ESB or fixed names. PAYED becomes a paid, successful order stamped now; UN_PAYED stays
     * waiting and initial; any other pay status leaves pay and order status unset.
     */
    public OrderInfo getEsbOrderInfo(PreOrderProductDTO preOrderProductDTO, PreOrderManDTO preOrderManDTO, PayOrderDO payOrderDO, BigDecimal totalPrice, String corpCode) {
        OrderInfo result = new OrderInfo();
        result
                .setCorpCode(corpCode)
                .setAccountType(preOrderManDTO.getAccountType())
                .setOrderNo(preOrderProductDTO.getOrderCode())
                .setExternalOrderNo(preOrderProductDTO.getThirdCode())
                .setOrderType(preOrderProductDTO.getOrderType())
                .setWayType(preOrderManDTO.getWayType())
                .setTeamType(preOrderProductDTO.getTeamType())
                .setPayOrderNo(payOrderDO.getPayOrderNo());
        //设置支付信息与支付状态
        if (DefaultEnum.PAYED.getKey().equals(preOrderProductDTO.getPayStatus())) {
            result.setPayStatus(PayStatusEnum.PAID.getKey());
            result.setPayTime(new Date());
            result.setPayForm(OrderPayFormEnum.CARRIAGE_PREPAID.getKey());
            // VM, WEIXIN and ALIPAY map to their own pay types; any other method, including null,
            // falls to the CorePayTypeEnum key and value.
            if (EsbThirdPayMethodEnum.VM.getKey().equals(preOrderProductDTO.getThirdPayMethod())) {
                result.setPayType(PayTypeEnum.CAPITAL_PAY.getKey());
                result.setPayTypeView(PayTypeEnum.CAPITAL_PAY.getValue());
            } else if (EsbThirdPayMethodEnum.WEIXIN.getKey().equals(preOrderProductDTO.getThirdPayMethod())) {
                result.setPayType(PayTypeEnum.WEI_XIN.getKey());
                result.setPayTypeView(PayTypeEnum.WEI_XIN.getValue());
            } else if (EsbThirdPayMethodEnum.ALIPAY.getKey().equals(preOrderProductDTO.getThirdPayMethod())) {
                result.setPayType(PayTypeEnum.ALIPAY.getKey());
                result.setPayTypeView(PayTypeEnum.ALIPAY.getValue());
            } else {
                result.setPayType(CorePayTypeEnum.ZHIYOUBAO.getKey());
                result.setPayTypeView(CorePayTypeEnum.ZHIYOUBAO.getValue());
            }


            result.setOrderStatus(OrderStatusEnum.ORDER_SUCCESS.getKey());
        } else if (DefaultEnum.UN_PAYED.getKey().equals(preOrderProductDTO.getPayStatus())) {
            result.setPayStatus(PayStatusEnum.WAIT.getKey());
            result.setOrderStatus(OrderStatusEnum.INIT.getKey());
        }
        //退单状态默认未退
        result.setRefundStatus(RefundStatusEnum.REFUND_ORDER_STATUS_0.getKey());
        // Marked confirmed at creation, unlike the other header builders here, which all start
        // with CONFIRM_NO.
        result.setConfirmStatus(ConfirmStatusEnum.CONFIRM_SUCCESS.getKey());
        result.setCheckStatus(OrderCheckStatusEnum.WAIT_CHECK.getKey());
        result.setRemark(preOrderProductDTO.getRemark());
        // DateUtil.parseDate expects yyyy-MM-dd, and only the first detail row sets the order's
        // span.
        result.setStartTime(DateUtil.parseDate(preOrderProductDTO.getPreOrderProductDetailDTOS().get(0).getTravelStartDate()));
        result.setEndTime(DateUtil.parseDate(preOrderProductDTO.getPreOrderProductDetailDTOS().get(0).getTravelEndDate()));
        // Credential type and id number are stored as sent, without the upper-casing that other
        // builders apply.
        result.setCredentialType(preOrderManDTO.getLinManDTO().getCardType());

        result.setLinkIdcard(preOrderManDTO.getLinManDTO().getIdNo())
                .setLinkName(preOrderManDTO.getLinManDTO().getLinkMan())
                .setLinkMobile(preOrderManDTO.getLinManDTO().getTelephone())
                .setPrintFlag(PrintFlagEnum.NoOutTicket.getKey());
        result.setLinkAddr("");
        //设置买方账号id : 非空
        result.setBuyerId(1L);
        //设置买方用户名称
        result.setBuyerName(preOrderProductDTO.getBuyCorpName());
        //认证信息  如果没有传认证为是否 否则为是
        if (StringUtils.isNotEmpty(preOrderProductDTO.getPreOrderProductDetailDTOS().get(0).getIsCertAuth()) && !SysParamEnum.BASE_STATUS_FALSE.getKey().equals(preOrderProductDTO.getPreOrderProductDetailDTOS().get(0).getIsCertAuth())) {
            // Reached for every value except null, the empty string and the false key, so a
            // missing isCertAuth is not flagged as certified.
            result.setCertificationFlag(CertificationFlagEnum.AlreadyReal.getKey());
        } else {
            result.setCertificationFlag(CertificationFlagEnum.NoReal.getKey());
        }
        //操作员id、名称
        result
                .setOperatorId(1L)
                .setOperatorName(DefaultEnum.ESB.getKey());

        // The supplier id and name are fixed values, not read from the DTO.
        result.setSupplyId(1L);
        result.setSupplyName("示例景区");
        //商家code
        result.setServiceCode(preOrderProductDTO.getBuyCorpCode());
        //辅助核验码、核验码

        result.setAuxiliaryCode(preOrderProductDTO.getAssistCheckNo()).setCheckNo(preOrderProductDTO.getCheckNo());
        // The sale type takes the DTO's presell flag directly, as in getCommonOrderInfoSupply.
        result.setSaleType(preOrderProductDTO.getIsPresell());
        result.setIsFree(preOrderProductDTO.getIsFree());


        // The area name passes through StrUtil.nvl with an empty default; the area code and order
        // source are copied as they come.
        result
                .setAreaCode(preOrderProductDTO.getAreaCode())
                .setAreaName(StrUtil.nvl(preOrderProductDTO.getAreaName(), ""))
                .setOrderSource(preOrderProductDTO.getOrderSource());
        //设置金额
        result.setOrderSum(totalPrice);
        // The order sum and the final pay sum both start as totalPrice.
        result.setFinalPaySum(totalPrice);
        //票数
        result.setAmount(preOrderProductDTO.getTotalAmount());
        // 创建者信息
        result.setCreateBy(DefaultEnum.ESB.getKey());
        // Creator and modifier are both the ESB key rather than a user name.
        result.setModifyBy(DefaultEnum.ESB.getKey());
        return result;
    }

    /**
     * Builds the argument prefix, then the configured ORDER_NO_PREFIX, then a CodeHelper number:
     * with prefix B and parameter value X the result is BX followed by the number. The emptiness
     * check is on the argument, not on the parameter; an empty argument or a caught exception
     * gives the bare CodeHelper number.
     */
    public String newGenerateOrderNo(String prefix) {
        try {
            String orderNoPrefix = sysParamBiz.getParamValue(SysParamEnum.ORDER_NO_PREFIX.getKey());
            if (StringUtils.isNotEmpty(prefix)) {
                return prefix + orderNoPrefix + codeHelper.getOrderNo();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return codeHelper.getOrderNo();
    }

    /**
     * Builds one ticket record for a detail line. checkNum is the VO's usePeople divided by the
     * detail's ticket amount with integer division: 10 over 3 gives 3 and the remainder is
     * dropped. Without usePeople, the model's minimum use people is taken, which must be non-null
     * to unbox.
     */
    public OrderTicket packXxsdOrderTicket(OrderDetail detail, OrderInfo orderInfo, TktTicketVo dto, TktTicketModel ticketModel) {
        OrderTicket orderTicket = new OrderTicket();
        Long checkNum = 1L;
        if (null != dto.getUsePeople()) {
            Long useProple = dto.getUsePeople();
            // detail.getAmount() must be non-null and non-zero here, or the division throws.
            checkNum = useProple / detail.getAmount();
        } else {
            checkNum = (long) ticketModel.getMinUsePeople();
        }

        // The detail's id and detail number must already be set; they link the ticket back to its
        // line.
        orderTicket.setOrderDetailId(detail.getId());
        orderTicket.setOrderNo(orderInfo.getOrderNo());
        orderTicket.setOrderDetailNo(detail.getOrderDetailNo());
        orderTicket.setServiceCode(ticketModel.getCorpCode());
        orderTicket.setTicketClass(detail.getTicketClass());
        orderTicket.setCheckNum(checkNum);
        // The count type comes from the ticket model and botaNum from the ticket VO.
        orderTicket.setCountType(ticketModel.getCountType());
        orderTicket.setBotaNum(dto.getBotaNum());
        orderTicket.setTicketClass(detail.getTicketClass());
        // Creator and modifier are the order's operator name, so the header's operator must be set
        // before this call.
        orderTicket.setCreateBy(orderInfo.getOperatorName());
        orderTicket.setModifyBy(orderInfo.getOperatorName());
        return orderTicket;
    }
}
