/*
 * Serializable Lombok data holder for one ticket type within an order, covering prices, pickup
 * method, barcode, several print template ids, check-gate limits, seller and buyer names, and
 * linked contacts.
 */
package com.belvenix.order.dto;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * Lombok builds getters, setters, equals, hashCode and toString from every field; since
 * LinkManflag already starts upper-case, its accessors are getLinkManflag and setLinkManflag.
 */
@Data
public class  TicketDTO implements Serializable {
    //票型ID
    private String modelCode;
    //票型名称
    private String modelName;
    //原价
    private BigDecimal price;
    //价格
    private BigDecimal priceShow;
    //取票方式
    private String printType;
    //订单内票数量多少
    private Long amount;
    //条形码
    private String barCode;
    //打印ID
    private Long printModelId;
    //三切联存根联打印模板ID
    private Long skPrintModelId;
    //三切联提货单打印模板ID
    private Long tdPrintModelId;
    //三切联交接单打印模板ID
    private Long jddPrintModelId;
    //报表打印模板ID
    private Long dsPrintModelId;
    /**
     * 门票类型
     */
    private String ticketKind;
    /**
     * 检票口限制
     */
    private List<String> checkParkList;
    //销售员名字
    private String sellerName;
    //买方
    private String buyerName;
    //是否按实名制打印
    private Boolean LinkManflag;
    //票数
    private Long ticketAmount;

    /**
     * 联系人
     */
    private List<LinkManDTO> linkManDTOS;


    //打印数量
    private Long printAmount;

}
