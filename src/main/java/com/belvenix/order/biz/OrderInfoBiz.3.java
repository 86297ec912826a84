package com.belvenix.order.biz;
import com.belvenix.common.enums.RealNameCheckedTypeEnum;
import com.belvenix.common.enums.WayTypeEnum;
import com.belvenix.common.enums.msg.MsgEnum;
import com.belvenix.common.enums.order.OrderStatusEnum;
import com.belvenix.common.enums.order.PrintFlagEnum;
import com.belvenix.common.enums.pay.PayStatusEnum;
import com.belvenix.common.enums.product.ProductEnum;
import com.belvenix.core.context.OnlineUser;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.core.model.DataGrid;
import com.belvenix.core.model.Page;
import com.belvenix.dto.msg.MsgSendDto;
import com.belvenix.mq.sender.RabbitMsgSender;
import com.belvenix.order.dto.OrderDTO;
import com.belvenix.order.dto.OrderDetailDTO;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderDetailModel;
import com.belvenix.order.entity.OrderHotel;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.OrderOperate;
import com.belvenix.order.service.OrderInfoService;
import com.belvenix.pay.api.PayService;
import com.belvenix.product.combo.biz.WebComboInfoBiz;
import com.belvenix.product.hotel.biz.HotelInfoBiz;
import com.belvenix.product.repast.biz.EateryRepastBiz;
import com.belvenix.product.repast.entity.EateryRepast;
import com.belvenix.product.shop.biz.WebShopMdseBiz;
import com.belvenix.product.ticket.biz.ParkInfoBiz;
import com.belvenix.ratecode.biz.RatecodeBiz;
import com.belvenix.ratecode.entity.Ratecode;
import com.belvenix.springmvc.cache.UserHelper;
import com.xiaoleilu.hutool.util.CollectionUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import tk.mybatis.mapper.entity.Example;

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
    private OrderHotelBiz orderHotelBiz;
    @Autowired
    private HotelInfoBiz hotelInfoBiz;
    @Autowired
    private ParkInfoBiz parkInfoBiz;
    @Autowired
    private OrderRefundBiz orderRefundBiz;
    @Autowired
    private OrderDetailModelBiz orderDetailModelBiz;
    @Autowired
    private RatecodeBiz ratecodeBiz;
    @Autowired
    private OrderOperateBiz orderOperateBiz;
    @Autowired
    private WebComboInfoBiz webComboInfoBiz;
    @Autowired
    private EateryRepastBiz eateryRepastBiz;
    @Autowired
    private WebShopMdseBiz webShopMdseBiz;
    @Autowired
    private RabbitMsgSender rabbitMsgSender;
    @Autowired
    private PayService payService;

    
    /**
     * 取消订单
     */
    @Transactional(rollbackFor = Exception.class)
    public void cancelOrder(OrderInfo orderInfo) {
        // This path only changes status and deletes operate records; it does not release stock or
        // sales counts as doCancleOrder does.
        orderInfo.setOrderStatus(OrderStatusEnum.ORDER_PAY_OVER.getKey());
        orderInfo.setPayStatus(PayStatusEnum.OVERDUE.getKey());
        update(orderInfo);

        OnlineUser onlineUser = userContext.getOnlineUser();

        OrderOperate orderOperate = new OrderOperate();
        orderOperate.setOrderNo(orderInfo.getOrderNo());
        // Every operate record with this order number is deleted; an empty list deletes nothing.
        List<OrderOperate> list = orderOperateBiz.list(orderOperate);
        for(OrderOperate res : list){
            orderOperateBiz.delete(res);
        }

        // When no user is logged in, the buyer is recorded as the operator.
        orderOptLogBiz.saveOrderOptLogNew("订单取消",orderInfo,null,"订单" + orderInfo.getOrderNo() + "取消成功",
                onlineUser == null ? orderInfo.getBuyerId(): onlineUser.getId(),false);

        // rabbitmq消息发送
        MsgSendDto msgSendVo = new MsgSendDto();
        msgSendVo.setMsgType(MsgEnum.SMS.getValue());   //  短信
        msgSendVo.setDelay(false);  //消息延时发送
        msgSendVo.setMobile(orderInfo.getLinkMobile());
        // 发短信
        msgSendVo.setTemplateCode("hundredCancelOrder");
        msgSendVo.setObj(orderInfo);
        msgSendVo.setOrderId(orderInfo.getId());
        // A failure to queue the SMS is caught here, so it never rolls back the cancellation.
        try {
            rabbitMsgSender.sendMessage(msgSendVo);
        } catch (Exception e) {
            new BusinessException("发送信息失败");
        }

    }

    /**
     * 修改支付过期取消订单
     */
    public void doCancleOrder(OrderInfo orderInfo){
        orderInfo.setOrderStatus(OrderStatusEnum.ORDER_PAY_OVER.getKey());
        List<OrderDetail> details = orderDetailBiz.listByOrderNo(orderInfo.getOrderNo());
        // Cinema orders skip the stock unlock; all other types release the stock held by their
        // details.
        if(!ProductEnum.Primary.CINEMA.getValue().equals(orderInfo.getOrderType())){
            //  删库存解锁信息
            orderOperateBiz.cancelOrderStock(orderInfo,details);
        }
        // Only WAP and WEB orders change sales counters, so only these are reversed, by minus each
        // detail amount.
        if(StringUtils.equals(orderInfo.getWayType(), WayTypeEnum.WAP.getKey()) || StringUtils.equals(orderInfo.getWayType(),WayTypeEnum.WEB.getKey())){
            details.forEach(t->{
                Ratecode ratecode = ratecodeBiz.get(t.getRateId());
                if(StringUtils.equals( orderInfo.getOrderType(), ProductEnum.Primary.PARK.getValue())){
                    parkInfoBiz.updateSalesNum(t.getModelDependId(), 0 - t.getAmount());
                }else if(StringUtils.equals( orderInfo.getOrderType(), ProductEnum.Primary.HOTEL.getValue())){
                    hotelInfoBiz.updateSalesNum(t.getModelDependId(), 0 - t.getAmount());
                }else if(StringUtils.equals( orderInfo.getOrderType(), ProductEnum.Primary.COMBO.value())){
                    //套餐
                    webComboInfoBiz.updateSales(ratecode.getRateCode(), ratecode.getModelCode(), orderInfo.getCorpCode(), 0 - t.getAmount());
                }else if(StringUtils.equals( orderInfo.getOrderType(), ProductEnum.Primary.EATERY.value())){
                    //餐饮
                    EateryRepast eateryRepast = eateryRepastBiz.getEntityByModelCode(ratecode.getModelCode());
                    eateryRepastBiz.updateSales(eateryRepast.getId(), 0 -t.getAmount());
                }else if(StringUtils.equals( orderInfo.getOrderType(), ProductEnum.Primary.SHOP.value())){
                    //商城
                    webShopMdseBiz.updateSales(ratecode.getRateCode(), ratecode.getModelCode(), orderInfo.getCorpCode(), 0 - t.getAmount());
                }
            });
        }
        //  删除超时订单
        orderOperateBiz.deletePayOverdueOrder(orderInfo.getOrderNo());
        // Pay status is written along with the status in one update, after stock and overdue
        // records are cleared.
        orderInfo.setPayStatus(PayStatusEnum.OVERDUE.getKey());
        update(orderInfo);
        //  取消优惠券
        orderRefundBiz.retreatCoupon(orderInfo);

    }

    /**
     * 支付过期取消订单
     */
    @Transactional(rollbackFor = Exception.class)
    public String doPayOverdueOrder(OrderInfo orderInfo){
        log.info("doPayOverdueOrder订单支付过期取消订单,OrderNo:"+orderInfo.getOrderNo());
        // The payment state is checked before anything is changed, so an order whose payment went
        // through is never cancelled here.
        boolean paySuccess = payService.updateOrderPayStatus(orderInfo.getId());
        if(paySuccess){
            if(orderInfo.getOrderStatus().equals(OrderStatusEnum.ORDER_SUCCESS.getKey())){
                log.info("doPayOverdueOrder订单支付过期,验证订单已支付成功:"+orderInfo.getOrderNo());
                return "订单已支付成功,请刷新订单";
            }else{
                log.info("doPayOverdueOrder订单支付过期取消订单,验证订单已支付成功:"+orderInfo.getOrderNo());
                // Paid but not in ORDER_SUCCESS state: throwing rolls back this transaction, since
                // rollbackFor covers every Exception, and leaves the order for manual handling.
                throw new BusinessException("订单已经支付成功，请手动修复订单"+orderInfo.getOrderNo());
            }
        }else{
            // Already ORDER_PAY_OVER means it was cancelled before, so returning here keeps stock
            // and sales counts from being reversed twice.
            if(orderInfo.getOrderStatus().equals(OrderStatusEnum.ORDER_PAY_OVER.getKey())){
                return "支付过期，订单已取消。";
            }else{
                log.info("doPayOverdueOrder订单支付过期取消订单,验证订单支付失败:"+orderInfo.getOrderNo());
                // The status is only set in memory here and is written by the single update below,
                // together with pay status and print flag.
                orderInfo.setOrderStatus(OrderStatusEnum.ORDER_PAY_OVER.getKey());
                OrderDetailModel detailModel = new OrderDetailModel();
                detailModel.setChecked(RealNameCheckedTypeEnum.CHECKED_3.getKey());
                detailModel.setOrderNo(orderInfo.getOrderNo());
                orderDetailModelBiz.updateModelsByOrderNo(detailModel);
                //  删除超时订单
                orderOperateBiz.deletePayOverdueOrder(orderInfo.getOrderNo());
                orderInfo.setPayStatus(PayStatusEnum.OVERDUE.getKey()); //支付失败
                orderInfo.setPrintFlag(PrintFlagEnum.NotPrint.getKey());    //未打印
                update(orderInfo);
                List<OrderDetail> details = orderDetailBiz.listByOrderNo(orderInfo.getOrderNo());
                // Details are reloaded after the order row is updated, and stock is released for
                // every order type, cinema included, unlike doCancleOrder.
                orderOperateBiz.cancelOrderStock(orderInfo, details);
                // Sales counters are only rolled back for WAP and WEB orders, each by the negated
                // detail amount, e.g. an amount of 3 is passed as -3.
                if(StringUtils.equals(orderInfo.getWayType(), WayTypeEnum.WAP.getKey()) || StringUtils.equals(orderInfo.getWayType(), WayTypeEnum.WEB.getKey())){
                    details.forEach(t -> {
                        Ratecode ratecode = ratecodeBiz.get(t.getRateId());
                        if(StringUtils.equals( orderInfo.getOrderType(), ProductEnum.Primary.PARK.getValue())){
                            parkInfoBiz.updateSalesNum(t.getModelDependId(), 0 - t.getAmount());
                        }else if(StringUtils.equals( orderInfo.getOrderType(), ProductEnum.Primary.HOTEL.getValue())){
                            hotelInfoBiz.updateSalesNum(t.getModelDependId(), 0 - t.getAmount());
                        }else if(StringUtils.equals( orderInfo.getOrderType(), ProductEnum.Primary.COMBO.value())){
                            //套餐
                            webComboInfoBiz.updateSales(ratecode.getRateCode(), ratecode.getModelCode(), orderInfo.getCorpCode(), 0 - t.getAmount());
                        }else if(StringUtils.equals( orderInfo.getOrderType(), ProductEnum.Primary.EATERY.value())){
                            //餐饮
                            EateryRepast eateryRepast = eateryRepastBiz.getEntityByModelCode(ratecode.getModelCode());
                            eateryRepastBiz.updateSales(eateryRepast.getId(), 0 -t.getAmount());
                        }else if(StringUtils.equals( orderInfo.getOrderType(), ProductEnum.Primary.SHOP.value())){
                            //商城
                            webShopMdseBiz.updateSales(ratecode.getRateCode(), ratecode.getModelCode(), orderInfo.getCorpCode(), 0 - t.getAmount());
                        }
                    });
                }
                return "支付过期,订单失效。";
            }
        }
    }

    /**
     * 自定义查询列表
     *
     * @param example
     *            mybatis中{@link Example} 类型
     * @param page
     *            {@link Page} 类型
     * @return {@link DataGrid}
     */
    public DataGrid<OrderDTO> pageDTO(Example example, Page page) {
        // One detail query runs per order row, and one hotel query per hotel detail.
        DataGrid<OrderInfo> temp = page(example, page);
        DataGrid<OrderDTO> dg = new DataGrid<OrderDTO>();
        List<OrderDTO> list = new ArrayList<OrderDTO>();
        for (OrderInfo oi : temp.getRows()) {
            OrderDTO dto = new OrderDTO();
            BeanUtils.copyProperties(oi, dto);
            List<OrderDetail> details = orderDetailBiz.listByOrderNo(oi.getOrderNo());
            List<OrderDetailDTO> orderDetailDTOList = new ArrayList<>();
            for (OrderDetail od : details) {
                OrderDetailDTO odDTO = new OrderDetailDTO();
                BeanUtils.copyProperties(od, odDTO);
                if (StringUtils.equals(od.getOrderType(), ProductEnum.Primary.HOTEL.getValue())) {
                    // The hotel record is looked up by order number, so every hotel detail of one
                    // order gets the same room and stay numbers.
                    OrderHotel orderHotel = orderHotelBiz.getByOrderNo(od.getOrderNo());
                    odDTO.setRoomNum(orderHotel.getRoomNum());
                    odDTO.setStayNum(orderHotel.getStayNum());
                }
                orderDetailDTOList.add(odDTO);
            }
            dto.setList(orderDetailDTOList);
            list.add(dto);
        }
        dg.setRows(list);
        // Paging totals come from the entity page unchanged, since the DTO list has the same rows.
        dg.setTotal(temp.getTotal());
        dg.setRecordsTotal(temp.getRecordsTotal());
        dg.setPages(temp.getPages());
        dg.setRecordsFiltered(temp.getRecordsFiltered());
        return dg;
    }

    /**
     * 订单下所有明细费用是否退完
     * @return true：退完
     */
    private boolean isRefundMoneyAll(String orderNo){
        if(StringUtils.isBlank(orderNo)){
            throw new BusinessException("订单有误！");
        }
        // Fully refunded when the summed amounts equal the summed refund amounts, with a null
        // refund amount counted as 0. E.g. amounts 2 and 3 with refunds 2 and 1 give 5 against 3,
        // so false. No details give 0 against 0, so true.
        List<OrderDetail> details = orderDetailBiz.listByOrderNo(orderNo);
        Long amount = 0L;
        Long refundAmount = 0L;
        for(OrderDetail od :details){
            amount += od.getAmount();
            if(od.getRefundAmount() != null){
                refundAmount += od.getRefundAmount() == null ? 0L : od.getRefundAmount();
            }
        }
        // Objects.equals compares the Long values, not references.
        return Objects.equals(amount,refundAmount) ? true : false;
    }

    /**
     * 订单下所有单子是否退完
     * @return true：退完
     */
    private boolean isRefundOrderAll(String orderNo){
        if(StringUtils.isBlank(orderNo)){
            throw new BusinessException("订单有误！");
        }
        List<OrderDetail> details = orderDetailBiz.listByOrderNo(orderNo);
        Long amount = 0L;
        // The total amount is compared with the refund count from the refund records; a null count
        // never equals the sum, so the result is then false.
        Long refundAmount = orderRefundBiz.getRefundOrderNum(orderNo);
        for(OrderDetail od :details){
            amount += od.getAmount();
        }
        return Objects.equals(amount,refundAmount) ? true : false;
    }

    /**
     * 订单是否完成(已退款或已核销) --- true：完成
     */
    private boolean finished(String orderNo){
        List<OrderDetail> details = orderDetailBiz.listByOrderNo(orderNo);
        // No details means not finished, unlike the refund checks, which return true on an empty
        // order.
        if(CollectionUtil.isEmpty(details) || details.size() == 0){
            return false;
        }else{
            Long amount = 0L;
            Long refundAmount = 0L;
            Long checkAmount = 0L;
            for (OrderDetail od :details){
                amount += od.getAmount();
                checkAmount += od.getCheckAmount() == null ? 0L : od.getCheckAmount();
                refundAmount += od.getRefundAmount() == null ? 0L : od.getRefundAmount();
            }
            // Finished when each unit is either refunded or checked, e.g. amount 4 with 1 checked
            // and 3 refunded gives true.
            return amount.longValue() == refundAmount.longValue()+checkAmount.longValue() ? true : false;
        }
    }
}
