/*
 * Describes one invoice for an order: requester, invoice identifiers, buyer tax and bank details,
 * amount, status, business type, title and address, plus a start and an end date. The Swagger
 * annotations label each field in generated model docs, and the DateTimeFormat ones let Spring
 * bind the date fields from request text. Status and business type are code strings whose meanings
 * live only in the annotation text; nothing here validates them.
 */
package com.belvenix.order.vo;

import com.belvenix.core.entity.BaseEntity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.math.BigDecimal;
import java.util.Date;

import org.springframework.format.annotation.DateTimeFormat;

/**
 * 发票模块
 */
@ApiModel("BillInfoVo")
public class BillInfoVo extends BaseEntity<Long> {

    private static final long serialVersionUID = 4642902530509816979L;

    @ApiModelProperty("申请人")
    private String loginName;
    /**
     * With pattern yyyy-MM-dd Spring reads only the day, so a bound endTime holds the start of
     * that day; code using it as an inclusive upper limit has to move to the next day to take in
     * later hours.
     */
    @ApiModelProperty("开票结束时间")
    @DateTimeFormat(pattern="yyyy-MM-dd")
    private Date endTime;
    @ApiModelProperty("开票开始时间")
    @DateTimeFormat(pattern="yyyy-MM-dd")
    private Date startTime;
    @ApiModelProperty("订单号")
    private String orderNo;
    @ApiModelProperty("发票编号")
    private String billNo;
    @ApiModelProperty("发票号码")
    private String billNumber;
    @ApiModelProperty("发票流水号，生成发票唯一标识")
    private String serialCode;
    @ApiModelProperty("发票地址，pdf文件地址")
    private String billUrl;
    @ApiModelProperty("购方税号")
    private String taxCode;
    @ApiModelProperty("购方银行帐号")
    private String bankAccount;
    /**
     * Exact decimal amount; compare with compareTo, since equals reports 10.0 and 10.00 as
     * different.
     */
    @ApiModelProperty("开票金额")
    private BigDecimal amount;
    /**
     * A String code, so callers compare with equals against "0" or "1", not against numbers; any
     * other text passes through unchecked.
     */
    @ApiModelProperty("开票状态： 0:未开 1:已开")
    private String billStatus;
    /**
     * Bound from day-only text, so a billTime taken from a request has no time of day; a Date set
     * in code keeps whatever time it had.
     */
    @ApiModelProperty("开票时间")
    @DateTimeFormat(pattern="yyyy-MM-dd")
    private Date billTime;
    /**
     * Three codes are listed; any other value is stored as given.
     */
    @ApiModelProperty("业务类型:0:普通票;1:应急票;2:专场票")
    private String businessType;
    @ApiModelProperty("发票抬头")
    private String billTitle;
    @ApiModelProperty("发票地址电话")
    private String billAddress;

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    /**
     * Returns the stored Date reference, so changes made through it reach this object; startTime
     * and billTime work the same way.
     */
    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getBillNumber() {
        return billNumber;
    }

    public void setBillNumber(String billNumber) {
        this.billNumber = billNumber;
    }

    public String getSerialCode() {
        return serialCode;
    }

    public void setSerialCode(String serialCode) {
        this.serialCode = serialCode;
    }

    public String getBillUrl() {
        return billUrl;
    }

    public void setBillUrl(String billUrl) {
        this.billUrl = billUrl;
    }

    public String getTaxCode() {
        return taxCode;
    }

    public void setTaxCode(String taxCode) {
        this.taxCode = taxCode;
    }

    public String getBankAccount() {
        return bankAccount;
    }

    public void setBankAccount(String bankAccount) {
        this.bankAccount = bankAccount;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getBillStatus() {
        return billStatus;
    }

    public void setBillStatus(String billStatus) {
        this.billStatus = billStatus;
    }

    public Date getBillTime() {
        return billTime;
    }

    public void setBillTime(Date billTime) {
        this.billTime = billTime;
    }

    public String getBusinessType() {
        return businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public String getBillTitle() {
        return billTitle;
    }

    public void setBillTitle(String billTitle) {
        this.billTitle = billTitle;
    }

    public String getBillAddress() {
        return billAddress;
    }

    public void setBillAddress(String billAddress) {
        this.billAddress = billAddress;
    }

    /**
     * Lists each field declared here except startTime and endTime; null fields print as null, and
     * billTime prints through Date.toString, not the yyyy-MM-dd pattern.
     */
    @Override
    public String toString() {
        return "BillInfoVo{" +
                "loginName='" + loginName + '\'' +
                ", orderNo='" + orderNo + '\'' +
                ", billNo='" + billNo + '\'' +
                ", billNumber='" + billNumber + '\'' +
                ", serialCode='" + serialCode + '\'' +
                ", billUrl='" + billUrl + '\'' +
                ", taxCode='" + taxCode + '\'' +
                ", bankAccount='" + bankAccount + '\'' +
                ", amount=" + amount +
                ", billStatus='" + billStatus + '\'' +
                ", billTime=" + billTime +
                ", businessType='" + businessType + '\'' +
                ", billTitle='" + billTitle + '\'' +
                ", billAddress='" + billAddress + '\'' +
                '}';
    }
}
