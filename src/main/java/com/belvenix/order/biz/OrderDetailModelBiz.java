/*
 * Reads and changes the per-person real-name records of orders (OrderDetailModel rows), each tied
 * to an order number and an order detail. Many methods build an OrderDetailModel probe with a few
 * filter fields set and pass it to the inherited list; others forward straight to mapper
 * statements. The write paths are deleteByNums, modifyIdNo, batchUpdateConfirmFlag and
 * updateNewModels; modifyIdNo also keeps the ticket barcode's cert number in step, and both it and
 * batchUpdateConfirmFlag write an order operation log. The read paths for ticket machines and cert
 * queries reshape mapper rows, adding formatted times, ticket kind names or an MD5 of the cert
 * number.
 */
package com.belvenix.order.biz;

import com.belvenix.common.enums.RealNameCheckedTypeEnum;
import com.belvenix.common.enums.order.LangTypeEnum;
import com.belvenix.common.enums.product.ProductEnum;
import com.belvenix.common.enums.sysparam.SysParamEnum;
import com.belvenix.common.model.esb.BaseReq;
import com.belvenix.common.util.AssertUtil;
import com.belvenix.common.util.MD5;
import com.belvenix.core.biz.BaseBiz;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.core.model.DataGrid;
import com.belvenix.core.model.Page;
import com.belvenix.core.model.Params;
import com.belvenix.order.dao.OrderDetailModelMapper;
import com.belvenix.order.dto.OrderLinkManDTO;
import com.belvenix.order.dto.OrderRefundAutoDto;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderDetailModel;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.vo.OrderDetailModelVo;
import com.belvenix.order.vo.esb.EsbCertVo;
import com.belvenix.order.vo.esb.TradeCertnoVo;
import com.belvenix.order.vo.esb.WebTradeCertnoVo;
import com.belvenix.pwb.biz.TktCheckedDtlBiz;
import com.belvenix.pwb.entity.TktCheckedDtl;
import com.belvenix.pwb.entity.TktTradeBarcode;
import com.belvenix.sys.param.biz.SysParamBiz;
import com.xiaoleilu.hutool.date.DateTime;
import com.xiaoleilu.hutool.date.DateUtil;
import com.xiaoleilu.hutool.util.CollectionUtil;
import com.xiaoleilu.hutool.util.StrUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.annotations.Param;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import tk.mybatis.mapper.entity.Example;

@Service
public class OrderDetailModelBiz extends BaseBiz<OrderDetailModelMapper,OrderDetailModel,Long>{
    /**
     * Written only by updateNewModels, to record each row it physically deletes.
     */
    private static final Logger log = LoggerFactory.getLogger(OrderDetailModelBiz.class);
	@Autowired
	private OrderOptLogBiz orderOptLogBiz;
    @Autowired
    private OrderInfoBiz orderInfoBiz;
    @Autowired
    private TktTradeBarcodeBiz tktTradeBarcodeBiz;
    @Autowired
    private SysParamBiz sysParamBiz;

    @Autowired
    private OrderDetailBiz orderDetailBiz;

    @Autowired
    private TktCheckedDtlBiz tktCheckedDtlBiz;

	
	public List<OrderLinkManDTO> getLinkMansByOrderNo(String orderNo){
		return mapper.getLinkMansByOrderNo(orderNo);
	}
	
	public List<OrderLinkManDTO> getLinkMansByOrderDetailNo(String orderDetailNo){
		return mapper.getLinkMansByOrderDetailNo(orderDetailNo);
	}
	
	public List<OrderLinkManDTO> getLinkMansByOrder(String orderNo){
		return mapper.getLinkMansByOrder(orderNo);
	}
	public List<OrderDetailModel> getOrderDetailModelByOrderDetailNo(String orderDetailNo) {
		return mapper.getOrderDetailModelByOrderDetailNo(orderDetailNo);
	}
	
