package com.belvenix.order.service.impl;
import com.belvenix.admin.biz.UserInfoBiz;
import com.belvenix.admin.entity.UserInfo;
import com.belvenix.common.enums.WayTypeEnum;
import com.belvenix.common.enums.msg.MsgEnum;
import com.belvenix.common.enums.msg.MsgTemplateEnum;
import com.belvenix.common.enums.order.OrderCheckStatusEnum;
import com.belvenix.common.enums.order.OrderStatusEnum;
import com.belvenix.common.enums.order.PrintFlagEnum;
import com.belvenix.common.enums.order.XTicketKindEnum;
import com.belvenix.common.enums.pay.PayStatusEnum;
import com.belvenix.common.enums.sysparam.SysParamEnum;
import com.belvenix.core.annotation.EnumBool;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.dto.msg.MsgSendDto;
import com.belvenix.gate.api.OrderToEsbService;
import com.belvenix.icCard.biz.TktIdentityTypeBiz;
import com.belvenix.icCard.entity.TktIdentityType;
import com.belvenix.message.util.DateUtil;
import com.belvenix.mq.sender.RabbitMsgSender;
import com.belvenix.order.biz.OrderDetailBiz;
import com.belvenix.order.biz.OrderDetailModelBiz;
import com.belvenix.order.biz.OrderInfoBiz;
import com.belvenix.order.biz.OrderOptLogBiz;
import com.belvenix.order.biz.OrderTicketBiz;
import com.belvenix.order.biz.TktOrderLogBiz;
import com.belvenix.order.biz.TktTradeBarcodeBiz;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderDetailModel;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.OrderTicket;
import com.belvenix.order.entity.TktOrderLog;
import com.belvenix.order.factory.PwOrderFactory;
import com.belvenix.order.handler.OrderHandler;
import com.belvenix.order.handler.TicketHandler;
import com.belvenix.order.service.TktOrderEnterService;
import com.belvenix.order.vo.IndividualTicketingVo;
import com.belvenix.order.vo.LinkManVo;
import com.belvenix.pwb.biz.TktCheckParkBiz;
import com.belvenix.pwb.biz.TktParkZoneBiz;
import com.belvenix.pwb.biz.TktPosBiz;
import com.belvenix.pwb.biz.TktTicketModelBiz;
import com.belvenix.pwb.entity.TktCheckPark;
import com.belvenix.pwb.entity.TktParkZone;
import com.belvenix.pwb.entity.TktPos;
import com.belvenix.pwb.entity.TktTicketModel;
import com.belvenix.pwb.entity.TktTradeBarcode;
import com.belvenix.pwb.vo.TradeBarcodeVo;
import com.belvenix.sys.param.biz.SysParamBiz;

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

/**
 * Service for picking up tickets at a ticket office. Tickets are issued per sub-order, and one
 * sub-order can issue several tickets in a single call.
 */
@Service
public class TktOrderEnterServiceImpl implements TktOrderEnterService,ApplicationContextAware, InitializingBean {

    private static final Logger log = LoggerFactory.getLogger(TktOrderEnterServiceImpl.class);

    @Autowired
    private OrderInfoBiz orderInfoBiz;

    @Autowired
    private OrderDetailBiz orderDetailBiz;

    @Autowired
    private SysParamBiz sysParamBiz;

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
    private PwOrderFactory pwOrderFactory;

    //服务注入
    @Autowired
    private TicketHandler ticketHandler;

    @Autowired
    private OrderHandler orderHandler;

    @Autowired
    private OrderToEsbService orderToEsbService;

    @Autowired
    private TktIdentityTypeBiz tktIdentityTypeBiz;

    @Autowired
    private OrderTicketBiz orderTicketBiz;

    @Autowired
    private TktCheckParkBiz tktCheckParkBiz;

