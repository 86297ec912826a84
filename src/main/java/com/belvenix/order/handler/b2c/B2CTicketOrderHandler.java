/*
 * Builds and saves a consumer park ticket order, and routes refund requests by sync platform.
 * saveOrder checks, deducts stock, prices and collects each detail in a first pass, keeping its
 * real-name flag and visitor list at the same index. It then sets the service code and ticket kind
 * on the order, uses any coupon, saves the order and inserts each numbered detail with its ticket,
 * visitor, barcode and log records. Last, it writes a payment lock and adds to the park's sales
 * count. refundOrder either refunds locally, asks the DX platform to refund, or rejects platforms
 * it does not support.
 */
package com.belvenix.order.handler.b2c;

import com.belvenix.common.enums.OrderTeamTypeEnum;
import com.belvenix.common.enums.WayTypeEnum;
import com.belvenix.common.enums.order.SyncPlatformEnum;
import com.belvenix.common.enums.product.ProductEnum;
import com.belvenix.common.enums.sysparam.SysParamEnum;
import com.belvenix.common.model.BaseResult;
import com.belvenix.common.util.CodeUtil;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.order.dto.DxOrderRefundDto;
import com.belvenix.order.dto.OrderResult;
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
import com.belvenix.product.ticket.entity.WebParkTicket;
import com.belvenix.ratecode.entity.ProductPrice;
import com.belvenix.ratecode.entity.Ratecode;
import com.xiaoleilu.hutool.date.DateField;
import com.xiaoleilu.hutool.date.DateUtil;
import com.xiaoleilu.hutool.util.StrUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
public class B2CTicketOrderHandler extends TicketOrderHandler {
    private static final Logger log = LoggerFactory.getLogger(B2CTicketOrderHandler.class);
    /**
     * 门市信息
     */
    @Autowired
    private ParkTicketBiz parkTicketBiz;