	public void updateLinkMans(@Param("orderDetailNo") String orderDetailNo) {
		mapper.updateLinkMans(orderDetailNo);
	}
	/**
	 * Has two modes. With no linkMans, it deletes the first refundNum rows of the detail, in list
	 * order. Otherwise it soft-deletes each row whose id is given in linkMans.
	 */
	public void deleteByNums(String orderDetailNo,long refundNum,String[] linkMans) {
		if(linkMans == null || linkMans.length ==0){
			OrderDetailModel orderDetailModel = new OrderDetailModel();
			orderDetailModel.setOrderDetailNo(orderDetailNo);
			// The probe filters only by detail number, so rows already soft-deleted are listed and
			// counted too.
			List<OrderDetailModel> list = list(orderDetailModel);
			// Walks indexes 0 to refundNum-1. For example, refundNum 3 with 2 listed rows deletes
			// indexes 0 and 1, and the guard below skips index 2. refundNum 0 or less deletes
			// nothing.
			for(int i = 0;i<=refundNum-1;i++){ 
				//list序号从0到refundNum-1
				if(i+1<=list.size()){
					OrderDetailModel orderDetailModel2 = list.get(i);
					delete(orderDetailModel2);
				}
			}
		}else{
			for (String linkMan : linkMans) {
				if(!StrUtil.isEmpty(linkMan)){
					// Each non-empty entry must be a numeric row id, because Long.parseLong throws
					// NumberFormatException on anything else. Empty entries are skipped.
					OrderDetailModel orderDetailModel2 = get(Long.parseLong(linkMan));
					// Status "4" is outside the 0, 1 and 2 codes handled by generateQueryVo, so
					// these rows get no operStatus there.
					orderDetailModel2.setChecked("4");
					orderDetailModel2.setDeleted(SysParamEnum.BASE_STATUS_TRUE.getKey());
					update(orderDetailModel2);
				}
			}
		}
	}
	
	public List<OrderDetailModel> getHotelDailyPrice(String orderNo,String modelCode){
		return mapper.getHotelDailyPrice(orderNo,modelCode);
	}
	
	/**
	 * Returns the rows of one detail number that are not soft-deleted.
	 */
	public List<OrderDetailModel> getTeamLinkM(String orderDetailNo){
		OrderDetailModel orderDetailModel = new OrderDetailModel();
		orderDetailModel.setOrderDetailNo(orderDetailNo);
		orderDetailModel.setDeleted(SysParamEnum.BASE_STATUS_FALSE.getKey());
		return list(orderDetailModel);
	}

	/**
	 * Returns the same non-deleted rows as getTeamLinkM, keyed by detail id instead of detail
	 * number.
	 */
	public List<OrderDetailModel> getByOrderDetailId(Long orderDetailId){
		OrderDetailModel orderDetailModel = new OrderDetailModel();
		orderDetailModel.setOrderDetailId(orderDetailId);
		orderDetailModel.setDeleted(SysParamEnum.BASE_STATUS_FALSE.getKey());
		return list(orderDetailModel);
	}
	
	/**
	 * Uses an Example rather than a probe so that it can order by MODEL_CODE. It returns the
	 * order's rows that are not refunded, not checked and not deleted.
	 */
	public List<OrderDetailModel> getTeamLinkUnckeck(String orderNo){
		Example example = new Example(OrderDetailModel.class);
		Example.Criteria criteria = example.createCriteria();
		criteria.andEqualTo("orderNo", orderNo);
		criteria.andEqualTo("refunded", SysParamEnum.BASE_STATUS_FALSE.getKey());
		criteria.andEqualTo("checked", RealNameCheckedTypeEnum.CHECKED_0.getKey());
		criteria.andEqualTo("deleted", SysParamEnum.BASE_STATUS_FALSE.getKey());
		example.setOrderByClause("MODEL_CODE asc");
		return selectByExample(example);
	}
	
	/**
	 * Uses the same filters as getTeamLinkUnckeck except the refunded one, and sets no ordering.
	 */
	public List<OrderDetailModel> getTeamLinkModels(String orderNo){
		OrderDetailModel orderDetailModel = new OrderDetailModel();
		orderDetailModel.setOrderNo(orderNo);
		orderDetailModel.setDeleted(SysParamEnum.BASE_STATUS_FALSE.getKey());
		orderDetailModel.setChecked(RealNameCheckedTypeEnum.CHECKED_0.getKey());
		return list(orderDetailModel);
	}
	
	public int getDupModel(String orderDetailNo, String idcardNo,String linkMan){
		return mapper.getDupModel(orderDetailNo, idcardNo,linkMan);
	}
	
	public void deleteTrueDetailModel(String orderDetailNo, String idcardNo,String linkMan,String isChanged){
		mapper.deleteTrueDetailModel(orderDetailNo,idcardNo,linkMan,isChanged);
	}
	
