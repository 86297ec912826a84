/*
 * Handles payment completion for B2B ticket orders. Inside one transaction that rolls back on any
 * exception, payNotice loads every OrderInfo tied to the pay order number. It sends VIP-account
 * orders to vipPay and agent-account orders to touristPay. For agent orders it then queues an SMS
 * through RabbitMQ when a link mobile is set and inserts an email notify row. Apart from
 * replace-ticket orders, both pay methods mark the order and its details as waiting for check,
 * insert one OrderCheck per detail, save a payment flow built by getTicketFlow and delete the
 * pending pay-overdue task.
 */
package com.belvenix.order.service.impl;

import com.belvenix.common.enums.RealNameCheckedTypeEnum;
import com.belvenix.common.enums.msg.MsgEnum;
import com.belvenix.common.enums.msg.MsgTemplateEnum;
import com.belvenix.common.enums.msg.OrderMsgEnum;
import com.belvenix.common.enums.order.CheckTypeEnum;
import com.belvenix.common.enums.order.OrderAccountTypeEnum;
import com.belvenix.common.enums.order.OrderCheckStatusEnum;
import com.belvenix.common.enums.order.OrderStatusEnum;
import com.belvenix.common.enums.order.PrintFlagEnum;
import com.belvenix.common.enums.pay.PayBussinessTypeEnum;
import com.belvenix.common.enums.pay.PayStatusEnum;
import com.belvenix.common.enums.pay.PayTypeEnum;
import com.belvenix.common.enums.pay.TransTypeEnum;
import com.belvenix.common.enums.product.ProductEnum;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.dto.msg.MsgSendDto;
import com.belvenix.mq.sender.RabbitMsgSender;
import com.belvenix.order.biz.OrderChangeLogBiz;
import com.belvenix.order.biz.OrderCheckBiz;
import com.belvenix.order.biz.OrderDetailBiz;
import com.belvenix.order.biz.OrderDetailModelBiz;
import com.belvenix.order.biz.OrderInfoBiz;
import com.belvenix.order.biz.OrderOperateBiz;
import com.belvenix.order.biz.OrderOptLogBiz;
import com.belvenix.order.entity.OrderChangeLog;
import com.belvenix.order.entity.OrderCheck;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderDetailModel;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.OrderOperate;
import com.belvenix.order.entity.PayOrderDO;
import com.belvenix.order.service.PayNotifyService;
import com.belvenix.pay.api.PayService;
import com.belvenix.pwb.biz.FlowOrderInfoBiz;
import com.belvenix.pwb.entity.FlowOrderInfo;
import com.belvenix.sys.msg.biz.SysNotifyQueueBiz;
import com.belvenix.sys.msg.entity.SysNotifyQueue;
import com.belvenix.usercenter.biz.TravelInfoBiz;
import com.belvenix.usercenter.entity.TravelInfo;
import com.xiaoleilu.hutool.date.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 *B2B预订成功接口
 */
@Service
public class B2bOrderPayNotifyImpl implements PayNotifyService {

    private static final  Logger  log  = LoggerFactory.getLogger(B2bOrderPayNotifyImpl.class);

    @Autowired
    private OrderInfoBiz orderInfoBiz;
    @Autowired
    private OrderOptLogBiz orderOptLogBiz;
    @Autowired
    private RabbitMsgSender rabbitMsgSender;
    @Autowired
    private SysNotifyQueueBiz sysNotifyQueueBiz;
    @Autowired
    private PayService payService ;
    @Autowired
    private OrderDetailBiz orderDetailBiz;
    @Autowired
    private OrderDetailModelBiz orderDetailModelBiz;
    @Autowired
    private FlowOrderInfoBiz flowOrderInfoBiz;
    @Autowired
    private OrderCheckBiz orderCheckBiz;
    @Autowired
    private OrderOperateBiz orderOperateBiz;
    @Autowired
    private OrderChangeLogBiz orderChangeLogBiz;
    @Autowired
    private TravelInfoBiz travelInfoBiz;

    @Override
    public  String getName(){
        return PayBussinessTypeEnum.B2B_ORDER_PAY.getKey();
    }

