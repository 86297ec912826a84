/*
 * Stand-in for the ESB of the outside ticket platform. It takes the offline checks uploaded to it,
 * checks them (detail, count, time format; bad ones are logged and dropped) and keeps them in
 * memory: the upload records and the total checked per order detail.
 */
package com.belvenix.gate.api;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class OrderToEsbServiceStub implements OrderToEsbService {

    private static final Logger log = LoggerFactory.getLogger(OrderToEsbServiceStub.class);

    /** 收到的检票上传 */
    private final List<String> uploads = new CopyOnWriteArrayList<>();
    /** 明细id -> 累计检票数量 */
    private final Map<Long, Long> checkedByDetail = new ConcurrentHashMap<>();

    @Override
    public void offlineCheckOrder(Long parkId, String gateNo, String checkTime, Long orderDetailId, Long checkNum, String cardNos) {
        String problem = validate(checkTime, orderDetailId, checkNum);
        if (problem != null) {
            log.warn("[ESB替身] 拒收检票上传 明细:{} 数量:{} 时间:{}：{}", orderDetailId, checkNum, checkTime, problem);
            return;
        }
        long total = checkedByDetail.merge(orderDetailId, checkNum, Long::sum);
        uploads.add(String.join("|", String.valueOf(parkId), gateNo, checkTime, String.valueOf(orderDetailId),
                String.valueOf(checkNum), cardNos == null ? "" : cardNos));
        log.info("[ESB替身] 检票上传 景点:{} 闸机:{} 时间:{} 明细:{} 数量:{} 证件:{}，该明细累计{}，共收到{}条", parkId, gateNo,
                checkTime, orderDetailId, checkNum, cardNos, total, uploads.size());
    }

    private static String validate(String checkTime, Long orderDetailId, Long checkNum) {
        if (orderDetailId == null) {
            return "订单明细id为空";
        }
        if (checkNum == null || checkNum <= 0) {
            return "检票数量无效";
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            format.setLenient(false);
            format.parse(checkTime);
            return null;
        } catch (ParseException | NullPointerException e) {
            return "检票时间格式错误";
        }
    }
}
