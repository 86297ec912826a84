/*
 * Serializable view model for an order refund, described for Swagger, that carries three kinds of
 * data side by side. The first is the refund's own identifiers, amounts, statuses and audit and
 * refund operators. The second is text bounds for filtering by creation, audit, refund and order
 * time ranges. The third is linked order detail, rate code and refund detail objects plus a list
 * of per-detail sums. Every member is a plain field behind accessors with no validation or
 * derivation, so callers decide which subset they fill. Four setters return this for chaining; the
 * rest return void.
 */
package com.belvenix.order.vo;

import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderRefundDetail;
import com.belvenix.ratecode.entity.Ratecode;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.springframework.format.annotation.DateTimeFormat;

/**
 * <p>
 * 订单退单
 * </p>
 */
@ApiModel("OrderRefundVo")
public class OrderRefundVo implements Serializable {

    /**
     * The explicit serialVersionUID ties serialized forms to this value rather than to the field
     * list, so compatible field additions do not break the reading of earlier streams.
     */
    private static final long serialVersionUID = 4337745524175516906L;

    @ApiModelProperty("退单主键id")
    private Long id;

    /**
     * 订单ID
     */
    @ApiModelProperty("订单ID")
    private Long orderId;

    /**
     * 订单号
     */
    @ApiModelProperty("订单号")
    private String orderNo;

    /**
     * 订单明细单号
     */
    @ApiModelProperty("订单明细单号")
    private String orderDetailNo;

    /**
     * 退单状态
     */
    @ApiModelProperty("退单状态")
    private String refundStatus;

    /**
     * 订单金额
     */
    @ApiModelProperty("订单金额")
    private BigDecimal orderSum;

    /**
     * 支付原始金额
     */
    @ApiModelProperty("支付原始金额")
    private BigDecimal paySum;

    /**
     * 退单金额
     */
    @ApiModelProperty("退单金额")
    private BigDecimal refundSum;

    /**
     * 最终退单金额
     */
    @ApiModelProperty("最终退单金额")
    private BigDecimal finalRefundSum;

    /**
     * 退单原因
     */
    @ApiModelProperty("退单原因")
    private String reason;

    /**
     * 审核时间
     */
    @ApiModelProperty("审核时间")
    @DateTimeFormat(pattern = "yyyy-MM-dd")
    private Date auditTime;

    /**
     * 审核操作员
     */
    @ApiModelProperty("审核操作员")
    private Long auditLoginId;

    /**
     * 审核操作员名
     */
    @ApiModelProperty("审核操作员名")
    private String auditLoginName;

    /**
     * 退款时间
     */
    @ApiModelProperty("退款时间")
    @DateTimeFormat(pattern = "yyyy-MM-dd")
    private Date refundTime;

    /**
     * 退款操作员
     */
    @ApiModelProperty("退款操作员")
    private Long refundLoginId;

    /**
     * 退款操作员名
     */
    @ApiModelProperty("退款操作员名")
    private String refundLoginName;

    /**
     * 备注
     */
    @ApiModelProperty("备注")
    private String remark;

    /**
     * 退单内容
     */
    @ApiModelProperty("退单内容")
    private String info;


    /**
     * 手续费
     */
    @ApiModelProperty("手续费")
    private BigDecimal fee;

    /**
     * 退单原价
     */
    @ApiModelProperty("退单原价")
    private BigDecimal refundPrice;


    /**
     * 退单数量
     */
    @ApiModelProperty("退单数量")
    private Long refundNum;

    /**
     * 退单编号
     */
    @ApiModelProperty("退单编号")
    private String refundNo;

    /**
     * 外部退单号
     */
    @ApiModelProperty("外部退单号")
    private String outRefundNo;

    /**
     * status is a separate String from refundStatus and auditStatus. Nothing here keeps the three
     * in step, so updating one leaves the others as they were.
     */
    private String status;

    /**
     * 供应商金额
     */
    @ApiModelProperty("供应商金额")
    private BigDecimal supplySum;

    /**
     * 审核状态
     */
    @ApiModelProperty("审核状态")
    private String auditStatus;


