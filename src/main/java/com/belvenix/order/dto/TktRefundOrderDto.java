package com.belvenix.order.dto;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * 订单退单
 *
 */
@Data
public class TktRefundOrderDto {

    String posCode;//配置项
    String operatorId;//操作人ID
    String operatorName;//操作人名称
    String orderNo;//订单编号
    String isFlag;//退押类型标识
    String flag;//退款标识
    Long detailId;//详细订单ID
    List<String> barCodes;//条码列表
    BigDecimal refundSum;//退单金额
    String reason;//退押原因
    String mac;//MAC地址
    String barCode;//条码
    Boolean ifAdmin;//是否管理员
    String transNo;//退押交易流水
    String GateWay;//支付网关
    List<String> lecturerOrderIds;//讲座订单ID
    private String busType;//订单类型
    private String orderFlag;//订单标识
    private Long orderId;//订单Id
    /**
     * Starts as an empty list, so details can be added without a null check, but the
     * Lombok-generated setter still lets callers replace it with null.
     */
    private List<RefundOrderDetailDto> refundDetails=new ArrayList<>();//退款详细信息
    private BigDecimal refundSumHandle;//退款金额
    private BigDecimal refundFee;//退票手续费

}
