/*
 * Holds one verification record for a signed bill: the record id, provider code, the signing
 * transaction and order it belongs to, the travel agency id and name, and the verified amount. It
 * has only getters and setters, none of which checks its input, so every field may be null.
 */
package com.belvenix.order.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 签单核销记录
 */
@ApiModel("VerifyHistory")
public class VerifyHistoryVo implements Serializable {
    /**
     * Fixed so that serialized instances stay readable after recompiling, as long as field changes
     * stay compatible.
     */
    private static final long serialVersionUID = 3142816456686171773L;

    @ApiModelProperty("签单核销ID")
    private Long sinId; // 签单核销ID
    @ApiModelProperty("服务商编号")
    private String  serviceCode;// 服务商编号
    @ApiModelProperty("签单流水ID")
    private Long signTransId;// 签单流水ID
    @ApiModelProperty("订单号")
    private String  orderNo;//订单号
    @ApiModelProperty("旅行社ID")
    private Long travelId;//旅行社ID
    @ApiModelProperty("旅行社名称")
    private String  travelName;//旅行社名称
    @ApiModelProperty("核销金额")
    private BigDecimal verifySum;//核销金额

    public Long getSinId() {
        return sinId;
    }

    public void setSinId(Long sinId) {
        this.sinId = sinId;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public Long getSignTransId() {
        return signTransId;
    }

    public void setSignTransId(Long signTransId) {
        this.signTransId = signTransId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public Long getTravelId() {
        return travelId;
    }

    public void setTravelId(Long travelId) {
        this.travelId = travelId;
    }

    public String getTravelName() {
        return travelName;
    }

    public void setTravelName(String travelName) {
        this.travelName = travelName;
    }

    public BigDecimal getVerifySum() {
        return verifySum;
    }

    public void setVerifySum(BigDecimal verifySum) {
        this.verifySum = verifySum;
    }
}
