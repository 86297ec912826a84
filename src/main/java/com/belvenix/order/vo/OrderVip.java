/*
 * Holds one order's data as a plain mutable bean. Coded fields for approval mode, unit type and
 * booking way each sit beside a String label field, followed by remarks, the applicant's name,
 * amount, a date range, a review status and a set of Integer counters. Every field is a wrapper
 * type or String with no initializer, so each getter returns null until its setter has run. That
 * includes the codes whose comments name a default. No method checks or derives any value, so
 * callers must set each code and its label together and keep them consistent.
 */
package com.belvenix.order.vo;

public class OrderVip {
    private static final long serialVersionUID = 1L;
    /**
     * These string constants spell property names exactly as the fields and accessors use them
     * (orderNo, approval, unittype, bookway, remark1 to remark3 and the matching Name labels).
     * Renaming a field therefore needs the matching constant changed too, or lookups by name stop
     * matching.
     */
    public static final String ORDERID = "orderId";
    public static final String ORDERNO = "orderNo";
    public static final String APPROVAL = "approval";
    public static final String APPROVALNAME = "approvalName";
    /**
     * Note the lowercase t in unittype: the constant, the field and the accessor suffix Unittype
     * all use it, so a lookup by the name unitType would not match this property.
     */
    public static final String UNITTYPE = "unittype";
    public static final String UNITTYPENAME = "unittypeName";
    public static final String BOOKWAY = "bookway";
    public static final String BOOKWAYNAME = "bookwayName";
    public static final String REMARK1 = "remark1";
    public static final String REMARK2 = "remark2";
    public static final String REMARK3 = "remark3";
    
    private Long buyerId;
    private String orderNo;//订单编号
    /**
     * The default 1 named in the comment is not assigned by this class; approval stays null until
     * setApproval runs.
     */
    private Integer approval;//审核方式：1自动（默认）；2人工
    /**
     * approvalName is a label stored next to the code. setApproval does not update it, so both
     * must be set for them to stay in step; the same holds for unittypeName and bookwayName.
     */
    private String approvalName;
    private Integer unittype;//出社类型：1个（默认）；2团
    private String unittypeName;
    private Integer bookway;//预约方式：1实名制（默认）；2散客
    private String bookwayName;
    private String remark1;//签证需求
    private String remark2;//信用卡需求
    private String remark3;//其他
    private String buyerName;//申请人姓名
    private Integer amount;//金额
    private String begDate;//开始时间
    private String endDate;//结束时间
    /**
     * checkStatus is a String, unlike the Integer codes above, so its states compare as text. "-1"
     * matches the string "-1" but not the Integer -1, and "0" and "00" are different values.
     */
    private String checkStatus;//审核状态：0未审核；1审核通过；-1中心门店审拒；-2总店复审拒绝
    /**
     * The counters and sums from here on have no units, ranges or defaults in this class. Each
     * accepts any Integer, including negatives and null.
     */
    private Integer orderNum;
    private Integer checkOrderNum;
    private Integer orderPayNum;
    private Integer checkAmount;
    private Integer yhp;
    private Integer qjp;
    private Integer qjpDj;
    private Integer yhpDj;
    private Integer teZhong;
    private Integer wyqj;
    private Integer vip;

    public Integer getWyqj() {
        return wyqj;
    }

    public void setWyqj(Integer wyqj) {
        this.wyqj = wyqj;
    }

    public Integer getTeZhong() {
        return teZhong;
    }

    public void setTeZhong(Integer teZhong) {
        this.teZhong = teZhong;
    }

    public Integer getVip() {
        return vip;
    }

    public void setVip(Integer vip) {
        this.vip = vip;
    }

    public String getCheckStatus() {
        return checkStatus;
    }

    public void setCheckStatus(String checkStatus) {
        this.checkStatus = checkStatus;
    }

    /**
     * mp is declared here among the methods but is an ordinary instance field like the others,
     * read and written through getMp and setMp.
     */
    private Integer mp;

    public Long getBuyerId() {
        return buyerId;
    }

    public void setBuyerId(Long buyerId) {
        this.buyerId = buyerId;
    }

