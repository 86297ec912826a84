/*
 * Row object for the ESB_ORDER_DETAIL_TEAM_SYNCOPT table: each field is bound to one column by its
 * @Column name, and Lombok's @Data generates the accessors, equals, hashCode and toString. With
 * callSuper = false, two instances compare equal on these fields alone and ignore any state held
 * in BaseEntity, including the id.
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
* @ClassName: EsbOrderDetailTeamSyncOpt
*/
@Data
@Table(name = "ESB_ORDER_DETAIL_TEAM_SYNCOPT")
@EqualsAndHashCode(callSuper = false)
public class EsbOrderDetailTeamSyncOpt extends BaseEntity<Long>{
	/**
	 * Fixed so that Java serialization of this class stays compatible when fields change; altering
	 * it makes earlier serialized instances unreadable.
	 */
	private static final long serialVersionUID = 5940871467891494598L;

	@Column(name = "FID")	
	private Long fid;				

	@Column(name = "SERVER_TIME")		
	@DateTimeFormat(pattern = "yyyy-MM-dd")	
	private Date serverTime;				

	@Column(name = "REQUEST_ID")	
	private String requestId;				

	@Column(name = "ORDER_NO")	
	private String orderNo;				

	@Column(name = "ORDER_DETAIL_NO")	
	private String orderDetailNo;				

	@Column(name = "ORDER_DETAIL_ID")	
	private Long orderDetailId;				
	
	@Column(name = "AMOUNT")	
	private Long amount;				

	@Column(name = "PRICE")	
	private BigDecimal price;				

	@Column(name = "TOTAL_SUM")	
	private BigDecimal totalSum;				

	@Column(name = "UNIT_PRICE")	
	private BigDecimal unitPrice;				

	@Column(name = "UNIT_TOTAL_SUM")	
	private BigDecimal unitTotalSum;				
	
	@Column(name = "REFUND_WAY")	
	private String refundWay;				

	@Column(name = "REFUND_SUM")	
	private BigDecimal refundSum;				

	@Column(name = "REFUND_RATE")	
	private Long refundRate;				

	@Column(name = "MODEL_CODE")	
	private String modelCode;				

	@Column(name = "MODEL_TYPE")	
	private String modelType;				

	@Column(name = "ORIGIN_ADDR")	
	private String originAddr;				

	@Column(name = "OTA_TYPE")	
	private String otaType;				

	@Column(name = "OTA_DETAIL_NO")	
	private String otaDetailNo;				

	@Column(name = "GY_NAME")	
	private String gyName;				
	
	@Column(name = "GY_CODE")	
	private String gyCode;				

	@Column(name = "GY_AREA_NAME")	
	private String gyAreaName;				

	@Column(name = "GY_AREA_CODE")	
	private String gyAreaCode;				

	@Column(name = "FX_CODE")	
	private String fxCode;				

	@Column(name = "FX_NAME")	
	private String fxName;				

	 
	@Override
	public Long getId() {
		return (Long) super.getId();
	}
	
	@Override
	public void setId(Long id) {
		super.setId(id);
	}
	
}
