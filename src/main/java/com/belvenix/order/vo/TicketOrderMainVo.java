package com.belvenix.order.vo;

import com.belvenix.core.model.DataGrid;
import lombok.Data;

/***
 * 订单首页视图类
 */
@Data
public class TicketOrderMainVo {
    /***
     * 待付款订单数量
     */
    private Integer waitOrder;
    /***
     * 待提货门票数量
     */
    private Integer waitTickte;
    /***
     * 订单列表
     */
    private DataGrid<TicketOrderVo> dataGrid;
}
