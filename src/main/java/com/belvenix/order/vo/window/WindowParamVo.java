/*
 * Carries the parameters of a ticket order request in one object: operator and device, tickets and
 * contacts as JSON strings, date range, payment, lookup keys and paging. Lombok generates its
 * accessors, and the Swagger annotations describe each field in the API docs.
 */
package com.belvenix.order.vo.window;

import com.belvenix.common.dto.BaseDTO;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
 * With Lombok's default settings, the generated equals and hashCode compare only the fields
 * declared here and ignore those inherited from BaseDTO.
 */
@ApiModel("WindowParamVo")
@Data
public class WindowParamVo extends BaseDTO {
	private static final long serialVersionUID = 4642902530509816979L;

	/**
	 * Primitive int fields read as 0 when a request leaves them out, while Long and String fields
	 * stay null.
	 */
	@ApiModelProperty(value="数量")
	private int amount;
	
	@ApiModelProperty(value="操作员")
	private Long opId; //操作员
	
	@ApiModelProperty(value="mac地址")
	private String mac; //mac地址
	
	@ApiModelProperty(value="来源")
	private String orderFlag;//来源
	
	@ApiModelProperty(value="来源")
	private String ticketsJson;
	
	/**
	 * The dates are plain strings, so no date format is checked here.
	 */
	@ApiModelProperty(value="开始时间")
	private String startDate; //开始时间
	
	@ApiModelProperty(value="结束时间")
	private String endDate; //结束时间
	
	@ApiModelProperty(value="支付方式")
	private String payType; //支付方式
	
	@ApiModelProperty(value="交易号")
	private String transNo; //交易号
	
	@ApiModelProperty(value="订单号")
	private String orderNo; //订单号
	
	@ApiModelProperty(value="出票方式")
	private String printType; //出票方式
	
	@ApiModelProperty(value="条码号")
	private String barcode; //条码号
	
	@ApiModelProperty(value="名称")
	private String linkMan; //名称
	
	@ApiModelProperty(value="身份证号")
	private String idNo; //身份证号
	
	@ApiModelProperty(value="手机号")
	private String linkMobile; //手机号
	
	/**
	 * Paging values also default to 0 when absent.
	 */
	@ApiModelProperty(value="手机号")
	private int currPage;
	
	@ApiModelProperty(value="每页显示条数")
	private int pageSize; //每页显示条数
	
	
	@ApiModelProperty(value="主订单ID")
	private Long orderId; //主订单ID
	
	@ApiModelProperty(value="子订单ID")
	private Long orderDetailId; //子订单ID
	
	@ApiModelProperty(value="联系人信息")
	private String linkMansJson; //联系人信息
	
	@ApiModelProperty(value="票种")
	private String ticketKind; //票种
	
	@ApiModelProperty(value="票类")
	private String ticketClass; //票类
	
	@ApiModelProperty(value="票组")
	private String ticketGroup; //票组

	@ApiModelProperty(value="旅行社ID")
	private String travelId; //旅行社ID
	
	@ApiModelProperty(value="票型名称")
	private String ticketName; //票型名称
	
	@ApiModelProperty(value="备注")
	private String remark; //备注
	
	@ApiModelProperty(value="出票类型")
	private String saleType; //出票类型
	
	@ApiModelProperty(value="是否预售票")
	private String isPreTicket; //是否预售票
	
	/**
	 * The price is held as text, not as a number.
	 */
	@ApiModelProperty(value="价格")
	private String price;
	
	/**
	 * This field has no API description, so the Swagger docs show no text for it.
	 */
	private String printCheck;
	
}
