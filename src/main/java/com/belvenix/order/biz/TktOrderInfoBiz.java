/*
 * Checks tickets at park gates and serves the ticket-office and self-service flows around those
 * checks. checkTicket(CheckTicketDTO) is the query side. It resolves the park and gate, then tries
 * identity records, citizen cards, staff, free entry by age, medical-worker codes, e-commerce
 * orders and annual cards. It returns CheckModelDto results whose id prefix (LNK, employee, west,
 * YHRY, XH, NK, SM, WT or a plain barcode id) tells handleTlvCheck which writer to run later. A
 * "0" result that reaches the end of checkTicket is stored through tktCheckStatusLogBiz, and
 * reCheckTicket replays today's unprocessed logs through handleTlvCheck. The Redis key
 * "checkTicket:" plus the barcode is set during the query and deleted once a barcode check is
 * written.
 */
package com.belvenix.order.biz;

import static com.belvenix.common.enums.sysparam.SysParamEnum.BASE_STATUS_FALSE;
import static com.belvenix.common.enums.sysparam.SysParamEnum.BASE_STATUS_TRUE;
import static com.belvenix.common.enums.sysparam.SysParamEnum.ENABLED_NO;

import cn.hutool.core.codec.Base64Encoder;
import cn.hutool.core.exceptions.ExceptionUtil;
import com.belvenix.admin.biz.UserDetailBiz;
import com.belvenix.admin.biz.UserInfoBiz;
import com.belvenix.admin.entity.UserDetail;
import com.belvenix.admin.entity.UserInfo;
import com.belvenix.check.dto.CheckModelDto;
import com.belvenix.common.enums.OrderTeamTypeEnum;
import com.belvenix.common.enums.RealNameCheckedTypeEnum;
import com.belvenix.common.enums.WayTypeEnum;
import com.belvenix.common.enums.order.CardTypeEnum;
import com.belvenix.common.enums.order.LangTypeEnum;
import com.belvenix.common.enums.order.ModelTypeEnum;
import com.belvenix.common.enums.order.OrderAccountTypeEnum;
import com.belvenix.common.enums.order.OrderCheckStatusEnum;
import com.belvenix.common.enums.order.OrderStatusEnum;
import com.belvenix.common.enums.order.PrintFlagEnum;
import com.belvenix.common.enums.order.TicketClassEnum;
import com.belvenix.common.enums.order.TicketKindEnum;
import com.belvenix.common.enums.order.XTicketKindEnum;
import com.belvenix.common.enums.pay.PayStatusEnum;
import com.belvenix.common.enums.product.CheckUseFlagEnum;
import com.belvenix.common.enums.product.ProductEnum;
import com.belvenix.common.enums.pwb.CheckStatusEnum;
import com.belvenix.common.enums.pwb.CheckTicketTypeEnum;
import com.belvenix.common.enums.pwb.EnumTicketStatus;
import com.belvenix.common.enums.pwb.IcAccStatusEnum;
import com.belvenix.common.enums.sysparam.SysParamEnum;
import com.belvenix.common.enums.zyb.ZybConstant;
import com.belvenix.common.util.Assert;
import com.belvenix.common.util.AssertUtil;
import com.belvenix.common.util.HttpUtils;
import com.belvenix.common.util.MD5;
import com.belvenix.common.util.StringUtil;
import com.belvenix.common.util.TxtUtil;
import com.belvenix.common.util.UniqueOrderGenerate;
import com.belvenix.core.annotation.EnumBool;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.core.model.DataGrid;
import com.belvenix.core.model.Page;
import com.belvenix.core.model.Params;
import com.belvenix.dto.check.TradeDivSendDto;
import com.belvenix.gate.api.OrderToEsbService;
import com.belvenix.icCard.biz.IcAccinfoBiz;
import com.belvenix.icCard.biz.IcAcctypeBiz;
import com.belvenix.icCard.biz.IcCheckdetailBiz;
import com.belvenix.icCard.biz.TktIdentityTypeBiz;
import com.belvenix.icCard.entity.IcAccinfo;
import com.belvenix.icCard.entity.IcAcctype;
import com.belvenix.icCard.entity.IcCheckdetail;
import com.belvenix.icCard.entity.TktIdentityType;
import com.belvenix.mq.sender.RabbitTradeDivSender;
import com.belvenix.order.dto.LinManDTO;
import com.belvenix.order.dto.OrderParamsDTO;
import com.belvenix.order.dto.PreOrderModelAndManDTO;
import com.belvenix.order.dto.RealNameDTO;
import com.belvenix.order.entity.OrderCheck;
import com.belvenix.order.entity.OrderCheckLog;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderDetailModel;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.OrderOptLog;
import com.belvenix.order.entity.TktOrderLog;
import com.belvenix.order.entity.check.CheckFaceData;
import com.belvenix.order.entity.check.Ticket;
import com.belvenix.order.entity.check.Visitor;
import com.belvenix.order.enums.FaceEnum;
import com.belvenix.order.enums.IdentityTypeEnums;
import com.belvenix.order.enums.PlaySoundEnum;
import com.belvenix.order.handler.TicketHandler;
import com.belvenix.order.util.XmlHelper;
import com.belvenix.order.vo.GetTicketsDetailVo;
import com.belvenix.order.vo.OrderDetailModelVo;
import com.belvenix.order.vo.TktIdentityTypeInfoVo;
import com.belvenix.order.vo.TktWebOrderDetailVo;
import com.belvenix.order.vo.TktWebOrderInfoVo;
import com.belvenix.order.xml.MediumRequest;
import com.belvenix.order.xml.PWBHeader;
import com.belvenix.order.xml.PWBIdentityInfo;
import com.belvenix.order.xml.PWBRequest;
import com.belvenix.order.xml.PWBResponse;
import com.belvenix.product.ticket.biz.ParkTicketBiz;
import com.belvenix.product.ticket.entity.ParkTicket;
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
import com.belvenix.pwb.dto.CheckTicketDTO;
import com.belvenix.pwb.dto.EastWestSearchTicketDto;
import com.belvenix.pwb.entity.TktCheckPark;
import com.belvenix.pwb.entity.TktCheckStatusLog;
import com.belvenix.pwb.entity.TktCheckedDtl;
import com.belvenix.pwb.entity.TktLimitUseDate;
import com.belvenix.pwb.entity.TktParkGate;
import com.belvenix.pwb.entity.TktParkZone;
import com.belvenix.pwb.entity.TktPos;
import com.belvenix.pwb.entity.TktRecheckDetail;
import com.belvenix.pwb.entity.TktStoBillDtl;
import com.belvenix.pwb.entity.TktStoStockCount;
import com.belvenix.pwb.entity.TktTicketCheckRule;
import com.belvenix.pwb.entity.TktTicketModel;
import com.belvenix.pwb.entity.TktTradeBarcode;
import com.belvenix.pwb.entity.TktWebFaceInfo;
import com.belvenix.pwb.service.TktFlowService;
import com.belvenix.pwb.vo.EastWestSearchTicketVO;
import com.belvenix.pwb.vo.TktCheckedDtlVo;
import com.belvenix.pwb.vo.TktTradeBarcodeVo;
import com.belvenix.ratecode.biz.ProductDailyStockBiz;
import com.belvenix.ratecode.biz.RatecodeBiz;
import com.belvenix.ratecode.biz.RuleProductBiz;
import com.belvenix.ratecode.entity.ProductDailyStock;
import com.belvenix.ratecode.entity.Ratecode;
import com.belvenix.ratecode.model.RuleBuy;
import com.belvenix.ratecode.model.RuleCheck;
import com.belvenix.sys.param.biz.SysParamBiz;
import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.xiaoleilu.hutool.date.DateTime;
import com.xiaoleilu.hutool.date.DateUtil;
import cn.hutool.http.HttpUtil;
import com.xiaoleilu.hutool.json.JSONObject;
import com.xiaoleilu.hutool.json.JSONUtil;
import com.xiaoleilu.hutool.util.CollectionUtil;
import com.xiaoleilu.hutool.util.StrUtil;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import tk.mybatis.mapper.entity.Example;

/**
 * Handles one gate scan. The barId prefix chooses a handler, and each prefix branch returns early.
 * Barcode and real-name tickets then update the barcode, the per-park counter, the order, the
 * logs, the revenue split and the upload.
 *
 * Gate-side ticket checking: resolves the park and gate, then tries each way a number can grant
 * entry and records a normal check.
 */
@Service
@Slf4j
public class TktOrderInfoBiz {

    /**
     * Barcode trade rows, looked up by barcode string or by numeric id. Each carries the used,
     * refund, enabled and print flags, the validity window, the first and last check times and the
     * checked-park list; most check paths read this row and write it back.
     */
    @Autowired
    private TktTradeBarcodeBiz tktTradeBarcodeBiz;
    /**
     * Seller and staff accounts. Staff are found through userDetailBiz by certificate number and
     * then loaded here by the same id.
     */
    @Autowired
    private UserInfoBiz userInfoBiz;
    /**
     * Trade log writer. Check paths insert trade type 2-4 rows through it.
     */
    @Autowired
    private TktOrderLogBiz tktOrderLogBiz;

    /**
     * 票型
     */
    @Autowired
    private TktTicketModelBiz tktTicketModelBiz;
    /**
     * Check rules per ticket model and park code. The older checkTicket reads the maximum recheck
     * count from here.
     */
    @Autowired
    private TktTicketCheckRuleBiz tktTicketCheckRuleBiz;
    /**
     * Check detail rows, one per accepted entry. The west-ticket check also reads them to see
     * whether a number was already used at a park.
     */
    @Autowired
    private TktCheckedDtlBiz tktCheckedDtlBiz;

    /**
     * 景区
     */
    @Autowired
    private TktParkZoneBiz tktParkZoneBiz;

    /**
     * 通道
     */
    @Autowired
    private TktParkGateBiz tktParkGateBiz;
    /**
     * Order detail rows. Their checkAmount and leftAmount counters are changed when a barcode is
     * first checked.
     */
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
    /**
     * Its validUseDate call signals a date-limit violation by throwing BusinessException, which
     * changeToUseFlag turns into use flag "3".
     */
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
    /**
     * Per-barcode, per-park counters (checkNum, leftCheckNum, needCheckNum, cuseNum). These rows
     * decide whether a barcode may enter a given park at all.
     */
    @Autowired
    private TktCheckParkBiz tktCheckParkBiz;
    @Autowired
    private RabbitTradeDivSender rabbitTradeDivSender;

    /**
     * 检票流水表
     */
    @Autowired
    private TktCheckStatusLogBiz tktCheckStatusLogBiz;
    /**
     * Identity records that link a scanned number (ID card, barcode or web code) to a barcode and
     * park. They also hold the face-binding count that confirmFace increments.
     */
    @Autowired
    private TktIdentityTypeBiz tktIdentityTypeBiz;
    @Autowired
    private UserDetailBiz userDetailBiz;
    /**
     * Face-binding counters for web order codes, keyed by check number and increased by
     * confirmFace.
     */
    @Autowired
    private TktWebFaceInfoBiz tktWebFaceInfoBiz;
    /**
     * Holds the short-lived per-barcode gate lock that the query sets and handleTlvCheck clears.
     */
    @Autowired
    private RedisTemplate redisTemplate;

    /**
     * 把订单转换成api请求的订单类型
     */
    private TktWebOrderInfoVo createApiOrder(OrderInfo orderInfo){
        // BeanUtils.copyProperties copies only properties whose names and types match. Any
        // TktWebOrderInfoVo field without a same-named getter on OrderInfo stays unset.
        TktWebOrderInfoVo order = new TktWebOrderInfoVo();
        BeanUtils.copyProperties(orderInfo,order);
        // Only enabled details are included here, unlike createModelsOrder, which totals
        // leftAmount over listByOrderNo.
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
     * Builds the pickup view of an order: one OrderDetailModelVo per linked real-name person from
     * getTeamLinkModels. The order amount is replaced by the total remaining quantity across the
     * order's details.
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
            // Only the three known checked states get a display name. Any other value leaves
            // checkedName null while checked is still copied.
            if(RealNameCheckedTypeEnum.CHECKED_0.getKey().equals(d.getChecked())){
                m.setCheckedName(RealNameCheckedTypeEnum.CHECKED_0.getValue());
            }else if(RealNameCheckedTypeEnum.CHECKED_1.getKey().equals(d.getChecked())){
                m.setCheckedName(RealNameCheckedTypeEnum.CHECKED_1.getValue());
            }else if(RealNameCheckedTypeEnum.CHECKED_2.getKey().equals(d.getChecked())){
                m.setCheckedName(RealNameCheckedTypeEnum.CHECKED_2.getValue());
            }
                    m.setChecked(d.getChecked());
            // Agent orders hide price, model name, model code and explain sum. Every other account
            // type gets them.
            if(!OrderAccountTypeEnum.AGENT.getKey().equals(orderInfo.getAccountType())){
                m.setPrice(d.getPrice());
                m.setModelName(d.getModelName());
                m.setModelCode(d.getModelCode());
                m.setExplainSum(d.getExplainSum());
            }
            // Only tourist orders expose the person's own ID number and type. Other account types
            // see just the main ID card fields.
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
        List<OrderDetail> details = orderDetailBiz.listByOrderNo(order.getOrderNo());
        // The amount shown is the remaining quantity, not the purchased one. For example, details
        // with leftAmount 2 and 3 give amount 5. Each leftAmount is unboxed, so a null value on
        // any detail throws here.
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
		TktTicketModel ticket = tktTicketModelBiz.get(barTrade.getTicketId());
		// Older barcode check. Reports refusal only through exceptions and always returns null.
		// Validation runs in this order: barcode, check type (01, 02, 03 or FA), ticket model,
		// park, gate, gate ownership, park list, per-park counter, recheck limits, validity,
		// refund, enabled. Because of rollbackFor = Exception.class, a failure at any later step
		// also undoes the barcode update.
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
            // The model's park list is split on commas and matched as exact strings against the
            // park code. For example, "0001,0005" admits "0005" but not "5". An empty or null list
            // admits every park. The checks in handleTlvCheck and the e-commerce paths match the
            // same field against the park's numeric id instead.
            String[] okParkList = ticket.getCheckParkList().split(",");
            if(!Arrays.asList(okParkList).contains(parkCode))
                throw new BusinessException("此票型id=" + ticket.getId() + "不能在此景点检票parkCode=" + parkCode);
        }
        //判断检票状态表是否存在,不存在-->没有检票资格
        TktCheckPark tktCheckPark = tktCheckParkBiz.getByBarIdAndParkId(barTrade.getBarcode(), parkZone.getId());
        // The counter row for this barcode and park is what grants entry here. Its leftCheckNum is
        // read on the next line, so the row must exist.
        Assert.isNull(tktCheckPark,"不可检当前景点!");
        //判断检票状态是否可以检票
        Assert.isTrue(tktCheckPark.getLeftCheckNum()==0,"可检票次数不足!");
        // Decides where this scan is written: a first check goes to the check detail, order detail
        // and trade log, and a repeat goes only to the recheck table.
        boolean isRecheck = false;
        //判断此条形码是否检票
		if(SysParamEnum.TKT_BARCODE_USED_T.getKey().equals(barTrade.getUesedFlag())) {
			//查询规则是否不能重验
			if(!SysParamEnum.USEFLAG_YES.getKey().equals(ticket.getCheckRuleFlag()))
				throw new BusinessException("此条码" + barcode + "已检票,不能重复检票！");
	        //根据交易id,查询主订单表
	        OrderInfo mainOrder = orderInfoBiz.get(barTrade.getOrderId());
	        //1.可以重验,判断可重验次数
	        //判断是否认证，若认证则不判断脸是否相同
	        int checkedCount = 1;
	        // Rechecks are allowed only when the model's checkRuleFlag equals USEFLAG_YES. When
	        // the order's certificationFlag is "0", history is counted per face or finger value
	        // plus barcode and park. Otherwise it is counted per barcode and park.
	        List<TktRecheckDetail> checkHistory = null;
	        if("0".equals(mainOrder.getCertificationFlag())) {
	        	if(faceFinger == null || StrUtil.isEmpty(faceFinger))
	        		throw new BusinessException("指纹人脸信息不能为空！");
	        	//根据faceFinger,barcode检查重检历史
	        	checkHistory = tktRecheckDetailBiz.getRecheckFaceHistory(faceFinger, barcode, parkCode);
	        }else {
	        	//根据barcode检查重检历史
	        	checkHistory = tktRecheckDetailBiz.getRecheckBarcodeHistory(barcode, parkCode);
	        }
	        // checkedCount starts at 1 for the first check and adds one per recorded recheck.
	        if(checkHistory != null && checkHistory.size() > 0) {
	        	checkedCount += checkHistory.size();
	        }
	        //根据票型Id,parkcode查询检票规则
	        TktTicketCheckRule rule = tktTicketCheckRuleBiz.getRuleByTicket(ticket.getId(), parkCode);
	        // Example: a rule count of 3 with two recorded rechecks gives 1 + 2 = 3, which is at
	        // least 3, so the scan is refused. The rule count therefore caps all passes, including
	        // the first.
	        if(checkedCount >= rule.getCheckCount())
	        	throw new BusinessException("此条码" + barcode + "人脸指纹信息" + faceFinger +"检票次数已到达最大次数" + rule.getCheckCount());
	        isRecheck = true;
        }
        //判断有效期
		Date nowTime = new Date();
		// before and after are strict, so a scan at exactly beginTime or endTime is still inside
		// the window.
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
        // firstCheckTime is written only once. lastCheckTime moves on every accepted scan,
        // rechecks included.
        if(barTrade.getFirstCheckTime() == null) barTrade.setFirstCheckTime(new Date());
        barTrade.setLastCheckTime(new Date());
        // The barcode is saved before the detail rows. This is safe only because the whole method
        // runs in one transaction.
        tktTradeBarcodeBiz.update(barTrade);
        //向检票明细表插入数据
        if(!isRecheck) {
        	// First-check branch: writes the entry record, adds to the order detail's check count,
        	// and for unprinted barcodes adds a trade log.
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
        	// checkCount arrives as text. A non-numeric value throws NumberFormatException here
        	// and rolls back the barcode update made above.
        	dtl.setCheckCount(Long.parseLong(checkCount));
        	// The parkCode column on the check detail stores the park's numeric id as a string,
        	// while the recheck row below stores the park code itself.
        	dtl.setParkCode(parkZone.getId()+"");
        	dtl.setUseTime(new Date());
        	dtl.setGateNo(gateNo);
        	dtl.setGateIp(gateIp);
        	//判断是否需要打印,根据条码交易表的print_flag
    		if(SysParamEnum.TKT_BARCODE_PRINT_F.getKey().equals(barTrade.getPrintFlag()))
    			dtl.setNoprintFlag(SysParamEnum.NOPRINT_FLAG_NOP.getKey());
    		else if(SysParamEnum.TKT_BARCODE_PRINT_T.getKey().equals(barTrade.getPrintFlag()))
    			dtl.setNoprintFlag(SysParamEnum.NOPRINT_FLAG_P.getKey());
    		tktCheckedDtlBiz.insert(dtl);
            //修改订单子表检票数量
            OrderDetail subOrder=orderDetailBiz.get(barTrade.getOrderDetailId());
            // This adds this request's count to the detail's checkAmount.
            subOrder.setCheckAmount(subOrder.getCheckAmount() + Long.parseLong(checkCount));
            orderDetailBiz.update(subOrder);
    		// Only barcodes whose print flag is TKT_BARCODE_PRINT_F get a trade-2-4 log. The
    		// detail supplies the paid sum and the order supplies the pay gateway.
    		if(SysParamEnum.TKT_BARCODE_PRINT_F.getKey().equals(barTrade.getPrintFlag())){
                OrderDetail detail = orderDetailBiz.get(barTrade.getOrderDetailId());
                OrderInfo order = orderInfoBiz.get(detail.getOrderId());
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
    			// This entry prints nothing, so printAmount is 0 while amount carries the checked
    			// count.
    			log.setPrintAmount(0L);
    			log.setPaySum(detail.getPaySum());
                log.setPayGateway(order.getPayType());
    			log.setParkCode(parkCode);
    			tktOrderLogBiz.insert(log);
    		}
        }else {
        	// Repeat scans leave the detail, order and trade log untouched and add one recheck
        	// row. That row is what getRecheckFaceHistory or getRecheckBarcodeHistory count on the
        	// next scan.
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
		return null;
	}

    /**
     * 二代身份证市民卡信息验证接口
     */
    public Map citizenCard(String certNo, String gateNo, Long parkId) {
	    // status is always present and starts false. endTime is added only when the remote service
	    // reports success.
	    Map map = new HashMap();
	    map.put("status",Boolean.FALSE);
        // certNo is sent Base64-encoded using the platform default charset from getBytes().
        String encode = Base64Encoder.encode(certNo.getBytes());
        log.info("==================二代身份证市民卡base64编码:{}",encode);
        String paramValue = sysParamBiz.getParamValue(SysParamEnum.CITIZEN_CARD_URL.getKey());
        // The service URL comes from the CITIZEN_CARD_URL system parameter. All arguments travel
        // in the query string and the POST body is empty.
        String returnParam = HttpUtil.post(paramValue+"?certNo="+encode+"&gateNo="+gateNo+"&parkId="+parkId, "");
        JSONObject jsonObject = JSONUtil.parseObj(returnParam);
        log.info("==================二代身份证市民卡返回内容:{},nstatus:{}",returnParam,jsonObject.get("nstatus"));
        // nstatus 0 means valid, and sInvalidate becomes endTime. A missing nstatus unboxes null
        // and throws, and there is no catch here, so HTTP and parse failures also reach the
        // caller.
        if(0==(Integer)jsonObject.get("nstatus")){
            map.put("status",Boolean.TRUE);
            map.put("endTime",jsonObject.get("sInvalidate"));
            return map;
        }
        return map;
    }

