/*
 * Runs scheduled order tasks stored as OrderOperate rows, keyed by order number and an operate
 * type code, and returns stock when orders are cancelled or refunded. Batch methods fetch due
 * tasks through the mapper and pass each one to a per-order handler. Payment-expiry tasks are
 * handled in this class. Check-expiry tasks go to OrderOperateTransationBiz, which closes the
 * order and deletes the task. The stock-return methods walk order details or refunded barcodes,
 * choose the stock store by product type and add the amounts back, and most branches log a failure
 * rather than stop.
 */
package com.belvenix.order.biz;

import com.belvenix.admin.biz.UserDetailBiz;
import com.belvenix.admin.entity.UserDetail;
import com.belvenix.common.enums.msg.MsgEnum;
import com.belvenix.common.enums.order.RefundStatusEnum;
import com.belvenix.common.enums.product.ProductEnum;
import com.belvenix.common.enums.product.StockLockStatusEnums;
import com.belvenix.common.enums.sysparam.SysParamEnum;
import com.belvenix.common.util.DateUtil;
import com.belvenix.core.biz.BaseBiz;
import com.belvenix.core.entity.Entity;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.dto.msg.MsgSendDto;
import com.belvenix.mq.sender.RabbitMsgSender;
import com.belvenix.order.dao.OrderOperateMapper;
import com.belvenix.order.entity.ExceptionOrder;
import com.belvenix.order.entity.LecturerOrder;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.OrderOperate;
import com.belvenix.product.dailystock.biz.RouteDailyStockBiz;
import com.belvenix.product.dailystock.entity.RouteDailyStock;
import com.belvenix.product.lecturer.biz.LecturerInfoBiz;
import com.belvenix.product.lecturer.entity.LecturerInfo;
import com.belvenix.product.shop.biz.ShopMdseBiz;
import com.belvenix.product.skipark.biz.SkiParkTicketBiz;
import com.belvenix.product.skipark.entity.SkiParkTicket;
import com.belvenix.product.tktstock.biz.TktStockDayBiz;
import com.belvenix.product.tktstock.entity.TktStockDay;
import com.belvenix.pwb.biz.TktTicketModelBiz;
import com.belvenix.pwb.entity.TktTicketModel;
import com.belvenix.pwb.entity.TktTradeBarcode;
import com.belvenix.ratecode.biz.ProductDailyStockBiz;
import com.xiaoleilu.hutool.util.CollectionUtil;
import com.xiaoleilu.hutool.util.StrUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class OrderOperateBiz extends BaseBiz<OrderOperateMapper, OrderOperate, Long> {
    private static final Logger log = LoggerFactory.getLogger(OrderOperateBiz.class);
    private static final Logger logger = LoggerFactory.getLogger(OrderOperateBiz.class);
    
    @Autowired
    private OrderInfoBiz orderInfoBiz;
    @Autowired
    private ProductDailyStockBiz productDailyStockBiz;
    @Autowired
    private RouteDailyStockBiz routeDailyStockBiz;
    @Autowired
    private OrderOptLogBiz orderOptLogBiz;
    @Autowired
    private ExceptionOrderBiz exceptionOrderBiz;
    @Autowired
    private ShopMdseBiz shopMdseBiz;
    @Autowired
    private OrderOperateTransationBiz orderOperateTransationBiz;
    @Autowired
    private SkiParkTicketBiz skiParkTicketBiz;
    @Autowired
    private UserDetailBiz userDetailBiz;
    @Autowired
    private RabbitMsgSender rabbitMsgSender;
    @Autowired
    private LecturerOrderBiz lecturerOrderBiz;
    @Autowired
    private TktStockDayBiz tktStockDayBiz;
    @Autowired
    private LecturerInfoBiz lecturerInfoBiz;
    @Autowired
    private TktTicketModelBiz tktTicketModelBiz;
    @Autowired
    private TktTradeBarcodeBiz tktTradeBarcodeBiz;

    
    /**
     * 删除支付过期任务
     *
     * @param orderNo 订单编号
     */
    public void deletePayOverdueOrder(String orderNo) {
        // A blank order number is rejected before any lookup. This throw is outside the try, so it
        // reaches the caller.
        if (StringUtils.isBlank(orderNo)) {
            throw new BusinessException("订单无效。");
        }
        OrderOperate entity = new OrderOperate();
        entity.setOrderNo(orderNo);
        // Type "0" is the code that the payment-expiry methods in this class use for their task
        // row.
        entity.setOperateType("0");
        try {
            // Every matching row is removed, so duplicate type-0 rows for the same order are
            // cleared together.
            List<OrderOperate> operates = this.list(entity);
            if (null == operates || operates.size() <= 0) {
                log.info("过期任务重复执行{}", orderNo);
                // This throw is inside the try and is caught just below, where it is only printed,
                // so callers get a normal return whether or not a task existed.
                throw new BusinessException("过期任务重复执行");
            }
            for (OrderOperate orderOperate : operates) {
                delete(orderOperate);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 删除操作类型为13的任务
     *
     * @param orderNo 订单编号
     */
    public void deleteBt24OverdueOrder(String orderNo) {
        if (StringUtils.isBlank(orderNo)) {
            throw new BusinessException("订单无效。");
        }
        OrderOperate entity = new OrderOperate();
        entity.setOrderNo(orderNo);
        entity.setOperateType("13");
        try {
            // Looks up a single type "13" row for the order. When none exists, nothing is deleted.
            OrderOperate orderOperate = this.selectOne(entity);
            if (null != orderOperate) {
                delete(orderOperate);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 支付过期任务报错时短信通知管理员并删除该任务
     *
     * @param order 订单
     */
    public void delayPayOverdueOrder(OrderInfo order) {
        if (StringUtils.isBlank(order.getOrderNo())) {
            throw new BusinessException("订单无效。");
        }
        OrderOperate entity = new OrderOperate();
        entity.setOrderNo(order.getOrderNo());
        entity.setOperateType("0");
        try {
            OrderOperate orderOperate = this.selectOne(entity);
            // The admin contact is read from the user detail with id 0. If that user or its mobile
            // is missing, neither the SMS nor the delete happens and the task row stays.
            UserDetail adminUser = userDetailBiz.get(0L);
    
            if (null != orderOperate && adminUser != null && StrUtil.isNotEmpty(adminUser.getMobile())) {
                MsgSendDto msgSendDto = new MsgSendDto();
                // The message goes out at once as an SMS through the RabbitMQ sender, under login
                // id 0 and corp code "-1".
                msgSendDto.setDelay(false);
                msgSendDto.setCorpCode("-1");
                msgSendDto.setLoginId(0L);
                msgSendDto.setMobile(adminUser.getMobile());
                msgSendDto.setMsgType(MsgEnum.SMS.getValue());
                msgSendDto.setObj("示例景区订单支付过期任务报错，请查看订单号：" + order.getOrderNo());
                rabbitMsgSender.sendMessage(msgSendDto);
                // The delete comes after the send. If sendMessage throws, the task is kept and the
                // error is rethrown below as a BusinessException.
                delete(orderOperate);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new BusinessException(e.getMessage());
        }
    }
    
    
    public List<OrderOperate> listPayOverdue()
    {
        // Returns the rows chosen by the mapper's listPayOverdue query.
        return mapper.listPayOverdue();
    }
    
    /**
     * 列出所有已经到有效期的订单
     */
    public List<OrderOperate> listCheckOverdue()
    {
        return mapper.listCheckOverdue();
    }
    
    /**
     * 取消所有过期支付订单
     */
    public void updatePayOverdueOrder() {
        // Errors raised while an order is processed are caught inside updatePayOverdueTran, whose
        // finally deletes the task either way.
        List<OrderOperate> list = mapper.listPayOverdue();
        if (CollectionUtil.isNotEmpty(list)) {
            for (OrderOperate orderOperate : list) {
                logger.info("订单号："+orderOperate.getOrderNo()+"支付过期任务开始！");
                this.updatePayOverdueTran(orderOperate);
                logger.info("订单号："+orderOperate.getOrderNo()+"支付过期任务结束！");
            }
        }
    }
    
    
    /**
     * Runs each due check-expiry task through the transactional handler and collects the orders it
     * returns, including orders that were already finished. A failing task is logged and skipped.
     * Its row is deleted only at the end of the handler, so the row remains for a later run.
     */
    public List<OrderInfo> updateCheckOverdueOrder() {
        List<OrderOperate> list = mapper.listCheckOverdue();
        List<OrderInfo> orders = new ArrayList<>();
        if (CollectionUtil.isNotEmpty(list)) {
            for (OrderOperate orderOperate : list) {
                try {
                    logger.info("订单号："+orderOperate.getOrderNo()+"检票过期任务开始！");
                    OrderInfo orderInfo = orderOperateTransationBiz.updateCheckOverdueOrderTran(orderOperate);
                    logger.info("订单号："+orderOperate.getOrderNo()+"检票过期任务结束！");
                    orders.add(orderInfo);
                } catch (Exception e) {
                    logger.info("订单号："+orderOperate.getOrderNo()+"出现异常,原因:"+e.getMessage());
                }
            }
        }
        return orders;
    }
    
    @Transactional
    public void updatePayOverdueTran(OrderOperate orderOperate){
        // The order lookup sits before the try. If it throws, the finally below is not reached, so
        // the task is not deleted and the exception propagates.
        OrderInfo orderInfo = orderInfoBiz.getByOrderNo(orderOperate.getOrderNo());
        try {
            //处理支付过期订单
            String msg = orderInfoBiz.doPayOverdueOrder(orderInfo);
            //记录订单操作日志
            orderOptLogBiz.saveOrderOptLog(msg, orderInfo, null, msg, null);
        }catch (Exception e1) {
            //发送异常订单消息
            ExceptionOrder exceptionOrder = new ExceptionOrder();
            // The exception record is keyed by the order's id, so this needs the order loaded
            // above.
            exceptionOrder.setOrderId(orderInfo.getId().toString());
            exceptionOrder.setRemark("订单任务异常"+e1.getMessage());
            exceptionOrderBiz.sendMessage(exceptionOrder);
            e1.printStackTrace();
        }finally {
            // The task is removed whether processing succeeded or failed, so a failed order is not
            // picked up again by the next run. The exception message sent above is then its
            // record.
            delete(orderOperate);
        }
    }
    
    /**
     * 根据订单编号和操作类型查找任务
     * @param orderNo 订单编号
     * @param operateType 操作类型
     * @return orderOperate 任务
     */
    public OrderOperate getByOrderNoAndOptype(String orderNo, String operateType) {
        OrderOperate orderOperate = new OrderOperate();
        orderOperate.setOrderNo(orderNo);
        orderOperate.setOperateType(operateType);
        // selectOne matches on both the order number and the operate type set on the probe.
        return this.selectOne(orderOperate);
    }
    
    
    /**
     * 还原库存
     */
    public void cancelOrderStock(OrderInfo orderInfo, List<OrderDetail> details) {
        // Each detail takes the first branch that matches. Route is tested on the order type.
        // Room, repast, park ticket, ski ticket and merchandise are tested on the model type.
        // Anything else goes to the daily product stock.
        if (CollectionUtil.isNotEmpty(details)) {
            details.forEach(orderDetail -> {
                //线路库存
                if (StringUtils.equals(orderDetail.getOrderType(), ProductEnum.Primary.ROUTE.getValue())) {
                    try {
                        // Every day from the start date to the end date (inclusive), as taken at
                        // order time, is restored. A day with no stock row for the route is skipped.
                        Date endDay = DateUtil.getStartDate(orderDetail.getEndDate());
                        for (Date day = DateUtil.getStartDate(orderDetail.getStartDate()); !day.after(endDay); day = DateUtil.addDay(day, 1)) {
                            RouteDailyStock stock = routeDailyStockBiz.getByRouteDate(orderDetail.getModelDependId(), day);
                            if (stock != null) {
                                // Each day in the range gets the full detail amount back. For
                                // example, amount 2 over three days adds 2 to each of the three
                                // day rows.
                                stock.setLeftNum(stock.getLeftNum() + orderDetail.getAmount());
                                routeDailyStockBiz.update(stock);
                            }
                        }
                    } catch (Exception e) {
                        logger.error(String.format("修改%s库存失败，错误原因：%s。", orderDetail.getOrderType(), e.getMessage()));
                    }
                }
                //酒店房间
                else if (StringUtils.equals(orderDetail.getModelType(), ProductEnum.Second.ROOM.getValue())) {
                    try {
                        // The amount is sent negated, e.g. amount 3 becomes -3. The room is
                        // restored for every night from the start date to the day before
                        // checkout, as taken at order time, with the cancel lock status.
                        productDailyStockBiz.updateProductStock(0 - orderDetail.getAmount(), orderDetail.getModelCode(),
                                orderDetail.getStartDate(), DateUtil.preDate(orderDetail.getEndDate()), null, StockLockStatusEnums.CACNEL);
                    } catch (Exception e) {
                        logger.error(String.format("修改%s库存失败，错误原因：%s。", orderDetail.getModelCode(), e.getMessage()));
                    }
                }
                //餐饮
                else if (StringUtils.equals(orderDetail.getModelType(), ProductEnum.Second.HOTEL_REPAST.getValue())) {
                    try {
                        // Unlike rooms, repast stock is returned over the full start-to-end range,
                        // with no lock status argument.
                        productDailyStockBiz.updateProductStock(0 - orderDetail.getAmount(), orderDetail.getModelCode(),
                                orderDetail.getStartDate(), orderDetail.getEndDate(), null);
                    } catch (Exception e) {
                        logger.error(String.format("修改%s库存失败，错误原因：%s。", orderDetail.getModelCode(), e.getMessage()));
                    }
                }
                //门票
                else if (StringUtils.equals(orderDetail.getModelType(), ProductEnum.Primary.PARK.getValue())) {
                    // 查询票型的库存控制状态
                    TktTicketModel tktTicketModel = tktTicketModelBiz.get(orderDetail.getRateId());
                    // 是否控制库存
                    if (SysParamEnum.BASE_STATUS_TRUE.getKey().equals(tktTicketModel.getStockFlag())){
                        Long modelId = tktTicketModel.getModelId();
                        // Park stock is returned to the order's start time rather than the
                        // detail's dates. This branch has no try, so an exception here leaves the
                        // forEach, and the remaining details and the lecturer stock step are not
                        // processed.
                        tktStockDayBiz.returnDayStock(modelId, orderDetail.getAmount(), orderInfo.getStartTime());
                    }
                }
                else if (StringUtils.equals(orderDetail.getModelType(), ProductEnum.Second.SKITICKET.getValue())) {
                    SkiParkTicket ticket = skiParkTicketBiz.get(orderDetail.getModelId());
                }
                //商品
                else if (StringUtils.equals(orderDetail.getModelType(), ProductEnum.Second.MDSE.value())) {
                    // Merchandise stock is updated with the positive amount, whereas
                    // updateProductStock receives negated amounts.
                    shopMdseBiz.updateStock(orderDetail.getModelCode(), orderDetail.getAmount());
                }
                //其余库存
                else {
                    try {
                        // Any other model type goes to the daily product stock with the negated
                        // amount over the detail's full date range.
                        productDailyStockBiz.updateProductStock(0 - orderDetail.getAmount(), orderDetail.getModelCode(),
                                orderDetail.getStartDate(), orderDetail.getEndDate(), null);
                    } catch (Exception e) {
                        logger.error(String.format("修改%s库存失败，错误原因：%s。", orderDetail.getModelCode(), e.getMessage()));
                    }
                }
            });
        }
        
        //还原讲解员库存
        LecturerOrder lecturerOrder = new LecturerOrder();
        // Lecturer bookings are found by order number, separately from the details, so this step
        // runs even when details is null or empty.
        lecturerOrder.setOrderNo(orderInfo.getOrderNo());
        List<LecturerOrder> list = lecturerOrderBiz.list(lecturerOrder);
        if (CollectionUtil.isNotEmpty(list)) {
            // One try wraps the whole loop, so the first lecturer that fails stops the rest.
            try {
                for (LecturerOrder order : list) {
                    LecturerInfo lecturerInfo = lecturerInfoBiz.get(order.getLecturerId());
                    // Only lecturers whose stock flag is "T" hold day stock. Each such booking
                    // returns exactly one unit.
                    if ("T".equals(lecturerInfo.getStockFlag())) {
                        TktStockDay tktStockDay = new TktStockDay();
                        tktStockDay.setModelId(lecturerInfo.getModelId());
                        // The stock day is the day the lecturer was booked for, the order's start
                        // time, as when the stock was taken.
                        tktStockDay.setDay(orderInfo.getStartTime());
                        List<TktStockDay> tktStockDays = tktStockDayBiz.list(tktStockDay);
                        if (CollectionUtil.isNotEmpty(tktStockDays)) {
                            // Only the first matching stock day is adjusted: left stock goes up by
                            // one and used stock goes down by one. For example, left 4 and used 6
                            // become 5 and 5.
                            TktStockDay returnTktStockDay = tktStockDays.get(0);
                            returnTktStockDay.setLeftStock(returnTktStockDay.getLeftStock() + 1);
                            returnTktStockDay.setUseStock(returnTktStockDay.getUseStock() - 1);
                            tktStockDayBiz.update(returnTktStockDay);
                        }
                    }
                }
            } catch (Exception e) {
                logger.error(String.format("修改%s库存失败，错误原因：%s。", "讲解员", e.getMessage()));
            }
            
        }
    }
    
    /**
     * 还原申请退款订单库存
     */
    public void returnOrderStock(OrderInfo orderInfo, List<String> barcodes, List<String> lecturerOrders){
        // Each refunded barcode returns its ticket count to the day stock of its ticket model on
        // the order's start time, but only when stock control is on for that ticket model.
        if (CollectionUtil.isNotEmpty(barcodes)) {
           barcodes.forEach(barcode -> {
               // The barcode lookup sits outside the try. Inside the try, a failure is logged with
               // the barcode's rate code and the loop moves on to the next barcode.
               TktTradeBarcode tktTradeBarcode = tktTradeBarcodeBiz.getByBarcode(barcode);
               try{
                   TktTicketModel tktTicketModel = tktTicketModelBiz.get(tktTradeBarcode.getTicketId());
                   if (SysParamEnum.BASE_STATUS_TRUE.getKey().equals(tktTicketModel.getStockFlag())){
                       Long modelId = tktTicketModel.getModelId();
                       tktStockDayBiz.returnDayStock(modelId, tktTradeBarcode.getTicketNoCount(), orderInfo.getStartTime());
                   }
               } catch (Exception e) {
                   logger.error(String.format("修改%s库存失败，错误原因：%s。", tktTradeBarcode.getRateCode(), e.getMessage()));
               }
           });
        }
        //还原讲解员库存
        if (CollectionUtil.isNotEmpty(lecturerOrders)) {
            try {
                for (String lecturerOrderId : lecturerOrders) {
                    // Ids arrive as strings and are parsed here. A non-numeric id throws
                    // NumberFormatException, which the catch below logs, and the remaining ids are
                    // skipped.
                    LecturerOrder order = lecturerOrderBiz.get(Long.parseLong(lecturerOrderId));
                    LecturerOrder lecturerOrder = lecturerOrderBiz.get(order.getId());
                    // The booking's refund status is set to status 2 and saved before its stock is
                    // returned.
                    lecturerOrder.setRefundStatus(Long.parseLong(RefundStatusEnum.REFUND_ORDER_STATUS_2.getKey()));
                    lecturerOrderBiz.update(lecturerOrder);
                    LecturerInfo lecturerInfo = lecturerInfoBiz.get(order.getLecturerId());
                    if ("T".equals(lecturerInfo.getStockFlag())) {
                        TktStockDay tktStockDay = new TktStockDay();
                        tktStockDay.setModelId(lecturerInfo.getModelId());
                        tktStockDay.setDay(orderInfo.getStartTime());
                        List<TktStockDay> tktStockDays = tktStockDayBiz.list(tktStockDay);
                        if (CollectionUtil.isNotEmpty(tktStockDays)) {
                            TktStockDay returnTktStockDay = tktStockDays.get(0);
                            // The same one-unit return as in cancelOrderStock: left stock plus
                            // one, used stock minus one on the first matching day.
                            returnTktStockDay.setLeftStock(returnTktStockDay.getLeftStock() + 1);
                            returnTktStockDay.setUseStock(returnTktStockDay.getUseStock() - 1);
                            tktStockDayBiz.update(returnTktStockDay);
                        }
                    }
                }
            } catch (Exception e) {
                logger.error(String.format("修改%s库存失败，错误原因：%s。", "讲解员", e.getMessage()));
            }
        }
    }
    
    
    
    /**
     * Returns the absolute gap between the two dates in whole minutes, with any remainder dropped.
     * For example, dates 150000 ms apart give 150000 / 60 / 1000 = 2.
     */
    private Long getBetweenMinutes(Date date1, Date date2) {
        Long diffMillis = 0L;
        if (date1.getTime() > date2.getTime()) {
            diffMillis = date1.getTime() - date2.getTime();
        } else {
            diffMillis = date2.getTime() - date1.getTime();
        }
        return diffMillis / 60 / 1000;
    }
    
    public List<OrderOperate> queryCheckOver() {
        // Runs the same mapper query as listCheckOverdue.
        return this.mapper.listCheckOverdue();
    }
    
    
}
