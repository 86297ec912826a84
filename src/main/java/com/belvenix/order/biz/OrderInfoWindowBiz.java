/*
 * Creates window-sale orders. One pay order covers several products, with one order per product
 * and, for each ticket line, one detail, one order ticket and one set of print data.
 * saveWindowOrder gets a pay order from the factory and passes it to saveOrder for each product.
 * It then adds up the returned order sums into the pay order and saves it. saveOrder saves its
 * order first with zero sums, so its id and number can be stamped on each detail, then updates the
 * order with the totals, description, supplier and end time taken from the lines. When the
 * pay-notify MQ flag is on, each call also adds printable ticket and barcode data to Redis under
 * the pay order number.
 */
package com.belvenix.order.biz;

import com.belvenix.admin.biz.UserSupplierBiz;
import com.belvenix.admin.entity.UserSupplier;
import com.belvenix.common.enums.order.OrderTypeEnum;
import com.belvenix.common.enums.order.XTicketKindEnum;
import com.belvenix.common.enums.pay.PayBussinessTypeEnum;
import com.belvenix.common.enums.pay.PayStatusEnum;
import com.belvenix.common.enums.sysparam.SysParamEnum;
import com.belvenix.common.enums.user.UserPlatformTypeEnum;
import com.belvenix.common.util.CodeUtil;
import com.belvenix.core.biz.BaseBiz;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.order.dao.OrderInfoMapper;
import com.belvenix.order.dto.LinkManDTO;
import com.belvenix.order.dto.OrderParamDTO;
import com.belvenix.order.dto.PayOrderDTO;
import com.belvenix.order.dto.PreOrderManDTO;
import com.belvenix.order.dto.PreOrderProductDTO;
import com.belvenix.order.dto.TicketDTO;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderDetailModel;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.OrderTicket;
import com.belvenix.order.entity.PayOrderDO;
import com.belvenix.order.factory.OrderFactory;
import com.belvenix.order.factory.PwOrderFactory;
import com.belvenix.order.handler.OrderHandler;
import com.belvenix.pwb.biz.TktParkZoneBiz;
import com.belvenix.pwb.biz.TktTicketModelBiz;
import com.belvenix.pwb.entity.TktTicketModel;
import com.belvenix.pwb.vo.TktTicketVo;
import com.belvenix.sys.param.biz.SysParamBiz;
import com.xiaoleilu.hutool.date.DateField;
import com.xiaoleilu.hutool.date.DateUtil;
import com.xiaoleilu.hutool.util.StrUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Every save and update in this class goes through injected biz beans, not through the inherited
 * base methods.
 */
@Service("orderInfoWindowBiz")
public class OrderInfoWindowBiz extends BaseBiz<OrderInfoMapper, OrderInfo, Long> {

    private static final Logger log = LoggerFactory.getLogger(OrderInfoWindowBiz.class);
    @Autowired
    private OrderFactory orderFactory;

    @Autowired
    private PayOrderBiz payOrderBiz;

    @Autowired
    private OrderOptLogBiz orderOptLogBiz;

    @Autowired
    private OrderInfoWindowBiz orderInfoWindowBiz;

    @Autowired
    private OrderInfoBiz orderInfoBiz;
    @Autowired
    private TktTicketModelBiz tktTicketModelBiz;
    @Autowired
    private OrderDetailBiz orderDetailBiz;

    @Autowired
    private SysParamBiz sysParamBiz;

    @Autowired
    private UserSupplierBiz userSupplierBiz;

    @Autowired
    private OrderHandler orderHandler;

    @Autowired
    private OrderDetailModelBiz orderDetailModelBiz;

    /**
     * Raw template; saveOrder writes and reads OrderParamDTO values keyed by pay order number.
     */
    @Autowired
    private RedisTemplate redisTemplate;

    @Autowired
    private OrderTicketBiz orderTicketBiz;

    /**
     * Supplies a fresh barcode for a corp code each time getBarcode is called.
     */
    @Autowired
    protected PwOrderFactory pwOrderFactory;
    @Autowired
    private TktParkZoneBiz tktParkZoneBiz;