    /**
     * 订单编号
     * @param orderNo 订单编号
     */
    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    /**
     * 订单编号
     * @return orderNo
     */
    public String getOrderNo() {
        return orderNo;
    }

    /**
     * 审核方式：1自动（默认）；2人工
     * @param approval 审核方式：1自动（默认）；2人工
     */
    public void setApproval(Integer approval) {
        this.approval = approval;
    }

    /**
     * 审核方式：1自动（默认）；2人工
     * @return approval
     */
    public Integer getApproval() {
        return approval;
    }

    public void setApprovalName(String approvalName) {
        this.approvalName = approvalName;
    }

    public String getApprovalName() {
        return approvalName;
    }

    /**
     * 出社类型：1个（默认）；2团
     * @param unittype 出社类型：1个（默认）；2团
     */
    public void setUnittype(Integer unittype) {
        this.unittype = unittype;
    }

    /**
     * 出社类型：1个（默认）；2团
     * @return unittype
     */
    public Integer getUnittype() {
        return unittype;
    }

    public void setUnittypeName(String unittypeName) {
        this.unittypeName = unittypeName;
    }

    public String getUnittypeName() {
        return unittypeName;
    }

    /**
     * 预约方式：1实名制（默认）；2散客
     * @param bookway 预约方式：1实名制（默认）；2散客
     */
    public void setBookway(Integer bookway) {
        this.bookway = bookway;
    }

    /**
     * 预约方式：1实名制（默认）；2散客
     * @return bookway
     */
    public Integer getBookway() {
        return bookway;
    }

    public void setBookwayName(String bookwayName) {
        this.bookwayName = bookwayName;
    }

    public String getBookwayName() {
        return bookwayName;
    }

    /**
     * 签证需求
     * @param remark1 签证需求
     */
    public void setRemark1(String remark1) {
        this.remark1 = remark1;
    }

    /**
     * 签证需求
     * @return remark1
     */
    public String getRemark1() {
        return remark1;
    }

    /**
     * 信用卡需求
     * @param remark2 信用卡需求
     */
    public void setRemark2(String remark2) {
        this.remark2 = remark2;
    }

    /**
     * 信用卡需求
     * @return remark2
     */
    public String getRemark2() {
        return remark2;
    }

    /**
     * 其他
     * @param remark3 其他
     */
    public void setRemark3(String remark3) {
        this.remark3 = remark3;
    }

    /**
     * 其他
     * @return remark3
     */
    public String getRemark3() {
        return remark3;
    }

    /**
     * amount is an Integer, so it cannot hold values beyond Integer.MAX_VALUE, and arithmetic on
     * the unboxed value overflows silently. A null amount throws NullPointerException when
     * unboxed; the same applies to checkAmount.
     */
    public Integer getAmount() {
        return amount;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    /**
     * Dates are kept as Strings with no parsing or format check, so begDate and endDate compare
     * only as text. Text ordering matches time ordering only if callers use one fixed-width
     * format.
     */
    public String getBegDate() {
        return begDate;
    }

    public void setBegDate(String begDate) {
        this.begDate = begDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public Integer getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(Integer orderNum) {
        this.orderNum = orderNum;
    }

    public Integer getCheckOrderNum() {
        return checkOrderNum;
    }

    public void setCheckOrderNum(Integer checkOrderNum) {
        this.checkOrderNum = checkOrderNum;
    }

    public Integer getOrderPayNum() {
        return orderPayNum;
    }

    public void setOrderPayNum(Integer orderPayNum) {
        this.orderPayNum = orderPayNum;
    }

    public Integer getCheckAmount() {
        return checkAmount;
    }

    public void setCheckAmount(Integer checkAmount) {
        this.checkAmount = checkAmount;
    }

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

    public String getBuyerName() {
        return buyerName;
    }

    public void setBuyerName(String buyerName) {
        this.buyerName = buyerName;
    }

    /**
     * playTimeStart and playTimeEnd form a second String range, separate from begDate and endDate;
     * nothing here ties the two ranges together.
     */
    private String playTimeStart;

    private String playTimeEnd;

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
}
