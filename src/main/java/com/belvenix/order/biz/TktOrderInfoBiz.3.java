package com.belvenix.order.biz;

import com.google.common.collect.Lists;
import com.belvenix.common.enums.WayTypeEnum;
import com.belvenix.common.enums.order.OrderCheckStatusEnum;
import com.belvenix.common.enums.order.OrderStatusEnum;
import com.belvenix.common.enums.order.PrintFlagEnum;
import com.belvenix.common.enums.pwb.CheckTicketTypeEnum;
import com.belvenix.common.enums.sysparam.SysParamEnum;
import com.belvenix.common.util.Assert;
import com.belvenix.core.annotation.EnumBool;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.dto.check.TradeDivSendDto;
import com.belvenix.gate.api.OrderToEsbService;
import com.belvenix.icCard.biz.IcAccinfoBiz;
import com.belvenix.icCard.biz.IcCheckdetailBiz;
import com.belvenix.icCard.biz.TktIdentityTypeBiz;
import com.belvenix.icCard.entity.IcAccinfo;
import com.belvenix.icCard.entity.IcCheckdetail;
import com.belvenix.icCard.entity.TktIdentityType;
import com.belvenix.order.entity.OrderCheck;
import com.belvenix.order.entity.OrderCheckLog;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.OrderOptLog;
import com.belvenix.order.entity.TktOrderLog;
import com.belvenix.order.enums.IdentityTypeEnums;
import com.belvenix.pwb.biz.TktCheckParkBiz;
import com.belvenix.pwb.biz.TktCheckStatusLogBiz;
import com.belvenix.pwb.biz.TktCheckedDtlBiz;
import com.belvenix.pwb.biz.TktParkGateBiz;
import com.belvenix.pwb.biz.TktParkZoneBiz;
import com.belvenix.pwb.biz.TktRecheckDetailBiz;
import com.belvenix.pwb.biz.TktTicketModelBiz;
import com.belvenix.pwb.entity.TktCheckPark;
import com.belvenix.pwb.entity.TktCheckedDtl;
import com.belvenix.pwb.entity.TktParkGate;
import com.belvenix.pwb.entity.TktParkZone;
import com.belvenix.pwb.entity.TktRecheckDetail;
import com.belvenix.pwb.entity.TktTicketModel;
import com.belvenix.pwb.entity.TktTradeBarcode;
import com.belvenix.sys.param.biz.SysParamBiz;
import com.xiaoleilu.hutool.date.DateUtil;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Handles one gate scan. The barId prefix chooses a handler, and each prefix branch returns early.
 * Barcode and real-name tickets then update the barcode, the per-park counter, the order, the
 * logs, the revenue split and the upload.
 */
@Service
public class TktOrderInfoBiz {

	private static final Logger log = LoggerFactory.getLogger(TktOrderInfoBiz.class);

    @Autowired
    private TktTradeBarcodeBiz tktTradeBarcodeBiz;
    @Autowired
    private TktOrderLogBiz tktOrderLogBiz;
	@Autowired
	private TktTicketModelBiz tktTicketModelBiz;
    @Autowired
    private TktCheckedDtlBiz tktCheckedDtlBiz;
    @Autowired
    private TktParkZoneBiz tktParkZoneBiz;
    @Autowired
    private TktParkGateBiz tktParkGateBiz;
    @Autowired
    private OrderDetailBiz orderDetailBiz;
	@Autowired
	private OrderInfoBiz orderInfoBiz;
    @Autowired
    private TktRecheckDetailBiz tktRecheckDetailBiz;
    @Autowired
    private SysParamBiz sysParamBiz;
    @Autowired
    private OrderToEsbService orderToEsbService;
    @Autowired
    private IcAccinfoBiz icAccinfoBiz;
    @Autowired
    private IcCheckdetailBiz icCheckdetailBiz;
    @Autowired
    private OrderCheckBiz orderCheckBiz;
    @Autowired
    private OrderCheckLogBiz orderCheckLogBiz;
    @Autowired
    private OrderOptLogBiz orderOptLogBiz;
	@Autowired
	private TktCheckParkBiz tktCheckParkBiz;
    @Autowired
    private TktCheckStatusLogBiz tktCheckStatusLogBiz;
    @Autowired
    private TktIdentityTypeBiz tktIdentityTypeBiz;
	@Autowired
	private RedisTemplate redisTemplate;

