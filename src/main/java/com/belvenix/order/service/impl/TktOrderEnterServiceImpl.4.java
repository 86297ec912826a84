package com.belvenix.order.service.impl;
import com.belvenix.admin.biz.UserInfoBiz;
import com.belvenix.admin.entity.UserInfo;
import com.belvenix.common.enums.OrderTeamTypeEnum;
import com.belvenix.common.enums.RealNameCheckedTypeEnum;
import com.belvenix.common.enums.WayTypeEnum;
import com.belvenix.common.enums.msg.MsgEnum;
import com.belvenix.common.enums.msg.MsgTemplateEnum;
import com.belvenix.common.enums.order.CardTypeEnum;
import com.belvenix.common.enums.order.CheckTypeEnum;
import com.belvenix.common.enums.order.OrderAccountTypeEnum;
import com.belvenix.common.enums.order.OrderCheckStatusEnum;
import com.belvenix.common.enums.order.OrderStatusEnum;
import com.belvenix.common.enums.order.PrintFlagEnum;
import com.belvenix.common.enums.order.TicketKindEnum;
import com.belvenix.common.enums.pay.BalanceTransTypeEnum;
import com.belvenix.common.enums.pay.PayStatusEnum;
import com.belvenix.common.enums.sysparam.SysParamEnum;
import com.belvenix.core.annotation.EnumBool;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.dto.msg.MsgSendDto;
import com.belvenix.message.util.DateUtil;
import com.belvenix.mq.sender.RabbitMsgSender;
import com.belvenix.order.biz.OrderCheckBiz;
import com.belvenix.order.biz.OrderCheckLogBiz;
import com.belvenix.order.biz.OrderDetailBiz;
import com.belvenix.order.biz.OrderDetailModelBiz;
import com.belvenix.order.biz.OrderInfoBiz;
import com.belvenix.order.biz.OrderOptLogBiz;
import com.belvenix.order.biz.TktOrderLogBiz;
import com.belvenix.order.biz.TktTradeBarcodeBiz;
import com.belvenix.order.entity.OrderCheck;
import com.belvenix.order.entity.OrderCheckLog;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderDetailModel;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.TktOrderLog;
import com.belvenix.order.handler.OrderHandler;
import com.belvenix.order.handler.TicketHandler;
import com.belvenix.order.service.TktOrderEnterService;
import com.belvenix.pay.api.PayService;
import com.belvenix.pwb.biz.TktParkZoneBiz;
import com.belvenix.pwb.biz.TktPosBiz;
import com.belvenix.pwb.biz.TktSellerSignBiz;
import com.belvenix.pwb.biz.TktStoBillDtlBiz;
import com.belvenix.pwb.biz.TktTicketModelBiz;
import com.belvenix.pwb.biz.TktTradeDtlBiz;
import com.belvenix.pwb.entity.FlowOrderTask;
import com.belvenix.pwb.entity.TktParkZone;
import com.belvenix.pwb.entity.TktPos;
import com.belvenix.pwb.entity.TktSellerSign;
import com.belvenix.pwb.entity.TktStoBillDtl;
import com.belvenix.pwb.entity.TktTicketModel;
import com.belvenix.pwb.entity.TktTradeBarcode;
import com.belvenix.pwb.entity.TktTradeDtl;
import com.belvenix.pwb.service.TktFlowService;
import com.belvenix.pwb.vo.TradeBarcodeVo;
import com.belvenix.sys.param.biz.SysParamBiz;
import com.xiaoleilu.hutool.util.StrUtil;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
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
    private TktFlowService tktFlowService;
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
    private OrderCheckBiz orderCheckBiz;
    @Autowired
    private OrderCheckLogBiz orderCheckLogBiz;
    @Autowired
    private TktTradeDtlBiz tktTradeDtlBiz;
    @Autowired
    private TktStoBillDtlBiz tktStoBillDtlBiz;
    @Autowired
    private PayService payService;
    @Autowired
    private TicketHandler ticketHandler;
    @Autowired
    private TktSellerSignBiz tktSellerSignBiz;

    @Autowired
    private OrderHandler orderHandler;
    /**
     * Runs as one transaction rolled back on any exception, so a failure late in the flow (short
     * invoice stock, no sign-in window) also undoes the deleted and new barcodes, the real-name
     * updates and the order logs. Only the SMS send at the end is caught so that it cannot roll
     * the pickup back.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
	    public List<TradeBarcodeVo> machinePickupTicket(String subIds, String posMac, Long sellerId,String remark) {
	        if (subIds == null) {
	            throw new BusinessException("实名制信息id不能为空");
	        }

	        UserInfo sel=userInfoBiz.get(sellerId);
	        if(sel==null){
	        	throw new BusinessException("售票员未找到");
	        }
	        OrderInfo order = this.getUniqueMainOrderByModelIds(subIds);

	        if (order == null) {
	            throw new BusinessException("主订单未找到");
	        }

	            // These specific states are tested before the general success check only to name
	            // the state in the message. Any state other than success is still refused below.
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

	            // Paid orders and orders needing no payment are both accepted.
	            if (!PayStatusEnum.PAID.getKey().equals(order.getPayStatus()) && !PayStatusEnum.NONEED.getKey().equals(order.getPayStatus())) {
	                throw new BusinessException("订单未支付");
	            }

	            if (!OrderAccountTypeEnum.TOURIST.getKey().equals(order.getAccountType())) {
	                throw new BusinessException("非散客订单不能自助机换票");
	            }

	            if (!OrderTeamTypeEnum.COMMON.getKey().equals(order.getTeamType())) {
	                throw new BusinessException("非散客订单不能自助机换票");
	            }

	           //校验自助机的窗口地址
	            TktPos pos = tktPosBiz.getPosByMac(posMac);
	            if(null == pos){
	            	throw new BusinessException("自助机窗口不存在!");
	            }
	            String cityParkId = sysParamBiz.getParamValue(SysParamEnum.CITY_PARK_ID.getKey());
	            String zszxParkId = sysParamBiz.getParamValue(SysParamEnum.ZSZX_PARK_ID.getKey());
	           if("".equals(cityParkId) || null == cityParkId) {
	                //判断配置是否为空
		            throw new BusinessException("市区售票点系统参数不存在,请先配置系统参数");
	            }
	           if(StrUtil.isEmpty(zszxParkId)) {
	        	   throw new BusinessException("展示中心售票点系统参数不存在,请先配置系统参数");
	            }else {
	            	log.info("获取mac地址对应的景区ID,{}",pos.getParkId());
	            	log.info("获取后台配置的自助机对应景区,{}",cityParkId);
	            	// Each kiosk park has its own time rule. City kiosks check
	            	// minutes-before-session and days-ahead. Exhibition-centre kiosks allow only
	            	// today's tickets. A kiosk in any other park skips both checks. Both park
	            	// parameters are still required whatever park the kiosk is in. parkId is
	            	// compared as a string, so a null parkId becomes "null".
	            	if(String.valueOf(pos.getParkId()).equals(cityParkId)) {
	            		
	   	               Date  startTime = order.getStartTime();//场次日期
	   	               
	   		          Calendar nowTime = Calendar.getInstance();
	   		          
	   		        log.info("自助机换票,当前时间:{}",DateUtil.format(nowTime.getTime(), "yyyy-MM-dd HH:mm:ss"));
	   		        String cityGateTime = sysParamBiz.getParamValue(SysParamEnum.CITY_GAKE_TIME.getKey());
	   		        log.info("自助机换票,获取的限制时间:{}",cityGateTime);
	   		        if("".equals(cityGateTime) || null == cityGateTime) {
	   		        	//判断配置是否为空
	   		        	throw new BusinessException("市区售票点自助机可取票时间限制参数不存在,请先配置系统参数");
	   		        }else {
	   		        	// Rejects a session that starts within cityGateTime minutes of now. For
	   		        	// example, with 30 at 10:00 the cut-off is 10:30: a 10:20 session is
	   		        	// refused and a 10:40 one passes. The value must parse as an integer, or
	   		        	// the parse error rolls the call back.
	   		        	nowTime.add(Calendar.MINUTE,Integer.valueOf(cityGateTime));
	   		        	if(nowTime.getTime().getTime() > startTime.getTime() ) {
	   		        		throw new BusinessException("您预订的场次时间为:"+DateUtil.format(startTime, "yyyy-MM-dd HH:mm:ss")+",距您场次时间不足"+ cityGateTime+"分钟,请尽快前往莫高窟展示中心办理换票业务");
	   		        	}
	   		        	String cityGateDay = sysParamBiz.getParamValue(SysParamEnum.CITY_GAKE_DAY.getKey());
	   		        	log.info("市区自助机换票提前天数:{}",cityGateDay);
	   		        	   Date date = DateUtil.addDays(Integer.valueOf(cityGateDay));
	   		        	   //当前时间加配置天数之后那一天的零点
	   		        	   Date dayLastTime = null;
	   		        	try {
	   						dayLastTime = DateUtil.dayFirstTime(date);
	   					} catch (ParseException e) {
	   						e.printStackTrace();
	   						log.error("时间格式转换失败",e);
	   						throw new BusinessException("时间格式转换失败");
	   					}
	   		        	   // The session must not start later than the start of the day reached by
	   		        	   // moving cityGateDay days ahead. For example, with 3 on the 10th the
	   		        	   // bound is the 13th 00:00, so a session on the 13th at 09:00 is
	   		        	   // refused.
	   		        	   if(startTime.getTime() > dayLastTime.getTime()){
	   		        		   throw new BusinessException("您预订的场次日期为:"+DateUtil.format(startTime, "yyyy-MM-dd") +",市区自助机可取"+cityGateDay+"天内门票");
	   		        	   }   
	   		        }
	   	            	
	            	} else if(zszxParkId.equals(String.valueOf(pos.getParkId()))) {
	            		// Comparing yyyy-MM-dd strings compares calendar days in the default time
	            		// zone.
	            		String todayFormat = DateUtil.format(new Date(), "yyyy-MM-dd");
	            		String startDay = DateUtil.format(order.getStartTime(), "yyyy-MM-dd");
	            		log.info("展示中心自助机取票，当天日期：{}，游玩日期：{}",todayFormat,startDay);
        			if(!todayFormat.equals(startDay)) {
        				throw new BusinessException("展示中心只能取当天游玩的票，提前取票请前往市区自助机办理");
        			}
	            	}
	            }
	            // String.split drops trailing empty strings, so "," or ",," give length 0. An
	            // empty string gives one empty element, which then fails the numeric parse.
	            String[] subIdArr = subIds.split(",");
	            if (subIdArr.length == 0) {
	                throw new BusinessException("实名制id不能为空");
	            }

	            BigDecimal tansSum = new BigDecimal(0);
	            StringBuffer idcards=new StringBuffer();
	            Map<Long, Long> detailAmt = new HashMap<Long, Long>();
	            List<TktTradeBarcode> sumBarcode = new ArrayList<TktTradeBarcode>();
	            List<OrderDetailModel> doUpdateModel=new ArrayList<>();
	            for (String si : subIdArr) {
	            	// Non-numeric or padded entries such as " 2" throw NumberFormatException and
	            	// roll the call back.
	            	Long subId = Long.parseLong(si);
	            	log.info("[自助机换票接口] modelId:{} 实名制取票开始",si);
	                OrderDetailModel model = orderDetailModelBiz.get(subId);
	                if (model == null) {
	                    throw new BusinessException("实名制信息未找到。id=" + subId);
	                }
	                if (!RealNameCheckedTypeEnum.CHECKED_0.getKey().equals(model.getChecked())) {
	                    throw new BusinessException("实名制信息已消费。id=" + subId);
	                }
	                idcards.append(model.getMainIdcard()+",");
	                //判断时间是否可以用
	                log.info("[自助机换票接口] modelId:{} 换票时间限制",si);
	                OrderDetail detail = orderDetailBiz.get(model.getOrderDetailId());
	                
	                String param=sysParamBiz.getParamValue(SysParamEnum.PRINT_MAX_DAY.getKey());
	                //提前打印的天数
	                Integer maxDay=0;
	               Date maxDate= detail.getStartDate();
	                if(param != null) {
	                	maxDay=Integer.parseInt(param);
	                }
	                try {
	                	maxDate=  DateUtil.addDays(DateUtil.dayFirstTime(detail.getStartDate()),-maxDay);
	                } catch (Exception e) {
	    				e.printStackTrace();
	    			}
	                // Pickup window runs from the start of the day maxDay days before the detail's
	                // start date up to the start date itself. For example, a start of the 15th at
	                // 09:00 with maxDay 2 allows the 13th 00:00 to the 15th 09:00. maxDay is 0
	                // when the parameter is unset.
	                if((new Date()).after(detail.getStartDate())||(new Date()).before(maxDate)) {
	                	throw new BusinessException("不在有效的取票时间");
	                }
	                
	                // Adds the detail price once per entry. This total becomes the flow task's
	                // transaction sum.
	                tansSum = tansSum.add(detail.getPrice());
	                
	                //在不能出票的时候，需要将以前生成的无效的barcode删除
		                log.info("[自助机换票接口] modelId:{} 失效barcode",si);
		                // Any earlier barcode for the same detail and id card is removed first, so
		                // a reissue leaves one barcode for that pair.
		                TktTradeBarcode bar = tktTradeBarcodeBiz.getByDetailidCertno(detail.getId(), model.getMainIdcard());
		                
		                if(null != bar){
		                	
		                	tktTradeBarcodeBiz.delete(bar);
		                }
	                //生成新的barcode
	                log.info("[自助机换票接口] modelId:{} 生成新barcode",si);
	                TktTicketModel ticket = tktTicketModelBiz.getByRateCode(detail.getModelCode());
	                BigDecimal tktPrice= orderHandler.getTktPrice(ticket, order.getStartTime());
	                if (ticket == null) {
	                	throw new BusinessException("票型不存在！");
	                }

	                // One barcode per real-name entry, with quantity 1. Barcodes are kept in
	                // memory and saved in one batch after the loop, then updated with print and
	                // invoice data.
	                TktTradeBarcode tktTradeBarcode = insertBarcode(ticket,
	                        order, detail,
	                        sel, detail.getAmount().toString(),
	                        order.getAccountType(),
	                        model.getLinkMan(), model.getIdcardType(),
	                        model.getMainIdcard(),
	                        1L,tktPrice);
	                sumBarcode.add(tktTradeBarcode);
	                
	                //优惠残军只能前往窗口办理
	                if(null !=model.getMainIdcardType() && !model.getMainIdcardType().equals(CardTypeEnum.ID_CARD.getKey())  ){
	                	throw new BusinessException("持非身份证证件的请前往窗口办理取票业务");
	                }
	                
	                if(null != model.getIdcardNo()){
	                	throw new BusinessException("身份证【" + model.getMainIdcard() + "】持优惠证件的请前往窗口办理取票业务");
	                }
	                //实名制设置状态为已换票
	                log.info("[自助机换票接口] modelId:{} 修改实名制信息",si);
	                // Status changes are kept and written in one batch after the loop. Inside this
	                // call, the consumed check above reads the stored state.
	                model.setChecked(RealNameCheckedTypeEnum.CHECKED_1.getKey());
	                model.setCheckType(CheckTypeEnum.ISSUE_CANCEL.getKey());
	                model.setExplainSum(model.getPrice());
	                model.setConfirmFlag(EnumBool.TRUE.value);
	                doUpdateModel.add(model);

	                //增加扩展数据
	                log.info("[自助机换票接口] modelId:{} 增加扩展表",si);
	                TktTradeDtl dtl = tktTradeDtlBiz.get(detail.getId());
	                
	                if(dtl!=null) {
	                	dtl.setId(detail.getId());                                                                                     //记录详情id
	                	dtl.setPrintTicketCount(dtl.getPrintTicketCount()+1);                                    //记录发票数量
	                 	dtl.setPosCode(pos.getPosCode());
	                 	dtl.setRemark(remark);
		                tktTradeDtlBiz.update(dtl);
	                }
	                else {
	                	dtl = new TktTradeDtl();
		                dtl.setId(detail.getId());                                                                                     //记录详情id
		        		dtl.setServiceCode(detail.getCorpCode());                                                                      //记录门票来源
		                dtl.setPrintTicketCount(1l);                                    //记录发票数量
		                dtl.setPosCode(pos.getPosCode());
		                dtl.setRemark(remark);
		                tktTradeDtlBiz.insert(dtl);
	                	
	                }
	                
	                

	                log.info("[自助机换票接口] modelId:{} 变动记录表记录",si);
	                // Counts real-name entries per order detail. For example, ids 11 and 12 on
	                // detail 5 and id 13 on detail 6 give {5:2, 6:1}. The logs, left/checked
	                // amounts and check records below are all driven by these counts.
	                if (detailAmt.containsKey(detail.getId())) {
	                    detailAmt.put(detail.getId(), detailAmt.get(detail.getId()) + 1);
	                } else {
	                    detailAmt.put(detail.getId(), 1l);
	                }
	            }
	            
	            tktTradeBarcodeBiz.saveBarCodes(sumBarcode);
	            orderDetailModelBiz.updateDetails(doUpdateModel);
	            for (Long detailId : detailAmt.keySet()) {
	            	log.info("[自助机换票接口] modelId:{} 增加变动记录表",subIds);
	                OrderDetail d = orderDetailBiz.get(detailId);
	                TktOrderLog orderLog = new TktOrderLog();
	                orderLog.setBalanceFlag(EnumBool.FALSE.value);
	                orderLog.setServiceCode(d.getCorpCode());
	                orderLog.setOrderId(d.getOrderId());
	                orderLog.setTradeType(SysParamEnum.TRADE_TYPE2_3.getKey()); //交易类型
	                orderLog.setTicketId(d.getModelId()); //票型id
	                orderLog.setRateCode(d.getRateCode()); //价格代码
	                orderLog.setRateName(d.getRateName()); //价格代码名称
	                orderLog.setTicketModelPrice(d.getPrice()); //票型价格
	                orderLog.setAmount(detailAmt.get(detailId)); //交易数量
	                orderLog.setPrintAmount(detailAmt.get(detailId)); //出票数量
	                // For example, 80.00 × 2 entries gives 160.00.
	                orderLog.setPaySum(d.getPrice().multiply(new BigDecimal(detailAmt.get(detailId))));
	                orderLog.setPayGateway(order.getPayType()); //支付方式
	                orderLog.setPosCode(pos.getPosCode());
	                orderLog.setSeller(sel.getRealName());
	                orderLog.setSellerId(sellerId);
	                orderLog.setRemark(remark);
	                orderLog.setTicketTypeFlag(Long.parseLong(order.getAccountType()));
	                // Only the tourist branch can run here, since other account types are refused
	                // at the start.
	                if(OrderAccountTypeEnum.TOURIST.getKey().equals(order.getAccountType())){
	                	orderLog.setTransNo(payService.queryTransNo(order.getPayOrderNo()));
	                }else if(OrderAccountTypeEnum.EMPLOY.getKey().equals(order.getAccountType())){
	                	orderLog.setTransNo(order.getOrderNo());
	                }
		                TktParkZone tktParkZone = tktParkZoneBiz.get(pos.getParkId());
		                if(tktParkZone != null){
		                	orderLog.setParkName(tktParkZone.getParkName());
		                	orderLog.setParkId(tktParkZone.getId());
		                }

	                //根据票型信息查询票型类别和类别名称
                    TktTicketModel ticket = tktTicketModelBiz.getByRateCode(d.getModelCode());
                    String ticketModelKind = ticket.getTicketKind();
                    orderLog.setTicketModelKind(ticketModelKind);
                    String ticketKindName = "";
                    // Maps the ticket kind key to its display name. An unknown kind leaves the
                    // name empty.
                    if(SysParamEnum.TICKET_CINEMA_TYPE_0.getKey().equals(ticketModelKind)){
                    	ticketKindName = SysParamEnum.TICKET_CINEMA_TYPE_0.getValue();
                    }else if(SysParamEnum.TICKET_CINEMA_TYPE_1.getKey().equals(ticketModelKind)){
                    	ticketKindName = SysParamEnum.TICKET_CINEMA_TYPE_1.getValue();
                    }else if(SysParamEnum.TICKET_CINEMA_TYPE_2.getKey().equals(ticketModelKind)){
                    	ticketKindName = SysParamEnum.TICKET_CINEMA_TYPE_2.getValue();
                    }else if(SysParamEnum.TICKET_CINEMA_TYPE_3.getKey().equals(ticketModelKind)){
                    	ticketKindName = SysParamEnum.TICKET_CINEMA_TYPE_3.getValue();
                    }else if(SysParamEnum.TICKET_CINEMA_TYPE_4.getKey().equals(ticketModelKind)){
                    	ticketKindName = SysParamEnum.TICKET_CINEMA_TYPE_4.getValue();
                    }else if(SysParamEnum.TICKET_CINEMA_TYPE_5.getKey().equals(ticketModelKind)){
                    	ticketKindName = SysParamEnum.TICKET_CINEMA_TYPE_5.getValue();
                    }
                    orderLog.setTicketKindName(ticketKindName);
                    orderLog.setWayType(order.getWayType());
	                tktOrderLogBiz.insert(orderLog);

	                //修改子订单
	                log.info("[自助机换票接口] modelId:{} 修改子订单",subIds);
	                // Moves this call's count from left to checked. For example, left 2 with 3
	                // entries gives -1, which aborts and rolls everything back.
	                d.setCheckAmount(d.getCheckAmount() + detailAmt.get(detailId));
	                d.setLeftAmount(d.getLeftAmount() - detailAmt.get(detailId));
	                

	                if (d.getLeftAmount() < 0) {
	                	 throw new BusinessException("检票数量异常！");
	                }
	                log.info("[自助机换票接口] modelId:{} 修改子订单 换票标志",subIds);
	                // Zero left means every ticket of the detail is issued; otherwise it is partly
	                // issued.
	                if (d.getLeftAmount() == 0) {                                                             //没有剩余票
	                	
	                    d.setPrintFlag(PrintFlagEnum.GetOutTicket.getKey());
	                    d.setCheckStatus(OrderCheckStatusEnum.CHECKED.getKey());
	                } else {                                                                                            //部分换票
	                    d.setPrintFlag(PrintFlagEnum.PartOutTicket.getKey());
	                    d.setCheckStatus(OrderCheckStatusEnum.CHECKING.getKey());
	                }
	                orderDetailBiz.update(d);
	                

	                //线上核销订单
	                if( !WayTypeEnum.WINDOW.getKey().equals(order.getWayType()) && !WayTypeEnum.MACHINE.getKey().equals(order.getWayType())){

	                	log.info("[自助机换票接口] modelId:{} 线上核销订单",subIds);
	                    OrderCheck orderCheck = orderCheckBiz.getByOrderDetailId(detailId);
	                    if (orderCheck.getCheckStatus().equals(OrderCheckStatusEnum.WAIT_CHECK.getKey())
	                            ||orderCheck.getCheckStatus().equals(OrderCheckStatusEnum.CHECKING.getKey())) {

	                        // For example, needing 4 checks with 1 done: adding 2 gives 3 and
	                        // stays CHECKING, and adding 3 gives 4 and becomes CHECKED. Going past
	                        // the needed count aborts.
	                        orderCheck.setCheckNum(orderCheck.getCheckNum() + detailAmt.get(detailId));
	                        orderCheck.setCheckStatus(OrderCheckStatusEnum.CHECKING.getKey());
	                        if (orderCheck.getCheckNum() == orderCheck.getNeedCheckNum()) {
	                            orderCheck.setCheckStatus(OrderCheckStatusEnum.CHECKED.getKey());
	                        } else if (orderCheck.getCheckNum() > orderCheck.getNeedCheckNum()) {
	                            throw new BusinessException("订单已被核销，核销" + orderCheck.getCheckNum());
	                        }
	                        orderCheckBiz.update(orderCheck);
	                        //核销日志
	                        OrderCheckLog orderCheckLog = new OrderCheckLog();
	                        orderCheckLog.setOrderNo(d.getOrderNo());
	                        orderCheckLog.setOrderDetailNo(d.getOrderDetailNo());
	                        orderCheckLog.setOrderCheckId(orderCheck.getId());
	                        orderCheckLog.setNeedCheckNum(orderCheck.getNeedCheckNum());
	                        orderCheckLog.setCheckNum(detailAmt.get(detailId));
	                        orderCheckLog.setCheckTime( new Date());
	                        orderCheckLog.setCheckStatus(OrderCheckStatusEnum.CHECKED.getKey());
	                        orderCheckLog.setCheckType("1");
	                        orderCheckLog.setReceiveMsg("换票核销");
	                        orderCheckLogBiz.insert(orderCheckLog);

	                    } else {
	                        throw new BusinessException("订单已被核销，不允许换票");
	                    }
	                }
	                
	            }
	            log.info("[自助机换票接口] modelId:{} 修改条码表",subIds);
        	    // The parameter picks whose invoice stock is used: the kiosk, the seller or the
        	    // kiosk's park. Any other value aborts. The same id is used for the stock decrease
        	    // after this.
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

        	    // One invoice is drawn per barcode from the stock of the chosen owner. If fewer
        	    // come back, everything rolls back. Invoices are assigned in list order.
        	    List<TktStoBillDtl> stos = tktStoBillDtlBiz.getStosBySell(stoSourceId, (long)sumBarcode.size());
        	    int i = 0;
        	    if (stos.size() != sumBarcode.size()) {
        	        throw new BusinessException("机内发票不足");
        	    }
	            for (TktTradeBarcode barc : sumBarcode){
	                barc.setPrintFlag(SysParamEnum.TKT_BARCODE_PRINT_T.getKey());
	                barc.setPrintTime( new Date());
	                barc.setPrintCount(1l);
	                barc.setSellerId(Integer.parseInt(sellerId.toString()));
	                barc.setSeller(sel.getAccName());
	                barc.setInvoiceNo(stos.get(i).getBarcode());                                           //分配发票
	                i++;
	            }
	            tktTradeBarcodeBiz.updateBatch(sumBarcode);

	            //订单
	            log.info("[自助机换票接口] modelId:{} 修改主订单",subIds);
	            boolean allPrint = false;
	            // Reads the left amounts after the detail updates above in the same transaction.
	            // The order is finished only when no detail has tickets left; otherwise it is
	            // marked partly issued.
	            Long sumLeft = orderDetailBiz.getSumLeft(order.getOrderNo());
	            if (sumLeft > 0) {
	                allPrint = false;
	            } else {
	                allPrint = true;
	            }
	            if (allPrint) {
	                order.setPrintFlag(PrintFlagEnum.GetOutTicket.getKey());
	                order.setCheckStatus(OrderCheckStatusEnum.CHECKED.getKey());
	                order.setOrderStatus(OrderStatusEnum.ORDER_FINSHED.getKey());
	            } else {
	                order.setPrintFlag(PrintFlagEnum.PartOutTicket.getKey());
	                order.setCheckStatus(OrderCheckStatusEnum.CHECKING.getKey());
	            }

	            order.setOperatorId(sel.getId());
               order.setOperatorName(sel.getRealName());
	            orderInfoBiz.update(order);

	            //订单日志
	            orderOptLogBiz.saveOrderOptLogNew("自助机换票", order, null, String.format("主单号:%s,自助机换票信息:%s", order.getOrderNo(),idcards.toString()), sel.getId(), false);

	                //流水处理
		            log.info("[自助机换票接口] modelId:{} 新增FlowOrderTask",subIds);
		            // Always true here, since only tourist orders get this far. The count is the
		            // number of ids in subIds.
		            if (order.getAccountType().equals(OrderAccountTypeEnum.TOURIST.getKey())) {
		                FlowOrderTask task = new FlowOrderTask();
		                task.setAccountType(order.getAccountType());
		                task.setOrderId(order.getId());
		                task.setOrderNo(order.getOrderNo());
		                task.setOrderType(order.getOrderType());
		                task.setPayType(order.getPayType());
		                task.setTransType(BalanceTransTypeEnum.CHECK.getKey());
		                task.setTransTime(new Date());
		                task.setTransNum(new Long(subIdArr.length));
		                task.setTransSum(tansSum);
		                task.setWayType(order.getWayType());
		                task.setFeeSum(new BigDecimal(0));
		                task.setCreateBy(sellerId.toString());
		                task.setModifyBy(sellerId.toString());
		                tktFlowService.saveFlowTask(task);
		            }


  //减少库存
            offStoStockCount(sumBarcode, stoSourceId);


	            //获取票面模板
	            log.info("[自助机换票接口] modelId:{} 获取票面模板",subIds);
	            // The printed window name comes from the seller's signed-in window, not the kiosk
	            // found by MAC address.
	            TktSellerSign sellerSign = tktSellerSignBiz.getSellerSign(sellerId);
	            String posCode = sellerSign.getPosCode();
	            TktPos tktPos = tktPosBiz.getPosByCode(posCode);
	            if(null == tktPos){
	            	throw new BusinessException("售票窗口不存在");
	            }
	            	log.info("[自助机换票接口] modelId:{} 返回条码信息",subIds);
    	            List<TradeBarcodeVo> b = new ArrayList<>();
    	            for (TktTradeBarcode bc : sumBarcode) {
    	                // Re-reads the real-name entry to return the price and explained sum
    	                // written during the loop.
    	                OrderDetailModel detailModel = orderDetailModelBiz.getModelByParam(
    	                        bc.getOrderDetailId(), bc.getCertNo(), bc.getName());
    	                String ticketKind = tktTicketModelBiz.getByRateCode(
    	                        bc.getRateCode()).getTicketKind();

    	                TradeBarcodeVo tradeBarcodeVo = new TradeBarcodeVo();
    	                tradeBarcodeVo.setPosCode(tktPos.getPosName());
    	                tradeBarcodeVo.setRateName(bc.getRateName());
    	                tradeBarcodeVo.setDate(DateUtil.format(order.getStartTime(), "yyyy-MM-dd"));
    	                tradeBarcodeVo.setTicketingDate(com.xiaoleilu.hutool.date.DateUtil.format(bc.getCreateTime(), "yyyy-MM-dd"));
    	                tradeBarcodeVo.setTicketingTime(DateUtil.format(bc.getCreateTime(), "HH:mm:ss"));
    	                tradeBarcodeVo.setBarCode(bc.getBarcode());
    	                tradeBarcodeVo.setPrice(detailModel.getPrice());
    	                tradeBarcodeVo.setExplainSum(detailModel.getExplainSum());
    	                tradeBarcodeVo.setLinkName(detailModel.getLinkMan());

    	                if(!"".equals(detailModel.getMainIdcard())&& null != detailModel.getMainIdcard()) {

    		                tradeBarcodeVo.setIdNo(
    		                		(ticketHandler.hideIdcardNo(detailModel.getMainIdcard())));
    	                }else{
    	                	tradeBarcodeVo.setIdNo(
    		                		(ticketHandler.hideIdcardNo(detailModel.getIdcardNo())));
    	                }
    	                //把票型类别正确的显示
    	                String ticketKindValue = TicketKindEnum.getValue(ticketKind);
    	                tradeBarcodeVo.setTicketKindValue(ticketKindValue);

    	                tradeBarcodeVo.setLinkName(detailModel.getLinkMan());
    	                if(!"".equals(detailModel.getMainIdcard())&& null != detailModel.getMainIdcard()){

    	                	tradeBarcodeVo.setIdNo(hideIdcardNo(detailModel.getMainIdcard()));
    	                }else {
    	                tradeBarcodeVo.setIdNo(hideIdcardNo(detailModel.getIdcardNo()));
    	                }
    	                String printFlag = tktTicketModelBiz.getByRateCode(bc.getRateCode()).getPrintFlag();
    	                tradeBarcodeVo.setPrintFlag(printFlag);
    	                String tktFace = "";
    	                tktFace = getHnTktFace(tradeBarcodeVo);
    	                log.info("自助机打印模板返回值:{}",tktFace);
    	                tradeBarcodeVo.setTktFace(tktFace);
    	                b.add(tradeBarcodeVo);
    	            }
	            
	            
	            
	          //增加换票成功后发送短信
	            log.info("[自助机换票接口] modelId:{} 换票成功后发送短信",subIds);
	     		  MsgSendDto msgSendVo = new MsgSendDto();
	              msgSendVo.setMsgType(MsgEnum.SMS.getValue()); //只处理短信消部份
	              msgSendVo.setDelay(false);//不延迟发送
	              msgSendVo.setMobile(order.getLinkMobile());//发送手机号
	              msgSendVo.setTemplateCode(MsgTemplateEnum.SmsEnum.TOUR_GET_TKT_SMS.getValue());//模板编码
	              String piaoxing = "";
	             // Maps ticket kind 0–5 to labels A–F. Other values leave the label empty.
	             piaoxing =  (order.getTicketKind().equals("0")?"A类票":(order.getTicketKind().equals("1")?"B类票":(order.getTicketKind().equals("2")?"C类票":(order.getTicketKind().equals("3")?"D类票":(order.getTicketKind().equals("4")?"E类票":(order.getTicketKind().equals("5")?"F类票":"")))))); 
	              // orderInfo is rewritten only for the message body, after the order itself was
	              // saved.
	              order.setOrderInfo(order.getOrderNo()+","+piaoxing+","+order.getOrderInfo()+",参观日期:"+ 
	            		  com.xiaoleilu.hutool.date.DateUtil.format(order.getStartTime(), "yyyy-MM-dd HH:mm")+"，于" + com.xiaoleilu.hutool.date.DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
	              msgSendVo.setObj(order);
	              msgSendVo.setOrderId(order.getId());
	              // A send failure is caught here, so it never undoes the completed pickup.
	              try{
	            	  rabbitMsgSender.sendMessage(msgSendVo);
		           }catch(Exception e){
				  new BusinessException("发送信息失败");
		           }
	            
	            
	            return b;
    }
}
