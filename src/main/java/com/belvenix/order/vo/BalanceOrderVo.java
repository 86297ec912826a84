/*
 * Holds one clearing row for ticket orders, mixing per-order details such as order, buyer,
 * payment, ticket and time data with report totals for cleared and uncleared amounts and order
 * counts. Every field is plain storage behind a getter and a setter; nothing computes or
 * cross-checks totals, so sumTotal, for one, is never derived from ticketNum and unitPrice here.
 * The list field lets one instance also carry rows of its own type, so a single object can hold a
 * summary and its detail rows. Unset BigDecimal and Date fields stay null.
 */
package com.belvenix.order.vo;

import com.belvenix.core.entity.BaseEntity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * 往来清算数据对象
 */
public class BalanceOrderVo extends BaseEntity<Long> {
    /**场次*/
    private String sessionType;
    /**订单号*/
    private String orderNo;
    /**购买人购买类型*/
    private String buyerAccType;
    /**核对类型*/
    private String checkType;

    /**下单日期*/
    private Date orderDate;
    /**核对完成时间*/
    private Date checkDate;
    /**提交申请时间*/
    private Date applyTime;
    /**交易时间*/
    private Date transTime;
    /**流水时间*/
    private Date balanceTime;
    /**交易流水号*/
    private String transNo;
    /**
     * accountType and posName have no label; both are free text that this class stores and returns
     * without checks.
     */
    private String accountType;
    /**交易类型*/
    private String transType;
    /**单价*/
    private BigDecimal price;
    /**收款金额*/
    private BigDecimal actuallyPrice;
    /**联系人*/
    private String linkMan;
    /**证件类型*/
    private String idcardType;
    /**证件号码*/
    private String idcardNo;
    /**核对人*/
    private String checkPeople;
    /**支付方式*/
    private String payType;
    /**终端机*/
    private String gateway;
    /**票种*/
    private String ticketKind;
    /**票种名称*/
    private String ticketKindName;
    /**展览名称*/
    private String ticketName;
    /**数量*/
    private BigDecimal ticketNum;
    /**单价*/
    private BigDecimal unitPrice;
    /**金额小计*/
    private BigDecimal sumTotal;
    /**清算金额*/
    private BigDecimal balancePrice;

    /**未清金额*/
    private BigDecimal unBalancePrice;
    /**已清算金额*/
    private BigDecimal balanceAmount;
    /**未清算金额小计*/
    private BigDecimal unBalanceConutTotal;
    /**未清算金额合计*/
    private BigDecimal unBalanceSumTotal;
    /**已清算*/
    private BigDecimal balanceTotal;
    /**已清算订单*/
    private BigDecimal balanceOrderTotal;
    /**未清算金额*/
    private BigDecimal unBalanceTotal;
    /**未清算订单*/
    private BigDecimal unBalanceOrderTotal;
    /** 页面返回的list集合参数*/
    public List<BalanceOrderVo> list;

    /**交易状态*/
    private String tradeType;
    /**交易类别*/
    private String seller;
    private String posName;

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    /**
     * Returns the stored Date itself, not a copy, so calling setTime on the result changes this
     * row's transTime; the getters for orderDate, checkDate, applyTime and balanceTime behave the
     * same way.
     */
    public Date getTransTime() {
        return transTime;
    }

