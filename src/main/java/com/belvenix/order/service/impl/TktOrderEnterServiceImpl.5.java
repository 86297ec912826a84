package com.belvenix.order.service.impl;

import com.belvenix.admin.biz.UserInfoBiz;
import com.belvenix.admin.entity.UserInfo;
import com.belvenix.common.enums.RealNameCheckedTypeEnum;
import com.belvenix.common.enums.WayTypeEnum;
import com.belvenix.common.enums.msg.MsgEnum;
import com.belvenix.common.enums.msg.MsgTemplateEnum;
import com.belvenix.common.enums.order.CheckTypeEnum;
import com.belvenix.common.enums.order.OrderAccountTypeEnum;
import com.belvenix.common.enums.order.OrderCheckStatusEnum;
import com.belvenix.common.enums.order.OrderFlagEnum;
import com.belvenix.common.enums.order.OrderStatusEnum;
import com.belvenix.common.enums.order.PrintFlagEnum;
import com.belvenix.common.enums.order.RefundStatusEnum;
import com.belvenix.common.enums.order.RefundTypeEnum;
import com.belvenix.common.enums.pay.BalanceTransTypeEnum;
import com.belvenix.common.enums.pay.PayStatusEnum;
import com.belvenix.common.enums.pay.PayTypeEnum;
import com.belvenix.common.enums.sysparam.SysParamEnum;
import com.belvenix.common.util.CodeUtil;
import com.belvenix.common.util.JsonUtil;
import com.belvenix.common.util.TxtUtil;
import com.belvenix.core.annotation.EnumBool;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.dto.msg.MsgSendDto;
import com.belvenix.mq.sender.RabbitMsgSender;
import com.belvenix.order.biz.OrderCheckBiz;
import com.belvenix.order.biz.OrderCheckLogBiz;
import com.belvenix.order.biz.OrderDetailBiz;
import com.belvenix.order.biz.OrderDetailModelBiz;
import com.belvenix.order.biz.OrderInfoBiz;
import com.belvenix.order.biz.OrderOperateBiz;
import com.belvenix.order.biz.OrderOptLogBiz;
import com.belvenix.order.biz.OrderRefundBiz;
import com.belvenix.order.biz.TktOrderLogBiz;
import com.belvenix.order.biz.TktTradeBarcodeBiz;
import com.belvenix.order.dto.RealNameDTO;
import com.belvenix.order.dto.RefundOrderDetailDto;
import com.belvenix.order.dto.RefundOrderDto;
import com.belvenix.order.entity.OrderCheck;
import com.belvenix.order.entity.OrderCheckLog;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderDetailModel;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.OrderOperate;
import com.belvenix.order.entity.OrderRefund;
import com.belvenix.order.entity.TktOrderLog;
import com.belvenix.order.factory.PwOrderFactory;
import com.belvenix.order.handler.OrderHandler;
import com.belvenix.order.handler.TicketHandler;
import com.belvenix.order.service.OrderEnterService;
import com.belvenix.order.service.TktOrderEnterService;
import com.belvenix.pay.api.PayService;
import com.belvenix.pwb.biz.TktModelParamBiz;
import com.belvenix.pwb.biz.TktParkZoneBiz;
import com.belvenix.pwb.biz.TktPosBiz;
import com.belvenix.pwb.biz.TktStoBillDtlBiz;
import com.belvenix.pwb.biz.TktTicketModelBiz;
import com.belvenix.pwb.biz.TktTradeDtlBiz;
import com.belvenix.pwb.entity.FlowOrderTask;
import com.belvenix.pwb.entity.TktModelParam;
import com.belvenix.pwb.entity.TktParkZone;
import com.belvenix.pwb.entity.TktPos;
import com.belvenix.pwb.entity.TktStoBillDtl;
import com.belvenix.pwb.entity.TktTicketModel;
import com.belvenix.pwb.entity.TktTradeBarcode;
import com.belvenix.pwb.entity.TktTradeDtl;
import com.belvenix.pwb.service.TktFlowService;
import com.belvenix.pwb.vo.TradeBarcodeVo;
import com.belvenix.sys.param.biz.SysParamBiz;
import com.belvenix.usercenter.biz.TravelInfoBiz;
import com.belvenix.usercenter.entity.TravelInfo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TktOrderEnterServiceImpl implements TktOrderEnterService, ApplicationContextAware, InitializingBean {
    private static final Logger log = LoggerFactory.getLogger(TktOrderEnterServiceImpl.class);
	
    @Autowired
    private OrderInfoBiz orderInfoBiz;
    
    @Autowired
    private OrderOperateBiz orderOperateBiz;

    @Autowired
    private TktFlowService tktFlowService;

    @Autowired
    private OrderRefundBiz orderRefundBiz;

    @Autowired
    private OrderDetailBiz orderDetailBiz;

    @Autowired
    private SysParamBiz sysParamBiz;

    @Autowired
    private TravelInfoBiz travelInfoBiz;

    @Autowired
    private RabbitMsgSender rabbitMsgSender;

    @Autowired
    private OrderDetailModelBiz orderDetailModelBiz;

    @Autowired
    private OrderOptLogBiz orderOptLogBiz;

    @Autowired
    private TktTradeBarcodeBiz tktTradeBarcodeBiz;

    @Autowired
    private TktOrderLogBiz tktOrderLogBiz;

    @Autowired
    private TktParkZoneBiz tktParkZoneBiz;

    @Autowired
    private UserInfoBiz userInfoBiz;

    @Autowired
    private TktPosBiz tktPosBiz;

    @Autowired
    private TktTicketModelBiz tktTicketModelBiz;

    @Autowired
    private OrderCheckBiz orderCheckBiz;

    @Autowired
    private OrderCheckLogBiz orderCheckLogBiz;

    @Autowired
    private TktTradeDtlBiz tktTradeDtlBiz;

    @Autowired
    private PwOrderFactory pwOrderFactory;

    @Autowired
    private TktStoBillDtlBiz tktStoBillDtlBiz;

    @Autowired
    private TktModelParamBiz tktModelParamBiz;

    @Autowired
    private PayService payService;

    @Autowired
    private OrderEnterService orderEnterService;

    @Autowired
    private TicketHandler ticketHandler;
    
	@Autowired
	private OrderHandler orderHandler;

    /**
     * Issues tickets for a paid agent or VIP order, one new barcode per unchecked real-name
     * visitor. Visitors not covered become refund candidates. The whole method is one transaction:
     * any exception thrown here, including the business checks below, rolls back every write made
     * before it.
     */
    @Override
    @Transactional(rollbackFor = {Exception.class})
    public List<TradeBarcodeVo> confirmGetTicket(Long orderId, Integer printSum, String posMac, Long sellerId, String remark) {
        if (orderId == null) {
            throw new BusinessException("订单d不能为空");
        }
        // sellerId must be non-null, because it is unboxed before the lookup. The seller's id and
        // names are stamped on the barcodes, logs, order and refund.
        UserInfo sel = (UserInfo) this.userInfoBiz.get(sellerId.longValue());
        if (sel == null)
            throw new BusinessException("售票员未找到");
        List<TktTradeBarcode> sumBarcode = new ArrayList();
        OrderInfo order = (OrderInfo) this.orderInfoBiz.get(orderId);
        if (order == null) {
            throw new BusinessException("主订单未找到");
        }
        // Only orders whose pay status is PAID or NONEED may exchange tickets.
        if ((!PayStatusEnum.PAID.getKey().equals(order.getPayStatus())) &&
                (!PayStatusEnum.NONEED.getKey().equals(order.getPayStatus()))) {
            throw new BusinessException("订单未支付");
        }
        if (OrderStatusEnum.ORDER_LOCK.getKey().equals(order.getOrderStatus())) {
            throw new BusinessException("订单已锁定不能换票");
        }
        // Only AGENT and VIP account types reach the issuing logic; the later branches assume one
        // of these two.
        if ((!OrderAccountTypeEnum.AGENT.getKey().equals(order.getAccountType())) &&
                (!OrderAccountTypeEnum.VIP.getKey().equals(order.getAccountType()))) {
            throw new BusinessException("非旅行社订单不能换票");
        }

        // The payment transaction number is required up front because both refund paths below send
        // it as transNo. An empty value aborts before anything is written.
        String branchNo = this.payService.queryTransNo(order.getPayOrderNo());
        if (TxtUtil.isEmpty(branchNo)) {
            log.info("订单{}支付记录未找到，出票失败", order.getOrderNo());
            throw new BusinessException("订单支付记录未找到，出票失败");
        }
        log.info("[旅行社支付成功后确认取票接口] orderId:{} 获取实名制信息没有退款的实名制游客", orderId);
        // Returns the order's real-name visitors that are not yet checked. An empty list aborts,
        // so sumBarcode always holds at least one barcode afterwards.
        List<OrderDetailModel> teamLinkMs = this.orderDetailModelBiz.getTeamLinkUnckeck(order.getOrderNo());
        if ((teamLinkMs == null) || (teamLinkMs.size() == 0)) {
            throw new BusinessException("没有可取票的实名制信息");
        }

        // posMac must resolve to a POS; pos is dereferenced without a null check for the trade
        // detail, order logs, invoice source and printed face.
        TktPos pos = this.tktPosBiz.getPosByMac(posMac);

        Map<Long, Long> detailAmt = new HashMap();
        Map<String, Long> modelAmt = new HashMap();

        List<String> modelIdArr = new ArrayList();

        for (OrderDetailModel model : teamLinkMs) {
            log.info("[旅行社支付成功后确认取票接口] orderId:{} 每个实名制取票开始", orderId);

            OrderDetail detail = (OrderDetail) this.orderDetailBiz.get(model.getOrderDetailId());
            log.info("[旅行社支付成功后确认取票接口] orderId:{} 失效之前生成的barcode", orderId);
            // Removes barcodes already stored for this detail. New barcodes are only collected in
            // sumBarcode and saved after the loop, so a later visitor on the same detail never
            // deletes one created in this call.
            List<TktTradeBarcode> oldBarcodes = this.tktTradeBarcodeBiz.getByOrderDetailId(detail.getId());
            List<Long> oldBarIds = new ArrayList();
            for (TktTradeBarcode b : oldBarcodes) {
                oldBarIds.add(b.getId());
            }
            if ((null != oldBarIds) && (oldBarIds.size() > 0)) {
                this.tktTradeBarcodeBiz.deleteByIds(oldBarIds);
            }

            log.info("[旅行社支付成功后确认取票接口] orderId:{} 生成新barcode", orderId);
            TktTicketModel tktTicketModel = this.tktTicketModelBiz.getByRateCode(model.getModelCode());
            // Price depends on the rate code and the order's start time. The same price is written
            // to the detail, the visitor's explainSum and, later, the order log.
            BigDecimal tktPrice = orderHandler.getTktPrice(tktTicketModel, order.getStartTime());  	// 获得票价
            RealNameDTO realNameDTO = new RealNameDTO();
            realNameDTO.setIdNo(model.getMainIdcard());
            realNameDTO.setCardType(model.getMainIdcardType());
            realNameDTO.setName(model.getLinkMan());
            // These detail fields are set so the barcode factory prints the visitor's own rate.
            // The detail object itself is not saved in this loop.
            detail.setRateCode(tktTicketModel.getRateCode());
            detail.setRateName(tktTicketModel.getRateName());
            detail.setPrice(tktPrice);
            TktTradeBarcode tktTradeBarcode = this.pwOrderFactory.getCinemaTktTradeBarcode(order, detail, null, realNameDTO);
            tktTradeBarcode.setSellerId(sel.getId().intValue());
            tktTradeBarcode.setSeller(sel.getRealName());
            tktTradeBarcode.setUesedFlag(SysParamEnum.BASE_STATUS_FALSE.getKey());
            tktTradeBarcode.setPrintFlag(EnumBool.TRUE.value);
            tktTradeBarcode.setPrintTime(new Date());
            tktTradeBarcode.setSsmFlag(0L);
            sumBarcode.add(tktTradeBarcode);

            log.info("[旅行社支付成功后确认取票接口] orderId:{} 更新实名制", orderId);
            // Marks the visitor as checked and linked to the new barcode. Its id is kept as a
            // string so the refund lookup can exclude it.
            model.setEtNo(tktTradeBarcode.getBarcode());
            model.setChecked(RealNameCheckedTypeEnum.CHECKED_1.getKey());
            model.setConfirmFlag(EnumBool.TRUE.value);
            model.setCheckType(CheckTypeEnum.ISSUE_CANCEL.getKey());
            model.setExplainSum(tktPrice);
            modelIdArr.add(model.getId()+"");

            log.info("[旅行社支付成功后确认取票接口] orderId:{} 变动记录表记录", orderId);

            // Counts visitors per rate code. For example, two visitors on code A and one on B give
            // {A=2, B=1}, which yields one order log per code.
            if (modelAmt.containsKey(model.getModelCode()))
                modelAmt.put(model.getModelCode(), Long.valueOf(Long.valueOf(((Long) modelAmt.get(model.getModelCode())).longValue() + 1L).longValue()));
            else {
                modelAmt.put(model.getModelCode(), Long.valueOf(1L));
            }

            // Counts visitors per order detail; these counts drive the checked and left amounts of
            // each detail below.
            if (detailAmt.containsKey(detail.getId()))
                detailAmt.put(detail.getId(), Long.valueOf(Long.valueOf(((Long) detailAmt.get(detail.getId())).longValue() + 1L).longValue()));
            else {
                detailAmt.put(detail.getId(), Long.valueOf(1L));
            }
        }
        // Barcodes and visitor updates are written in one batch after the loop, once every visitor
        // has been processed without error.
        this.tktTradeBarcodeBiz.saveBarCodes(sumBarcode);
        this.orderDetailModelBiz.updateDetails(teamLinkMs);

        log.info("[旅行社支付成功后确认取票接口] orderId:{} 计算退单数量,金额,手续费", orderId);

        Long refundAmt = Long.valueOf(0L);
        // Remaining visitors of the order outside this batch are the ones to refund; refundAmt
        // starts as their count.
        List<OrderDetailModel> refundModels = this.orderDetailModelBiz.getByOrderNoRemoveIds(order.getOrderNo(), modelIdArr);
        refundAmt = Long.parseLong(refundModels.size() + "");

        double refundSumBase = 0.0D;
        long returnNum = 0L;
        BigDecimal paySum=new BigDecimal(0);

        if (null != refundModels)
            returnNum = refundModels.size();
        List<String> strList =new ArrayList<>();
        StringBuffer ids=new StringBuffer();

        List<OrderDetail> orderDetails = this.orderDetailBiz.listByOrderNo(order.getOrderNo());
        // The first detail's price is used for every leftover visitor. For example, two leftovers
        // at 80 give refundSumBase 160.0.
        OrderDetail orderDetail = (OrderDetail) orderDetails.get(0);
        if (null == orderDetail) {
            throw new BusinessException("子订单不存在");
        }

        if ((null != refundModels) && (refundModels.size() > 0)) {
            for (int i = 0; i < refundModels.size(); i++) {
                refundSumBase += orderDetail.getPrice().doubleValue();
                strList.add(((OrderDetailModel)refundModels.get(i)).getId().toString());
                // Builds the ids without a trailing comma, e.g. "11,12,13".
                if (i+1==refundModels.size()){
                    ids.append(refundModels.get(i).getId());
                }else{
                    ids.append(refundModels.get(i).getId()+",");
                }
            }
        }

        // For VIP the leftover count is order amount minus issued tickets, e.g. 10 − 7 = 3.
        // refundAmt only drives the extra log line and the refund status.
        if (OrderAccountTypeEnum.VIP.getKey().equals(order.getAccountType())) {
            refundAmt = Long.valueOf(order.getAmount().longValue() - teamLinkMs.size());
        }

        log.info("[旅行社支付成功后确认取票接口] orderId:{} 增加扩展表", orderId);
        // One trade-detail extension row keyed by the first detail's id, recording how many
        // tickets were printed in this call.
        OrderDetail detail = (OrderDetail) this.orderDetailBiz.listByOrderNo(order.getOrderNo()).get(0);
        TktTradeDtl dtl = new TktTradeDtl();
        dtl.setId(detail.getId());
        dtl.setServiceCode(detail.getCorpCode());
        dtl.setPrintTicketCount(Long.parseLong(teamLinkMs.size() + ""));
        dtl.setPosCode(pos.getPosCode());
        dtl.setRemark(remark);
        this.tktTradeDtlBiz.insert(dtl);

        String ticketKindName = "";
        String ticketModelKind = "";

        BigDecimal checkSum = new BigDecimal(0);
        // One order log per rate code. paySum = count × price, e.g. 3 × 50 = 150. checkSum totals
        // these across codes.
        for (Object modelCode : modelAmt.keySet()) {
            TktTicketModel model = this.tktTicketModelBiz.getByRateCode((String) modelCode);
            BigDecimal tktPrice = orderHandler.getTktPrice(model, order.getStartTime());	// 获取票价
            log.info("[旅行社支付成功后确认取票接口] orderId:{} RateCode:{} amt:{} 增加变动记录表", new Object[]{orderId, model.getRateCode(), modelAmt.get(modelCode)});
            TktOrderLog tktOrderLog = new TktOrderLog();
            tktOrderLog.setBalanceFlag(EnumBool.FALSE.value);
            tktOrderLog.setServiceCode(model.getCorpCode());
            tktOrderLog.setOrderId(order.getId());
            tktOrderLog.setTradeType(SysParamEnum.TRADE_TYPE2_3.getKey());
            tktOrderLog.setTicketId((Long) model.getId());
            tktOrderLog.setRateCode(model.getRateCode());
            tktOrderLog.setRateName(model.getRateName());
            tktOrderLog.setTicketModelPrice(tktPrice);
            tktOrderLog.setAmount(Long.valueOf(((Long)modelAmt.get(modelCode)).longValue()));
            tktOrderLog.setPrintAmount(Long.valueOf(((Long)modelAmt.get(modelCode)).longValue()));
            tktOrderLog.setPaySum(new BigDecimal(((Long)modelAmt.get(modelCode)).longValue()).multiply(tktPrice));
            tktOrderLog.setPayGateway(order.getPayType());
            tktOrderLog.setPosCode(pos.getPosCode());
            tktOrderLog.setSeller(sel.getRealName());
            tktOrderLog.setSellerId(sellerId);
            tktOrderLog.setRemark(remark);
            tktOrderLog.setTicketTypeFlag(Long.parseLong(order.getAccountType()));
            tktOrderLog.setTransNo(order.getOrderNo());
            TktParkZone tktParkZone = (TktParkZone) this.tktParkZoneBiz.get(pos.getParkId());

            if (tktParkZone != null) {
                tktOrderLog.setParkName(tktParkZone.getParkName());
                tktOrderLog.setParkId(tktParkZone.getId());
            }
            // ticketModelKind and ticketKindName keep the values of the last rate code processed,
            // and these are put on every returned barcode. A kind outside 0–5 leaves the previous
            // name unchanged.
            ticketModelKind = model.getTicketKind();
            tktOrderLog.setTicketModelKind(ticketModelKind);
            if (SysParamEnum.TICKET_CINEMA_TYPE_0.getKey().equals(ticketModelKind)) {
                ticketKindName = SysParamEnum.TICKET_CINEMA_TYPE_0.getValue();
            }
            else if (SysParamEnum.TICKET_CINEMA_TYPE_1.getKey().equals(ticketModelKind)) {
                ticketKindName = SysParamEnum.TICKET_CINEMA_TYPE_1.getValue();
            }
            else if (SysParamEnum.TICKET_CINEMA_TYPE_2.getKey().equals(ticketModelKind)) {
                ticketKindName = SysParamEnum.TICKET_CINEMA_TYPE_2.getValue();
            }
            else if (SysParamEnum.TICKET_CINEMA_TYPE_3.getKey().equals(ticketModelKind)) {
                ticketKindName = SysParamEnum.TICKET_CINEMA_TYPE_3.getValue();
            }
            else if (SysParamEnum.TICKET_CINEMA_TYPE_4.getKey().equals(ticketModelKind)) {
                ticketKindName = SysParamEnum.TICKET_CINEMA_TYPE_4.getValue();
            }
            else if (SysParamEnum.TICKET_CINEMA_TYPE_5.getKey().equals(ticketModelKind)) {
                ticketKindName = SysParamEnum.TICKET_CINEMA_TYPE_5.getValue();
            }

            tktOrderLog.setTicketKindName(ticketKindName);
            tktOrderLog.setWayType(order.getWayType());
            this.tktOrderLogBiz.insert(tktOrderLog);

            checkSum = checkSum.add(tktOrderLog.getPaySum());
        }

        OrderDetail d = new OrderDetail();
        // Each detail is reloaded before its amounts change. checkAmount grows by the issued
        // count, and a negative remainder aborts the whole call.
        for (Long  detailId : detailAmt.keySet()) {
            d=(OrderDetail) this.orderDetailBiz.get(detailId);

            log.info("[旅行社支付成功后确认取票接口] orderId:{} 修改子订单", orderId);
            d.setCheckAmount(Long.valueOf(((d.getCheckAmount()==null)?0L:d.getCheckAmount().longValue()) + ((Long) detailAmt.get(detailId)).longValue()));
            Long leftAmt = Long.valueOf(d.getLeftAmount().longValue() - ((Long) detailAmt.get(detailId)).longValue());
            if (leftAmt.longValue() < 0L) {
                throw new BusinessException("检票数量异常！剩余" + d.getLeftAmount() + "检票" + detailAmt.get(detailId));
            }
            // AGENT details are closed at zero left. VIP keeps the remainder. For example, 5 left
            // with 3 issued gives VIP 2 left (partly out) but AGENT 0 (fully out).
            if (order.getAccountType().equals(OrderAccountTypeEnum.AGENT.getKey()))
                d.setLeftAmount(Long.valueOf(0L));
            else {
                d.setLeftAmount(leftAmt);
            }

            if (d.getLeftAmount().longValue() == 0L)
                d.setPrintFlag(PrintFlagEnum.GetOutTicket.getKey());
            else {
                d.setPrintFlag(PrintFlagEnum.PartOutTicket.getKey());
            }
            d.setCheckStatus(OrderCheckStatusEnum.CHECKED.getKey());
            // refundAmount is whatever has not been checked: amount − checkAmount.
            d.setRefundAmount(d.getAmount().longValue() - d.getCheckAmount().longValue());
            this.orderDetailBiz.update(d);

            // Orders not sold at a window or machine must have an online check record, which is
            // settled here as well.
            if ((!WayTypeEnum.WINDOW.getKey().equals(order.getWayType())) && (!WayTypeEnum.MACHINE.getKey().equals(order.getWayType()))) {
                log.info("[旅行社支付成功后确认取票接口] orderId:{} 线上核销订单", orderId);
                OrderCheck orderCheck = this.orderCheckBiz.getByOrderDetailId(detailId);
                if (orderCheck == null) {
                    throw new BusinessException("未找到检票记录");
                }
                // Only a waiting or in-progress check record may be settled. checkNum accumulates
                // and may not exceed needCheckNum. For example, need 5 with 3 now gives checkNum 3
                // and status CHECKED.
                if ((orderCheck.getCheckStatus().equals(OrderCheckStatusEnum.WAIT_CHECK.getKey())) || (orderCheck.getCheckStatus().equals(OrderCheckStatusEnum.CHECKING.getKey()))) {
                    orderCheck.setCheckNum(orderCheck.getCheckNum() + detailAmt.get(detailId).longValue());
                    if (orderCheck.getCheckNum() > orderCheck.getNeedCheckNum()) {
                        throw new BusinessException("订单已被核销，核销" + orderCheck.getCheckNum());
                    }
                    orderCheck.setCheckStatus(OrderCheckStatusEnum.CHECKED.getKey());
                    this.orderCheckBiz.update(orderCheck);
                    OrderCheckLog orderCheckLog=new OrderCheckLog();
                    orderCheckLog.setOrderNo(d.getOrderNo());
                    orderCheckLog.setOrderDetailNo(d.getOrderDetailNo());
                    orderCheckLog.setOrderCheckId(orderCheck.getId());
                    orderCheckLog.setNeedCheckNum(orderCheck.getNeedCheckNum());
                    orderCheckLog.setCheckNum(detailAmt.get(detailId));
                    orderCheckLog.setCheckTime(new Date());
                    orderCheckLog.setCheckStatus(OrderCheckStatusEnum.CHECKED.getKey());
                    orderCheckLog.setCheckType("1");
                    orderCheckLog.setReceiveMsg("换票核销");
                    orderCheckLogBiz.insert(orderCheckLog);
                }
                else {
                    throw new BusinessException("订单已被核销，不允许换票");
                }
            }
        }
        log.info("[旅行社支付成功后确认取票接口] orderId:{} 修改条码表", orderId);
        // The invoice stock owner is picked by a system parameter: the POS id, the seller id or
        // the park id. Any other value aborts.
        String param = sysParamBiz.getParamValue(SysParamEnum.STO_SOURCE.getKey());
        Long stoSourceId = null;
        if (param.equals(SysParamEnum.STO_COURCE_POS.getKey())) {
            stoSourceId = pos.getId();
        } else if (param.equals(SysParamEnum.STO_COURCE_SELLER.getKey())) {
            stoSourceId = sellerId;
        } else if (param.equals(SysParamEnum.STO_COURCE_PARK.getKey())) {
            stoSourceId = pos.getParkId();
        } else {
            throw new BusinessException("发票操作失败，未找到发票归属");
        }

        // Requests exactly one invoice per barcode. A shortfall aborts; invoices are assigned in
        // list order.
        List<TktStoBillDtl> stos = tktStoBillDtlBiz.getStosBySell(stoSourceId, (long) sumBarcode.size());
        int i = 0;
        if (stos.size() != sumBarcode.size()) {
            throw new BusinessException("机内发票不足");
        }
        for (TktTradeBarcode barc : sumBarcode) {
            barc.setPrintFlag(SysParamEnum.TKT_BARCODE_PRINT_T.getKey());
            barc.setPrintTime(new Date());
            barc.setPrintCount(1L);
            // The seller is rewritten here with the account name, replacing the real name set when
            // the barcode was built.
            barc.setSellerId(Integer.parseInt(sellerId.toString()));
            barc.setSeller(sel.getAccName());
            barc.setInvoiceNo(stos.get(i).getBarcode());
            i++;
        }
        // Second write of the same barcodes, now carrying the print data and invoice numbers.
        tktTradeBarcodeBiz.updateBarcodes(sumBarcode);
        log.info("[旅行社支付成功后确认取票接口] orderId:{} 增加订单轨迹", orderId);
        String logTitle = OrderAccountTypeEnum.AGENT.getKey().equals(order.getAccountType()) ? "旅行社订单换票" : "VIP订单换票";

        this.orderOptLogBiz.saveOrderOptLogNew(logTitle, order, null, String.format("主单号:%s," + logTitle + "数量:%s", new Object[]{order.getOrderNo(), teamLinkMs.size() + ""}), sel.getId(), Boolean.valueOf(false));

        // The "-检即退" log line is added only when visitors were left over.
        if (refundAmt.longValue() > 0L)
            this.orderOptLogBiz.saveOrderOptLogNew(logTitle + "-检即退", order, null, String.format("主单号:%s," + logTitle + "检即退数量:%s", new Object[]{order.getOrderNo(), refundAmt + ""}), sel.getId(), Boolean.valueOf(false));
        log.info("[旅行社支付成功后确认取票接口] orderId:{} 修改主订单", orderId);
        // AGENT orders are always fully issued. VIP compares all barcodes of the order with the
        // order amount, so earlier partial exchanges count. Both end as ORDER_FINSHED.
        if (order.getAccountType().equals(OrderAccountTypeEnum.AGENT.getKey())) {
            order.setPrintFlag(PrintFlagEnum.GetOutTicket.getKey());
            order.setCheckStatus(OrderCheckStatusEnum.CHECKED.getKey());
            order.setOrderStatus(OrderStatusEnum.ORDER_FINSHED.getKey());
        } else {
            List<TktTradeBarcode> barcodeList = this.tktTradeBarcodeBiz.getBarcodesByOrderId(order.getId());
            if (barcodeList.size() == order.getAmount().longValue()) {
                order.setPrintFlag(PrintFlagEnum.GetOutTicket.getKey());
                order.setCheckStatus(OrderCheckStatusEnum.CHECKED.getKey());
            } else {
                order.setCheckStatus(OrderCheckStatusEnum.CHECKING.getKey());
                order.setPrintFlag(PrintFlagEnum.PartOutTicket.getKey());
            }
        }
        order.setOrderStatus(OrderStatusEnum.ORDER_FINSHED.getKey());
        // The refund status is only raised when leftovers exist; otherwise the current value is
        // kept.
        if (refundAmt.longValue() > 0L) {
            order.setRefundStatus(RefundStatusEnum.REFUND_ORDER_STATUS_1.getKey());
        }
        order.setOperatorId(sel.getId());
        order.setOperatorName(sel.getRealName());
        orderInfoBiz.update(order);
        log.info("[旅行社支付成功后确认取票接口] orderId:{} 增加FlowOrderTask", orderId);
        // A flow task is recorded only for AGENT orders. transNum is the number of distinct rate
        // codes, not tickets: 3 tickets over two codes give 2. transSum is checkSum.
        if (order.getAccountType().equals(OrderAccountTypeEnum.AGENT.getKey())) {
            FlowOrderTask task = new FlowOrderTask();

            task.setAccountType(order.getAccountType());
            task.setOrderId(order.getId());
            task.setOrderNo(order.getOrderNo());
            task.setOrderType(order.getOrderType());
            task.setPayType(order.getPayType());
            task.setTransType(BalanceTransTypeEnum.CHECK.getKey());
            task.setTransTime(new Date());
            task.setTransNum(new Long(modelAmt.size()));
            task.setTransSum(checkSum);
            task.setWayType(order.getWayType());
            task.setFeeSum(new BigDecimal(0));
            task.setCreateBy(sellerId.toString());
            task.setModifyBy(sellerId.toString());
            this.tktFlowService.saveFlowTask(task);
        }
        log.info("[旅行社支付成功后确认取票接口] orderId:{} 扣发票", orderId);
        // Invoice stock is deducted only after each barcode has its invoice number.
        offStoStockCount(sumBarcode, stoSourceId);
        log.info("[旅行社支付成功后确认取票接口] orderId:{} 删除订单检票过期", orderId);
        OrderOperate entity = new OrderOperate();
        entity.setOrderNo(order.getOrderNo());
        entity.setOperateType("1");

        // Deletes the pending check-expiry tasks and the pay-overdue task, so an issued order is
        // not later expired by them.
        List<OrderOperate> orderOperates = this.orderOperateBiz.list(entity);
        if (null == orderOperates) {
            throw new BusinessException("订单检票过期任务未找到");
        }
        for (OrderOperate orderOperate : orderOperates) {
            this.orderOperateBiz.delete(orderOperate);
        }
        orderOperateBiz.deletePayOverdueOrder(order.getOrderNo());
        String langType="";

        log.info("[旅行社支付成功后确认取票接口] orderId:{} 返回条码信息", orderId);
        TktModelParam tktModelParam = new TktModelParam();
        tktModelParam.setModelType("0");
        tktModelParam.setDeleted("F");
        // The ticket face template is the non-deleted one with modelType "0". Its placeholders are
        // filled per barcode below.
        TktModelParam tktmodelParam = (TktModelParam) this.tktModelParamBiz.selectOne(tktModelParam);

        List<TradeBarcodeVo> b = new ArrayList();
        TravelInfo travelInfo = null;
        if (OrderAccountTypeEnum.AGENT.getKey().equals(order.getAccountType())) {
            travelInfo = this.travelInfoBiz.getByUserinfoId(order.getBuyerId());
        }
        for (TktTradeBarcode bc : sumBarcode) {
            // The price comes from the visitor's current rate code when the visitor is found and
            // not refunded; otherwise it comes from the barcode's own rate code.
            OrderDetailModel detailModel = this.orderDetailModelBiz.getModelCertNo(bc.getOrderDetailId(), bc.getCertNo());
            TktTicketModel tktTicketModel = null;
            if ((detailModel != null) && (EnumBool.FALSE.value.equals(detailModel.getRefunded())))
                tktTicketModel = this.tktTicketModelBiz.getByRateCode(detailModel.getModelCode());
            else {
                tktTicketModel = this.tktTicketModelBiz.getByRateCode(bc.getRateCode());
            }
            BigDecimal tktPrice = orderHandler.getTktPrice(tktTicketModel, order.getStartTime()); 	// 获取票价
            TradeBarcodeVo tradeBarcodeVo = new TradeBarcodeVo();
            tradeBarcodeVo.setPosCode(pos.getPosName());
            tradeBarcodeVo.setLangType(langType);
            tradeBarcodeVo.setRateName(bc.getRateName());
            tradeBarcodeVo.setDate(com.xiaoleilu.hutool.date.DateUtil.format(order.getStartTime(), "yyyy-MM-dd"));
            tradeBarcodeVo.setTicketingDate(com.xiaoleilu.hutool.date.DateUtil.format(bc.getCreateTime(), "yyyy-MM-dd"));
            tradeBarcodeVo.setTicketingTime(com.xiaoleilu.hutool.date.DateUtil.format(bc.getCreateTime(), "HH:mm:ss"));
            tradeBarcodeVo.setTicketKind(ticketModelKind);
            tradeBarcodeVo.setTicketKindValue(ticketKindName);
            tradeBarcodeVo.setPayTypeView(order.getPayTypeView());
            if (order.getPayType().equals(PayTypeEnum.CCB_QRCODE_PAY.getKey())) {
                tradeBarcodeVo.setPayTypeView("网银");
            } else if (order.getPayType().equals(PayTypeEnum.CCB_SMALL_WEIXIN_PAY.getKey()))
                tradeBarcodeVo.setPayTypeView("网银");
            tradeBarcodeVo.setBarCode(bc.getBarcode());
            tradeBarcodeVo.setPrice(tktPrice);
            tradeBarcodeVo.setExplainSum(((detailModel == null) || (detailModel.getExplainSum() == null)) ? new BigDecimal(0) : detailModel.getExplainSum());

            // replaceAll treats each replacement value as a regex replacement string, so a '$' or
            // '\' inside a value is interpreted rather than copied.
            String tktFace = tktmodelParam.getHnPrintContent().replaceAll("\\$\\{posCode\\}", tradeBarcodeVo.getPosCode()).replaceAll("\\$\\{langType\\}", tradeBarcodeVo.getLangType()).replaceAll("\\$\\{rateName\\}", tradeBarcodeVo.getRateName()).replaceAll("\\$\\{date\\}", tradeBarcodeVo.getDate()).replaceAll("\\$\\{ticketingTime\\}", tradeBarcodeVo.getTicketingTime()).replaceAll("\\$\\{cinemaTime\\}", tradeBarcodeVo.getCinemaTime()).replaceAll("\\$\\{barCode\\}", tradeBarcodeVo.getBarCode()).replaceAll("\\$\\{price\\}", tradeBarcodeVo.getPrice().toString()).replaceAll("\\$\\{explainSum\\}", tradeBarcodeVo.getExplainSum().toString()).replaceAll("\\$\\{qrCode\\}", tradeBarcodeVo.getExplainSum().toString());

            tradeBarcodeVo.setTktFace(tktFace);
            if (detailModel != null) {
                tradeBarcodeVo.setLinkName(detailModel.getLinkMan());
                // The main id card is preferred. An empty or null one falls back to the visitor's
                // own id number; both are passed through hideIdcardNo.
                if (("".equals(detailModel.getMainIdcard())) || (null == detailModel.getMainIdcard())) {
                    tradeBarcodeVo.setIdNo(hideIdcardNo(detailModel.getIdcardNo()));
                } else {
                    tradeBarcodeVo.setIdNo(hideIdcardNo(detailModel.getMainIdcard()));
                }
            } else {
                tradeBarcodeVo.setLinkName(bc.getName());
                tradeBarcodeVo.setIdNo(hideIdcardNo(bc.getCertNo()));
            }
            if ((OrderAccountTypeEnum.AGENT.getKey().equals(order.getAccountType())) &&
                    (travelInfo != null)) {
                tradeBarcodeVo.setTravelName(travelInfo.getTravelName());
                tradeBarcodeVo.setTravelCode(travelInfo.getTravelCode());
            }
            tradeBarcodeVo.setPrintFlag(tktTicketModel.getPrintFlag());

            b.add(tradeBarcodeVo);
        }

        // Sorting is left to the ticket handler and only done when there is something to sort.
        if (b.size() > 0) {
            this.ticketHandler.listSort(b);
        }
        log.info("[旅行社支付成功后确认取票接口] orderId:{} 换票成功后发送短信", orderId);
        MsgSendDto msgSendVo = new MsgSendDto();
        msgSendVo.setMsgType(MsgEnum.SMS.getValue());
        msgSendVo.setDelay(Boolean.valueOf(false));
        msgSendVo.setMobile(order.getLinkMobile());
        // The template follows the account type; AGENT and VIP each have their own SMS.
        if (OrderAccountTypeEnum.AGENT.getKey().equals(order.getAccountType()))
            msgSendVo.setTemplateCode(MsgTemplateEnum.SmsEnum.AGENT_GET_TKT_SMS.getValue());
        else if (OrderAccountTypeEnum.VIP.getKey().equals(order.getAccountType())) {
            msgSendVo.setTemplateCode(MsgTemplateEnum.SmsEnum.VIP_GET_TKT_SMS.getValue());
        }
        // A null ticket kind becomes "" so the mapping below can call equals. Codes 0–5 map to a
        // letter class label; anything else maps to "".
        if (null == order.getTicketKind()) {
            order.setTicketKind("");
        }
        String piaoxing = order.getTicketKind().equals("0") ? "A类票" : order.getTicketKind().equals("1") ? "B类票" : order.getTicketKind().equals("2") ? "C类票" : order.getTicketKind().equals("3") ? "D类票" : order.getTicketKind().equals("4") ? "E类票" : order.getTicketKind().equals("5") ? "F类票" : "";

        // The order text is rewritten only after the order was updated above. It is used as the
        // message payload and as the refund info further down.
        order.setOrderInfo(order.getOrderNo() + "," + piaoxing + "," + order.getOrderInfo() + ",参观日期:" + com.xiaoleilu.hutool.date.DateUtil.format(order.getStartTime(), "yyyy-MM-dd HH:mm") + ",语种：" + langType +
                "于" + com.xiaoleilu.hutool.date.DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
        msgSendVo.setObj(order);
        msgSendVo.setOrderId(order.getId());
        // A failure to enqueue the SMS is caught, so it does not roll back the issued tickets.
        try {
            this.rabbitMsgSender.sendMessage(msgSendVo);
        } catch (Exception e) {
            new BusinessException("发送信息失败");
        }

        double feeSum = 0.0D;
        paySum = new BigDecimal(0);
        BigDecimal returnSum ;
        // Leftover visitors go through the regular refund service. A handling fee is computed only
        // for AGENT orders; VIP keeps a fee of 0.
        if ((refundSumBase > 0.0D) && (returnNum > 0L)) {
            if (order.getAccountType().equals(OrderAccountTypeEnum.AGENT.getKey())) {
                log.info("开始计算退款");
                feeSum = this.orderRefundBiz.getRefundFee(refundSumBase, order.getId());
            }
            // The fee is passed through a string so BigDecimal gets the printed decimal rather
            // than the binary double, e.g. "0.1" instead of 0.1000000000000000055….
            returnSum = paySum.subtract(checkSum).subtract(new BigDecimal(feeSum + ""));
            log.info("旅行社订单部分出票,计算退单金额:{}", returnSum);
            List<RefundOrderDetailDto> refundOrderDetailDtoList = new ArrayList();
            if (strList.size() > 0) {
                refundOrderDetailDtoList = this.orderDetailBiz.listRefund(strList);
            }
            RefundOrderDto refundOrderDto=new RefundOrderDto();
            refundOrderDto.setBusType(order.getOrderType());
            refundOrderDto.setOrderId(order.getId());
            refundOrderDto.setOrderFlag(OrderFlagEnum.WINDOW.getKey());
            refundOrderDto.setRefundSumHandle(returnSum);
            refundOrderDto.setRefundFee(new BigDecimal(feeSum + ""));
            refundOrderDto.setNum(returnNum);
            refundOrderDto.setRefundDetails(refundOrderDetailDtoList);
            refundOrderDto.setOrderDetailModelId(ids.toString());
            refundOrderDto.setTransNo(branchNo);
            refundOrderDto.setReason("出票剩余票款退款");
            refundOrderDto.setUserId(sel.getId());
            refundOrderDto.setUserName(sel.getRealName());
            refundOrderDto.setLoginName(sel.getAccName());
            refundOrderDto.setUserType(order.getAccountType());
            refundOrderDto.setAgentCheckFlag(SysParamEnum.BASE_STATUS_TRUE.getKey());
            if (returnNum > 0L) {

                HashMap<String,Object> result = this.orderEnterService.refundOrder(refundOrderDto,true);
                log.info(String.format("退单请求结束,返回结果:%s", JsonUtil.switchBean2Json(result)));
            }
        }
        else if (returnNum == 0L) {
            returnSum = paySum.subtract(checkSum);
            log.info("旅行社订单全部出票,计算退单金额:{}", returnSum);
            if (returnSum.doubleValue()>0) {
                OrderRefund refund=new OrderRefund();
                refund.setOrderId(order.getId());
                refund.setOrderNo(order.getOrderNo());
                refund.setStatus(RefundStatusEnum.REFUND_WAIT.getKey());
                refund.setOrderSum(order.getOrderSum());
                refund.setOrderPaySum(order.getOrderSum());
                refund.setRequestFrom(RefundStatusEnum.REFUND_REQUEST_XX.getKey());
                refund.setRefundFee(new BigDecimal(feeSum));
                refund.setRefundPrice(new BigDecimal(0));
                refund.setRefundSum(returnSum);
                refund.setReason("出票剩余票款退款");
                refund.setRefundNum(0L);
                refund.setRefundNo(CodeUtil.createRefundNo(order.getId()));
                refund.setInfo(order.getOrderInfo());
                refund.setAuditStatus(RefundStatusEnum.REFUND_AUDIT_WAIT.getKey());
                refund.setRefundStatus(RefundStatusEnum.REFUND_MONEY_INIT.getKey());
                refund.setCreateBy(sel.getRealName());
                refund.setCreateTime(new Date());
                refund.setModifyBy(sel.getRealName());
                refund.setModifyTime(new Date());
                refund.setCorpCode(order.getCorpCode());
                refund.setGateway(order.getPayType());
                refund.setTransNo(branchNo);
                refund.setChargebackType(RefundTypeEnum.REFUND_TYPE_0.getKey());
                refund.setTicketKind(order.getTicketKind());
                refund.setPayType(order.getPayTypeView());
                this.orderRefundBiz.save(refund);
            }
        }
        return b;
    }

}
