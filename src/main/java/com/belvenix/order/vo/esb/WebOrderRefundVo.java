package com.belvenix.order.vo.esb;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/**
 * 网络订单退单同步信息
 */
@Data
public class WebOrderRefundVo {

    /** 订单号 */
    private String orderNo;
    /** 退单号 */
    private String refundNo;
    /** 退单数量 */
    private Long refundNum;
    /** 退款金额 */
    private BigDecimal refundSum;
    /** 退单状态 */
    private String status;
    /** 退款时间 */
    private Date refundTime;
}
