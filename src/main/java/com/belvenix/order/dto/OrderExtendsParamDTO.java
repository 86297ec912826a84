package com.belvenix.order.dto;

import lombok.Data;

/**
 * 其他辅助信息
 */
@Data
public class OrderExtendsParamDTO {

	/** 发送类型 */
	private String sendType;
	
	/** 物流公司 */
	private String expressCompany;
	
	/** 物流单号 */
	private String expressNo;
	
	/** 到店时间 */
	private String skiTime;
}
