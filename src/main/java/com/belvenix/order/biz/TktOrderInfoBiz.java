package com.belvenix.order.biz;

import cn.hutool.core.codec.Base64Encoder;
import com.belvenix.admin.biz.UserDetailBiz;
import com.belvenix.admin.biz.UserInfoBiz;
import com.belvenix.common.enums.RealNameCheckedTypeEnum;
import com.belvenix.common.enums.order.CardTypeEnum;
import com.belvenix.common.enums.order.LangTypeEnum;
import com.belvenix.common.enums.order.OrderAccountTypeEnum;
import com.belvenix.common.enums.order.TicketKindEnum;
import com.belvenix.common.enums.sysparam.SysParamEnum;
import com.belvenix.common.util.Assert;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.gate.api.OrderToEsbService;
import com.belvenix.icCard.biz.IcAccinfoBiz;
import com.belvenix.icCard.biz.IcAcctypeBiz;
import com.belvenix.icCard.biz.IcCheckdetailBiz;
import com.belvenix.icCard.biz.TktIdentityTypeBiz;
import com.belvenix.mq.sender.RabbitTradeDivSender;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderDetailModel;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.TktOrderLog;
import com.belvenix.order.handler.TicketHandler;
import com.belvenix.order.vo.OrderDetailModelVo;
import com.belvenix.order.vo.TktWebOrderDetailVo;
import com.belvenix.order.vo.TktWebOrderInfoVo;
import com.belvenix.product.ticket.biz.ParkTicketBiz;
import com.belvenix.pwb.biz.TktCheckParkBiz;
import com.belvenix.pwb.biz.TktCheckStatusLogBiz;
import com.belvenix.pwb.biz.TktCheckedDtlBiz;
import com.belvenix.pwb.biz.TktLimitUseDateBiz;
import com.belvenix.pwb.biz.TktParkGateBiz;
import com.belvenix.pwb.biz.TktParkZoneBiz;
import com.belvenix.pwb.biz.TktPosBiz;
import com.belvenix.pwb.biz.TktPrintGuiderBiz;
import com.belvenix.pwb.biz.TktRecheckDetailBiz;
import com.belvenix.pwb.biz.TktStoBillDtlBiz;
import com.belvenix.pwb.biz.TktStoStockCountBiz;
import com.belvenix.pwb.biz.TktTicketCheckRuleBiz;
import com.belvenix.pwb.biz.TktTicketModelBiz;
import com.belvenix.pwb.biz.TktWebFaceInfoBiz;
import com.belvenix.pwb.entity.TktCheckPark;
import com.belvenix.pwb.entity.TktCheckedDtl;
import com.belvenix.pwb.entity.TktParkGate;
import com.belvenix.pwb.entity.TktParkZone;
import com.belvenix.pwb.entity.TktRecheckDetail;
import com.belvenix.pwb.entity.TktTicketCheckRule;
import com.belvenix.pwb.entity.TktTicketModel;
import com.belvenix.pwb.entity.TktTradeBarcode;
import com.belvenix.pwb.service.TktFlowService;
import com.belvenix.ratecode.biz.ProductDailyStockBiz;
import com.belvenix.ratecode.biz.RatecodeBiz;
import com.belvenix.ratecode.biz.RuleProductBiz;
import com.belvenix.sys.param.biz.SysParamBiz;
import com.xiaoleilu.hutool.http.HttpUtil;
import com.xiaoleilu.hutool.json.JSONObject;
import com.xiaoleilu.hutool.json.JSONUtil;
import com.xiaoleilu.hutool.util.StrUtil;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Slf4j
public class TktOrderInfoBiz {

