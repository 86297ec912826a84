package com.belvenix.order.biz;

import com.belvenix.common.enums.WayTypeEnum;
import com.belvenix.common.enums.order.OrderCheckStatusEnum;
import com.belvenix.common.enums.order.SaleTypeEnum;
import com.belvenix.common.enums.pay.PayTypeEnum;
import com.belvenix.common.enums.pay.TransTypeEnum;
import com.belvenix.common.enums.sysparam.SysParamEnum;
import com.belvenix.common.po.refund.GetBarCodeInfoByPayOrderNoPO;
import com.belvenix.icCard.entity.TktIdentityType;
import com.belvenix.order.dao.OrderInfoMapper;
import com.belvenix.order.dto.PreOrderManDTO;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.OrderTicket;
import com.belvenix.order.entity.PayOrderDO;
import com.belvenix.order.entity.TktOrderLog;
import com.belvenix.order.factory.PwOrderFactory;
import com.belvenix.order.handler.TicketHandler;
import com.belvenix.order.service.OrderInfoService;
import com.belvenix.pwb.biz.TktTicketModelBiz;
import com.belvenix.pwb.entity.FlowOrderInfo;
import com.belvenix.pwb.entity.TktCheckPark;
import com.belvenix.pwb.entity.TktPos;
import com.belvenix.pwb.entity.TktStoBillDtl;
import com.belvenix.pwb.entity.TktTicketModel;
import com.belvenix.pwb.entity.TktTradeBarcode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("orderInfoBiz")
public class OrderInfoBiz extends OrderInfoService {

    @Autowired
    private OrderDetailBiz orderDetailBiz;
    @Autowired
    private TktTradeBarcodeBiz tktTradeBarcodeBiz;
    @Autowired
    protected TktTicketModelBiz tktTicketModelBiz;
    @Autowired
    protected TicketHandler ticketHandler;
    @Autowired
    private TktOrderLogBiz tktOrderLogBiz;
    @Autowired
    private OrderTicketBiz orderTicketBiz;
    @Autowired
    private PwOrderFactory pwOrderFactory;

