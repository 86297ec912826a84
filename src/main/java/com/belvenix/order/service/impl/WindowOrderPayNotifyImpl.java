/*
 * Handles the payment callback for orders sold at a window. It loads the selling pos and each
 * order under the pay order number. For each order it marks the order paid and successful, logs
 * the operation, optionally picks invoice stock, saves the barcodes, identity types and check
 * parks built from the order details, deducts invoice stock, saves a flow record and an operate
 * node, and removes the overdue entry. Qualifying orders each add a message map, and all maps go
 * to the queue only after the loop ends. The method runs in one transaction that rolls back on any
 * exception, and every failure is logged and rethrown as a BusinessException.
 */
package com.belvenix.order.service.impl;

import com.belvenix.common.enums.WayTypeEnum;
import com.belvenix.common.enums.order.OrderCheckStatusEnum;
import com.belvenix.common.enums.order.OrderStatusEnum;
import com.belvenix.common.enums.order.PrintFlagEnum;
import com.belvenix.common.enums.order.SaleTypeEnum;
import com.belvenix.common.enums.pay.CorePayTypeViewEnum;
import com.belvenix.common.enums.pay.PayBussinessTypeEnum;
import com.belvenix.common.enums.pay.PayStatusEnum;
import com.belvenix.common.enums.sysparam.SysParamEnum;
import com.belvenix.common.util.DateUtil;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.icCard.biz.TktIdentityTypeBiz;
import com.belvenix.mq.sender.RabbitWindowsPaySender;
import com.belvenix.order.biz.OrderDetailBiz;
import com.belvenix.order.biz.OrderInfoBiz;
import com.belvenix.order.biz.OrderOperateBiz;
import com.belvenix.order.biz.OrderOptLogBiz;
import com.belvenix.order.biz.TktTradeBarcodeBiz;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.PayOrderDO;
import com.belvenix.order.handler.OrderHandler;
import com.belvenix.order.handler.TicketHandler;
import com.belvenix.order.service.PayNotifyService;
import com.belvenix.pwb.biz.FlowOrderInfoBiz;
import com.belvenix.pwb.biz.TktCheckParkBiz;
import com.belvenix.pwb.biz.TktPosBiz;
import com.belvenix.pwb.biz.TktStoBillDtlBiz;
import com.belvenix.pwb.entity.FlowOrderInfo;
import com.belvenix.pwb.entity.TktPos;
import com.belvenix.pwb.entity.TktStoBillDtl;
import com.belvenix.sys.param.biz.SysParamBiz;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class WindowOrderPayNotifyImpl implements PayNotifyService {

    private static final Logger log = LoggerFactory.getLogger(WindowOrderPayNotifyImpl.class);

    @Autowired
    private RabbitWindowsPaySender rabbitWindowsPaySender;

    @Autowired
    private SysParamBiz sysParamBiz;

    @Autowired
    private OrderInfoBiz orderInfoBiz;

    @Autowired
    private OrderOptLogBiz orderOptLogBiz;

    @Autowired
    private OrderDetailBiz orderDetailBiz;

    @Autowired
    private TktTradeBarcodeBiz tktradeBarcodeBiz;

    @Autowired
    private FlowOrderInfoBiz flowOrderInfoBiz;

    @Autowired
    private OrderOperateBiz orderOperateBiz;

    @Autowired
    private TktStoBillDtlBiz tktStoBillDtlBiz;

    @Autowired
    private TicketHandler ticketHandler;

    @Autowired
    private TktIdentityTypeBiz tktIdentityTypeBiz;

    @Autowired
    private OrderHandler orderHandler;

    @Autowired
    private TktPosBiz tktPosBiz;

    @Autowired
    private TktCheckParkBiz tktCheckParkBiz;

    @Autowired
    private RedisTemplate redisTemplate;

    /**
     * Identifies this handler by the window-order pay business type key.
     */
    @Override
    public String getName() {
        return PayBussinessTypeEnum.WINDOW_ORDER_PAY.getKey();
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void payNotice(PayOrderDO payOrderDO)  {

        List<OrderInfo> orderInfos = null;
        try {
            // The external order number is used later only for the flow record, and the order info
            // JSON is passed on as the transaction number to assemblyData.
            String outTradeNo = payOrderDO.getExternalOrderNo();
            String channelProductCode = payOrderDO.getPayTypeView();
            String transNo = payOrderDO.getOrderInfoJson();
            //获取本次销售的机器
            TktPos pos = tktPosBiz.getPosByCode(payOrderDO.getPosCode());
            // A missing pos aborts the callback before any order is changed.
            if(null == pos){
                throw new BusinessException("售票窗口不存在");
            }
            log.info("查询窗口完毕当前窗口：{}",pos.getPosName());
            //要售卖的线路底下可发票
            List<TktStoBillDtl> stos = new ArrayList<>();
            // Maps are collected here and sent after the loop, so no message goes out unless every
            // order in the list was processed without an exception.
            List<HashMap<String, Object>> interflowMaps = new ArrayList<>();
            orderInfos = orderInfoBiz.getOrderInfoByPayOrderNo(payOrderDO.getPayOrderNo());
            for(OrderInfo orderInfo : orderInfos){
                log.info("查询主订单orderinfo:{}",orderInfo.getOrderNo());
                orderInfo.setPayTime(payOrderDO.getPayTime());
                // When a pay type view code is present, it is mapped through CorePayTypeViewEnum
                // to the display value, and the raw code is stored as the pay type.
                if(null != channelProductCode){
                    orderInfo.setPayTypeView(CorePayTypeViewEnum.getVaule(channelProductCode));
                    orderInfo.setPayType(channelProductCode);
                }else{
                    orderInfo.setPayTypeView(payOrderDO.getPayTypeView());
                    orderInfo.setPayType(payOrderDO.getPayType());
                }

                orderInfo.setCheckStatus(OrderCheckStatusEnum.WAIT_CHECK.getKey());
                orderInfo.setOrderStatus(OrderStatusEnum.ORDER_SUCCESS.getKey());
                //保存订单操作日志
                log.info("开始插入订单日志");
                orderOptLogBiz.saveOrderOptLogNew("支付成功", orderInfo, null, "订单" + orderInfo.getOrderNo() + "支付成功", orderInfo.getBuyerId(), false);
                //获取是否是发票系统
                String useInvoice = ticketHandler.checkParam("isUseTheInvoice", "isUseTheInvoice_T");

                // Invoice stock is selected only when three things hold: the invoice parameter is
                // on, the order came from a window or a machine, and the sale is not a hand-ticket
                // sale.
                if (SysParamEnum.BASE_STATUS_TRUE.getKey().equals(useInvoice)
                    && (WayTypeEnum.WINDOW.getKey().equals(orderInfo.getWayType()) || WayTypeEnum.MACHINE.getKey().equals(orderInfo.getWayType()))
                    && !SaleTypeEnum.HANDTICKET.getKey().equals(orderInfo.getSaleType())){

                    //获取发票所属类型
                    log.info("获取发票所属类型");
                    // The parameter picks who owns the invoice stock: the pos, the seller (operator)
                    // or the park. A null parameter throws here. Any other value fails the callback.
                    String param =  sysParamBiz.getParamValue(SysParamEnum.STO_SOURCE.getKey());
                    Long stoSourceId = null;
                    if(param.equals(SysParamEnum.STO_COURCE_POS.getKey())){
                        stoSourceId = pos.getId();
                    }else if(param.equals(SysParamEnum.STO_COURCE_SELLER.getKey()))
                    {
                        stoSourceId = orderInfo.getOperatorId();
                    }else if(param.equals(SysParamEnum.STO_COURCE_PARK.getKey()))
                    {
                        stoSourceId = pos.getParkId();
                    }else
                    {
                        throw  new BusinessException("发票操作失败，未找到发票归属");
                    }
                    // The list is declared outside the loop, so an order that skips this branch
                    // passes on the previous order's list, which is empty for the first order.
                    stos = tktStoBillDtlBiz.getStosBySell(stoSourceId,orderInfo.getAmount());
                }
                //组装电子票码
                List<OrderDetail> details = orderDetailBiz.listByOrderNo(orderInfo.getOrderNo());
                // The result holds named lists: the three saved below, the interflow details,
                // barcodes and use counts, and the pos code used for the message.
                Map<String, List> stringListMap = orderInfoBiz.assemblyData(details, orderInfo,pos,payOrderDO,transNo,stos);
                tktradeBarcodeBiz.saveBarCodes(stringListMap.get("barcodes"));
                tktIdentityTypeBiz.saves(stringListMap.get("tktIdentityTypes"));
                tktCheckParkBiz.batchSave(stringListMap.get("tktCheckParks"));
                log.info("---------------回调成功,订单来源:{}" , WayTypeEnum.getValue(orderInfo.getWayType()));
                //扣发票
                String code = ticketHandler.checkParam("isUseTheInvoice", "isUseTheInvoice_T");


                // The invoice parameter is read again, and the same three-part test is applied, so
                // stock is deducted only for orders whose stock was selected above.
                if (SysParamEnum.BASE_STATUS_TRUE.getKey().equals(code)
                        && (WayTypeEnum.WINDOW.getKey().equals(orderInfo.getWayType()) || WayTypeEnum.MACHINE.getKey().equals(orderInfo.getWayType()))
                        && !SaleTypeEnum.HANDTICKET.getKey().equals(orderInfo.getSaleType())){
                    log.info("-----------开始扣发票:{}" , orderInfo.getOrderNo());
                    // The deduction equals the number of assembled barcodes; for example, an order
                    // that yields 3 barcodes deducts 3.
                    ticketHandler.offStoStockCount(orderInfo,stringListMap.get("barcodes").size());
                    log.info("-----------扣发票成功:{}" , orderInfo.getOrderNo());
                }

                //组装流水
                FlowOrderInfo flowInfo = orderInfoBiz.getTicketFlow(orderInfo,outTradeNo);

                flowOrderInfoBiz.saveFlowInfo(flowInfo);
                //删除过期单
                orderOperateBiz.deletePayOverdueOrder(orderInfo.getOrderNo());
                //更新订单支付状态，验证订单是否已支付
                if(StringUtils.equals(orderInfo.getPayStatus(), PayStatusEnum.PAID.getKey())){
                    throw new BusinessException("回调失败,订单" + orderInfo.getOrderNo() + "已支付成功") ;
                }else {
                    // Setting the order to paid and its print flag, then updating the order, is
                    // the step that records the payment on the order row.
                    orderInfo.setPayStatus(PayStatusEnum.PAID.getKey());
                    orderInfo.setPrintFlag(PrintFlagEnum.GetOutTicket.getKey());
                    orderInfoBiz.update(orderInfo);
                    //保存订单节点
                    orderHandler.saveOrderOperate(orderInfo.getOrderNo(), "1",orderInfo.getEndTime());
                    log.info("进入下单发送mq前");
                    log.info(String.valueOf(stringListMap.get("orderDetailsInterflow")));
                    log.info(orderInfo.getTeamType());
                    log.info(orderInfo.getSaleType());
                    //判断是否是门票销售
                    if(null!=stringListMap.get("orderDetailsInterflow")&&stringListMap.get("orderDetailsInterflow").size()>0&&orderInfo.getTeamType().equals("0")&&orderInfo.getSaleType().equals("0")){
                        //发送门票下单mq消息
                        log.info("进入门票下单mq发送进入---");
                        HashMap<String, Object> interflowMap = new HashMap<>();
                        interflowMap.put("orderNo", orderInfo.getOrderNo());
                        interflowMap.put("travelDate", DateUtil.format(orderInfo.getStartTime(), "yyyy-MM-dd"));
                        interflowMap.put("barcodes", stringListMap.get("barcodesInterflow"));
                        List<OrderDetail> orderDetails= stringListMap.get("orderDetailsInterflow");
                        // The amount is the sum of the interflow detail amounts; for example,
                        // details of 2 and 3 give 5.
                        interflowMap.put("amount", orderDetails.stream().mapToLong(item->item.getAmount()).sum());
                        interflowMap.put("useCounts",stringListMap.get("userCountInterflow") );
                        interflowMap.put("accountType",orderInfo.getAccountType() );
                        interflowMap.put("posCode",stringListMap.get("posCode"));
                        interflowMaps.add(interflowMap);
                    }
                }
            }
            for (HashMap<String, Object> interflowMap : interflowMaps) {
                rabbitWindowsPaySender.sendWindowsPayMessage(interflowMap);
                log.info("进入门票下单mq发送成功---");
            }

        }catch (Exception e){

            // The stack trace is rendered to a string so the log keeps the full trace, while the
            // rethrown exception carries only the original message and not its cause.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            e.printStackTrace(new PrintStream(baos));
            String exception = baos.toString();
            log.error("抛出错误:"+exception);
            throw new BusinessException("订单支付通知处理失败" + e.getMessage());
        }

    }
}