    @Autowired
    private TktTradeBarcodeBiz tktTradeBarcodeBiz;
    @Autowired
    private UserInfoBiz userInfoBiz;
    @Autowired
    private TktOrderLogBiz tktOrderLogBiz;
    @Autowired
    private TktTicketModelBiz tktTicketModelBiz;
    @Autowired
    private TktTicketCheckRuleBiz tktTicketCheckRuleBiz;
    @Autowired
    private TktCheckedDtlBiz tktCheckedDtlBiz;
    @Autowired
    private TktParkZoneBiz tktParkZoneBiz;
    @Autowired
    private TktParkGateBiz tktParkGateBiz;
    @Autowired
    private OrderDetailBiz orderDetailBiz;
    @Autowired
    private OrderDetailModelBiz orderDetailModelBiz;
    @Autowired
    private OrderInfoBiz orderInfoBiz;
    @Autowired
    private RatecodeBiz ratecodeBiz;
    @Autowired
    private ParkTicketBiz parkTicketBiz;
    @Autowired
    private RuleProductBiz ruleProductBiz;
    @Autowired
    private TktRecheckDetailBiz tktRecheckDetailBiz;
    @Autowired
    private ProductDailyStockBiz productDailyStockBiz;
    @Autowired
    private TktLimitUseDateBiz tktLimitUseDateBiz;
    @Autowired
    private TktStoStockCountBiz tktStoStockCountBiz;
    @Autowired
    private TktStoBillDtlBiz tktStoBillDtlBiz;
    @Autowired
    private SysParamBiz sysParamBiz;
    @Autowired
    private TktPosBiz tktPosBiz;
    @Autowired
    private TicketHandler ticketHandler;
    @Autowired
    private OrderToEsbService orderToEsbService;
	@Autowired
	private IcAccinfoBiz icAccinfoBiz;
	@Autowired
    private IcCheckdetailBiz icCheckdetailBiz;
	@Autowired
	private IcAcctypeBiz icAcctypeBiz;
    @Autowired
    private TktPrintGuiderBiz tktPrintGuiderBiz;
    @Autowired
    private OrderCheckBiz orderCheckBiz;
    @Autowired
    private OrderCheckLogBiz orderCheckLogBiz;
    @Autowired
    private OrderOptLogBiz orderOptLogBiz;
    @Autowired
    private TktFlowService tktFlowService;
    @Autowired
    private TktCheckParkBiz tktCheckParkBiz;
    @Autowired
    private RabbitTradeDivSender rabbitTradeDivSender;
    @Autowired
    private TktCheckStatusLogBiz tktCheckStatusLogBiz;
    @Autowired
    private TktIdentityTypeBiz tktIdentityTypeBiz;
    @Autowired
    private UserDetailBiz userDetailBiz;
    @Autowired
    private TktWebFaceInfoBiz tktWebFaceInfoBiz;
    @Autowired
    private RedisTemplate redisTemplate;

    /**
     * 把订单转换成api请求的订单类型
     */
    private TktWebOrderInfoVo createApiOrder(OrderInfo orderInfo){
        // Header fields are copied by matching property names. Only details returned by
        // listByOrderNoEnable are included, and an order without them gets an empty list.
        TktWebOrderInfoVo order = new TktWebOrderInfoVo();
        BeanUtils.copyProperties(orderInfo,order);
        List<OrderDetail> subOrders = orderDetailBiz.listByOrderNoEnable(orderInfo.getOrderNo());
        List<TktWebOrderDetailVo> sub = new ArrayList<>();
        for (OrderDetail s : subOrders) {
            TktWebOrderDetailVo detailVo = new TktWebOrderDetailVo();
            BeanUtils.copyProperties(s,detailVo);
            sub.add(detailVo);
        }
        order.setWebOrderDetails(sub);
        return order;
    }

    /**
     * Builds the team view of an order. Which link-model fields are filled depends on the account
     * type, and amount is replaced by the remaining amount.
     */
    private TktWebOrderInfoVo createModelsOrder(OrderInfo orderInfo) {
        TktWebOrderInfoVo order = new TktWebOrderInfoVo();
        BeanUtils.copyProperties(orderInfo,order);

        List<OrderDetailModel> linkModels = orderDetailModelBiz.getTeamLinkModels(orderInfo.getOrderNo());
        List<OrderDetailModelVo> list = new ArrayList<>();

        for (OrderDetailModel d : linkModels) {
            OrderDetailModelVo m = new OrderDetailModelVo();
                    m.setId(d.getId());
                    m.setLinkMan(d.getLinkMan());
                    m.setMainIdcard(d.getMainIdcard());
                    m.setMainIdcardType(d.getMainIdcardType());
                    m.setMainIdcardTypeName(CardTypeEnum.getValue(d.getMainIdcardType()));
            // checkedName stays unset when checked matches none of the three known keys.
            if(RealNameCheckedTypeEnum.CHECKED_0.getKey().equals(d.getChecked())){
                m.setCheckedName(RealNameCheckedTypeEnum.CHECKED_0.getValue());
            }else if(RealNameCheckedTypeEnum.CHECKED_1.getKey().equals(d.getChecked())){
                m.setCheckedName(RealNameCheckedTypeEnum.CHECKED_1.getValue());
            }else if(RealNameCheckedTypeEnum.CHECKED_2.getKey().equals(d.getChecked())){
                m.setCheckedName(RealNameCheckedTypeEnum.CHECKED_2.getValue());
            }
                    m.setChecked(d.getChecked());
            // Price and model fields are left empty for agent accounts.
            if(!OrderAccountTypeEnum.AGENT.getKey().equals(orderInfo.getAccountType())){
                m.setPrice(d.getPrice());
                m.setModelName(d.getModelName());
                m.setModelCode(d.getModelCode());
                m.setExplainSum(d.getExplainSum());
            }
            // Only tourist accounts get the member ID card fields; other account types see only
            // the main ID card.
            if(OrderAccountTypeEnum.TOURIST.getKey().equals(orderInfo.getAccountType())){
                m.setIdcardNo(d.getIdcardNo());
                m.setIdcardType(d.getIdcardType());
                m.setIdcardTypeName(CardTypeEnum.getValue(d.getIdcardType()));
            }
                    list.add(m);
        }
        order.setTicketKindView(TicketKindEnum.getValue(order.getTicketKind()));
        order.setLangTypeView(LangTypeEnum.getValue(order.getLangType()));
        order.setLinkModels(list);
        order.setAccountTypeName(OrderAccountTypeEnum.getValue(order.getAccountType()));
        //设置订单出发时间
        order.setStartTime(orderInfo.getStartTime());
        // Summed over listByOrderNo rather than the enable-filtered list. For details with left
        // amounts 3 and 2, amount becomes 5. Every detail must have a non-null left amount.
        List<OrderDetail> details = orderDetailBiz.listByOrderNo(order.getOrderNo());
        // Starts at 0, so an order with no details shows an amount of 0.
        Long orderLeftAmt=0L;
        for (OrderDetail d: details) {
            orderLeftAmt += d.getLeftAmount();
        }
        order.setAmount(orderLeftAmt);
        return order;
    }

