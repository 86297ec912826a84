/*
 * Carries the display data of one VIP order: contact and buyer details, order number, validity and
 * play-time windows, issuing company, purchased and checked quantities, and several counters.
 * Every member is a plain field with a getter and a setter, with no validation or derived values.
 * Times and dates are kept as Strings, so their format is whatever the code filling this object
 * writes. The class is not Serializable and does not override equals or hashCode, so instances
 * compare by identity.
 */
package com.belvenix.order.vo;

/**
 * vip订单 vo
 *
 */
public class VipOrderVO {
    private String linkName; //联系人名称
    private String linkRemark; //联系人备注消息
    private String buyerName; //游客姓名
    private String buyerId; //游客id
    private String linkMobile; //游客手机
    /**
     * Status is an Integer code whose values are not defined here; it may be null.
     */
    private Integer checkStatus; //核销状态
    private String orderNo; //订单号
    /**
     * Validity window kept as text; nothing here parses it or checks that beginTime comes before
     * endTime.
     */
    private String beginTime; //有效开始时间
    private String endTime; //有效结束时间
    private String travelDate; //游玩日期
    private String approvalName; //出票公司名称
    private Integer langType; //语言类型
    /**
     * Purchased and checked counts are stored separately; no rule here keeps checkAmount at or
     * below amount.
     */
    private Integer amount; //购买数量
    private Integer checkAmount; //核销数量
    private String unitTypeName; //单位类型名称
    private String bookWayName; //预定方式
    private String ticketName; //产品名称
    private String travelPhone; //出票公司电话
    /**
     * Identity document number, stored exactly as passed in.
     */
    private String linkIdcard;  //联系人证件号

    /**
     * yhp, qjp, qjpDj, yhpDj and mp are nullable Integer fields with plain accessors and no logic
     * attached.
     */
    private Integer    yhp;
    private Integer    qjp;
    private Integer    qjpDj;
    private Integer    yhpDj;
    private Integer    mp;
    /**
     * Earliest and latest play time, held as text like the validity window and just as unchecked.
     */
    private String     playTimeStart;//最早游玩时间
    private String     playTimeEnd;//最晚游玩时间
    /**
     * A general remark, kept apart from linkRemark.
     */
    private String remark;

    /**
     * Integer getters such as this one can return null, so unboxing the result to int throws
     * NullPointerException.
     */
    public Integer getYhp() {
        return yhp;
    }

    public void setYhp(Integer yhp) {
        this.yhp = yhp;
    }

    public Integer getQjp() {
        return qjp;
    }

    public void setQjp(Integer qjp) {
        this.qjp = qjp;
    }

    public Integer getQjpDj() {
        return qjpDj;
    }

    public void setQjpDj(Integer qjpDj) {
        this.qjpDj = qjpDj;
    }

    public Integer getYhpDj() {
        return yhpDj;
    }

    public void setYhpDj(Integer yhpDj) {
        this.yhpDj = yhpDj;
    }

    public Integer getMp() {
        return mp;
    }

    public void setMp(Integer mp) {
        this.mp = mp;
    }

    /**
     * Returns the stored count as it is; it is not worked out from checkStatus.
     */
    public Integer getCheckAmount() {
        return checkAmount;
    }

    public void setCheckAmount(Integer checkAmount) {
        this.checkAmount = checkAmount;
    }

    public String getLinkIdcard() {
        return linkIdcard;
    }

    public void setLinkIdcard(String linkIdcard) {
        this.linkIdcard = linkIdcard;
    }

    public String getLinkName() {
        return linkName;
    }

    public void setLinkName(String linkName) {
        this.linkName = linkName;
    }

    public String getLinkRemark() {
        return linkRemark;
    }

    public void setLinkRemark(String linkRemark) {
        this.linkRemark = linkRemark;
    }

    public String getBuyerName() {
        return buyerName;
    }

    public void setBuyerName(String buyerName) {
        this.buyerName = buyerName;
    }

    public String getLinkMobile() {
        return linkMobile;
    }

    public void setLinkMobile(String linkMobile) {
        this.linkMobile = linkMobile;
    }

    public Integer getCheckStatus() {
        return checkStatus;
    }

    public void setCheckStatus(Integer checkStatus) {
        this.checkStatus = checkStatus;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getTravelDate() {
        return travelDate;
    }

    public void setTravelDate(String travelDate) {
        this.travelDate = travelDate;
    }

    public String getApprovalName() {
        return approvalName;
    }

    public void setApprovalName(String approvalName) {
        this.approvalName = approvalName;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public Integer getLangType() {
        return langType;
    }

    public void setLangType(Integer langType) {
        this.langType = langType;
    }

    /**
     * May be null when never set; callers doing arithmetic must handle that.
     */
    public Integer getAmount() {
        return amount;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    public String getUnitTypeName() {
        return unitTypeName;
    }

    public void setUnitTypeName(String unitTypeName) {
        this.unitTypeName = unitTypeName;
    }

    public String getBookWayName() {
        return bookWayName;
    }

    public void setBookWayName(String bookWayName) {
        this.bookWayName = bookWayName;
    }

    public String getTicketName() {
        return ticketName;
    }

    public void setTicketName(String ticketName) {
        this.ticketName = ticketName;
    }

    public String getTravelPhone() {
        return travelPhone;
    }

    public void setTravelPhone(String travelPhone) {
        this.travelPhone = travelPhone;
    }

    public String getPlayTimeStart() {
        return playTimeStart;
    }

    public void setPlayTimeStart(String playTimeStart) {
        this.playTimeStart = playTimeStart;
    }

    public String getPlayTimeEnd() {
        return playTimeEnd;
    }

    public void setPlayTimeEnd(String playTimeEnd) {
        this.playTimeEnd = playTimeEnd;
    }

    public String getBuyerId() {
        return buyerId;
    }

    /**
     * The buyer id is kept as a String and is never parsed.
     */
    public void setBuyerId(String buyerId) {
        this.buyerId = buyerId;
    }

    public String getRemark() {
        return remark;
    }

    /**
     * Replaces any earlier remark; nothing is appended.
     */
    public void setRemark(String remark) {
        this.remark = remark;
    }
}
