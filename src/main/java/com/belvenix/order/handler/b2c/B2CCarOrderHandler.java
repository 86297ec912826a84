/*
 * Creates car rental orders and handles their refunds. Saving checks each pre-order detail against
 * the car, its distributor listing and the sales channel, then reduces rate-code stock and prices
 * the detail. Each unsaved detail is kept together with its car in two lists of equal order. The
 * order header is then saved, and each detail is inserted with its car rows and log. The method
 * records a 30-minute payment deadline and writes a sync log entry when the car company is linked
 * to an external platform. Refunds either run the local car refund or go to the DX platform,
 * depending on the refund's sync platform.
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
import com.belvenix.order.dto.RefundOrderSecondDto;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.OrderRefundDetail;
import com.belvenix.order.entity.PayOrderDO;
import com.belvenix.order.handler.CarOrderHandler;
import com.belvenix.product.car.entity.CarCompany;
import com.belvenix.product.car.entity.CarInfo;
import com.belvenix.product.car.entity.WebCarInfo;
import com.belvenix.ratecode.entity.ProductPrice;
import com.belvenix.ratecode.entity.Ratecode;
import com.xiaoleilu.hutool.date.DateField;
import com.xiaoleilu.hutool.date.DateUtil;
import com.xiaoleilu.hutool.util.ObjectUtil;
import com.xiaoleilu.hutool.util.StrUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
public class B2CCarOrderHandler extends CarOrderHandler {

    private static final Logger log = LoggerFactory.getLogger(B2CCarOrderHandler.class);

    @Override
    @Transactional(rollbackFor = Exception.class)
    public OrderInfo saveOrder(PreOrderProductDTO preOrderProductDTO, PreOrderManDTO preOrderManDTO, PayOrderDO payOrderDO) {
        BigDecimal totalPrice = BigDecimal.ZERO;
        BigDecimal settleSum = BigDecimal.ZERO;
        // Holds the car of the last detail after the loop; the order summary and the company
        // lookup come from it.
        CarInfo carInfo = null;
        StringBuffer info = new StringBuffer();
        List<OrderDetail> orderDetails = new ArrayList<>();
        // Filled in step with orderDetails so the second loop can pair detail i with its car.
        List<CarInfo> carInfos = new ArrayList<>();
        for (PreOrderProductDetailDTO dto : preOrderProductDTO.getPreOrderProductDetailDTOS()) {
            Date startDate = null;
            Date endDate = null;
            // 转换时间
            try {
                startDate = DateUtil.parse(dto.getTravelStartDate());
                endDate = DateUtil.parse(dto.getTravelEndDate());
            } catch (Exception e) {
                throw new BusinessException("时间格式转换错误");
            }
            Ratecode rateCode = ratecodeBiz.getByRateCode(dto.getRateCode());
            carInfo = (CarInfo) productInfoFacade.getSecondByCode(rateCode.getModelCode(), ProductEnum.Second.CAR.getValue());
            // The constant is on the left, so a car with a null enabled field is not treated as
            // disabled.
            if (SysParamEnum.BASE_STATUS_FALSE.getKey().equals(carInfo.getEnabled())) {
                throw new BusinessException("此车辆暂未上架");
            }

            // The distributor's listing of the rate code is checked separately from the car
            // itself, and either one being disabled stops the order.
            WebCarInfo webCarInfo = (WebCarInfo) productInfoFacade.getWebProductByCode(rateCode.getModelCode(), rateCode.getRateCode(), preOrderManDTO.getDistributorCode(), ProductEnum.Primary.COMPANY.getValue());
            if (webCarInfo.getEnabled().equals(SysParamEnum.BASE_STATUS_FALSE.getKey())) {
                throw new BusinessException("产品已经下架");
            }
            // The channel list is lowercased and searched for the way-type value as a substring,
            // so that value must appear somewhere in the list.
            if (!webCarInfo.getSalesCanal().toLowerCase().contains(WayTypeEnum.getValue(preOrderManDTO.getWayType()))) {
                throw new BusinessException("当前渠道无法购买。");
            }
            // The distributor's alias name, not the car's model name, goes into the order summary.
            info.append(webCarInfo.getAliasName() + ",");

            // Zero and negative amounts are refused before stock changes. Cars
            // reduce only rate-code stock, never product stock.
            if (dto.getAmount() <= 0) {
                throw new BusinessException("无效的购买数量");
            }

            // 更新价格代码库存
            productDailyStockBiz.updateRatecodeStock(dto.getAmount(), rateCode.getRateCode(), startDate, endDate, null);

            List<ProductPrice> prices = productPriceBiz.listProductPrice(rateCode.getProductPriceCode(), startDate, endDate);
            // Only the first price in the travel range is used; e.g. a first price of 200 for 2
            // cars adds 400 to the total.
            BigDecimal stockPrice = prices.get(0).getPrice();
            totalPrice = totalPrice.add(stockPrice.multiply(new BigDecimal(dto.getAmount().longValue())));

            // Cars without a settle price add nothing to the settlement total.
            settleSum = settleSum.add(carInfo.getPriceSettle() == null ? BigDecimal.ZERO : carInfo.getPriceSettle().multiply(new BigDecimal(dto.getAmount().longValue())));
            OrderDetail detail = orderFactory.getCommonOrderDetail(dto, preOrderManDTO.getAccountType(), rateCode);
            detail.setPrice(stockPrice).setModelId(carInfo.getId()).setModelDependId(carInfo.getCompanyId())
                    .setOrderInfo(carInfo.getModelName() + "(" + carInfo.getCompanyName() + ")").setOrderSum(stockPrice.multiply(new BigDecimal(dto.getAmount().longValue())))
                    .setModelType(ProductEnum.Second.CAR.getValue());
            detail.setModelCode(carInfo.getModelCode());
            // The spread code is looked up on every pass with the same parameter. It is set on the
            // detail only when non-empty, which leaves the factory's value otherwise.
            String spreadCode = leaguerHelper.getSpreadCode(sysParamBiz.getParamValue(SysParamEnum.QYYX_CORP_CODE.getKey()));
            if (!StrUtil.isEmpty(spreadCode)) {
                detail.setPromoteCode(spreadCode);
            }
            orderDetails.add(detail);
            carInfos.add(carInfo);
        }

        //订单信息
        OrderInfo orderInfo = orderFactory.getCommonOrderInfo(preOrderProductDTO, preOrderManDTO, payOrderDO, totalPrice, settleSum);
        // Drops the trailing comma, so company C with aliases X and Y gives "C(X,Y)"; the company
        // name is taken from the last car.
        orderInfo.setOrderInfo(carInfo.getCompanyName() + "(" + info.substring(0, info.length() - 1) + ")")
                .setTeamType(OrderTeamTypeEnum.COMMON.getKey());
        // A confirm status from the request replaces the one set by the factory.
        if (preOrderProductDTO.getConfirmStatus() != null) {
            orderInfo.setConfirmStatus(preOrderProductDTO.getConfirmStatus());
        }

        CarCompany carCompany = (CarCompany) productInfoFacade.getPrimaryById(carInfo.getCompanyId(), ProductEnum.Primary.COMPANY.getValue());
        // Saved before the details so that they can take its generated id and order number.
        orderInfo = orderInfoBiz.save(orderInfo);

        //组织订单详情、订单车辆
        int i = 0;
        for (OrderDetail orderDetail : orderDetails) {
            orderDetail.setOrderNo(orderInfo.getOrderNo());
            orderDetail.setOrderId(orderInfo.getId());
            // Sub-order numbers come from the order number and the position i, starting at 0.
            orderDetail.setOrderDetailNo(CodeUtil.createSubOrderNo(orderInfo.getOrderNo(), i));
            orderDetailBiz.insert(orderDetail);
            saveOrderCar(orderDetail);
            // Reads carInfos.get(i) before i is advanced, keeping each detail paired with the car
            // it was built from.
            saveOrderCarModel(carInfos.get(i), orderDetail);
            i++;
            saveOrderOpt("订单初始化", orderInfo, orderDetail.getOrderDetailNo(), "订单初始化:" + orderInfo.getOrderNo(), preOrderManDTO.getLeaguerId());
        }
        // The payment deadline here is a fixed 30 minutes after the order's creation time, not a
        // system parameter.
        saveOrderOperate(orderInfo.getOrderNo(), "0", DateUtil.offset(orderInfo.getCreateTime(), DateField.MINUTE, 30));
        // 订单对接日志
        if (ObjectUtil.isNotNull(carCompany.getSyncPlatform()) && !carCompany.getSyncPlatform().isEmpty()
                && !StringUtils.equals(carCompany.getSyncPlatform().toUpperCase(), SyncPlatformEnum.NO_SYNC.getKey()))
        {
            insertOrderSync(orderInfo, carCompany.getSyncPlatform(), orderInfo.getOrderType());
        }
        
        return orderInfo;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean refundOrder(RefundOrderSecondDto refundOrderSecondDto) {
        // Stays false unless the local refund path runs and returns true; the DX path and audited
        // local requests return false.
        Boolean isRefund = false;
        //原始平台的主子订单的退订
        if (refundOrderSecondDto.getSyncPlatForm().equals(SyncPlatformEnum.NO_SYNC.getKey())) {
            // Audited requests on the local platform do nothing here and return false.
            if (!refundOrderSecondDto.getIsAudit()) {
                isRefund = doRefundCar(refundOrderSecondDto.getOrderRefundDetails(), refundOrderSecondDto.getOrderRefund(), refundOrderSecondDto.getOrderInfo());
            }
        } else if (refundOrderSecondDto.getSyncPlatForm().toUpperCase().equals(SyncPlatformEnum.DX.getKey()))  //第三方对接平台的主子订单的退订
        {
            // The refund details are converted into the DX request list before the call.
            List<DxOrderRefundDto> param = getDto(refundOrderSecondDto.getOrderRefundDetails());
            //同步地心
            try {
                BaseResult<OrderResult> result = orderToDXService.refundOrderDetailList(param);
                // A failed DX result is thrown as an exception that the catch below rewraps with
                // its prefix, so the caller still sees the platform's message.
                if (result.getResult() == false) {
                    throw new BusinessException(result.getMessage());
                }
                // The refund takes the DX retreat code as its external number and the batch number
                // as its patch number. The details below get the batch number as external number
                // and the code as retreat code.
                refundOrderSecondDto.getOrderRefund().setRefundExternalNo(result.getModel().getRetreatCode());// 外部退单流水
                refundOrderSecondDto.getOrderRefund().setRefundExternalPatchNo(result.getModel().getRetreatBatchNo());// 外部批次号
                orderRefundBiz.update(refundOrderSecondDto.getOrderRefund());

                refundOrderSecondDto.getOrderRefundDetails().forEach(orderRefundDetail -> {
                    orderRefundDetail.setRefundExternalNo(result.getModel().getRetreatBatchNo());
                    orderRefundDetail.setRetreatCode(result.getModel().getRetreatCode());
                });

                // 记录订单操作日志信息
                orderOptLogBiz.saveOrderOptLog("订单" + refundOrderSecondDto.getOrderInfo().getOrderNo() + "申请地心退单", refundOrderSecondDto.getOrderInfo(), null, "租车退单" + refundOrderSecondDto.getOrderInfo().getOrderNo() + "申请地心退单，等待退单结果", null);
            } catch (BusinessException e) {
                throw new BusinessException("申请地心退单失败,:原因" + e.getMessage());
            }
        } else {
            // Any other platform is refused, with the platform's display name in the message.
            throw new BusinessException(String.format("对接了%s平台的暂时不支持退单", SyncPlatformEnum.getValue(refundOrderSecondDto.getSyncPlatForm())));
        }
        return isRefund;
    }
}