	/**
	 * 检站-检票
	 */
	@Transactional(rollbackFor = Exception.class)
	public String checkTicket(String serviceCode, String barcode, String faceFinger, 
			String checkType, String certNo, String checkCount, String parkCode, String gateNo, String gateIp) {
		//根据条码查询条码交易表
		TktTradeBarcode barTrade = tktTradeBarcodeBiz.getByBarcode(barcode);
		//判断是否查询到条码信息
		if(barTrade == null || "".equals(barTrade)) throw new BusinessException("此条形码交易未找到" + barcode);
		//判断检票方式是否合法
		if(!"01".equals(checkType) && !"02".equals(checkType) && !"03".equals(checkType) && !"FA".equals(checkType))
			throw new BusinessException("未知的检票方式：" + checkType);
		//根据条码交易表里的票型id,查询票型表信息
		TktTicketModel ticket = (TktTicketModel) tktTicketModelBiz.get(barTrade.getTicketId());
		// Lookups run in a fixed order (barcode trade, check type, ticket model, park, gate), so
		// the first missing or invalid item decides the error message. Every rejection here
		// happens before any write.
		if(ticket == null) throw new BusinessException("票型未找到id=" + barTrade.getTicketId());
        //根据景区parkCode查询景区表
		TktParkZone parkZone = tktParkZoneBiz.getByCode(parkCode);
        if(parkZone == null) throw new BusinessException("景区未找到" + parkCode);
        //根据gateNo,serviceCode查询通道表
        TktParkGate parkGate = tktParkGateBiz.getByNo(gateNo, serviceCode);
        if(parkGate == null) throw new BusinessException("通道未找到" + gateNo);
        //根据id判断通道是否属于景区
        if(!parkGate.getParkZoneId().equals(parkZone.getId()))
            throw new BusinessException("该通道" + gateNo + ",不属于此景区" + parkCode);
        //判断前端发送的景区是否与此票型允许的景区相匹配
        if(ticket.getCheckParkList()!=null && !"".equals(ticket.getCheckParkList())){
            // checkParkList is a comma-separated list of park codes, and null or empty means no
            // park restriction. Matching is exact: for "P01,P02", parkCode "P02" passes, but "
            // P02" with a space would not.
            String[] okParkList = ticket.getCheckParkList().split(",");
            if(!Arrays.asList(okParkList).contains(parkCode))
                throw new BusinessException("此票型id=" + ticket.getId() + "不能在此景点检票parkCode=" + parkCode);
        }
        //判断检票状态表是否存在,不存在-->没有检票资格
        TktCheckPark tktCheckPark = tktCheckParkBiz.getByBarIdAndParkId(barTrade.getBarcode(), parkZone.getId());
        // The check state row is looked up per barcode and park zone id, not per park code.
        Assert.isNull(tktCheckPark,"不可检当前景点!");
        //判断检票状态是否可以检票
        Assert.isTrue(tktCheckPark.getLeftCheckNum()==0,"可检票次数不足!");
        // isRecheck picks where the record goes. A first check writes TktCheckedDtl and updates
        // the order detail; a recheck writes only TktRecheckDetail.
        boolean isRecheck = false;
        //判断此条形码是否检票
		if(SysParamEnum.TKT_BARCODE_USED_T.getKey().equals(barTrade.getUesedFlag())) {
			//查询规则是否不能重验
			if(!SysParamEnum.USEFLAG_YES.getKey().equals(ticket.getCheckRuleFlag()))
				throw new BusinessException("此条码" + barcode + "已检票,不能重复检票！");
	        //根据交易id,查询主订单表
	        OrderInfo mainOrder = (OrderInfo)orderInfoBiz.get(barTrade.getOrderId());
	        //1.可以重验,判断可重验次数
	        //判断是否认证，若认证则不判断脸是否相同
	        int checkedCount = 1;
	        List<TktRecheckDetail> checkHistory = null;
	        // For a certification flag of "0", recheck history is counted per face or finger
	        // value, so faceFinger is required. Otherwise it is counted per barcode.
	        if("0".equals(mainOrder.getCertificationFlag())) {
	        	if(faceFinger == null || StrUtil.isEmpty(faceFinger))
	        		throw new BusinessException("指纹人脸信息不能为空！");
	        	//根据faceFinger,barcode检查重检历史
	        	checkHistory = tktRecheckDetailBiz.getRecheckFaceHistory(faceFinger, barcode, parkCode);
	        }else {
	        	//根据barcode检查重检历史
	        	checkHistory = tktRecheckDetailBiz.getRecheckBarcodeHistory(barcode, parkCode);
	        }
	        // The count starts at 1 for the first check, which is not stored in the recheck table.
	        // With a rule checkCount of 3, rechecks are allowed at 0 and 1 history rows and
	        // rejected at 2, so a barcode passes 3 times in total.
	        if(checkHistory != null && checkHistory.size() > 0) {
	        	checkedCount += checkHistory.size();
	        }
	        //根据票型Id,parkcode查询检票规则
	        TktTicketCheckRule rule = tktTicketCheckRuleBiz.getRuleByTicket((Long)ticket.getId(), parkCode);
	        if(checkedCount >= rule.getCheckCount())
	        	throw new BusinessException("此条码" + barcode + "人脸指纹信息" + faceFinger +"检票次数已到达最大次数" + rule.getCheckCount());
	        isRecheck = true;
        }
        //判断有效期
		Date nowTime = new Date();
		// before and after are strict, so a check at exactly the begin or end time still passes.
		// This runs after recheck counting, so an expired barcode fails even when rechecks remain.
		if(nowTime.before(barTrade.getBeginTime()) || nowTime.after(barTrade.getEndTime()))
			throw new BusinessException("此条码" + barcode + "不在有效期");
		//判断是否退票
		if(SysParamEnum.TKT_BARCODE_REFUND_T.getKey().equals(barTrade.getRefundFlag()))
			throw new BusinessException("此条码" + barcode + "已退票");
		//判断是否失效
		if(SysParamEnum.TKT_BARCODE_ENABLED_F.getKey().equals(barTrade.getEnabledFlag()))
			throw new BusinessException("此条码" + barcode + "已失效");
		//更新条码表状态
        barTrade.setUesedFlag(SysParamEnum.TKT_BARCODE_USED_T.getKey());
        // The first check time is set once; the last check time changes on every pass.
        if(barTrade.getFirstCheckTime() == null) barTrade.setFirstCheckTime(new Date());
        barTrade.setLastCheckTime(new Date());
        // The method rolls back on any Exception, so a later failure undoes this barcode update.
        // An example is a checkCount that cannot be parsed.
        tktTradeBarcodeBiz.update(barTrade);
        //向检票明细表插入数据
        if(!isRecheck) {
        	TktCheckedDtl dtl = new TktCheckedDtl();
        	dtl.setOrderId(barTrade.getOrderId());
        	dtl.setServiceCode(barTrade.getServiceCode());
        	dtl.setCheckType(checkType);
        	dtl.setTicketId(barTrade.getTicketId());
        	dtl.setRateCode(barTrade.getRateCode());
        	dtl.setRateName(barTrade.getRateName());
        	dtl.setBarcode(barcode);
        	dtl.setValidCode(barTrade.getValidCode());
        	dtl.setCertNo(certNo);
        	dtl.setTicketModelPrice(barTrade.getTicketModelPrice());
        	// checkCount must be a decimal string that fits a long.
        	dtl.setCheckCount(Long.parseLong(checkCount));
        	// The detail stores the park zone id as text, while the trade log and the recheck
        	// record store the park code passed in.
        	dtl.setParkCode(parkZone.getId()+"");
        	dtl.setUseTime(new Date());
        	dtl.setGateNo(gateNo);
        	dtl.setGateIp(gateIp);
        	//判断是否需要打印,根据条码交易表的print_flag
    		if(SysParamEnum.TKT_BARCODE_PRINT_F.getKey().equals(barTrade.getPrintFlag()))
    			dtl.setNoprintFlag(SysParamEnum.NOPRINT_FLAG_NOP.getKey());
    		else if(SysParamEnum.TKT_BARCODE_PRINT_T.getKey().equals(barTrade.getPrintFlag()))
    			dtl.setNoprintFlag(SysParamEnum.NOPRINT_FLAG_P.getKey());
    		// The noprint flag stays unset when the print flag matches neither key.
    		tktCheckedDtlBiz.insert(dtl);
            //修改订单子表检票数量
            OrderDetail subOrder=(OrderDetail)orderDetailBiz.get(barTrade.getOrderDetailId());
            // This replaces the detail's checkAmount with this request's count; it does not add to
            // it.
            subOrder.setCheckAmount(Long.parseLong(checkCount));
            orderDetailBiz.update(subOrder);
    		// A trade log of type 2-4 is written only for barcodes whose print flag is the F key,
    		// with a print amount of 0.
    		if(SysParamEnum.TKT_BARCODE_PRINT_F.getKey().equals(barTrade.getPrintFlag())){
                OrderDetail detail = (OrderDetail)orderDetailBiz.get(barTrade.getOrderDetailId());
                OrderInfo order = (OrderInfo) orderInfoBiz.get(detail.getOrderId());
                //根据条码新增交易日志 为入园2-4
                TktOrderLog log = new TktOrderLog();
    			log.setServiceCode(barTrade.getServiceCode());
    			log.setOrderId(barTrade.getOrderId());
    			log.setTradeType(SysParamEnum.TRADE_TYPE2_4.getKey());
    			log.setTicketId(barTrade.getTicketId());
    			log.setRateCode(barTrade.getRateCode());
    			log.setRateName(barTrade.getRateName());
    			log.setTicketModelPrice(barTrade.getTicketModelPrice());
    			log.setAmount(Long.parseLong(checkCount));
    			log.setPrintAmount(0L);
    			log.setPaySum(detail.getPaySum());
                log.setPayGateway(order.getPayType());
    			log.setParkCode(parkCode);
    			tktOrderLogBiz.insert(log);
    		}
        }else {
        	TktRecheckDetail recheckDetail = new TktRecheckDetail();
        	recheckDetail.setCheckType(checkType);
        	recheckDetail.setServiceCode(barTrade.getServiceCode());
        	recheckDetail.setFaceFinger(faceFinger);
        	recheckDetail.setBarcode(barcode);
        	recheckDetail.setCheckCount(Long.parseLong(checkCount));
        	recheckDetail.setParkCode(parkCode);
        	recheckDetail.setUseTime(new Date());
        	recheckDetail.setGateNo(gateNo);
        	recheckDetail.setGateIp(gateIp);
        	tktRecheckDetailBiz.insert(recheckDetail);
        }
		// Always returns null, so callers learn the outcome only from whether an exception is
		// thrown.
		return null;
	}

