/*
 * Describes one income transaction: provider code, internal transaction number, gateway,
 * transaction type, income item, time, destination, amount, head count and the operator's id and
 * name. It is a serializable bean whose Swagger annotations supply each property's documented
 * label, and its accessors only store and return values.
 */
package com.belvenix.order.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

@ApiModel("OtherTrans")
public class OtherTransVo  implements Serializable {
    /**
     * The fixed serialVersionUID keeps previously serialized instances readable after compatible
     * field changes. Changing it makes existing serialized data fail to deserialize.
     */
    private static final long serialVersionUID = 3878768110068306009L;
    @ApiModelProperty("服务商编号")
    private String serviceCode;
    @ApiModelProperty("内部交易号")
    private String transNo;
    @ApiModelProperty("支付方式")
    private String gateway;
    @ApiModelProperty("交易类型")
    private String transType;
    @ApiModelProperty("收入项目")
    private String incomeItems;
    /**
     * incomeTime is a mutable java.util.Date. The getter and setter pass the same instance, so
     * changing it through either reference alters this bean.
     */
    @ApiModelProperty("收入时间")
    private Date incomeTime;
    @ApiModelProperty("收入归属")
    private String incomeDest;
    /**
     * transSum is a BigDecimal, so amounts keep exact decimal scale. BigDecimal.equals also
     * compares scale, so 1.0 and 1.00 are unequal there; compareTo treats them as equal.
     */
    @ApiModelProperty("收入金额")
    private BigDecimal transSum;
    @ApiModelProperty("人数")
    private Long transNum;
    /**
     * loginId and loginName are stored independently; nothing checks that the name belongs to the
     * id.
     */
    @ApiModelProperty("操作员")
    private Long loginId;
    @ApiModelProperty("操作员名")
    private String loginName;
    @ApiModelProperty("备注")
    private String remark;



    public String getServiceCode() {
        return serviceCode;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public String getTransNo() {
        return transNo;
    }

    public void setTransNo(String transNo) {
        this.transNo = transNo;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public String getTransType() {
        return transType;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }

    public String getIncomeItems() {
        return incomeItems;
    }

    public void setIncomeItems(String incomeItems) {
        this.incomeItems = incomeItems;
    }

    public String getIncomeDest() {
        return incomeDest;
    }

    public void setIncomeDest(String incomeDest) {
        this.incomeDest = incomeDest;
    }

    public BigDecimal getTransSum() {
        return transSum;
    }

    public void setTransSum(BigDecimal transSum) {
        this.transSum = transSum;
    }

    public Long getTransNum() {
        return transNum;
    }

    public void setTransNum(Long transNum) {
        this.transNum = transNum;
    }

    public Long getLoginId() {
        return loginId;
    }

    public void setLoginId(Long loginId) {
        this.loginId = loginId;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public Date getIncomeTime() {
        return incomeTime;
    }

    public void setIncomeTime(Date incomeTime) {
        this.incomeTime = incomeTime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
