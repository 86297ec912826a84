/*
 * Routes hotel-order operations to the XR PMS according to the hotel's sync platform: the stock
 * check before booking, refunds, team contact updates and an immediate sync. The routing methods
 * skip a blank or "no_sync" platform, call a private helper for "XRPMS" and throw
 * BusinessException for any other value; doHotelThirdOrderRefund calls the XRPMS refund without
 * checking the platform. The helpers copy entity fields into a PMS DTO and call PmsService. A
 * thrown exception, a null response or an unsuccessful response becomes a BusinessException. The
 * boolean results tell the caller whether to run its full refund flow (release stock and refund)
 * or refund money only.
 */
package com.belvenix.order.service.impl;

import com.belvenix.common.model.ApiResponse;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.hotel.xr.api.PmsService;
import com.belvenix.hotel.xr.dto.OrderDetailDto;
import com.belvenix.hotel.xr.dto.OrderInfoDto;
import com.belvenix.order.biz.OrderDetailBiz;
import com.belvenix.order.biz.OrderOptLogBiz;
import com.belvenix.order.biz.OrderSyncBiz;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.OrderRefund;
import com.belvenix.order.entity.OrderRefundDetail;
import com.belvenix.order.entity.OrderSync;
import com.belvenix.order.service.ThirdPartyOrderService;
import com.belvenix.product.hotel.biz.HotelInfoBiz;
import com.belvenix.product.hotel.entity.HotelInfo;
import com.xiaoleilu.hutool.util.BeanUtil;
import com.xiaoleilu.hutool.util.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * XR-PMS第三方同步处理
 */
@Service
public class PmsOrderServiceImpl implements ThirdPartyOrderService {
    private static final Logger log = LoggerFactory.getLogger(PmsOrderServiceImpl.class);
    @Autowired
    private PmsService pmsService;
    @Autowired
    private HotelInfoBiz hotelInfoBiz;
    @Autowired
    private OrderSyncBiz orderSyncBiz;
    @Autowired
    private OrderDetailBiz orderDetailBiz;
    @Autowired
    private OrderOptLogBiz orderOptLogBiz;

    /**
     * 靠量对接同步平台，处理库存锁定
     *
     * @param orderDetail
     */
    @Override
    public void doHotelThirdStockCheck(OrderDetail orderDetail,String channel) {
        // A blank channel and "no_sync" both fall through with no remote call, so hotels without a
        // platform pass unchecked; only "XRPMS" is handled, and any other value aborts the booking
        // with BusinessException.
        if(StringUtils.isNotBlank(channel)){
            if (!"no_sync".equals(channel)) {
                switch (channel) {
                    case "XRPMS":
                        doPmsThridStockCheck(orderDetail);
                        break;
                    default:
                        throw new BusinessException("同步平台不存在");
                }
            }
        }

    }

    /**
     * 靠量对接同步平台，处理第三方退款
     *
     * @param orderInfo
     * @return 是否执行完整的退款流程（释放库存和退款）还是仅仅退款
     */
    @Override
    public boolean doHotelThirdOrderRefund(OrderInfo orderInfo, OrderRefund orderRefund, List<OrderRefundDetail> refundDetailList) {
        // Reads no hotel and so always takes the XRPMS path with only=false. A failure surfaces as
        // BusinessException from the helper; otherwise the result is true.
        doXrpmsTeamOrderRefund(orderInfo, orderRefund, refundDetailList, false);
        return true;
    }

    /**
     * 更新第三方团队联系人信息
     *
     * @param orderInfo
     */
    @Override
    public void doUpdateHotelLinkInfo(OrderInfo orderInfo, HotelInfo hotelInfo) {
        // Same routing as the stock check, but keyed on the hotel's sync platform; hotelInfo must
        // be non-null because its getter is called directly.
        if(StringUtils.isNotBlank(hotelInfo.getSyncPlatform())){
            if (!"no_sync".equals(hotelInfo.getSyncPlatform())) {
                switch (hotelInfo.getSyncPlatform()) {
                    case "XRPMS":
                        doPmsUpdateHotelLinkInfo(orderInfo);
                        break;
                    default:
                        throw new BusinessException("同步平台不存在");
                }
            }
        }

    }

