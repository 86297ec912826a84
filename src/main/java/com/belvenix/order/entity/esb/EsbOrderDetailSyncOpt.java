/*
 * Maps one row of the ESB_ORDER_DETAIL_SYNCOPT table to a synced order detail line. It holds order
 * identifiers, ticket kind and class, the buyer's document, check status, prices and counts,
 * validity dates, rate and print data, and presale flags. Lombok @Data generates the accessors,
 * toString, equals and hashCode for the fields declared here, while the Long id lives in
 * BaseEntity. Flags and codes are stored as plain strings, for example isPresell as "1" or "0",
 * with no enum or check enforcing the listed values.
 */
package com.belvenix.order.entity.esb;

import com.belvenix.core.entity.BaseEntity;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.format.annotation.DateTimeFormat;

/**
 * Because callSuper is false, equals and hashCode compare only the fields declared in this class.
 * Two rows with the same column values but different inherited ids therefore count as equal, which
 * matters if instances are put in sets or used as map keys.
 */
@Table(name = "ESB_ORDER_DETAIL_SYNCOPT")
@Data
@EqualsAndHashCode(callSuper = false)
public class EsbOrderDetailSyncOpt extends BaseEntity<Long> {

    private static final long serialVersionUID = 4651317518918396441L;

    /**
     * This is a separate column from the id inherited from BaseEntity, and nothing in this class
     * links the two values.
     */
    @Column(name = "FID")
    private Long fid ;

    /**
     * Spring binding parses and prints this field with second precision, while startDate and
     * endDate use a date-only pattern. Text with a time part does not match their pattern.
     */
    @Column(name = "SERVER_TIME")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date serverTime ;

    /**
     * ESB生成的请求序列
     */
    @Column(name = "REQUEST_ID")
    private String requestId ;

    /**
     * 管委会编码
     */
    @Column(name = "CORP_CODE")
    private String corpCode;

    @Column(name = "TICKET_KIND")
    /**
     * 票种
     */
    private String ticketKind;

    @Column(name = "TICKET_CLASS")
    /**
     * 票类
     */
    private String ticketClass;
    /**
     * 订单ID
     */
    @Column(name ="ORDER_ID")
    private Long orderId;
    /**
     * 订单号
     */
    @Column(name ="ORDER_NO")
    private String orderNo;
    /**
     * 订单细项号
     */
    @Column(name ="ORDER_DETAIL_NO")
    private String orderDetailNo;
    /**
     * 订单类型
     * NORMAL	普通订单
     * RESERVATION	预约单
     * AUDIT	审核单
     * NET_RESERVATION	网络梯队预约单
     */
    @Column(name ="ORDER_TYPE")
    private String orderType;
    /**
     * 购票人证件类别
     * 身份证 ID01
     * 驾驶证 ID02
     * 护照 ID03
     * 军官证 ID05
     * 港澳通行证　ID10
     * E61：境外旅游证
     * ID14： 台湾通行证
     * ID15： 其它国家的身份证
     * ID04 : 其它
     */
    @Column(name ="BUYER_ACC_TYPE")
    private String buyerAccType;
    /**
     * 购票人证件号码
     */
    @Column(name ="ORDER_INFO")
    private String orderInfo;
    /**
     * 检票状态
     * BARRIER	待入园
     * CHECK	待检票
     * LEAVE	待离园
     */
    @Column(name ="CHECK_STATUS")
    private String checkStatus;
    /**
     * 产品价格
     */
    @Column(name ="PRICE")
    private BigDecimal price;
    /**
     * 服务费
     */
    @Column(name ="SHOW_PRICE")
    private BigDecimal showPrice;
    /**
     * 订单子项总金额
     */
    @Column(name ="ORDER_SUM")
    private BigDecimal orderSum;
    /**
     * 票联ID
     */
    @Column(name ="MODEL_DEPEND_ID")
    private Long modelDependId;
    /**
     * 景点ID
     */
    @Column(name ="MODEL_ID")
    private Long modelId;
    /**
     * 景点编码
     */
    @Column(name ="MODEL_CODE")
    private String modelCode;
    /**
     * 使用单位类型
     */
    @Column(name ="MODEL_TYPE")
    private String modelType;
    /**
     * 数量
     */
    @Column(name ="AMOUNT")
    private Long amount;
    /**
     * 已检票数量
     */
    @Column(name ="CHECK_AMOUNT")
    private Long checkAmount;
    /**
     * 退款数量
     */
    @Column(name ="REFUND_AMOUNT")
    private Long refundAmount;
    /**
     * 未检票数量
     */
    @Column(name ="LEFT_AMOUNT")
    private Long leftAmount;
    /**
     * 开始日期
     */
    @Column(name ="START_DATE")
    @DateTimeFormat(pattern = "yyyy-MM-dd")
    private Date startDate;
    /**
     * 结束日期
     */
    @Column(name ="END_DATE")
    @DateTimeFormat(pattern = "yyyy-MM-dd")
    private Date endDate;
    /**
     * 费率名称
     */
    @Column(name ="RATE_NAME")
    private String rateName;
    /**
     * 费率ID 关联ESB_MANAGE_CORP_RATE中的ID
     */
    @Column(name ="RATE_ID")
    private Long rateId;
    /**
     * 费率代码
     */
    @Column(name ="RATE_CODE")
    private String rateCode;
    /**
     * 是否已印证该费率
     */
    @Column(name ="PRINT_FLAG")
    private String printFlag;
    /**
     * 代码表ESB_PRINT_TYPE中TYPE_ID字段
     */
    @Column(name ="PRINT_TYPE")
    private String printType;
    /**
     * 支付金额
     */
    @Column(name ="PAY_SUM")
    private BigDecimal paySum;

    /**
     * 优惠总金额
     */
    @Column(name ="COMPRISE_PRICE")
    private BigDecimal comprisePrice;

    /**
     * 票面确认状态
     */
    @Column(name ="CONFIRM_STATUS")
    private String confirmStatus;

    /**
     * 促销码
     */
    @Column(name ="PROMOTE_CODE")
    private String promoteCode;

    /**
     * 第三方订单号
     */
    @Column(name ="EXTERNAL_ORDER_NO")
    private String externalOrderNo;

    /**
     * 是否预售，1；是，0：否
     */
    @Column(name ="IS_PRESELL")
    private String isPresell;

	/**
	 * The id accessors only delegate to BaseEntity, which keeps the id storage in the superclass.
	 * Lombok creates no accessor for it because the id field is not declared in this class.
	 */
	@Override
	public Long getId() {
		return super.getId();
	}

	/**
	 * Setting the id writes straight to the superclass field, with no validation or null check
	 * added here.
	 */
	@Override
	public void setId(Long id) {
		super.setId(id);
	}


}