    @Override
    @Transactional(rollbackFor=Exception.class)
    public void payNotice(PayOrderDO payOrderDO) {
        log.info("旅行社预订成功处理开始，支付订单号{}",payOrderDO.getPayOrderNo());
        List<OrderInfo> orderInfos  = orderInfoBiz.getOrderInfoByPayOrderNo(payOrderDO.getPayOrderNo());

        // Orders are handled one by one by account type. An order that is neither VIP nor AGENT
        // makes the method return at once. Later orders in the list are then not processed, while
        // the changes to earlier ones still commit.
        for (OrderInfo orderInfo : orderInfos) {
            if (orderInfo.getAccountType().equals(OrderAccountTypeEnum.VIP.getKey())){
                vipPay(orderInfo,payOrderDO);
            }
            else if(orderInfo.getAccountType().equals(OrderAccountTypeEnum.AGENT.getKey())){
                touristPay(orderInfo,payOrderDO);
                if (orderInfo.getLinkMobile()!= null && !"".equals(orderInfo.getLinkMobile())){
                    log.info("进入不同步订单发送短信方法3");
                    MsgSendDto msgSendDto = new MsgSendDto();
                    msgSendDto.setMobile(orderInfo.getLinkMobile());
                    msgSendDto.setDelay(false);
                    msgSendDto.setStatus(MsgEnum.SMS.getValue());

                    // The order's info text is replaced for the message only, giving
                    // "A类票,<info>,参观日期:<start time as yyyy-MM-dd HH:mm>语种：", because the message
                    // object carries the whole OrderInfo.
                    String piaoxing = "A类票";
                    // Keeps the original text so it can be put back once the message has been
                    // handed to the sender.
                    String orderInfoStr = orderInfo.getOrderInfo();
                    orderInfo.setOrderInfo(piaoxing + "," +
                                           orderInfo.getOrderInfo() + "," + "参观日期:" +
                                           DateUtil.format(orderInfo.getStartTime(),"yyyy-MM-dd HH:mm") +
                                           "语种："  );


                    msgSendDto.setObj(orderInfo);
                    msgSendDto.setOrderId(orderInfo.getId());
                    msgSendDto.setTemplateCode(MsgTemplateEnum.SmsEnum.AGENT_PRE_ORDER.getValue());
                    msgSendDto.setMsgType(MsgTemplateEnum.SMS.getValue());
                    rabbitMsgSender.sendMessage(msgSendDto);
                    log.info("组装完成订单发送短信方法");

                    // The text is restored before the operation log is saved, so the log records
                    // the order's own info rather than the composed SMS text.
                    orderInfo.setOrderInfo(orderInfoStr);
                    orderOptLogBiz.saveOrderOptLogNew("发送短信成功", orderInfo,null, "订单" + orderInfo.getOrderNo() + "短信发送成功", orderInfo.getBuyerId(), true );
                }

                //保存订票邮件地址
                TravelInfo travelInfo = travelInfoBiz.getByUserinfoId(orderInfo.getBuyerId());
                // The address comes from the buyer's TravelInfo mail, so a buyer without
                // TravelInfo throws here and rolls back the whole notice. The row is inserted with
                // send count 1, status "200" and first and send times set to now.
                SysNotifyQueue notify = new SysNotifyQueue();
                notify.setAddress(travelInfo.getLinkmanMail());
                notify.setContent("预订成功发送邮件");
                notify.setFirstTime(new Date());
                notify.setNotifyType(MsgEnum.EMAIL.getValue());
                notify.setBnsNotifyType(OrderMsgEnum.BNS_TYPE_BUY.getValue());
                notify.setSendNum(1l);
                notify.setOrderId(orderInfo.getId());
                notify.setSendStatus("200");
                notify.setSendTime(new Date());
                notify.setTitle("订票成功");
                sysNotifyQueueBiz.insert(notify);
                log.info("进入订单发送邮件轨迹记录");

            }else {
                return;
            }
        }
    }