	/**
	 *	【智游宝】最美战役确认前，核验码有效性，给智游宝发送消息并接收返回结果。
	 */
	public Map zybZmzyCodeCheck(String certNos){
		// Returns status false unless the remote check succeeds. msg carries the remote
		// description when one was parsed. Any exception is caught and turned into status false
		// with code "2", so callers see an invalid code rather than an error.
		Map map = new HashMap();
		map.put("status", false);
		log.info("==================智游宝最美战役码检查:{}",certNos);
		
		// The endpoint, signing key, corporation code and user name are all read from system
		// parameters on every call.
		String url  = sysParamBiz.getParamValue(SysParamEnum.ZYB_CHECK_ZMZY_CODE_URL.getKey());
		String key  = sysParamBiz.getParamValue(SysParamEnum.ZYB_CHECK_ZMZY_CODE_SECRET_KEY.getKey());
		String corpCode = sysParamBiz.getParamValue(SysParamEnum.ZYB_CHECK_ZMZY_CODE_COMPANY_CODE.getKey());
		String userName = sysParamBiz.getParamValue(SysParamEnum.ZYB_CHECK_ZMZY_CODE_USER_NAME.getKey());
		
		try {
			log.info("发送智游宝检查最美战役码!");
			PWBRequest saveOrderRequest=new PWBRequest();
			saveOrderRequest.setTransactionName(ZybConstant.DX_TRANSACTIONNAME_MEDIUM_CODE_CHECK_REQ.getKey());
			PWBHeader header=new PWBHeader();
			PWBIdentityInfo identityInfo=new PWBIdentityInfo();
			header.setApplication(ZybConstant.REQUEST_CONSTANT_SENDCODE.getKey());
			header.setRequestTime(DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
			identityInfo.setCorpCode(corpCode);
			identityInfo.setUserName(userName);
			
			saveOrderRequest.setHeader(header);
			saveOrderRequest.setIdentityInfo(identityInfo);
			//请求内容
			MediumRequest mediumRequest = new MediumRequest();
			//请求流水(请求唯一标识)
			mediumRequest.setRequestCode(new UniqueOrderGenerate(0L, 0L).nextId()+"");
			//最美战役核验通道
			mediumRequest.setCheckChannel("zmzy");
			//核验码类型
			mediumRequest.setMediumType("1");			
			//核验码(码值)
			mediumRequest.setMediumCode(certNos);
			//硬件编号(允许设备识别)
			mediumRequest.setHardwareCode("");
			//扩展字段
			mediumRequest.setExtendFields("");
			
			saveOrderRequest.setMediumRequest(mediumRequest);
			// The XML is serialized once. The same text is both signed and sent, which the
			// signature check on the other side depends on.
			String xmlMsg=XmlHelper.toXml(saveOrderRequest);
			//发送报文并获取返回结果
			Map<String, String> reultmap = new Hashtable<String, String>();
			//签名: md5("xmlMsg=" + 报文 + 密钥)
			String sign = MD5.md5("xmlMsg="+ xmlMsg + key);
			// The signature is the lowercased MD5 of the literal "xmlMsg=" followed by the XML and
			// the secret key.
			reultmap.put("sign", sign.toLowerCase());
			reultmap.put("xmlMsg", xmlMsg);
			log.info("发送智游宝检查最美战役码消息:"+xmlMsg);
			// Sent as form fields sign and xmlMsg with UTF-8 encoding.
			String result = HttpUtils.doPost(url, reultmap, "utf-8");
			log.info("发送智游宝检查最美战役码消息:"+result);
			PWBResponse pwbRespone = XmlHelper.toObj(PWBResponse.class, result);
			// Success requires a parsed response whose code equals CODE_STATUS_SUCCESS. A null
			// response gives a null msg.
			if(null == pwbRespone || !pwbRespone.getCode().equals(ZybConstant.CODE_STATUS_SUCCESS.getKey())){
				map.put("msg", null == pwbRespone ? null : pwbRespone.getDescription());
				return map;
			}
			//verify success
			map.put("status", true);
			map.put("msg", pwbRespone.getDescription());
			return map;
		} catch (Exception e) {
			// Exceptions also come out as status false, so a network failure makes the
			// medical-worker check return use flag "3" instead of failing the scan.
			map.put("code", "2");
			map.put("msg", e.getMessage());
			return map;
		}
	}

	@Transactional(rollbackFor = Exception.class)
	public void handleTlvCheck(String checkNo, String barId, String parkCode, String checktype, String gateno, String gateip,String wtFlag) {
        // The gate is looked up by gate number alone and the first row wins.
        // checkTicket(CheckTicketDTO) instead picks the gate whose zone matches the park.
        TktParkGate gate = new TktParkGate();
        gate.setGateNo(gateno);
        List<TktParkGate> gateList = tktParkGateBiz.list(gate);
        if (gateList == null || gateList.size() == 0) {
            throw new BusinessException("通道未找到gateno=" + gateno + ",ip=" + gateip);
        }
        gate = gateList.get(0);

        // The park is found by park code, and again the first row wins.
        TktParkZone zone = new TktParkZone();
        zone.setParkCode(parkCode);
        List<TktParkZone> zoneList = tktParkZoneBiz.list(zone);
        if (zoneList == null || zoneList.size() == 0) {
            throw new BusinessException("景点不存在");
        }
        zone = zoneList.get(0);

		// The id prefix set by the query side picks the writer. The checks run in this order, and
		// each branch returns. "west" must match exactly, while the others are prefix tests. The
		// LNK, employee, west, YHRY and XH writers return without calling updateCheckStatus.
		if(barId.startsWith("LNK")){//刷借记卡
			handleCheckLNKTicket(checkNo,zone.getId(),gate);
			return;
		}

		if(barId.startsWith("employee")){//员工卡
			handleCheckEmployeeTicket(checkNo,zone.getId(),gate);
			return;
		}

		if("west".equals(barId)){//west 票
			handleCheckWestTicket(checkNo,zone.getId(),gate);
			return;
		}
        if(barId.startsWith("YHRY")){//医护人员
            handleCheckDoctorWorker(checkNo,zone,gate);
            return;
        }

        // XH is passed checkNo, not barId, so the stored certificate number is whatever checkNo
        // holds.
        if(barId.startsWith("XH")){ // 年卡
            handleCheckParkCardCode(checkNo,zone,gate);
            return;
        }

		// NK (real-name annual card) and SM (citizen card) write records only for ID-card scans.
		// Any other check type just updates the status log.
		if(barId.startsWith("NK") || barId.startsWith("SM")){  //NK表示实名制年卡
			if(CheckTicketTypeEnum.CERTNO_DTO.value().equals(checktype)  ){
				boolean isYearCard=barId.startsWith("NK");
				boolean isCitizenCard=barId.startsWith("SM");

				//如果是实名制年卡
				if(isYearCard){
					IcAccinfo ic=new IcAccinfo();
					ic.setIccardNo(checkNo);
					// The annual card is found by matching card number to checkNo. An empty result
					// skips the record, with no error.
					List<IcAccinfo> icList=this.icAccinfoBiz.list(ic);
					if(!icList.isEmpty()){
						IcAccinfo icAccinfo=icList.get(0);
						IcCheckdetail checkDetail=new IcCheckdetail();
						checkDetail.setIccardId(icAccinfo.getId());
						checkDetail.setGuiderName(icAccinfo.getAccName());
						checkDetail.setCheckType(CheckTicketTypeEnum.ICCARD_CERTNO.value());
						checkDetail.setCardType(CheckTicketTypeEnum.ICCARD_CERTNO_TYPE.value());
						// replaceAll removes every "NK" in the number, not only a leading one.
						checkDetail.setCertNo(checkNo.replaceAll("NK",""));
						checkDetail.setCheckCount(1L);
						checkDetail.setCardNo(icAccinfo.getCardNo());
						checkDetail.setParkId(zone.getId());
						checkDetail.setParkName(zone.getParkName());
						checkDetail.setGateNo(gate.getGateNo());
						checkDetail.setGateIp(gate.getGateIp());
						//根据年卡的parkcode[]查询，根据景点列表并判断是否可以进入
						icAccinfoBiz.check(icAccinfo,checkDetail,gate.getParkZoneId());
					}
				}

				//如果是市民卡
				if(isCitizenCard){
					IcCheckdetail checkDetail=new IcCheckdetail();
					// Citizen cards have no account row, so the IC card id is 0 and the holder is
					// recorded with a generic visitor name.
					checkDetail.setIccardId(0L);
					checkDetail.setGuiderName("游客");
					checkDetail.setCheckType(CheckTicketTypeEnum.ICCARD_CERTNO.value());
					checkDetail.setCardType(CheckTicketTypeEnum.ICCARD_SHIMIN_TYPE.value());
					checkDetail.setCertNo(checkNo.replaceAll("SM",""));
					checkDetail.setCheckCount(1L);
					checkDetail.setParkId(zone.getId());
					checkDetail.setParkName(zone.getParkName());
					checkDetail.setGateNo(gate.getGateNo());
					checkDetail.setGateIp(gate.getGateIp());
					icCheckdetailBiz.save(checkDetail);
				}
			}

			tktCheckStatusLogBiz.updateCheckStatus(checkNo,checktype,parkCode,gateno,gateip);
			return;
		}

        // An order-level e-commerce code routes to wtHandleCheck. That method calls back into
        // handleTlvCheck once per barcode, passing the barcode as checkNo and wtFlag "1".
        if(checkNo.contains("WT")) {
			//过滤电商员工
			log.info("电商检票===========开始");
            wtHandleCheck(checkNo, barId, zone, checktype, gateno, gateip, gate.getCheckType(),wtFlag);
            log.info("电商检票===========结束");
            return;
        }else if(barId.startsWith("WT")){
            // A web-identity result carries "WT" plus the barcode id, for example "WT12345".
            // Stripping the prefix leaves "12345", which is parsed as the barcode id below.
            barId = barId.substring(2,barId.length());
        }

		// wtFlag "1" means a single scan uses up the whole remaining count, but only on gates
		// whose checkType is "1".
		Boolean wtCheck = Boolean.FALSE;
		if("1".equals(wtFlag)){//判断电商，只扫一次，消费所有次数
			wtCheck = Boolean.TRUE;
		}

        // barId must be a numeric barcode id by now. Other text throws NumberFormatException, and
        // the transaction rolls back.
        TktTradeBarcode bar = tktTradeBarcodeBiz.get(Long.parseLong(barId));
        TktIdentityType tktIdentityType = null;
		if(bar !=null){
			// The identity is looked up by the barcode string first and by the raw scanned number
			// second. This lets a barcode scan and an ID-card scan resolve to the same record.
			tktIdentityType = tktIdentityTypeBiz.getByCheckNo(bar.getBarcode(),zone.getId());// 2.2验证电子门票码信息是否存在
		}
		if(tktIdentityType == null){
			tktIdentityType = tktIdentityTypeBiz.getByCheckNo(checkNo,zone.getId());// 2.1验证实名制信息
		}

		Boolean flag = Boolean.FALSE;
		Boolean webFlag = Boolean.FALSE;
		// flag and webFlag mark ID-card scans whose identity (BARCODE or WEB type) has a card
		// number. Such scans take the barcode write path below, as barcode scans do.
		if(tktIdentityType != null && IdentityTypeEnums.BARCODE.getKey().equals(tktIdentityType.getTempType()) && StringUtils.isNotBlank(tktIdentityType.getCardNum()) && CheckTicketTypeEnum.CERTNO_DTO.value().equals(checktype)) {  // 完善实名制
			flag = Boolean.TRUE;
		}

		if(tktIdentityType != null && IdentityTypeEnums.WEB.getKey().equals(tktIdentityType.getTempType()) && StringUtils.isNotBlank(tktIdentityType.getCardNum()) && CheckTicketTypeEnum.CERTNO_DTO.value().equals(checktype)) {  // web 实名制
			webFlag = Boolean.TRUE;
		}

		// Any other combination skips the writes and only updates the status log at the end.
		if(CheckTicketTypeEnum.BARCODE_DTO.value().equals(checktype) || flag || webFlag) {
			TktCheckPark tktCheckPark = tktCheckParkBiz.getByBarIdAndParkId(bar.getBarcode(), zone.getId());
			Assert.isNull(tktCheckPark,"检票门票辅助表不存在");
			boolean barChecked = false;
			// barChecked keeps the used state from before this scan. Further down, the order
			// counters and the order check record change only when it is false.
			if(bar.getUesedFlag().equals(EnumBool.TRUE.value)){
				// 已检过的票按重复检票处理
				barChecked = true;
			}
			Date checkTime = new Date();

			// First check of the barcode anywhere. The zone id is appended to checkedParkList when
			// it is missing: "1,3" at zone 4 becomes "1,3,4", and zone 3 leaves it unchanged. The
			// list changes only in this branch, so later parks on a barcode that is already used
			// are not appended.
			if (!bar.getUesedFlag().equals(EnumBool.TRUE.value)) {   // 首次验票
				bar.setUesedFlag(EnumBool.TRUE.value);
				bar.setFirstCheckTime(checkTime);
				bar.setLastCheckTime(checkTime);
				//保存当前票据已检票产区id列表,使用格式为：1,3,4
				String checkedParkList = bar.getCheckedParkList();
				Long id = zone.getId();
				if (StringUtils.isNotBlank(checkedParkList)){
					String[] split = checkedParkList.split(",");
					ArrayList<String> strings = Lists.newArrayList(split);
					if (!strings.contains(id+"")) {
						bar.setCheckedParkList(checkedParkList+","+id);
					}
				}else {
					bar.setCheckedParkList(id+"");
				}
			} else {  //记录重复检票数据
				bar.setLastCheckTime(checkTime);
				TktRecheckDetail recheckDetail = new TktRecheckDetail();
				recheckDetail.setCheckType(CheckTicketTypeEnum.BARCODE.value());
				recheckDetail.setServiceCode(zone.getServiceCode());
				recheckDetail.setBarcode(bar.getBarcode());
				recheckDetail.setCheckCount(tktCheckPark.getCuseNum());
				recheckDetail.setParkCode(parkCode);
				recheckDetail.setUseTime(new Date());
				recheckDetail.setGateNo(gateno);
				recheckDetail.setGateIp(gateip);
				tktRecheckDetailBiz.insert(recheckDetail);
			}

			// 保存检票记录
			TktTicketModel model = this.tktTicketModelBiz.getByRateCode(bar.getRateCode());
			// A missing model gives an empty ticket kind. The wtCheck trade log further down reads
			// the model without this guard.
			String ticketKind = model == null?"":model.getTicketKind();
			TktCheckedDtl tktCheckedDtl = buildTktCheckedDtl(bar,checktype, zone.getId(),gate,ticketKind);
			// In consume-all mode, the detail's user count becomes the number of checks the park
			// row still needs, not the barcode's own user count.
			if((wtCheck || webFlag) && "1".equals(gate.getCheckType())) {//判断电商，只扫一次，消费所有次数
				tktCheckedDtl.setUserCount(tktCheckPark.getNeedCheckNum());
			}

            // The saved detail's useTime is reused as the check time in the ZYB upload.
            TktCheckedDtl newTktCheckedDtl = tktCheckedDtlBiz.save(tktCheckedDtl);
			// Models whose rate code equals CHECK_F3_RATE_CODE, or the built-in fallback code when
			// it is blank, never have leftCheckNum reduced, so they can pass again.
			String rateCode = sysParamBiz.getParamValue(SysParamEnum.CHECK_F3_RATE_CODE.getKey());
			if(StringUtils.isBlank(rateCode)){
				rateCode="1684";
			}
			if(tktCheckPark != null){
				// Example with needCheckNum 3, checkNum 1 and leftCheckNum 2. Consume-all sets
				// checkNum 3 and leftCheckNum 0. One-by-one sets checkNum 2 and leftCheckNum 1.
				// firstCheckTime is set only when checkNum was 0 before this scan.
				if((wtCheck || webFlag) && "1".equals(gate.getCheckType())) {//判断电商，只扫一次，消费所有次数
					if(tktCheckPark.getCheckNum() == 0) {
						tktCheckPark.setFirstCheckTime(new Date());
					}
					tktCheckPark.setLastCheckTime(new Date());
					//设置检票次数
					tktCheckPark.setCheckNum(tktCheckPark.getNeedCheckNum());
					//设置剩余次数

					if(model == null || !rateCode.equals(model.getRateCode())){ // F3 票型不扣减剩余次数
						tktCheckPark.setLeftCheckNum(0L);
					}
				} else { // 一票一检
					if(tktCheckPark.getCheckNum() == 0) {
						tktCheckPark.setFirstCheckTime(new Date());
					}
					tktCheckPark.setLastCheckTime(new Date());
					//设置检票次数
					tktCheckPark.setCheckNum(tktCheckPark.getCheckNum()+1);
					//设置剩余次数
					if(model == null || !rateCode.equals(model.getRateCode())){ // F3 票型不扣减剩余次数
						tktCheckPark.setLeftCheckNum(tktCheckPark.getLeftCheckNum()-1);
					}
				}
				tktCheckParkBiz.update(tktCheckPark);

				//如果实名制剩余检票次数为0,修改该实名制为不可用
				if(tktCheckPark.getLeftCheckNum() <= 0){
					Long totalLeftCount = 0L;
					List<TktCheckPark> tktcheckParks =  tktCheckParkBiz.getTktCheckParkInfo(tktIdentityType.getBarCode());
					if(tktcheckParks!=null && tktcheckParks.size() >0){
						for(TktCheckPark tktcheckPark :tktcheckParks){
							totalLeftCount += tktcheckPark.getLeftCheckNum();
						}
					}
					if(totalLeftCount <= 0){
						tktIdentityType.setAvailableFalg(0L);
						tktIdentityTypeBiz.update(tktIdentityType);
					}
				}
			}

			// The barcode is written after the counters, in the same transaction.
			tktTradeBarcodeBiz.update(bar);

			// 检票成功清除CheckTicketDTO缓存
			String redisKey = "checkTicket:"+bar.getBarcode();
			// Releases the gate lock that checkTicket(CheckTicketDTO) placed on this barcode, so
			// the next scan at any gate is not blocked for the rest of the 30 seconds.
			redisTemplate.delete(redisKey);

			// 检票后处理订单数据
			OrderInfo order = orderInfoBiz.get(bar.getOrderId());
			// A missing order returns normally, so the writes above commit while the order
			// updates, logs, split, upload and status-log update below are all skipped.
			if (order == null) {
				log.info("检票-订单不存在orderId=" + bar.getOrderId());
				return;
			}
			// Order counters change only on the barcode's first check. checkAmount rises by 1.
			// leftAmount falls by 1 when the barcode's checkType is "1", otherwise by its
			// ticketNoCount: for example 10 left minus a count of 4 leaves 6.
			if(!barChecked){
				OrderDetail detail = this.orderDetailBiz.get(bar.getOrderDetailId());
				detail.setCheckAmount(detail.getCheckAmount() + 1);
				if ("1".equals(bar.getCheckType())){ // 一票一检默认消耗一次
					detail.setLeftAmount(detail.getLeftAmount() - 1);
				} else detail.setLeftAmount(detail.getLeftAmount() - bar.getTicketNoCount());
				this.orderDetailBiz.update(detail);

				// When every barcode of the order is printed, the order is finished and fully
				// checked. Otherwise it is partly out and still checking.
				boolean allPrint = tktTradeBarcodeBiz.isAllPrinted(order.getId());// 判定是否全部出票
				if(allPrint){
					order.setPrintFlag(PrintFlagEnum.GetOutTicket.getKey());
					order.setCheckStatus(OrderCheckStatusEnum.CHECKED.getKey());
					order.setOrderStatus(OrderStatusEnum.ORDER_FINSHED.getKey());
				} else {
					order.setPrintFlag(PrintFlagEnum.PartOutTicket.getKey());
					order.setCheckStatus(OrderCheckStatusEnum.CHECKING.getKey());
				}
				this.orderInfoBiz.update(order);
			}

			// 处理订单检票逻辑
			OrderDetail orderDetail = orderDetailBiz.get(bar.getOrderDetailId().longValue());
			// The order check record counts only unprinted barcodes on their first check, and only
			// while it is waiting or checking. Each such scan adds one and writes a log row with
			// need and check counts of 1.
			OrderCheck orderCheck = this.orderCheckBiz.getByOrderDetailId(bar.getOrderDetailId());
			if(orderCheck != null && EnumBool.FALSE.value.equals(bar.getPrintFlag()) && !barChecked &&
					(orderCheck.getCheckStatus().equals(OrderCheckStatusEnum.WAIT_CHECK.getKey()) ||
							orderCheck.getCheckStatus().equals(OrderCheckStatusEnum.CHECKING.getKey())
					)) {
				// 订单检票数量增加
				orderCheck.setCheckNum(orderCheck.getCheckNum()+1);
				orderCheckBiz.update(orderCheck);
				// 记录订单检票检票记录
				OrderCheckLog orderCheckLog = new OrderCheckLog();
				orderCheckLog.setOrderNo(orderDetail.getOrderNo());
				orderCheckLog.setOrderDetailNo(orderDetail.getOrderDetailNo());
				orderCheckLog.setOrderCheckId(orderCheck.getId());
				orderCheckLog.setCheckNo(bar.getId().toString());
				orderCheckLog.setNeedCheckNum(1L);
				orderCheckLog.setCheckNum(1L);
				orderCheckLog.setCheckTime(checkTime);
                orderCheckLog.setCheckStatus(OrderCheckStatusEnum.CHECKED.getKey());
				orderCheckLog.setCheckType("1");
				orderCheckLog.setReceiveMsg("闸机检票,barcode: " + bar.getBarcode());
				orderCheckLogBiz.insert(orderCheckLog);
			}

			// Consume-all scans log a trade-2-4 row. Its amount is the detail's full amount and
			// its pay sum is the order's final pay sum.
			if (wtCheck) {
				TktOrderLog tktOrderLog = new TktOrderLog();
				tktOrderLog.setTradeType(SysParamEnum.TRADE_TYPE2_4.getKey());// 检票
				tktOrderLog.setOrderId(order.getId());
				tktOrderLog.setAmount(orderDetail.getAmount());
				tktOrderLog.setPayGateway(order.getWayType());
				tktOrderLog.setPaySum(order.getFinalPaySum());
				tktOrderLog.setServiceCode(zone.getServiceCode());
				tktOrderLog.setTicketId(model.getId());
				tktOrderLog.setRateCode(model.getRateCode());
				tktOrderLog.setRateName(model.getRateName());
				tktOrderLog.setParkCode(zone.getParkCode());
                tktOrderLog.setTicketKindName(model.getTicketKind());
				tktOrderLog.setParkName(zone.getParkName());
                tktOrderLog.setParkId(zone.getId());
				tktOrderLog.setTicketModelPrice(orderDetail.getPrice());
				tktOrderLog.setTicketTypeFlag(Long.parseLong(model.getTicketClass()));
				tktOrderLog.setWayType(order.getWayType());
				tktOrderLogBiz.insert(tktOrderLog);
			}

			log.info("保存订单检票轨迹，检票条码：{}",bar.getBarcode());
            // The operation log is written for every barcode check, first or repeat.
            OrderOptLog optLog = new OrderOptLog();
            optLog.setOrdId(order.getId());
            optLog.setOrderNo(order.getOrderNo());
            optLog.setOrderType(order.getOrderType());
            optLog.setAccountType(order.getAccountType());
            optLog.setAccountId(order.getBuyerId());
            optLog.setAccountName(order.getBuyerName());
            optLog.setTitle("闸机检票");
            optLog.setContent("订单号检票核销："+order.getOrderNo()+",检票景点:"+zone.getParkName()+",检票条码:"+bar.getBarcode());
            optLog.setLogTime(new Date());
            orderOptLogBiz.save(optLog);

			//分账
			if(!"T".equals(bar.getDivFlag()) && !"1".equals(wtFlag)&& !webFlag) {//判断电商，只扫一次，消费所有次数,当电商扫一次时，不分账
				TradeDivSendDto tradeDivSendDto = new TradeDivSendDto();
				tradeDivSendDto.setBarId(bar.getId());
				tradeDivSendDto.setGateNo(gateno);
				tktTradeBarcodeBiz.tradeDiv(tradeDivSendDto);
			}
			//上传检票
			String cardNos ="";
			if ((IdentityTypeEnums.BARCODE.getKey().equals(tktIdentityType.getTempType()) || IdentityTypeEnums.WEB.getKey().equals(tktIdentityType.getTempType())) && StringUtils.isNotBlank(tktIdentityType.getCardNum())) {
				List<String> bars = new ArrayList<String>();
				bars.add(bar.getBarcode());
				Map<String,Object> linkDetailMap = this.tktTradeBarcodeBiz.getLinkManDetail(bars);
				if (linkDetailMap != null){
					cardNos = linkDetailMap.get("card").toString();
					log.info("实名制表 cardNos:{}",cardNos);
				}
			}
			// Only ZYB orders are uploaded. Gates with checkType "1" report needCheckNum, and all
			// other gates report cuseNum.
			if(WayTypeEnum.ZYB.getKey().equals(order.getWayType())){

				log.info("=========开始检票上传");
				if("1".equals(gate.getCheckType())) {//判断电商，只扫一次，消费所有次数

					orderToEsbService.offlineCheckOrder(zone.getId(),gate.getGateNo(), DateUtil.format(newTktCheckedDtl.getUseTime(),"yyyy-MM-dd HH:mm:ss"),orderDetail.getId(), tktCheckPark.getNeedCheckNum(),cardNos);
					log.info("=========检票上传结束");
				} else {//一票一检
					orderToEsbService.offlineCheckOrder(zone.getId(),gate.getGateNo(), DateUtil.format(newTktCheckedDtl.getUseTime(),"yyyy-MM-dd HH:mm:ss"),orderDetail.getId(), tktCheckPark.getCuseNum(),cardNos);
					log.info("=========检票上传结束");
				}
			}
		}

        // Reached by the NK/SM path's own call above and at the end of the barcode path. It also
        // covers scans that took no write path.
        tktCheckStatusLogBiz.updateCheckStatus(checkNo,checktype,parkCode,gateno,gateip);
	}

    /**
     * 保存IC卡检票明细
     */
    private void handleCheckParkCardCode(String certNo, TktParkZone tktParkZone , TktParkGate gate ) {
        // Writes one citizen-card check row for an XH code. It has account id 0, count 1 and check
        // type ICCARD_BARCODE, and checkNo is stored as given.
        IcCheckdetail icCheckdetail = new IcCheckdetail();
        icCheckdetail.setIccardId(0L);
        icCheckdetail.setGuiderName("游客");
        icCheckdetail.setCheckType(CheckTicketTypeEnum.ICCARD_BARCODE.value());
        icCheckdetail.setCardType(CheckTicketTypeEnum.ICCARD_SHIMIN_TYPE.value()); // 市民卡
        icCheckdetail.setCertNo(certNo);
        icCheckdetail.setCheckCount(1L);
        icCheckdetail.setParkId(tktParkZone.getId());
        icCheckdetail.setParkName(tktParkZone.getParkName());
        icCheckdetail.setGateNo(gate.getGateNo());
        icCheckdetail.setGateIp(gate.getGateIp());
        icCheckdetailBiz.save(icCheckdetail);
    }

    private void handleCheckEmployeeTicket(String checkNo, Long parkZoneId, TktParkGate gate) {
        // Staff entry: one check-detail row with check type "2", user count 1, and the scanned
        // number as the barcode. No barcode, counter or order rows are touched.
        TktCheckedDtl tktCheckedDtl = new TktCheckedDtl();
        tktCheckedDtl.setServiceCode(gate.getServiceCode());
        tktCheckedDtl.setCheckType("2");
        tktCheckedDtl.setRateName("员工票");
        tktCheckedDtl.setBarcode(checkNo); // 员工票条码
        tktCheckedDtl.setCheckCount(1L);
        tktCheckedDtl.setUserCount(1L);
        tktCheckedDtl.setParkCode(parkZoneId + "");
        tktCheckedDtl.setUseTime(new Date());
        tktCheckedDtl.setGateNo(gate.getGateNo());
        tktCheckedDtl.setGateIp(gate.getGateIp());
        tktCheckedDtl.setReenterFlag(EnumBool.FALSE.value); // 二次入园标志 否
        tktCheckedDtl.setRefundFlag(EnumBool.FALSE.value); //退票标志 否
        tktCheckedDtlBiz.save(tktCheckedDtl);
    }

    private void handleCheckLNKTicket(String checkNo, Long parkZoneId, TktParkGate gate) {
        // Free entry by age: like the staff row, but the scanned ID number fills both barcode and
        // certificate number.
        TktCheckedDtl tktCheckedDtl = new TktCheckedDtl();
        tktCheckedDtl.setServiceCode(gate.getServiceCode());
        tktCheckedDtl.setCheckType("2");
        tktCheckedDtl.setRateName("老年卡");
        tktCheckedDtl.setBarcode(checkNo); // 老年卡证件号
        tktCheckedDtl.setCertNo(checkNo);
        tktCheckedDtl.setCheckCount(1L);
        tktCheckedDtl.setUserCount(1L);
        tktCheckedDtl.setParkCode(parkZoneId + "");
        tktCheckedDtl.setUseTime(new Date());
        tktCheckedDtl.setGateNo(gate.getGateNo());
        tktCheckedDtl.setGateIp(gate.getGateIp());
        tktCheckedDtl.setReenterFlag(EnumBool.FALSE.value); // 二次入园标志 否
        tktCheckedDtl.setRefundFlag(EnumBool.FALSE.value); //退票标志 否
        tktCheckedDtlBiz.save(tktCheckedDtl);
    }

    /**
     * 闸机检票：gateCheckType 为空时按 "0" 处理。
     * "0" 按条码id直接检票；其他值按订单遍历各明细下可检的条码逐一检票。
     */
    private void wtHandleCheck(String checkNo, String barId, TktParkZone parkZone, String checktype, String gateno, String gateip, String gateCheckType, String wtFlag) {
        if (StringUtils.isBlank(gateCheckType)) {
            gateCheckType = "0";
        }
        // In mode "0", barId is parsed as a single barcode id and checked through handleTlvCheck.
        // Any other mode walks the whole order.
        CheckModelDto checkModelDto = null;
        if ("0".equals(gateCheckType)) {
            TktTradeBarcode tktTradeBarcode = tktTradeBarcodeBiz.get(Long.parseLong(barId));
            handleTlvCheck(tktTradeBarcode.getBarcode(), barId+"", parkZone.getParkCode(), CheckTicketTypeEnum.BARCODE_DTO.value(), gateno, gateip, "1");
        }else {
            OrderInfo orderInfo = orderInfoBiz.getOrderByCheckNo(checkNo);
            Assert.isNull(orderInfo, "通过checkNo查询orderInfo为空");
            List<OrderDetail> orderDetails = orderDetailBiz.listByOrderNo(orderInfo.getOrderNo());
            Assert.isTrue(orderDetails == null || orderDetails.size() <= 0, "通过orderNo:" + orderInfo.getOrderNo() + " 查询orderDetails信息为空");
            // Every barcode of the order that is unprinted, valid at this park, has an identity
            // record, has a model and has a counter row is checked in turn. The continue keeps the
            // loop going, so one scan can use up several barcodes.
            for(OrderDetail orderDetail: orderDetails){
                Long modelId = orderDetail.getModelId();
                TktTicketModel tktTicketModel = tktTicketModelBiz.get(modelId);
                String checkParkList = tktTicketModel.getCheckParkList();
                if (StringUtils.isNotBlank(checkParkList)) {
                    String[] split = checkParkList.split(",");
                    List<String> parkList = Lists.newArrayList(split);
                    if (parkList.contains(parkZone.getId() + "")) {
                        List<TktTradeBarcode> barCodes = tktTradeBarcodeBiz.getByOrderDetailIdAndNotPrint(orderDetail.getId());
                        if (barCodes != null && barCodes.size() > 0) {
                            for (TktTradeBarcode barCode : barCodes) {
                                String barcode = barCode.getBarcode();
                                log.info("===========遍历barCdoe:{}", barcode);
                                TktIdentityType tktIdentityType = tktIdentityTypeBiz.getByCheckNo(barcode, parkZone.getId());
                                if (tktIdentityType != null) {
                                    log.info("===========barCode存在身份特殊记录:{}", barcode);
                                    TktTicketModel model = tktTicketModelBiz.getByRateCode(barCode.getRateCode());
                                    if (model != null) {
                                        log.info("===========barCode存在票型:{}", barcode);
                                        log.info("===========barCode票型和闸机可检票型一致");
                                        TktCheckPark tktCheckPark = tktCheckParkBiz.getByBarIdAndParkId(barcode, parkZone.getId());
                                        if (tktCheckPark != null) {
                                            log.info("===========barCode存在检票辅助记录:{}", barcode);
                                            // The nested call uses barcode check type and wtFlag
                                            // "1". It therefore takes the consume-all branch on
                                            // gates whose checkType is "1" and skips the revenue
                                            // split.
                                            handleTlvCheck(barcode, barCode.getId() + "", parkZone.getParkCode(), CheckTicketTypeEnum.BARCODE_DTO.value(), gateno, gateip, "1");
                                            continue;
                                        }else {
                                            log.info("===========不可用循环下一个条码");
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private void oldWtHandleCheck(String checkNo, String barId, TktParkZone parkZone, String checktype, String gateno, String gateip, String guiderName) {
        // The same walk as wtHandleCheck's order mode, except that it returns after the first
        // barcode it checks. One call checks at most one barcode.
        OrderInfo orderInfo = orderInfoBiz.getOrderByCheckNo(checkNo);
        Assert.isNull(orderInfo, "通过checkNo查询orderInfo为空");
        List<OrderDetail> orderDetails = orderDetailBiz.listByOrderNo(orderInfo.getOrderNo());
        Assert.isTrue(orderDetails == null || orderDetails.size() <= 0, "通过orderNo:" + orderInfo.getOrderNo() + " 查询orderDetails信息为空");
        for(OrderDetail orderDetail: orderDetails){
            Long modelId = orderDetail.getModelId();
            TktTicketModel tktTicketModel = tktTicketModelBiz.get(modelId);
            String checkParkList = tktTicketModel.getCheckParkList();
            if (StringUtils.isNotBlank(checkParkList)) {
                String[] split = checkParkList.split(",");
                List<String> parkList = Lists.newArrayList(split);
                if (parkList.contains(parkZone.getId() + "")) {
                    List<TktTradeBarcode> barCodes = tktTradeBarcodeBiz.getByOrderDetailIdAndNotPrint(orderDetail.getId());
                    if (barCodes != null && barCodes.size() > 0) {
                        for (TktTradeBarcode barCode : barCodes) {
                            String barcode = barCode.getBarcode();
                            log.info("===========遍历barCdoe:{}", barcode);
                            TktIdentityType tktIdentityType = tktIdentityTypeBiz.getByCheckNo(barcode, parkZone.getId());
                            if (tktIdentityType != null) {
                                log.info("===========barCode存在身份特殊记录:{}", barcode);
                                TktTicketModel model = tktTicketModelBiz.getByRateCode(barCode.getRateCode());
                                if (model != null) {
                                    log.info("===========barCode存在票型:{}", barcode);
                                    log.info("===========barCode票型和闸机可检票型一致");
                                    TktCheckPark tktCheckPark = tktCheckParkBiz.getByBarIdAndParkId(barcode, parkZone.getId());
                                    if (tktCheckPark != null) {
                                        log.info("===========barCode存在检票辅助记录:{}", barcode);
                                        handleTlvCheck(barcode, barCode.getId() + "", parkZone.getParkCode(), CheckTicketTypeEnum.BARCODE_DTO.value(), gateno, gateip, "1");
                                        return;
                                    }else {
                                        log.info("===========不可用循环下一个条码");
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private TktCheckedDtl buildTktCheckedDtl(TktTradeBarcode bar, String checktype, Long parkZoneId, TktParkGate gate, String ticketKind) {
        // The order detail is read only for its ticket class. The record always counts one check,
        // and the user count comes from the barcode.
        OrderDetail orderDetail = orderDetailBiz.get(bar.getOrderDetailId()); // 目的获取orderDetail的类型值
        TktCheckedDtl tktCheckedDtl = new TktCheckedDtl();
        tktCheckedDtl.setOrderId(bar.getOrderId());
        tktCheckedDtl.setServiceCode(bar.getServiceCode());
        tktCheckedDtl.setCheckType(checktype);
        tktCheckedDtl.setTicketId(bar.getTicketId());
        tktCheckedDtl.setRateCode(bar.getRateCode());
        tktCheckedDtl.setRateName(bar.getRateName());
        tktCheckedDtl.setBarcode(bar.getBarcode());
        tktCheckedDtl.setValidCode(bar.getValidCode());
        tktCheckedDtl.setCertNo(bar.getCertNo());
        tktCheckedDtl.setTicketModelPrice(bar.getTicketModelPrice());
        tktCheckedDtl.setCheckCount(1L);
        tktCheckedDtl.setUserCount(bar.getUserCount());
        tktCheckedDtl.setParkCode(parkZoneId + "");
        tktCheckedDtl.setUseTime(new Date());
        tktCheckedDtl.setGateNo(gate.getGateNo());
        tktCheckedDtl.setGateIp(gate.getGateIp());
        tktCheckedDtl.setReenterFlag(EnumBool.FALSE.value); // 二次入园标志 否
        tktCheckedDtl.setRefundFlag(EnumBool.FALSE.value); //退票标志 否
        tktCheckedDtl.setBarcodeId(bar.getId());
        tktCheckedDtl.setTicketModelKind(ticketKind);
        tktCheckedDtl.setTicketTypeFlag(orderDetail.getTicketClass());
        return tktCheckedDtl;
    }

    /**
     * 構建tktOrderLog并插入表
     */
    private void insertTktOrderLog(OrderInfo order, OrderDetail orderDetail, OrderDetailModel m, TktParkGate gate) {
        // Builds a trade-2-4 row for one linked person. The pay sum comes from that person's
        // explain sum, and the ticket type flag is the order's account type parsed as a number.
        // The park comes from the gate's zone.
        TktOrderLog log = new TktOrderLog();
        log.setServiceCode(orderDetail.getCorpCode());
        log.setOrderId(orderDetail.getOrderId());
        log.setTradeType(SysParamEnum.TRADE_TYPE2_4.getKey()); // 交易类型 闸机验票
        log.setTicketId(orderDetail.getModelId());
        log.setRateCode(orderDetail.getRateCode());
        log.setRateName(orderDetail.getRateName());
        log.setTicketModelPrice(orderDetail.getPrice());
        log.setAmount(1L); // 数量
        log.setPaySum(m.getExplainSum());
        log.setPayGateway(order.getPayType());
        log.setRemark("闸机检票");
        // A non-numeric account type throws NumberFormatException here.
        log.setTicketTypeFlag(Long.parseLong(order.getAccountType()));
        log.setBalanceFlag(EnumBool.FALSE.value);
        log.setTransNo(order.getOrderNo());
        TktParkZone tktParkZone = tktParkZoneBiz.get(gate.getParkZoneId().longValue());
        if(tktParkZone != null){
            log.setParkName(tktParkZone.getParkName());
            log.setParkId(tktParkZone.getParkId());
        }
        // 通过ratecode 得到票型种类
        TktTicketModel ticket = tktTicketModelBiz.getByRateCode(orderDetail.getRateCode());
        // The ticket model is looked up by rate code and used without a null check.
        String ticketModelKind = ticket.getTicketKind();
        log.setTicketModelKind(ticketModelKind);
        String ticketKindName  = "";
        // Picks the display name from six known kind values. Any other kind leaves the name empty.
        if(SysParamEnum.TICKET_CINEMA_TYPE_0.getKey().equals(ticketModelKind)) {
            ticketKindName = SysParamEnum.TICKET_CINEMA_TYPE_0.getValue();
        } else if(SysParamEnum.TICKET_CINEMA_TYPE_1.getKey().equals(ticketModelKind))  {
            ticketKindName = SysParamEnum.TICKET_CINEMA_TYPE_1.getValue();
        } else if(SysParamEnum.TICKET_CINEMA_TYPE_2.getKey().equals(ticketModelKind))  {
            ticketKindName = SysParamEnum.TICKET_CINEMA_TYPE_2.getValue();
        } else if(SysParamEnum.TICKET_CINEMA_TYPE_3.getKey().equals(ticketModelKind))  {
            ticketKindName = SysParamEnum.TICKET_CINEMA_TYPE_3.getValue();
        } else if(SysParamEnum.TICKET_CINEMA_TYPE_4.getKey().equals(ticketModelKind))  {
            ticketKindName = SysParamEnum.TICKET_CINEMA_TYPE_4.getValue();
        } else if(SysParamEnum.TICKET_CINEMA_TYPE_5.getKey().equals(ticketModelKind))  {
            ticketKindName = SysParamEnum.TICKET_CINEMA_TYPE_5.getValue();
        }
        log.setTicketKindName(ticketKindName);
        log.setWayType(order.getWayType());
        tktOrderLogBiz.insert(log); // 插入闸机处理过后的流水记录
    }

    /**
     * 检票核心方法
     * 首先判断是条码还是身份证
     * 判断是否查询预售券，通道设置和景区配置
     */
    @Transactional(rollbackFor = Exception.class)
    public List<CheckModelDto> checkTicket(CheckTicketDTO checkTicketDTO) {
        // Query side of a gate scan. It returns the candidate results and writes at most one
        // status-log row, for the first result when its use flag is "0". Branches that return
        // early (east-west, XH, staff, free age, a normal citizen-card or medical-worker result)
        // skip that row.
        TktParkZone parkZone = tktParkZoneBiz.getByCode(checkTicketDTO.getParkCode());
        Assert.isNull(parkZone, "景区未找到" + checkTicketDTO.getParkCode());
        log.info("景区名称:{}", parkZone.getParkName());
        // The last gate with this number whose zone is the scanned park wins. If none matches,
        // gate stays the blank probe object, whose null id is what the check below tests.
        TktParkGate gate = new TktParkGate();
        gate.setGateNo(checkTicketDTO.getGateNo());
        List<TktParkGate> gateList = tktParkGateBiz.list(gate);
        Assert.isTrue(gateList == null || gateList.size() == 0, "通道未找到gateno=" + checkTicketDTO.getGateNo() + ",ip=" + checkTicketDTO.getGateIp());
        for (TktParkGate tktParkGate : gateList) {
            if (tktParkGate.getParkZoneId().equals(parkZone.getId())) {
                gate = tktParkGate;
            }
        }
        log.info("通道名称:{}", gate.getGateName());
        Assert.isNull(gate.getId(), "该通道" + checkTicketDTO.getGateNo() + ",不属于此景区" + checkTicketDTO.getParkCode());
        //获取是否查询预售券
        String checkSubscribeStatus = sysParamBiz.getParamValue(SysParamEnum.CHECK_SUBSCRIBE_STATUS.getKey());
        String checkType = checkTicketDTO.getCheckType();
        List<CheckModelDto> dtoList = new ArrayList<>();
        // A blank setting counts as "T". Under "T" the citizen-card, staff, free-age,
        // citizen-card-on-ID and annual-card branches are all skipped.
        if (StringUtils.isBlank(checkSubscribeStatus)) {
            checkSubscribeStatus = "T";
        }
        // East-west tickets are checked remotely and returned directly. Use flag "3" is relabeled
        // as an invalid ticket.
        if (StringUtils.isNotBlank(checkTicketDTO.getCheckNo()) && checkTicketDTO.getCheckNo().startsWith("ET")) {
            CheckModelDto checkModelDto = this.checkWestTicket(checkTicketDTO, parkZone);
            if ("3".equals(checkModelDto.getUseflag())) {
                checkModelDto.setTicketkindname("无效票");
                checkModelDto.setTktModelName("无效票");
            }
            return Lists.newArrayList(checkModelDto);
        }

        if (SysParamEnum.BASE_STATUS_FALSE.getKey().equals(checkSubscribeStatus)) {
            if (StringUtils.isNotBlank(checkTicketDTO.getCheckNo()) && checkTicketDTO.getCheckNo().startsWith("XH")) {
                //判断是市民卡号
                dtoList = this.checkParkCardCode(checkTicketDTO.getCheckType(), checkTicketDTO, parkZone);
                return dtoList;
            }
            //加入员工判定，可能是员工直接进出吗的，判断是工作证放到前面
            UserDetail userDetail = userDetailBiz.getByCerNo(checkTicketDTO.getCheckNo());
            if (userDetail != null) {
                UserInfo userInfo = userInfoBiz.get(userDetail.getId());
                if (userInfo != null) {
                    CheckModelDto checkModelDto = this.checkEmployee(userInfo, checkTicketDTO, parkZone);
                    if (SysParamEnum.ACC_STATUS_0.getKey().equals(userInfo.getAccStatus())) {
                        checkModelDto.setUseflag("3");
                    }
                    return Lists.newArrayList(checkModelDto);
                }
            }
            //判断是身份证自动免票
            if (CheckTicketTypeEnum.CERTNO_DTO.value().equals(checkType)) {
                //根据身份证号码计算年龄
                int age = com.belvenix.common.util.StrUtil.idCardToAge(checkTicketDTO.getCheckNo());
                //设置是判断身份证的自动是否免票的自动免票的年龄
                String idcardFreeAge = sysParamBiz.getParamValue(SysParamEnum.IDCARD_FREE_AGE.getKey());
                // The threshold comes from IDCARD_FREE_AGE and falls back to 70. For example, an
                // age of 72 passes unless the park code is listed in OLDAGE_PARK_CODE. A failing
                // or excluded case falls through to the identity lookup below.
                if (StringUtils.isBlank(idcardFreeAge)) {
                    idcardFreeAge = "70";
                }
                dtoList = new ArrayList<>();
                if (age >= Long.parseLong(idcardFreeAge)) {
                    Boolean flag = Boolean.TRUE;
                    //判断不适用自动免票的景区
                    String parkCodes = sysParamBiz.getParamValue(SysParamEnum.OLDAGE_PARK_CODE.getKey());
                    if (StringUtils.isNotBlank(parkCodes)) {
                        String[] split = parkCodes.split(",");
                        ArrayList<String> parkCodeList = Lists.newArrayList(split);
                        if (parkCodeList.contains(parkZone.getParkCode())) {
                            flag = Boolean.FALSE;
                        }
                    }
                    if (flag) {
                        // The "LNK" id routes the later write to handleCheckLNKTicket. The pass
                        // lasts from now until the end of today.
                        CheckModelDto checkModelDto = new CheckModelDto();
                        //门票是老年卡将它的索引id设置为LNK开头
                        checkModelDto.setId("LNK" + checkTicketDTO.getCheckNo());
                        checkModelDto.setPrintonly(FaceEnum.普通检票.toString());
                        checkModelDto.setClienttype("01");
                        checkModelDto.setUsercount("1");
                        //门票开始时间
                        checkModelDto.setBegindate(DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
                        checkModelDto.setEnddate(DateUtil.format(com.belvenix.common.util.DateUtil.getEndDate(new Date()), "yyyy-MM-dd HH:mm:ss"));
                        //景区
                        checkModelDto.setParkcode(parkZone.getParkCode());
                        checkModelDto.setSellTime(DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
                        checkModelDto.setUseflag("0");
                        checkModelDto.setTicketkindname("老年卡");
                        checkModelDto.setTktModelName("老年卡");
                        checkModelDto.setUseTime(DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
                        dtoList.add(checkModelDto);
                        return dtoList;
                    }
                }
            }
        }
        //判断是条码还是身份证进入放到通条码里面判断
        //判断是否是身份证进入
        TktIdentityType tktIdentityType = tktIdentityTypeBiz.getByCheckNo(checkTicketDTO.getCheckNo(), parkZone.getId());
        // No identity record. ID-card scans try the citizen card (only when subscribe-only is off)
        // and then the medical-worker code. The first normal result is returned at once; otherwise
        // the last attempt's result stays in dtoList.
        if (tktIdentityType == null) {
            //身份证或者是电商券
            //却判断是身份证不是条码
            if (CheckTicketTypeEnum.CERTNO_DTO.value().equals(checkType)) {
                if (SysParamEnum.BASE_STATUS_FALSE.getKey().equals(checkSubscribeStatus)) {
                    //这第一次查询
                    dtoList = this.checkParkCard(checkType, checkTicketDTO, parkZone);

                    // Only a first result with the normal use flag ends the search. A non-normal
                    // citizen-card result can still be overwritten by the medical-worker check.
                    if (dtoList != null && dtoList.size() > 0 && CheckUseFlagEnum.USEFLAG_NORMAL.value.equals(dtoList.get(0).getUseflag())) {
                        return dtoList;
                    }
                }
                //判断是否是医护人员查票
                Boolean verifyFlag = this.verifyCheckDoctor(checkTicketDTO.getParkCode());
                //判断如果该景区允许医护人员进入
                if (verifyFlag) {
                    dtoList = this.checkDoctorWorker(checkTicketDTO, parkZone);
                    if (dtoList != null && dtoList.size() > 0 && CheckUseFlagEnum.USEFLAG_NORMAL.value.equals(dtoList.get(0).getUseflag())) {
                        log.info("医护人员查票有效");
                        return dtoList;
                    }
                }
            }
            //如果是非身份证进入，重新判断条码验证
            if (CheckTicketTypeEnum.BARCODE_DTO.value().equals(checkType)) {
                //是否存在电商券校验
                if (checkTicketDTO.getCheckNo().contains("WT")) {
                    log.info("===========电商查票开始");
                    //从通道设置验证方式,电商校验码默认为0，通道无该字段默认也为0
                    String gateCheckType = gate.getCheckType();
                    if (StringUtils.isBlank(gateCheckType)) {
                        gateCheckType = "0";
                    }
                    CheckModelDto checkModelDto = null;
                    if ("0".equals(gateCheckType)) {
                        //查询本地检票数据
                        checkModelDto = this.checkByCheckNo(checkTicketDTO, parkZone, gate);
                    } else {
                        //查询平台检票数据
                        checkModelDto = this.checkAllByCheckNo(checkTicketDTO, parkZone, gate);
                    }
                    // Nothing usable at this park gives a synthetic invalid result with use flag
                    // "3", rather than an empty list.
                    if (checkModelDto == null) {
                        log.info("电商检票未查询到信息,请检查检票景点是否符合");
                        checkModelDto = new CheckModelDto();
                        checkModelDto.setUseflag("3");
                        checkModelDto.setTicketkindname("无效票");
                        checkModelDto.setTktModelName("无效票");
                    } else {
                        //已经绑定人脸需要返回提示
                        if ("0".equals(checkModelDto.getUseflag()) && FaceEnum.人脸比对.toString().equals(checkModelDto.getPrintonly())) {
                            log.info("已绑定人脸,刷条码不允许进入");
                            checkModelDto.setUseflag("7");
                        }
                    }
                    dtoList.add(checkModelDto);

                } else {
                    Assert.isTrue(true, "无效的证件,无法检票");
                    log.info("无效的证件,无法检票");
                }
            }

        } else {
            //此时是条码或者是身份证卡号
            //判断此人电子条码是否是电商券条码
            boolean webFlag = Boolean.FALSE;
            //判断条码
            if (IdentityTypeEnums.BARCODE.getKey().equals(tktIdentityType.getTempType()) || IdentityTypeEnums.WEB.getKey().equals(tktIdentityType.getTempType())) {
                // The identity points at a barcode. A WEB-type identity scanned as an ID card is
                // marked webFlag, which later puts "WT" on the result id.
                log.info("================条码查票开始,条码号:{}", tktIdentityType.getBarCode());
                if (CheckTicketTypeEnum.CERTNO_DTO.value().equals(checkType) && IdentityTypeEnums.WEB.getKey().equals(tktIdentityType.getTempType())) {
                    log.info("================该条码是电商身份证,身份证号:{}", checkTicketDTO.getCheckNo());
                    webFlag = Boolean.TRUE;
                }
                //防止读卡器重复读条码、身份证，redis加锁并记录通道号，30秒后过期，其他通道在锁定期间不能检此条码
                String redisKey = "checkTicket:" + tktIdentityType.getBarCode();
                // setIfAbsent stores the gate number only when the key is new, and the 30-second
                // expiry is set only then. A repeat scan at the same gate while the key exists
                // carries on. handleTlvCheck deletes the key after a successful barcode write.
                Boolean hasKey = !Boolean.TRUE.equals(redisTemplate.opsForValue().setIfAbsent(redisKey, gate.getGateNo()));
                if (hasKey) {
                    String gateNo = (String) redisTemplate.opsForValue().get(redisKey);
                    //判断是不是原先的通道
                    if (!gate.getGateNo().equals(gateNo)) {
                        Assert.isTrue(true, "请稍后再试,该条码已锁定");
                    }
                } else {
                    redisTemplate.expire(redisKey, 30, TimeUnit.SECONDS);

                }

                //通过tktIdentityType里面的条码找到该条码的交易流水
                TktTradeBarcode barTrade = tktTradeBarcodeBiz.getByBarcode(tktIdentityType.getBarCode());
                Assert.isNull(barTrade, "此条形码/身份证交易未找到" + checkTicketDTO.getCheckNo());
                //通过票证找到票型
                TktTicketModel tktTicketModel = tktTicketModelBiz.get(barTrade.getTicketId());
                Assert.isNull(tktTicketModel, "票型未找到id=" + barTrade.getTicketId());
                //判断票型和通道的票型是否一样
                Assert.isFalse(tktTicketModel.getTicketKind().equals(checkTicketDTO.getTicketKind()) || StringUtils.isBlank(checkTicketDTO.getTicketKind()), "条码票型和闸机可检票型不符合");
                //根据当前景区，判断是否能查预约票
                Boolean verifyFlag = this.verifyCheckSubScribe(tktTicketModel.getRateCode(),checkTicketDTO.getParkCode());
                // The subscribe-only rule can reject a non-reservation model at a restricted park.
                // See verifyCheckSubScribe for the cases.
                if (!verifyFlag) {
                    throw new BusinessException("该景点只能刷预约票");
                }
                //判断订单是否存在和可用
                OrderInfo orderInfo = orderInfoBiz.get(barTrade.getOrderId());
                // A missing, locked or payment-failed order, or a disabled barcode, all end the
                // scan with a BusinessException. This happens before the park counter is looked
                // at.
                if (null == orderInfo) {
                    log.info("订单{}未找到", barTrade.getOrderId());
                    throw new BusinessException("订单未找到" + barTrade.getOrderId());
                }
                //判断订单锁定
                if (OrderStatusEnum.ORDER_LOCK.getKey().equals(orderInfo.getOrderStatus())) {
                    log.info("订单已锁定，订单号{}，订单状态{}", orderInfo.getOrderNo(), orderInfo.getOrderStatus());
                    throw new BusinessException("订单已锁定" + orderInfo.getOrderStatus());
                }
                //异常订单
                if (OrderStatusEnum.ORDER_PAY_OVER.getKey().equals(orderInfo.getOrderStatus())) {
                    log.info("失败订单，订单号{}，订单状态{}", orderInfo.getOrderNo(), orderInfo.getOrderStatus());
                    throw new BusinessException("无效订单" + orderInfo.getOrderStatus());
                }
                //判断交易流水中的条码是否已失效
                if (SysParamEnum.TKT_BARCODE_ENABLED_F.getKey().equals(barTrade.getEnabledFlag())) {
                    throw new BusinessException("此条码" + barTrade.getBarcode() + "已失效");
                }
                //判断当前景点是否适用此条码
                TktCheckPark tktCheckPark = tktCheckParkBiz.getByBarIdAndParkId(barTrade.getBarcode(), parkZone.getId());
                // No counter row for this park. ID-card scans fall back to the citizen card and
                // then the medical-worker check. Citizen-card exceptions are caught and logged so
                // the medical-worker check still runs. Barcode scans add nothing.
                if (tktCheckPark == null) {
                    if (CheckTicketTypeEnum.CERTNO_DTO.value().equals(checkType)) {
                        log.info("刷身份证,当前条码在当前景点无效:{},去查询市民卡");
                        if (SysParamEnum.BASE_STATUS_FALSE.getKey().equals(checkSubscribeStatus)) {
                            try {
                                dtoList = this.checkParkCard(checkType, checkTicketDTO, parkZone);
                                if (dtoList != null && dtoList.size() > 0 && CheckUseFlagEnum.USEFLAG_NORMAL.value.equals(dtoList.get(0).getUseflag())) {
                                    log.info("市民卡查票有效");
                                    return dtoList;
                                }
                            } catch (Exception exception) {
                                String message = ExceptionUtil.stacktraceToString(exception, 500);
                                log.info("市民卡查票异常:{}", message);
                                log.info("继续医护人员");
                            }
                        } else {
                            Assert.isTrue(true, "当前景点只能检预约票");
                        }
                        verifyFlag = this.verifyCheckDoctor(checkTicketDTO.getParkCode());
                        if (verifyFlag) {
                            dtoList = this.checkDoctorWorker(checkTicketDTO, parkZone);
                            if (dtoList != null && dtoList.size() > 0 && CheckUseFlagEnum.USEFLAG_NORMAL.value.equals(dtoList.get(0).getUseflag())) {
                                log.info("医护人员查票有效");
                                return dtoList;
                            }
                        } else {
                            Assert.isTrue(true, "当前景点只能检预约票");
                        }
                    } else {
                        Assert.isTrue(true, "不可检当前景点");
                    }

                } else {
                    // Prefixing "WT" makes handleTlvCheck strip it and parse the rest as the
                    // barcode id. The ID number in checkNo keeps the scan out of wtHandleCheck.
                    CheckModelDto checkModelDto = this.buildCheckModelDto(barTrade, tktTicketModel, parkZone, gate, checkTicketDTO, tktIdentityType, tktCheckPark, orderInfo);
                    if (webFlag) {
                        checkModelDto.setId("WT" + checkModelDto.getId());
                    }
                    //非正常票，并且是刷身份证时进入
                    if (!"0".equals(checkModelDto.getUseflag()) && CheckTicketTypeEnum.CERTNO_DTO.value().equals(checkType)) {
                        log.info("刷身份证,当前条码状态不可用:{},去查询市民卡", checkModelDto.getUseflag());
                        if (SysParamEnum.BASE_STATUS_FALSE.getKey().equals(checkSubscribeStatus)) {
                            try {
                                dtoList = this.checkParkCard(checkType, checkTicketDTO, parkZone);
                                if (dtoList != null && dtoList.size() > 0 && CheckUseFlagEnum.USEFLAG_NORMAL.value.equals(dtoList.get(0).getUseflag())) {
                                    log.info("市民卡查票有效");
                                    return dtoList;
                                }
                            } catch (Exception exception) {
                                String message = ExceptionUtil.stacktraceToString(exception, 500);
                                log.info("市民卡查票异常:{}", message);
                                log.info("继续医护人员");
                            }
                        }
                        //判断是否是医护人员查票
                        verifyFlag = this.verifyCheckDoctor(checkTicketDTO.getParkCode());
                        if (verifyFlag) {
                            dtoList = this.checkDoctorWorker(checkTicketDTO, parkZone);
                            if (dtoList != null && dtoList.size() > 0 && CheckUseFlagEnum.USEFLAG_NORMAL.value.equals(dtoList.get(0).getUseflag())) {
                                log.info("医护人员查票有效");
                                return dtoList;
                            }
                        }
                    } else {
                        // Barcode scans, and ID-card scans with a usable barcode, return the
                        // barcode result. As above, a usable result with a bound face becomes "7".
                        log.info("刷身份证,当前条码状态可用:{}", checkModelDto.getUseflag());
                        if ("0".equals(checkModelDto.getUseflag()) && FaceEnum.人脸比对.toString().equals(checkModelDto.getPrintonly())) {
                            log.info("已绑定人脸,刷条码不允许进入");
                            checkModelDto.setUseflag("7");
                        }
                        dtoList.add(checkModelDto);

                    }
                    Gson gson = new Gson();
                    log.info("================条码查票返回报文{}", gson.toJson(dtoList));

                }

            }
            //身份证卡号走年卡查票
            if (SysParamEnum.BASE_STATUS_FALSE.getKey().equals(checkSubscribeStatus) && IdentityTypeEnums.IDCARD.getKey().equals(tktIdentityType.getTempType())) {
                log.info("================年卡查票开始");
                dtoList = this.guiderIcCardCheck(tktIdentityType.getIccardId(), parkZone.getParkCode(), gate.getParkZoneId(), gate);
            }
        }
        //门票信息已经填充点击检票
        if (dtoList != null && dtoList.size() > 0) {
            // Only the first result decides the status log. A "0" result stores checkNo, the
            // result id and the gate details, which handleTlvCheck and reCheckTicket use later.
            CheckModelDto checkModelDto = dtoList.get(0);
            String useflag = checkModelDto.getUseflag();
            if ("0".equals(useflag)) {
                //往检票流水表插入一条数据
                tktCheckStatusLogBiz.insertCheckStatus(checkTicketDTO.getCheckNo(), checkModelDto.getId(), checkTicketDTO.getCheckType(), checkTicketDTO.getGateNo(), checkTicketDTO.getGateIp(), checkTicketDTO.getParkCode(), parkZone.getServiceCode());
            }

        } else {
            Assert.isTrue(true, "当前景点只能检预约票");
        }
        return dtoList;
    }

	/**
	 * 校验票的结果
	 * @param checkTicketDTO
	 * @param parkZone
	 * @return
	 */
	private List<CheckModelDto> checkParkCard(String checkType, CheckTicketDTO checkTicketDTO, TktParkZone parkZone) {
		// Citizen-card check for ID-card scans. Parks listed in CITIZEN_PARK_CODE, and non-ID
		// scans, get an empty list without a remote call.
		log.info("==================公园卡/市民卡检票开始:{},checkNo:{}",checkTicketDTO.getCheckNo());
		List<CheckModelDto> dtoList = new ArrayList<>();
		/*
		 * 公园卡验证有效性
		 * 无场园卡信息
		 */
		Boolean flag = Boolean.TRUE;
		String parkCodes = sysParamBiz.getParamValue(SysParamEnum.CITIZEN_PARK_CODE.getKey());
		if(StringUtils.isNotBlank(parkCodes)) {
			String[] split = parkCodes.split(",");
			ArrayList<String> parkCodeList = Lists.newArrayList(split);
			if(parkCodeList.contains(parkZone.getParkCode())) {
				/**
				 * 某些园区不走公园卡/市民卡接口
				 */
				flag = Boolean.FALSE;
			}
		}
		if (CheckTicketTypeEnum.CERTNO_DTO.value().equals(checkType) && flag) {
			/*
			 * 公园卡/市民卡二代身份证检票逻辑
			 */
			String checkNo = checkTicketDTO.getCheckNo();
			log.info("==================二代身份证市民卡查票开始.checkNo:{},gateNo:{},parkId:{}",checkNo,checkTicketDTO.getGateNo(),parkZone.getParkId());

			Map map = citizenCard(checkNo, checkTicketDTO.getGateNo(), parkZone.getParkId());
			log.info("==================二代身份证市民卡查票结束,返回信息status:{},endTime:{}",map.get("status"),map.get("endTime"));
			CheckModelDto checkModelDto = new CheckModelDto();
			// The "SM" prefix routes the later write to the citizen-card branch of handleTlvCheck.
			// endDate is the remote expiry and is null when the card is invalid.
			checkModelDto.setId("SM"+checkNo);
			checkModelDto.setPrintonly(FaceEnum.普通检票.toString());
			checkModelDto.setClienttype("01");
			checkModelDto.setUsercount("1");
			checkModelDto.setBegindate(DateUtil.format(new Date(),"yyyy-MM-dd HH:mm:ss"));
			checkModelDto.setEnddate((String)map.get("endTime"));
			checkModelDto.setParkcode(parkZone.getParkCode());
			checkModelDto.setSellTime(DateUtil.format(new Date(),"yyyy-MM-dd HH:mm:ss"));
			checkModelDto.setTicketkindname("市民卡");
			checkModelDto.setTktModelName("市民卡");
			checkModelDto.setUseTime(DateUtil.format(new Date(),"yyyy-MM-dd HH:mm:ss"));
			// The remote status maps to "0" for usable and "3" for invalid. Remote or parse
			// exceptions propagate to the caller.
			if((Boolean)map.get("status")) {
				checkModelDto.setUseflag("0");
			}else {
				checkModelDto.setUseflag("3");
			}
			dtoList.add(checkModelDto);

		}
		return dtoList;
	}

	/**
	 * 校验票的结果
	 * 验证电子二维码市民卡
	 * @param checkTicketDTO
	 * @param parkZone
	 * @return
	 */
	private List<CheckModelDto> checkParkCardCode(String checkType, CheckTicketDTO checkTicketDTO, TktParkZone parkZone) {
		// Same as checkParkCard, but for barcode scans of citizen-card codes. Its "XH" id routes
		// the write to handleCheckParkCardCode.
		log.info("==================公园卡/市民卡检票开始:{},checkNo:{}",checkTicketDTO.getCheckNo());
		List<CheckModelDto> dtoList = new ArrayList<>();
		/*
		 * 公园卡验证有效性
		 * 无场园卡信息
		 */
		Boolean flag = Boolean.TRUE;
		String parkCodes = sysParamBiz.getParamValue(SysParamEnum.CITIZEN_PARK_CODE.getKey());
		if(StringUtils.isNotBlank(parkCodes)) {
			String[] split = parkCodes.split(",");
			ArrayList<String> parkCodeList = Lists.newArrayList(split);
			if(parkCodeList.contains(parkZone.getParkCode())) {
				/**
				 * 某些园区不走公园卡/市民卡接口
				 */
				flag = Boolean.FALSE;
			}
		}
		if (CheckTicketTypeEnum.BARCODE_DTO.value().equals(checkType) && flag) {
			/*
			 * 电子二维码市民卡检票逻辑
			 */
			String checkNo = checkTicketDTO.getCheckNo();
			log.info("==================电子二维码市民卡查票开始.checkNo:{},gateNo:{},parkId:{}",checkNo,checkTicketDTO.getGateNo(),parkZone.getParkId());
			Map map = citizenCard(checkNo, checkTicketDTO.getGateNo(), parkZone.getParkId());
			log.info("==================电子二维码市民卡查票结束,返回信息status:{},endTime:{}",map.get("status"),map.get("endTime"));
			CheckModelDto checkModelDto = new CheckModelDto();
			// checkTicket calls this only when checkNo already starts with "XH", so "XH123" gives
			// the id "XHXH123".
			checkModelDto.setId("XH"+checkNo);
			checkModelDto.setPrintonly(FaceEnum.普通检票.toString());
			checkModelDto.setClienttype("01");
			checkModelDto.setUsercount("1");
			checkModelDto.setBegindate(DateUtil.format(new Date(),"yyyy-MM-dd HH:mm:ss"));
			checkModelDto.setEnddate((String)map.get("endTime"));
			checkModelDto.setParkcode(parkZone.getParkCode());
			checkModelDto.setSellTime(DateUtil.format(new Date(),"yyyy-MM-dd HH:mm:ss"));
			checkModelDto.setTicketkindname("市民卡");
			checkModelDto.setTktModelName("市民卡");
			checkModelDto.setUseTime(DateUtil.format(new Date(),"yyyy-MM-dd HH:mm:ss"));
			if((Boolean)map.get("status")) {
				checkModelDto.setUseflag("0");
			}else {
				checkModelDto.setUseflag("3");
			}
			dtoList.add(checkModelDto);
		}
		return dtoList;
	}

	/**
	 * 医护人员卡检票
	 * @param checkTicketDTO
	 * @param parkZone
	 * @return
	 */
	private List<CheckModelDto> checkDoctorWorker(CheckTicketDTO checkTicketDTO, TktParkZone parkZone) {
		// Validates a medical-worker code remotely. The result is always one entry. It is "0" when
		// the code is valid, "3" otherwise or when the remote call failed.
		log.info("==================医护人员查票开始:{},checkNo:{}",checkTicketDTO.getCheckNo());
		List<CheckModelDto> dtoList = new ArrayList<>();
		/*
		 * 查票校验
		 */
		Map map = zybZmzyCodeCheck(checkTicketDTO.getCheckNo());
		log.info("==================查询是否医护人员结束,返回信息status:{}",map.get("status"));
		CheckModelDto checkModelDto = new CheckModelDto();
		checkModelDto.setId("YHRY"+checkTicketDTO.getCheckNo());
		checkModelDto.setPrintonly(FaceEnum.普通检票.toString());
		checkModelDto.setClienttype("01");
		checkModelDto.setUsercount("1");
		checkModelDto.setBegindate(DateUtil.format(new Date(),"yyyy-MM-dd HH:mm:ss"));
		checkModelDto.setEnddate(DateUtil.format(com.belvenix.common.util.DateUtil.getEndDate(new Date()),"yyyy-MM-dd HH:mm:ss"));
		checkModelDto.setParkcode(parkZone.getParkCode());
		checkModelDto.setSellTime(DateUtil.format(new Date(),"yyyy-MM-dd HH:mm:ss"));
		checkModelDto.setTicketkindname("医护人员");
		checkModelDto.setTktModelName("医护人员");
		checkModelDto.setUseTime(DateUtil.format(new Date(),"yyyy-MM-dd HH:mm:ss"));
		checkModelDto.setPlaysound(PlaySoundEnum.医护人员.toString());

		// Minimum minutes between entries at one park, defaulting to 5 when
		// DOCTOR_WORKER_LIMIT_MIN is blank.
		String paramValue = sysParamBiz.getParamValue(SysParamEnum.DOCTOR_WORKER_LIMIT_MIN.getKey());
		if(StringUtils.isBlank(paramValue)) {
			paramValue = "5";
		}

		if((Boolean)map.get("status")) {

			checkModelDto.setUseflag("0");
			// 查询是否在间隔内
			IcCheckdetail icCheckdetail = icCheckdetailBiz.getByCertNoAndParkId(CheckTicketTypeEnum.ICCARD_CERTNO.value(), CheckTicketTypeEnum.ICCARD_DOCTOR_TYPE.value(), checkTicketDTO.getCheckNo(), parkZone.getId());
			if(icCheckdetail != null) {
				long lastCheckTime = icCheckdetail.getCreateTime().getTime();
				long currTime = new Date().getTime();
				long diff = currTime - lastCheckTime;
				// Integer division truncates, so 4 minutes 59 seconds counts as 4. That value is
				// checked against the limit as mins < limit.
				long mins = diff / com.belvenix.common.util.DateUtil.MILLION_SECONDS_OF_MINUTE;
				Assert.isTrue(mins<Long.parseLong(paramValue),"检票时间间隔未到,请稍后");
			}

		}else {
			checkModelDto.setUseflag("3");
			log.info("医护人员不可用,msg:{}",map.get("msg"));
		}
		dtoList.add(checkModelDto);
		return dtoList;
	}

	/**
	 * 员工检票
	 * @param checkTicketDTO
	 * @param parkZone
	 * @return
	 */
	private CheckModelDto checkEmployee(UserInfo userInfo, CheckTicketDTO checkTicketDTO, TktParkZone parkZone) {
		log.info("==========员工检票逻辑开始");
		// Staff pass valid for today only. Its "employee" id routes the later write to
		// handleCheckEmployeeTicket.
		CheckModelDto dto = new CheckModelDto();
		dto.setId("employee"+checkTicketDTO.getCheckNo());
		dto.setTktModelName("员工票");
		dto.setTicketkindname("员工票");
		dto.setParkcode(parkZone.getParkCode());
		dto.setUseflag("0");
		dto.setBegindate(DateUtil.format(new Date(com.belvenix.common.util.DateUtil.getTodayZero().longValue()),"yyyy-MM-dd HH:mm:ss"));
		dto.setEnddate(DateUtil.format(new Date(com.belvenix.common.util.DateUtil.getTodayTwelve().longValue()),"yyyy-MM-dd HH:mm:ss"));
		dto.setSellTime(DateUtil.format(new Date(),"yyyy-MM-dd HH:mm:ss"));
		dto.setUsercount("1");
		// Face mode: when recording is required, a bound face means compare and an unbound one
		// means register. When it is not required, the check is normal.
		if (SysParamEnum.BASE_STATUS_TRUE.getKey().equals(userInfo.getRecordFaceFlag())) {
			log.info("===========检测需要录入人脸");
			if (SysParamEnum.BASE_STATUS_TRUE.getKey().equals(userInfo.getIsBindFace())) {
				dto.setPrintonly(FaceEnum.人脸比对.toString());
				log.info("===========检测人脸已录入,去比对人脸");
			} else {
				dto.setPrintonly(FaceEnum.人脸登记.toString());
				log.info("==========检测人脸未录入,去录入人脸");
			}
		} else {
			dto.setPrintonly(FaceEnum.普通检票.toString());
			log.info("===========检测不需要录入人脸===直接通过");
		}
		String groupId = sysParamBiz.getParamValue(SysParamEnum.CHECK_GROUP_ID.getKey());
		CheckFaceData checkFaceData = new CheckFaceData();
		Visitor vistor = new Visitor();
		// The visitor and ticket ids are the CHECK_GROUP_ID value, the SHEAD_ID marker and the
		// scanned number. The staff account number serves as order and bill number in the JSON
		// carried in tradeid.
		vistor.setVisitorId(groupId + CheckTicketTypeEnum.SHEAD_ID.value() + checkTicketDTO.getCheckNo());
		vistor.setVisitorName("");
		vistor.setCardType("");
		vistor.setCardNumber("");
		vistor.setMobile("");
		checkFaceData.setVisitor(vistor);
		// 订单id
		checkFaceData.setOrderId(userInfo.getAccNo());
		Ticket checkTicket = new Ticket();
		checkTicket.setTicketId(groupId + CheckTicketTypeEnum.SHEAD_ID.value() + checkTicketDTO.getCheckNo());
		checkTicket.setGroupIds(new String[]{groupId});
		// 入园人数
		checkTicket.setTicketcount(1L);
		checkTicket.setBillno(userInfo.getAccNo());
		checkTicket.setStartTime(com.belvenix.common.util.DateUtil.format(new Date(com.belvenix.common.util.DateUtil.getTodayZero().longValue()), "yyyy-MM-dd HH:mm:ss"));
		checkTicket.setEndTime("2119-10-24 23:59:59");
		checkFaceData.setTickets(Lists.newArrayList(checkTicket));
		String jsonStr = JSONUtil.toJsonStr(checkFaceData);
		dto.setTradeid(jsonStr);
		log.info("==========员工检票逻辑结束");
		return dto;
	}

	/**
	 * 查询东西园区的票
	 * @return
	 */
	private CheckModelDto checkWestTicket(CheckTicketDTO checkTicketDTO, TktParkZone parkZone) {
		// 获取codeSync需要获取的票类型
		String syncModelCode = sysParamBiz.getParamValue(SysParamEnum.SYNC_MODEL_CODE.getKey());
		// Only an empty parameter is rejected here. Any other value must name an existing model's
		// rate code.
		if ("".equals(syncModelCode)) {
			throw new BusinessException("东西区互通票型编码未配置");
		}
		// 获取票型
		TktTicketModel ticketModel = tktTicketModelBiz.getByRateCode(syncModelCode);
		if (null == ticketModel) {
			throw new BusinessException(syncModelCode + "票型不存在");
		}

		CheckModelDto dto = new CheckModelDto();
		/*
		 * 查询票在当前园区是否使用过,如果使用过,不通过
		 */
		List<TktCheckedDtl> checkTicketHistory = tktCheckedDtlBiz.getCheckTicketHistory(checkTicketDTO.getCheckNo(), parkZone.getId() + "");
		// Any earlier check-detail row for this number at this park makes the ticket invalid
		// ("3"), so each park admits it once.
		if (checkTicketHistory != null && checkTicketHistory.size() > 0) {
			log.info("东西区互通票====该景点有检票记录");
			dto.setUseflag("3");
			return dto;
		}
		// The park list of the configured model is matched against the park's numeric id. A blank
		// list skips every branch and returns the dto with no use flag set.
		String checkParkList = ticketModel.getCheckParkList();
		if (StringUtils.isNotBlank(checkParkList)) {
			String[] split = checkParkList.split(",");
			ArrayList<String> strings = Lists.newArrayList(split);
			if (strings.contains(parkZone.getId() + "")) {
				/*
				 * 如果可以检当前景点
				 */
				log.info("东西区互通票====检票景点可以用");

				String paramValue = sysParamBiz.getParamValue(SysParamEnum.WEST_TICKETIP_URL.getKey());
				String returnParam = HttpUtil.post(paramValue, "METHOD=getTicketInfo&barCode=" + checkTicketDTO.getCheckNo());
				JSONObject jsonObject = JSONUtil.parseObj(returnParam);
				log.info("==================查询西区票:{},data:{}",returnParam,jsonObject.get("DATA"));
				if ("True".equals(jsonObject.get("SUCCESS"))) {
					log.info("东西区互通票====查询西区返回票信息成功");

					// Square brackets are removed so a one-element DATA array parses as a single
					// object. The remote checkCount is a string parsed to a number, and a count
					// above 0 admits that many people.
					String data = jsonObject.get("DATA").toString();
					data = data.replaceAll("\\[", "");
					data = data.replaceAll("\\]", "");
					JSONObject dataObject = JSONUtil.parseObj(data);
					String barCode = (String) dataObject.get("barCode");
					String rateName = (String) dataObject.get("rateName");
					Long checkCount = Long.parseLong((String) dataObject.get("checkCount"));

					if (checkCount > 0) {
						log.info("东西区互通票====checkCount>0");

						// The exact id "west" routes the later write to handleCheckWestTicket.
						dto.setId("west");
						dto.setTktModelName(rateName);
						dto.setTicketkindname(rateName);
						dto.setParkcode(parkZone.getParkCode());
						dto.setUseflag("0");
						dto.setBegindate(DateUtil.format(new Date(com.belvenix.common.util.DateUtil.getTodayZero().longValue()), "yyyy-MM-dd HH:mm:ss"));
						dto.setEnddate(DateUtil.format(new Date(com.belvenix.common.util.DateUtil.getTodayTwelve().longValue()), "yyyy-MM-dd HH:mm:ss"));
						dto.setSellTime(DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
						dto.setUsercount(checkCount + "");
						dto.setPrintonly(FaceEnum.普通检票.toString());
						dto.setPrintonly(FaceEnum.普通检票.toString());
					} else {
						dto.setUseflag("3");
					}
				} else {
					dto.setUseflag("3");
				}
			} else {
				dto.setUseflag("3");
			}
		}
		return dto;
	}

	/**
     * 处理检票业务(东西区互通票)
     * @param barCode
     * @param zoneId
     */
    private void handleCheckWestTicket(String barCode,Long zoneId,TktParkGate gate){
    	// Queries the remote service again at write time and records the remote person count as
    	// the user count. A non-success reply records nothing and raises no error.
    	log.info("东西区互通票====检票处理业务");
    	String paramValue = sysParamBiz.getParamValue(SysParamEnum.WEST_TICKETIP_URL.getKey());
    	String returnParam = HttpUtil.post(paramValue, "METHOD=getTicketInfo&barCode="+barCode);
    	JSONObject jsonObject = JSONUtil.parseObj(returnParam);
    	log.info("==================查询西区票:{},data:{}",returnParam,jsonObject.get("DATA"));
        if("True".equals(jsonObject.get("SUCCESS"))) {
        	log.info("东西区互通票====查询西区返回票信息成功");
        	String data = jsonObject.get("DATA").toString();
        	data = data.replaceAll("\\[", "");
        	data = data.replaceAll("\\]", "");
        	JSONObject dataObject = JSONUtil.parseObj(data);
        	new CheckModelDto();
        	String rateName = (String) dataObject.get("rateName");
        	Long checkCount = Long.parseLong((String)dataObject.get("checkCount"));
        	TktCheckedDtl tktCheckedDtl = new TktCheckedDtl();
        	tktCheckedDtl.setServiceCode(gate.getServiceCode());
			tktCheckedDtl.setCheckType("1");
			tktCheckedDtl.setRateName(rateName);
        	tktCheckedDtl.setBarcode(barCode);
        	tktCheckedDtl.setCheckCount(1L);
        	tktCheckedDtl.setUserCount(checkCount);
        	tktCheckedDtl.setParkCode(zoneId+"");
        	tktCheckedDtl.setUseTime(new Date());
        	tktCheckedDtl.setGateNo(gate.getGateNo());
			tktCheckedDtl.setGateIp(gate.getGateIp());
        	tktCheckedDtl.setReenterFlag(EnumBool.FALSE.value);
        	tktCheckedDtl.setRefundFlag(EnumBool.FALSE.value);
        	tktCheckedDtlBiz.save(tktCheckedDtl);
        	log.info("东西区互通票====检票处理业务成功");
		}
    }

    /**
     * 处理检票业务(医护人员)
     * @param checkNo
     * @param zone
     * @param gate
     */
    private void handleCheckDoctorWorker(String checkNo,TktParkZone zone,TktParkGate gate){
    	// Writes the row that checkDoctorWorker's interval check reads later. The certificate
    	// number has every "YHRY" removed.
    	log.info("西湖电子二维码====检票处理业务");
    	IcCheckdetail checkDetail  = new IcCheckdetail();
    	checkDetail.setIccardId(0L);
    	checkDetail.setGuiderName("游客");
    	checkDetail.setCheckType(CheckTicketTypeEnum.ICCARD_CERTNO.value());
    	checkDetail.setCardType(CheckTicketTypeEnum.ICCARD_DOCTOR_TYPE.value());
    	checkDetail.setCertNo(checkNo.replaceAll("YHRY", ""));
    	checkDetail.setCheckCount(1L);
    	checkDetail.setParkId(zone.getId());
    	checkDetail.setParkName(zone.getParkName());
    	checkDetail.setGateNo(gate.getGateNo());
    	checkDetail.setGateIp(gate.getGateIp());
        icCheckdetailBiz.save(checkDetail);
        log.info("西湖电子二维码====检票处理业务结束");
    }

    /**
     * 通过checkNo查询订单并查找可用的检票条码
     * @param checkTicketDTO
     * @return
     */
    private CheckModelDto checkByCheckNo(CheckTicketDTO checkTicketDTO,TktParkZone parkZone,TktParkGate gate){
    	 // Returns the first barcode of the order whose built use flag is "0". If none qualifies,
    	 // it returns the last non-usable result built, or null when no barcode reached the
    	 // builder.
    	 OrderInfo orderInfo = orderInfoBiz.getOrderByCheckNo(checkTicketDTO.getCheckNo());
		 Assert.isNull(orderInfo,"通过checkNo查询orderInfo为空");
		 List<OrderDetail> orderDetails = orderDetailBiz.listByOrderNo(orderInfo.getOrderNo());
		 Assert.isTrue(orderDetails==null||orderDetails.size()<=0,"通过orderNo:"+orderInfo.getOrderNo()+" 查询orderDetails信息为空");
		 CheckModelDto checkModelDto = null;
		 new TktTradeBarcode();
		 TktTicketModel model = new TktTicketModel();
		 //遍历包含景区id集合有的订单明细信息
		 for (OrderDetail orderDetail : orderDetails) {
			 Long modelId = orderDetail.getModelId();
			 //获取tktticketModel
			 TktTicketModel tktTicketModel = tktTicketModelBiz.get(modelId);
			 //获取包含景区id集合有的       
			 String checkParkList = tktTicketModel.getCheckParkList();
			 //checkParkList为空则跳过当前循环
			 if(StringUtils.isNotBlank(checkParkList)) {
				 String[] split = checkParkList.split(",");
				 ArrayList<String> parkList = Lists.newArrayList(split);
				 //验证当前景区id是否在集合中
				 if(parkList.contains(parkZone.getId()+"")) {
					//获取tktTradeBarcode并且判断isPrint只能验证为0
					List<TktTradeBarcode> barCodes = tktTradeBarcodeBiz.getByOrderDetailIdAndNotPrint(orderDetail.getId());
					//只检预约票处理===验证预约规则--通过则执行业务
					Boolean verifyFlag = verifyCheckSubScribe(tktTicketModel.getRateCode(),checkTicketDTO.getParkCode());
					// The subscribe-only rule is checked against the order detail's model, before
					// any barcode of that detail is looked at.
					if(verifyFlag) {
						if(barCodes!=null && barCodes.size()>0) {
							for (TktTradeBarcode barCode : barCodes) {
								String barcode = barCode.getBarcode();
								log.info("===========遍历barCdoe:{}",barcode);
								//过滤barCode是否存在特殊身份类型记录
								TktIdentityType tktIdentityType = tktIdentityTypeBiz.getByCheckNo(barcode,parkZone.getId());
								if(tktIdentityType!=null) {
									log.info("===========barCode存在身份特殊记录:{}",barcode);
									//判断barCode票型是否是闸机可检票型
									model = tktTicketModelBiz.getByRateCode(barCode.getRateCode());
									if(model!=null) {
										log.info("===========barCode存在票型:{}",barcode);
										// The barcode's model kind must equal the gate's ticket
										// kind, or the gate sends no kind.
										if(model.getTicketKind().equals(checkTicketDTO.getTicketKind())||StringUtils.isBlank(checkTicketDTO.getTicketKind())) {
											log.info("===========barCode票型和闸机可检票型一致");
											//查询barCode在当前景区下的检票辅助记录
											TktCheckPark tktCheckPark = tktCheckParkBiz.getByBarIdAndParkId(barcode,parkZone.getId());
											//如果tktCheckPark存在--则拼接返回值
											if(tktCheckPark!=null) {
												log.info("===========barCode存在检票辅助记录:{}",barcode);
												// The builder gets the order detail's model, while
												// the kind test above used the model found by the
												// barcode's rate code.
												checkModelDto = buildWtCheckModelDto(barCode,tktTicketModel,parkZone,gate,checkTicketDTO,tktIdentityType,tktCheckPark,orderInfo);
												if("0".equals(checkModelDto.getUseflag())) {
													log.info("===========检票号可用");
													log.info("===========使用人数：{}",checkModelDto.getUsercount());
													return checkModelDto;
												}else {
													log.info("===========不可用循环下一个条码,不可用条码:{},不可用useFlag:{}",barCode.getBarcode(),checkModelDto.getUseflag());
													continue;
												}
											}
										}else {
											continue;
										}
									}else {
										continue;
									}
								}
								continue;
							}
						}
						//如果为空则不可用
						continue;
					}continue;
				 }continue;
			 }continue;
			//循环结束
		}
		 return checkModelDto;
    }

    /**
     * 只检预约票验证规则
     * @return
     */
    private Boolean verifyCheckSubScribe(String rateCode,String parkCode) {
    	//默认不可用
    	Boolean flag = false;
    	//只检预约票开关
    	String checkSubscribeStatus = sysParamBiz.getParamValue(SysParamEnum.CHECK_SUBSCRIBE_STATUS.getKey());
    	//票型编号
    	String checkSubscribeRateCode = sysParamBiz.getParamValue(SysParamEnum.CHECK_SUBSCRIBE_RATECODE.getKey());
    	//限制景点
    	String checkSubscribeParkList = sysParamBiz.getParamValue(SysParamEnum.CHECK_SUBSCRIBE_PARKLIST.getKey());
    	// Blank settings fall back to built-in defaults: status "T", a fixed reservation rate
    	// code, and a fixed list of park codes.
    	if(StringUtils.isBlank(checkSubscribeStatus)) {
    		checkSubscribeStatus = "T";
    	}
    	//默认票型编号 ticket2020031616272817
    	if(StringUtils.isBlank(checkSubscribeRateCode)) {
    		checkSubscribeRateCode = "ticket2020031616272817";
    	}
    	if(StringUtils.isBlank(checkSubscribeParkList)) {
    		checkSubscribeParkList = "0001,0002,0005,0006,0007,0016";
    	}
    	log.info("只检预约票====状态:{}",checkSubscribeStatus);
    	log.info("只检预约票====票型编号:{}",checkSubscribeRateCode);
    	log.info("只检预约票====景点:{}",checkSubscribeParkList);
    	// With the rule on, a park in the list admits only the configured rate code or a blank
    	// rate code. A park outside the list admits anything. With the rule off, everything
    	// passes. Example: restricted park "0005" with some other rate code gives false.
    	if(SysParamEnum.BASE_STATUS_TRUE.getKey().equals(checkSubscribeStatus)) {
    		//为开放状态
    		String[] split = checkSubscribeParkList.split(",");
    		ArrayList<String> parkList = Lists.newArrayList(split);
    		//验证当前景区id是否在集合中 
    		if(parkList.contains(parkCode)) {
    			//在集合中---验证预约票
    			//如果rateCode为空-则返回true
    			if(StringUtils.isBlank(rateCode)) {
    				flag = true;
    			}else {
    				//如果存在-- 则和配置的票型一致检票可用
    				if(checkSubscribeRateCode.equals(rateCode)) {
    					flag = true;
    				}
    			}
    		}else {
    			//不在限制景点中则可用
    			flag = true;
    		}
    	}else {
    		//为禁用状态
    		flag = true;
    	}
    	log.info("只检预约票====返回:{}",flag);
    	return flag;
    }

    /**
     * 医护人员检票验证规则
     * @return
     */
    private Boolean verifyCheckDoctor(String parkCode) {
    	//默认不可用
    	Boolean flag = false;
    	//只检预约票开关
    	String checkSubscribeStatus = sysParamBiz.getParamValue(SysParamEnum.CHECK_SUBSCRIBE_STATUS.getKey());
    	//限制景点
    	String checkSubscribeParkList = sysParamBiz.getParamValue(SysParamEnum.CHECK_SUBSCRIBE_PARKLIST.getKey());
    	if(StringUtils.isBlank(checkSubscribeStatus)) {
    		checkSubscribeStatus = "T";
    	}
    	if(StringUtils.isBlank(checkSubscribeParkList)) {
    		checkSubscribeParkList = "0001,0002,0005,0006,0007,0016";
    	}
    	log.info("只检预约票====状态:{}",checkSubscribeStatus);
    	log.info("只检预约票====景点:{}",checkSubscribeParkList);
    	// The inverse of the park test in verifyCheckSubScribe. With the rule on, medical workers
    	// are refused at the listed parks and admitted elsewhere. With the rule off, they are
    	// admitted everywhere.
    	if(SysParamEnum.BASE_STATUS_TRUE.getKey().equals(checkSubscribeStatus)) {
    		//为开放状态
    		String[] split = checkSubscribeParkList.split(",");
    		ArrayList<String> parkList = Lists.newArrayList(split);
    		//验证当前景区id是否在集合中 
    		if(parkList.contains(parkCode)) {
    			//在限制景点中则不可用
    			flag = false;
    		}else {
    			//不在限制景点中则可用
    			flag = true;
    		}
    	}else {
    		//为禁用状态
    		flag = true;
    	}
    	log.info("医护人员==只检预约票====返回:{}",flag);
    	return flag;
    }

    // 按检票号汇总订单下各条码的可用人数,并按需组装人脸数据
    private CheckModelDto checkAllByCheckNo(CheckTicketDTO checkTicketDTO, TktParkZone parkZone, TktParkGate gate) {
        // Adds up the usable count of every qualifying barcode in the order. The returned dto is
        // the last one built, with its usercount replaced by the sum. Example: two usable barcodes
        // reporting 2 and 3 give "5".
        OrderInfo orderInfo = orderInfoBiz.getOrderByCheckNo(checkTicketDTO.getCheckNo());
        Assert.isNull(orderInfo, "\u901a\u8fc7checkNo\u67e5\u8be2orderInfo\u4e3a\u7a7a");

        List<OrderDetail> orderDetails = orderDetailBiz.listByOrderNo(orderInfo.getOrderNo());
        Assert.isTrue(orderDetails == null || orderDetails.size() <= 0, "\u901a\u8fc7orderNo:" + orderInfo.getOrderNo() + " \u67e5\u8be2orderDetails\u4fe1\u606f\u4e3a\u7a7a");
        CheckModelDto checkModelDto = null;
        TktTradeBarcode barTrade = new TktTradeBarcode();
        TktTicketModel modelTemp=new TktTicketModel();
        long userCount = 0;
        for (OrderDetail orderDetail : orderDetails) {
            Long modelId = orderDetail.getModelId();
            TktTicketModel tktTicketModel = tktTicketModelBiz.get(modelId);
            String checkParkList = tktTicketModel.getCheckParkList();
            if (StringUtils.isNotBlank(checkParkList)) {
                String[] split = checkParkList.split(",");
                ArrayList<String> parkList = Lists.newArrayList(split);
                if (!parkList.contains(parkZone.getId() + "")) {
                    continue;
                }
            } else {
                continue;
            }
            List<TktTradeBarcode> barCodes = tktTradeBarcodeBiz.getByOrderDetailIdAndNotPrint(orderDetail.getId());
            if (barCodes == null || barCodes.size() <= 0) {
                continue;
            }
            for (TktTradeBarcode barCode : barCodes) {
                String barcode = barCode.getBarcode();
                log.info("===========\u904d\u5386barCdoe:{}", barcode);
                TktIdentityType tktIdentityType = tktIdentityTypeBiz.getByCheckNo(barcode, parkZone.getId());
                if (tktIdentityType == null) {
                    continue;
                }
                log.info("===========barCode\u5b58\u5728\u8eab\u4efd\u7279\u6b8a\u8bb0\u5f55:{}", barcode);
                TktTicketModel model = tktTicketModelBiz.getByRateCode(barCode.getRateCode());
                // modelTemp ends as the model of the last barcode whose identity was found. The
                // face settings further down are read from it.
                modelTemp=model;
                if(model==null){
                    continue;
                }
                log.info("===========barCode\u5b58\u5728\u7968\u578b:{}", barcode);
                if (!model.getTicketKind().equals(checkTicketDTO.getTicketKind()) && !StringUtils.isBlank(checkTicketDTO.getTicketKind())) {
                    continue;
                }
                log.info("===========barCode\u7968\u578b\u548c\u95f8\u673a\u53ef\u68c0\u7968\u578b\u4e00\u81f4");
                TktCheckPark tktCheckPark = tktCheckParkBiz.getByBarIdAndParkId(barcode, parkZone.getId());
                // The subscribe-only rule uses the order detail's model, but a failure skips only
                // this barcode.
                Boolean verifyFlag = verifyCheckSubScribe(tktTicketModel.getRateCode(), checkTicketDTO.getParkCode());

                // 不可用循环下一个条码
                if (!verifyFlag) {
                    continue;
                }
                if (tktCheckPark != null) {
                    log.info("===========barCode\u5b58\u5728\u68c0\u7968\u8f85\u52a9\u8bb0\u5f55:{}", barcode);
                    checkModelDto = buildAllWtCheckModelDto(barCode, tktTicketModel, parkZone, gate, checkTicketDTO, tktIdentityType, tktCheckPark, orderInfo);
                    // Only "0" results add to the total, yet a non-usable result still replaces
                    // checkModelDto. Because of that, the method can return a non-usable dto with
                    // a total of 0.
                    if ("0".equals(checkModelDto.getUseflag())) {
                        log.info("===========\u68c0\u7968\u53f7\u53ef\u7528");
                        userCount = userCount + Long.parseLong(checkModelDto.getUsercount());
                        log.info("===========\u4f7f\u7528\u4eba\u6570\uff1a{}", userCount);
                    }
                    continue;
                }
                // 不可用循环下一个条码
                log.info("===========\u4e0d\u53ef\u7528\u5faa\u73af\u4e0b\u4e00\u4e2a\u6761\u7801,\u4e0d\u53ef\u7528\u6761\u7801:{},\u4e0d\u53ef\u7528useFlag:{}", barCode.getBarcode(), checkModelDto == null ? null : checkModelDto.getUseflag());
            }
        }
        if (checkModelDto == null) {
            return null;
        }
        Long webFaceNum = tktTradeBarcodeBiz.getWebFaceNum(orderInfo.getId());
        // Face handling needs both the gate's face flag and the model's registration flag. A face
        // scan always passes as a normal check. Otherwise, once the web face count reaches
        // getWebFaceNum, the mode becomes compare instead of register.
        if (SysParamEnum.BASE_STATUS_TRUE.getKey().equals(gate.getCheckFaceFlag())
                && SysParamEnum.BASE_STATUS_TRUE.getKey().equals(modelTemp.getCheckRegFace())) {

            checkModelDto.setPrintonly(FaceEnum.人脸登记.toString());
            log.info("==========\u5f00\u542f\u4eba\u8138,\u53bb\u5f55\u5165\u4eba\u8138");
            TktWebFaceInfo tktWebFaceInfo = tktWebFaceInfoBiz.getByCheckNo(checkTicketDTO.getCheckNo());
            if (CheckTicketTypeEnum.FACE_DTO.value().equals(checkTicketDTO.getCheckType())) {
                checkModelDto.setPrintonly(FaceEnum.普通检票.toString());
                log.info("===========\u68c0\u6d4b\u662f\u4eba\u8138\u5237\u7968,\u76f4\u63a5\u901a\u8fc7");
            } else if (tktWebFaceInfo != null && tktWebFaceInfo.getBindedNum() >= webFaceNum) {
                log.info("===========\u68c0\u6d4b\u4eba\u8138\u5df2\u5f55\u5165,\u7981\u7528");
                checkModelDto.setPrintonly(FaceEnum.人脸比对.toString());
            }

            //组装人脸数据
            String groupId = sysParamBiz.getParamValue(SysParamEnum.CHECK_GROUP_ID.getKey());
            CheckFaceData checkFaceData = new CheckFaceData();
            Visitor vistor = new Visitor();
            vistor.setVisitorId(groupId + CheckTicketTypeEnum.SHEAD_BC.value() + checkTicketDTO.getCheckNo());
            vistor.setVisitorName("");
            vistor.setCardType("");
            vistor.setCardNumber("");
            vistor.setMobile("");
            checkFaceData.setVisitor(vistor);
            checkFaceData.setOrderId(orderInfo.getOrderNo());
            Ticket checkTicket = new Ticket();
            checkTicket.setTicketId(groupId + CheckTicketTypeEnum.SHEAD_BC.value() + checkTicketDTO.getCheckNo());
            checkTicket.setGroupIds(new String[]{groupId});
            // The face ticket covers the order's total face count for today, from the start to the
            // end of the day.
            checkTicket.setTicketcount(tktTradeBarcodeBiz.getTotalFaceNum(orderInfo.getId()));
            checkTicket.setBillno(orderInfo.getOrderNo());
            checkTicket.setStartTime(com.belvenix.common.util.DateUtil.format(com.belvenix.common.util.DateUtil.getStartDate(new Date()),"yyyy-MM-dd HH:mm:ss"));
            checkTicket.setEndTime(com.belvenix.common.util.DateUtil.format(com.belvenix.common.util.DateUtil.getEndDate(new Date()),"yyyy-MM-dd HH:mm:ss"));
            checkFaceData.setTickets(Lists.newArrayList(checkTicket));
            String jsonStr = JSONUtil.toJsonStr(checkFaceData);
            checkModelDto.setTradeid(jsonStr);
        } else {
            checkModelDto.setPrintonly(FaceEnum.普通检票.toString());
        }

        log.info("\u7535\u5546\u68c0\u7968\u6761\u7801:{},\u4f7f\u7528\u4eba\u6570:{}", checkTicketDTO.getCheckNo(), userCount);
        checkModelDto.setUsercount(userCount + "");
        return checkModelDto;
    }

    /**
     * Builds the result for a barcode found through an identity record. The printonly value always
     * ends as one of the three FaceEnum modes chosen below; the barcode print flag set first is
     * replaced in every branch.
     */
    private CheckModelDto buildCheckModelDto(TktTradeBarcode barTrade, TktTicketModel model, TktParkZone parkZone, TktParkGate gate, CheckTicketDTO checkTicketDTO, TktIdentityType tktIdentityType, TktCheckPark tktCheckPark, OrderInfo orderInfo) {
        CheckModelDto dto = new CheckModelDto();
        dto.setId(barTrade.getId().toString());
        dto.setTktModelCode(barTrade.getRateCode());
        dto.setTktModelName(barTrade.getRateName());
        dto.setTicketkindname(XTicketKindEnum.getValue(model.getTicketKind()));
        dto.setParkcode(parkZone.getParkCode());
        dto.setUseflag(changeToUseFlag(barTrade, parkZone.getId(), checkTicketDTO.getCheckType(), model.getPickupFlag(), model));
        dto.setPrintonly(barTrade.getPrintFlag());
        dto.setBegindate(DateUtil.format(barTrade.getBeginTime(), "yyyy-MM-dd HH:mm:ss"));
        dto.setEnddate(DateUtil.format(barTrade.getEndTime(), "yyyy-MM-dd HH:mm:ss"));
        dto.setSellTime(DateUtil.format(barTrade.getCreateTime(), "yyyy-MM-dd HH:mm:ss"));
        if (barTrade.getFirstCheckTime() != null) {
            dto.setUseTime(DateUtil.format(barTrade.getFirstCheckTime(), "yyyy-MM-dd HH:mm:ss"));
        }

        // 电商身份证的标识

        Boolean webFlag = Boolean.FALSE;
        if (IdentityTypeEnums.WEB.getKey().equals(tktIdentityType.getTempType())) {
            log.info("================\u8be5\u6761\u7801\u662f\u7535\u5546\u8eab\u4efd\u8bc1,\u8eab\u4efd\u8bc1\u53f7:{}", checkTicketDTO.getCheckNo());
            webFlag = Boolean.TRUE;
        }
        // A web identity on a gate whose checkType is "1" reports the park's needCheckNum as the
        // user count. Every other case reports cuseNum, and a null cuseNum is set to 1 on the
        // in-memory row.
        if(webFlag&&"1".equals(gate.getCheckType())){
            List<OrderDetail> details = orderDetailBiz.listByOrderNo(orderInfo.getOrderNo());
            if(details!=null&&!details.isEmpty()){
                dto.setUsercount(tktCheckPark.getNeedCheckNum() + "");
                log.info("\u4f7f\u7528\u4eba\u6570:{}",tktCheckPark.getNeedCheckNum());
            }
        }else{
            List<OrderDetail> details = orderDetailBiz.listByOrderNo(orderInfo.getOrderNo());
            if(details!=null&&!details.isEmpty()){
                if(tktCheckPark.getCuseNum()==null){
                    tktCheckPark.setCuseNum(1L);
                }
                dto.setUsercount(tktCheckPark.getCuseNum() + "");
                log.info("\u4f7f\u7528\u4eba\u6570:{}",tktCheckPark.getCuseNum());
            }
        }



        if (SysParamEnum.BASE_STATUS_TRUE.getKey().equals(gate.getCheckFaceFlag())
                && SysParamEnum.BASE_STATUS_TRUE.getKey().equals(model.getCheckRegFace())) {
            dto.setPrintonly(FaceEnum.人脸登记.toString());
            log.info("==========\u5f00\u542f\u4eba\u8138,\u53bb\u5f55\u5165\u4eba\u8138");
            if (CheckTicketTypeEnum.FACE_DTO.value().equals(checkTicketDTO.getCheckType())) {
                dto.setPrintonly(FaceEnum.普通检票.toString());
                log.info("===========\u68c0\u6d4b\u662f\u4eba\u8138\u5237\u7968,\u76f4\u63a5\u901a\u8fc7");
            } else if (webFlag) {
                log.info("====\u7535\u5546\u6807\u8bc6\u5f55\u4eba\u8138");
                Long userCount = 0L;
                if(webFlag&&"1".equals(gate.getCheckType())){
                    userCount=tktCheckPark.getLeftCheckNum();
                }else{
                    userCount=tktCheckPark.getCuseNum();
                }
                Long needFaceNum = tktCheckPark.getNeedCheckNum();
                Long bindedFaceNum = tktIdentityType.getBindFaceNum() == null ? 0L : tktIdentityType.getBindFaceNum().longValue();
                dto.setUsercount(userCount + "");
                if (SysParamEnum.BASE_STATUS_TRUE.getKey().equals(tktIdentityType.getIsBindFace()) && bindedFaceNum >= needFaceNum * userCount) {
                    dto.setPrintonly(FaceEnum.人脸比对.toString());
                    log.info("===========\u68c0\u6d4b\u4eba\u8138\u5df2\u5f55\u5165,\u8bf7\u5237\u4eba\u8138");
                    log.info("\u5df2\u7ed1\u5b9a\u4eba\u8138,\u5237\u6761\u7801\u4e0d\u5141\u8bb8\u8fdb\u5165");
                }
            } else {
                // getUserCount returns "n" or "n,percent". When a percent is present, it replaces
                // cuseNum as the number of faces to bind.
                log.info("====\u666e\u901a\u7968\u6807\u8bc6\u5f55\u4eba\u8138");
                String userCount = getUserCount(tktCheckPark.getCuseNum());
                Long bindFaceNum = tktCheckPark.getCuseNum();
                if (userCount.contains(",")) {
                    String[] split = userCount.split(",");
                    bindFaceNum = Long.parseLong(split[1]);
                }
                Long bindedFaceNum = tktIdentityType.getBindFaceNum() == null ? 0L : tktIdentityType.getBindFaceNum().longValue();
                log.info("\u5df2\u7ed1\u5b9a\u4eba\u8138\u6570:{}", bindedFaceNum);
                // Team type "0" shows the plain cuseNum. Other orders show the text from
                // getUserCount.
                if ("0".equals(orderInfo.getTeamType())) {
                    dto.setUsercount(tktCheckPark.getCuseNum() + "");
                } else {
                    dto.setUsercount(userCount);
                }
                if (SysParamEnum.BASE_STATUS_TRUE.getKey().equals(tktIdentityType.getIsBindFace()) && bindFaceNum <= bindedFaceNum) {
                    dto.setPrintonly(FaceEnum.人脸比对.toString());
                    log.info("===========\u68c0\u6d4b\u4eba\u8138\u5df2\u5f55\u5165,\u8bf7\u5237\u4eba\u8138");
                    // 全部绑定
                } else if (SysParamEnum.BASE_STATUS_TRUE.getKey().equals(tktIdentityType.getIsBindFace()) && bindFaceNum > bindedFaceNum) {
                    log.info("===========\u68c0\u6d4b\u4eba\u8138\u90e8\u5206\u5f55\u5165,\u7ee7\u7eed\u5f55\u4eba\u8138");
                    userCount = (tktCheckPark.getCuseNum() - bindedFaceNum) + "," + (bindFaceNum - bindedFaceNum) + "";
                    dto.setUsercount(userCount);
                }
            }


            //组装人脸数据
            String groupId = sysParamBiz.getParamValue(SysParamEnum.CHECK_GROUP_ID.getKey());
            CheckFaceData checkFaceData = new CheckFaceData();
            Visitor vistor = new Visitor();
            // Ordinary barcodes use the SHEAD_BC marker plus the barcode as visitor and ticket id.
            // Web identities switch to SHEAD_ID plus the scanned number, and their ticket count
            // becomes needCheckNum.
            vistor.setVisitorId(groupId + CheckTicketTypeEnum.SHEAD_BC.value() + barTrade.getBarcode());
            if (webFlag) {
                vistor.setVisitorId(groupId + CheckTicketTypeEnum.SHEAD_ID.value() + checkTicketDTO.getCheckNo());
            }
            vistor.setVisitorName("");
            vistor.setCardType("");
            vistor.setCardNumber("");
            vistor.setMobile("");
            checkFaceData.setVisitor(vistor);
            checkFaceData.setOrderId(barTrade.getBarcode());
            Ticket checkTicket = new Ticket();
            checkTicket.setTicketId(groupId + CheckTicketTypeEnum.SHEAD_BC.value() + barTrade.getBarcode());
            checkTicket.setGroupIds(new String[]{groupId});
            tktTradeBarcodeBiz.getTotalFaceNum(orderInfo.getId());
            checkTicket.setTicketcount(barTrade.getUserCount());
            if (webFlag) {
                checkTicket.setTicketId(groupId + CheckTicketTypeEnum.SHEAD_ID.value() + checkTicketDTO.getCheckNo());
                checkFaceData.setOrderId(checkTicketDTO.getCheckNo());
                checkTicket.setTicketcount(tktCheckPark.getNeedCheckNum());
            }
            checkTicket.setBillno(barTrade.getBarcode());
            checkTicket.setStartTime(com.belvenix.common.util.DateUtil.format(com.belvenix.common.util.DateUtil.getStartDate(new Date()),"yyyy-MM-dd HH:mm:ss"));
            checkTicket.setEndTime(com.belvenix.common.util.DateUtil.format(com.belvenix.common.util.DateUtil.getEndDate(new Date()),"yyyy-MM-dd HH:mm:ss"));
            checkFaceData.setTickets(Lists.newArrayList(checkTicket));
            String jsonStr = JSONUtil.toJsonStr(checkFaceData);
            dto.setTradeid(jsonStr);
        } else {
            dto.setPrintonly(FaceEnum.普通检票.toString());
        }
        return dto;
    }

    /**
     * 构建线上截流model
     * @param barTrade
     * @param model
     * @param parkZone
     * @param checkTicketDTO
     * @return
     */
    private CheckModelDto buildWtCheckModelDto(TktTradeBarcode barTrade, TktTicketModel model, TktParkZone parkZone, TktParkGate gate, CheckTicketDTO checkTicketDTO, TktIdentityType tktIdentityType, TktCheckPark tktCheckPark, OrderInfo orderInfo) {
        // E-commerce single-barcode result. The user count is the park's cuseNum (1 when null).
        // Face handling compares the web face count with getWebFaceNum, as checkAllByCheckNo does.
        CheckModelDto dto = new CheckModelDto();
        dto.setId(barTrade.getId().toString());
        dto.setTktModelCode(barTrade.getRateCode());
        dto.setTktModelName(barTrade.getRateName());
        dto.setTicketkindname(XTicketKindEnum.getValue(model.getTicketKind()));
        dto.setParkcode(parkZone.getParkCode());
        dto.setUseflag(changeToUseFlag(barTrade, parkZone.getId(), checkTicketDTO.getCheckType(), model.getPickupFlag(), model));
        dto.setPrintonly(barTrade.getPrintFlag());
        dto.setBegindate(DateUtil.format(barTrade.getBeginTime(), "yyyy-MM-dd HH:mm:ss"));
        dto.setEnddate(DateUtil.format(barTrade.getEndTime(), "yyyy-MM-dd HH:mm:ss"));
        dto.setSellTime(DateUtil.format(barTrade.getCreateTime(), "yyyy-MM-dd HH:mm:ss"));
        if (barTrade.getFirstCheckTime() != null) {
            dto.setUseTime(DateUtil.format(barTrade.getFirstCheckTime(), "yyyy-MM-dd HH:mm:ss"));
        }

        List<OrderDetail> details = orderDetailBiz.listByOrderNo(orderInfo.getOrderNo());
        if (details != null && !details.isEmpty()) {
            if (tktCheckPark.getCuseNum() == null) {
                tktCheckPark.setCuseNum(1L);
            }
            dto.setUsercount(tktCheckPark.getCuseNum() + "");
            log.info("使用人数:{}", tktCheckPark.getCuseNum());
        }
        Long userCount = tktCheckPark.getCuseNum();
        // Read before the face check, because getWebFaceNum is the number of faces the order needs
        // before registration turns into comparison.
        Long webFaceNum = tktTradeBarcodeBiz.getWebFaceNum(orderInfo.getId());
        //开启人脸
        if (SysParamEnum.BASE_STATUS_TRUE.getKey().equals(gate.getCheckFaceFlag()) && SysParamEnum.BASE_STATUS_TRUE.getKey().equals(model.getCheckRegFace())) {
            dto.setPrintonly(FaceEnum.人脸登记.toString());
            log.info("==========开启人脸,去录入人脸");
            TktWebFaceInfo tktWebFaceInfo = tktWebFaceInfoBiz.getByCheckNo(checkTicketDTO.getCheckNo());
            dto.setUsercount(userCount + "");
            if (CheckTicketTypeEnum.FACE_DTO.value().equals(checkTicketDTO.getCheckType())) {
                dto.setPrintonly(FaceEnum.普通检票.toString());
                log.info("===========检测是人脸刷票,直接通过");
            } else if (tktWebFaceInfo != null && tktWebFaceInfo.getBindedNum() >= webFaceNum) {
                log.info("===========检测人脸已录入,禁用");
                dto.setPrintonly(FaceEnum.人脸比对.toString());
            }
            String groupId = sysParamBiz.getParamValue(SysParamEnum.CHECK_GROUP_ID.getKey());
            CheckFaceData checkFaceData = new CheckFaceData();
            Visitor vistor = new Visitor();
            vistor.setVisitorId(groupId + CheckTicketTypeEnum.SHEAD_BC.value() + checkTicketDTO.getCheckNo());
            vistor.setVisitorName("");
            vistor.setCardType("");
            vistor.setCardNumber("");
            vistor.setMobile("");
            checkFaceData.setVisitor(vistor);
            checkFaceData.setOrderId(orderInfo.getOrderNo());
            Ticket checkTicket = new Ticket();
            checkTicket.setTicketId(groupId + CheckTicketTypeEnum.SHEAD_BC.value() + checkTicketDTO.getCheckNo());
            checkTicket.setGroupIds(new String[]{groupId});
            checkTicket.setTicketcount(tktTradeBarcodeBiz.getTotalFaceNum(orderInfo.getId()));
            checkTicket.setBillno(orderInfo.getOrderNo());
            checkTicket.setStartTime(com.belvenix.common.util.DateUtil.format(com.belvenix.common.util.DateUtil.getStartDate(new Date()), "yyyy-MM-dd HH:mm:ss"));
            checkTicket.setEndTime(com.belvenix.common.util.DateUtil.format(com.belvenix.common.util.DateUtil.getEndDate(new Date()), "yyyy-MM-dd HH:mm:ss"));
            checkFaceData.setTickets(Lists.newArrayList(checkTicket));
            String jsonStr = JSONUtil.toJsonStr(checkFaceData);
            dto.setTradeid(jsonStr);
        } else {
            dto.setPrintonly(FaceEnum.普通检票.toString());
        }

        log.info("电商检票条码:{},使用人数:{}", checkTicketDTO.getCheckNo(), userCount);
        return dto;

    }

    /**
     * 旧截流可多次使用
     *
     * @param barTrade
     * @param model
     * @param parkZone
     * @param checkTicketDTO
     * @return
     */
    private CheckModelDto buildAllWtCheckModelDto(TktTradeBarcode barTrade, TktTicketModel model, TktParkZone parkZone, TktParkGate gate, CheckTicketDTO checkTicketDTO, TktIdentityType tktIdentityType, TktCheckPark tktCheckPark, OrderInfo orderInfo) {
        // Result used for order-wide totals: the user count is the park's leftCheckNum, or "1"
        // when nothing is left. printonly stays the barcode print flag, and checkAllByCheckNo sets
        // the face mode afterwards.
        CheckModelDto dto = new CheckModelDto();
        dto.setId(barTrade.getId().toString());
        dto.setTktModelCode(barTrade.getRateCode());
        dto.setTktModelName(barTrade.getRateName());
        dto.setTicketkindname(XTicketKindEnum.getValue(model.getTicketKind()));
        dto.setParkcode(parkZone.getParkCode());
        dto.setUseflag(changeToUseFlag(barTrade, parkZone.getId(), checkTicketDTO.getCheckType(), model.getPickupFlag(), model));
        dto.setPrintonly(barTrade.getPrintFlag());
        dto.setBegindate(DateUtil.format(barTrade.getBeginTime(), "yyyy-MM-dd HH:mm:ss"));
        dto.setEnddate(DateUtil.format(barTrade.getEndTime(), "yyyy-MM-dd HH:mm:ss"));
        dto.setSellTime(DateUtil.format(barTrade.getCreateTime(), "yyyy-MM-dd HH:mm:ss"));
        if (barTrade.getFirstCheckTime() != null) {
            dto.setUseTime(DateUtil.format(barTrade.getFirstCheckTime(), "yyyy-MM-dd HH:mm:ss"));
        }

        List<OrderDetail> details = orderDetailBiz.listByOrderNo(orderInfo.getOrderNo());
        if (details != null && !details.isEmpty()) {
            if (tktCheckPark.getCuseNum() == null) {
                tktCheckPark.setCuseNum(1L);
            }
            if (tktCheckPark.getLeftCheckNum() > 0) {
                dto.setUsercount(tktCheckPark.getLeftCheckNum() + "");
            } else {
                dto.setUsercount("1");
            }
            log.info("使用人数:{}", dto.getUsercount());
        }
        return dto;

    }

    /**
     * Both parameters must be present. The percent is parsed, so a non-numeric value throws, but
     * it is returned as the original text. The count must be strictly greater than the limit: with
     * limit 5, percent "3" and cuseNum 8 the result is "8,3", while cuseNum 5 gives "5".
     */
    private String getUserCount(Long cuseNum) {
        String userCountStr = sysParamBiz.getParamValue(SysParamEnum.LIMIT_USER_COUNT.getKey());
        Assert.isBlank(userCountStr, "系统参数缺失->[limitUserCount]");
        String percentStr = sysParamBiz.getParamValue(SysParamEnum.USER_COUNT_PERCENT.getKey());
        Assert.isBlank(percentStr, "系统参数缺失->[userCountPercent]");
        Long limitUserCount = Long.parseLong(userCountStr);
        Long userCountPercent = Long.parseLong(percentStr);
        if (cuseNum > limitUserCount) {
            return cuseNum + "," + percentStr + "";
        }
        return cuseNum + "";
    }

    /**
     * Later checks override earlier ones. The order is: unused or F3 model gives "0", used gives
     * "0" or "2" by this park's leftCheckNum, refunded gives "1", enabled and not yet valid "3",
     * enabled and expired "4", a date limit failure "3", and a pickup model on check type "2"
     * gives "6". Example: refunded and expired ends as "4".
     */
    private String changeToUseFlag(TktTradeBarcode bar, Long zoneId, String checktype, String modelPickFlag, TktTicketModel model) {
        String flag = "";
        if (EnumBool.FALSE.value.equals(bar.getUesedFlag())) {
            flag = "0";
        }
        String rateCode = sysParamBiz.getParamValue(SysParamEnum.CHECK_F3_RATE_CODE.getKey());
        if (StringUtils.isBlank(rateCode)) {
            rateCode = "1684";
        }
        if (rateCode.equals(model.getRateCode())) {
            flag = "0";
        } else if (EnumBool.TRUE.value.equals(bar.getUesedFlag())) {
            // Reached only for used, non-F3 barcodes. It needs a counter row for this park.
            TktCheckPark tktCheckPark = tktCheckParkBiz.getByBarIdAndParkId(bar.getBarcode(), zoneId);
            if (tktCheckPark.getLeftCheckNum() > 0) {
                flag = "0";
            } else {
                flag = "2";
            }
        }
        if (EnumBool.TRUE.value.equals(bar.getRefundFlag())) {
            flag = "1";
        }
        // Only enabled barcodes get the "3" and "4" date results. A disabled barcode keeps
        // whatever the earlier checks set.
        if (EnumBool.TRUE.value.equals(bar.getEnabledFlag()) && new Date().before(bar.getBeginTime())) {
            flag = "3";
        }
        if (EnumBool.TRUE.value.equals(bar.getEnabledFlag()) && new Date().after(bar.getEndTime())) {
            flag = "4";
        }
        Date firstDate = new Date(com.belvenix.common.util.DateUtil.getTodayZero());
        Date lastDate = new Date(com.belvenix.common.util.DateUtil.getTodayTwelve());
        // validUseDate receives today's start and end. Any BusinessException from it means today
        // is outside the model's allowed dates.
        try {
            ticketHandler.validUseDate(model.getRateCode(), com.belvenix.common.util.DateUtil.format(firstDate, "yyyy-MM-dd HH:mm:ss"), com.belvenix.common.util.DateUtil.format(lastDate, "yyyy-MM-dd HH:mm:ss"));
        } catch (BusinessException businessException) {
            log.info("=============检票时间限制:{}", businessException.getMessage());
            flag = "3";
        }
        if (EnumBool.TRUE.value.equals(model.getLimitUseTime())) {
            tktLimitUseDateBiz.getLimits(model.getId());
        }
        if ("2".equals(checktype) && SysParamEnum.PICKUP_FLAG_1.getKey().equals(modelPickFlag)) {
            //取票置为6
            flag = "6";
        }
        return flag;
    }

    private List<CheckModelDto> guiderIcCardCheck(Long idcard, String parkCode, Long parkZoneId, TktParkGate gate) {
        log.info("=================导游年卡查票开始,idcard:{}", idcard);
        List<CheckModelDto> dtoList = new ArrayList<>();
        // Guide annual card. A cancelled or locked account, a date outside the card's validity, a
        // park not on the card type's list, or an exhausted daily limit all throw. The success
        // result is a single "NK" entry.
        IcAccinfo icAccinfo = icAccinfoBiz.get(idcard);
        Assert.isNull(icAccinfo, "未查询到该年卡");
        if (IcAccStatusEnum.CANCEL.getKey().equals(icAccinfo.getAccStatus())) {
            log.info("账户已注销，账户：{}", icAccinfo.getIccardNo());
            throw new BusinessException("账户已注销");
        }
        if (IcAccStatusEnum.LOCK.getKey().equals(icAccinfo.getAccStatus())) {
            log.info("账户已锁定，账户：{}", icAccinfo.getIccardNo());
            throw new BusinessException("账户已锁定");
        }
        // Adding one day to the invalid date keeps a card usable through that date. For example,
        // with an invalid date at midnight of day D, scans on D still pass.
        DateTime dateTime = DateUtil.offsetDay(icAccinfo.getInvaliDate(), 1);
        if (icAccinfo.getBeginDate().before(new Date()) && new Date().before(dateTime)) {
            log.info("=================导游年卡查票,icAccinfoId:{}", icAccinfo.getId());
            Long count = icCheckdetailBiz.selectCountByAccId(icAccinfo.getId(), parkZoneId);
            log.info("=============当日使用次数:{}", count);
            IcAcctype icAcctype = icAcctypeBiz.get(icAccinfo.getCardTypeId());
            log.info("=================导游年卡查票,icAcctypeId:{}", icAcctype.getId());
            String checkParkList=icAcctype.getCheckParkList();
            Assert.isBlank(checkParkList,"该年卡无法在此景点使用");
            String[] split = checkParkList.split(",");
            List<String> list = Lists.newArrayList(split);
            Assert.isFalse(list.contains(parkZoneId + ""), "该年卡无法在此景点使用");
            // The card type's daily limit minus today's uses at this park. Example: a limit of 3
            // with 2 uses leaves 1, so entry is allowed. The result admits getUsePeople people.
            Long unUsedAmount = icAcctype.getUseDayLimit() - count;
            log.info("[年卡检票查询]已使用：{} 未使用：{}", count, unUsedAmount);
            if (unUsedAmount > 0L) {
                CheckModelDto dto = new CheckModelDto();
                dto.setId("NK" + icAccinfo.getId().toString());
                dto.setTktModelCode(icAccinfo.getIccardNo());
                dto.setTktModelName("年卡");
                dto.setTicketkindname("年卡");
                dto.setParkcode(parkCode);
                dto.setUseflag("0");
                dto.setBegindate(DateUtil.format(icAccinfo.getBeginDate(), "yyyy-MM-dd HH:mm:ss"));
                dto.setEnddate(DateUtil.format(icAccinfo.getInvaliDate(), "yyyy-MM-dd HH:mm:ss"));
                dto.setSellTime(DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
                dto.setUseTime(DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
                dto.setPrintonly(FaceEnum.普通检票.toString());
                dto.setUsercount(icAcctype.getUsePeople() + "");
                dto.setClienttype("01");
                dtoList.add(dto);
                log.info("[年卡检票查询]返回导游信息证件号码：{}", icAccinfo.getIccardNo());
                return dtoList;
            } else {
                log.info("[年卡检票查询]当日次数已超出每天限制次数");
                throw new BusinessException("[年卡检票查询]当日次数已超出每天限制次数");
            }
        } else {
            log.info("账户开始时间未到或已到期，账户：{}", icAccinfo.getIccardNo());
            throw new BusinessException("账户开始时间未到或已到期");
        }
    }

    /**
     * 导出入园的记录
     *
     * @param parkCode
     * @param gateNo
     * @param clientType
     * @param begCheckDate
     * @param endCheckDate
     * @param currPage
     * @param pageSize
     * @return
     */
    public DataGrid<TktCheckedDtlVo> checkedTicketReport(String parkCode, String gateNo, String clientType, String begCheckDate, String endCheckDate, Integer currPage, Integer pageSize) {
        // Page is built with offset 0 and then moved to currPage. All filters are passed through
        // as given, nulls included.
        if (null != currPage && null != pageSize) {
            Page page = new Page(0, pageSize);
            page.setPage(currPage);
            Params params = Params.create();
            params.add("parkCode", parkCode);
            params.add("gateNo", gateNo);
            params.add("clientType", clientType);
            params.add("begCheckDate", begCheckDate);
            params.add("endCheckDate", endCheckDate);
            return tktCheckedDtlBiz.checkedTicketList(params, page);
        } else {
            throw new BusinessException("分页参数有误！");
        }

    }

    /**
     * 导出未入园的记录
     *
     * @param currPage
     * @param pageSize
     * @return
     */
    public DataGrid<TktTradeBarcodeVo> uncheckedTicketReport(String clientType, String parkCode, String begTradeDate, String endTradeDate, Integer currPage, Integer pageSize) {
        // Same paging rule as checkedTicketReport. The filters select barcodes sold in the
        // trade-date range.
        if (null != currPage && null != pageSize) {
            Page page = new Page(0, pageSize);
            page.setPage(currPage);
            Params params = Params.create();
            params.add("clientType", clientType);
            params.add("parkCode", parkCode);
            params.add("begTradeDate", begTradeDate);
            params.add("endTradeDate", endTradeDate);
            return tktTradeBarcodeBiz.uncheckedTicketList(params, page);
        } else {
            throw new BusinessException("分页参数有误！");
        }

    }

	/**
	 * 计算订单金额
	 * 
	 * @param modelAndMans
	 * @param orderParamsDTO
	 */
	public BigDecimal countOrderSum(List<PreOrderModelAndManDTO> modelAndMans, OrderParamsDTO orderParamsDTO) {
		// Adds price × amount for each line and requires the result to equal the caller's total.
		// compareTo ignores scale: 2 × 50.00 + 30 = 130.00 matches a total of 130.
		BigDecimal sum = new BigDecimal(0);
		for (PreOrderModelAndManDTO modelAndManDTO : modelAndMans) {
			Long modelId = modelAndManDTO.getModelId();
			TktTicketModel tktTicketModel = tktTicketModelBiz.get(modelId);
			if (tktTicketModel == null) {
				throw new BusinessException("票型不存在");
			}
			sum = sum.add(tktTicketModel.getPrice().multiply(new BigDecimal(modelAndManDTO.getAmount())));
		}
		if (sum.compareTo(orderParamsDTO.getTotalSum()) != 0) {
			throw new BusinessException("金额不正确");
		}
		return sum;
	}

	/**
	 * 参数效验：校验实名制
	 */
	public void validParameter(List<PreOrderModelAndManDTO> modelAndMans, OrderParamsDTO orderParamsDTO) {
		// Checks a new order before creation. It requires lines, a seller and a tourist type, plus
		// a distributor id for teams. Real-name entries are built from each line's link men, and
		// every line is then checked against stock, the rules and the real-name settings.
		if (null == modelAndMans || modelAndMans.size() < 1) {
			throw new BusinessException("参数为空");
		}
		if (null == orderParamsDTO.getSellerId()) {
			throw new BusinessException("售票员为空");
		}

		if (null == orderParamsDTO.getTouristType() || "".equals(orderParamsDTO.getTouristType())) {
			throw new BusinessException("游客类型为空");
		}
		if (OrderTeamTypeEnum.TEAM.getKey().equals(orderParamsDTO.getTouristType())
				&& null == orderParamsDTO.getDistributorId()) {
			throw new BusinessException("游客类型为团队，分销商id为必要参数");
		}

		for (PreOrderModelAndManDTO modelAndManDTO : modelAndMans) {
			if (modelAndManDTO.getLinkMans().size() > 0) {
				List<RealNameDTO> realNames = new ArrayList<>();

				for (LinManDTO man : modelAndManDTO.getLinkMans()) {
					RealNameDTO realNameDTO = new RealNameDTO();
					if (man.getIdNo() != null && !"".equals(man.getIdNo())) {
						realNameDTO.setIdNo(man.getIdNo());
					}
					if (man.getLinkMan() != null && !"".equals(man.getLinkMan())) {
						realNameDTO.setName(man.getLinkMan());
					}
					realNames.add(realNameDTO);
				}
				modelAndManDTO.setRealNames(realNames);
			}
		}
		// 实名制关联验证：以第一个票型为准
		PreOrderModelAndManDTO model = modelAndMans.get(0);
		AssertUtil.notNull(model.getModelId(), "渠道码不存在");
		TktTicketModel ticketModel = tktTicketModelBiz.get(model.getModelId());
		if (null == ticketModel) {
			throw new BusinessException("票型不存在！");
		}
		String saleRegIdcard = "";
		if ("1".equals(ticketModel.getCheckRegCert())) {
			saleRegIdcard = BASE_STATUS_TRUE.getKey();
		} else {
			saleRegIdcard = BASE_STATUS_FALSE.getKey();
		}
		Ratecode rate = ratecodeBiz.getByRateCode(ticketModel.getRateCode());
		if (null == rate) {
			throw new BusinessException("价格码不存在!");
		}
		ParkTicket ticket = parkTicketBiz.getByModelCode(rate.getModelCode());
		if (null == ticket) {
			throw new BusinessException("门票不存在");
		}
		if (ticket.getEnabled().equals(BASE_STATUS_FALSE.getKey())) {
			throw new BusinessException(ticket.getModelName() + "门票已下架或已删除!");
		}

		for (PreOrderModelAndManDTO modelAndManDTO : modelAndMans) {

			// When isPresell is not TRUE, each line's dates are reset to today and the model's
			// computed end date, overriding the dates the caller sent.
			if (!BASE_STATUS_TRUE.getKey().equals(orderParamsDTO.getIsPresell())) {
				modelAndManDTO.setBeginDate(DateUtil.format(new Date(), "yyyy-MM-dd"));
				String endDate = this.getEndDateByModelId(modelAndManDTO.getModelId());
				modelAndManDTO.setEndDate(endDate);
			}

			AssertUtil.notNull(modelAndManDTO.getModelId(), "渠道码不存在");
			TktTicketModel tktTicketModel = tktTicketModelBiz.get(modelAndManDTO.getModelId());
			if (null == tktTicketModel) {
				throw new BusinessException("票型不存在！");
			}
			String forSaleRegIdcard = "";
			if ("1".equals(tktTicketModel.getCheckRegCert())) {
				forSaleRegIdcard = BASE_STATUS_TRUE.getKey();
			} else {
				forSaleRegIdcard = BASE_STATUS_FALSE.getKey();
			}
			Ratecode ratecode = ratecodeBiz.getByRateCode(tktTicketModel.getRateCode());
			if (null == ratecode) {
				throw new BusinessException("价格码不存在!");
			}
			
			if (!forSaleRegIdcard.equals(saleRegIdcard)) {
				throw new BusinessException("门票的实名制规则不同,不能同时下单!");
			}
			ParkTicket ticketInfo = parkTicketBiz.getByModelCode(ratecode.getModelCode());
			if (null == ticketInfo) {
				throw new BusinessException("门票不存在");
			}
			if (ticketInfo.getEnabled().equals(BASE_STATUS_FALSE.getKey())) {
				throw new BusinessException(ticketInfo.getModelName() + "门票已下架或已删除!");
			}

			// 库存区分日库存与限量库存
			if ("day".equals(ticketInfo.getStockModel())) {
				// 如果是day则检测每日的剩余库存
				ProductDailyStock stock1 = productDailyStockBiz.getByModelCodeAndDate(ticketInfo.getModelCode(),
						DateUtil.parse(modelAndManDTO.getBeginDate()));
				if (null == stock1) {

					throw new BusinessException(ticketInfo.getModelCode() + "库存类型为日库存,基础票型"
							+ ticketInfo.getModelCode() + "对应的库存不存在");
				} else {
					if (stock1.getLeftNum() < modelAndManDTO.getAmount()) {
						throw new BusinessException(ticketInfo.getModelCode() + "基础票型库存不足,下单数量为:"
								+ modelAndManDTO.getAmount() + ",剩余库存为:" + stock1.getLeftNum());
					}
				}
			} else if ("limit".equals(ticketInfo.getStockModel())) {
				Long stockAmount = ticketInfo.getStockAmount();

				if (stockAmount < modelAndManDTO.getAmount()) {
					throw new BusinessException(ticketInfo.getModelCode() + "库存类型为限量库存，库存不足,下单数量为:"
							+ modelAndManDTO.getAmount() + ",剩余库存为:" + stockAmount);
				}
			}

			// 检测价格码的日库存
			if (!"unlimt".equals(ticketInfo.getStockModel())) {
				ProductDailyStock dailyStock = productDailyStockBiz.getByRateCodeAndDate(ratecode.getRateCode(),
						DateUtil.parse(modelAndManDTO.getBeginDate()));
				if (null == dailyStock) {
					throw new BusinessException(ratecode.getName() + "库存不存在");
				} else {
					if (dailyStock.getLeftNum() < modelAndManDTO.getAmount()) {
						throw new BusinessException(ratecode.getName() + "价格码库存不足,下单数量为:"
								+ modelAndManDTO.getAmount() + ",剩余库存为:" + dailyStock.getLeftNum());
					}

				}
			}

			// The amount is checked only after the stock checks, so a zero or negative amount
			// passes those comparisons first.
			if (modelAndManDTO.getAmount() <= 0L) {
				throw new BusinessException("数量错误");
			}
			LinManDTO linManDTO = new LinManDTO();

			if (modelAndManDTO.getLinkMans().size() > 0) {
				linManDTO = modelAndManDTO.getLinkMans().get(0);
			}
			// 检测规则
			RuleCheck buyRule = ruleCheckSetter(linManDTO, modelAndManDTO.getBeginDate(), modelAndManDTO.getAmount(),
					ratecode, ratecode.getRuleBuyCode());
			// 实名制校验
			if (isRealName(ratecode)) {
				// Real-name lines must be one ticket per person. The number of real names must
				// equal the amount: 3 tickets need 3 link men.
				if (ModelTypeEnum.MORE.getKey().equals(modelAndManDTO.getPrintType())) {
					throw new BusinessException(tktTicketModel.getRateName() + "票型为实名制,不能为多人一票");
				}
				// 校验联系人个数和购买数量是否一致
				if (modelAndManDTO.getLinkMans().size() < 1) {
					throw new BusinessException(tktTicketModel.getRateName() + "票型为实名制票,联系人信息却为空");
				}

				if (modelAndManDTO.getAmount().longValue() != modelAndManDTO.getRealNames().size()) {
					throw new BusinessException(tktTicketModel.getRateName() + "票型数量和联系人信息不符");
				}
				List<RealNameDTO> realNameDTOS = modelAndManDTO.getRealNames();
				if (CollectionUtil.isEmpty(realNameDTOS)) {
					throw new BusinessException(tktTicketModel.getRateName() + "实名制信息有误");
				}
				StringBuilder sb = new StringBuilder();
				for (RealNameDTO realNameDTO : realNameDTOS) {
					sb.append(realNameDTO.getIdNo());
					sb.append(",");
				}
				// ID numbers are joined with commas and the trailing comma dropped. For example,
				// "A,B," becomes "A,B". The buy rule is then rebuilt from the first link man and
				// carries these numbers.
				String idnos = sb.substring(0, sb.length() - 1);
				linManDTO = modelAndManDTO.getLinkMans().get(0);
				this.validateBuyer(modelAndManDTO.getLinkMans().get(0));
				buyRule = this.ruleCheckSetter(linManDTO, modelAndManDTO.getBeginDate(), modelAndManDTO.getAmount(),
						ratecode, ratecode.getRuleBuyCode());
				buyRule.setRealNameidcards(idnos);
			}
			// 规则检测
			RuleBuy ruleProductDTO = ruleProductBiz.checkRule(buyRule);
			if (null != ratecode) {
				// 删除和下架的判断
				if (StringUtils.equals(ratecode.getDeleted(), BASE_STATUS_TRUE.getKey())
						|| StringUtils.equals(ratecode.getStatus(), BASE_STATUS_FALSE.getKey())) {
					throw new BusinessException(ratecode.getName() + "渠道码已删除或已下架！");
				}
			}
		}
	}

	/**
	 * 根据票型获取某一天的有效日期最大值
	 * 
	 * @param modelId
	 * @return
	 */
	public String getEndDateByModelId(Long modelId) {
		// End of validity for a ticket bought today. Without a use-date limit it is today plus
		// (validDays − 1) days at 23:59:59; 3 valid days bought on the 10th end on the 12th. With
		// a limit, today must fall inside a limit range and the end is today at 23:59:59.
		TktTicketModel tktTicketModel = tktTicketModelBiz.get(modelId);
		if (null == tktTicketModel) {
			throw new BusinessException("票型不存在");
		}

		// A missing or non-positive validDays counts as 1, which means today only.
		Long validDays = 1L;
		if (null != tktTicketModel.getValidDays() && tktTicketModel.getValidDays() > 0) {
			validDays = tktTicketModel.getValidDays();
		}

		String limitUseTime = "";

		if (null != tktTicketModel.getLimitUseTime() && !"".equals(tktTicketModel.getLimitUseTime())) {
			limitUseTime = tktTicketModel.getLimitUseTime();
		} else {
			limitUseTime = ENABLED_NO.getKey();
		}

		String end = " 23:59:59", endTime = "";

		// 如果不限制使用日期就取有效天数
		if (ENABLED_NO.getKey().equals(limitUseTime)) {
			DateTime offsetDay = DateUtil.offsetDay(new Date(), validDays.intValue() - 1);
			String format = DateUtil.format(offsetDay, "yyyy-MM-dd");

			endTime = format + end;
		} else {
			String format = DateUtil.format(new Date(), "yyyy-MM-dd");
			DateTime date = DateUtil.parse(format, "yyyy-MM-dd");
			TktLimitUseDate tktLimitUseDate = new TktLimitUseDate();
			tktLimitUseDate.setTicketId(tktTicketModel.getId());
			tktLimitUseDate.setStartDate(date);
			tktLimitUseDate.setEndDate(date);
			List<TktLimitUseDate> useDateList = tktLimitUseDateBiz.listUserDate(tktLimitUseDate);
			if (null != useDateList && useDateList.size() > 0) {
				endTime = format + end;
			} else {
				throw new BusinessException("抱歉," + tktTicketModel.getRateName() + "不在限制时间范围内");
			}
		}
		return endTime;
	}

    public DataGrid<TktWebOrderInfoVo> getTktOrder(String orderNo,String idCardNo, String checkCode, String phone, Integer currPage, Integer pageSize) {
        // Only one filter is used, in priority order: order number, then ID card, then phone, then check code.
        if (StrUtil.isEmpty(idCardNo) && StrUtil.isEmpty(orderNo) && StrUtil.isEmpty(checkCode) && StrUtil.isEmpty(phone)) {
            // At least one filter and both paging values are required. A B-kind order in the
            // results throws for the whole query, even after other rows have been added.
            throw new BusinessException("查询条件不能为空！");
        }
        if ((null == currPage || null == pageSize)) {
            throw new BusinessException("分页参数有误！");
        }
        Page page = new Page(0, pageSize);
        page.setPage(currPage);
        DataGrid<TktWebOrderInfoVo> dg = new DataGrid();
        List<TktWebOrderInfoVo> list = new ArrayList<>();
        if (!StrUtil.isEmpty(orderNo)) {
            Params params = Params.create();
            params.add("orderNo", orderNo);
            DataGrid<OrderInfo> temp = orderInfoBiz.getOrderByParams(params, page);
            if (temp == null || temp.getRows().size() == 0) {
                throw new BusinessException("未找到订单：" + orderNo);
            }
            BeanUtils.copyProperties(temp, dg);

            for (OrderInfo order : temp.getRows()) {
                order.setIsFree(backIsFree(order));
                list.add(createModelsOrder(order));
                log.info("============================查到票种==============================={}",order.getTicketKind());
                if (order.getTicketKind().equals(TicketKindEnum.B_KIND.getKey())) {
                    throw new BusinessException("您购买的票不支持取票，请携带购票证件直接检票参观");
                }
            }

            dg.setRows(list);
        } else if (!StrUtil.isEmpty(idCardNo)) { //实名制单
            Params params = Params.create();
            params.add("linkIdcard", idCardNo);
            DataGrid<OrderInfo> temp = orderInfoBiz.getOrderByParams(params, page);
            // When no order matches the ID number as link man, the same params, with idCardNo
            // added, are retried through getOrderByNoRealName.
            if (temp.getRows().size() == 0 || temp.getRows() == null) { //零散人员未关联用户
                params.add("idCardNo", idCardNo);
                temp = orderInfoBiz.getOrderByNoRealName(params, page);
            }
            BeanUtils.copyProperties(temp, dg);
            for (OrderInfo order : temp.getRows()) {
                order.setIsFree(backIsFree(order));
                list.add(createModelsOrder(order));
                if (order.getTicketKind().equals(TicketKindEnum.B_KIND.getKey())) {
                    throw new BusinessException("您购买的票不支持取票，请携带购票证件直接检票参观");
                }
            }
            dg.setRows(list);
        } else if (!StrUtil.isEmpty(phone)) {
            Params params = Params.create();
            params.add("linkMobile", phone);
            DataGrid<OrderInfo> temp = orderInfoBiz.getOrderByParams(params, page);
            BeanUtils.copyProperties(temp, dg);
            for (OrderInfo order : temp.getRows()) {
                order.setIsFree(backIsFree(order));

                list.add(createModelsOrder(order));
                if (order.getTicketKind().equals(TicketKindEnum.B_KIND.getKey())) {
                    throw new BusinessException("您购买的票不支持取票，请携带购票证件直接检票参观");
                }
            }
            dg.setRows(list);
        } else if (!StrUtil.isEmpty(checkCode)) {
            Params params = Params.create();
            params.add("checkNo", checkCode);
            DataGrid<OrderInfo> temp = orderInfoBiz.getOrderByParams(params, page);
            BeanUtils.copyProperties(temp, dg);
            for (OrderInfo order : temp.getRows()) {
                order.setIsFree(backIsFree(order));
                list.add(createModelsOrder(order));
                if (order.getTicketKind().equals(TicketKindEnum.B_KIND.getKey())) {
                    throw new BusinessException("您购买的票不支持取票，请携带购票证件直接检票参观");
                }
            }
            dg.setRows(list);
        }
        return dg;
    }

    /**
     * "0" for paid tourist orders, paid agent orders and employee orders. VIP orders keep their
     * own isFree. Everything else is "1". Pay status is compared against the PAID value, not its
     * key.
     */
    private String backIsFree(OrderInfo order) {
        String isFree = "1";
        if(OrderAccountTypeEnum.TOURIST.getKey().equals(order.getAccountType())
                && PayStatusEnum.PAID.getValue().equals(order.getPayStatus())){
            isFree="0";
        } else if(OrderAccountTypeEnum.AGENT.getKey().equals(order.getAccountType())){ //如果是分销用户，则判断订单是否支付成功
            if(PayStatusEnum.PAID.getValue().equals(order.getPayStatus())){
                isFree="0";
            } else {
                isFree="1";
            }
        } else if(OrderAccountTypeEnum.VIP.getKey().equals(order.getAccountType())){
            isFree = order.getIsFree();
        } else if(OrderAccountTypeEnum.EMPLOY.getKey().equals(order.getAccountType())){
            isFree="0";
        }
        return isFree;
    }

    /**
     * 自助机取票：按证件号或手机号查询订单明细
     */
    public DataGrid<OrderDetailModelVo> getMachineTktOrder(String idCardNo, String phone,Long sellerId, Integer currPage, Integer pageSize) {
        // Self-service pickup lookup by ID number or phone, limited to the given seller. When
        // neither filter is set the result is an empty DataGrid.
        if (StrUtil.isEmpty(idCardNo) && StrUtil.isEmpty(phone)) {
            throw new BusinessException("查询条件不能为空！");
        }
        if ((null == currPage || null == pageSize)) {
            throw new BusinessException("分页参数有误！");
        }
        Page page = new Page(0, pageSize);
        page.setPage(currPage);
        DataGrid<OrderDetailModelVo> dg = new DataGrid();
        List<OrderDetailModelVo> list = new ArrayList<>();
        if (!StrUtil.isEmpty(idCardNo)) {
            Params params = Params.create();
            params.add("idcardNo", idCardNo);
            params.add("sellerId",sellerId);
            dg = orderDetailModelBiz.getMachineOrderByParams(params, page);
        } else if (!StrUtil.isEmpty(phone)) {
            Params params = Params.create();
            params.add("phone", phone);
            params.add("sellerId",sellerId);
            dg = orderDetailModelBiz.getMachineOrderByParams(params, page);
        }
        String param = sysParamBiz.getParamValue(SysParamEnum.TZP_IS_FOR_MACHINE.getKey());
        // When TZP_IS_FOR_MACHINE is FALSE, any row with the special-ticket model code refuses the
        // whole lookup.
        if(SysParamEnum.BASE_STATUS_FALSE.getKey().equals(param)){
            String tzTicketCode = sysParamBiz.getParamValue(SysParamEnum.TZ_TICKET_CODE.getKey());
            if(null!=dg && null!=dg.getRows()){
                List<OrderDetailModelVo> detailModelVos = dg.getRows();
                for(OrderDetailModelVo detailModelVo:detailModelVos){
                    String modelCode = detailModelVo.getModelCode();
                    log.info("当前取票票型编码{},特种票票型编码{}",modelCode,tzTicketCode);
                    if(tzTicketCode.equals(modelCode))
                        throw new BusinessException("特种优惠票目前无法在自助机取票,请前往窗口咨询办理!");
                }
            }
        }
        if(null!=dg.getRows()&& dg.getRows().size()>0){
            // Only the first row's ticket kind is checked. It is compared with the B kind's value,
            // where getTktOrder compares the order's kind with the key.
            String ticketKind = dg.getRows().get(0).getTicketKind();
            if (TxtUtil.isEmpty(ticketKind)){
                throw new BusinessException("未知的票种,请前往窗口咨询办理!");
            }
            log.info("当前票种为{}",ticketKind);
            if(ticketKind.equals(TicketKindEnum.B_KIND.getValue())){
                throw new BusinessException("您购买的票不支持取票，请携带购票证件直接检票参观");
            }
        }
        return dg;
    }

        //验证发票信息
        public void validInvoice(List<PreOrderModelAndManDTO> modelAndMans, OrderParamsDTO orderParamsDTO){
                // The POS gives the park and the seller gives the corporation. Together with the
                // invoice prefix they locate the seller's stock, and the first invoice number must
                // be an unused bill held by this seller.
                TktPos tktPos = tktPosBiz.getPosByCode(orderParamsDTO.getPosCode());
                Long sellerId = orderParamsDTO.getSellerId();
                UserInfo userInfo = userInfoBiz.get(sellerId);
                TktStoStockCount stockCount = tktStoStockCountBiz.getStockCount(userInfo.getCorpCode(),tktPos.getParkId(),orderParamsDTO.getInvoiceprefix());
                if(null == stockCount){
                        throw new BusinessException("该售票员没有分配发票");
                }
                if(stockCount.getLeftCount()<1) {
                        throw new BusinessException("发票剩余数量不足");
                }

                TktStoBillDtl tktStoBillDtl   = tktStoBillDtlBiz.getWindowInvoice(userInfo.getCorpCode(),String.valueOf(orderParamsDTO.getSellerId()),orderParamsDTO.getInvoiceprefix(),orderParamsDTO.getFirstInvoice());
                if(null == tktStoBillDtl) throw new BusinessException("发票:"+orderParamsDTO.getInvoiceprefix()+orderParamsDTO.getFirstInvoice()+"不在售票员库存中");
                if(!EnumTicketStatus.UNUSE.value().equals(String.valueOf(tktStoBillDtl.getTicketStatus()))){
                   throw new BusinessException("该发票已销售或已作者废");
                }

                Long invoAmount =0L;
                for(PreOrderModelAndManDTO modelAndManDTO :modelAndMans){
                        Long amount = 0L ;
                        // Print type ONE uses one invoice per ticket, and any other print type
                        // uses one per line. For example, a ONE line of 3 plus a MORE line of 5
                        // needs 4 invoices.
                        if(ModelTypeEnum.ONE.getKey().equals(modelAndManDTO.getPrintType())){//散票
                                amount = modelAndManDTO.getAmount();
                        }else{
                                amount = 1L;//连票算一张
                        }
                        invoAmount += amount;
                }

                if (invoAmount> stockCount.getLeftCount()) {
                        throw new BusinessException("该笔订单需要"+invoAmount+"张发票,但是目前剩余"+stockCount.getLeftCount()+"张发票");
                }
        }

    /**
     * 验证购票人个人信息
     */
    public void validateBuyer(LinManDTO linManDTO) {
        String mobile = linManDTO.getTelephone();
        String name = linManDTO.getLinkMan();
        if (StringUtils.isBlank(mobile)) {
            throw new BusinessException("联系人电话不能为空！");
        }
        if (StringUtils.isBlank(name)) {
            throw new BusinessException("联系人名称不能为空！");
        }
        // Blank checks run first, then format checks through StringUtil.isMobileNO and isName.
        if (!StringUtil.isMobileNO(mobile)) {
            throw new BusinessException("联系人电话不合法！");
        }
        if (!StringUtil.isName(name)) {
            throw new BusinessException("联系人名称不合法！");
        }
    }

    public Boolean isRealName(Ratecode rateCode){
        // Real-name applies only to park-type rate codes whose model has checkRegCert "1". The
        // comparison goes through the literal "T" and BASE_STATUS_TRUE.
        if(rateCode.getModelType().equals(ProductEnum.Primary.PARK.getValue())){
            TktTicketModel model = tktTicketModelBiz.getByRateCode(rateCode.getRateCode());
            String saleRegIdcard="";
            if("1".equals(model.getCheckRegCert())){
                saleRegIdcard="T";
            } else {
                saleRegIdcard="F";
            }
            if(saleRegIdcard.equals(SysParamEnum.BASE_STATUS_TRUE.getKey()))
                return true;
        }
        return false;
    }

    /**
     * 组装规则校验参数
     */
    public RuleCheck ruleCheckSetter(LinManDTO linManDTO, String travelDate, Long buyAmount, Ratecode ratecode, String ruleCode) {
        // Packs the rule-check input. The travel date string is parsed by DateUtil.parse, and the
        // amount is cut to an int.
        RuleCheck ruleCheck = new RuleCheck();
        ruleCheck.setRateCode(ratecode.getRateCode());
        ruleCheck.setRuleCode(ruleCode);
        ruleCheck.setAmount(buyAmount.intValue());
        ruleCheck.setMobile(linManDTO.getTelephone());
        ruleCheck.setIdcard(linManDTO.getIdNo());
        ruleCheck.setTravelDate(DateUtil.parse(travelDate));
        ruleCheck.setRateName(ratecode.getName());
        return ruleCheck;
    }

    /**
     * 窗口售票验证发票
     */
    public void validWindowInvoice(Long sellerId,int amount) {
        // Asks for `amount` invoices for the seller and refuses when fewer come back.
        List<TktStoBillDtl> stos = tktStoBillDtlBiz.getStosBySell(sellerId,(long)amount);
        if(null == stos || stos.size()<1){
                throw new BusinessException("发票不足,请激活发票后重试");
        }
        if (stos.size() < amount) {
            throw new BusinessException("该笔订单需要"+amount+"张发票,但是目前剩余"+stos.size()+"张发票");
        }
    }

    /**
     * 复检未检票的检票记录
     */
    public void reCheckTicket() {
        // Replays today's status logs that are still unchecked, from midnight to now, through
        // handleTlvCheck with a null wtFlag. The calls go through this rather than the Spring
        // proxy, so handleTlvCheck's @Transactional does not apply to them. An exception from one
        // log also stops the forEach for the remaining ones.
        Example example = new Example(TktCheckStatusLog.class);
        Example.Criteria criteria = example.createCriteria();
        criteria.andEqualTo("checkStatus",CheckStatusEnum.CHECK_STATUS_NO.getKey());
        criteria.andGreaterThanOrEqualTo("createTime",new Date(com.belvenix.common.util.DateUtil.getTodayZero()));
        criteria.andLessThan("createTime",new Date());
        List<TktCheckStatusLog> list = tktCheckStatusLogBiz.selectByExample(example);
        if(null != list&&list.size()>0){
            log.info("=========查询到未检票数量,count:{}",list.size());
            list.stream().forEach(checkTicket -> {
                this.handleTlvCheck(checkTicket.getCheckNo(),checkTicket.getBarId(),checkTicket.getParkCode(),checkTicket.getCheckType(),checkTicket.getGateNo(),checkTicket.getGateIp(),null);
            });
        }else{
            log.info("=========查询到未检票数量,count:{},结束复检",0);
        }

    }

    public void confirmFace(String barCode, String parkCode,String gateNo,String recordNum,String faceFlowNum){
    	TktParkZone parkZone = tktParkZoneBiz.getByCode(parkCode);
    	Assert.isNull(parkZone, "未查询到该景区");
    	// Web codes count bindings in their own face-info row: the first confirmation creates it
    	// with 1, and each later one adds 1. This count is what buildWtCheckModelDto and
    	// checkAllByCheckNo compare with the order's face need.
    	if(barCode.startsWith("WT")){//网销票确认入脸
    		TktWebFaceInfo tktWebFaceInfo = tktWebFaceInfoBiz.getByCheckNo(barCode);
    		if(tktWebFaceInfo == null){
            	TktWebFaceInfo newTktWebFaceInfo = new TktWebFaceInfo();
                     newTktWebFaceInfo.setCheckNo(barCode);
                     newTktWebFaceInfo.setIsBindFace(SysParamEnum.BASE_STATUS_TRUE.getKey());
                     newTktWebFaceInfo.setBindedNum(1L);
                     tktWebFaceInfoBiz.save(newTktWebFaceInfo);
            }else{
            	tktWebFaceInfo.setBindedNum(tktWebFaceInfo.getBindedNum()+1);
            	tktWebFaceInfoBiz.update(tktWebFaceInfo);
            }
            return;
        }
    	// Staff are marked bound on their account. No count is kept, so checkEmployee switches to
    	// compare from then on.
    	UserDetail userDetail = userDetailBiz.getByCerNo(barCode);
    	if(userDetail != null){
    		UserInfo userInfo = userInfoBiz.get(userDetail.getId());
            userInfo.setIsBindFace(SysParamEnum.BASE_STATUS_TRUE.getKey());
            userInfoBiz.update(userInfo);
            return;
        }
    	TktIdentityType tktIdentityType = null;
    	// A recordNum of "WT" plus a barcode id finds the identity by that barcode and the scanned
    	// number. Otherwise the first unbound identity for the scanned number is used.
    	if(StringUtils.isNotBlank(recordNum) && recordNum.startsWith("WT")){
            recordNum = recordNum.substring(2,recordNum.length());
    		TktTradeBarcode tktTradeBarcode = tktTradeBarcodeBiz.get(Long.parseLong(recordNum));
    		log.info("电商身份证确认录入人脸=========={}",recordNum);
    		tktIdentityType = tktIdentityTypeBiz.getByBarCode(tktTradeBarcode.getBarcode(), barCode);
    	}else{
    		log.info("普通条码或者电商码确认录入人脸=========={}",recordNum);
    		tktIdentityType = tktIdentityTypeBiz.getByCheckNoNotBind(barCode);
    	}
        Assert.isNull(tktIdentityType, "身份特征信息不存在");
        tktIdentityType.setIsBindFace(SysParamEnum.BASE_STATUS_TRUE.getKey());
        // bindFaceNum starts at 1 and grows by one per confirmation. buildCheckModelDto compares
        // it with the required count.
        tktIdentityType.setBindFaceNum(tktIdentityType.getBindFaceNum()==null?1:tktIdentityType.getBindFaceNum()+1);
        tktIdentityTypeBiz.update(tktIdentityType);
        log.info("========人脸录入成功确认结束=========");
    }

    /**
     * 查询景区及入园订票信息(新增手机号查询)getTktOrderV2
     * @param orderNo
     * @param idCardNo
     * @param currPage
     * @param pageSize
     * @return
     */
    public DataGrid<TktWebOrderInfoVo> getTktOrderV2(String orderNo, String idCardNo,String checkCode,String phone, Integer currPage, Integer pageSize,String auxiliaryCode) {
        // Adds an auxiliary code filter to getTktOrder. Every branch throws when nothing is found.
        // The ID-number branch tries getOrderByNoRealName first and the link-man ID second, the
        // reverse of getTktOrder.
        if (StrUtil.isEmpty(idCardNo) && StrUtil.isEmpty(orderNo) && StrUtil.isEmpty(checkCode) && StrUtil.isEmpty(phone) && StrUtil.isEmpty(auxiliaryCode) ) {
            throw new BusinessException("查询条件不能为空！");
        }
        if (null == currPage || null == pageSize) {
            throw new BusinessException("分页参数有误！");
        }
        Page page = new Page(0, pageSize);
        page.setPage(currPage);
        DataGrid<TktWebOrderInfoVo> dg = new DataGrid<TktWebOrderInfoVo>();
        List<TktWebOrderInfoVo> list = new ArrayList<TktWebOrderInfoVo>();
        if (!StrUtil.isEmpty(orderNo)) {
            Params params = Params.create();
            params.add("orderNo", orderNo);
            DataGrid<OrderInfo> temp = orderInfoBiz.getOrderByParams(params, page);
            if (temp == null || temp.getRows().size() == 0) {
                throw new BusinessException("未找到订单：" + orderNo);
            }
            BeanUtils.copyProperties(temp, dg);
            for (OrderInfo order : temp.getRows()) {
            	order.setIsFree(backIsFree(order));
                list.add(createModelsOrderV2(order));
                log.info("============================查到票种==============================={}",order.getTicketKind());
                if(order.getTicketKind().equals(TicketKindEnum.B_KIND.getKey())){
                	throw new BusinessException("您购买的票不支持取票，请携带购票证件直接检票参观");
                }
            }
            dg.setRows(list);
        } else if (!StrUtil.isEmpty(idCardNo)){
            Params params = Params.create();
            params.add("idCardNo", idCardNo);
            DataGrid<OrderInfo> temp = orderInfoBiz.getOrderByNoRealName(params, page);
            if (temp.getRows().size() == 0 || temp.getRows() == null) {
                params.add("linkIdcard", idCardNo);
                temp = orderInfoBiz.getOrderByParams(params, page);
            }
            if (temp == null || temp.getRows().size() == 0) {
                throw new BusinessException("该身份证下没有获取到订单信息：" + idCardNo);
            }
            BeanUtils.copyProperties(temp, dg);
            for (OrderInfo order : temp.getRows()) {
            	order.setIsFree(backIsFree(order));
                list.add(createModelsOrderV2(order));
                if(order.getTicketKind().equals(TicketKindEnum.B_KIND.getKey())){
                	throw new BusinessException("您购买的票不支持取票，请携带购票证件直接检票参观");
                }
            }
            dg.setRows(list);
        }else if (!StrUtil.isEmpty(phone)){
            Params params = Params.create();
            params.add("linkMobile", phone);
            DataGrid<OrderInfo> temp = orderInfoBiz.getOrderByParams(params, page);
            if (temp == null || temp.getRows().size() == 0) {
                throw new BusinessException("未找到相关订单：" + phone);
            }
            BeanUtils.copyProperties(temp, dg);
            for (OrderInfo order : temp.getRows()) {
            	order.setIsFree(backIsFree(order));
                list.add(createModelsOrderV2(order));
                if(order.getTicketKind().equals(TicketKindEnum.B_KIND.getKey())){
                	throw new BusinessException("您购买的票不支持取票，请携带购票证件直接检票参观");
                }
            }
            dg.setRows(list);
        } else if (!StrUtil.isEmpty(checkCode)){
            Params params = Params.create();
            params.add("checkNo", checkCode);
            DataGrid<OrderInfo> temp = orderInfoBiz.getOrderByParams(params, page);
            if (temp == null || temp.getRows().size() == 0) {
                throw new BusinessException("未找到相关订单：" + checkCode);
            }
            BeanUtils.copyProperties(temp, dg);
            for (OrderInfo order : temp.getRows()) {
            	order.setIsFree(backIsFree(order));
            	list.add(createModelsOrderV2(order));
            	if(order.getTicketKind().equals(TicketKindEnum.B_KIND.getKey())){
            		throw new BusinessException("您购买的票不支持取票，请携带购票证件直接检票参观");
                }
            }
            dg.setRows(list);
        } else if (!StrUtil.isEmpty(auxiliaryCode)){
       	 Params params = Params.create();
            params.add("auxiliaryCode", auxiliaryCode);
            DataGrid<OrderInfo> temp = orderInfoBiz.getOrderByParams(params, page);
            if (temp == null || temp.getRows().size() == 0) {
                throw new BusinessException("未找到相关订单：" + auxiliaryCode);
            }
            BeanUtils.copyProperties(temp, dg);
            for (OrderInfo order : temp.getRows()) {
           	 order.setIsFree(backIsFree(order));
                list.add(createModelsOrderV2(order));
                //B种票只支持窗口取票
                if(order.getTicketKind().equals(TicketKindEnum.B_KIND.getKey())){
                	throw new BusinessException("您购买的票不支持取票，请携带购票证件直接检票参观");
                }
            }
            dg.setRows(list);
       }
        return dg;
    }

    /**
     * Pickup view with one line per linked person. Details with check status 2 or nothing left are
     * skipped. A detail without linked persons shows as one line of its own.
     */
    private TktWebOrderInfoVo createModelsOrderV2(OrderInfo orderInfo) {
        TktWebOrderInfoVo order = new TktWebOrderInfoVo();
        BeanUtils.copyProperties(orderInfo, order);
        List<GetTicketsDetailVo> list = new ArrayList<GetTicketsDetailVo>();
        GetTicketsDetailVo m;
        //查询当前入园订单下所有取票信息
        List<OrderDetail> orderDetails = orderDetailBiz.listByOrderNo(orderInfo.getOrderNo());
        
        List<TktIdentityTypeInfoVo> identityTypeInfo = tktIdentityTypeBiz.getIdentityTypeInfo(orderInfo.getId());
        order.setIdentityTypeInfo(identityTypeInfo);
        
        for (OrderDetail d : orderDetails) {
            //过滤作废的取票详情和全部验完的
            if (d.getCheckStatus().equals(2)||d.getLeftAmount().longValue() ==0 ) {
                continue;
            }
            //查询取票详情下挂的取票人
            List<OrderDetailModel> detailsByParam = orderDetailModelBiz.getByOrdernoOrderDetailId(orderInfo.getOrderNo(),d.getId());
            if (detailsByParam.size() != 0) {
                for (OrderDetailModel orderDetailModel : detailsByParam) {
                	if(orderDetailModel == null){
                		continue;
                	}
                	TktTicketModel byRateCode = tktTicketModelBiz.getByParkTicket(orderDetailModel.getModelCode());
                	// takeRegFace is overwritten for each line, so the order ends with the value
                	// from the last line processed.
                	order.setTakeRegFace(byRateCode == null ? null : byRateCode.getTakeRegFace());
                    m = GetTicketsDetailVo(d, orderInfo);
                   
                    if(null != byRateCode){
                    	//打印模板
                    	m.setSkPrintModelId(byRateCode.getSinglePrintModelId());
                    	m.setDsPrintModelId(byRateCode.getElectricityPrintModelId());
                    	// printModelType is parsed as a number. Non-numeric text throws
                    	// NumberFormatException.
                    	m.setJddPrintModelId(Long.parseLong(byRateCode.getPrintModelType()));
                    	m.setTdPrintModelId(byRateCode.getTeamPrintModelId());
                    }
                    m.setLinkMan(orderDetailModel.getLinkMan());
                    m.setMainIdcard(orderDetailModel.getMainIdcard());
                    m.setMainIdcardType(orderDetailModel.getMainIdcardType());
                    m.setMainIdcardTypeName(CardTypeEnum.getValue(orderDetailModel.getMainIdcardType()));
                    if(RealNameCheckedTypeEnum.CHECKED_0.getKey().equals(orderDetailModel.getChecked())){
                    	m.setCheckedName(RealNameCheckedTypeEnum.CHECKED_0.getValue());
                    }else if(RealNameCheckedTypeEnum.CHECKED_1.getKey().equals(orderDetailModel.getChecked())){
                    	m.setCheckedName(RealNameCheckedTypeEnum.CHECKED_1.getValue());
                    }else if(RealNameCheckedTypeEnum.CHECKED_2.getKey().equals(orderDetailModel.getChecked())){
                    	m.setCheckedName(RealNameCheckedTypeEnum.CHECKED_2.getValue());
                    }
                    m.setChecked(orderDetailModel.getChecked());
                    //票型、价格换成单个取票人的，而非套票内票价
                    // 如果是代理商渠道，就不展示对应的票型信息
                    if(!OrderAccountTypeEnum.AGENT.getKey().equals(orderInfo.getAccountType())){
	                    m.setPrice(orderDetailModel.getPrice());
	                    m.setModelName(orderDetailModel.getModelName());
	                    m.setModelCode(orderDetailModel.getModelCode());
	                    m.setExplainSum(orderDetailModel.getExplainSum());
                    }
                    //散客查包含身份证
                    if(OrderAccountTypeEnum.TOURIST.getKey().equals(orderInfo.getAccountType())){
                    	m.setIdcardNo(orderDetailModel.getIdcardNo());
                    	m.setIdcardType(orderDetailModel.getIdcardType());
                        m.setIdcardTypeName(CardTypeEnum.getValue(orderDetailModel.getIdcardType()));
                    }
                    //单个取票人的取票数量
                    m.setAmount(1L);
                    m.setCheckAmount(0L);
                    m.setLeftAmount(1L);

                    list.add(m);
                }
            } else {
            	TktTicketModel byRateCode = tktTicketModelBiz.getByParkTicket(d.getModelCode());
            	order.setTakeRegFace(byRateCode == null ? null : byRateCode.getTakeRegFace());
                   m = GetTicketsDetailVo(d, orderInfo);
                   list.add(m);
            }

        }
        order.setTicketKindView(TicketKindEnum.getValue(order.getTicketKind()));
        order.setLangTypeView(LangTypeEnum.getValue(order.getLangType()));
        order.setLinkModel(list);
        order.setAccountTypeName(OrderAccountTypeEnum.getValue(order.getAccountType()));
        order.setStartTime(orderInfo.getStartTime());

        //获取订单下的所有取票信息，累计剩余数量
        List<OrderDetail> details = orderDetailBiz.listByOrderNo(order.getOrderNo());
        Long orderLeftAmt = 0L;
        for(OrderDetail d : details){
            orderLeftAmt +=d.getLeftAmount();
        }
        order.setAmount(orderLeftAmt);

        return order;
    }

    /**
     * Maps one order detail to a pickup line. Model name and prices come from the model found by
     * the detail's model code used as a rate code.
     */
    public GetTicketsDetailVo GetTicketsDetailVo(OrderDetail d,OrderInfo orderInfo) {
        GetTicketsDetailVo m = new GetTicketsDetailVo();
        m.setTicketKind(XTicketKindEnum.getValue(d.getTicketKind()));
        m.setTicketClass(TicketClassEnum.getValue(d.getTicketClass()));
        m.setAmount(d.getAmount());
        m.setCheckAmount(d.getCheckAmount());
        m.setRefundAmount(d.getRefundAmount());
        m.setLeftAmount(d.getLeftAmount());
        m.setOrderSum(d.getOrderSum());
        m.setPaySum(d.getPaySum());
        m.setId(d.getId());
        m.setCheckStatus(d.getCheckStatus());
        m.setPrintType(d.getPrintType());
        m.setModelCode(d.getModelCode());
        m.setPrintFlag(PrintFlagEnum.getValue(d.getPrintFlag()));
        TktTicketModel ticket = tktTicketModelBiz.getByRateCode(m.getModelCode());
        m.setModelName(ticket.getRateName());
        m.setPrice(ticket.getPrice());
        m.setPriceShow(ticket.getPriceShow());
        //设置详情入园日期
        m.setStartTime(d.getStartDate());
        m.setEndTime(d.getEndDate());

        //判断当前详情数据是否能用于当前是否能够打印入园取票凭证
        Date date = new Date();
        // Outside the detail's date range the line cannot be taken, and strictly inside it can. A
        // time exactly on a boundary leaves isGetTicket unset.
        if(d.getStartDate().getTime() > date.getTime() || d.getEndDate().getTime() < date.getTime()){
            m.setIsGetTicket(SysParamEnum.AAVAILABLE_STATE_F.getKey());
        }else if(d.getStartDate().getTime() < date.getTime() && d.getEndDate().getTime() > date.getTime()){
            m.setIsGetTicket(SysParamEnum.AVAILABLE_STATE_T.getKey());
        }

        return m;
    }

	public EastWestSearchTicketVO getTicketInfo(EastWestSearchTicketDto eastWestSearchTicketDto) {
		// checkCount is 0 unless the barcode exists and its model is marked for interflow. In that
		// case it becomes the barcode's user count, together with the order number, team type and
		// buyer name.
		EastWestSearchTicketVO eastWestSearchTicketVO = new EastWestSearchTicketVO();
		String barCode = eastWestSearchTicketDto.getBarCode();
		eastWestSearchTicketVO.setCheckCount(0L);
		if(StringUtils.isNotBlank(barCode)){
			TktTradeBarcode barTrade = tktTradeBarcodeBiz.getByBarcode(eastWestSearchTicketDto.getBarCode());
			if(barTrade != null){
				TktTicketModel tktTicketModel = tktTicketModelBiz.get(barTrade.getTicketId());
				if(tktTicketModel != null && SysParamEnum.BASE_STATUS_TRUE.getKey().equals(tktTicketModel.getInterflow())){
					OrderInfo orderInfo = orderInfoBiz.get(barTrade.getOrderId());
			    	eastWestSearchTicketVO.setRateName(tktTicketModel.getRateName());
			    	eastWestSearchTicketVO.setBarCode(barCode);
			    	eastWestSearchTicketVO.setCheckCount(barTrade.getUserCount());
			    	eastWestSearchTicketVO.setOrderNo(orderInfo.getOrderNo());
			    	eastWestSearchTicketVO.setTeamType(OrderTeamTypeEnum.getValue(orderInfo.getTeamType()));
			    	eastWestSearchTicketVO.setTravelName(orderInfo.getBuyerName());
				}
			}
		}

		return eastWestSearchTicketVO;
	}

}