	public int getDupModelByLinkMan(String orderDetailNo, String linkMan){
		return mapper.getDupModelByLinkMan(orderDetailNo, linkMan);
	}
	
	public int getDupModelByIdcardNo(String orderDetailNo, String idcardNo){
		return mapper.getDupModelByIdcardNo(orderDetailNo, idcardNo);
	}
	
	public String getOrderBjk(String orderNo) {
		return mapper.getOrderBjk(orderNo);
	}
	

    public List<OrderDetailModel> getTeamReturnLinkM(String orderDetailNo, String checkedStatus){
        return mapper.getTeamReturnLinkM(orderDetailNo, checkedStatus);
    }

    /**
     * 根据明细订单号查找实名制打证的数据
     * @param orderDetailNo
     * @return
     */
    public List<OrderDetailModel> listByOrderDetaiNo(String orderDetailNo) {
        if(StringUtils.isNotBlank(orderDetailNo)){
            OrderDetailModel odm = new OrderDetailModel();
            odm.setOrderDetailNo(orderDetailNo);
            return list(odm);
        }
        return null;
    }

    /**
     * 根据订单号查找实名制打证的数据
     * @param orderNo
     * @return
     */
    public List<OrderDetailModel> listByOrderNo(String orderNo) {
        if(StringUtils.isNotBlank(orderNo)){
            OrderDetailModel odm = new OrderDetailModel();
            odm.setOrderNo(orderNo);
            return list(odm);
        }
        return null;
    }



    /**
     * 是否实名制
     * @param orderDetailNo
     * @return
     */
    public Boolean isRealName(String orderDetailNo,String busType) {
        if (!busType.equals(ProductEnum.Primary.PARK.getValue())) {
            return false;
        }
        OrderDetailModel orderDetailModel = new OrderDetailModel();
        orderDetailModel.setOrderDetailNo(orderDetailNo);
        // Looks for rows of this detail still holding the DEFAULT_IDCARD value. If none exist, the
        // detail counts as real-name (true). If one or more exist, it does not (false).
        orderDetailModel.setIdcardNo(SysParamEnum.DEFAULT_IDCARD.getKey());
        orderDetailModel.setModelType(busType);
        List<OrderDetailModel> orderDetailModels = this.list(orderDetailModel);
        if (CollectionUtil.isEmpty(orderDetailModels)) {
            return true;
        }
        return false;
    }


	@Transactional
	public void batchUpdateConfirmFlag(String orderDetailNoList, Long userId) {
		if(StrUtil.isNotEmpty(orderDetailNoList)){
			String[] orderDetailNoArr = orderDetailNoList.split(",");
			for(String orderDetailNo:orderDetailNoArr){
				updateConfirmFlag(orderDetailNo);
				OrderInfo orderInfo =orderInfoBiz.getOrderInfoByOrderDetailNo(orderDetailNo);
				orderOptLogBiz.saveOrderOptLogNew("旅行社出票确认",orderInfo
						, orderDetailNo, "旅行社出票确认，明细订单号："+orderDetailNo,userId,false);
			}
		}
	}

	public void updateConfirmFlag(String orderDetailNo){
		mapper.updateConfirmFlag(orderDetailNo);
	}