    /**
     * 对接同步平台。第三方退款（仅仅退款。不释放库存）
     *
     * @param orderInfo
     * @param orderRefund
     * @param refundDetailList
     * @return 是否执行完整的退款流程（释放库存和退款）还是仅仅退款
     */
    @Override
    public boolean doHotelThirdOrderRefundMoneyOnly(OrderInfo orderInfo, Long hotelId, OrderRefund orderRefund, List<OrderRefundDetail> refundDetailList) {
        // Unlike doHotelThirdOrderRefund, this method loads the hotel first. A hotel with no
        // platform or "no_sync" skips the remote call and returns true, so the caller runs its
        // full refund flow.
        HotelInfo hotelInfo = hotelInfoBiz.get(hotelId);
        if (hotelInfo == null) {
            throw new BusinessException("酒店不存在!");
        }
        if (StringUtils.isNotBlank(hotelInfo.getSyncPlatform())) {
            if (!"no_sync".equals(hotelInfo.getSyncPlatform())) {
                switch (hotelInfo.getSyncPlatform()) {
                    case "XRPMS":
                        doXrpmsTeamOrderRefund(orderInfo, orderRefund, refundDetailList, true);
                        // After the forced, money-only PMS refund the result is false, which tells
                        // the caller to refund money without releasing stock itself.
                        return false;
                    default:
                        throw new BusinessException("同步平台不存在");
                }
            }
        }
        return true;
    }

    /**
     * 只是同步平台立即执行一下同步
     *
     * @param orderInfo
     * @param orderSyncId
     */
    @Override
    public void doSyncOrder(OrderInfo orderInfo, Long orderSyncId) {
        // The hotel id is taken from the first order detail's modelDependId, so every detail of
        // the order is treated as belonging to that one hotel; an order with no details is
        // rejected first.
        List<OrderDetail> orderDetails = orderDetailBiz.listByOrderNo(orderInfo.getOrderNo());
        if (CollectionUtil.isEmpty(orderDetails)) {
            throw new BusinessException("订单明细不存在!");
        }
        HotelInfo hotelInfo = hotelInfoBiz.get(orderDetails.get(0).getModelDependId());
        if (hotelInfo == null) {
            throw new BusinessException("酒店不存在!");
        }
        if(StringUtils.isNotBlank(hotelInfo.getSyncPlatform())){
            if (!"no_sync".equals(hotelInfo.getSyncPlatform())) {
                switch (hotelInfo.getSyncPlatform()) {
                    case "XRPMS":
                        pmsService.syncOrder(orderSyncId);
                        break;
                    default:
                        throw new BusinessException("同步平台不存在");
                }
            }
        }

    }

    /**
     * pms酒店 检查库存
     *
     * @param orderDetail
     */
    private void doPmsThridStockCheck(OrderDetail orderDetail) {
        OrderDetailDto orderDetailDto = new OrderDetailDto();
        BeanUtil.copyProperties(orderDetail, orderDetailDto);
        ApiResponse apiResponse = null;
        try {
            apiResponse = pmsService.checkStock(orderDetailDto);
        } catch (Exception e) {
            // The remote exception is printed and replaced with a generic stock error, so its own
            // message never reaches the caller.
            e.printStackTrace();
            throw new BusinessException("第三方库存异常!");
        }
        if (apiResponse == null) {
            throw new BusinessException("第三方库存异常!");
        }
        // An unsuccessful response passes the PMS message on; the "" + prefix turns a null message
        // into the text "null" instead of throwing.
        if (!apiResponse.getSuccess()) {
            throw new BusinessException("" + apiResponse.getMessage());
        }
    }

