/*
 * Represents one signed-bill record for a travel agency, with its order number, service provider
 * code, amounts and a verification status, documented for Swagger. Each setter stores its value
 * alone, so callers must keep the amounts consistent with one another.
 */
package com.belvenix.order.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.math.BigDecimal;

@ApiModel("SingTrans")
public class SingTransVo implements Serializable {
    /**
     * The explicit serialization ID keeps earlier serialized instances readable after compatible
     * field changes.
     */
    private static final long serialVersionUID = 5955127306848188689L;
    @ApiModelProperty("服务商编号")
    private String serviceCode ;

    @ApiModelProperty("订单号")
    private String  orderNo;

    /**
     * travelId and travelName are stored separately, so the two can disagree if only one of them
     * is set.
     */
    @ApiModelProperty("旅行社ID")
    private Long travelId;

    @ApiModelProperty("旅行社名称")
    private String travelName;

    /**
     * This is the total signed amount; no code here ties it to leftVerify plus alreadyVerify, so
     * set all three together whenever one changes.
     */
    @ApiModelProperty("签单总金额")
    private BigDecimal totalSum;

    @ApiModelProperty("剩余核销金额")
    private BigDecimal leftVerify;

    @ApiModelProperty("已核销金额")
    private BigDecimal alreadyVerify;

    /**
     * The status is a numeric code whose values are not defined in this class.
     */
    @ApiModelProperty("核销状态")
    private Long verifyStatus;

    public String getServiceCode() {
        return serviceCode;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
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

    public BigDecimal getTotalSum() {
        return totalSum;
    }

    public void setTotalSum(BigDecimal totalSum) {
        this.totalSum = totalSum;
    }

    public BigDecimal getLeftVerify() {
        return leftVerify;
    }

    public void setLeftVerify(BigDecimal leftVerify) {
        this.leftVerify = leftVerify;
    }

    public BigDecimal getAlreadyVerify() {
        return alreadyVerify;
    }

    public void setAlreadyVerify(BigDecimal alreadyVerify) {
        this.alreadyVerify = alreadyVerify;
    }

    public Long getVerifyStatus() {
        return verifyStatus;
    }

    public void setVerifyStatus(Long verifyStatus) {
        this.verifyStatus = verifyStatus;
    }
}
