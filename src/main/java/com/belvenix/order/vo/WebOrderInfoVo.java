/*
 * Swagger-documented order view for the front end, flattening order, product, payment, refund,
 * delivery and review data into one object, plus lists of child orders, refunds, visitors,
 * barcodes and prices. Most statuses come as a code and display string pair. The list fields reuse
 * persistence entities (OrderDetail, OrderDetailModel, OrderRefund) and a DTO directly, so a
 * change to those classes changes this view too.
 */
package com.belvenix.order.vo;

import com.belvenix.order.dto.OrderLinkManDTO;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderDetailModel;
import com.belvenix.order.entity.OrderRefund;
import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import lombok.Data;

/**
 * 前台(官网/小程序)订单信息
 */
@ApiModel("WebOrderInfoVo")
@Data
public class WebOrderInfoVo implements Serializable {

    private static final long serialVersionUID = 1L;

    @ApiModelProperty("订单ID")
    private Long id;
    @ApiModelProperty("订单号")
    private String orderNo;
    @ApiModelProperty("支付订单号")
    private String payOrderNo;
    @ApiModelProperty("订单类型")
    private String orderType;
    @ApiModelProperty("购买人ID")
    private Long buyerId;
    @ApiModelProperty("企业编码")
    private String corpCode;
    @ApiModelProperty("价格码ID")
    private Long rateId;
    @ApiModelProperty("滑雪时段")
    private String skiTime;
    /**
     * A String flag, not a Boolean like canRefund and comment.
     */
    @ApiModelProperty("退单是否审核中")
    private String isAudit;
    @ApiModelProperty("产品编码")
    private String modelCode;
    @ApiModelProperty("产品名称")
    private String baseName;
    @ApiModelProperty("房型名称")
    private String productName;
    @ApiModelProperty("图片")
    private String imgUrl;
    @ApiModelProperty("地址")
    private String addr;
    @ApiModelProperty("订单金额")
    private BigDecimal orderSum;
    @ApiModelProperty("支付方式")
    private String payType;
    /**
     * Each status or payment code has a sibling display field; this class sets neither from the
     * other.
     */
    @ApiModelProperty("支付方式名称")
    private String payTypeView;
    @ApiModelProperty("支付状态")
    private String payStatus;
    @ApiModelProperty("支付状态名称")
    private String payStatusStr;
    @ApiModelProperty("订单状态")
    private String orderStatus;
    @ApiModelProperty("订单状态名称")
    private String orderStatusStr;
    @ApiModelProperty("退款状态")
    private String refundStatus;
    @ApiModelProperty("退款状态名称")
    private String refundStatusStr;
    @ApiModelProperty("交易流水号")
    private String transNo;
    @ApiModelProperty("码号")
    private String barCode;
    @ApiModelProperty("联系电话")
    private String linkMobile;
    @ApiModelProperty("联系人证件号")
    private String linkIdcard;
    @ApiModelProperty("收货地址")
    private String linkAddr;
    @ApiModelProperty("是否预售")
    private String isPresell;
    @ApiModelProperty("团队人数上限标识")
    private String maxTeam;
    /**
     * Order time bounds are Dates here, while OrderInfoVo keeps them as yyyy-MM-dd strings.
     */
    @ApiModelProperty("下单开始时间")
    private Date orderStartTime;
    @ApiModelProperty("下单结束时间")
    private Date orderEndTime;
    @ApiModelProperty("入住天数")
    private Long stayNum;
    /**
     * canRefundNum counts refundable units and canRefund is the yes or no flag; nothing in this
     * class keeps the two consistent.
     */
    @ApiModelProperty("可退数量")
    private Long canRefundNum;
    @ApiModelProperty("是否可退")
    private Boolean canRefund;
    @ApiModelProperty("是否已评价")
    private Boolean comment;
    @ApiModelProperty("配送方式")
    private String sendType;
    @ApiModelProperty("发货状态")
    private String sendStatus;
    @ApiModelProperty("快递公司")
    private String expressType;
    @ApiModelProperty("快递单号")
    private String expressNo;
    /**
     * Although the name says JSON, the description calls this the payment QR code; it is a plain
     * String.
     */
    @ApiModelProperty("支付二维码")
    private String orderInfoJson;
    @ApiModelProperty("退单驳回原因")
    private String rejectReason;
    /**
     * refundSum, refundNum and refundTime summarize refunds, while refundList holds the individual
     * refund records.
     */
    @ApiModelProperty("退款金额")
    private BigDecimal refundSum;
    @ApiModelProperty("退单数量")
    private Long refundNum;
    @ApiModelProperty("退款时间")
    private Date refundTime;
    /**
     * dailyPriceList holds bare amounts; hotelPriceList carries full OrderDetailModel rows.
     */
    @ApiModelProperty("每日价格")
    private List<BigDecimal> dailyPriceList;
    @ApiModelProperty("酒店每日价格")
    private List<OrderDetailModel> hotelPriceList;
    @ApiModelProperty("子订单")
    private List<OrderDetail> orderDetails;
    @ApiModelProperty("退单记录")
    private List<OrderRefund> refundList;
    @ApiModelProperty("游客")
    private List<OrderLinkManDTO> linkManDTOList;
    @ApiModelProperty("条码")
    private List<TradeBarCodeVo> tradeBarCodeVoList;
}