   /*
    * 售票处取票
    * 每次取票，一个子订单取多张票
    */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public List<TradeBarcodeVo> pickupTicketV2(String orderNo, List<IndividualTicketingVo> individualTicketingVos,String posMac,Long sellerId,String remark,String payOrderNo,Long handleId) {

        // Runs in one transaction that rolls back on any Exception, so every BusinessException
        // below undoes all barcode, detail, log and order writes. This map merges request entries
        // by order detail number. The first entry for a number is kept and changed in place: its
        // num is summed and later link men are appended to its list.
        Map<Long,IndividualTicketingVo> o = new HashMap<>();

        // This is the total across all entries before merging. It drives both the stock check and
        // the later stock update.
        Integer num = 0;  //总共取票数

        //不同的子订单号下的个人数据,取一次票
        for(IndividualTicketingVo individualTicketingVo : individualTicketingVos){
            num += individualTicketingVo.getNum();
            if(o.containsKey(individualTicketingVo.getOrderDetailNo())){
                IndividualTicketingVo ticketingVo = o.get(individualTicketingVo.getOrderDetailNo());
                ticketingVo.setNum(ticketingVo.getNum() + individualTicketingVo.getNum());
                if(individualTicketingVo.getLinkMansJson() != null){
                    List<LinkManVo> linkMansJson = ticketingVo.getLinkMansJson();
                    linkMansJson.addAll(individualTicketingVo.getLinkMansJson());
                }
                o.put(individualTicketingVo.getOrderDetailNo(),ticketingVo);
            }else{
                o.put(individualTicketingVo.getOrderDetailNo(),individualTicketingVo);
            }
        }

        // The stock check runs only when this parameter equals BASE_STATUS_TRUE. The same
        // parameter is read again before the stock update.
        String code = ticketHandler.checkParam("isUseTheInvoice","isUseTheInvoice_T");
        if(SysParamEnum.BASE_STATUS_TRUE.getKey().equals(code)){
            //判断库存是否充足
            this.validStoDtlCount(num,handleId);
        }

        // The order of values follows HashMap iteration, not request order.
        List<IndividualTicketingVo> orderDetails = new ArrayList<>(o.values());

        //2、用户参数校验
        UserInfo sel = userInfoBiz.get(sellerId.longValue());
        if (sel == null) {
            throw new BusinessException("售票员未找到");
        }

        //3、订单状态校验
        OrderInfo order = orderInfoBiz.getByOrderNo(orderNo);
        if (order == null) {
            throw new BusinessException("主订单未找到" + orderNo);
        }
        // Failed, finished and locked orders get their own messages. After that, anything other
        // than ORDER_SUCCESS is rejected. Payment must be PAID or NONEED.
        if (OrderStatusEnum.ORDER_PAY_OVER.getKey().equals(order.getOrderStatus())) {
            throw new BusinessException("订单非成功状态不能换票，订单状态：失败订单");
        }
        if (OrderStatusEnum.ORDER_FINSHED.getKey().equals(order.getOrderStatus())) {
            throw new BusinessException("订单非成功状态不能换票，订单状态：完结订单");
        }
        if (OrderStatusEnum.ORDER_LOCK.getKey().equals(order.getOrderStatus())) {
            throw new BusinessException("订单非成功状态不能换票，订单状态：订单已锁定");
        }
        if (!OrderStatusEnum.ORDER_SUCCESS.getKey().equals(order.getOrderStatus())) {
            throw new BusinessException("订单非成功状态不能换票");
        }
        if (!PayStatusEnum.PAID.getKey().equals(order.getPayStatus())&&!PayStatusEnum.NONEED.getKey().equals(order.getPayStatus())) {
            throw new BusinessException("订单未支付");
        }

        TktPos pos = tktPosBiz.getPosByMac(posMac);
        //定义对象

        StringBuffer sb = new StringBuffer();
        List<TktTradeBarcode> sumBarcode = new ArrayList<>();
        List<TktTradeBarcode> barcode = new ArrayList<>();
        List<TktTradeBarcode> updBarcode = new ArrayList<>();
        List<OrderDetailModel> doUpdateModel = new ArrayList<>();  //执行更新实名制信息
        List<OrderDetailModel> detailsByParam = new ArrayList<>(); //旧实名制信息
        List<TktIdentityType> tktIdentityTypes = new ArrayList<>();
        List<TktCheckPark> tktCheckParks = new ArrayList<>();
        List<OrderDetailModel> list = new ArrayList<>();

        // 循环订单必核销信息取得数据.
        TktParkZone tktParkZone = tktParkZoneBiz.get(pos.getParkId());
        for (IndividualTicketingVo orderDetail : orderDetails) {
            //判断打印类型
            String printType = orderDetail.getPrintType();
            if (null==printType) {
                // A missing print type falls back to the zzjPrintType system parameter. "1" prints
                // one code per person, "2" prints one code for several people.
                printType = sysParamBiz.getParamValue("zzjPrintType");
            }

            //查询子订单
            OrderDetail detail = orderDetailBiz.get(orderDetail.getOrderDetailNo());

            //  如果子订单已经核销则不能再取票
            if (detail.getCheckStatus().equals(OrderCheckStatusEnum.CHECKED.getKey())) {
                throw new BusinessException("改子订单已被核销，不允许取票" + detail.getId());
            }

            TktTicketModel ticket = null;
            ticket = tktTicketModelBiz.getByRateCode(detail.getModelCode());

            if (ticket == null) {
                throw new BusinessException("票型不存在！");
            }
            BigDecimal tktPrice = ticket.getPrice();

            //2-1 单人一码响应以下信息
            List<LinkManVo> linkManVos = orderDetail.getLinkMansJson();

            if(linkManVos!=null){
                // Only the first link man's ID number decides whether real-name data is used. When
                // it is blank, the supplied link men are ignored.
                LinkManVo linkManVo = linkManVos.get(0);
                if(linkManVo.getIdNo()==null || linkManVo.getIdNo().equals("")){

                }else {
                    //判断实名制信息是否会超过取票的数量
                    if (linkManVos != null && linkManVos.size() > orderDetail.getNum()) {
                        throw new BusinessException("实名制人数不能大于取票数量");
                    }
                    detailsByParam = this.linkVosToModels(linkManVos, sellerId.intValue(), order);
                    list = this.updOrderModel(detailsByParam, sb);
                }
            }else{
                detailsByParam = orderDetailModelBiz.getByOrdernoOrderDetailId(orderNo, orderDetail.getOrderDetailNo());
                if(detailsByParam.size() !=0){
                    doUpdateModel = this.updOrderModel(detailsByParam,sb);
                    // Stored real-name records are cut to the number of tickets being picked up.
                    list = doUpdateModel.subList(0,orderDetail.getNum());
                }
            }

            // A single code cannot carry several identities. So when real-name records are in use,
            // multi-person printing becomes individual printing.
            if(printType.equals("2")&&list.size()!=0)  printType = "1";

            //获取子订单必核销信息
            OrderTicket byOrderDetailNo = orderTicketBiz.getByOrderDetailNo(detail.getOrderDetailNo());

            if(printType.equals("1")){
                //个别打印 ，打印之前先判断数据库中是否有条形码存在，存在循环条形码，将数据修改后执行上送接口.
                if(list.size()!=0){
                    for(OrderDetailModel orderDetailModel : list){
                        // Real-name tickets reuse the existing barcode for each ID card. Each ID
                        // card is also added to sb, which feeds the gate check call and the
                        // operation log.
                        TktTradeBarcode tktTradeBarcode = tktTradeBarcodeBiz.getTktTradeBarcodeInfo(orderDetail.getOrderDetailNo(),orderDetailModel.getMainIdcard());
                        sumBarcode.add(tktTradeBarcode);
                        sb.append(orderDetailModel.getMainIdcard()+",");
                    }
                }else{

                    //判断数据库中无条形码信息，则需要新增.
                    //从数据库获取多人票信息
                    List<TktTradeBarcode> tktTradeBarcodes = tktTradeBarcodeBiz.getTktTradeBarcodes(orderDetail.getOrderDetailNo(), order.getId());
                    //取一张模板数据
                    TktTradeBarcode tktTradeBarcode1 = tktTradeBarcodes.get(0);



                    // Without real-name data, one new barcode with a user count of 1 is made per
                    // ticket. The first stored barcode acts as the template and loses the same
                    // number of people. For example, a template count of 5 with num 2 gives two
                    // new barcodes and leaves the template at 3.
                    for(int i = 0;i<orderDetail.getNum();i++){
                        TktTradeBarcode newBarcode = insertBarcode(ticket, order,detail, sel, detail.getAmount().toString(),order.getAccountType(),null,null,null,0l,tktPrice);
                        newBarcode.setUserCount(1L);
                        barcode.add(newBarcode);
                        tktCheckParks.addAll(pwOrderFactory.packTktCheckPark(newBarcode,order,byOrderDetailNo.getCheckNum()));
                        tktIdentityTypes.addAll(tktTradeBarcodeBiz.doSaveIdentity(newBarcode));
                    }

                    tktTradeBarcode1.setUserCount(tktTradeBarcode1.getUserCount()-orderDetail.getNum());

                    //修改原条形码的人数.
                    updBarcode.add(tktTradeBarcode1);

                }
            }

            if(printType.equals("2")){
                //判断实名制条数
                if(detailsByParam.size() !=0) throw new BusinessException("该订单内含有实名制订单，不支持多人一票的取票方式，请去窗口取票。"+orderDetail.getOrderDetailNo());

                //多人一票打印.取第一条
                List<TktTradeBarcode> tktTradeBarcodes = tktTradeBarcodeBiz.getTktTradeBarcodes(orderDetail.getOrderDetailNo(), order.getId());


                TktTradeBarcode tktTradeBarcode = tktTradeBarcodes.get(0);

                // When fewer people are picked up than the barcode covers, the barcode is split.
                // For example, a count of 5 with num 2 gives a new barcode for 2 and leaves 3 on
                // the original. When the counts match, the existing barcode is printed unchanged.
                if (orderDetail.getNum() < tktTradeBarcode.getUserCount()) {
                    //打印数据小于条形码总人数，则需要分开打印
                    //其中一张直接进入数据库，只需要把条码数量减少.
                    TktTradeBarcode newBarcode = insertBarcode(ticket, order,detail, sel, detail.getAmount().toString(),order.getAccountType(),null,null,null,0l,tktPrice);
                    newBarcode.setUserCount((long) orderDetail.getNum());
                    barcode.add(newBarcode);

                    tktTradeBarcode.setUserCount(tktTradeBarcode.getUserCount() - orderDetail.getNum());
                    updBarcode.add(tktTradeBarcode);
                    tktCheckParks.addAll(pwOrderFactory.packTktCheckPark(tktTradeBarcode,order,byOrderDetailNo.getCheckNum()));
                    tktIdentityTypes.addAll(tktTradeBarcodeBiz.doSaveIdentity(tktTradeBarcode));
                } else {

                    //打印数据等于条形码时，usercount没必要变化。
                    sumBarcode.add(tktTradeBarcode);
                }


            }

            /**
             * 自助闸机方式取票之后进行核销操作
             */
            if (WayTypeEnum.ZYB.getKey().equals(order.getWayType())) {
                // For the ZYB way type, pickup counts as entry. The check is sent through ESB for
                // each detail using the ID cards gathered in sb so far.
                log.info("=========开始核销通知=========");
                //如果是自助闸机方式取票那么取票之后直接进行核销操作
                //调用ESB核销接口实现核销
                orderToEsbService.offlineCheckOrder(tktParkZone.getId(),pos.getPosCode(), DateUtil.format(new Date(),"yyyy-MM-dd HH:mm:ss"), detail.getId(), (long)orderDetail.getNum(),sb.toString());
                log.info("=========核销通知结束=========");
            }


            //新增票务日志
            //增加交易日志
            TktOrderLog orderLog = new TktOrderLog();
            orderLog.setBalanceFlag(EnumBool.FALSE.value);
            orderLog.setServiceCode(detail.getCorpCode());
            orderLog.setOrderId(detail.getOrderId());
            orderLog.setTradeType(SysParamEnum.TRADE_TYPE2_3.getKey());
            orderLog.setPayGateway(order.getPayType());
            // The pay sum is the ticket model price times the number picked up, for example 80.00
            // × 3 = 240.00.
            orderLog.setPaySum(tktPrice.multiply(BigDecimal.valueOf(orderDetail.getNum())));
            orderLog.setTicketModelPrice(tktPrice);
            orderLog.setTicketId(ticket.getId());
            orderLog.setRateCode(ticket.getRateCode());
            orderLog.setRateName(ticket.getRateName());
            orderLog.setAmount((long) orderDetail.getNum());
            orderLog.setPrintAmount((long) orderDetail.getNum());
            orderLog.setPosCode(pos.getPosCode());
            orderLog.setSeller(sel.getRealName());
            orderLog.setSellerId(sellerId);
            orderLog.setRemark(remark);
            orderLog.setTicketTypeFlag(Long.parseLong(order.getAccountType()));
            String ticketModelKind = ticket.getTicketKind();
            orderLog.setTicketModelKind(ticketModelKind);
            orderLog.setTicketKindName(XTicketKindEnum.getValue(ticketModelKind));
            //增加交易日志
            if (tktParkZone != null) {
                orderLog.setParkName(tktParkZone.getParkName());
                orderLog.setParkId(tktParkZone.getId());
            }
            // The order's ticket kind is what gets stored here. It replaces the value taken from
            // the ticket model above.
            orderLog.setTicketModelKind(order.getTicketKind());
            orderLog.setWayType(order.getWayType());
            tktOrderLogBiz.insert(orderLog);

            log.info("[散客职工取票接口] orderNo:{} ,修改子订单",orderNo);
            //修改子订单
            detail.setCheckAmount(detail.getCheckAmount() + orderDetail.getNum());
            detail.setLeftAmount(detail.getLeftAmount() - orderDetail.getNum());
            if (detail.getLeftAmount() < 0) {
                throw new BusinessException("剩余取票数量异常！");
            }
            log.info("[散客职工取票接口] orderNo:{} ,修改子订单换票标志",orderNo);
            // When nothing is left, the sub-order is fully issued and checked. Otherwise it is
            // marked partly issued.
            if (detail.getLeftAmount() == 0) {
                //修改为完结订单
                detail.setPrintFlag(PrintFlagEnum.GetOutTicket.getKey());
                detail.setCheckStatus(OrderCheckStatusEnum.CHECKED.getKey());
            } else {
                //修改为部分订单
                detail.setPrintFlag(PrintFlagEnum.PartOutTicket.getKey());
                detail.setCheckStatus(OrderCheckStatusEnum.CHECKING.getKey());
            }
            orderDetailBiz.update(detail);
        }

        //多人票数据存入数据库.  多人修改
        if(barcode.size() !=0){
            tktTradeBarcodeBiz.saveBarCodes(barcode);
            sumBarcode.addAll(barcode);
        }
        if(tktIdentityTypes.size()!=0){
            tktIdentityTypeBiz.saves(tktIdentityTypes);
        }
        if(tktCheckParks.size()!=0){
            tktCheckParkBiz.batchSave(tktCheckParks);
        }
        if(list.size()!=0){
            orderDetailModelBiz.updateDetails(list);
        }


        //修改条形码换票标志
        log.info("[散客职工取票接口] orderNo:{} ,修改条码表",orderNo);
        int i = 0;
        // Every barcode returned to the caller is marked printed once, with the current seller.
        for (TktTradeBarcode barc : sumBarcode) {
            barc.setPrintFlag(SysParamEnum.TKT_BARCODE_PRINT_T.getKey());
            barc.setPrintTime(new Date());
            barc.setPrintCount(1L);
            barc.setSellerId(Integer.parseInt(sellerId.toString()));
            barc.setSeller(sel.getAccName());
            i++;
        }

        tktTradeBarcodeBiz.updateBatch(sumBarcode);
        if(updBarcode.size() !=0){
            tktTradeBarcodeBiz.updateBatch(updBarcode);
        }

        //更新订单状态
        log.info("[散客职工取票接口] orderNo:{} ,修改主订单",orderNo);
        boolean allPrint = false;
        // The sum is read after the detail updates in this transaction. The main order is finished
        // only when no sub-order has tickets left.
        Long sumLeft = orderDetailBiz.getSumLeft(order.getOrderNo());
        if(sumLeft > 0){
            allPrint = false;
        }else{
            allPrint = true;
        }

        // The seller is recorded as the order's buyer.
        order.setBuyerId(sellerId);
        if (allPrint) {
            //修改为完结订单
            order.setPrintFlag(PrintFlagEnum.GetOutTicket.getKey());
            order.setCheckStatus(OrderCheckStatusEnum.CHECKED.getKey());
            order.setOrderStatus(OrderStatusEnum.ORDER_FINSHED.getKey());
        } else {
            //修改为部分订单
            order.setPrintFlag(PrintFlagEnum.PartOutTicket.getKey());
            order.setCheckStatus(OrderCheckStatusEnum.CHECKING.getKey());
        }
        orderInfoBiz.update(order);
        orderOptLogBiz.saveOrderOptLogNew("窗口换票。", order, null,
                String.format("主单号:%s,窗口换票信息:%s",order.getOrderNo(),sb.toString()), sel.getId(), false);
        String s = ticketHandler.checkParam("isUseTheInvoice","isUseTheInvoice_T");
        if(SysParamEnum.BASE_STATUS_TRUE.getKey().equals(s)){
            //更新库存
            this.updStoStockCount(sumBarcode,handleId,(long)num);
        }

        UserInfo userInfo = userInfoBiz.get(sellerId);


        log.info("[散客职工取票接口] orderNo:{} ,返回条码信息",orderNo);
        List<TradeBarcodeVo> b = orderHandler.backBarcodes(sumBarcode,order,userInfo,pos,true);
        //条码排序
        if(b.size()>0) {
            ticketHandler.listSort(b);
        }
        //换票成功后发送短信
        log.info("[散客职工取票接口] orderNo:{} ,换票成功后发送短信",orderNo);
        MsgSendDto msgSendVo = new MsgSendDto();
        msgSendVo.setMsgType(MsgEnum.SMS.getValue());
        msgSendVo.setDelay(false);
        msgSendVo.setMobile(order.getLinkMobile());
        msgSendVo.setTemplateCode(MsgTemplateEnum.SmsEnum.TOUR_GET_TKT_SMS.getValue());
        // This text is built after the order was saved, so it only shapes the SMS payload. It
        // holds the order number, the visit date and the pickup time.
        order.setOrderInfo(order.getOrderNo()+","+order.getOrderInfo()+",参观日期:"+ com.xiaoleilu.hutool.date.DateUtil.format(order.getStartTime(),"yyyy-MM-dd HH:mm")+",于"+ com.xiaoleilu.hutool.date.DateUtil.format(new Date(),"yyyy-MM-dd HH:mm:ss"));
        msgSendVo.setObj(order);
        msgSendVo.setOrderId(order.getId());
        // A failed SMS send is caught, so the pickup result is still returned and the transaction
        // is kept.
        try {
            rabbitMsgSender.sendMessage(msgSendVo);
        }catch (Exception e){
            new BusinessException("发送信息失败");
        }
        return b;
    }

}
