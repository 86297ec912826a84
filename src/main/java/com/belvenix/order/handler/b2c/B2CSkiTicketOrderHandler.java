/*
 * Builds and saves a consumer ski ticket order, and handles refund requests for it. saveOrder
 * works in two passes. The first pass checks each requested detail: it parses the dates, looks up
 * the rate code, checks that the ticket and channel product are enabled, matches the sales channel
 * and checks the amount. It then deducts stock, prices the detail and collects an unsaved
 * OrderDetail with its ticket and visitor list. The second pass saves the OrderInfo, then numbers
 * and inserts each detail with its ticket, visitor and log records, writes a payment lock, queues
 * a sync if the park needs one and adds to the park's sales count. refundOrder refunds locally
 * only for unsynced, non-audit requests.
 */
package com.belvenix.order.handler.b2c;

import com.belvenix.common.enums.OrderTeamTypeEnum;
import com.belvenix.common.enums.WayTypeEnum;
import com.belvenix.common.enums.order.SyncPlatformEnum;
import com.belvenix.common.enums.product.ProductEnum;
import com.belvenix.common.enums.sysparam.SysParamEnum;
import com.belvenix.common.util.CodeUtil;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.order.dto.PreOrderManDTO;
import com.belvenix.order.dto.PreOrderProductDTO;
import com.belvenix.order.dto.PreOrderProductDetailDTO;
import com.belvenix.order.dto.RealNameDTO;
import com.belvenix.order.dto.RefundOrderSecondDto;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.PayOrderDO;
import com.belvenix.order.handler.SkiTicketOrderHandler;
import com.belvenix.product.skipark.biz.SkiParkInfoBiz;
import com.belvenix.product.skipark.biz.SkiParkTicketBiz;
import com.belvenix.product.skipark.entity.SkiParkInfo;
import com.belvenix.product.skipark.entity.SkiParkTicket;
import com.belvenix.product.skipark.entity.WebSkiParkTicket;
import com.belvenix.ratecode.entity.ProductPrice;
import com.belvenix.ratecode.entity.Ratecode;
import com.xiaoleilu.hutool.date.DateField;
import com.xiaoleilu.hutool.date.DateUtil;
import com.xiaoleilu.hutool.json.JSONObject;
import com.xiaoleilu.hutool.util.CollectionUtil;
import com.xiaoleilu.hutool.util.StrUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring injects the two ski park services below and the collaborators reached through this, such
 * as ratecodeBiz, productInfoFacade and orderFactory, which come from the superclass chain.
 */
@Service
public class B2CSkiTicketOrderHandler extends SkiTicketOrderHandler {

    /**
     * 滑雪场门票
     */
    @Autowired
    protected SkiParkTicketBiz skiParkTicketBiz;


    /**
     * 滑雪场
     */
    @Autowired
    private SkiParkInfoBiz skiParkInfoBiz;



