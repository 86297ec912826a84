/*
 * Carries one scanned order's ticket, product, quantity, validity, gate and payment details, and
 * documents them for Swagger. Every field is a private value with a getter and setter that store
 * and return it unchanged. Nothing here checks ranges or relations between fields.
 */
package com.belvenix.order.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import org.springframework.format.annotation.DateTimeFormat;

@ApiModel("ScanOrder")
public class ScanOrderVo implements Serializable {
    /**
     * The explicit serialization ID means adding or reordering fields does not by itself stop
     * earlier serialized instances from being read.
     */
    private static final long serialVersionUID = 2202530036826848301L;

     @ApiModelProperty("票种")
     private String ticketKind;

     @ApiModelProperty("产品ID")
     private Long modelId;

     @ApiModelProperty("产品编码")
     private String modelCode ;

     @ApiModelProperty("yyyyMMddHHmm(ID % 10000)")
     private String orderNo ;

     @ApiModelProperty("订单明细")
     private String remark ;

     @ApiModelProperty("核销状态")
     private String checkStatus;

     /**
      * The unit price paid and the final order total are set separately; nothing here derives
      * orderSum from price and amount.
      */
     @ApiModelProperty("支付价格")
     private BigDecimal price ;

     @ApiModelProperty("订单最终金额，")
     private BigDecimal orderSum ;

     @ApiModelProperty("购买数量")
     private Long amount;

     /**
      * The count already checked at a gate is kept beside the purchased amount, with no bound
      * against it.
      */
     @ApiModelProperty("检票数量")
     private Long checkAmount;

     /**
      * The yyyy-MM-dd pattern applies when Spring binds request parameters, so a bound value
      * carries only the day and its time is the start of that day.
      */
     @ApiModelProperty("有效开始时间")
     @DateTimeFormat(pattern = "yyyy-MM-dd")
     private Date startDate ;

     @ApiModelProperty("有效结束时间")
     @DateTimeFormat(pattern = "yyyy-MM-dd")
     private Date endDate ;
     @ApiModelProperty("通道编号")
     private Long gateNo;

     @ApiModelProperty("通道IP")
     private String  gateIp ;

     /**
      * The gateway is stored as a numeric code whose values are not defined in this class.
      */
     @ApiModelProperty("支付网关（支付宝、微信)")
     private Long payGateway;

     @ApiModelProperty("支付交易号")
     private String  transNo;

     /**
      * payTime uses the same day-only pattern, so a payment time bound from request parameters
      * loses its hour and minute.
      */
     @ApiModelProperty("支付时间")
     @DateTimeFormat(pattern = "yyyy-MM-dd")
     private Date payTime ;

    public String getTicketKind() {
        return ticketKind;
    }

    public void setTicketKind(String ticketKind) {
        this.ticketKind = ticketKind;
    }

    public Long getModelId() {
        return modelId;
    }

    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }

    public String getModelCode() {
        return modelCode;
    }

    public void setModelCode(String modelCode) {
        this.modelCode = modelCode;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCheckStatus() {
        return checkStatus;
    }

    public void setCheckStatus(String checkStatus) {
        this.checkStatus = checkStatus;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getOrderSum() {
        return orderSum;
    }

    public void setOrderSum(BigDecimal orderSum) {
        this.orderSum = orderSum;
    }

    public Long getAmount() {
        return amount;
    }

    public void setAmount(Long amount) {
        this.amount = amount;
    }

    public Long getCheckAmount() {
        return checkAmount;
    }

    public void setCheckAmount(Long checkAmount) {
        this.checkAmount = checkAmount;
    }

    /**
     * Accessors hand out the stored references as they are, so changing a returned Date also
     * changes this object.
     */
    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Long getGateNo() {
        return gateNo;
    }

    public void setGateNo(Long gateNo) {
        this.gateNo = gateNo;
    }

    public String getGateIp() {
        return gateIp;
    }

    public void setGateIp(String gateIp) {
        this.gateIp = gateIp;
    }

    public Long getPayGateway() {
        return payGateway;
    }

    public void setPayGateway(Long payGateway) {
        this.payGateway = payGateway;
    }

    public String getTransNo() {
        return transNo;
    }

    public void setTransNo(String transNo) {
        this.transNo = transNo;
    }

    public Date getPayTime() {
        return payTime;
    }

    public void setPayTime(Date payTime) {
        this.payTime = payTime;
    }
}
