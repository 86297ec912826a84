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
 * Ticket-side order operations: saving, refunding and pick-up. Several pick-up methods share the
 * rowId, type, mobile, certNo, result signature, with result 0 for taken and 1 for not taken.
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
     * Refund addressed by check number alone; returns nothing.
     */
    void refundZybOrder(String checkNo);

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
     * @param certNo
     * @param transNo
     * @param remarks
     * @param mobile
     * @return
     */
    List<TradeBarcodeVo> pickupTicket(String orderNo, String transNo, String certNo, Long shopId, String remarks, String mobile, Long type);

    /**
     * 定义终端票卖接口
     *
     * @param machineNo
     * @param transNo
     * @param shopId
     * @param sign
     * @return
     */
    List<TradeBarcodeVo> machinePickupTicket(String machineNo, String transNo, Long shopId, String sign);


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
     * @param outTransNo
     * @return
     */
    ConfirmPrintVo agentPreDraft(String outTransNo, String transNo);

    /**
     * 随心票取票确权信息
     *
     * @param orderNo
     * @param linkNo
     */
    ConfirmPrintVo confirmOrderLinkModels(String orderNo, String linkNo);

    /**
     * 确认自助机间检综合检票
     *
     * @param orderNo
     * @param linkNo
     * @param mobile
     */
    ConfirmPrintVo enterLinkModels(String orderNo, String linkNo, Integer mobile);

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
     * Second form of pickupTicket: a list of IndividualTicketingVo takes the place of the transNo
     * string, and the other parameters keep their order.
     */
    List<TradeBarcodeVo> pickupTicketV2(String orderNo, List<IndividualTicketingVo> strStation, String certNo, Long shopId, String remarks, String mobile, Long type);

}
