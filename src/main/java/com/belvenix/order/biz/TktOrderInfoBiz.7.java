package com.belvenix.order.biz;

import com.google.common.collect.Lists;
import com.belvenix.check.dto.CheckModelDto;
import com.belvenix.common.enums.pwb.CheckTicketTypeEnum;
import com.belvenix.common.enums.sysparam.SysParamEnum;
import com.belvenix.common.util.Assert;
import com.belvenix.core.annotation.EnumBool;
import com.belvenix.icCard.biz.IcCheckdetailBiz;
import com.belvenix.icCard.biz.TktIdentityTypeBiz;
import com.belvenix.icCard.entity.IcCheckdetail;
import com.belvenix.icCard.entity.TktIdentityType;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.pwb.biz.TktCheckParkBiz;
import com.belvenix.pwb.biz.TktCheckedDtlBiz;
import com.belvenix.pwb.biz.TktTicketModelBiz;
import com.belvenix.pwb.dto.CheckTicketDTO;
import com.belvenix.pwb.entity.TktCheckPark;
import com.belvenix.pwb.entity.TktCheckedDtl;
import com.belvenix.pwb.entity.TktParkGate;
import com.belvenix.pwb.entity.TktParkZone;
import com.belvenix.pwb.entity.TktTicketModel;
import com.belvenix.pwb.entity.TktTradeBarcode;
import com.belvenix.sys.param.biz.SysParamBiz;
import com.xiaoleilu.hutool.http.HttpUtil;
import com.xiaoleilu.hutool.json.JSONObject;
import com.xiaoleilu.hutool.json.JSONUtil;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TktOrderInfoBiz{
	private static final Logger log = LoggerFactory.getLogger(TktOrderInfoBiz.class);

	@Autowired
	private TktTradeBarcodeBiz tktTradeBarcodeBiz;
    
	@Autowired
	private TktTicketModelBiz tktTicketModelBiz;

	@Autowired
	private TktCheckedDtlBiz tktCheckedDtlBiz;

	@Autowired
	private OrderDetailBiz orderDetailBiz;

	@Autowired
	private OrderInfoBiz orderInfoBiz;
    
	@Autowired
    private SysParamBiz sysParamBiz;

	@Autowired
    private IcCheckdetailBiz icCheckdetailBiz;

	@Autowired
    private TktCheckParkBiz tktCheckParkBiz;
    
	@Autowired
    private TktIdentityTypeBiz tktIdentityTypeBiz;
    
    
	/**
     * 处理检票业务(东西区互通票)
     * @param barCode
     * @param zoneId
     */
    private void handleCheckWestTicket(String barCode,Long zoneId,TktParkGate gate){
    	log.info("东西区互通票====检票处理业务");
    	String paramValue = sysParamBiz.getParamValue(SysParamEnum.WEST_TICKETIP_URL.getKey());
    	String returnParam = HttpUtil.post(paramValue, "METHOD=getTicketInfo&barCode="+barCode);
    	JSONObject jsonObject = JSONUtil.parseObj(returnParam);
    	log.info("==================查询西区票:{},data:{}",returnParam,jsonObject.get("DATA"));
        // Only the exact string "True" counts as success; any other reply records nothing and
        // raises no error.
        if("True".equals(jsonObject.get("SUCCESS"))) {
        	log.info("东西区互通票====查询西区返回票信息成功");
        	String data = jsonObject.get("DATA").toString();
        	// All square brackets are stripped so that a one-element DATA array parses as a single
        	// object.
        	data = data.replaceAll("\\[", "");
        	data = data.replaceAll("\\]", "");
        	JSONObject dataObject = JSONUtil.parseObj(data);
        	new CheckModelDto();
        	String rateName = (String) dataObject.get("rateName");
        	// checkCount must arrive as a numeric string, or the cast or the parse throws before
        	// anything is saved.
        	Long checkCount = Long.parseLong((String)dataObject.get("checkCount"));
        	TktCheckedDtl tktCheckedDtl = new TktCheckedDtl();
        	tktCheckedDtl.setServiceCode(gate.getServiceCode());
			tktCheckedDtl.setCheckType("1");
			tktCheckedDtl.setRateName(rateName);
        	tktCheckedDtl.setBarcode(barCode);
        	// One check is recorded per call, while the user count comes from the remote ticket.
        	tktCheckedDtl.setCheckCount(1L);
        	tktCheckedDtl.setUserCount(checkCount);
        	// A null zoneId is stored as the text "null".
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
    	log.info("西湖电子二维码====检票处理业务");
    	IcCheckdetail checkDetail  = new IcCheckdetail();
    	checkDetail.setIccardId(0L);
    	checkDetail.setGuiderName("游客");
    	checkDetail.setCheckType(CheckTicketTypeEnum.ICCARD_CERTNO.value());
    	checkDetail.setCardType(CheckTicketTypeEnum.ICCARD_DOCTOR_TYPE.value());
    	// Every occurrence of "YHRY" is removed, not only a leading one.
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
    	 // Finds the first usable barcode of the order for this zone and gate, checking each order
    	 // detail in list order.
    	 OrderInfo orderInfo = orderInfoBiz.getOrderByCheckNo(checkTicketDTO.getCheckNo());
		 Assert.isNull(orderInfo,"通过checkNo查询orderInfo为空");
		 List<OrderDetail> orderDetails = orderDetailBiz.listByOrderNo(orderInfo.getOrderNo());
		 // The condition passed here is the failure case, a null or empty detail list, as its
		 // message says.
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
										// A blank ticket kind in the request accepts any ticket
										// kind.
										if(model.getTicketKind().equals(checkTicketDTO.getTicketKind())||StringUtils.isBlank(checkTicketDTO.getTicketKind())) {
											log.info("===========barCode票型和闸机可检票型一致");
											//查询barCode在当前景区下的检票辅助记录
											TktCheckPark tktCheckPark = tktCheckParkBiz.getByBarIdAndParkId(barcode,parkZone.getId());
											//如果tktCheckPark存在--则拼接返回值
											if(tktCheckPark!=null) {
												log.info("===========barCode存在检票辅助记录:{}",barcode);
												checkModelDto = buildWtCheckModelDto(barCode,tktTicketModel,parkZone,gate,checkTicketDTO,tktIdentityType,tktCheckPark,orderInfo);
												// Useflag "0" marks a usable barcode. The first one
												// found ends the search; otherwise the search moves
												// on and keeps this result.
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
		 // Returns null when no barcode reached the build step. Otherwise it returns the last
		 // unusable result built.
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
    	// Blank settings fall back to the values below, so the rule applies unless the switch is
    	// set to another value.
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
    	// The switch does not match, or the park is unlisted: allowed. For a listed park, only a
    	// blank rate code or the configured one passes. Example: park "0002" with rate code "X"
    	// gives false, while park "0003" gives true.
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
    	// This is the reverse of the reservation rule. When the switch matches, medical staff are
    	// refused at every listed park and allowed elsewhere. Example: "0005" gives false and
    	// "0003" gives true.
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
    

}
