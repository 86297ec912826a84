/*
 * Tracks one refund of an order in ORDER_REFUND, from the request through audit to payout. Money
 * is split across several BigDecimal columns: the order total, the amount actually paid, the
 * refund, its fee, a unit refund price and returned points, while refundNum counts the units
 * returned. The request, its audit and the money each carry their own status column, and audit and
 * payout each record who acted and when. Gateway, pay type and transaction number refer to the
 * payment; the external number and batch number refer to the third party's side. Setters return
 * this, so a refund can be filled in one chained expression.
 */
package com.belvenix.order.entity;

import com.belvenix.core.entity.BaseEntity;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.Accessors;
import org.springframework.format.annotation.DateTimeFormat;

/**
 * 订单退单
 */
@Table(name = "ORDER_REFUND")
@Data
@EqualsAndHashCode(callSuper = false)
@Accessors(chain = true)
public class OrderRefund extends BaseEntity<Long> {

    /**
     * Kept at 1 so that adding fields stays a compatible change under Java serialization: older
     * serialized forms still read, with the new fields left null.
     */
    private static final long serialVersionUID = 1L;

    /** 订单ID */
    @Column(name = "ORDER_ID")
    private Long orderId;
    /** 订单号 */
    @Column(name = "ORDER_NO")
    private String orderNo;
    /** 退单号 */
    @Column(name = "REFUND_NO")
    private String refundNo;
    /** 第三方退款单号 */
    @Column(name = "REFUND_EXTERNAL_NO")
    private String refundExternalNo;
    /** 第三方退单批次号 */
    @Column(name = "REFUND_EXTERNAL_PATCH_NO")
    private String refundExternalPatchNo;
    /** 订单金额 */
    @Column(name = "ORDER_SUM")
    private BigDecimal orderSum;
    /** 订单实付金额 */
    @Column(name = "ORDER_PAY_SUM")
    private BigDecimal orderPaySum;
    /** 退款金额 */
    @Column(name = "REFUND_SUM")
    private BigDecimal refundSum;
    /** 退款手续费 */
    @Column(name = "REFUND_FEE")
    private BigDecimal refundFee;
    /** 退款单价 */
    @Column(name = "REFUND_PRICE")
    private BigDecimal refundPrice;
    /** 退还积分 */
    @Column(name = "REFUND_POINT")
    private BigDecimal refundPoint;
    /** 退单数量 */
    @Column(name = "REFUND_NUM")
    private Long refundNum;
    /** 折扣率 */
    @Column(name = "REFUND_RATE")
    private Long refundRate;
    /** 退单原因 */
    @Column(name = "REASON")
    private String reason;
    /** 订单描述 */
    @Column(name = "INFO")
    private String info;
    /** 备注 */
    @Column(name = "REMARK")
    private String remark;
    /** 退单状态 */
    @Column(name = "STATUS")
    private String status;
    /** 审核状态 */
    @Column(name = "AUDIT_STATUS")
    private String auditStatus;
    /** 退款状态 */
    @Column(name = "REFUND_STATUS")
    private String refundStatus;
    /** 第三方退单通知状态 */
    @Column(name = "THIRD_NOTICE_FLAG")
    private String thirdNoticeFlag;
    /** 退单类型 */
    @Column(name = "CHARGEBACK_TYPE")
    private String chargebackType;
    /** 驳回原因 */
    @Column(name = "REJECT_REASON")
    private String rejectReason;
    /** 退款渠道 */
    @Column(name = "GATEWAY")
    private String gateway;
    /** 支付方式 */
    @Column(name = "PAY_TYPE")
    private String payType;
    /** 支付交易号 */
    @Column(name = "TRANS_NO")
    private String transNo;
    /** 票种 */
    @Column(name = "TICKET_KIND")
    private String ticketKind;
    /** 企业编码 */
    @Column(name = "CORP_CODE")
    private String corpCode;
    /** 审核时间 */
    @Column(name = "AUDIT_TIME")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date auditTime;
    /** 审核人ID */
    @Column(name = "AUDIT_LOGIN_ID")
    private Long auditLoginId;
    /** 审核人 */
    @Column(name = "AUDIT_LOGIN_NAME")
    private String auditLoginName;
    /** 退款时间 */
    @Column(name = "REFUND_TIME")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date refundTime;
    /** 退款操作人ID */
    @Column(name = "REFUND_LOGIN_ID")
    private Long refundLoginId;
    /** 退款操作人 */
    @Column(name = "REFUND_LOGIN_NAME")
    private String refundLoginName;
    /** 退单申请来源 */
    @Column(name = "REQUEST_FROM")
    private String requestFrom;
}