    /**
     * 保存订单信息
     *
     * @param preOrderProductDTO
     * @param preOrderManDTO     订单参与人信息，如实名信息，主要是参与游玩的
     * @param payOrderDO         可能为空
     * @return
     */
    @Override
    public OrderInfo saveOrder(PreOrderProductDTO preOrderProductDTO,
                               PreOrderManDTO preOrderManDTO,
                               PayOrderDO payOrderDO) {
        //初始化全局变量
        BigDecimal totalPrice = BigDecimal.ZERO;
        // Running settlement total. Each detail adds the ticket's settlement price times its
        // amount, or zero when the ticket has no settlement price; settlement 80 with amount 3
        // adds 240.
        BigDecimal settleSum = BigDecimal.ZERO;
        // This is reassigned for every detail, so after the loop it holds the last detail's
        // ticket. The park name, ski time and park id are read from that ticket.
        SkiParkTicket ticket = null;

        //存放实名信息集合
        StringBuffer info = new StringBuffer();
        // These three lists are filled in the same pass, so index i in the save loop refers to the
        // same detail in each; visitorList gets no entries when the request carries no real-name
        // map.
        List<OrderDetail> orderDetails = new ArrayList<>();
        List<SkiParkTicket> detailTickets = new ArrayList<>();
        List<List<RealNameDTO>> visitorList = new ArrayList<>();
        //循环预订产品信息，处理各子明细
        for (PreOrderProductDetailDTO dto : preOrderProductDTO.getPreOrderProductDetailDTOS()) {
            // 日期转换
            Date startDate, endDate;
            // Both travel dates are parsed before any stock is touched for this detail; any parse
            // failure is turned into a BusinessException with a fixed message, and the original
            // exception is dropped.
            try {
                startDate = DateUtil.parse(dto.getTravelStartDate());
                endDate = DateUtil.parse(dto.getTravelEndDate());
            } catch (Exception e) {
                throw new BusinessException("时间格式转换错误");
            }

            //根据售价码查询相关信息
            Ratecode rateCode = this.ratecodeBiz.getByRateCode(dto.getRateCode());


            //各明细实名信息
            if (preOrderManDTO.getRealNameMap() != null) {
                // Visitors are keyed by rate code string, so two details that share a rate code
                // get the same list, and a rate code with no entry adds null.
                List<RealNameDTO> realNameDTOS = preOrderManDTO.getRealNameMap().get(rateCode.getRateCode());
                visitorList.add(realNameDTOS);
            }

            //查询票型信息
             ticket = (SkiParkTicket)this.productInfoFacade.getSecondByCode(rateCode.getModelCode(),
                     ProductEnum.Second.SKITICKET.getValue());
            //检查该票型是否下架
            if (ticket.getEnabled().equals(SysParamEnum.BASE_STATUS_FALSE.getKey())) {
                // The base ticket and the channel-specific product below are checked separately,
                // and either one being disabled rejects the whole order.
                throw new BusinessException("此票型已下架!");
            }
            //检查渠道
            WebSkiParkTicket webParkTicket = (WebSkiParkTicket)this.productInfoFacade.getWebProductByCode
                    (rateCode.getModelCode(), rateCode.getRateCode(), preOrderManDTO.getDistributorCode(),ProductEnum.Primary.SKIPARK.getValue());
            //检查该票型是否下架
            if (webParkTicket.getEnabled().equals(SysParamEnum.BASE_STATUS_FALSE.getKey())) {
                throw new BusinessException("产品已经下架");
            }
            //检查是否正确渠道
            if (webParkTicket.getSalesCanal() != null &&
                    webParkTicket.getSalesCanal().toLowerCase().contains(Objects.requireNonNull(WayTypeEnum.getValue(preOrderManDTO.getWayType())))) {
                // Reached only when the channel's sales channel string, lowercased, contains the
                // value mapped from the buyer's way type; an unmapped way type makes
                // requireNonNull throw. Each alias ends with a comma, and the last one is cut off
                // when the order description is built.
                info.append(webParkTicket.getAliasName()).append(",");
                // Amounts of zero or less are rejected.
                if ((dto.getAmount() <= 0)) {
                    throw new BusinessException("无效的购买数量");
                }

                //减去售价码的库存
                this.productDailyStockBiz.updateRatecodeStock(dto.getAmount(), rateCode.getRateCode(), startDate, endDate, null);

                // 减库存
                if (StringUtils.equals(ticket.getStockModel(), "day")) {
                    // Ticket stock is deducted in addition to the rate code stock: a day model
                    // deducts over the travel date range, a limit model deducts from the ticket's
                    // fixed quota, and any other model deducts no ticket stock.
                    this.productDailyStockBiz.updateProductStock(dto.getAmount(), ticket.getModelCode(), startDate, endDate, null);
                } else if (StringUtils.equals(ticket.getStockModel(), "limit")) {
                    this.skiParkTicketBiz.updateLimitTicketStock(dto.getAmount(), ticket);
                }

                // 获取价格
                List<ProductPrice> prices = this.productPriceBiz.listProductPrice(rateCode.getProductPriceCode(), startDate, endDate);
                if (CollectionUtil.isEmpty(prices)) {
                    throw new BusinessException("渠道码价格不存在!");
                }
                // Only the first price row found for the date range is used as the unit price;
                // unit price 120 with amount 2 adds 240 to totalPrice and sets this detail's
                // orderSum to 240.
                BigDecimal stockPrice = prices.get(0).getPrice();
                //计算订单门市价
                totalPrice = totalPrice.add(stockPrice.multiply(new BigDecimal(dto.getAmount())));
                //结算价
                settleSum = settleSum.add(ticket.getPriceSettle() == null ? BigDecimal.ZERO : ticket.getPriceSettle().multiply(new BigDecimal(dto.getAmount())));
                //生成订单明细
                OrderDetail detail = this.orderFactory.getCommonOrderDetail(dto, preOrderManDTO.getAccountType(), rateCode);
                // Links the detail to the ticket by its id and to the park by parkId, and labels
                // it as ticket model name followed by park name in brackets.
                detail.setPrice(stockPrice).setModelId(ticket.getId())
                        .setModelDependId(ticket.getParkId())
                        .setOrderInfo(ticket.getModelName() + "(" + ticket.getParkName() + ")")
                        .setOrderSum(stockPrice.multiply(new BigDecimal(dto.getAmount())))
                        .setModelType(ProductEnum.Second.SKITICKET.getValue());
                detail.setModelCode(ticket.getModelCode());

                // The order-level promote code is copied onto every detail when it is not empty.
                if (!StrUtil.isEmpty(preOrderProductDTO.getPromoteCode())) {
                    detail.setPromoteCode(preOrderProductDTO.getPromoteCode());
                }
                orderDetails.add(detail);
                // Each detail's own ticket is kept, so the save loop uses that detail's real-name
                // flag rather than the last ticket's.
                detailTickets.add(ticket);
            } else {
                throw new BusinessException("当前渠道无法购买。");
            }
        }
        //初始化OrderInfo数据
        OrderInfo orderInfo = this.orderFactory.getCommonOrderInfo(preOrderProductDTO, preOrderManDTO, payOrderDO, totalPrice, settleSum);
        //设置其他的参数
        orderInfo.setOrderInfo(ticket.getParkName() + "(" + info.substring(0, info.length() - 1) + ")").setTeamType(OrderTeamTypeEnum.COMMON.getKey());

        // A confirm status sent in the request replaces the one set by the factory; null keeps the
        // factory's value.
        if (preOrderProductDTO.getConfirmStatus() != null) {
            orderInfo.setConfirmStatus(preOrderProductDTO.getConfirmStatus());
        }

        JSONObject extendsParam = new JSONObject();
        extendsParam.put("skiTime", ticket.getSkiTime());
        //查询滑雪场信息，是否需要同步
        SkiParkInfo parkInfo = (SkiParkInfo)this.productInfoFacade.getPrimaryById(ticket.getParkId(),ProductEnum.Primary.SKIPARK.getValue());

        //保存订单信息
        orderInfo = this.orderInfoBiz.save(orderInfo);
        //循环保存订单明细
        int i = 0;
        // Details are inserted only after the order is saved, because each needs the saved order's
        // number and id. The counter i gives the sub-order number and indexes detailTickets and
        // visitorList.
        for (OrderDetail orderDetail : orderDetails) {
            orderDetail.setOrderNo(orderInfo.getOrderNo());
            orderDetail.setOrderId(orderInfo.getId());
            // The counter starts at 0, so the first detail gets createSubOrderNo(orderNo, 0).
            orderDetail.setOrderDetailNo(CodeUtil.createSubOrderNo(orderInfo.getOrderNo(), i));
            this.orderDetailBiz.insert(orderDetail);
            //生成游玩产品明细
            saveOrderTicket(orderDetail, detailTickets.get(i));
            //根据票型判断是否生成出游人信息
            saveOrderTicketModel((visitorList.size() <= 0 ? null : visitorList.get(i)), orderDetail.getStartDate(),StringUtils.equals(detailTickets.get(i).getIsRealName(), SysParamEnum.BASE_STATUS_TRUE.getKey()),orderDetail);
            // Incremented only after every index-based lookup for this detail is done.
            i++;
            //订单记录
            this.saveOrderOpt("订单初始化", orderInfo, orderDetail.getOrderDetailNo(), "订单初始化:" + orderInfo.getOrderNo(), preOrderManDTO.getLeaguerId());
        }
        //订单锁
        this.saveOrderOperate(orderInfo.getOrderNo(), "0", DateUtil.offset(orderInfo.getCreateTime(), DateField.MINUTE, new Integer(this.sysParamBiz.getParamValue("ticketPayOverDue"))));
        //同步订单信息
        if (StringUtils.isNotBlank(parkInfo.getSyncPlatform()) &&
                !StringUtils.equals(parkInfo.getSyncPlatform().toUpperCase(), SyncPlatformEnum.NO_SYNC.getKey())) {
            // A sync record is queued only when the park names a platform that, uppercased,
            // differs from the no-sync key; a blank platform skips it.
            this.insertOrderSync(orderInfo, parkInfo.getSyncPlatform(), orderInfo.getOrderType());
        }
        //更新渠道销售数
        this.skiParkInfoBiz.updateSalesNum(ticket.getParkId(), preOrderProductDTO.getTotalAmount());
        // Returns the entity returned by orderInfoBiz.save, whose number and id were copied onto
        // every detail.
        return orderInfo;
    }

    /**
     * 退单申请
     *
     * @param refundOrderSecondDto
     */
    @Override
    public Boolean refundOrder(RefundOrderSecondDto refundOrderSecondDto) {
        Boolean isRefund = false;
        // The local ski park refund runs only when the platform is blank or equals the no-sync key
        // and the request is not an audit request; in every other case false is returned.
        if ((StringUtils.isBlank(refundOrderSecondDto.getSyncPlatForm()) || refundOrderSecondDto.getSyncPlatForm().equals(SyncPlatformEnum.NO_SYNC.getKey())) &&
                !refundOrderSecondDto.getIsAudit()) {
            isRefund = this.doRefundSkiPark(refundOrderSecondDto.getOrderRefundDetails(),
                    refundOrderSecondDto.getOrderRefund(),
                    refundOrderSecondDto.getOrderInfo());
        }
        return isRefund;
    }
}
