/*
 * Extends the OrderDetail entity with display and query fields for order-detail listings. These
 * cover ticket counts, real-name contact data, session and travel dates, Chinese status labels,
 * and a nested OrderDetailSumVo of totals. Because isBackOrder is marked as a query-only
 * condition, the same object serves both as a result row and as a search filter. Every accessor is
 * a hand-written direct read or write with no validation, default or conversion. Unset fields are
 * therefore null, and references such as the linkM list and the nested sum object are shared
 * rather than copied. Most dates and times are kept as preformatted Strings; payTime is the one
 * java.util.Date.
 */
package com.belvenix.order.vo;

import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderDetailModel;
import com.belvenix.ratecode.model.RuleBuy;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * This class declares no equals, hashCode or toString of its own, so whatever OrderDetail supplies
 * is inherited unchanged.
 */
public class OrderDetailVo extends OrderDetail {
    /*已通行的票的票数*/
    private Long checkNum;
    /*是否同步核销状态*/
    private String syncStatus;
    /*已退票票数*/
    private Long refundNum;
    /*是否实名制*/
    private String isRealName;
    /*门票是否可退*/
    private String isRetreat;
    /*实名信息*/
    private List<OrderDetailModel> linkM;

    /*套票规则*/
    private RuleBuy ruleBuy;
    /*联系人身份证*/
    private String linkIdcard;
    /*联系人手机号*/
    private String linkMobile;
    /*订单下单人名称*/
    private String buyerName;
    
    /**
     * The getter returns, and the setter stores, the same mutable Date instance, so changing that
     * Date afterwards also changes this object.
     */
    private Date payTime;
    
    //是否免单
    private String freeFlag;
    //原码渠道
    private String oldRateCode;
    //酒店名
    private String hotelName;
    //游玩日期
    private String travelDate;
  //外部码
    private String externalCode;
    //场馆
    private String modelName;
  //退款单号
    private String orderRefundNo;
    //订单状态
    private String orderStatusName;
    //联系人姓名
    private String linkName;
    //业务类型 0/散 1/团 
    private String accTypeName;
    //最大进团人数
    private String maxTeam;
    //是否允许启明单个客人加入团队（默认是：F:否）（收益凭证进团时用作单个客人是否允许入团）
    private String toursEnterFlag;
    //预约使用日期
    private String beginTime;
    //核销码
    private String checkNo;
    //辅助码
    private String auxiliaryCode;
    //票种
    private String langTypeName;
    //特殊团队入口标记
    private String specialTeamFlag;
    //分销商获取团队最大人数
    private String accountType;
    //团队票总数
    private Long ticketAmount;
    
    /**
     * ----------------格式化一些值为中文，方便查询用---------------
     */
    //订单状态(中文)
    private String orderStatus;
    //支付状态(中文)
    private String payStatus;
    //訂單開始時間（年月日文）
    private String orderStartTime;
    //訂單結束時間（年月日文）
    private String orderEndTime;
    //记录开始时间
    private String startTime;
    //记录结束时间
    private String endTime;
    //通道类型
    private String wayType;
    //票种类型
    private String accType;
    //语言类型
    private String langType;
    //联系人地址
    private String linkAddress;
    //场次名称
    private Long sessionType;
    //退款状态
    private String refundStatus;
    //是否退单标识(仅用于查询条件)
    private String isBackOrder;
    //场次
    private String sessionDay;
    //场次开始时间
    private String sessionTime;
    //取消订单费用
    private BigDecimal explainPrice;
    //查询总额集合
    private OrderDetailSumVo orderDetailSumVo;
    //导览主导数
    private Long guiderNum;
    /**
     * saleType, chargebackType and sessionEndTime are plain Strings with no value checks; whatever
     * codes callers use are stored and returned as given.
     */
    private  String saleType;

    private String chargebackType;
    //门票类型
    private String ticketKindName;
    private String sessionEndTime;
    public String getChargebackType() {
		return chargebackType;
	}

	public void setChargebackType(String chargebackType) {
		this.chargebackType = chargebackType;
	}

	public String getSaleType() {
		return saleType;
	}

	public void setSaleType(String saleType) {
		this.saleType = saleType;
	}

	/**
	 * orderStatusName and orderStatus are separate fields, and setting one never updates the
	 * other; each must be filled on its own.
	 */
	public String getOrderStatusName() {
		return orderStatusName;
	}

	public void setOrderStatusName(String orderStatusName) {
		this.orderStatusName = orderStatusName;
	}