    public void setTransTime(Date transTime) {
        this.transTime = transTime;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public String getTicketKindName() {
        return ticketKindName;
    }

    public void setTicketKindName(String ticketKindName) {
        this.ticketKindName = ticketKindName;
    }

    /**
     * Bean-property tools take the key unBalanceConutTotal from this getter and setter pair, so
     * renaming them changes that key for any mapper or serializer reading this class.
     */
    public BigDecimal getUnBalanceConutTotal() {
        return unBalanceConutTotal;
    }

    public void setUnBalanceConutTotal(BigDecimal unBalanceConutTotal) {
        this.unBalanceConutTotal = unBalanceConutTotal;
    }

    public BigDecimal getUnBalanceSumTotal() {
        return unBalanceSumTotal;
    }

    public void setUnBalanceSumTotal(BigDecimal unBalanceSumTotal) {
        this.unBalanceSumTotal = unBalanceSumTotal;
    }

    public String getTicketName() {
        return ticketName;
    }

    public void setTicketName(String ticketName) {
        this.ticketName = ticketName;
    }

    /**
     * The ticket count is a BigDecimal, so values such as 2 and 2.00 both occur; compare with
     * compareTo, since equals also checks scale and reports those two as unequal.
     */
    public BigDecimal getTicketNum() {
        return ticketNum;
    }

    public void setTicketNum(BigDecimal ticketNum) {
        this.ticketNum = ticketNum;
    }

    public BigDecimal getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(BigDecimal unitPrice) {
        this.unitPrice = unitPrice;
    }

    /**
     * Returned as stored; for 3 tickets at a unitPrice of 20.00 the caller has to set 60.00
     * itself, because nothing here multiplies ticketNum by unitPrice.
     */
    public BigDecimal getSumTotal() {
        return sumTotal;
    }

    public void setSumTotal(BigDecimal sumTotal) {
        this.sumTotal = sumTotal;
    }

    public BigDecimal getUnBalanceTotal() {
        return unBalanceTotal;
    }

    /**
     * Returns the list reference itself, or null until setList runs. The field is also public, so
     * code may read or replace it without these accessors, and both routes see the same list.
     */
    public List<BalanceOrderVo> getList() {
        return list;
    }

    /**
     * Keeps the caller's list, not a copy. Each element is another BalanceOrderVo whose own list
     * may hold further rows, so code walking the rows should stop at a null or empty list.
     */
    public void setList(List<BalanceOrderVo> list) {
        this.list = list;
    }

    public void setUnBalanceTotal(BigDecimal unBalanceTotal) {
        this.unBalanceTotal = unBalanceTotal;
    }

    /**
     * Order counts are held as BigDecimal; an unset count is null rather than zero, so adding to
     * it before its setter runs throws NullPointerException.
     */
    public BigDecimal getUnBalanceOrderTotal() {
        return unBalanceOrderTotal;
    }

    public void setUnBalanceOrderTotal(BigDecimal unBalanceOrderTotal) {
        this.unBalanceOrderTotal = unBalanceOrderTotal;
    }

    public BigDecimal getBalanceOrderTotal() {
        return balanceOrderTotal;
    }

    public void setBalanceOrderTotal(BigDecimal balanceOrderTotal) {
        this.balanceOrderTotal = balanceOrderTotal;
    }

    public BigDecimal getUnBalancePrice() {
        return unBalancePrice;
    }

    public void setUnBalancePrice(BigDecimal unBalancePrice) {
        this.unBalancePrice = unBalancePrice;
    }

    public BigDecimal getBalanceTotal() {
        return balanceTotal;
    }

    public void setBalanceTotal(BigDecimal balanceTotal) {
        this.balanceTotal = balanceTotal;
    }

    public String getTransNo() {
        return transNo;
    }

    public void setTransNo(String transNo) {
        this.transNo = transNo;
    }

    public Date getBalanceTime() {
        return balanceTime;
    }

    public void setBalanceTime(Date balanceTime) {
        this.balanceTime = balanceTime;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getTicketKind() {
        return ticketKind;
    }

    public void setTicketKind(String ticketKind) {
        this.ticketKind = ticketKind;
    }

    public BigDecimal getBalancePrice() {
        return balancePrice;
    }

    public void setBalancePrice(BigDecimal balancePrice) {
        this.balancePrice = balancePrice;
    }

    public BigDecimal getBalanceAmount() {
        return balanceAmount;
    }

    public void setBalanceAmount(BigDecimal balanceAmount) {
        this.balanceAmount = balanceAmount;
    }

    public String getTradeType() {
        return tradeType;
    }

    public void setTradeType(String tradeType) {
        this.tradeType = tradeType;
    }

    public String getSeller() {
        return seller;
    }

    public void setSeller(String seller) {
        this.seller = seller;
    }

    public String getPosName() {
        return posName;
    }

    public void setPosName(String posName) {
        this.posName = posName;
    }

    /**
     * price and unitPrice are separate fields that share the same label; each has its own accessor
     * and neither value is copied into the other.
     */
    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public String getBuyerAccType() {
        return buyerAccType;
    }

    public void setBuyerAccType(String buyerAccType) {
        this.buyerAccType = buyerAccType;
    }

    public String getCheckType() {
        return checkType;
    }

    public void setCheckType(String checkType) {
        this.checkType = checkType;
    }

    public Date getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(Date orderDate) {
        this.orderDate = orderDate;
    }

    public Date getCheckDate() {
        return checkDate;
    }

    public void setCheckDate(Date checkDate) {
        this.checkDate = checkDate;
    }

    /**
     * The collected amount is stored apart from price and sumTotal; any difference between them is
     * not checked here.
     */
    public BigDecimal getActuallyPrice() {
        return actuallyPrice;
    }

    public void setActuallyPrice(BigDecimal actuallyPrice) {
        this.actuallyPrice = actuallyPrice;
    }

    public String getCheckPeople() {
        return checkPeople;
    }

    public void setCheckPeople(String checkPeople) {
        this.checkPeople = checkPeople;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getSessionType() {
        return sessionType;
    }

    public void setSessionType(String sessionType) {
        this.sessionType = sessionType;
    }

    public Date getApplyTime() {
        return applyTime;
    }

    public void setApplyTime(Date applyTime) {
        this.applyTime = applyTime;
    }

    public String getLinkMan() {
        return linkMan;
    }

    public void setLinkMan(String linkMan) {
        this.linkMan = linkMan;
    }

    public String getIdcardType() {
        return idcardType;
    }

    public void setIdcardType(String idcardType) {
        this.idcardType = idcardType;
    }

    /**
     * Returns the identity document number exactly as stored; no masking happens in this class.
     */
    public String getIdcardNo() {
        return idcardNo;
    }

    public void setIdcardNo(String idcardNo) {
        this.idcardNo = idcardNo;
    }

    /**
     * transType and tradeType are separate String fields with separate accessors; setting one
     * leaves the other unchanged.
     */
    public String getTransType() {
        return transType;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }
}
