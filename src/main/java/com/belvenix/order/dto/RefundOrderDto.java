/*
 * Holds the input of one refund request: the order and its refund lines, the amounts, the
 * refunding user, and flags for optional checks. Lombok @Data generates accessors, equals,
 * hashCode and toString.
 */
package com.belvenix.order.dto;

import lombok.Data;

import java.math.BigDecimal;
import java.util.List;

/**
 * The boxed Boolean flags stay null until set, while the primitive long counts default to 0.
 */
@Data
public class RefundOrderDto {
    //业务类型
    private String busType;
    //订单标记
    private String orderFlag;
    //订单id
    private Long orderId;
    //退款原因
    private String reason;
    //退款明细
    private List<RefundOrderDetailDto> refundDetails;
    //退款金额
    private BigDecimal refundSumHandle;

    private BigDecimal refundFee;
    //总数量
    private long num;

    /**
     * A primitive, so it is never null.
     */
    private long guiderReturnNum;
    //票图模型Id
    private String orderDetailModelId;
    //退票人Id
    private Long userId;
    //退票人名
    private String userName;
    //退票人登录名
    private String loginName;
    //退票流水号
    private String transNo;
    //退票人类型
    private String userType;
    //是否检查退款期限
    private Boolean checkOverFlag;
    //是否检票手续费
    private Boolean feeFlag;
    //是否经管方退款
    private Boolean manageFlag;
    //代理商退款审核标记
    private String agentCheckFlag;
    //异常退票
    private Boolean exceptionRetreat;
}
