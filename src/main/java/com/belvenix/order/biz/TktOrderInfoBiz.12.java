package com.belvenix.order.biz;
import com.belvenix.admin.biz.UserDetailBiz;
import com.belvenix.admin.biz.UserInfoBiz;
import com.belvenix.admin.entity.UserDetail;
import com.belvenix.admin.entity.UserInfo;
import com.belvenix.common.enums.OrderTeamTypeEnum;
import com.belvenix.common.enums.RealNameCheckedTypeEnum;
import com.belvenix.common.enums.order.CardTypeEnum;
import com.belvenix.common.enums.order.LangTypeEnum;
import com.belvenix.common.enums.order.OrderAccountTypeEnum;
import com.belvenix.common.enums.order.PrintFlagEnum;
import com.belvenix.common.enums.order.TicketClassEnum;
import com.belvenix.common.enums.order.TicketKindEnum;
import com.belvenix.common.enums.order.XTicketKindEnum;
import com.belvenix.common.enums.sysparam.SysParamEnum;
import com.belvenix.common.util.Assert;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.core.model.DataGrid;
import com.belvenix.core.model.Page;
import com.belvenix.core.model.Params;
import com.belvenix.icCard.biz.TktIdentityTypeBiz;
import com.belvenix.icCard.entity.TktIdentityType;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderDetailModel;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.vo.GetTicketsDetailVo;
import com.belvenix.order.vo.TktIdentityTypeInfoVo;
import com.belvenix.order.vo.TktWebOrderInfoVo;
import com.belvenix.pwb.biz.TktParkZoneBiz;
import com.belvenix.pwb.biz.TktTicketModelBiz;
import com.belvenix.pwb.biz.TktWebFaceInfoBiz;
import com.belvenix.pwb.dto.EastWestSearchTicketDto;
import com.belvenix.pwb.entity.TktParkZone;
import com.belvenix.pwb.entity.TktTicketModel;
import com.belvenix.pwb.entity.TktTradeBarcode;
import com.belvenix.pwb.entity.TktWebFaceInfo;
import com.belvenix.pwb.vo.EastWestSearchTicketVO;
import com.xiaoleilu.hutool.util.StrUtil;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TktOrderInfoBiz {

    private static final Logger log = LoggerFactory.getLogger(TktOrderInfoBiz.class);

	@Autowired
	private TktTradeBarcodeBiz tktTradeBarcodeBiz;

	@Autowired
	private UserInfoBiz userInfoBiz;
    
    @Autowired
    private TktTicketModelBiz tktTicketModelBiz;

    @Autowired
    private TktParkZoneBiz tktParkZoneBiz;

    @Autowired
    private OrderDetailBiz orderDetailBiz;

    @Autowired
    private OrderDetailModelBiz orderDetailModelBiz;

    @Autowired
    private OrderInfoBiz orderInfoBiz;
    
    @Autowired
    private TktIdentityTypeBiz tktIdentityTypeBiz;
    
    @Autowired
    private UserDetailBiz userDetailBiz;
    
    @Autowired
    private TktWebFaceInfoBiz tktWebFaceInfoBiz;
    
    /**
     * Confirms a face enrollment for a scanned code. A code starting with "WT" only updates the
     * web face record. A code matching a user's certificate number only flags that user. Any other
     * code flags the identity record found for it and counts one more binding.
     */
    public void confirmFace(String barCode, String parkCode,String gateNo,String recordNum,String faceFlowNum){
    	TktParkZone parkZone = tktParkZoneBiz.getByCode(parkCode);
    	Assert.isNull(parkZone, "未查询到该景区");
    	// Web-sold codes return here and never touch identity records or user info.
    	if(barCode.startsWith("WT")){//网销票确认入脸
    		TktWebFaceInfo tktWebFaceInfo = tktWebFaceInfoBiz.getByCheckNo(barCode);
    		if(tktWebFaceInfo == null){
            	TktWebFaceInfo newTktWebFaceInfo = new TktWebFaceInfo();
                     newTktWebFaceInfo.setCheckNo(barCode);
                     newTktWebFaceInfo.setIsBindFace(SysParamEnum.BASE_STATUS_TRUE.getKey());
                     // The first confirmation creates the record with a count of 1; later
                     // confirmations for the same check number increment it below.
                     newTktWebFaceInfo.setBindedNum(1L);
                     tktWebFaceInfoBiz.save(newTktWebFaceInfo);
            }else{
            	// The stored count is unboxed here, so a record whose count is null throws instead
            	// of incrementing. Records saved above always start at 1.
            	tktWebFaceInfo.setBindedNum(tktWebFaceInfo.getBindedNum()+1);
            	tktWebFaceInfoBiz.update(tktWebFaceInfo);
            }
            return;
        }
    	// A certificate match is checked before any identity record, so it takes priority.
    	UserDetail userDetail = userDetailBiz.getByCerNo(barCode);
    	if(userDetail != null){
    		// The user info is loaded with the detail's own id.
    		UserInfo userInfo = userInfoBiz.get(userDetail.getId());
            userInfo.setIsBindFace(SysParamEnum.BASE_STATUS_TRUE.getKey());
            userInfoBiz.update(userInfo);
            return;
        }
    	TktIdentityType tktIdentityType = null;
    	if(StringUtils.isNotBlank(recordNum) && recordNum.startsWith("WT")){
            // Only the prefix is stripped: "WT12345" becomes "12345" and is parsed as a trade
            // barcode id. A non-numeric remainder throws NumberFormatException.
            recordNum = recordNum.substring(2,recordNum.length());
    		TktTradeBarcode tktTradeBarcode = tktTradeBarcodeBiz.get(Long.parseLong(recordNum));
    		log.info("电商身份证确认录入人脸=========={}",recordNum);
    		// The identity record is matched by the trade's barcode together with the scanned
    		// code.
    		tktIdentityType = tktIdentityTypeBiz.getByBarCode(tktTradeBarcode.getBarcode(), barCode);
    	}else{
    		log.info("普通条码或者电商码确认录入人脸=========={}",recordNum);
    		tktIdentityType = tktIdentityTypeBiz.getByCheckNoNotBind(barCode);
    	}
        Assert.isNull(tktIdentityType, "身份特征信息不存在");
        tktIdentityType.setIsBindFace(SysParamEnum.BASE_STATUS_TRUE.getKey());
        // A null count is treated as 0, so the first binding stores 1; an existing 2 becomes 3.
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
        // At least one criterion is required. Only the first non-empty one is used, in this order:
        // order number, ID card, phone, check code, auxiliary code.
        if (StrUtil.isEmpty(idCardNo) && StrUtil.isEmpty(orderNo) && StrUtil.isEmpty(checkCode) && StrUtil.isEmpty(phone) && StrUtil.isEmpty(auxiliaryCode) ) {
            throw new BusinessException("查询条件不能为空！");
        }
        if (null == currPage || null == pageSize) {
            throw new BusinessException("分页参数有误！");
        }
        // The page starts empty and is set to the requested page number, so currPage and pageSize
        // pass straight to the queries.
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
            // Copies matching properties, such as the paging totals, from the query result. The
            // rows are replaced by the converted list afterwards.
            BeanUtils.copyProperties(temp, dg);
            for (OrderInfo order : temp.getRows()) {
            	order.setIsFree(backIsFree(order));
                list.add(createModelsOrderV2(order));
                log.info("============================查到票种==============================={}",order.getTicketKind());
                // One order of kind B anywhere in the page aborts the whole query with this
                // message, and the orders already converted are discarded.
                if(order.getTicketKind().equals(TicketKindEnum.B_KIND.getKey())){
                	throw new BusinessException("您购买的票不支持取票，请携带购票证件直接检票参观");
                }
            }
            dg.setRows(list);
        } else if (!StrUtil.isEmpty(idCardNo)){
            Params params = Params.create();
            params.add("idCardNo", idCardNo);
            // ID cards are first searched through the non-real-name query.
            DataGrid<OrderInfo> temp = orderInfoBiz.getOrderByNoRealName(params, page);
            if (temp.getRows().size() == 0 || temp.getRows() == null) {
                // The fallback adds linkIdcard to the same params, so the second query carries
                // both idCardNo and linkIdcard.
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
     * Builds the pickup view of one order. A detail that is voided (check status 2) or has nothing
     * left is skipped. A detail with attached holders yields one row per holder; otherwise it
     * yields one row for the whole detail.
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
                	// The order-level flag is overwritten for every row, so the last holder or
                	// detail processed decides it.
                	order.setTakeRegFace(byRateCode.getTakeRegFace());
                    m = GetTicketsDetailVo(d, orderInfo);
                   
                    if(null != byRateCode){
                    	//打印模板
                    	m.setSkPrintModelId(byRateCode.getSinglePrintModelId());
                    	m.setDsPrintModelId(byRateCode.getElectricityPrintModelId());
                    	// The print model type must be numeric; any other value throws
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
            	// Without holders, the row keeps the detail's own amounts and the rate-code price.
            	TktTicketModel byRateCode = tktTicketModelBiz.getByParkTicket(d.getModelCode());
            	order.setTakeRegFace(byRateCode.getTakeRegFace());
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
            Long leftAmount1 = d.getLeftAmount();
            orderLeftAmt +=leftAmount1;
        }
        order.setAmount(orderLeftAmt);

        return order;
    }

    /**
     * Converts one detail into a row. Model name and price come from the rate-code lookup, and
     * holder rows may override them afterwards.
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
        // Outside the start–end window the ticket cannot be printed; strictly inside it can. When
        // now equals the start or end to the millisecond, neither branch runs and isGetTicket
        // keeps its default.
        if(d.getStartDate().getTime() > date.getTime() || d.getEndDate().getTime() < date.getTime()){
            m.setIsGetTicket(SysParamEnum.AAVAILABLE_STATE_F.getKey());
        }else if(d.getStartDate().getTime() < date.getTime() && d.getEndDate().getTime() > date.getTime()){
            m.setIsGetTicket(SysParamEnum.AVAILABLE_STATE_T.getKey());
        }

        return m;
    }

	/**
	 * Looks up a barcode for the shared east–west query. A blank or unknown barcode, or a model
	 * not flagged as interflow, returns a result with check count 0 and every other field unset.
	 */
	public EastWestSearchTicketVO getTicketInfo(EastWestSearchTicketDto eastWestSearchTicketDto) {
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
			    	// The check count comes from the barcode's user count.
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
