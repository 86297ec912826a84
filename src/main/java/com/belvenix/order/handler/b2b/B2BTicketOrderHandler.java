/*
 * Builds and stores a ticket order from the pre-order details. The first loop checks each detail,
 * reduces stock, prices it and collects an unsaved order detail. Alongside it the loop records the
 * detail's real-name visitor list and its ticket's real-name flag, and all three lists stay in the
 * same order. The order header is then built from the totals and saved. A second loop walks the
 * details by index, attaching the saved order number and id and writing ticket, real-name, barcode
 * and log rows for each, and the method ends by setting a payment deadline and adding to the
 * park's sales count.
 */
package com.belvenix.order.handler.b2b;

import com.belvenix.common.enums.OrderTeamTypeEnum;
import com.belvenix.common.enums.product.ProductEnum;
import com.belvenix.common.enums.sysparam.SysParamEnum;
import com.belvenix.common.util.CodeUtil;
import com.belvenix.core.context.OnlineUser;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.order.dto.PreOrderManDTO;
import com.belvenix.order.dto.PreOrderProductDTO;
import com.belvenix.order.dto.PreOrderProductDetailDTO;
import com.belvenix.order.dto.RealNameDTO;
import com.belvenix.order.dto.RefundOrderSecondDto;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.PayOrderDO;
import com.belvenix.order.handler.TicketOrderHandler;
import com.belvenix.product.ticket.biz.ParkTicketBiz;
import com.belvenix.product.ticket.entity.ParkInfo;
import com.belvenix.product.ticket.entity.ParkTicket;
import com.belvenix.ratecode.entity.ProductPrice;
import com.belvenix.ratecode.entity.Ratecode;
import com.xiaoleilu.hutool.date.DateField;
import com.xiaoleilu.hutool.date.DateUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class B2BTicketOrderHandler extends TicketOrderHandler {

    @Autowired
    private ParkTicketBiz parkTicketBiz;

    @Override
    public OrderInfo saveOrder(PreOrderProductDTO preOrderProductDTO, PreOrderManDTO preOrderManDTO, PayOrderDO payOrderDO) {
        // Sum of unit price times amount over all details; it becomes the order total passed to
        // the order factory.
        BigDecimal totalPrice = BigDecimal.ZERO;
        OnlineUser onlineUser = userContext.getOnlineUser();
        // Settlement total; a ticket with no settle price adds zero, so an order made only of such
        // tickets settles at 0.
        BigDecimal settleSum = BigDecimal.ZERO;
        // After the loop this holds the ticket of the last detail. The park name, park id
        // and sales count all come from it.
        ParkTicket ticket = null;
        // Collects each ticket model name followed by a comma, e.g. "A,B,", for the order summary.
        StringBuffer info = new StringBuffer();
        List<OrderDetail> orderDetails = new ArrayList<>();
        // Gets one entry per detail, but only when the real-name map exists, so the second loop
        // can read it with the same index as the detail.
        List<List<RealNameDTO>> visitorList = new ArrayList<>();
        List<Boolean> realNameFlags = new ArrayList<>();
        String rateCodeServiceCode = null;

        for (PreOrderProductDetailDTO dto : preOrderProductDTO.getPreOrderProductDetailDTOS()) {
            Date startDate;
            Date endDate;
            try {
                startDate = DateUtil.parse(dto.getTravelStartDate());
                endDate = DateUtil.parse(dto.getTravelEndDate());
            } catch (Exception e) {
                throw new BusinessException("时间格式转换错误");
            }

            Ratecode rateCode = ratecodeBiz.getByRateCode(dto.getRateCode());
            // Overwritten on each pass, so the order header gets the service code of the last rate
            // code.
            rateCodeServiceCode = rateCode.getServiceCode();
            //按价格代码收集实名游客信息
            if (null!=preOrderManDTO.getRealNameMap()){
                // Visitors are looked up by rate code, so two details with the same rate code
                // receive the same list.
                List<RealNameDTO> realNameDTOS = preOrderManDTO.getRealNameMap().get(rateCode.getRateCode());
                visitorList.add(realNameDTOS);
            }

            ticket = (ParkTicket) productInfoFacade.getSecondByCode(rateCode.getModelCode(), ProductEnum.Second.TICKET.getValue());
            if (ticket.getEnabled().equals(SysParamEnum.BASE_STATUS_FALSE.getKey())) {
                throw new BusinessException("此门票已下架!");
            }
            info.append(ticket.getModelName() + ",");
            // True only when the ticket's real-name field equals the true key; a null field gives
            // false.
            realNameFlags.add(StringUtils.equals(ticket.getIsRealName(),SysParamEnum.BASE_STATUS_TRUE.getKey()));
            // Zero and negative amounts are refused, and that happens before
            // any stock is reduced.
            if (dto.getAmount() <= 0) {
                throw new BusinessException("无效的购买数量");
            }

            // Rate-code stock is always reduced over the travel date range. Product stock is also
            // reduced only when the stock model is "day", and the limited count only when it is
            // "limit"; any other model changes rate-code stock alone.
            productDailyStockBiz.updateRatecodeStock(dto.getAmount(), rateCode.getRateCode(), startDate, endDate, null);
            // 产品模式为按照日库存，则需要减少产品库存
            if (StringUtils.equals(ticket.getStockModel(), "day")) {
                productDailyStockBiz.updateProductStock(dto.getAmount(), ticket.getModelCode(), startDate, endDate, null);
            }
            // 产品模式为限量库存，则需要减少限量库存
            else if (StringUtils.equals(ticket.getStockModel(), "limit")) {
                parkTicketBiz.updateLimitTicketStock(dto.getAmount(), ticket);
            }

            List<ProductPrice> prices = productPriceBiz.listProductPrice(rateCode.getProductPriceCode(), startDate, endDate);
            // Only the first price row of the range is used, so a detail of 3 at a first price of
            // 80 adds 240 to the total even if later dates are priced differently.
            BigDecimal stockPrice = prices.get(0).getPrice();
            totalPrice = totalPrice.add(stockPrice.multiply(new BigDecimal(dto.getAmount().longValue())));
            settleSum = settleSum.add(ticket.getPriceSettle() == null ? BigDecimal.ZERO : ticket.getPriceSettle().multiply(new BigDecimal(dto.getAmount().longValue())));
            OrderDetail detail = orderFactory.getCommonOrderDetail(dto, preOrderManDTO.getAccountType(), rateCode);
            // The line sum repeats price times amount, so the detail sums add up to totalPrice.
            detail.setPrice(stockPrice).setModelId(ticket.getId()).setModelDependId(ticket.getParkId())
                    .setOrderInfo(ticket.getModelName() + "(" + ticket.getParkName() + ")").setOrderSum(stockPrice.multiply(new BigDecimal(dto.getAmount().longValue())))
                    .setModelType(ProductEnum.Second.TICKET.getValue());
            detail.setModelCode(ticket.getModelCode());
            orderDetails.add(detail);
        }

        //订单信息
        OrderInfo orderInfo = orderFactory.getCommonOrderInfoB(preOrderProductDTO, preOrderManDTO, payOrderDO, totalPrice, settleSum, onlineUser);
        // Strips the trailing comma, so tickets A and B in park P give "P(A,B)"; the park name
        // comes from the last ticket.
        orderInfo.setOrderNo(orderFactory.generateOrderNo()).setOrderInfo(ticket.getParkName() + "(" + info.substring(0, info.length() - 1) + ")")
                .setTeamType(OrderTeamTypeEnum.COMMON.getKey()).setServiceCode(rateCodeServiceCode);
        // A confirm status sent with the request overrides whatever the factory set.
        if (preOrderProductDTO.getConfirmStatus() != null) {
            orderInfo.setConfirmStatus(preOrderProductDTO.getConfirmStatus());
        }

        ParkInfo parkInfo = (ParkInfo) productInfoFacade.getPrimaryById(ticket.getParkId(), ProductEnum.Primary.PARK.getValue());
        // The header is saved before the details because they need its generated id and order
        // number.
        orderInfo = orderInfoBiz.save(orderInfo);

        //组织订单详情、订单门票、订单商品
        int i = 0;
        for (OrderDetail orderDetail : orderDetails) {
            orderDetail.setOrderNo(orderInfo.getOrderNo());
            orderDetail.setOrderId(orderInfo.getId());
            // Sub-order numbers are derived from the order number and the detail's position i,
            // which starts at 0.
            orderDetail.setOrderDetailNo(CodeUtil.createSubOrderNo(orderInfo.getOrderNo(), i));
            orderDetailBiz.insert(orderDetail);
            saveOrderTicket(orderDetail);
            //保存门票实名信息
            saveOrderTicketModel(visitorList.size()<=0?null:visitorList.get(i),orderDetail.getStartDate(),realNameFlags.get(i),orderDetail);
            saveTktTradeBarcode(orderInfo, orderDetail);
            // i is advanced only after every index-based call for this detail has run.
            i++;
            saveOrderOpt("订单初始化", orderInfo, orderDetail.getOrderDetailNo(), "订单初始化:" + orderInfo.getOrderNo(), preOrderManDTO.getLeaguerId());
        }
        // The payment deadline is creation time plus the "ticketPayOverDue" parameter in minutes,
        // e.g. created at 10:00 with 30 gives 10:30. A non-numeric value makes the Integer
        // constructor throw NumberFormatException.
        saveOrderOperate(orderInfo.getOrderNo(), "0", DateUtil.offset(orderInfo.getCreateTime(), DateField.MINUTE, new Integer(sysParamBiz.getParamValue("ticketPayOverDue"))));
        // Adds the request's total amount, not a sum of the detail amounts, to the sales count of
        // the last ticket's park.
        parkInfoBiz.updateSalesNum(ticket.getParkId(), preOrderProductDTO.getTotalAmount());
        return orderInfo;
    }

    @Override
    public Boolean refundOrder(RefundOrderSecondDto refundOrderSecondDto) {
        return null;
    }
}