	/**
	 * guiderNum is a boxed Long that stays null until set, and it is independent of guiderSum in
	 * the nested OrderDetailSumVo; neither is derived from the other here.
	 */
	public Long getGuiderNum() {
		return guiderNum;
	}

	public void setGuiderNum(Long guiderNum) {
		this.guiderNum = guiderNum;
	}

	/**
	 * sessionDay, sessionTime and sessionEndTime are independent Strings, and this class enforces
	 * no ordering or format between them.
	 */
	public String getSessionDay() {
		return sessionDay;
	}

	public void setSessionDay(String sessionDay) {
		this.sessionDay = sessionDay;
	}


	public String getSessionEndTime() {
		return sessionEndTime;
	}

	public void setSessionEndTime(String sessionEndTime) {
		this.sessionEndTime = sessionEndTime;
	}

	public String getRefundStatus() {
		return refundStatus;
	}

	public void setRefundStatus(String refundStatus) {
		this.refundStatus = refundStatus;
	}

	/**
	 * Nothing in this class ties isBackOrder to refundStatus or refundNum; a filter built from it
	 * must be applied by the query code.
	 */
	public String getIsBackOrder() {
		return isBackOrder;
	}

	public void setIsBackOrder(String isBackOrder) {
		this.isBackOrder = isBackOrder;
	}

	public String getSessionTime() {
		return sessionTime;
	}

	public void setSessionTime(String sessionTime) {
		this.sessionTime = sessionTime;
	}

	/**
	 * The langType setter sits below getLinkAddress, and the endTime setter below the
	 * ticketKindName accessors; each pair still reads and writes only its own field.
	 */
	public String getLangType() {
		return langType;
	}

	public String getLinkAddress() {
		return linkAddress;
	}

	public void setLinkAddress(String linkAddress) {
		this.linkAddress = linkAddress;
	}

	public void setLangType(String langType) {
		this.langType = langType;
	}

	public String getAccType() {
		return accType;
	}

	public void setAccType(String accType) {
		this.accType = accType;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}
	public String getTicketKindName() {
		return ticketKindName;
	}

