package com.belvenix.order.vo.esb;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/**
 * 线下(窗口)退票同步信息
 */
@Data
public class XxTradeReturnVo {

    /** 景区编码 */
    private String scenic_code;
    /** 景区名称 */
    private String scenic_name;
    /** 订单号 */
    private String order_no;
    /** 退单号 */
    private String refund_no;
    /** 票型名称 */
    private String ticket_name;
    /** 退票数 */
    private Long refund_num;
    /** 退款金额 */
    private BigDecimal refund_sum;
    /** 退票时间 */
    private Date refund_time;
}
