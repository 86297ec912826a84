/*
 * Stand-in for the outside hotel PMS (XR-PMS). It keeps in memory the rooms the order service
 * books through it: checkStock books rooms of a rate code for the nights of a detail when the nights
 * still have rooms (stub.pms.rooms-per-night per rate code, default 20), refunds release booked rooms
 * (the forced, money-only refund keeps them), link-man updates are kept for booked orders, and sync
 * requests are queued. Every answer comes from these records.
 */
package com.belvenix.hotel.xr.api;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.belvenix.common.model.ApiResponse;
import com.belvenix.hotel.xr.dto.OrderDetailDto;
import com.belvenix.hotel.xr.dto.OrderInfoDto;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class PmsServiceStub implements PmsService {

    private static final Logger log = LoggerFactory.getLogger(PmsServiceStub.class);

    /**
     * Every rate code gets this same number of rooms on every night (20 when the property is
     * unset), and the stub holds no per-room-type inventory of its own.
     */
    @Value("${stub.pms.rooms-per-night:20}")
    private long roomsPerNight;

    /** 明细号 -> 占用的房间 */
    private final Map<String, Booking> bookings = new ConcurrentHashMap<>();
    /** 订单号 -> 联系人 */
    private final Map<String, OrderInfoDto> linkInfos = new ConcurrentHashMap<>();
    /** 已处理的退单号 */
    private final Set<String> handledRefundNos = ConcurrentHashMap.newKeySet();
    /** 待执行的同步请求 */
    private final Queue<Long> syncRequests = new ConcurrentLinkedQueue<>();

    @Override
    public synchronized ApiResponse checkStock(OrderDetailDto dto) {
        if (StringUtils.isBlank(dto.getRateCode())) {
            return fail("房型代码不能为空");
        }
        if (dto.getAmount() == null || dto.getAmount() <= 0) {
            return fail("预订间数无效");
        }
        if (dto.getStartDate() == null || dto.getEndDate() == null) {
            return fail("入住、离店日期不能为空");
        }
        List<LocalDate> nights = nights(dto.getStartDate(), dto.getEndDate());
        if (nights.isEmpty()) {
            return fail("离店日期早于入住日期");
        }
        for (LocalDate night : nights) {
            long booked = 0;
            for (Map.Entry<String, Booking> entry : bookings.entrySet()) {
                Booking booking = entry.getValue();
                if (!entry.getKey().equals(dto.getOrderDetailNo()) && booking.rateCode.equals(dto.getRateCode())
                        && booking.nights.contains(night)) {
                    booked += booking.rooms;
                }
            }
            if (booked + dto.getAmount() > roomsPerNight) {
                return fail("房型" + dto.getRateCode() + "在" + night + "库存不足，剩余" + Math.max(0, roomsPerNight - booked) + "间");
            }
        }
        String key = StringUtils.isNotBlank(dto.getOrderDetailNo()) ? dto.getOrderDetailNo()
                : dto.getOrderNo() + "#" + dto.getRateCode() + "#" + nights.get(0);
        // Bookings live only in this in-memory map, so a restart frees every booked room.
        bookings.put(key, new Booking(dto.getOrderNo(), dto.getRateCode(), nights, dto.getAmount()));
        log.info("[PMS替身] 占用库存 订单:{} 明细:{} 房型:{} {}晚 {}间", dto.getOrderNo(), key, dto.getRateCode(), nights.size(), dto.getAmount());
        return ok("库存充足");
    }

    @Override
    public void syncOrder(Long orderSyncId) {
        if (orderSyncId == null) {
            log.warn("[PMS替身] 同步请求没有同步记录id，忽略");
            return;
        }
        // The id is only queued and logged, and no sync is run, although the interface describes
        // an immediate one.
        syncRequests.add(orderSyncId);
        log.info("[PMS替身] 收到同步请求 同步记录:{}，待同步{}条", orderSyncId, syncRequests.size());
    }

    @Override
    public ApiResponse updateLinkInfo(OrderInfoDto orderInfoDto) {
        String orderNo = orderInfoDto.getOrderNo();
        boolean known = bookings.values().stream().anyMatch(b -> b.orderNo != null && b.orderNo.equals(orderNo));
        if (!known) {
            return fail("PMS中不存在订单" + orderNo);
        }
        // Contact details are kept only in memory, and they are accepted only for an order that
        // has a booking made through checkStock here.
        linkInfos.put(orderNo, orderInfoDto);
        log.info("[PMS替身] 更新联系人 订单:{} 联系人:{} 电话:{}", orderNo, orderInfoDto.getLinkName(), orderInfoDto.getLinkMobile());
        return ok("联系人已更新");
    }

    @Override
    public ApiResponse doRefundSelect(String orderNo, String refundNo, List<OrderDetailDto> details) {
        return refund(orderNo, refundNo, details, true);
    }

    @Override
    public ApiResponse doRefundSelectForce(String orderNo, String refundNo, List<OrderDetailDto> details) {
        return refund(orderNo, refundNo, details, false);
    }

    private synchronized ApiResponse refund(String orderNo, String refundNo, List<OrderDetailDto> details, boolean release) {
        if (StringUtils.isBlank(refundNo)) {
            return fail("退单号不能为空");
        }
        if (handledRefundNos.contains(refundNo)) {
            return fail("退单" + refundNo + "已处理");
        }
        if (details == null || details.isEmpty()) {
            return fail("退单明细为空");
        }
        for (OrderDetailDto dto : details) {
            Booking booking = dto.getOrderDetailNo() == null ? null : bookings.get(dto.getOrderDetailNo());
            if (booking == null || !orderNo.equals(booking.orderNo)) {
                return fail("PMS中不存在订单" + orderNo + "的明细" + dto.getOrderDetailNo());
            }
            if (dto.getRefundAmount() == null || dto.getRefundAmount() <= 0 || dto.getRefundAmount() > booking.rooms) {
                return fail("明细" + dto.getOrderDetailNo() + "退订" + dto.getRefundAmount() + "间，超出可退的" + booking.rooms + "间");
            }
        }
        for (OrderDetailDto dto : details) {
            Booking booking = bookings.get(dto.getOrderDetailNo());
            if (release) {
                booking.rooms -= dto.getRefundAmount();
            }
            log.info("[PMS替身] 退订 订单:{} 退单:{} 明细:{} {}间，{}，仍占用{}间", orderNo, refundNo, dto.getOrderDetailNo(),
                    dto.getRefundAmount(), release ? "释放库存" : "仅退款", booking.rooms);
        }
        handledRefundNos.add(refundNo);
        return ok(release ? "退订成功" : "仅退款已受理");
    }

    /** 入住日到离店前一日的每一晚 */
    private static List<LocalDate> nights(Date startDate, Date endDate) {
        LocalDate start = startDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        LocalDate end = endDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        List<LocalDate> nights = new ArrayList<>();
        if (end.isBefore(start)) {
            return nights;
        }
        if (end.equals(start)) {
            nights.add(start);
            return nights;
        }
        for (LocalDate night = start; night.isBefore(end); night = night.plusDays(1)) {
            nights.add(night);
        }
        return nights;
    }

    private static ApiResponse ok(String message) {
        ApiResponse response = new ApiResponse();
        response.setSuccess(true);
        response.setMessage(message);
        return response;
    }

    private static ApiResponse fail(String message) {
        ApiResponse response = new ApiResponse();
        response.setSuccess(false);
        response.setMessage(message);
        return response;
    }

    private static final class Booking {
        private final String orderNo;
        private final String rateCode;
        private final List<LocalDate> nights;
        private long rooms;

        private Booking(String orderNo, String rateCode, List<LocalDate> nights, long rooms) {
            this.orderNo = orderNo;
            this.rateCode = rateCode;
            this.nights = nights;
            this.rooms = rooms;
        }
    }
}