	/**
	 * Rolling back on any Exception, checked ones included, undoes every write made below when a
	 * later step throws. An early return commits whatever was written before it.
	 */
	@Transactional(rollbackFor = Exception.class)
	public void handleTlvCheck(String checkNo, String barId, String parkCode, String checktype, String gateno, String gateip,String wtFlag) {
        TktParkGate gate = new TktParkGate();
        gate.setGateNo(gateno);
        List<TktParkGate> gateList = tktParkGateBiz.list(gate);
        // When several gates share the gate number, only the first match is used.
        if (gateList == null || gateList.size() == 0) {
            throw new BusinessException("通道未找到gateno=" + gateno + ",ip=" + gateip);
        }
        gate = gateList.get(0);

        TktParkZone zone = new TktParkZone();
        zone.setParkCode(parkCode);
        List<TktParkZone> zoneList = tktParkZoneBiz.list(zone);
        if (zoneList == null || zoneList.size() == 0) {
            throw new BusinessException("景点不存在");
        }
        zone = zoneList.get(0);

		// Prefixes are tested in this order. "west" must match exactly, while the others only need
		// to start the string.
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

        if(barId.startsWith("XH")){ // 年卡
            handleCheckParkCardCode(checkNo,zone,gate);
            return;
        }

		// Card records are written only for certificate-number checks. Every NK/SM scan still
		// writes the status log and stops here.
		if(barId.startsWith("NK") || barId.startsWith("SM")){  //NK表示实名制年卡
			if(CheckTicketTypeEnum.CERTNO_DTO.value().equals(checktype)  ){
				boolean isYearCard=barId.startsWith("NK");
				boolean isCitizenCard=barId.startsWith("SM");

				//如果是实名制年卡
				if(isYearCard){
					IcAccinfo ic=new IcAccinfo();
					ic.setIccardNo(checkNo);
					List<IcAccinfo> icList=this.icAccinfoBiz.list(ic);
					// An NK number with no matching account records nothing but the status log.
					if(!icList.isEmpty()){
						IcAccinfo icAccinfo=icList.get(0);
						IcCheckdetail checkDetail=new IcCheckdetail();
						checkDetail.setIccardId(icAccinfo.getId());
						checkDetail.setGuiderName(icAccinfo.getAccName());
						checkDetail.setCheckType(CheckTicketTypeEnum.ICCARD_CERTNO.value());
						checkDetail.setCardType(CheckTicketTypeEnum.ICCARD_CERTNO_TYPE.value());
						// replaceAll removes every "NK" in the number, not only the leading one.
						// For example, "NK12345" becomes "12345".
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
					// A citizen card has no account, so the detail row gets id 0 and a generic
					// guider name.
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

        // This tests checkNo for "WT" anywhere in it. A barId with a leading "WT" falls through to
        // the else branch, which strips the prefix so the rest parses as a numeric id: "WT123"
        // becomes 123.
        if(checkNo.contains("WT")) {
			//过滤电商员工
			log.info("电商检票===========开始");
            wtHandleCheck(checkNo, barId, zone, checktype, gateno, gateip, gate.getCheckType(),wtFlag);
            log.info("电商检票===========结束");
            return;
        }else if(barId.startsWith("WT")){
            barId = barId.substring(2,barId.length());
        }

		Boolean wtCheck = Boolean.FALSE;
		// With wtFlag "1", one scan consumes all remaining checks.
		if("1".equals(wtFlag)){//判断电商，只扫一次，消费所有次数
			wtCheck = Boolean.TRUE;
		}

        // A non-numeric barId throws here, and the whole transaction rolls back.
        TktTradeBarcode bar = tktTradeBarcodeBiz.get(Long.parseLong(barId));
        TktIdentityType tktIdentityType = null;
		if(bar !=null){
			tktIdentityType = tktIdentityTypeBiz.getByCheckNo(bar.getBarcode(),zone.getId());// 2.2验证电子门票码信息是否存在
		}
		// The barcode's identity record is tried first. If there is none, the lookup falls back to
		// checkNo.
		if(tktIdentityType == null){
			tktIdentityType = tktIdentityTypeBiz.getByCheckNo(checkNo,zone.getId());// 2.1验证实名制信息
		}

		Boolean flag = Boolean.FALSE;
		Boolean webFlag = Boolean.FALSE;
		// Real-name barcode or web identities with a card number are consumed like barcodes, but
		// only on certificate checks.
		if(tktIdentityType != null && IdentityTypeEnums.BARCODE.getKey().equals(tktIdentityType.getTempType()) && StringUtils.isNotBlank(tktIdentityType.getCardNum()) && CheckTicketTypeEnum.CERTNO_DTO.value().equals(checktype)) {  // 完善实名制
			flag = Boolean.TRUE;
		}

		if(tktIdentityType != null && IdentityTypeEnums.WEB.getKey().equals(tktIdentityType.getTempType()) && StringUtils.isNotBlank(tktIdentityType.getCardNum()) && CheckTicketTypeEnum.CERTNO_DTO.value().equals(checktype)) {  // web 实名制
			webFlag = Boolean.TRUE;
		}

		// Scans that meet none of these conditions only reach the status log at the end.
		if(CheckTicketTypeEnum.BARCODE_DTO.value().equals(checktype) || flag || webFlag) {
			TktCheckPark tktCheckPark = tktCheckParkBiz.getByBarIdAndParkId(bar.getBarcode(), zone.getId());
			Assert.isNull(tktCheckPark,"检票门票辅助表不存在");
			boolean barChecked = false;
			// Whether the barcode was already used is read before the first-check branch sets the
			// flag. Order counters below are then changed only on first use.
			if(bar.getUesedFlag().equals(EnumBool.TRUE.value)){
				// 已检过的票按重复检票处理
				barChecked = true;
			}
			Date checkTime = new Date();

			if (!bar.getUesedFlag().equals(EnumBool.TRUE.value)) {   // 首次验票
				bar.setUesedFlag(EnumBool.TRUE.value);
				bar.setFirstCheckTime(checkTime);
				bar.setLastCheckTime(checkTime);
				//保存当前票据已检票产区id列表,使用格式为：1,3,4
				String checkedParkList = bar.getCheckedParkList();
				Long id = zone.getId();
				// The visited park ids are kept comma-separated with no duplicates. For example,
				// "1,3" plus zone 4 gives "1,3,4", while zone 3 leaves it unchanged. The list is
				// only touched on the barcode's first check.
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
			String ticketKind = model == null?"":model.getTicketKind();
			TktCheckedDtl tktCheckedDtl = buildTktCheckedDtl(bar,checktype, zone.getId(),gate,ticketKind);
			// On gates with checkType "1", an e-commerce or web scan records the full needed count
			// in one detail row.
			if((wtCheck || webFlag) && "1".equals(gate.getCheckType())) {//判断电商，只扫一次，消费所有次数
				tktCheckedDtl.setUserCount(tktCheckPark.getNeedCheckNum());
			}

            TktCheckedDtl newTktCheckedDtl = tktCheckedDtlBiz.save(tktCheckedDtl);
			// This rate code comes from a system parameter, with a fallback. Tickets of this rate
			// code keep their left count.
			String rateCode = sysParamBiz.getParamValue(SysParamEnum.CHECK_F3_RATE_CODE.getKey());
			if(StringUtils.isBlank(rateCode)){
				rateCode="1684";
			}
			if(tktCheckPark != null){
				if((wtCheck || webFlag) && "1".equals(gate.getCheckType())) {//判断电商，只扫一次，消费所有次数
					// The first check time is set only while the count is still zero.
					if(tktCheckPark.getCheckNum() == 0) {
						tktCheckPark.setFirstCheckTime(new Date());
					}
					tktCheckPark.setLastCheckTime(new Date());
					//设置检票次数
					tktCheckPark.setCheckNum(tktCheckPark.getNeedCheckNum());
					//设置剩余次数

					if(!rateCode.equals(model.getRateCode())){ // F3 票型不扣减剩余次数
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
					if(!rateCode.equals(model.getRateCode())){ // F3 票型不扣减剩余次数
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

			tktTradeBarcodeBiz.update(bar);

			// 检票成功清除CheckTicketDTO缓存
			String redisKey = "checkTicket:"+bar.getBarcode();
			redisTemplate.delete(redisKey);

			// 检票后处理订单数据
			OrderInfo order = orderInfoBiz.get(bar.getOrderId());
			// A missing order still commits the barcode and park updates. The order counters,
			// logs, split and upload are skipped.
			if (order == null) {
				log.info("检票-订单不存在orderId=" + bar.getOrderId());
				return;
			}
			if(!barChecked){
				OrderDetail detail = this.orderDetailBiz.get(bar.getOrderDetailId());
				detail.setCheckAmount(detail.getCheckAmount() + 1);
				// A barcode with checkType "1" uses one per scan. Otherwise the whole
				// ticketNoCount is used: a count of 5 lowers leftAmount by 5.
				if ("1".equals(bar.getCheckType())){ // 一票一检默认消耗一次
					detail.setLeftAmount(detail.getLeftAmount() - 1);
				} else detail.setLeftAmount(detail.getLeftAmount() - bar.getTicketNoCount());
				this.orderDetailBiz.update(detail);

				// The order is finished only when all of its barcodes are printed.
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
			OrderCheck orderCheck = this.orderCheckBiz.getByOrderDetailId(bar.getOrderDetailId());
			// The order check count rises only on the first check of an unprinted barcode whose
			// order check is waiting or in progress.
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

			if (wtCheck) {
				TktOrderLog tktOrderLog = new TktOrderLog();
				tktOrderLog.setTradeType("4");// 检票
				tktOrderLog.setOrderId(order.getId());
				tktOrderLog.setAmount(orderDetail.getAmount());
				tktOrderLog.setPayGateway(order.getWayType());
				tktOrderLog.setPaySum(order.getFinalPaySum());
				tktOrderLog.setServiceCode(zone.getServiceCode());
				tktOrderLog.setTicketId((Long) model.getId());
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
					// cardNos stays an empty string when no link detail is found.
					cardNos = linkDetailMap.get("card").toString();
					log.info("实名制表 cardNos:{}",cardNos);
				}
			}
			// Only ZYB orders are uploaded. The count sent is needCheckNum on "1" gates and
			// cuseNum otherwise.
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

        // Every path that reaches this line updates the status log, including scans that consumed
        // nothing.
        tktCheckStatusLogBiz.updateCheckStatus(checkNo,checktype,parkCode,gateno,gateip);
	}
}