    /**
     * 销售端保存订单
     * @param preOrderProductDTOS
     * @param preOrderManDTO
     * @return
     */
    @Transactional
    public PayOrderDTO saveWindowOrder(List<PreOrderProductDTO> preOrderProductDTOS, PreOrderManDTO preOrderManDTO) {

        // The start time is kept so the elapsed milliseconds can go into both the log and the
        // operation log at the end.
        Long startDate = System.currentTimeMillis();
        log.info("开始下单"+ startDate);
        PayOrderDO payOrderDO = null;
        // The pay order is created before any order so that saveOrder can link each order to it
        // and use its pay order number as the Redis key. It is saved only after the loop, once the
        // total is known.
        payOrderDO = orderFactory.getPayOrder(PayBussinessTypeEnum.WINDOW_ORDER_PAY);

        OrderInfo orderInfo = null;
        BigDecimal paySum = BigDecimal.ZERO;
        List<OrderInfo> orderInfos = new ArrayList<>();
        for (PreOrderProductDTO preOrderProductDTO : preOrderProductDTOS){
            // Each product becomes its own order, and paySum adds up their order sums, e.g. orders
            // of 100 and 50 give a pay sum of 150.
            orderInfo = this.orderInfoWindowBiz.saveOrder(preOrderProductDTO, preOrderManDTO, payOrderDO);
            paySum = paySum.add(orderInfo.getOrderSum());
            orderInfos.add(orderInfo);
        }
        // Expects at least one product: the POS code comes from the first product and the
        // description from the last saved order, since orderInfo holds the value from the final
        // loop pass.
        payOrderDO.setPayStatus(PayStatusEnum.WAIT.getKey()).setPaySum(paySum).setUserType(UserPlatformTypeEnum.BUSINESS.getKey())
                .setPosCode(preOrderProductDTOS.get(0).getPosCode()).setOrderDescription(orderInfo.getOrderInfo())
               ;

        payOrderDO = payOrderBiz.save(payOrderDO);
        PayOrderDTO payOrderDTO = new PayOrderDTO();
        // The saved pay order is copied property by property into the DTO returned to the caller.
        BeanUtils.copyProperties(payOrderDO, payOrderDTO);
        Long endDate = System.currentTimeMillis();
        // Only the last order of the loop is written to the operation log, with its number, amount
        // and the elapsed time.
        orderOptLogBiz.saveOrderOptLogNew("正常订单下单", orderInfo, null, String.format("订单号："
                        + orderInfo.getOrderNo() + ",订单数量："
                        + orderInfo.getAmount()+"下单耗时："+ (endDate-startDate)), orderInfo.getBuyerId(), false);
        log.info("下单结束"+ endDate+ "耗时:"+ (endDate-startDate));
        return payOrderDTO;
    }
    /**
     * 销售端保存订单
     * @param preOrderProductDTO
     * @param preOrderManDTO
     * @param payOrderDO
     * @return
     */
    @SuppressWarnings("unchecked")
    @Transactional
    public OrderInfo saveOrder(PreOrderProductDTO preOrderProductDTO, PreOrderManDTO preOrderManDTO, PayOrderDO payOrderDO) {
        List<OrderInfo> orderInfos = new ArrayList<>();
        TktTicketModel ticket = null;
        UserSupplier userSupplier = new UserSupplier();
        List<OrderDetailModel> allDetailModels = new ArrayList<>();
        BigDecimal totalPrice = BigDecimal.ZERO;
        BigDecimal settleSum = BigDecimal.ZERO;
        List<OrderDetail> orderDetails = new ArrayList<>();
        List<TicketDTO> ticketDTOList = new ArrayList<>();
        TicketDTO ticketDTO = null;
        List<LinkManDTO> linkManDtos = new ArrayList<>();
        LinkManDTO linkManDto = null;
        // The order is built with zero sums and saved before the lines, so its generated id and
        // order number exist when each detail is stamped. The real sums are written by the update
        // after the loop.
        OrderInfo orderInfo = orderFactory.getCommonOrderInfoSupply(preOrderProductDTO, preOrderManDTO, payOrderDO, new BigDecimal(0), new BigDecimal(0));
        orderInfo = orderInfoBiz.save(orderInfo);
        orderInfos.add(orderInfo);
        // i numbers the lines from 0 and feeds createSubOrderNo, so each detail of this order gets
        // a distinct sub-order number.
        int i = 0;
        StringBuffer orderInfoStr = new StringBuffer();
        List<TktTicketVo> ticketVos = preOrderProductDTO.getTicketVos();
        for (TktTicketVo dto : ticketVos) {
            // ticket and userSupplier are overwritten on every line, so after the loop they hold
            // the last line's values.
            ticket = tktTicketModelBiz.getByRateCode(dto.getRateCode());
            userSupplier = userSupplierBiz.getByCorpCode(ticket.getCorpCode());
            orderInfoStr.append(ticket.getRateName()).append(dto.getAmount() + "张,");
            // Zero and negative amounts are rejected. The description above has already
            // been appended by this point.
            if (dto.getAmount() <= 0) {
                throw new BusinessException("无效的购买数量");
            }

            BigDecimal stockPrice = ticket.getPrice();
            // totalPrice adds price times amount for each line, e.g. 30 × 2 plus 20 × 1 gives 80.
            // It later becomes both the order sum and the final pay sum.
            totalPrice = totalPrice.add(stockPrice.multiply(new BigDecimal(dto.getAmount())));
            settleSum = settleSum.add(stockPrice == null ? BigDecimal.ZERO : stockPrice.multiply(new BigDecimal(dto.getAmount())));
            OrderDetail detail = orderFactory.geXxsdOrderDetail(dto, ticket, preOrderProductDTO);

            // Presell products take the product's full start and end date-times. Other lines have
            // their dates widened to whole days, e.g. a start and end on the same date cover
            // 00:00:00 to 23:59:59.
            if (SysParamEnum.BASE_STATUS_TRUE.getKey().equals(preOrderProductDTO.getIsPresell())) {
                detail.setStartDate(DateUtil.parseDateTime(preOrderProductDTO.getStartTime()));
                detail.setEndDate(DateUtil.parseDateTime(preOrderProductDTO.getEndTime()));
            } else {
                detail.setStartDate(DateUtil.parseDateTime(dto.getStartDate() + " 00:00:00"));
                detail.setEndDate(DateUtil.parseDateTime(dto.getEndDate() + " 23:59:59"));
            }

            // A line's pay sum and order sum are both price times amount, with no discount, and
            // the comprise price is set to zero below.
            detail.setPrice(stockPrice).setModelId(ticket.getId()).setModelDependId(ticket.getId()).setPaySum(stockPrice.multiply(new BigDecimal(dto
                    .getAmount()))).setOrderInfo(ticket.getRateName()).setOrderSum(stockPrice.multiply(new BigDecimal(dto.getAmount())))
                    .setModelType(OrderTypeEnum.ORDER_TYPE_PARK.getKey());
            detail.setModelCode(ticket.getRateCode());
            detail.setOrderNo(orderInfo.getOrderNo());
            detail.setOrderId(orderInfo.getId());
            detail.setOrderDetailNo(CodeUtil.createSubOrderNo(orderInfo.getOrderNo(), i));
            detail.setCorpCode(ticket.getCorpCode());
            detail.setTicketKind(ticket.getTicketKind());
            detail.setBuyerAccType(orderInfo.getAccountType());
            detail.setTicketClass(ticket.getTicketClass());
            detail.setShowPrice(null != dto.getShowPrice() ? dto.getShowPrice() : ticket.getPriceShow());
            detail.setCreateBy(orderInfo.getOperatorName());
            detail.setModifyBy(orderInfo.getOperatorName());
            // The external order number reuses the detail's own sub-order number.
            detail.setExternalOrderNo(detail.getOrderDetailNo());
            detail.setConfirmStatus(SysParamEnum.BASE_STATUS_FALSE.getKey());
            detail.setComprisePrice(new BigDecimal("0"));
            if (!StrUtil.isEmpty(preOrderProductDTO.getPromoteCode())) {
            	detail.setPromoteCode(preOrderProductDTO.getPromoteCode());
            }
            // The detail is saved before its order ticket is packed, so the ticket is built from
            // the persisted detail.
            detail = orderDetailBiz.save(detail);
            orderDetails.add(detail);
            OrderTicket orderTicket = orderFactory.packXxsdOrderTicket(detail, orderInfo, dto, ticket);
            this.orderTicketBiz.save(orderTicket);
            ticketDTO = new TicketDTO();
            // Sets how many tickets to print. Print type 1 uses checkNum as it is; any other type
            // multiplies it by the line amount, e.g. checkNum 2 and amount 3 give 6.
            if(SysParamEnum.PRINT_TYPE_1.getKey().equals(detail.getPrintType())){
                ticketDTO.setAmount(orderTicket.getCheckNum());
            }else{
                ticketDTO.setAmount(orderTicket.getCheckNum() * detail.getAmount());
            }
            ticketDTO.setTicketAmount(detail.getAmount());
            ticketDTO.setModelCode(ticket.getRateCode());
            ticketDTO.setModelName(ticket.getRateName());
            ticketDTO.setPrice(ticket.getPriceShow());
            ticketDTO.setPrintType(detail.getPrintType());
            ticketDTO.setTicketKind(XTicketKindEnum.getValue(detail.getTicketKind()));
            List<String> parkList = new ArrayList<>();
            // The model's check park list is a comma-separated id string resolved through the park
            // zone biz. A null or empty value leaves the list empty.
            if(!"".equals(ticket.getCheckParkList()) && null != ticket.getCheckParkList()){
                parkList = this.tktParkZoneBiz.getByParkIds(ticket.getCheckParkList().split(","));
            }
            ticketDTO.setCheckParkList(parkList);
            ticketDTO.setPrintModelId(ticket.getPrintModelId());
            ticketDTO.setSkPrintModelId(ticket.getSinglePrintModelId());
            ticketDTO.setTdPrintModelId(ticket.getTeamPrintModelId());
            ticketDTO.setDsPrintModelId(ticket.getElectricityPrintModelId());
            // printModelType is parsed as a long, so it must hold a numeric string.
            ticketDTO.setJddPrintModelId(Long.parseLong(ticket.getPrintModelType()));
            ticketDTO.setPriceShow(ticket.getPriceShow());
            ticketDTO.setSellerName(orderInfo.getBuyerName());
            //游客信息不为空的情况需要处理游客信息
            if (null != dto.getLinkManDtos() && dto.getLinkManDtos().size() > 0) {
                Map<String, Object> linkMansMap = this.orderHandler.packXxsdOrderTicketModel(dto.getLinkManDtos().size() <= 0 ? null
                        : dto.getLinkManDtos(), detail.getStartDate(), true, detail, ticket, orderInfo);
                List<OrderDetailModel> detailModels = (List<OrderDetailModel>) linkMansMap.get("detailModels");
                List<LinkManDTO> linkMans = (List<LinkManDTO>) linkMansMap.get("linkManDtos");
                linkManDtos.addAll(linkMans);
                allDetailModels.addAll(detailModels);
                ticketDTO.setLinkManflag(true);
            }
            // Print type 2 puts one barcode for the whole line on ticketDTO. Other types get one
            // barcode per ticket unit, e.g. amount 3 adds three LinkManDTO entries, but only when
            // the line has no visitors.
            if(SysParamEnum.PRINT_TYPE_2.getKey().equals(detail.getPrintType())){
                ticketDTO.setBarCode(pwOrderFactory.getBarcode(detail.getCorpCode()));
            }else{
                //没有游客信息也生成条形码
                if (null == dto.getLinkManDtos() || dto.getLinkManDtos().size() == 0) {
                    for (int n = 0; n < detail.getAmount(); n++) {
                        linkManDto = new LinkManDTO();
                        linkManDto.setBarCode(pwOrderFactory.getBarcode(detail.getCorpCode()));
                        linkManDto.setModelCode(ticket.getRateCode());
                        linkManDto.setInsertflag(false);
                        linkManDto.setLinkManflag(false);
                        linkManDtos.add(linkManDto);
                    }
                }
            }
            ticketDTOList.add(ticketDTO);
            i++;
        }
        //批量保存游客信息列表
        if (allDetailModels.size() > 0) {
            this.orderDetailModelBiz.batchOrderDetailModels(allDetailModels);
        }

        // Sorting by end date in ascending order puts the latest-ending detail last, and the
        // non-presell branch below uses it as the order end time.
        orderDetails.sort((h1, h2) -> h1.getEndDate().compareTo(h2.getEndDate()));
        // Drops the trailing comma, e.g. "A2张,B1张," becomes "A2张,B1张". This needs at least one
        // ticket line to have been appended.
        String strInfo = orderInfoStr.toString().substring(0, orderInfoStr.toString().length() - 1);
        log.info("---游客的票款总额:{}", totalPrice);
        // The order sum and final pay sum are set equal, so no discount applies at the order level
        // either.
        orderInfo.setOrderSum(totalPrice).setFinalPaySum(totalPrice).setOrderInfo(strInfo);
        // ticket is the last line's model, so the corp code, supplier and ticket kind of the order
        // come from that line.
        orderInfo.setServiceCode(ticket.getCorpCode());
        orderInfo.setCreateBy(orderInfo.getBuyerName());
        orderInfo.setModifyBy(orderInfo.getBuyerName());
        orderInfo.setCorpCode(ticket.getCorpCode());
        orderInfo.setTicketKind(ticket.getTicketKind());
        orderInfo.setIsFree(SysParamEnum.BASE_STATUS_FALSE.getKey());
        orderInfo.setSupplyId(userSupplier.getId());
        orderInfo.setSupplyName(userSupplier.getName());
        orderInfo.setSaleType(preOrderProductDTO.getSaleType());
        // Only orders whose presell flag equals BASE_STATUS_FALSE get an end time here.
        if (SysParamEnum.BASE_STATUS_FALSE.getKey().equals(preOrderProductDTO.getIsPresell())) {
            orderInfo.setEndTime(orderDetails.get(orderDetails.size() - 1).getEndDate());
        }
        // This update writes the sums, description and supplier that the first save left empty.
        orderInfoBiz.update(orderInfo);
        // ticketPayOverDue is read as minutes after the order's create time, e.g. 15 gives a
        // deadline 15 minutes after creation, which goes to saveOrderOperate with status "0". The
        // value must parse as an integer.
        String paramValue = sysParamBiz.getParamValue("ticketPayOverDue");
        log.info("订单支付过期时间:{}", paramValue);
        this.orderHandler.saveOrderOperate(orderInfo.getOrderNo(), "0", DateUtil.offset(orderInfo.getCreateTime(), DateField.MINUTE, new Integer
                (sysParamBiz.getParamValue("ticketPayOverDue"))));

        PayOrderDTO payOrderDTO = new PayOrderDTO();
        payOrderDTO.setOrderInfos(orderInfos);
        payOrderDTO.setOrderDetails(orderDetails);

        //判读是否走mq
        String param = sysParamBiz.getParamValue(SysParamEnum.PAY_NOTIFY_MQFLAG.getKey());

        // Print data is cached only when the MQ flag parameter matches the true key. The seller
        // fields take the order's buyer, and the time range covers the current day.
        if (param.equals(SysParamEnum.PAY_NOTIFY_MQTRUE.getKey())) {
            OrderParamDTO orderParamDTO = new OrderParamDTO();
            orderParamDTO.setSellerId(orderInfo.getBuyerId());
            orderParamDTO.setSellerName(orderInfo.getBuyerName());
            orderParamDTO.setStartTime(DateUtil.formatDate(new Date()) + " 00:00:00");
            orderParamDTO.setEndTime(DateUtil.formatDate(new Date()) + " 23:59:59");
            // Earlier products of the same pay order may already have stored data. Their lists are
            // put in front, so the cached lists keep product order, e.g. product one's tickets
            // before product two's.
            Object cached = redisTemplate.opsForValue().get(payOrderDO.getPayOrderNo());
            if (cached instanceof OrderParamDTO) {
                OrderParamDTO previous = (OrderParamDTO) cached;
                if (null != previous.getTicketDTOList()) {
                    ticketDTOList.addAll(0, previous.getTicketDTOList());
                }
                if (null != previous.getLinkManDTOS()) {
                    linkManDtos.addAll(0, previous.getLinkManDTOS());
                }
            }
            orderParamDTO.setTicketDTOList(ticketDTOList);
            orderParamDTO.setLinkManDTOS(linkManDtos);
            // Stored under the pay order number for 7200 s, i.e. two hours. Every product of one
            // pay order writes the same key, adding its tickets and visitors to those already stored.
            redisTemplate.opsForValue().set(payOrderDO.getPayOrderNo(), orderParamDTO,7200L, TimeUnit.SECONDS);
        }
        // The returned order carries the updated order sum, which saveWindowOrder adds into the
        // pay total.
        return orderInfo;
    }

}
