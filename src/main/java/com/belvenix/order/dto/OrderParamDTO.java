/*
 * Holds the inputs of an order request: machine and seller identity, payment and remark fields, a
 * time window, the tickets and contacts, and a print amount. The getters and setters below store
 * and return each value unchanged. @Data builds equals, hashCode and toString from all thirteen
 * fields.
 */
package com.belvenix.order.dto;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * Serializable lets the object, including both lists, be written as a Java serialized stream, but
 * that works only when the TicketDTO and LinkManDTO elements are themselves serializable.
 */
@Data
public class OrderParamDTO implements Serializable {

    /**
     * 机号
     */
    private String macCode;

    /**
     * 营业员id
     */
    private Long sellerId;

    /**
     * 营业员名称
     */
    private String sellerName;

    /**
     * 交易号
     */
    private String transNo;

    /**
     * 支付方式
     */
    private String payType;

    /**
     * 备注
     */
    private String remark;

    /**
     * 授权码
     */
    private String authToken;

    /**
     * 集团编码
     */
    private String corpCode;

    /**
     * 开始时间
     */
    private String startTime;

    /**
     * 结束时间
     */
    private String endTime;

    /**
     * 票信息
     */
    private List<TicketDTO> ticketDTOList;

    /**
     * 联系人信息
     */
    private List<LinkManDTO> linkManDTOS;

    /**
     * 打印数量
     */
    private Long printAmount;

    public String getMacCode() {
        return macCode;
    }

    public Long getSellerId() {
        return sellerId;
    }

    public String getSellerName() {
        return sellerName;
    }

    public String getTransNo() {
        return transNo;
    }

    public String getPayType() {
        return payType;
    }

    public String getRemark() {
        return remark;
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getCorpCode() {
        return corpCode;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public List<TicketDTO> getTicketDTOList() {
        return ticketDTOList;
    }

    public List<LinkManDTO> getLinkManDTOS() {
        return linkManDTOS;
    }

    public Long getPrintAmount() {
        return printAmount;
    }

    public void setMacCode(String macCode) {
        this.macCode = macCode;
    }

    public void setSellerId(Long sellerId) {
        this.sellerId = sellerId;
    }

    public void setSellerName(String sellerName) {
        this.sellerName = sellerName;
    }

    public void setTransNo(String transNo) {
        this.transNo = transNo;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setCorpCode(String corpCode) {
        this.corpCode = corpCode;
    }

    /**
     * Start and end times stay as raw strings, and nothing here parses them or checks that start
     * comes before end, so their format and order are left to whoever reads them.
     */
    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    /**
     * The setter keeps the caller's list reference rather than a copy, and the getter returns that
     * same list, so adding a ticket through either one changes this object's contents.
     */
    public void setTicketDTOList(List<TicketDTO> ticketDTOList) {
        this.ticketDTOList = ticketDTOList;
    }

    public void setLinkManDTOS(List<LinkManDTO> linkManDTOS) {
        this.linkManDTOS = linkManDTOS;
    }

    public void setPrintAmount(Long printAmount) {
        this.printAmount = printAmount;
    }
}
