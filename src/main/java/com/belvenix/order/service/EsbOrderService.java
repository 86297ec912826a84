/*
 * Declares the ESB-facing order operations: save, modify and its confirm, retreat and its
 * rollback, online check, query, heartbeat, check-number lookup, check and check report. Each of
 * these takes its request parameters as a Map<String, String> and answers with an EsbResponse;
 * doUnLock is the exception.
 */
package com.belvenix.order.service;

import com.belvenix.order.model.EsbResponse;

import java.util.List;
import java.util.Map;

public interface EsbOrderService {

    EsbResponse saveOrder(Map<String, String> map);

    EsbResponse modifyOrder(Map<String, String> map);

    EsbResponse modifyOrderConfirm(Map<String, String> map);

    EsbResponse retreatOrder(Map<String, String> map);

    EsbResponse retreatOrderRollback(Map<String, String> map);

    EsbResponse onlineCheckOrder(Map<String, String> map);

    EsbResponse queryOrder(Map<String, String> map);

    EsbResponse heartBeat(Map<String, String> map);

    /**
     * Takes typed arguments instead of a parameter map and returns nothing.
     */
    void doUnLock(boolean success, String requestId, String methodName, String orderNo, List<String> detailNoList);

    /**
     * 根据检票单号查询订单信息
     *
     * @param map
     * @return
     */
    EsbResponse queryCheckOrder(Map<String, String> map);

    /**
     * 检票接口
     *
     * @param map
     * @return
     */
    EsbResponse checkOrder(Map<String, String> map);

    EsbResponse queryCheckReport(Map<String, String> map);
}
