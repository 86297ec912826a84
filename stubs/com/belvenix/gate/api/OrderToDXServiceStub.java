/*
 * Stand-in for the DX ("地心") outside ticket platform. DX holds the orders that the order service
 * has synced to it: an ORDER_SYNC row of the order with sync channel DX (any letter case) and
 * status "1" (sync success). Refund requests are checked against those orders and kept in memory
 * (refunds already taken per order detail, refund numbers already handled); each accepted request
 * gets a retreat code and a batch number.
 */
package com.belvenix.gate.api;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import com.belvenix.common.enums.order.OrderSyncEnum;
import com.belvenix.common.enums.order.SyncPlatformEnum;
import com.belvenix.common.model.BaseResult;
import com.belvenix.order.dao.OrderSyncMapper;
import com.belvenix.order.dto.DxOrderRefundDto;
import com.belvenix.order.dto.OrderResult;
import com.belvenix.order.entity.OrderSync;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OrderToDXServiceStub implements OrderToDXService {

    private static final Logger log = LoggerFactory.getLogger(OrderToDXServiceStub.class);

    @Autowired
    private OrderSyncMapper orderSyncMapper;

    /** 已受理的退单号 */
    private final Set<String> handledRefundNos = ConcurrentHashMap.newKeySet();
    /** 明细号 -> 已申请退的数量 */
    private final Map<String, Long> refundedByDetail = new ConcurrentHashMap<>();
    private final AtomicLong sequence = new AtomicLong();

    @Override
    public Boolean queryDxOrder(String orderNo) {
        if (StringUtils.isBlank(orderNo)) {
            return false;
        }
        OrderSync filter = new OrderSync();
        filter.setOrderNo(orderNo);
        filter.setStatus(OrderSyncEnum.SYNC_SUCCESS.getKey());
        return orderSyncMapper.select(filter).stream()
                .anyMatch(sync -> SyncPlatformEnum.DX.getKey().equalsIgnoreCase(sync.getSyncChannel()));
    }

    @Override
    public synchronized BaseResult<OrderResult> refundOrderDetailList(List<DxOrderRefundDto> refundList) {
        BaseResult<OrderResult> result = new BaseResult<>();
        if (refundList == null || refundList.isEmpty()) {
            return reject(result, "退单明细为空");
        }
        for (DxOrderRefundDto dto : refundList) {
            if (!queryDxOrder(dto.getOrderNo())) {
                return reject(result, "地心平台不存在订单" + dto.getOrderNo());
            }
            if (dto.getRefundNum() == null || dto.getRefundNum() <= 0) {
                return reject(result, "明细" + dto.getOrderDetailNo() + "退单数量无效");
            }
            if (handledRefundNos.contains(dto.getRefundNo() + "/" + dto.getOrderDetailNo())) {
                return reject(result, "退单" + dto.getRefundNo() + "已申请过");
            }
        }
        long seq = sequence.incrementAndGet();
        String stamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        OrderResult model = new OrderResult();
        model.setRetreatBatchNo("DXB" + stamp + seq);
        model.setRetreatCode("DXR" + stamp + seq);
        for (DxOrderRefundDto dto : refundList) {
            handledRefundNos.add(dto.getRefundNo() + "/" + dto.getOrderDetailNo());
            refundedByDetail.merge(dto.getOrderDetailNo(), dto.getRefundNum(), Long::sum);
            log.info("[地心替身] 受理退单 订单:{} 明细:{} 退单号:{} 数量:{}，该明细累计退{}，批次:{}", dto.getOrderNo(),
                    dto.getOrderDetailNo(), dto.getRefundNo(), dto.getRefundNum(),
                    refundedByDetail.get(dto.getOrderDetailNo()), model.getRetreatBatchNo());
        }
        result.setResult(true);
        result.setMessage("退单申请已受理");
        result.setModel(model);
        return result;
    }

    private static BaseResult<OrderResult> reject(BaseResult<OrderResult> result, String message) {
        result.setResult(false);
        result.setMessage(message);
        return result;
    }
}
