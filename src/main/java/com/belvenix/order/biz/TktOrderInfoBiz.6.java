package com.belvenix.order.biz;

import com.google.common.collect.Lists;
import com.belvenix.admin.entity.UserInfo;
import com.belvenix.check.dto.CheckModelDto;
import com.belvenix.common.enums.pwb.CheckTicketTypeEnum;
import com.belvenix.common.enums.sysparam.SysParamEnum;
import com.belvenix.common.util.Assert;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.icCard.biz.IcCheckdetailBiz;
import com.belvenix.icCard.entity.IcCheckdetail;
import com.belvenix.order.entity.check.CheckFaceData;
import com.belvenix.order.entity.check.Ticket;
import com.belvenix.order.entity.check.Visitor;
import com.belvenix.order.enums.FaceEnum;
import com.belvenix.order.enums.PlaySoundEnum;
import com.belvenix.pwb.biz.TktCheckedDtlBiz;
import com.belvenix.pwb.biz.TktTicketModelBiz;
import com.belvenix.pwb.dto.CheckTicketDTO;
import com.belvenix.pwb.entity.TktCheckedDtl;
import com.belvenix.pwb.entity.TktParkZone;
import com.belvenix.pwb.entity.TktTicketModel;
import com.belvenix.sys.param.biz.SysParamBiz;
import com.xiaoleilu.hutool.date.DateUtil;
import com.xiaoleilu.hutool.http.HttpUtil;
import com.xiaoleilu.hutool.json.JSONObject;
import com.xiaoleilu.hutool.json.JSONUtil;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TktOrderInfoBiz {
	private static final Logger log = LoggerFactory.getLogger(TktOrderInfoBiz.class);

	@Autowired
	private TktTicketModelBiz tktTicketModelBiz;
	@Autowired
	private TktCheckedDtlBiz tktCheckedDtlBiz;
	@Autowired
	private SysParamBiz sysParamBiz;
	@Autowired
	private IcCheckdetailBiz icCheckdetailBiz;

	/**
	 * 校验票的结果
	 * @param checkTicketDTO
	 * @param parkZone
	 * @return
	 */
	private List<CheckModelDto> checkParkCard(String checkType, CheckTicketDTO checkTicketDTO, TktParkZone parkZone) {
		log.info("==================公园卡/市民卡检票开始:{},checkNo:{}",checkTicketDTO.getCheckNo());
		List<CheckModelDto> dtoList = new ArrayList<>();
		/*
		 * 公园卡验证有效性
		 * 无场园卡信息
		 */
		Boolean flag = Boolean.TRUE;
		String parkCodes = sysParamBiz.getParamValue(SysParamEnum.CITIZEN_PARK_CODE.getKey());
		// The configured list is split on commas and matched exactly; a park listed here skips the
		// citizen-card query and gets an empty result list.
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
		// An empty list is returned whenever the check type differs or the park is excluded, so
		// callers must treat empty as "not handled here".
		if (CheckTicketTypeEnum.CERTNO_DTO.value().equals(checkType) && flag) {
			/*
			 * 公园卡/市民卡二代身份证检票逻辑
			 */
			String checkNo = checkTicketDTO.getCheckNo();
			log.info("==================二代身份证市民卡查票开始.checkNo:{},gateNo:{},parkId:{}",checkNo,checkTicketDTO.getGateNo(),parkZone.getParkId());

			Map map = citizenCard(checkNo, checkTicketDTO.getGateNo(), parkZone.getParkId());
			log.info("==================二代身份证市民卡查票结束,返回信息status:{},endTime:{}",map.get("status"),map.get("endTime"));
			CheckModelDto checkModelDto = new CheckModelDto();
			// The prefix keeps ids from this channel apart from the "XH", "YHRY", "employee" and
			// "west" results for the same checkNo.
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
			// status must come back as a Boolean; a missing value throws on unboxing. "0" marks a
			// usable pass and "3" a refusal, as elsewhere in this class.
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
		// Same flow as checkParkCard, but for the barcode check type and with a different id
		// prefix.
		if (CheckTicketTypeEnum.BARCODE_DTO.value().equals(checkType) && flag) {
			/*
			 * 电子二维码市民卡检票逻辑
			 */
			String checkNo = checkTicketDTO.getCheckNo();
			log.info("==================电子二维码市民卡查票开始.checkNo:{},gateNo:{},parkId:{}",checkNo,checkTicketDTO.getGateNo(),parkZone.getParkId());
			Map map = citizenCard(checkNo, checkTicketDTO.getGateNo(), parkZone.getParkId());
			log.info("==================电子二维码市民卡查票结束,返回信息status:{},endTime:{}",map.get("status"),map.get("endTime"));
			CheckModelDto checkModelDto = new CheckModelDto();
			// The prefix keeps ids from this channel apart from the "SM", "YHRY", "employee" and
			// "west" results for the same checkNo.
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
		// Unlike the citizen-card results, this one sets a play-sound value.
		checkModelDto.setPlaysound(PlaySoundEnum.医护人员.toString());

		String paramValue = sysParamBiz.getParamValue(SysParamEnum.DOCTOR_WORKER_LIMIT_MIN.getKey());
		if(StringUtils.isBlank(paramValue)) {
			// A blank parameter falls back to 5 minutes; a non-numeric value makes Long.parseLong
			// below throw NumberFormatException.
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
				// Integer division truncates to whole minutes: 4 min 59 s gives 4, so with the
				// default of 5 the check still fails until five full minutes have passed since the
				// last record.
				long mins = diff / com.belvenix.common.util.DateUtil.MILLION_SECONDS_OF_MINUTE;
				// This interval rule only applies when the card is valid and an earlier check
				// record exists for this number in this park zone; the first check always passes
				// it.
				Assert.isTrue(mins>=Long.parseLong(paramValue),"检票时间间隔未到,请稍后");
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
		// Three outcomes: face capture required and already bound means compare, required but not
		// bound means register, and not required means plain passage.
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
		// The visitor id and the ticket id share the value group id + SHEAD_ID + checkNo.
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
		// The face data is carried to the caller as a JSON string in tradeid.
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
		// Only an empty string is rejected here; the rate code is then used to load the ticket
		// model.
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
		// Any earlier check of this number in this park zone refuses the ticket before the remote
		// query runs, so each ticket passes a zone at most once.
		if (checkTicketHistory != null && checkTicketHistory.size() > 0) {
			log.info("东西区互通票====该景点有检票记录");
			dto.setUseflag("3");
			return dto;
		}
		String checkParkList = ticketModel.getCheckParkList();
		// A blank park list on the ticket model skips every branch, so the dto comes back with no
		// useflag set.
		if (StringUtils.isNotBlank(checkParkList)) {
			String[] split = checkParkList.split(",");
			ArrayList<String> strings = Lists.newArrayList(split);
			// Park ids are matched as exact strings after a plain comma split, so spaces in the
			// configured list stop a match.
			if (strings.contains(parkZone.getId() + "")) {
				/*
				 * 如果可以检当前景点
				 */
				log.info("东西区互通票====检票景点可以用");

				String paramValue = sysParamBiz.getParamValue(SysParamEnum.WEST_TICKETIP_URL.getKey());
				// The form body is built by concatenation, so checkNo is sent as given.
				String returnParam = HttpUtil.post(paramValue, "METHOD=getTicketInfo&barCode=" + checkTicketDTO.getCheckNo());
				JSONObject jsonObject = JSONUtil.parseObj(returnParam);
				log.info("==================查询西区票:{},data:{}",returnParam,jsonObject.get("DATA"));
				// Only the exact string "True" counts as success; any other value, including a
				// JSON boolean, falls to the refusal branch.
				if ("True".equals(jsonObject.get("SUCCESS"))) {
					log.info("东西区互通票====查询西区返回票信息成功");

					String data = jsonObject.get("DATA").toString();
					// DATA arrives as a JSON array; removing every bracket turns a single-element
					// array into the object that parseObj expects.
					data = data.replaceAll("\\[", "");
					data = data.replaceAll("\\]", "");
					JSONObject dataObject = JSONUtil.parseObj(data);
					String barCode = (String) dataObject.get("barCode");
					String rateName = (String) dataObject.get("rateName");
					// checkCount must come back as a numeric string; a missing or non-numeric
					// value throws here. The count becomes the usercount of the pass.
					Long checkCount = Long.parseLong((String) dataObject.get("checkCount"));

					if (checkCount > 0) {
						log.info("东西区互通票====checkCount>0");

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

}
