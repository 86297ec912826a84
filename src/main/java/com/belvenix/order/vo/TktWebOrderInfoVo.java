/*
 * Swagger-documented view of an order for ticket pickup, holding the order header, buyer and
 * contact, amounts, status codes, play time and four child lists. Status and kind fields are
 * codes; ticketKind and langType each have a matching View field for display, and accountType has
 * a Name field.
 */
package com.belvenix.order.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import lombok.Data;

/**
 * 取票订单信息(由订单拷贝)
 */
@ApiModel("TktWebOrderInfoVo")
@Data
public class TktWebOrderInfoVo implements Serializable {

    private static final long serialVersionUID = 1L;

    @ApiModelProperty("订单ID")
    private Long id;
    @ApiModelProperty("订单号")
    private String orderNo;
    @ApiModelProperty("订单类型")
    private String orderType;
    @ApiModelProperty("账户类型")
    private String accountType;
    @ApiModelProperty("账户类型名称")
    private String accountTypeName;
    @ApiModelProperty("购买人ID")
    private Long buyerId;
    @ApiModelProperty("购买人")
    private String buyerName;
    @ApiModelProperty("联系人")
    private String linkName;
    @ApiModelProperty("联系电话")
    private String linkMobile;
    @ApiModelProperty("联系人证件号")
    private String linkIdcard;
    @ApiModelProperty("证件类型")
    private String credentialType;
    /**
     * Order and paid sums are BigDecimal, but frozenMoney below is a String.
     */
    @ApiModelProperty("订单金额")
    private BigDecimal orderSum;
    @ApiModelProperty("实付金额")
    private BigDecimal finalPaySum;
    @ApiModelProperty("冻结金额")
    private String frozenMoney;
    /**
     * Per its description this is the remaining quantity, not the quantity bought.
     */
    @ApiModelProperty("剩余数量")
    private Long amount;
    @ApiModelProperty("支付方式")
    private String payType;
    @ApiModelProperty("支付状态")
    private String payStatus;
    @ApiModelProperty("订单状态")
    private String orderStatus;
    @ApiModelProperty("核销状态")
    private String checkStatus;
    @ApiModelProperty("打印状态")
    private String printFlag;
    @ApiModelProperty("下单渠道")
    private String wayType;
    @ApiModelProperty("票种")
    private String ticketKind;
    @ApiModelProperty("票种名称")
    private String ticketKindView;
    @ApiModelProperty("语种")
    private String langType;
    @ApiModelProperty("语种名称")
    private String langTypeView;
    @ApiModelProperty("是否免费")
    private String isFree;
    @ApiModelProperty("取票是否登记人脸")
    private String takeRegFace;
    /**
     * day holds the play date as yyyy-MM-dd text; startTime and endTime hold full Dates.
     */
    @ApiModelProperty("游玩日期(yyyy-MM-dd)")
    private String day;
    @ApiModelProperty("游玩时间")
    private Date startTime;
    @ApiModelProperty("结束时间")
    private Date endTime;
    @ApiModelProperty("子订单")
    private List<TktWebOrderDetailVo> webOrderDetails;
    /**
     * linkModels and linkModel differ by one letter and hold different element types: visitors
     * here, pickup details next.
     */
    @ApiModelProperty("游客")
    private List<OrderDetailModelVo> linkModels;
    @ApiModelProperty("取票明细")
    private List<GetTicketsDetailVo> linkModel;
    /**
     * One element per barcode and ID pairing, with its face status.
     */
    @ApiModelProperty("身份特征")
    private List<TktIdentityTypeInfoVo> identityTypeInfo;
}