    /**
     * vip支付成功处理
     * @param orderInfo
     * @param payOrderDO
     */
    public  void vipPay(OrderInfo orderInfo,PayOrderDO payOrderDO){
        // None of the setters below reach the database until orderInfoBiz.update at the end of the
        // method.
        log.info("vip预订成功处理开始，支付订单号{}",payOrderDO.getPayOrderNo());
        // 处理快照信息
        orderInfo.setPayTime(payOrderDO.getPayTime());
        orderInfo.setPayType(payOrderDO.getPayType());

        //处理订单信息
        orderInfo.setCheckStatus(OrderCheckStatusEnum.WAIT_CHECK.getKey());
        orderInfo.setOrderStatus(OrderStatusEnum.ORDER_SUCCESS.getKey());

        //设置第三方支付公司
        orderInfo.setPayTypeView(payOrderDO.getPayTypeView());

        // Every detail gets an OrderCheck row and is moved to WAIT_CHECK; each detail is written
        // on its own. An empty detail list writes nothing.
        List<OrderDetail> details = orderDetailBiz.listByOrderNo(orderInfo.getOrderNo());
        details.forEach(detail -> {
            orderCheckBiz.insert(new OrderCheck(detail.getId(), detail.getOrderDetailNo(),
                    detail.getOrderNo(), detail.getAmount(), 0l, "0",
                    detail.getOrderType()));

            //处理子订单核销状态
            detail.setCheckStatus(OrderCheckStatusEnum.WAIT_CHECK.getKey());
            orderDetailBiz.update(detail);
        });
        //保存订单流水信息
        Map<String, String> transMap = orderInfoBiz.getTransNoByNo(payOrderDO.getPayOrderNo());
        // The transNo looked up by pay order number is used only for non-cash pay types (see
        // getTicketFlow).
        FlowOrderInfo flowInfo = getTicketFlow(orderInfo, transMap.get("transNo"));
        flowOrderInfoBiz.saveFlowInfo(flowInfo);

        //删除订单过期任务
        orderOperateBiz.deletePayOverdueOrder(orderInfo.getOrderNo());

        // The log, check rows, detail updates, flow and task deletion are all written before the
        // paid check. Because payNotice is transactional with rollbackFor Exception, the
        // BusinessException below rolls them back together.
        orderOptLogBiz.saveOrderOptLogNew("支付成功",orderInfo,null,"订单"+orderInfo.getOrderNo()+"支付成功",orderInfo.getBuyerId(),false);
        // Guards against a repeated notice: an order already PAID fails the whole notice.
        // Otherwise PAID is set and the order is written once, with every field changed above.
        if(StringUtils.equals(orderInfo.getPayStatus(), PayStatusEnum.PAID.getKey())){
            log.info("订单支付状态为已支付，无需再次处理，支付订单号{}",payOrderDO.getPayOrderNo());
            throw  new BusinessException("订单支付状态为已支付，无需再次处理"+payOrderDO.getPayOrderNo());
        }
        orderInfo.setPayStatus(PayStatusEnum.PAID.getKey());
        orderInfoBiz.update(orderInfo);
    }

    /**
     * 非vip支付成功处理
     * @param orderInfo
     * @param payOrderDO
     */
    public  void touristPay(OrderInfo orderInfo,PayOrderDO payOrderDO){
        // 处理快照信息
        orderInfo.setPayTime(payOrderDO.getPayTime());
        orderInfo.setPayType(payOrderDO.getPayType());

        //处理订单信息
        orderInfo.setCheckStatus(OrderCheckStatusEnum.WAIT_CHECK.getKey());
        orderInfo.setOrderStatus(OrderStatusEnum.ORDER_SUCCESS.getKey());
        // Unlike vipPay, this path also sets the NoOutTicket print flag.
        orderInfo.setPrintFlag(PrintFlagEnum.NoOutTicket.getKey());


        //设置第三方支付公司
        orderInfo.setPayTypeView(payOrderDO.getPayTypeView());


        //该订单是换票或者补差的话
        OrderChangeLog orderChangeLog = new OrderChangeLog();
        // Queries change-log records whose new order id is this order; each one found gets the pay
        // type written into its operate type.
        orderChangeLog.setNewOrderId(orderInfo.getId());

        List<OrderChangeLog> list = orderChangeLogBiz.list(orderChangeLog);
        log.info("查询补差换票,订单记录:{}条,订单ID:{}", list.size(), orderInfo.getId());
        if (null != list && list.size() > 0) {
            for (OrderChangeLog changeLog : list) {
                changeLog.setOperateType(payOrderDO.getPayType());
                orderChangeLogBiz.update(changeLog);
            }
        }

        log.info("支付成功开始消费处理订单,更新订单成功，支付订单号{}",payOrderDO.getPayOrderNo());
        // Replace-ticket orders stop here. They are marked PAID and updated without the paid
        // guard, check rows, flow or overdue task, so a repeated notice for such an order does not
        // fail.
        if (orderInfo.getOrderType().equals(ProductEnum.Primary.REPLACETICKET.getValue())){
            //换票和补差价直接无处理结束掉
            orderInfo.setPayStatus(PayStatusEnum.PAID.getKey());
            orderInfoBiz.update(orderInfo);
            log.info("补差订单{}支付成功",orderInfo.getOrderNo());
            return;
        }

        List<OrderDetail> details = new ArrayList<>();
        details = orderDetailBiz.listByOrderNo(orderInfo.getOrderNo());
        // Same per-detail handling as vipPay: one OrderCheck row is inserted and WAIT_CHECK is set
        // for each detail.
        details.forEach(detail -> {

            orderCheckBiz.insert(new OrderCheck(detail.getId(), detail.getOrderDetailNo(),
                    detail.getOrderNo(), detail.getAmount(), 0l, "0",
                    detail.getOrderType()));

            //处理子订单核销状态
            detail.setCheckStatus(OrderCheckStatusEnum.WAIT_CHECK.getKey());
            orderDetailBiz.update(detail);
            log.info("子订单更新成功");
            log.info("------订单支付回调,子订单号-----" + detail.getOrderDetailNo());
        });

        // A model carrying only the order number, CHECKED_0 and NO_CANCEL is passed to
        // updateModelsByOrderNo, which is keyed by the order number.
        OrderDetailModel detailModel = new OrderDetailModel();

        detailModel.setChecked(RealNameCheckedTypeEnum.CHECKED_0.getKey());
        detailModel.setCheckType(CheckTypeEnum.NO_CANCEL.getKey());
        detailModel.setOrderNo(orderInfo.getOrderNo());
        orderDetailModelBiz.updateModelsByOrderNo(detailModel);


        //保存订单流水信息
        Map<String, String> transMap = orderInfoBiz.getTransNoByNo(payOrderDO.getPayOrderNo());
        // As in vipPay, the looked-up transNo matters only for non-cash pay types.
        FlowOrderInfo flowInfo = getTicketFlow(orderInfo, transMap.get("transNo"));
        flowOrderInfoBiz.saveFlowInfo(flowInfo);

        log.info("插入结算信息成功");


        //删除过期
        orderOperateBiz.deletePayOverdueOrder(orderInfo.getOrderNo());
        // After the old pending task is deleted, a new task of operate type "1" is inserted, with
        // the order's end time as its operate time.
        OrderOperate orderOperate = new OrderOperate();
        orderOperate.setOrderNo(orderInfo.getOrderNo());
        orderOperate.setOperateType("1");//支付成功
        orderOperate.setOperateTime(orderInfo.getEndTime());
        orderOperate.setRemark("订单支付成功");
        orderOperateBiz.insert(orderOperate);
        log.info("订单支付成功,新增订单过期任务{}", orderInfo.getOrderNo());

        //保存日志
        orderOptLogBiz.saveOrderOptLogNew("支付成功",orderInfo,null,"订单"+orderInfo.getOrderNo()+"支付成功",orderInfo.getBuyerId(),
                orderInfo.getAccountType().equals(OrderAccountTypeEnum.TOURIST.getKey()));
        // The last argument of the log call above is true only for TOURIST accounts. payNotice
        // sends only AGENT orders here, so on that path it is false. As in vipPay, an order
        // already PAID throws and rolls back everything written before.
        if(StringUtils.equals(orderInfo.getPayStatus(), PayStatusEnum.PAID.getKey())){
            log.info("订单支付状态为已支付，无需再次处理，支付订单号{}",payOrderDO.getPayOrderNo());
            throw  new BusinessException("订单支付状态为已支付，无需再次处理"+payOrderDO.getPayOrderNo());
        }
        orderInfo.setPayStatus(PayStatusEnum.PAID.getKey());
        orderInfoBiz.update(orderInfo);
        log.info("支付成功开始消费处理订单,日志保存成功{}",orderInfo.getPayOrderNo());

    }