	/**
	 * 查询此人是否是未游玩订单
	 * @param idNo
	 * @return
	 */
	public Boolean getNoPlayOrder(String idNo){
		OrderDetailModel orderDetailModel = new OrderDetailModel();
		orderDetailModel.setIdcardNo(idNo);
		//0=未检票
		orderDetailModel.setChecked(RealNameCheckedTypeEnum.CHECKED_0.getKey());
		//F表示未退款
		orderDetailModel.setRefunded(SysParamEnum.REFUNDED_STATE_F.getKey());

		List<OrderDetailModel> list = list(orderDetailModel);
		if (null != list && list.size() > 0) {
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Applies the same rule as the one-argument overload, but matches on the main id card number
	 * and its type instead of idcardNo.
	 */
	public Boolean getNoPlayOrder(String idNo, String idType) {
		OrderDetailModel orderDetailModel = new OrderDetailModel();
		orderDetailModel.setMainIdcard(idNo);
		orderDetailModel.setMainIdcardType(idType);
		//0=未检票
		orderDetailModel.setChecked(RealNameCheckedTypeEnum.CHECKED_0.getKey());
		//F表示未退款
		orderDetailModel.setRefunded(SysParamEnum.REFUNDED_STATE_F.getKey());

		List<OrderDetailModel> list = list(orderDetailModel);
		if (null != list && list.size() > 0) {
			return true;
		}else{
			return false;
		}
	}


	public DataGrid<OrderDetailModelVo> pageVo(OrderDetailModelVo orderDetailModelVo, Page page) {
		// Replaces any sort the caller set on page, so results always come newest applyTime first.
		page.setSort("applyTime");
		page.setOrder("desc");
		return selectPage(getMethodName(), Params.create().add(orderDetailModelVo), page);
	}

	/**
	 * Copies only these eight fields of the VO into the query parameters; any other field set on
	 * it has no effect.
	 */
	public DataGrid<OrderDetailModelVo> orderDetailModelList(Page page, OrderDetailModelVo orderDetailModelVo) {
		Params params = Params.create();
		params.add("ticketKind",orderDetailModelVo.getTicketKind());
		params.add("linkMan",orderDetailModelVo.getLinkMan());
		params.add("idcardType",orderDetailModelVo.getIdcardType());
		params.add("idcardNo",orderDetailModelVo.getIdcardNo());
		params.add("orderNo",orderDetailModelVo.getOrderNo());
		params.add("checked",orderDetailModelVo.getChecked());
		params.add("startTime",orderDetailModelVo.getStartTime());
		params.add("endTime",orderDetailModelVo.getEndTime());
		page.setSort("applyTime");
		page.setOrder("desc");
		return selectPage("orderDetailModelList", params, page);
	}

	public DataGrid<OrderDetailModelVo> getMachineOrderByParams(Params params, Page page) {
		// The query window ends TAKE_ADVANCE_DAYS days from now. For example, a value of 3 makes
		// endTime the current time plus three days. A missing or empty value throws
		// BusinessException, and a non-numeric one makes Integer.valueOf throw
		// NumberFormatException.
		String advanceDays = sysParamBiz.getParamValue(SysParamEnum.TAKE_ADVANCE_DAYS.getKey());
		if(null == advanceDays || "".equals(advanceDays)){
			throw new BusinessException("请设置最大提前取票天数!");
		}
		DateTime endTime = DateUtil.offsetDay(new Date(), Integer.valueOf(advanceDays));
		params.add("endTime",endTime);
		DataGrid<OrderDetailModelVo> datas = selectPage("getMachineOrderByParams", params, page);
		// Rewrites each row in place for display. langType changes from its code to its display
		// value, and startDate and endDate become a day string and two HH:mm strings.
		for(OrderDetailModelVo vo : datas.getRows()){
			vo.setLangType(LangTypeEnum.getValue(vo.getLangType()));
			vo.setDay(com.belvenix.message.util.DateUtil.format(vo.getStartDate(), "yyyy-MM-dd"));
			vo.setStartTimeStr(com.belvenix.message.util.DateUtil.format(vo.getStartDate(), "HH:mm"));
			vo.setEndTimeStr(com.belvenix.message.util.DateUtil.format(vo.getEndDate(), "HH:mm"));
			// Maps the ticket kind code to the name of the matching TICKET_CINEMA_TYPE_0 to _5
			// entry. A code that matches none, including null, becomes an empty string, and
			// ticketKind then holds a name rather than a code.
			String ticketKindName = "";
			if (SysParamEnum.TICKET_CINEMA_TYPE_0.getKey().equals(vo.getTicketKind())) {
				ticketKindName = SysParamEnum.TICKET_CINEMA_TYPE_0.getValue();
			} else if(SysParamEnum.TICKET_CINEMA_TYPE_1.getKey().equals(vo.getTicketKind())) {
				ticketKindName = SysParamEnum.TICKET_CINEMA_TYPE_1.getValue();
			} else if(SysParamEnum.TICKET_CINEMA_TYPE_2.getKey().equals(vo.getTicketKind())) {
				ticketKindName = SysParamEnum.TICKET_CINEMA_TYPE_2.getValue();
			} else if(SysParamEnum.TICKET_CINEMA_TYPE_3.getKey().equals(vo.getTicketKind())) {
				ticketKindName = SysParamEnum.TICKET_CINEMA_TYPE_3.getValue();
			} else if(SysParamEnum.TICKET_CINEMA_TYPE_4.getKey().equals(vo.getTicketKind())) {
				ticketKindName = SysParamEnum.TICKET_CINEMA_TYPE_4.getValue();
			} else if(SysParamEnum.TICKET_CINEMA_TYPE_5.getKey().equals(vo.getTicketKind())) {
				ticketKindName = SysParamEnum.TICKET_CINEMA_TYPE_5.getValue();
			}
			vo.setTicketKind(ticketKindName);
		}
		return datas;
	}

	/**
	 * 实名制修改
	 * @param orderDetailModel
	 * @param mainCardNo
	 * @param cardNo
	 */
	@Transactional
	public void modifyIdNo(OrderDetailModel orderDetailModel, String mainCardNo,String cardNo,String sellerId) {
		String content="";
		// The old values are captured first because the setters below change this same object, and
		// the barcode lookup and log text both need the previous main number.
		String oldMainCardNo = orderDetailModel.getMainIdcard();
		String oldCardNo = orderDetailModel.getIdcardNo();
		if(StrUtil.isNotEmpty(mainCardNo)){
			orderDetailModel.setMainIdcard(mainCardNo);
			// The two messages are joined with no separator when both numbers change.
			content += String.format("主证件号码:%s,修改为：%s",oldMainCardNo,mainCardNo);
			//条形码存储的cert值，也需要进行更新
			TktTradeBarcode tktTradeBarcode = tktTradeBarcodeBiz.getByDetailidCertno(orderDetailModel.getOrderDetailId(),oldMainCardNo);
			if(tktTradeBarcode != null){
				tktTradeBarcode.setCertNo(mainCardNo);
				tktTradeBarcodeBiz.update(tktTradeBarcode);
			}

		}
		if(StrUtil.isNotEmpty(cardNo)){
			orderDetailModel.setIdcardNo(cardNo);
			content += String.format("优惠证件号码：%s,修改为：%s",oldCardNo,cardNo);
		}
		// The update runs before the order lookup. A missing order, or a bad sellerId, throws
		// inside the transaction and rolls back this update and the barcode change.
		this.update(orderDetailModel);
		OrderInfo orderInfo = orderInfoBiz.getByOrderNo(orderDetailModel.getOrderNo());
		if(orderInfo ==null){
			throw new BusinessException("订单不存在或已删除");
		}
		orderOptLogBiz.saveOrderOptLogNew("实名制证件号码修改", orderInfo, null, content, Long.valueOf(sellerId), false);
	}

	/**
	 * orderDetailId must be non-null because longValue is called on it. Returns the first match,
	 * or null when there is none. Refunded and deleted rows are not filtered out.
	 */
	public OrderDetailModel getModelCertNo( Long  orderDetailId,String certNo) {
		OrderDetailModel orderDetailModel = new OrderDetailModel();
		orderDetailModel.setOrderDetailId(orderDetailId.longValue());
		orderDetailModel.setMainIdcard(certNo);
		List<OrderDetailModel> list = this.list(orderDetailModel);
		if(list.size() < 1){
			return  null;
		}
		return  list.get(0);
	}
	/**
	 * Uses the same filters as getModelByOrderDetailId, but throws BusinessException instead of
	 * returning null when nothing matches.
	 */
	public OrderDetailModel getModelByParam( Long  orderDetailId,String certNo,String linkName ) {
		OrderDetailModel orderDetailModel = new OrderDetailModel();
		orderDetailModel.setOrderDetailId(orderDetailId);
		orderDetailModel.setMainIdcard(certNo);
		orderDetailModel.setLinkMan(linkName);
		List<OrderDetailModel> list = this.list(orderDetailModel);
		if(list.size() < 1){
			throw new BusinessException("实名制信息不存在");
		}
		return  list.get(0);
	}
	/**
	 * Throws when no row matches, with the main id number added to the message. When several rows
	 * match, the first one listed is returned.
	 */
	public OrderDetailModel getByOrdernoMainno(String orderNo,String mainIdno){
		OrderDetailModel orderDetailModel = new OrderDetailModel();
		orderDetailModel.setOrderNo(orderNo);
		orderDetailModel.setMainIdcard(mainIdno);
		List<OrderDetailModel> list = this.list(orderDetailModel);
		if(list.size() < 1){
			throw new BusinessException("实名制信息不存在"+mainIdno);
		}
		return  list.get(0);
	}
	/**
	 * Works like getByOrdernoMainno, but scoped to one detail number instead of a whole order.
	 */
	public OrderDetailModel getByOrderDetailNoMainNo(String orderDetailNo,String mainIdno){
		OrderDetailModel orderDetailModel = new OrderDetailModel();
		orderDetailModel.setOrderDetailNo(orderDetailNo);
		orderDetailModel.setMainIdcard(mainIdno);
		List<OrderDetailModel> list = this.list(orderDetailModel);
		if(list.size() < 1){
			throw new BusinessException("实名制信息不存在"+mainIdno);
		}
		return  list.get(0);
	}
	/**
	 * Only rows not refunded are considered. Returns null instead of throwing when nothing
	 * matches.
	 */
	public OrderDetailModel getByOrderDetailIdCertNo(Long detailId,String mainIdno){
		OrderDetailModel orderDetailModel = new OrderDetailModel();
		orderDetailModel.setOrderDetailId(detailId);
		orderDetailModel.setMainIdcard(mainIdno);
		orderDetailModel.setRefunded(SysParamEnum.BASE_STATUS_FALSE.getKey());
		List<OrderDetailModel> list = this.list(orderDetailModel);
		if(list == null || list.size() < 1){
		   return  null;
		}
		return  list.get(0);
	}

	public List<OrderDetailModel> getOrderDetailModels(String orderDetailNo, String refunded) {
		OrderDetailModel orderDetailModel = new OrderDetailModel();
		orderDetailModel.setOrderDetailNo(orderDetailNo);
		orderDetailModel.setRefunded(refunded);
		orderDetailModel.setDeleted(SysParamEnum.BASE_STATUS_FALSE.getKey());
		return this.list(orderDetailModel);
	}

	/**
	 * Replaces all real-name rows of an order. Every existing row is physically deleted with
	 * deleteTrue, not soft-deleted, and then the given models are saved.
	 */
	public void updateNewModels(String orderNo,List<OrderDetailModel> models) {
		OrderDetailModel orderDetailModel = new OrderDetailModel();
		orderDetailModel.setOrderNo(orderNo);
		List<OrderDetailModel> list = this.list(orderDetailModel);
		for (OrderDetailModel m : list) {
			log.info("[vip订单录入实名制信息]删除上次挂单实名制id OrderDetailModel.id:{}",m.getId());
			this.deleteTrue(m.getId());
		}
		this.saveAll(models);
	}

	public List<OrderDetailModel> getByOrderNoIds(String orderNo,List<String> modelIdArr){
		return mapper.getByOrderNoIds(orderNo,modelIdArr);
	}

	public List<OrderDetailModel> getByOrderNoRemoveIds(String orderNo,List<String> modelIdArr){
		return mapper.getByOrderNoRemoveIds(orderNo,modelIdArr);
	}
    public List<OrderDetailModel> getDetailByEntity(OrderDetailModel detail){
        return mapper.getDetailByEntity(detail);
    }
    public OrderRefundAutoDto getNoCheckRefund(Long orderId){
        return mapper.getOrderModelLink(orderId);
    }

    public void updateModelsByOrderNo(OrderDetailModel detailModel){
        mapper.updateModelsByOrderNo(detailModel);
    }



    public void updateDetails(List<OrderDetailModel> teamLinkMs){
        mapper.updateDetails(teamLinkMs);
    }

    public void batchOrderDetailModels(List<OrderDetailModel> allDetailModels){
        mapper.batchOrderDetailModels(allDetailModels);
    }
    public List<OrderDetailModel> getDetailsByParam(OrderDetailModel detail){
    	return mapper.getDetailsByParam(detail);
	}

	/**
	 * 根据订单获取list数据
	 * @param orderDetailList
	 * @return
	 */
	public List<OrderDetailModel> listByOrderDetail(List<OrderDetail> orderDetailList) {
		List<OrderDetailModel> resultList=new ArrayList<>();
		orderDetailList.forEach(d->{
			List<OrderDetailModel> modelList=this.listByOrderDetaiNo(d.getOrderDetailNo());
			resultList.addAll(modelList);
		});

		return resultList;
	}

	public Long countCheckedByOrderDetailNo(String orderDetailNo){
		return mapper.countCheckedByOrderDetailNo(orderDetailNo);
	}

    public void deleteByDetailNo(String orderDetailNo) {
		// Rejects an empty detail number through AssertUtil before the mapper delete can run.
		AssertUtil.notEmpty(orderDetailNo,"明细订单号为空");
		mapper.deleteByDetailNo(orderDetailNo);
    }

	/**
	 * 根据明细订单生成实名制查询VO
	 * @param orderDetail
	 * @return
	 */
	public List<EsbCertVo> generateQueryVo(OrderDetail orderDetail) {
		List<EsbCertVo> resultList=new ArrayList<>();
		List<OrderDetailModel> certAuthList=this.listByOrderDetaiNo(orderDetail.getOrderDetailNo());
		certAuthList.forEach(t->{
			EsbCertVo vo=new EsbCertVo();
			vo.setCertno(t.getMainIdcard());
			vo.setRealName(t.getLinkMan());
			if(RealNameCheckedTypeEnum.CHECKED_0.getKey().equals(t.getChecked())){
				vo.setOperStatus("un_check");
			}else if(RealNameCheckedTypeEnum.CHECKED_1.getKey().equals(t.getChecked())){
				vo.setOperStatus("checked");
				// The barcode is looked up by the detail's id and the row's main cert number. Both
				// the barcode and its check record must exist, or the chained getters throw
				// NullPointerException.
				TktTradeBarcode tradeBarcode=tktTradeBarcodeBiz.getByDetailidCertno(orderDetail.getId(),t.getMainIdcard());
				TktCheckedDtl checkedDtl=tktCheckedDtlBiz.getByBarcode(tradeBarcode.getBarcode());
				vo.setCheckTime(checkedDtl.getUseTime());
			}else if(RealNameCheckedTypeEnum.CHECKED_2.getKey().equals(t.getChecked())){
				vo.setOperStatus("returned");
			}
			resultList.add(vo);
		});
		return resultList;
	}

	@Transactional
	public List<WebTradeCertnoVo> getWebTradeCertnoList(BaseReq baseReq){
		List<WebTradeCertnoVo> webTradeCertnoList = mapper.getWebTradeCertnoList( baseReq);
		for (WebTradeCertnoVo webTradeCertnoVo:webTradeCertnoList) {
			if(webTradeCertnoVo.getCertno()!=null&&!webTradeCertnoVo.getCertno().equals("")) {
				webTradeCertnoVo.setMd5Certno(MD5.md5(webTradeCertnoVo.getCertno()));
			}
		}
		return webTradeCertnoList;
	}

	@Transactional
	public Integer getWebTradeCertnoListCount(BaseReq baseReq){
		return mapper.getWebTradeCertnoListCount( baseReq);
	}

	@Transactional
	public List<TradeCertnoVo> getTradeCertnoList(BaseReq baseReq){
		List<TradeCertnoVo> tradeCertnoList = mapper.getTradeCertnoList( baseReq);
		for (TradeCertnoVo tradeCertnoVo:tradeCertnoList) {
			if(tradeCertnoVo.getCertno()!=null&&!tradeCertnoVo.getCertno().equals("")) {
				tradeCertnoVo.setMd5Certno(MD5.md5(tradeCertnoVo.getCertno()));
			}
		}
		return tradeCertnoList;
	}

	@Transactional
	public Integer getTradeCertnoListCount(BaseReq baseReq) {
		return mapper.getTradeCertnoListCount( baseReq);
	}

	/**
	 * Returns the first row matching detail id, main cert number and link name, or null when there
	 * is none.
	 */
	public OrderDetailModel getModelByOrderDetailId( Long  orderDetailId,String certNo,String linkName ) {
		OrderDetailModel orderDetailModel = new OrderDetailModel();
		orderDetailModel.setOrderDetailId(orderDetailId);
		orderDetailModel.setMainIdcard(certNo);
		orderDetailModel.setLinkMan(linkName);
		List<OrderDetailModel> list = this.list(orderDetailModel);
		if(list.size() < 1){
			return  null;
		}
		return  list.get(0);
	}

	/**
	 * Returns the unchecked, non-deleted rows that match both the order number and the detail id.
	 */
	public List<OrderDetailModel> getByOrdernoOrderDetailId(String orderNo,Long orderDetailId){
		OrderDetailModel orderDetailModel = new OrderDetailModel();
		orderDetailModel.setOrderNo(orderNo);
		orderDetailModel.setOrderDetailId(orderDetailId);
		orderDetailModel.setDeleted(SysParamEnum.BASE_STATUS_FALSE.getKey());
		orderDetailModel.setChecked(RealNameCheckedTypeEnum.CHECKED_0.getKey());
		return this.list(orderDetailModel);
	}
}