    /**
     * orderNum, orderSumT, refundSumT and feeSum hold counts and totals as text. This class does
     * no arithmetic or formatting on them, and they are not derived from the BigDecimal orderSum,
     * refundSum and fee beside them.
     */
    private String orderNum;

    private String orderSumT;

    private String refundSumT;

    private String feeSum;

    /**
     * 游玩时间
     */
    @ApiModelProperty("游玩时间")
    @DateTimeFormat(pattern = "yyyy-MM-dd")
    private Date travelDate;


    /**
     * 支付渠道
     */
    @ApiModelProperty("支付渠道")
    private String gateway;

    /**
     * 交易号
     */
    @ApiModelProperty("交易号")
    private String transNo;

    /**
     * 票种
     */
    @ApiModelProperty("票种")
    private String ticketKind;

    private Date createTime;

    /**
     * chargebackType is a free String; no fixed set of codes is enforced here.
     */
    @ApiModelProperty("退单类型")
    private String chargebackType;

    /**
     * startDate through orderEndTime are range bounds kept as unparsed strings. The class checks
     * neither their format nor that a start precedes its end, so an empty or reversed range
     * reaches whatever reads them.
     */
    private String startDate;

    private String endDate;

    private String startAuditTime;

    private String endAuditTime;

    private String startRefundDate;

    private String endRefundDate;

    private String orderStartTime;

    private String orderEndTime;

    /**
     * The list is stored and returned as the same reference, without copying. Changes a caller
     * makes to it after setting are therefore seen by every later reader.
     */
    private List<OrderDetailSumVo> orderDetailSumVoList;

    /**
     * 订单内容
     */
    @ApiModelProperty("订单内容")
    private String orderInfo;

    private String corpCode;

    private Date modifyTime;

    /**
     * supplyId and distributorId are boxed Longs left null until set. Unboxing a null one into a
     * long throws NullPointerException.
     */
    private Long supplyId;

    private Long distributorId;

    private String teamType;

    /**
     * refundPoint and refundFee are independent of fee and finalRefundSum. No method computes one
     * amount from another, so callers must set each one they need.
     */
    private BigDecimal refundPoint;

    private BigDecimal refundFee;

    /**
     * 服务商编码
     */
    @ApiModelProperty("服务商编码")
    private String serviceCode;

    /**
     * 订单来源
     */
    @ApiModelProperty("订单来源")
    private String wayType;

    private String payType;
    private String buyerAccType;


    /**
     * 打款状态
     */
    @ApiModelProperty("打款状态")
    private String refundExternalPatchNo;

    /**
     * orderDetail, ratecode and orderRefundDetail are whole objects held by reference. Java
     * serialization of this object writes them too, so each must be Serializable or null at that
     * point, or a NotSerializableException is thrown.
     */
    private OrderDetail orderDetail;
    private Ratecode ratecode;

    private OrderRefundDetail orderRefundDetail;

    private String orderType;

    public String getOrderSumT() {
        return orderSumT;
    }

    public void setOrderSumT(String orderSumT) {
        this.orderSumT = orderSumT;
    }

    public String getRefundSumT() {
        return refundSumT;
    }

    public void setRefundSumT(String refundSumT) {
        this.refundSumT = refundSumT;
    }

    public String getFeeSum() {
        return feeSum;
    }