    /**
     * xrpms，处理团队订单退单（only为true时仅退款）
     *
     * @param orderInfo
     * @param orderRefund
     * @param refundDetailList
     * @param only
     */
    private void doXrpmsTeamOrderRefund(OrderInfo orderInfo, OrderRefund orderRefund, List<OrderRefundDetail> refundDetailList, boolean only) {
        //判断第三方环节是否执行完成
        OrderSync filter = new OrderSync();
        // Finds this order's OrderSync rows on the XRPMS channel that are still in status "0" (not
        // yet handled by the third party). Any such row blocks the refund, so no refund is sent
        // while an earlier sync is pending.
        filter.setOrderNo(orderInfo.getOrderNo());
        //第三方未处理状态
        filter.setStatus("0");
        filter.setSyncChannel("XRPMS");

        List<OrderSync> syncs = this.orderSyncBiz.list(filter);
        if (CollectionUtil.isNotEmpty(syncs)) {
            throw new BusinessException("请等待第三方同步!");
        }
        List<OrderDetailDto> orderDetailsDtos = new ArrayList<>();

        //处理退单详情
        for (OrderRefundDetail ord : refundDetailList) {
            OrderDetailDto dto = new OrderDetailDto();
            // Each refund detail is matched to its order detail by detail number. Only non-null
            // fields are copied, so the DTO keeps the booked line's data, and refundAmount is then
            // set from the refund count, e.g. a refundNum of 2 gives refundAmount 2.
            OrderDetail od = orderDetailBiz.getbyOrderDetailNo(ord.getOrderDetailNo());
            BeanUtil.copyProperties(od, dto, BeanUtil.CopyOptions.create().setIgnoreNullValue(true));
            dto.setRefundAmount(ord.getRefundNum());
            orderDetailsDtos.add(dto);
        }
        ApiResponse response = null;

        try {
            // only=true selects the forced call used by the money-only refund; otherwise the
            // regular refund call is used. Both calls receive the order number, the refund number
            // and the DTO list.
            if (only) {
                response = pmsService.doRefundSelectForce(orderInfo.getOrderNo(), orderRefund.getRefundNo(), orderDetailsDtos);
            } else {
                response = pmsService.doRefundSelect(orderInfo.getOrderNo(), orderRefund.getRefundNo(), orderDetailsDtos);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new BusinessException("系统异常,请稍后重试!");
        }
        if (response == null) {
            throw new BusinessException("系统异常,请稍后重试!");
        }
        // Only a successful response reaches the operation log below. The log records the order
        // number, the refund number and the refund count of the first refund detail.
        if (!response.getSuccess()) {
            throw new BusinessException("" + response.getMessage());
        }

        //记录日志
        this.orderOptLogBiz.saveOrderOptLog("等待PMS退单同步完成后退款",
                orderInfo,
                null,
                String.format("主单号:%s,退单号：%s,退单数量:%d",
                        orderRefund.getOrderNo(), orderRefund.getRefundNo(), refundDetailList.get(0).getRefundNum()

                ), null);
    }

    private void doPmsUpdateHotelLinkInfo(OrderInfo orderInfo) {
        OrderInfoDto orderInfoDto = new OrderInfoDto();
        BeanUtil.copyProperties(orderInfo, orderInfoDto);
        ApiResponse apiResponse = null;
        try {
            // Here a thrown exception is logged but not rethrown. apiResponse then stays null, and
            // the null check below reports it as a "同步订单失败" BusinessException.
            apiResponse = pmsService.updateLinkInfo(orderInfoDto);
        } catch (Exception e) {
            log.error(e.getMessage());
            e.printStackTrace();
        }
        if (apiResponse == null) {
            throw new BusinessException("同步订单失败");
        }
        if (!apiResponse.getSuccess()) {
            throw new BusinessException("同步订单失败!" + apiResponse.getMessage());
        }

    }
}
