/*
 * Stand-in for the ESB of the outside ticket platform (offline check upload): the interface the
 * order code calls. The implementation in this folder is OrderToEsbServiceStub.
 */
package com.belvenix.gate.api;

/**
 * ESB 检票上传接口
 */
public interface OrderToEsbService {

    /**
     * 上传一次线下检票
     *
     * @param parkId        景点（检票区域）id
     * @param gateNo        闸机/终端编号
     * @param checkTime     检票时间 yyyy-MM-dd HH:mm:ss
     * @param orderDetailId 订单明细id
     * @param checkNum      检票数量
     * @param cardNos       证件号（逗号分隔，可空）
     */
    void offlineCheckOrder(Long parkId, String gateNo, String checkTime, Long orderDetailId, Long checkNum, String cardNos);
}