    public void setFeeSum(String feeSum) {
        this.feeSum = feeSum;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * finalRefundSum is stored apart from refundSum, and no rule here makes it equal refundSum
     * minus fee or any other combination, so both must be set.
     */
    public BigDecimal getFinalRefundSum() {
        return finalRefundSum;
    }

    public void setFinalRefundSum(BigDecimal finalRefundSum) {
        this.finalRefundSum = finalRefundSum;
    }

    public String getTicketKind() {
        return ticketKind;
    }

    public void setTicketKind(String ticketKind) {
        this.ticketKind = ticketKind;
    }

    public String getChargebackType() {
        return chargebackType;
    }

    public void setChargebackType(String chargebackType) {
        this.chargebackType = chargebackType;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public String getTransNo() {
        return transNo;
    }

    public void setTransNo(String transNo) {
        this.transNo = transNo;
    }


    /**
     * Returns exactly the reference last set, or null if none was, so callers should not assume an
     * empty list.
     */
    public List<OrderDetailSumVo> getOrderDetailSumVoList() {
        return orderDetailSumVoList;
    }

    public void setOrderDetailSumVoList(List<OrderDetailSumVo> orderDetailSumVoList) {
        this.orderDetailSumVoList = orderDetailSumVoList;
    }


    public String getStartRefundDate() {
        return startRefundDate;
    }

    public void setStartRefundDate(String startRefundDate) {
        this.startRefundDate = startRefundDate;
    }

    public String getEndRefundDate() {
        return endRefundDate;
    }

    public void setEndRefundDate(String endRefundDate) {
        this.endRefundDate = endRefundDate;
    }

    public String getStartAuditTime() {
        return startAuditTime;
    }

    public void setStartAuditTime(String startAuditTime) {
        this.startAuditTime = startAuditTime;
    }

    public String getEndAuditTime() {
        return endAuditTime;
    }

    public void setEndAuditTime(String endAuditTime) {
        this.endAuditTime = endAuditTime;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }


    public String getRefundExternalPatchNo() {
        return refundExternalPatchNo;
    }

    public void setRefundExternalPatchNo(String refundExternalPatchNo) {
        this.refundExternalPatchNo = refundExternalPatchNo;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getBuyerAccType() {
        return buyerAccType;
    }

    public void setBuyerAccType(String buyerAccType) {
        this.buyerAccType = buyerAccType;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public BigDecimal getRefundFee() {
        return refundFee;
    }

    public void setRefundFee(BigDecimal refundFee) {
        this.refundFee = refundFee;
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

    public String getOrderType() {
        return orderType;
    }

    /**
     * Returning this lets the call continue into setOrderRefundDetail, setOrderDetail or
     * setRatecode, as in new OrderRefundVo().setOrderType(type).setRatecode(code). A void setter
     * such as setOrderNo ends the chain.
     */
    public OrderRefundVo setOrderType(String orderType) {
        this.orderType = orderType;
        return this;
    }

    public OrderRefundDetail getOrderRefundDetail() {
        return orderRefundDetail;
    }

    /**
     * Setting the refund detail copies none of its values into id, refundNo or the flat amounts,
     * which keep whatever they held.
     */
    public OrderRefundVo setOrderRefundDetail(OrderRefundDetail orderRefundDetail) {
        this.orderRefundDetail = orderRefundDetail;
        return this;
    }

    /**
     * Static accessor that only reads the serialVersionUID constant and depends on no instance.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public OrderDetail getOrderDetail() {
        return orderDetail;
    }

    /**
     * orderDetail is held alongside orderDetailNo with no check that the two refer to the same
     * detail.
     */
    public OrderRefundVo setOrderDetail(OrderDetail orderDetail) {
        this.orderDetail = orderDetail;
        return this;
    }

    public Ratecode getRatecode() {
        return ratecode;
    }

    public OrderRefundVo setRatecode(Ratecode ratecode) {
        this.ratecode = ratecode;
        return this;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getOrderId() {
        return orderId;
    }

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }

    /**
     * orderId and orderNo are both kept and never cross-checked, so a caller can set one without
     * the other.
     */
    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getOrderDetailNo() {
        return orderDetailNo;
    }

    public void setOrderDetailNo(String orderDetailNo) {
        this.orderDetailNo = orderDetailNo;
    }

    public String getRefundStatus() {
        return refundStatus;
    }

    public void setRefundStatus(String refundStatus) {
        this.refundStatus = refundStatus;
    }

    /**
     * Amounts here are BigDecimal. Compare them with compareTo, because equals also weighs scale,
     * so 10.0 and 10.00 differ under equals.
     */
    public BigDecimal getOrderSum() {
        return orderSum;
    }

    public void setOrderSum(BigDecimal orderSum) {
        this.orderSum = orderSum;
    }

    public BigDecimal getPaySum() {
        return paySum;
    }

    public void setPaySum(BigDecimal paySum) {
        this.paySum = paySum;
    }

    public BigDecimal getRefundSum() {
        return refundSum;
    }

    public void setRefundSum(BigDecimal refundSum) {
        this.refundSum = refundSum;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    /**
     * auditTime binds from yyyy-MM-dd text, which has no time of day, so a bound value falls at
     * the start of that day in the server's default time zone. The getter returns the stored Date
     * itself.
     */
    public Date getAuditTime() {
        return auditTime;
    }

    public void setAuditTime(Date auditTime) {
        this.auditTime = auditTime;
    }

    public Long getAuditLoginId() {
        return auditLoginId;
    }

    public void setAuditLoginId(Long auditLoginId) {
        this.auditLoginId = auditLoginId;
    }

    public String getAuditLoginName() {
        return auditLoginName;
    }

    public void setAuditLoginName(String auditLoginName) {
        this.auditLoginName = auditLoginName;
    }

    /**
     * refundTime, like auditTime, is a mutable Date returned by reference, so changing the
     * returned object changes this record.
     */
    public Date getRefundTime() {
        return refundTime;
    }

    public void setRefundTime(Date refundTime) {
        this.refundTime = refundTime;
    }

    public Long getRefundLoginId() {
        return refundLoginId;
    }

    public void setRefundLoginId(Long refundLoginId) {
        this.refundLoginId = refundLoginId;
    }

    public String getRefundLoginName() {
        return refundLoginName;
    }

    public void setRefundLoginName(String refundLoginName) {
        this.refundLoginName = refundLoginName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public BigDecimal getFee() {
        return fee;
    }

    public void setFee(BigDecimal fee) {
        this.fee = fee;
    }

    public BigDecimal getRefundPrice() {
        return refundPrice;
    }

    public void setRefundPrice(BigDecimal refundPrice) {
        this.refundPrice = refundPrice;
    }

    /**
     * refundNum is a boxed Long that stays null until set, so arithmetic on it needs a null check
     * before unboxing.
     */
    public Long getRefundNum() {
        return refundNum;
    }

    public void setRefundNum(Long refundNum) {
        this.refundNum = refundNum;
    }

    public String getRefundNo() {
        return refundNo;
    }

    public void setRefundNo(String refundNo) {
        this.refundNo = refundNo;
    }

    public String getOutRefundNo() {
        return outRefundNo;
    }

    public void setOutRefundNo(String outRefundNo) {
        this.outRefundNo = outRefundNo;
    }

    public BigDecimal getSupplySum() {
        return supplySum;
    }

    public void setSupplySum(BigDecimal supplySum) {
        this.supplySum = supplySum;
    }

    public String getAuditStatus() {
        return auditStatus;
    }

    public void setAuditStatus(String auditStatus) {
        this.auditStatus = auditStatus;
    }

    /**
     * travelDate binds through the same yyyy-MM-dd pattern, so any time of day in the source text
     * cannot be expressed and the stored Date holds only the day.
     */
    public Date getTravelDate() {
        return travelDate;
    }

    public void setTravelDate(Date travelDate) {
        this.travelDate = travelDate;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(String orderInfo) {
        this.orderInfo = orderInfo;
    }

    public String getCorpCode() {
        return corpCode;
    }

    public void setCorpCode(String corpCode) {
        this.corpCode = corpCode;
    }

    public Long getSupplyId() {
        return supplyId;
    }

    public void setSupplyId(Long supplyId) {
        this.supplyId = supplyId;
    }

    public Date getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getTeamType() {
        return teamType;
    }

    public void setTeamType(String teamType) {
        this.teamType = teamType;
    }

    public BigDecimal getRefundPoint() {
        return refundPoint;
    }

    public void setRefundPoint(BigDecimal refundPoint) {
        this.refundPoint = refundPoint;
    }

    public Long getDistributorId() {
        return distributorId;
    }

    public void setDistributorId(Long distributorId) {
        this.distributorId = distributorId;
    }

    public String getWayType() {
        return wayType;
    }

    public void setWayType(String wayType) {
        this.wayType = wayType;
    }

}