    /**
     * Detail updates, identity saves and order logs all run in one transaction and roll back
     * together if any step throws. This holds only when the method is called through the Spring
     * proxy.
     */
    @Transactional
    public Map<String, List> assemblyData(List<OrderDetail> details, OrderInfo orderInfo,
                                          TktPos pos, PayOrderDO payOrderDO, String transNo,
                                          List<TktStoBillDtl> stos) {

        List<String> barcodesInterflow = new ArrayList<>();
        List<Long> userCountInterflow = new ArrayList<>();
        List<TktCheckPark> tktCheckParksInterflow = new ArrayList<>();
        List<TktIdentityType> tktIdentityTypesInterflow = new ArrayList<>();
        List<OrderDetail> orderDetailsInterflow = new ArrayList<>();
        List<String> posCodes = new ArrayList<>();

        List<TktTradeBarcode> barcodes = new ArrayList<>();
        List<TktIdentityType> tktIdentityTypes = new ArrayList<>();
        List<TktCheckPark> tktCheckParks = new ArrayList<>();

        //循环处理明细票项生成条码并插入坐标
        List<TktStoBillDtl> finalStos = stos;
        // Results accumulate across all details in list order. An empty details list returns empty
        // lists and no posCode.
        details.forEach(detail -> {
            //1.更新明细检票状态为待检票
            detail.setCheckStatus(OrderCheckStatusEnum.WAIT_CHECK.getKey());
            // The detail is marked as waiting for check before its barcodes are built, within the
            // same transaction.
            orderDetailBiz.update(detail);

            //2.保存条码
            TktTicketModel byRateCode = tktTicketModelBiz.getByRateCode(detail.getRateCode());
            //发票号下标，每个明细从头计
            int stoN = 0;

            // The modify flag only changes how userCount is spread across loose barcodes. With it,
            // the count is split so the barcodes sum to amount times checkNum. Without it, each
            // barcode gets the full checkNum.
            if (SysParamEnum.BASE_STATUS_TRUE.getKey().equals(byRateCode.getModifyFlag())) {
                //1.散票===> 多张条码
                if (SysParamEnum.PRINT_TYPE_1.getKey().equals(detail.getPrintType())) {
                    for (int i = 0; i < detail.getAmount(); i++) {
                        TktTradeBarcode tktTradeBarcode = pwOrderFactory.getXxsdTktTradeBarcode(orderInfo, detail, pos);
                        OrderTicket byOrderDetailNo = orderTicketBiz.getByOrderDetailNo(detail.getOrderDetailNo());
                        if (detail.getAmount() == 1) {
                            // A single loose ticket gets the whole check count. The order ticket
                            // must exist here, because it is read without a null check.
                            tktTradeBarcode.setUserCount(byOrderDetailNo.getCheckNum());
                        } else {
                            if (i == detail.getAmount() - 1) {
                                if (null != byOrderDetailNo) {
                                    // The last barcode takes the remainder so the detail's total
                                    // stays amount times checkNum. For example, amount 3 and
                                    // checkNum 2 gives 1, 1, then 6 - 2 = 4.
                                    tktTradeBarcode.setUserCount(detail.getAmount() * byOrderDetailNo.getCheckNum() - i);
                                }
                            } else {
                                if (null != byOrderDetailNo) {
                                    tktTradeBarcode.setUserCount(1L);
                                }
                            }
                        }
                        //保存身份
                        List<TktIdentityType> tktIdentityTypeItem = tktTradeBarcodeBiz.doSaveIdentity(tktTradeBarcode);
                        tktIdentityTypes.addAll(tktIdentityTypeItem);
                        //判断是否生成发票号
                        String code = ticketHandler.checkParam("isUseTheInvoice", "isUseTheInvoice_T");
                        if (SysParamEnum.BASE_STATUS_TRUE.getKey().equals(code)) {
                            if ((WayTypeEnum.WINDOW.getKey().equals(orderInfo.getWayType())
                                    || WayTypeEnum.MACHINE.getKey().equals(orderInfo.getWayType()))
                                    && !SaleTypeEnum.HANDTICKET.getKey().equals(orderInfo.getSaleType())) {
                                // The index restarts at 0 for every detail. So stos must hold at
                                // least as many entries as this detail produces invoiced barcodes,
                                // or get throws IndexOutOfBoundsException.
                                tktTradeBarcode.setInvoiceNo(finalStos.get(stoN).getBarcode());
                                stoN++;
                            }
                        }
                        //保存坐标
                        List<TktCheckPark> tktCheckParksItem = pwOrderFactory.packTktCheckPark(tktTradeBarcode, orderInfo, byOrderDetailNo.getCheckNum());
                        tktCheckParks.addAll(tktCheckParksItem);

                        barcodes.add(tktTradeBarcode);
                        // These interflow lists are filled in step with one another. Index n of
                        // barcodesInterflow, userCountInterflow and posCodes describes the same
                        // barcode.
                        if ("T".equals(byRateCode.getInterflow())) {
                            tktCheckParksInterflow.addAll(tktCheckParksItem);
                            barcodesInterflow.add(tktTradeBarcode.getBarcode());
                            tktIdentityTypesInterflow.addAll(tktIdentityTypeItem);
                            userCountInterflow.add(tktTradeBarcode.getUserCount());
                            posCodes.add(tktTradeBarcode.getPosCode());
                        }
                    }
                } else {
                    //2.套票==》一张条码
                    TktTradeBarcode tktTradeBarcode = pwOrderFactory.getXxsdTktTradeBarcode(orderInfo, detail, pos);
                    OrderTicket byOrderDetailNo = orderTicketBiz.getByOrderDetailNo(detail.getOrderDetailNo());
                    if (null != byOrderDetailNo) {
                        // A package detail yields one barcode carrying the whole count. For
                        // example, amount 4 and checkNum 2 gives userCount 8.
                        tktTradeBarcode.setUserCount(detail.getAmount() * byOrderDetailNo.getCheckNum());
                    }
                    //保存身份
                    List<TktIdentityType> tktIdentityTypeItem = tktTradeBarcodeBiz.doSaveIdentity(tktTradeBarcode);
                    tktIdentityTypes.addAll(tktIdentityTypeItem);
                    //判断是否生成发票号
                    String code = ticketHandler.checkParam("isUseTheInvoice", "isUseTheInvoice_T");
                    if (SysParamEnum.BASE_STATUS_TRUE.getKey().equals(code)) {
                            if ((WayTypeEnum.WINDOW.getKey().equals(orderInfo.getWayType())
                                    || WayTypeEnum.MACHINE.getKey().equals(orderInfo.getWayType()))
                                    && !SaleTypeEnum.HANDTICKET.getKey().equals(orderInfo.getSaleType())) {
                                tktTradeBarcode.setInvoiceNo(finalStos.get(stoN).getBarcode());
                                stoN++;
                            }
                    }
                    //保存坐标
                    List<TktCheckPark> tktCheckParksItem = pwOrderFactory.packTktCheckPark(tktTradeBarcode, orderInfo, byOrderDetailNo.getCheckNum());
                    tktCheckParks.addAll(tktCheckParksItem);

                    barcodes.add(tktTradeBarcode);
                    if ("T".equals(byRateCode.getInterflow())) {
                        tktCheckParksInterflow.addAll(tktCheckParksItem);
                        barcodesInterflow.add(tktTradeBarcode.getBarcode());
                        tktIdentityTypesInterflow.addAll(tktIdentityTypeItem);
                        userCountInterflow.add(tktTradeBarcode.getUserCount());
                        posCodes.add(tktTradeBarcode.getPosCode());
                    }
                }
            } else {
                //散票===> 多张条码
                if (SysParamEnum.PRINT_TYPE_1.getKey().equals(detail.getPrintType())) {
                    for (int i = 0; i < detail.getAmount(); i++) {
                        TktTradeBarcode tktTradeBarcode = pwOrderFactory.getXxsdTktTradeBarcode(orderInfo, detail, pos);
                        OrderTicket byOrderDetailNo = orderTicketBiz.getByOrderDetailNo(detail.getOrderDetailNo());
                        if (null != byOrderDetailNo) {
                            // Each loose barcode is checked checkNum times on its own, so the
                            // count is not split here.
                            tktTradeBarcode.setUserCount(byOrderDetailNo.getCheckNum());
                        }
                        //保存身份
                        List<TktIdentityType> tktIdentityTypeItem = tktTradeBarcodeBiz.doSaveIdentity(tktTradeBarcode);
                        tktIdentityTypes.addAll(tktIdentityTypeItem);
                        //判断是否生成发票号
                        String code = ticketHandler.checkParam("isUseTheInvoice", "isUseTheInvoice_T");
                        if (SysParamEnum.BASE_STATUS_TRUE.getKey().equals(code)) {
                            if ((WayTypeEnum.WINDOW.getKey().equals(orderInfo.getWayType())
                                    || WayTypeEnum.MACHINE.getKey().equals(orderInfo.getWayType()) )
                                    && !SaleTypeEnum.HANDTICKET.getKey().equals(orderInfo.getSaleType())) {
                                tktTradeBarcode.setInvoiceNo(finalStos.get(stoN).getBarcode());
                                stoN++;
                            }
                        }
                        //保存坐标
                        List<TktCheckPark> tktCheckParksItem = pwOrderFactory.packTktCheckPark(tktTradeBarcode, orderInfo, byOrderDetailNo.getCheckNum());
                        tktCheckParks.addAll(tktCheckParksItem);

                        barcodes.add(tktTradeBarcode);
                        //只有对接交流平台的做交流平台的数据
                        if ("T".equals(byRateCode.getInterflow())) {
                            tktCheckParksInterflow.addAll(tktCheckParksItem);
                            barcodesInterflow.add(tktTradeBarcode.getBarcode());
                            tktIdentityTypesInterflow.addAll(tktIdentityTypeItem);
                            userCountInterflow.add(tktTradeBarcode.getUserCount());
                            posCodes.add(tktTradeBarcode.getPosCode());
                        }
                    }
                } else {
                    //套票==》一张条码
                    TktTradeBarcode tktTradeBarcode = pwOrderFactory.getXxsdTktTradeBarcode(orderInfo, detail, pos);
                    // Only this package branch records how many tickets the single barcode stands
                    // for.
                    tktTradeBarcode.setTicketNoCount(detail.getAmount());
                    OrderTicket byOrderDetailNo = orderTicketBiz.getByOrderDetailNo(detail.getOrderDetailNo());
                    if (null != byOrderDetailNo) {
                        tktTradeBarcode.setUserCount(detail.getAmount() * byOrderDetailNo.getCheckNum());
                    }
                    //保存身份
                    List<TktIdentityType> tktIdentityTypeItem = tktTradeBarcodeBiz.doSaveIdentity(tktTradeBarcode);
                    tktIdentityTypes.addAll(tktIdentityTypeItem);
                    //判断是否生成发票号
                    String code = ticketHandler.checkParam("isUseTheInvoice", "isUseTheInvoice_T");
                    if (SysParamEnum.BASE_STATUS_TRUE.getKey().equals(code)) {
                        if ((WayTypeEnum.WINDOW.getKey().equals(orderInfo.getWayType())
                                || WayTypeEnum.MACHINE.getKey().equals(orderInfo.getWayType()))
                                && !SaleTypeEnum.HANDTICKET.getKey().equals(orderInfo.getSaleType())) {
                            tktTradeBarcode.setInvoiceNo(finalStos.get(stoN).getBarcode());
                            stoN++;
                        }
                    }
                    //保存坐标
                    List<TktCheckPark> tktCheckParksItem = pwOrderFactory.packTktCheckPark(tktTradeBarcode, orderInfo, byOrderDetailNo.getCheckNum());
                    tktCheckParks.addAll(tktCheckParksItem);

                    barcodes.add(tktTradeBarcode);
                    if ("T".equals(byRateCode.getInterflow())) {
                        tktCheckParksInterflow.addAll(tktCheckParksItem);
                        barcodesInterflow.add(tktTradeBarcode.getBarcode());
                        tktIdentityTypesInterflow.addAll(tktIdentityTypeItem);
                        userCountInterflow.add(tktTradeBarcode.getUserCount());
                        posCodes.add(tktTradeBarcode.getPosCode());
                    }
                }
            }

            //只有是交流平台的销售项才去插入
            if (SysParamEnum.BASE_STATUS_TRUE.getKey().equals(byRateCode.getInterflow())) {
                orderDetailsInterflow.add(detail);
            }


            //3.新增订单日志流水，挂单不记日志流水
            if(!PayTypeEnum.HANG.getKey().equals(orderInfo.getPayType())){
                PreOrderManDTO preOrderManDTO = new PreOrderManDTO();
                preOrderManDTO.setPosCode(payOrderDO.getPosCode());
                TktOrderLog tktOrderLog = pwOrderFactory.getCinemaTktOrderLog(orderInfo, detail, preOrderManDTO, transNo);
                tktOrderLogBiz.save(tktOrderLog);
            }

        });

        // Callers read the results by these string keys, so renaming a key breaks them. The lists
        // keep the order in which the details were processed.
        Map dataMap = new HashMap<>();
        dataMap.put("barcodes", barcodes);
        dataMap.put("tktIdentityTypes", tktIdentityTypes);
        dataMap.put("tktCheckParks", tktCheckParks);
        dataMap.put("orderDetailsInterflow",orderDetailsInterflow);
        dataMap.put("barcodesInterflow",barcodesInterflow);
        dataMap.put("tktIdentityTypesInterflow",tktIdentityTypesInterflow);
        dataMap.put("tktCheckParksInterflow",tktCheckParksInterflow);
        dataMap.put("orderInfo",orderInfo);
        dataMap.put("userCountInterflow",userCountInterflow);
        // posCode is the pos code of the first interflow barcode. The key is absent when no detail
        // produced interflow barcodes, so readers must allow for a missing entry.
        if(posCodes.size()>0){
            dataMap.put("posCode",posCodes.get(0));
        }
        return dataMap;
    }
    /**
     * 构建收款系统流水信息
     *
     * @param orderInfo  订单
     * @param outTradeNo 流水号
     */
    public FlowOrderInfo getTicketFlow(OrderInfo orderInfo, String outTradeNo) {
        FlowOrderInfo flowOrderInfo = new FlowOrderInfo();
        flowOrderInfo.setOrderNo(orderInfo.getOrderNo());
        flowOrderInfo.setOrderId(orderInfo.getId());
        flowOrderInfo.setAccountType(orderInfo.getAccountType());
        flowOrderInfo.setOrderType(orderInfo.getOrderType());
        flowOrderInfo.setWayType(orderInfo.getWayType());
        flowOrderInfo.setPayType(orderInfo.getPayType());
        flowOrderInfo.setTransNo(orderInfo.getPayOrderNo());
        flowOrderInfo.setTransType(TransTypeEnum.PAY.getKey());
        flowOrderInfo.setTransTime(orderInfo.getPayTime());
        flowOrderInfo.setTransSum(orderInfo.getFinalPaySum());
        flowOrderInfo.setTransNum(orderInfo.getAmount());
        // Cash payments use the pay order number as the batch, and all other payment types use
        // outTradeNo. The pay type must not be null, since equals is called on it.
        if (orderInfo.getPayType().equals(PayTypeEnum.CASH.getKey())) {
            flowOrderInfo.setTransBanch(orderInfo.getPayOrderNo());
        } else {
            flowOrderInfo.setTransBanch(outTradeNo);
        }
        flowOrderInfo.setRemark(orderInfo.getRemark());
        return flowOrderInfo;
    }

    public GetBarCodeInfoByPayOrderNoPO getBarCodeInfoByPayOrderNO(String payOrderNo) {
            // The inherited mapper is cast to OrderInfoMapper to reach this query.
            return ((OrderInfoMapper) mapper).getBarCodeInfoByPayOrderNO(payOrderNo);
    }
}
