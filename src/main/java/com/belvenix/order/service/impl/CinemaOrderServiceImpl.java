/*
 * Saves cinema-ticket orders and changes their dates. doSaveOrder first calls saveCommonOrder,
 * which writes one order header and one detail per ticket line, and then passes the result to the
 * channel handler picked by the order flag, all in one transaction. saveThundreCommonOrder is a
 * separate single-product path that also writes the payment record and an end-of-day operate
 * record of type "1". Two methods change an order's dates: doEndorseOrder records a pending
 * change, and doTicketEndorse moves stock, updates dates and may push that type "1" operate time
 * to the rule's check time. The repositories, factory and user context used here without a
 * declaration are inherited from BaseOrderServiceImpl.
 */
package com.belvenix.order.service.impl;

import com.belvenix.admin.biz.UserSupplierBiz;
import com.belvenix.admin.entity.UserSupplier;
import com.belvenix.common.enums.order.AuditEnum;
import com.belvenix.common.enums.order.EndorseEnum;
import com.belvenix.common.enums.order.LangTypeEnum;
import com.belvenix.common.enums.order.OrderFlagEnum;
import com.belvenix.common.enums.pay.PayBussinessTypeEnum;
import com.belvenix.common.enums.pay.PayStatusEnum;
import com.belvenix.common.enums.product.ProductEnum;
import com.belvenix.common.enums.sessionDay.SessionDayEnum;
import com.belvenix.common.enums.sessionDay.SessionTypeEnum;
import com.belvenix.common.enums.sysparam.SysParamEnum;
import com.belvenix.common.enums.user.UserPlatformTypeEnum;
import com.belvenix.common.util.AssertUtil;
import com.belvenix.common.util.CodeUtil;
import com.belvenix.core.context.OnlineUser;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.order.biz.OrderCheckBiz;
import com.belvenix.order.biz.OrderInfoVipBiz;
import com.belvenix.order.biz.PayOrderBiz;
import com.belvenix.order.dto.AuditEndorseOrderDTO;
import com.belvenix.order.dto.AuditRefundOrderSencodDTO;
import com.belvenix.order.dto.EndorseOrderDTO;
import com.belvenix.order.dto.EndorseOrderSecondDTO;
import com.belvenix.order.dto.PayOrderDTO;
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
import com.belvenix.order.handler.OrderHandler;
import com.belvenix.order.handler.b2b.b2BCinemaOrderHandler;
import com.belvenix.order.handler.b2c.b2CCinemaOrderHandler;
import com.belvenix.order.handler.machine.machineCinemaOrderHandler;
import com.belvenix.order.handler.staff.staffCinemaOrderHandler;
import com.belvenix.order.handler.window.windowCinemaOrderHandler;
import com.belvenix.product.ticket.entity.ParkTicket;
import com.belvenix.pwb.entity.TktTicketModel;
import com.belvenix.pwb.vo.TktTicketVo;
import com.belvenix.ratecode.entity.Ratecode;
import com.belvenix.ratecode.model.RuleSold;
import com.belvenix.springmvc.cache.UserHelper;
import com.belvenix.sys.param.biz.SysParamBiz;
import com.xiaoleilu.hutool.date.DateField;
import com.xiaoleilu.hutool.date.DateUtil;
import com.xiaoleilu.hutool.util.StrUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class CinemaOrderServiceImpl extends BaseOrderServiceImpl {

    private static final Logger log = LoggerFactory.getLogger(CinemaOrderServiceImpl.class);

    /**
     * Each of the five channel handlers below extends the common order built by saveCommonOrder,
     * and doSaveOrder chooses one of them by the order flag string.
     */
    @Autowired
    b2CCinemaOrderHandler b2CCinemaOrderHandler;

    @Autowired
    b2BCinemaOrderHandler b2BCinemaOrderHandler;

    @Autowired
    windowCinemaOrderHandler windowCinemaOrderHandler;

    @Autowired
    staffCinemaOrderHandler staffCinemaOrderHandler;

    @Autowired
    private machineCinemaOrderHandler machineCinemaOrderHandler;

    /**
     * Writes the payment-expiry operate record at the end of saveCommonOrder.
     */
    @Autowired
    private OrderHandler orderHandler;

    /**
     * Supplies the ticketPayOverDue parameter, which is read as a number of minutes.
     */
    @Autowired
    private SysParamBiz sysParamBiz;

    @Autowired
    private OrderInfoVipBiz orderInfoVipBiz;

    /**
     * Saves the payment record in saveThundreCommonOrder.
     */
    @Autowired
    private PayOrderBiz payOrderBiz;

    @Autowired
    private OrderCheckBiz orderCheckBiz;

    /**
     * Looks up the supplier by each ticket's corp code; a missing supplier stops the order.
     */
    @Autowired
    private UserSupplierBiz userSupplierBiz;

    @Autowired
    private UserHelper userHelper;


    /**
     * Gives the primary cinema product value as this service's name.
     */
    @Override
    public String getName() {
        return ProductEnum.Primary.CINEMA.getValue();
    }

    /**
     * For cinema orders this does nothing: the body is empty.
     */
    @Override
    public void auditEndorseOrder(AuditEndorseOrderDTO auditEndorseOrderDTO) {

    }

    /**
     * The common save and the channel save share this transaction, so if an exception makes Spring
     * roll back, the records from both steps are undone together.
     */
    @Override
    @Transactional
    OrderInfo doSaveOrder(PreOrderProductDTO preOrderProductDTO, PreOrderManDTO preOrderManDTO,PayOrderDO payOrderDO) {
        // 公共信息保存
        PayOrderDTO payOrderDTO = this.saveCommonOrder(preOrderProductDTO, preOrderManDTO,payOrderDO);
        // 前端渠道下单保存扩展信息
        String type = preOrderProductDTO.getOrderFlag();
        // A switch on a String throws NullPointerException when the order flag is null. Other
        // flags keep only the common records saved above.
        switch (type) {
            // Each handler receives the DTO from the common save, and its return value replaces
            // that DTO, so the handler decides which header list is read at the end.
            case "lotsC":
                payOrderDTO = b2CCinemaOrderHandler.saveOrder(payOrderDTO, preOrderManDTO);
                break;
            case "lotsB":
                payOrderDTO = b2BCinemaOrderHandler.saveOrder(payOrderDTO, preOrderManDTO);
                break;
            case "window":
                payOrderDTO = windowCinemaOrderHandler.saveOrder(payOrderDTO, preOrderManDTO);
                break;
            case "staff":
                payOrderDTO = staffCinemaOrderHandler.saveOrder(payOrderDTO, preOrderManDTO);
                break;
            case "machine":
                payOrderDTO = machineCinemaOrderHandler.saveOrder(payOrderDTO,preOrderManDTO);
                break;
            default:
                break;
        }

        // saveCommonOrder puts exactly one header in the list, so index 0 is that header unless a
        // handler swaps the list.
        return payOrderDTO.getOrderInfos().get(0);
    }

    /**
     * 迅雷处理
     */
    @Transactional
    public PayOrderDTO saveThundreCommonOrder(PreOrderProductDTO preOrderProductDTO, PreOrderManDTO preOrderManDTO,PayOrderDO payOrderDO) {
        // 2.校验价格码并封装实体OrderDetail,OrderDetail中获取OrderInfo所需的信息
        Ratecode rateCode = this.ratecodeBiz.getByRateCode(preOrderProductDTO.getPreOrderProductDetailDTOS().get(0).getRateCode());//获取门票价格码信息
        TktTicketModel ticket = null;
        ParkTicket parkTicket = null;
        if (null == rateCode) {
            throw new BusinessException("价格码信息不存在");
        }
        // The park ticket supplies the park id that is stored as the detail's depend id.
        parkTicket = parkTicketBiz.getByModelCode(rateCode.getModelCode());
        ticket = tktTicketModelBiz.getByRateCode(preOrderProductDTO.getPreOrderProductDetailDTOS().get(0).getRateCode());//门票信息（等于票种信息-查看库存信息）

        // 取数量相同
        BigDecimal totalPrice = BigDecimal.ZERO;
        // settleSum is never added to here, so the factory always receives zero for it.
        BigDecimal settleSum = BigDecimal.ZERO;

        /**添加订单**/
        BigDecimal stockPrice = ticket.getPrice();
        // Example: a ticket price of 50 and a totalAmount of 3 give a total of 150.
        totalPrice = totalPrice.add(stockPrice.multiply(new BigDecimal(preOrderProductDTO.getTotalAmount())));

        // Only special team flags 1 and 2 send the travel info and the total to validTravelBt. A
        // null flag throws at the equals call.
        if(preOrderProductDTO.getSpecialTeamFlag().equals(SysParamEnum.SPECIAL_TEAM_FLAG_1.getKey()) ||
                preOrderProductDTO.getSpecialTeamFlag().equals(SysParamEnum.SPECIAL_TEAM_FLAG_2.getKey())){
            orderInfoBiz.validTravelBt(preOrderManDTO.getTravelInfo(),null,totalPrice);
        }

        /* 签发方; */
        OrderInfo orderInfo = orderFactory.getThundreCommonOrderInfoSupply(preOrderProductDTO, preOrderManDTO, payOrderDO,totalPrice,settleSum,ticket);
        orderInfo.setServiceCode(ticket.getCorpCode());
        orderInfo.setCorpCode(ticket.getCorpCode());
        // The header is saved first so that its id and order number exist before the detail copies
        // them.
        this.orderInfoBiz.save(orderInfo);

        OrderDetail orderDetail = orderFactory.geThundreCinemaOrderDetail(preOrderProductDTO, rateCode, orderInfo.getAccountType(), preOrderManDTO, orderInfo, preOrderProductDTO.getPreOrderProductDetailDTOS().get(0));
        orderDetail.setPrice(stockPrice).setModelId(ticket.getId()).setModelDependId(parkTicket.getParkId())
                .setPaySum(stockPrice.multiply(new BigDecimal(preOrderProductDTO.getTotalAmount()))).setOrderInfo(ticket.getRateName())
                .setOrderSum(stockPrice.multiply(new BigDecimal(preOrderProductDTO.getTotalAmount()))).setModelType(ProductEnum.Second.CINEMA.getValue());
        orderDetail.setModelCode(ticket.getRateCode());
        orderDetail.setOrderNo(orderInfo.getOrderNo());
        orderDetail.setOrderId(orderInfo.getId());
        // The sub-order index is always 0 because this path writes a single detail.
        orderDetail.setOrderDetailNo(CodeUtil.createSubOrderNo(orderInfo.getOrderNo(), 0));
        orderDetail.setCorpCode(ticket.getCorpCode());
        orderDetail.setPrintType(orderInfo.getPrintFlag());
        orderDetail.setTicketKind(ticket.getTicketKind());
        if (!StrUtil.isEmpty(preOrderProductDTO.getPromoteCode())) {
            orderDetail.setPromoteCode(preOrderProductDTO.getPromoteCode());
        }
        orderDetail.setIsPresell(SysParamEnum.BASE_STATUS_FALSE.getKey());
        orderDetail = this.orderDetailBiz.save(orderDetail);

        PayOrderDTO payOrderDTO = new PayOrderDTO();
        payOrderDTO.setOrderInfo(orderInfo);
        payOrderDTO.setOrderDetail(orderDetail);

        // The payment record starts in wait status with the full total, and is typed as a
        // business-user B2B order payment.
        payOrderDO.setPayStatus(PayStatusEnum.WAIT.getKey()).setPaySum(totalPrice)
                .setUserType(UserPlatformTypeEnum.BUSINESS.getKey()).setBusinessType(PayBussinessTypeEnum.B2B_ORDER_PAY.getKey());
        payOrderBiz.save(payOrderDO);
        // 生成OrderOperate,默认生成
        OrderOperate orderOperate = new OrderOperate();
        orderOperate.setOrderNo(orderInfo.getOrderNo());
        // Operate type "1" is the record that doTicketEndorse later looks up by order number to
        // move its time.
        orderOperate.setOperateType("1");
        //获取订单使用当天的23:59:59
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(orderInfo.getStartTime());
        //设置为23:59:59
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        orderOperate.setOperateTime(calendar.getTime());
        orderOperateBiz.insert(orderOperate);
        return payOrderDTO;
    }

    @Transactional
    public PayOrderDTO saveCommonOrder(PreOrderProductDTO preOrderProductDTO, PreOrderManDTO preOrderManDTO,PayOrderDO payOrderDO) {
        // 1.生成OrderInfo,此时没有金额等订单信息，只获取订单基础信息和游玩人信息
        List<OrderInfo> orderInfos = new ArrayList<>();
        TktTicketModel ticket = null;
        UserSupplier userSupplier = new UserSupplier();
        StringBuffer orderInfoStr = new StringBuffer();
        // 取数量相同
        BigDecimal totalPrice = BigDecimal.ZERO;
        BigDecimal settleSum = BigDecimal.ZERO;
        List<OrderDetail> orderDetails = new ArrayList<>();
        // 签发方
        OrderInfo orderInfo = orderFactory.getCommonOrderInfoSupply(preOrderProductDTO, preOrderManDTO, payOrderDO,new BigDecimal(0),new BigDecimal(0));
        this.orderInfoBiz.save(orderInfo);
        orderInfos.add(orderInfo);
        // 2.校验价格码并封装实体OrderDetail,OrderDetail中获取OrderInfo所需的信息
        List<TktTicketVo> ticketVos = preOrderProductDTO.getTicketVos();
        int i = 0;
        // The detail number i follows list order, so the first ticket line becomes sub-order 0.
        for (TktTicketVo dto : ticketVos) {
            ticket = tktTicketModelBiz.getByRateCode(dto.getRateCode());
            // The summary text is built before the amount is checked. Example: lines "A" with 2
            // and "B" with 1 give "A2张,B1张,".
            orderInfoStr.append(ticket.getRateName()).append(dto.getAmount()+"张,");
            // The supplier is looked up for every line, but only the value from the last line
            // reaches the header.
            userSupplier = userSupplierBiz.getByCorpCode(ticket.getCorpCode());
            if (null == userSupplier) {
                throw new BusinessException("供应商信息不存在");
            }
            // Zero and negative amounts are rejected.
            if (dto.getAmount() <= 0) {
                throw new BusinessException("无效的购买数量");
            }
            /**添加订单**/
            BigDecimal stockPrice = ticket.getPrice();
            // Example: a price of 40 and an amount of 3 add 120 to the total.
            totalPrice = totalPrice.add(stockPrice.multiply(new BigDecimal(dto.getAmount())));
            settleSum = settleSum.add(stockPrice == null ? BigDecimal.ZERO : stockPrice.multiply(new BigDecimal(dto.getAmount())));
            OrderDetail orderDetail = orderFactory.geCinemaOrderDetail(dto, preOrderManDTO.getAccountType(), ticket, preOrderProductDTO);
            // Both the model id and the depend id are set to the ticket id; the other path uses
            // the park id as the depend id.
            orderDetail.setPrice(stockPrice).setModelId(ticket.getId()).setModelDependId(ticket.getId())
                    .setPaySum(stockPrice.multiply(new BigDecimal(dto.getAmount()))).setOrderInfo(ticket.getRateName())
                    .setOrderSum(stockPrice.multiply(new BigDecimal(dto.getAmount()))).setModelType(ProductEnum.Second.CINEMA.getValue());
            orderDetail.setModelCode(ticket.getRateCode());
            orderDetail.setOrderNo(orderInfo.getOrderNo());
            orderDetail.setOrderId(orderInfo.getId());
            // The index i gives each detail a distinct suffix on the shared order number.
            orderDetail.setOrderDetailNo(CodeUtil.createSubOrderNo(orderInfo.getOrderNo(), i));
            orderDetail.setCorpCode(ticket.getCorpCode());
            orderDetail.setPrintType(orderInfo.getPrintFlag());
            orderDetail.setTicketKind(ticket.getTicketKind());
            orderDetail.setBuyerAccType(orderInfo.getAccountType());
            // Every detail gets the same entry window, parsed from the product DTO's start and end
            // time strings.
            orderDetail.setStartDate(DateUtil.parseDateTime(preOrderProductDTO.getStartTime()));//入场开始时间
            orderDetail.setEndDate(DateUtil.parseDateTime(preOrderProductDTO.getEndTime()));//入场结束时间
            orderDetail.setTicketClass(dto.getTicketClass());

            if (!StrUtil.isEmpty(preOrderProductDTO.getPromoteCode())) {
                orderDetail.setPromoteCode(preOrderProductDTO.getPromoteCode());
            }
            orderDetail = this.orderDetailBiz.save(orderDetail);

            orderDetails.add(orderDetail);
            i++;
        }
        // Removes the trailing comma, turning "A2张,B1张," into "A2张,B1张". With an empty ticket list
        // nothing was appended, and substring throws because its end index is -1.
        String strInfo = orderInfoStr.toString().substring(0,orderInfoStr.toString().length()-1);
        log.info("---游客的票款总额:{}",totalPrice);
        orderInfo.setOrderSum(totalPrice).setFinalPaySum(totalPrice).setOrderInfo(strInfo);
        /* 签发方*/
        orderInfo.setServiceCode(ticket.getCorpCode());
        // The buyer name is recorded as both creator and modifier.
        orderInfo.setCreateBy(orderInfo.getBuyerName());
        orderInfo.setModifyBy(orderInfo.getBuyerName());
        orderInfo.setCorpCode(ticket.getCorpCode());
        orderInfo.setTicketKind(ticket.getTicketKind());
        orderInfo.setIsFree(SysParamEnum.BASE_STATUS_FALSE.getKey());
        orderInfo.setSupplyId(userSupplier.getId());
        orderInfo.setSupplyName(userSupplier.getName());
        orderInfo.setSaleType(preOrderProductDTO.getSaleType());
        orderInfoBiz.update(orderInfo);

        // 3.生成OrderOperate,默认生成
        String date = sysParamBiz.getParamValue("ticketPayOverDue");
        log.info("订单支付过期时间:{}",date);
        // Example: a parameter value of 30 and a create time of 10:00 give a type "0" operate at
        // 10:30. A value that is not numeric throws NumberFormatException.
        orderHandler.saveOrderOperate(orderInfo.getOrderNo(), "0", DateUtil.offset(orderInfo.getCreateTime(), DateField.MINUTE, new Integer(sysParamBiz.getParamValue("ticketPayOverDue"))));

        // The returned DTO carries the single header and every saved detail on to the channel
        // handler.
        PayOrderDTO payOrderDTO = new PayOrderDTO();
        payOrderDTO.setOrderInfos(orderInfos);
        payOrderDTO.setOrderDetails(orderDetails);

        return payOrderDTO;
    }


    /**
     * Refund, refund audit and second-confirm reject all return null for cinema orders.
     */
    @Override
    Boolean doRefundOrder(RefundOrderSecondDto refundOrderSecondDto) {
        return  null;
    }

    @Override
    Boolean doAuditRefundOrder(AuditRefundOrderSencodDTO auditRefundOrderSencodDTO) {
        return null;
    }

    @Override
    OrderRefund doRejectSecondConfirm(SecondConfirmDTO secondConfirmDTO) {

        return null;
    }

    @Override
    void doEndorseOrder(EndorseOrderSecondDTO endorseOrderSecondDTO) {

        // Requires a logged-in user, because the user's id is written into the operate log.
        OnlineUser onlineUser = userContext.getOnlineUser();
        OrderDetail orderDetail = endorseOrderSecondDTO.getOrderDetail();
        EndorseOrderDTO endorseOrderDTO = endorseOrderSecondDTO.getEndorseOrderDTO();
        OrderInfo orderInfo = endorseOrderSecondDTO.getOrderInfo();

        // Dates are compared by calendar day, so any new start on the same day as the current
        // start is refused.
        if (DateUtil.format(orderDetail.getStartDate(),"yyyy-MM-dd").equals(DateUtil.format(endorseOrderDTO.getEndorseStartDate(),"yyyy-MM-dd"))){
            throw new BusinessException("改签游玩日期与当前日期为同一天，请重选日期");
        }
        // Kept before the overwrite below, because the log entry and the record need the previous dates.
        Date oldDate = orderDetail.getStartDate(), oldEndDate = orderDetail.getEndDate();
        // The new record starts as waiting for audit and waiting for endorse.
        String auditStatus = AuditEnum.AUDIT_WAIT.getKey();
        String endorseStatus = EndorseEnum.ENDORSE_WAIT.getKey();
        // 更新游玩时间
        orderDetail.setStartDate(endorseOrderDTO.getEndorseStartDate());
        orderDetail.setEndDate(endorseOrderDTO.getEndorseEndDate());
        orderDetailBiz.update(orderDetail);

        // 订单操作日志
        orderOptLogBiz.saveOrderOptLog("改签申请提交成功，待审核。", orderInfo, null, "由原游玩日期：" + DateUtil.format(oldDate,"yyyy-MM-dd") + "改签为：" + DateUtil.format(endorseOrderDTO.getEndorseStartDate(),"yyyy-MM-dd") + "。", onlineUser.getId());
        // 保存改签记录
        OrderEndorse endorse = orderFactory.getOrderEndorse(orderDetail, endorseOrderDTO, orderInfo, auditStatus, endorseStatus);
        // The endorse record stores the original travel window so the earlier dates can still be
        // read after the change.
        endorse.setTravelStartDate(oldDate).setTravelEndDate(oldEndDate);
        orderEndorseBiz.save(endorse);
    }

    /**
     * 公用的票的改签，售前售后规则使用
     */
    public void doTicketEndorse(OrderDetail orderDetail, Date endorseStartDate, Date endorseEndDate, Ratecode ratecode, OrderInfo orderInfo) {
        // The model id must resolve to a ParkTicket under the TICKET second type; any other object
        // makes the cast fail.
        ParkTicket parkTicket= (ParkTicket) productInfoFacade.getSecondById(orderDetail.getModelId(), ProductEnum.Second.TICKET.getValue());
        OnlineUser onlineUser = userContext.getOnlineUser();
        // Only the "day" stock model adjusts product stock: the amount goes to the new range and
        // its negative to the old start day. This reads the old start date, so it must run before
        // the dates are overwritten below.
        if (StringUtils.equals(parkTicket.getStockModel(), "day")) {
            productDailyStockBiz.updateProductStock(orderDetail.getAmount(), orderDetail.getModelCode(), endorseStartDate, endorseEndDate, null);
            productDailyStockBiz.updateProductStock(0 - orderDetail.getAmount(), orderDetail.getModelCode(), orderDetail.getStartDate(), orderDetail.getStartDate(), null);
        }
        // 更新价格码库存，不管是审核后还是审核前都是更新库存
        productDailyStockBiz.updateRatecodeStock(orderDetail.getAmount(), ratecode.getRateCode(), endorseStartDate, endorseEndDate, null);
        productDailyStockBiz.updateRatecodeStock(0 - orderDetail.getAmount(), ratecode.getRateCode(), orderDetail.getStartDate(), orderDetail.getStartDate(), null);
        // 更新游玩时间
        orderDetail.setStartDate(endorseStartDate);
        orderDetail.setEndDate(endorseEndDate);
        orderDetailBiz.update(orderDetail);

        // 2.1.2超期订单时间更新为退订规则超期时间
        RuleSold ruleSoldCheck = (RuleSold) ruleProductBiz.getRuleByCode(ratecode.getRuleSoldCode());
        AssertUtil.notNull(ruleSoldCheck, "售后规则无效。");
        // With overdue checking on, the type "1" operate record moves to the rule's check time
        // only when the header start time is before it. That start time comes from the header, not
        // from the updated detail, and a type "1" record must exist for the order.
        if (StringUtils.equals(ruleSoldCheck.getIsOverDueCheck(), SysParamEnum.BASE_STATUS_TRUE.getKey())) {

            Date checkTime = orderInfoBiz.getCheckTime(orderInfo, ruleSoldCheck);
            OrderOperate oo = orderOperateBiz.getByOrderNoAndOptype(orderInfo.getOrderNo(), "1");
            if (checkTime != null && orderInfo.getStartTime().before(checkTime)) {
                oo.setOperateTime(checkTime);
                orderOperateBiz.update(oo);
            }
        }

        // 生成订单操作日志
        orderOptLogBiz.saveOrderOptLog("系统改签成功。", orderInfo, null, "游玩时间改签为：" + DateUtil.format(orderDetail.getStartDate(),"yyyy-MM-dd") + "。", onlineUser.getId());

    }

    /**
     * 普通门票不相同的天数类型
     */
    public String getDayEnumByParams(String langType, String orderFlag, String sessionType) {
        // Returns an empty string for any order flag not matched below.
        String sessionDayEnum = "";
        // Session type 1 wins over the other checks; LOTS_C and WINDOW also send session type 3 to
        // Chinese stock. Example: LOTS_C with session type 3 and a foreign language gives
        // CHINESE_STOCK.
        if (OrderFlagEnum.LOTS_C.getKey().equals(orderFlag)) {
            if (SessionTypeEnum.SESSION_TYPE_1.getKey().equals(sessionType)) {
                sessionDayEnum = SessionDayEnum.YJ_WEB_STOCK.getKey();
            } else if (SessionTypeEnum.SESSION_TYPE_3.getKey().equals(sessionType)) {
                sessionDayEnum = SessionDayEnum.CHINESE_STOCK.getKey();
            } else if (LangTypeEnum.LANG_TYPE_1.getKey().equals(langType)) {
                sessionDayEnum = SessionDayEnum.CHINESE_STOCK.getKey();
            } else {
                sessionDayEnum = SessionDayEnum.FOREIGN_STOCK.getKey();
            }
        } else if (OrderFlagEnum.WINDOW.getKey().equals(orderFlag)) {
            if (SessionTypeEnum.SESSION_TYPE_1.getKey().equals(sessionType)) {
                sessionDayEnum = SessionDayEnum.YJ_WINDOWS_STOCK.getKey();
            } else if (SessionTypeEnum.SESSION_TYPE_3.getKey().equals(sessionType)) {
                sessionDayEnum = SessionDayEnum.CHINESE_STOCK.getKey();
            } else if (LangTypeEnum.LANG_TYPE_1.getKey().equals(langType)) {
                sessionDayEnum = SessionDayEnum.CHINESE_STOCK.getKey();
            } else {
                sessionDayEnum = SessionDayEnum.FOREIGN_STOCK.getKey();
            }
        } else if (OrderFlagEnum.LOTS_B.getKey().equals(orderFlag)) {
            if (SessionTypeEnum.SESSION_TYPE_1.getKey().equals(sessionType)) {
                sessionDayEnum = SessionDayEnum.YJ_WEB_STOCK.getKey();
            } else if (LangTypeEnum.LANG_TYPE_1.getKey().equals(langType)) {
                sessionDayEnum = SessionDayEnum.CHINESE_STOCK.getKey();
            } else {
                sessionDayEnum = SessionDayEnum.FOREIGN_STOCK.getKey();
            }
        } else if (OrderFlagEnum.MACHINE.getKey().equals(orderFlag)) {
            if (SessionTypeEnum.SESSION_TYPE_1.getKey().equals(sessionType)) {
                sessionDayEnum = SessionDayEnum.YJ_ZZJ_STOCK.getKey();
            } else if (LangTypeEnum.LANG_TYPE_1.getKey().equals(langType)) {
                sessionDayEnum = SessionDayEnum.CHINESE_STOCK.getKey();
            } else {
                sessionDayEnum = SessionDayEnum.FOREIGN_STOCK.getKey();
            }
        }
        return sessionDayEnum;
    }

    /**
     * Fields of an interface are implicitly public static final, so these are constant strings.
     */
    public interface sessiontype {
        String SESSIONTYPE_0 = "0";
        String SESSIONTYPE_1 = "1";
        String SESSIONTYPE_2 = "2";
    }

}
