package com.belvenix.order.vo.esb;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/**
 * 网络订单交易同步信息
 */
@Data
public class WebTradeVo {

    /** 景区编码 */
    private String scenic_code;
    /** 景区名称 */
    private String scenic_name;
    /** 订单号 */
    private String order_no;
    /** 子订单号 */
    private String sub_order_no;
    /** 票型编码 */
    private String ticket_code;
    /** 票型名称 */
    private String ticket_name;
    /** 票数 */
    private Long ticket_num;
    /** 单价 */
    private BigDecimal ticket_price;
    /** 金额 */
    private BigDecimal total_price;
    /** 交易时间 */
    private Date trade_time;
    /** 游玩日期 */
    private Date travel_date;
}
