/*
 * Response row for ticket collection. It carries a sub-order's ticket model, prices, counts, check
 * and print state, the collecting person with their ID documents, and a print template id for each
 * of four sale channels. No field is computed here; each holds whatever the producer sets.
 */
package com.belvenix.order.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/**
 * 取票明细(按子订单或按取票人)
 */
@ApiModel("GetTicketsDetailVo")
@Data
public class GetTicketsDetailVo implements Serializable {

    private static final long serialVersionUID = 1L;

    @ApiModelProperty("子订单ID")
    private Long id;
    @ApiModelProperty("票型编码")
    private String modelCode;
    @ApiModelProperty("票型名称")
    private String modelName;
    @ApiModelProperty("票种")
    private String ticketKind;
    @ApiModelProperty("票类")
    private String ticketClass;
    @ApiModelProperty("单价")
    private BigDecimal price;
    @ApiModelProperty("挂牌价")
    private BigDecimal priceShow;
    @ApiModelProperty("讲解费")
    private BigDecimal explainSum;
    @ApiModelProperty("金额")
    private BigDecimal orderSum;
    @ApiModelProperty("实付金额")
    private BigDecimal paySum;
    @ApiModelProperty("数量")
    private Long amount;
    @ApiModelProperty("已检数量")
    private Long checkAmount;
    @ApiModelProperty("已退数量")
    private Long refundAmount;
    /**
     * Nothing here derives leftAmount from amount, checkAmount and refundAmount; it holds whatever
     * value is set.
     */
    @ApiModelProperty("剩余数量")
    private Long leftAmount;
    /**
     * checkStatus and checked carry the same API label; checked is paired with checkedName for
     * display.
     */
    @ApiModelProperty("核销状态")
    private String checkStatus;
    @ApiModelProperty("打印方式")
    private String printType;
    @ApiModelProperty("打印状态")
    private String printFlag;
    /**
     * Unlike the entity classes, these Dates carry no format annotation, so the serializer's
     * default date form applies.
     */
    @ApiModelProperty("入园开始时间")
    private Date startTime;
    @ApiModelProperty("入园结束时间")
    private Date endTime;
    @ApiModelProperty("是否可取票")
    private String isGetTicket;
    @ApiModelProperty("取票人")
    private String linkMan;
    @ApiModelProperty("主证件号")
    private String mainIdcard;
    /**
     * Main and per-person ID fields each pair a type code with a matching ...Name label.
     */
    @ApiModelProperty("主证件类型")
    private String mainIdcardType;
    @ApiModelProperty("主证件类型名称")
    private String mainIdcardTypeName;
    @ApiModelProperty("证件号")
    private String idcardNo;
    @ApiModelProperty("证件类型")
    private String idcardType;
    @ApiModelProperty("证件类型名称")
    private String idcardTypeName;
    @ApiModelProperty("核销状态")
    private String checked;
    @ApiModelProperty("核销状态名称")
    private String checkedName;
    @ApiModelProperty("散客打印模板")
    private Long skPrintModelId;
    @ApiModelProperty("电商打印模板")
    private Long dsPrintModelId;
    @ApiModelProperty("接待单打印模板")
    private Long jddPrintModelId;
    @ApiModelProperty("团队打印模板")
    private Long tdPrintModelId;
}