    /**
     * 根据订单信息组装对应的支付流水信息
     * @param orderInfo
     * @param outTradeNo
     */
    FlowOrderInfo getTicketFlow(OrderInfo orderInfo, String outTradeNo){
        // Builds the flow without saving it. The trans number is the order's pay order number, the
        // trans sum is the final paid sum and the trans num is the order amount; all of these are
        // read from the order as set earlier in the pay methods.
        FlowOrderInfo flowOrderInfo = new FlowOrderInfo();
        flowOrderInfo.setOrderNo(orderInfo.getOrderNo());
        flowOrderInfo.setOrderId(orderInfo.getId());
        flowOrderInfo.setAccountType(orderInfo.getAccountType());
        flowOrderInfo.setOrderType(orderInfo.getOrderType());
        flowOrderInfo.setWayType(orderInfo.getWayType());
        flowOrderInfo.setPayType(orderInfo.getPayType());
        flowOrderInfo.setTransNo(orderInfo.getPayOrderNo());
        flowOrderInfo.setTransType(TransTypeEnum.PAY.getKey());
        flowOrderInfo.setTransTime(orderInfo.getPayTime());
        flowOrderInfo.setTransSum(orderInfo.getFinalPaySum());
        flowOrderInfo.setTransNum(orderInfo.getAmount());
        // For a CASH payment the branch value repeats the pay order number, so both trans fields
        // hold the same value; any other pay type stores outTradeNo, which may be null if the
        // lookup found no transNo.
        if(orderInfo.getPayType().equals(PayTypeEnum.CASH.getKey())){
            flowOrderInfo.setTransBanch(orderInfo.getPayOrderNo());
        }else {
            flowOrderInfo.setTransBanch(outTradeNo);
        }
        flowOrderInfo.setRemark(orderInfo.getRemark());
        return flowOrderInfo;
    }


}