    /**
     * 二代身份证市民卡信息验证接口
     */
    public Map citizenCard(String certNo, String gateNo, Long parkId) {
	    // status stays FALSE unless the remote reply carries nstatus 0.
	    Map map = new HashMap();
	    map.put("status",Boolean.FALSE);
        // certNo must be non-null. Its bytes in the platform default charset are Base64-encoded
        // before sending.
        String encode = Base64Encoder.encode(certNo.getBytes());
        log.info("==================二代身份证市民卡base64编码:{}",encode);
        String paramValue = sysParamBiz.getParamValue(SysParamEnum.CITIZEN_CARD_URL.getKey());
        // The endpoint comes from the CITIZEN_CARD_URL system parameter. All values go in the
        // query string and the POST body is empty.
        String returnParam = HttpUtil.post(paramValue+"?certNo="+encode+"&gateNo="+gateNo+"&parkId="+parkId, "");
        JSONObject jsonObject = JSONUtil.parseObj(returnParam);
        log.info("==================二代身份证市民卡返回内容:{},nstatus:{}",returnParam,jsonObject.get("nstatus"));
        // nstatus must be present and an Integer. endTime is filled from sInvalidate only on
        // success.
        if(0==(Integer)jsonObject.get("nstatus")){
            map.put("status",Boolean.TRUE);
            map.put("endTime",jsonObject.get("sInvalidate"));
            return map;
        }
        return map;
    }
}