	public void setTicketKindName(String ticketKindName) {
		this.ticketKindName = ticketKindName;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	/**
	 * Returns the stored OrderDetailSumVo itself, so totals written through the result change this
	 * object; it is null until setOrderDetailSumVo is called.
	 */
	public OrderDetailSumVo getOrderDetailSumVo() {
		return orderDetailSumVo;
	}

	public void setOrderDetailSumVo(OrderDetailSumVo orderDetailSumVo) {
		this.orderDetailSumVo = orderDetailSumVo;
	}

	/**
	 * sessionType holds a Long rather than a String like the other session fields, and it is null
	 * until set.
	 */
	public Long getSessionType() {
		return sessionType;
	}

	public void setSessionType(Long sessionType) {
		this.sessionType = sessionType;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

    /**
     * Compare BigDecimal amounts with compareTo, because equals also compares scale: for example,
     * 1.0 and 1.00 are not equal.
     */
    public BigDecimal getExplainPrice() {
        return explainPrice;
    }

    public void setExplainPrice(BigDecimal explainPrice) {
        this.explainPrice = explainPrice;
    }

    public String getWayType() {
        return wayType;
    }

    public void setWayType(String wayType) {
        this.wayType = wayType;
    }

    public String getOrderStartTime() {
        return orderStartTime;
    }

    public void setOrderStartTime(String orderStartTime) {
        this.orderStartTime = orderStartTime;
    }

    public String getOrderEndTime() {
        return orderEndTime;
    }

    public void setOrderEndTime(String orderEndTime) {
        this.orderEndTime = orderEndTime;
    }


    public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getPayStatus() {
		return payStatus;
	}

	public void setPayStatus(String payStatus) {
		this.payStatus = payStatus;
	}

	/**
	 * isRetreat and isRealName are String flags, not booleans, so callers compare them against
	 * their own code values; null means the flag was never set.
	 */
	public String getIsRetreat() {
		return isRetreat;
	}
	
	public void setIsRetreat(String isRetreat) {
		this.isRetreat = isRetreat;
	}
    public String getIsRealName() {
        return isRealName;
    }

    public void setIsRealName(String isRealName) {
        this.isRealName = isRealName;
    }

    /**
     * checkNum and refundNum are boxed Longs that stay null until set; unboxing them for
     * arithmetic, as in checkNum + refundNum, throws NullPointerException if either is unset.
     */
    public Long getCheckNum() {
        return checkNum;
    }

    public void setCheckNum(Long checkNum) {
        this.checkNum = checkNum;
    }

    public String getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(String syncStatus) {
        this.syncStatus = syncStatus;
    }

    public Long getRefundNum() {
        return refundNum;
    }

    public void setRefundNum(Long refundNum) {
        this.refundNum = refundNum;
    }

    /**
     * Returns the stored list itself, not a copy, so adding to the result changes this object; the
     * setter likewise keeps the caller's own list.
     */
    public List<OrderDetailModel> getLinkM() {
        return linkM;
    }

    public void setLinkM(List<OrderDetailModel> linkM) {
        this.linkM = linkM;
    }

    public RuleBuy getRuleBuy() {
        return ruleBuy;
    }

    public void setRuleBuy(RuleBuy ruleBuy) {
        this.ruleBuy = ruleBuy;
    }

    public String getLinkIdcard() {
        return linkIdcard;
    }

    public void setLinkIdcard(String linkIdcard) {
        this.linkIdcard = linkIdcard;
    }

    public String getLinkMobile() {
        return linkMobile;
    }

    public void setLinkMobile(String linkMobile) {
        this.linkMobile = linkMobile;
    }

    public String getBuyerName() {
        return buyerName;
    }

    public void setBuyerName(String buyerName) {
        this.buyerName = buyerName;
    }

	public Date getPayTime() {
		return payTime;
	}

	public void setPayTime(Date payTime) {
		this.payTime = payTime;
	}

	public String getFreeFlag() {
		return freeFlag;
	}

	public void setFreeFlag(String freeFlag) {
		this.freeFlag = freeFlag;
	}

	public String getOldRateCode() {
		return oldRateCode;
	}

	public void setOldRateCode(String oldRateCode) {
		this.oldRateCode = oldRateCode;
	}

	public String getHotelName() {
		return hotelName;
	}

	public void setHotelName(String hotelName) {
		this.hotelName = hotelName;
	}

	public String getTravelDate() {
		return travelDate;
	}

	public void setTravelDate(String travelDate) {
		this.travelDate = travelDate;
	}

	public String getExternalCode() {
		return externalCode;
	}

	public void setExternalCode(String externalCode) {
		this.externalCode = externalCode;
	}

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public String getOrderRefundNo() {
		return orderRefundNo;
	}

	public void setOrderRefundNo(String orderRefundNo) {
		this.orderRefundNo = orderRefundNo;
	}

	public String getLinkName() {
		return linkName;
	}

	public void setLinkName(String linkName) {
		this.linkName = linkName;
	}

	public String getAccTypeName() {
		return accTypeName;
	}

	public void setAccTypeName(String accTypeName) {
		this.accTypeName = accTypeName;
	}

	/**
	 * maxTeam is a String while ticketAmount is a Long, so comparing them needs
	 * Long.parseLong(maxTeam), which throws NumberFormatException on null or non-numeric text.
	 */
	public String getMaxTeam() {
		return maxTeam;
	}

	public void setMaxTeam(String maxTeam) {
		this.maxTeam = maxTeam;
	}

	/**
	 * The field has no initializer, so it reads null until set; any F default has to be applied by
	 * whoever fills it.
	 */
	public String getToursEnterFlag() {
		return toursEnterFlag;
	}

	public void setToursEnterFlag(String toursEnterFlag) {
		this.toursEnterFlag = toursEnterFlag;
	}

	public String getAccountType() {
		return accountType;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public String getSpecialTeamFlag() {
		return specialTeamFlag;
	}

	public void setSpecialTeamFlag(String specialTeamFlag) {
		this.specialTeamFlag = specialTeamFlag;
	}

	public String getLangTypeName() {
		return langTypeName;
	}

	public void setLangTypeName(String langTypeName) {
		this.langTypeName = langTypeName;
	}

	public Long getTicketAmount() {
		return ticketAmount;
	}

	public void setTicketAmount(Long ticketAmount) {
		this.ticketAmount = ticketAmount;
	}

	/**
	 * checkNo and auxiliaryCode are stored separately, and neither setter derives or checks the
	 * other.
	 */
	public String getCheckNo() {
		return checkNo;
	}

	public void setCheckNo(String checkNo) {
		this.checkNo = checkNo;
	}
	
	public String getAuxiliaryCode() {
		return auxiliaryCode;
	}

	public void setAuxiliaryCode(String auxiliaryCode) {
		this.auxiliaryCode = auxiliaryCode;
	}
}
