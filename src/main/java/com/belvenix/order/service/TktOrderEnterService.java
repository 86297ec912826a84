package com.belvenix.order.service;

import com.belvenix.order.dto.OrderParamsDTO;
import com.belvenix.order.dto.PreOrderModelAndManDTO;
import com.belvenix.order.dto.TktPayOrderDTO;
import com.belvenix.order.dto.TktRefundOrderDto;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderDetailModel;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.vo.ConfirmPrintVo;
import com.belvenix.order.vo.IndividualTicketingVo;
import com.belvenix.pwb.entity.TktTradeBarcode;
import com.belvenix.pwb.vo.TradeBarcodeVo;

import java.util.HashMap;
import java.util.List;

/**
 * Ticket-side order operations: saving, refunding and pick-up.
 */
public interface TktOrderEnterService {

    /**
     * 退票
     * @param tktRefundOrderDto
     * @return
     */
    HashMap<String, Object> tktRefundOrder(TktRefundOrderDto tktRefundOrderDto);

    TktTradeBarcode saveTktTradeBarcode(TktTradeBarcode tktTradeBarcode);

    /**
     * Same parameters as savePreOrder; both return a TktPayOrderDTO.
     */
    TktPayOrderDTO saveOrderSupply(OrderParamsDTO orderParamsDTO, List<PreOrderModelAndManDTO> list);

    /**
     * 分销商下单
     *
     * @param orderInfos
     * @param orderDetails
     * @param orderDetailModels
     */
    void saveZybOrder(List<OrderInfo> orderInfos, List<OrderDetail> orderDetails, List<OrderDetailModel> orderDetailModels);

    /**
     * Refund addressed by order number alone; returns nothing.
     */
    void refundZybOrder(String orderNo);

    /**
     * 保存预订单
     *
     * @param orderParamsDTO
     * @param list
     * @return
     */
    TktPayOrderDTO savePreOrder(OrderParamsDTO orderParamsDTO, List<PreOrderModelAndManDTO> list);

    /**
     * 取票接口，随心票获取票码
     *
     * @param orderNo
     * @param linkMansJson
     * @param posMac
     * @param sellerId
     * @param remark
     * @param payOrderNo
     * @param handleId
     * @return
     */
    List<TradeBarcodeVo> pickupTicket(String orderNo, String linkMansJson, String posMac, Long sellerId, String remark, String payOrderNo, Long handleId);

    /**
     * 定义终端票卖接口
     *
     * @param subIds
     * @param posMac
     * @param sellerId
     * @param remark
     * @return
     */
    List<TradeBarcodeVo> machinePickupTicket(String subIds, String posMac, Long sellerId, String remark);


    /**
     * 确认取票接口
     *
     * @param orderId
     * @param printSum
     * @param posMac
     * @param sellerId
     * @param remark
     * @return
     */
    List<TradeBarcodeVo> confirmGetTicket(Long orderId, Integer printSum, String posMac, Long sellerId, String remark);

    /**
     * 分销商货值
     *
     * @param orderNo
     * @param linkMansJson
     * @return
     */
    ConfirmPrintVo agentPreDraft(String orderNo, String linkMansJson);

    /**
     * 随心票取票确权信息
     *
     * @param orderNo
     * @param linkMansJson
     */
    ConfirmPrintVo confirmOrderLinkModels(String orderNo, String linkMansJson);

    /**
     * 确认自助机间检综合检票
     *
     * @param orderNo
     * @param linkMansJson
     * @param sellerId
     */
    ConfirmPrintVo enterLinkModels(String orderNo, String linkMansJson, Integer sellerId);

    /**
     * 分销商补打或者单个取票
     *
     * @param orderId
     * @param printSum
     * @param posMac
     * @param sellerId
     * @param remark
     * @return
     */
    List<TradeBarcodeVo> vAndInAgentGetTicket(Long orderId, Integer printSum, String posMac, Long sellerId, String remark);


    /**
     * Second form of pickupTicket: a list of IndividualTicketingVo takes the place of the
     * linkMansJson string, and the other parameters keep their order.
     */
    List<TradeBarcodeVo> pickupTicketV2(String orderNo, List<IndividualTicketingVo> individualTicketingVos, String posMac, Long sellerId, String remark, String payOrderNo, Long handleId);

}