    /**
     * 保存订单信息
     *
     * @param preOrderProductDTO
     * @param preOrderManDTO     订单参与人信息，如实名信息，主要是参与游玩的
     * @param payOrderDO         可能为空
     * @return
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public OrderInfo saveOrder(PreOrderProductDTO preOrderProductDTO,
                               PreOrderManDTO preOrderManDTO,
                               PayOrderDO payOrderDO) {
        //初始化全局变量
        BigDecimal totalPrice = BigDecimal.ZERO;
        // Running settlement total: each detail adds the ticket's settlement price times its
        // amount, or zero when the ticket has no settlement price.
        BigDecimal settleSum = BigDecimal.ZERO;
        // Overwritten for every detail, so the order gets the service code of the last detail's
        // rate code.
        String rateCodeServiceCode = null;

        // This holds the last detail's ticket after the loop; the park name, park id and model code
        // used later come from it.
        ParkTicket ticket = null;

        //存放实名信息集合
        StringBuffer info = new StringBuffer();
        List<OrderDetail> orderDetails = new ArrayList<>();
        // Holds one real-name flag per collected detail, in the same order as orderDetails, and is
        // read by index in the save loop.
        List<Boolean> realNameFlags = new ArrayList<>();
        List<List<RealNameDTO>> visitorList = new ArrayList<>();
        //循环预订产品信息，处理各子明细
        for (PreOrderProductDetailDTO dto : preOrderProductDTO.getPreOrderProductDetailDTOS()) {
            // 日期转换
            Date startDate, endDate;
            // A date that fails to parse becomes a BusinessException with a fixed message before
            // this detail touches any stock.
            try {
                startDate = DateUtil.parse(dto.getTravelStartDate());
                endDate = DateUtil.parse(dto.getTravelEndDate());
            } catch (Exception e) {
                throw new BusinessException("时间格式转换错误");
            }

            //根据售价码查询相关信息
            Ratecode rateCode = this.ratecodeBiz.getByRateCode(dto.getRateCode());
            rateCodeServiceCode = rateCode.getServiceCode();

            //各明细实名信息
            if (preOrderManDTO.getRealNameMap() != null) {
                // Visitors are looked up by rate code string; a rate code with no entry adds null
                // at this index.
                List<RealNameDTO> realNameDTOS = preOrderManDTO.getRealNameMap().get(rateCode.getRateCode());
                visitorList.add(realNameDTOS);
            }
            //查询票型信息
            ticket = (ParkTicket)this.productInfoFacade.getSecondByCode(rateCode.getModelCode(),
                    ProductEnum.Second.TICKET.getValue());
            //检查该票型是否下架
            if (ticket.getEnabled().equals(SysParamEnum.BASE_STATUS_FALSE.getKey())) {
                // The ticket and the channel product are checked separately, and either one being
                // disabled rejects the order.
                throw new BusinessException("此门票已下架!");
            }
            //检查渠道
            WebParkTicket webParkTicket = (WebParkTicket)this.productInfoFacade.getWebProductByCode
                    (rateCode.getModelCode(), rateCode.getRateCode(), preOrderManDTO.getDistributorCode(),ProductEnum.Primary.PARK.getValue());
            //检查该票型是否下架
            if (webParkTicket.getEnabled().equals(SysParamEnum.BASE_STATUS_FALSE.getKey())) {
                throw new BusinessException("产品已经下架");
            }
            //检查是否正确渠道
            if (webParkTicket.getSalesCanal() != null && webParkTicket.getSalesCanal().toLowerCase().contains(WayTypeEnum.getValue(preOrderManDTO.getWayType()))) {
                // Runs only when the lowercased sales channel string contains the value mapped
                // from the buyer's way type; the comma after each alias is cut off when the order
                // description is built.
                info.append(webParkTicket.getAliasName() + ",");
                // Amounts of zero or less are rejected.
                if ((dto.getAmount() <= 0)) {
                    throw new BusinessException("无效的购买数量");
                }

                //减去售价码的库存
                this.productDailyStockBiz.updateRatecodeStock(dto.getAmount(), rateCode.getRateCode(), startDate, endDate, null);

                // 减库存
                if (StringUtils.equals(ticket.getStockModel(), "day")) {
                    // A day stock model deducts over the travel date range, a limit model deducts
                    // from the ticket's fixed quota, and other models deduct only the rate code
                    // stock above.
                    this.productDailyStockBiz.updateProductStock(dto.getAmount(), ticket.getModelCode(), startDate, endDate, null);
                } else if (StringUtils.equals(ticket.getStockModel(), "limit")) {
                    this.parkTicketBiz.updateLimitTicketStock(dto.getAmount(), ticket);
                }

                // 获取价格
                List<ProductPrice> prices = this.productPriceBiz.listProductPrice(rateCode.getProductPriceCode(), startDate, endDate);
                // The first price row in the date range is the unit price; unit price 50 with
                // amount 4 adds 200 to totalPrice and to the detail's orderSum.
                BigDecimal stockPrice = prices.get(0).getPrice();
                //计算订单门市价
                totalPrice = totalPrice.add(stockPrice.multiply(new BigDecimal(dto.getAmount())));
                //结算价
                settleSum = settleSum.add(ticket.getPriceSettle() == null ? BigDecimal.ZERO : ticket.getPriceSettle().multiply(new BigDecimal(dto.getAmount())));
                //生成订单明细
                OrderDetail detail = this.orderFactory.getCommonOrderDetail(dto, preOrderManDTO.getAccountType(), rateCode);
                // Links the detail to the ticket by id and to the park by parkId, and labels it as
                // model name followed by park name in brackets.
                detail.setPrice(stockPrice).setModelId(ticket.getId())
                        .setModelDependId(ticket.getParkId())
                        .setOrderInfo(ticket.getModelName() + "(" + ticket.getParkName() + ")")
                        .setOrderSum(stockPrice.multiply(new BigDecimal(dto.getAmount())))
                        .setModelType(ProductEnum.Second.TICKET.getValue());
                detail.setModelCode(ticket.getModelCode());

                // The order-level promote code is copied onto each detail when it is not empty.
                if (!StrUtil.isEmpty(preOrderProductDTO.getPromoteCode())) {
                    detail.setPromoteCode(preOrderProductDTO.getPromoteCode());
                }
                orderDetails.add(detail);
                // The flag is worked out while ticket still holds this detail's ticket, because
                // after the loop it holds only the last one.
                realNameFlags.add(StringUtils.equals(ticket.getIsRealName(), SysParamEnum.BASE_STATUS_TRUE.getKey()));
            } else {
                throw new BusinessException("当前渠道无法购买。");
            }
        }
        //初始化OrderInfo数据
        OrderInfo orderInfo = this.orderFactory.getCommonOrderInfo(preOrderProductDTO, preOrderManDTO, payOrderDO, totalPrice, settleSum);
        //设置其他的参数
        orderInfo.setOrderInfo(ticket.getParkName() + "(" + info.substring(0, info.length() - 1) + ")").setTeamType(OrderTeamTypeEnum.COMMON.getKey())
                .setServiceCode(rateCodeServiceCode).setTicketKind(tktTicketModelBiz.getByRateCode(ticket.getModelCode()).getTicketKind());

        // A confirm status from the request replaces the factory's value; null keeps it.
        if (preOrderProductDTO.getConfirmStatus() != null) {
            orderInfo.setConfirmStatus(preOrderProductDTO.getConfirmStatus());
        }

        // The coupon is used only when both the code and its check code are present. It uses the
        // order number and orderSum from the unsaved order and the model code of the last detail's
        // ticket, and it runs before the order is saved.
        if (StringUtils.isNotBlank(preOrderProductDTO.getCouponCode()) &&
                StringUtils.isNotBlank(preOrderProductDTO.getCouponCheckCode())) {
            /**验证一下优惠券信息*/
            this.couponDetailBiz.useCoupon(orderInfo.getOrderNo(), ProductEnum.Primary.PARK.getValue(), ticket.getModelCode(), orderInfo.getOrderSum(), preOrderProductDTO.getCouponCode(), preOrderProductDTO.getCouponCheckCode());
        }

        ParkInfo parkInfo = (ParkInfo)this.productInfoFacade.getPrimaryById(ticket.getParkId(),
                ProductEnum.Primary.PARK.getValue());
        //保存订单信息
        orderInfo = this.orderInfoBiz.save(orderInfo);
        //循环保存订单明细
        int i = 0;
        // Details are inserted after the order is saved so that they carry its number and id. Each
        // insert comes before the ticket, visitor and barcode records that take the inserted
        // detail.
        for (OrderDetail orderDetail : orderDetails) {
            orderDetail.setOrderNo(orderInfo.getOrderNo());
            orderDetail.setOrderId(orderInfo.getId());
            // With i starting at 0, the first detail gets createSubOrderNo(orderNo, 0).
            orderDetail.setOrderDetailNo(CodeUtil.createSubOrderNo(orderInfo.getOrderNo(), i));
            this.orderDetailBiz.insert(orderDetail);
            //生成游玩产品明细
            saveOrderTicket(orderDetail);
            //根据票型判断是否生成出游人信息
            saveOrderTicketModel((visitorList.size() <= 0 ? null : visitorList.get(i)), orderDetail.getStartDate(),
                    realNameFlags.get(i), orderDetail);
            //二维码流水保存
            this.saveTktTradeBarcode(orderInfo, orderDetail);
            // Incremented after the visitor and barcode calls so both read this detail's index.
            i++;
            //订单记录
            this.saveOrderOpt("订单初始化", orderInfo, orderDetail.getOrderDetailNo(), "订单初始化:" + orderInfo.getOrderNo(), preOrderManDTO.getLeaguerId());
        }
        //订单锁
        this.saveOrderOperate(orderInfo.getOrderNo(), "0", DateUtil.offset(orderInfo.getCreateTime(), DateField.MINUTE, new Integer(this.sysParamBiz.getParamValue("ticketPayOverDue"))));
        //更新渠道销售数
        this.parkInfoBiz.updateSalesNum(ticket.getParkId(), preOrderProductDTO.getTotalAmount());
        // Returns the order as returned by orderInfoBiz.save.
        return orderInfo;
    }

    /**
     * 退单申请
     *
     * @param refundOrderSecondDto
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean refundOrder(RefundOrderSecondDto refundOrderSecondDto) {
        // Stays false unless a local refund runs. The DX path leaves it false, since that refund
        // only waits for the platform's result.
        Boolean isRefund = false;
        // getSyncPlatForm is used directly, so the request must carry a platform value. The
        // no-sync match is exact, while the DX match uppercases the value first.
        if (refundOrderSecondDto.getSyncPlatForm().equals(SyncPlatformEnum.NO_SYNC.getKey())) {
            if (!refundOrderSecondDto.getIsAudit()) {
                isRefund = this.doRefundPark(refundOrderSecondDto.getOrderRefundDetails(),
                        refundOrderSecondDto.getOrderRefund(),
                        refundOrderSecondDto.getOrderInfo());
            }

        } else if (refundOrderSecondDto.getSyncPlatForm().toUpperCase().equals(SyncPlatformEnum.DX.getKey())) {
            try {
                //查询订单在地心平台的状态，决定是否去地心申请退单
                Boolean isSuccessToDX = this.orderToDXService.queryDxOrder(refundOrderSecondDto.getOrderInfo().getOrderNo());
                if (isSuccessToDX) {
                    // Converts the refund details into DX request objects for a single batch call.
                    List<DxOrderRefundDto> param = getDto(refundOrderSecondDto.getOrderRefundDetails());
                    //去地心申请退单
                    BaseResult<OrderResult> result = this.orderToDXService.refundOrderDetailList(param);
                    // A failed DX result is thrown with the platform's message; the catch below
                    // adds the refund-failure prefix.
                    if (!result.getResult()) {
                        throw new BusinessException(result.getMessage());
                    }
                    // Stores the DX retreat code and batch number on the refund record and
                    // persists it with update.
                    refundOrderSecondDto.getOrderRefund().setRefundExternalNo(result.getModel().getRetreatCode());
                    refundOrderSecondDto.getOrderRefund().setRefundExternalPatchNo(result.getModel().getRetreatBatchNo());
                    orderRefundBiz.update(refundOrderSecondDto.getOrderRefund());

                    // Each refund detail gets the batch number as its external number, plus the
                    // retreat code.
                    refundOrderSecondDto.getOrderRefundDetails().forEach(orderRefundDetail -> {
                        orderRefundDetail.setRefundExternalNo(result.getModel().getRetreatBatchNo());
                        orderRefundDetail.setRetreatCode(result.getModel().getRetreatCode());

                    });
                    // Logs that a DX refund was requested and is waiting for its result; the order
                    // detail argument is null, so the log is order-level.
                    orderOptLogBiz.saveOrderOptLog("订单" + refundOrderSecondDto.getOrderInfo().getOrderNo() + "申请地心退单",
                            refundOrderSecondDto.getOrderInfo(), null, "门票退单" + refundOrderSecondDto.getOrderInfo().getOrderNo() + "申请地心退单，等待退单结果", null);

                } else {
                    isRefund = this.doRefundPark(refundOrderSecondDto.getOrderRefundDetails(),
                            refundOrderSecondDto.getOrderRefund(),
                            refundOrderSecondDto.getOrderInfo());
                }
            } catch (BusinessException e) {
                // Only BusinessException is wrapped with the prefix; other exception types pass
                // through unchanged.
                throw new BusinessException("申请退单失败,原因:" + e.getMessage());
            }

        } else {
            // Any platform other than no-sync or DX is rejected, and the message shows the
            // platform's display value.
            throw new BusinessException(String.format("对接了%s平台的暂时不支持退单", SyncPlatformEnum.getValue(refundOrderSecondDto.getSyncPlatForm())));
        }
        return isRefund;
    }
}
