/*
 * Maps one row of table ESB_TRADE_BARCODE_SYNCOPT onto one object, one field per column. Lombok
 * generates the getters and setters, and its equals, hashCode and toString ignore the fields held
 * in BaseEntity, so two instances with different ids but equal columns compare equal. The id
 * itself lives in BaseEntity and is reached through the overrides at the end.
 */
package com.belvenix.order.entity.esb;

import com.belvenix.core.entity.BaseEntity;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.springframework.format.annotation.DateTimeFormat;

/**
 * ESB二维码对照表
 */
@Table(name = "ESB_TRADE_BARCODE_SYNCOPT")
@Data
@EqualsAndHashCode(callSuper = false)
@ToString(callSuper = false)
public class EsbTradeBarcodeSyncopt extends BaseEntity<Long> {

	/**
	 * Keeping this value fixed keeps Java serialization compatible across builds that add or drop
	 * fields.
	 */
	private static final long serialVersionUID = 2008411476101421887L;
	/**
	 * FID is a column of its own, separate from the id held in BaseEntity.
	 */
	@Column(name = "FID")
	private Long fid;
	/**
	 * The pattern only guides Spring when it binds a text value to this field, so binding keeps
	 * the day alone and drops the time of day.
	 */
	@Column(name = "SERVER_TIME")
	@DateTimeFormat(pattern="yyyy-MM-dd")
	private Date serverTime;
	@Column(name = "REQUEST_ID")
	private String requestId;
	@Column(name = "CORP_CODE")
	private String corpCode;
	@Column(name = "CLIENTNAME")
	private String clientname;
	@Column(name = "TICKET_ID")
	private Long ticketId;
	@Column(name = "RATE_CODE")
	private String rateCode;
	@Column(name = "RATE_NAME")
	private String rateName;
	@Column(name = "ORDER_ID")
	private Long orderId;
	@Column(name = "ORDER_DETAIL_ID")
	private Long orderDetailId;
	@Column(name = "TRADE_TYPE")
	private String tradeType;
	@Column(name = "BARCODE")
	private String barcode;
	@Column(name = "VALID_CODE")
	private String validCode;
	@Column(name = "INVOICE_NO")
	private String invoiceNo;
	@Column(name = "CLIENT_TYPE")
	private String clientType;
	/**
	 * BigDecimal keeps the price exact, with no binary rounding.
	 */
	@Column(name = "TICKET_MODEL_PRICE")
	private BigDecimal ticketModelPrice;
	@Column(name = "TICKET_NO_COUNT")
	private Long ticketNoCount;
	@Column(name = "TICKET_COUNT")
	private Long ticketCount;
	@Column(name = "NAME")
	private String name;
	@Column(name = "CERT_NO")
	private String certNo;
	@Column(name = "CERT_TYPE")
	private String certType;
	@Column(name = "IDCARD_TYPE")
	private String idcardType;
	@Column(name = "IDCARD_NO")
	private String idcardNo;
	@Column(name = "AGE")
	private Long age;
	@Column(name = "UNIT_COUNT")
	private Long unitCount;
	@Column(name = "PARK_CODE_LIST")
	private String parkCodeList;
	@Column(name = "BEGIN_TIME")
	@DateTimeFormat(pattern="yyyy-MM-dd")
	private Date beginTime;
	@Column(name = "END_TIME")
	@DateTimeFormat(pattern="yyyy-MM-dd")
	private Date endTime;
	/**
	 * Lombok derives the accessor names from this spelling, getUesedFlag and setUesedFlag, so
	 * renaming the field changes them for every caller.
	 */
	@Column(name = "UESED_FLAG")
	private String uesedFlag;
	@Column(name = "REFUND_FLAG")
	private String refundFlag;
	@Column(name = "REFUND_TIME")
	@DateTimeFormat(pattern="yyyy-MM-dd")
	private Date refundTime;
	@Column(name = "ENABLED_FLAG")
	private String enabledFlag;
	@Column(name = "PRINT_FLAG")
	private String printFlag;
	@Column(name = "PRINT_TIME")
	@DateTimeFormat(pattern="yyyy-MM-dd")
	private Date printTime;
	@Column(name = "SELLER_ID")
	private Long sellerId;
	@Column(name = "SELLER")
	private String seller;
	@Column(name = "DIV_FLAG")
	private String divFlag;
	@Column(name = "REMARK")
	private String remark;
	@Column(name = "PRINT_COUNT")
	private Long printCount;
	@Column(name = "FIRST_CHECK_TIME")
	@DateTimeFormat(pattern="yyyy-MM-dd")
	private Date firstCheckTime;
	@Column(name = "LAST_CHECK_TIME")
	@DateTimeFormat(pattern="yyyy-MM-dd")
	private Date lastCheckTime;
	
	@Column(name = "CLIENT_CODE")
	private String clientCode;
	
	/**
	 * This CLIENT_NAME field and the CLIENTNAME field above are separate columns, and Lombok gives
	 * them separate accessors, getClientName and getClientname, which differ only in case.
	 */
	@Column(name = "CLIENT_NAME")
	private String clientName;
	
	@Column(name = "POS_CODE")
	private String posCode;
	
	@Column(name = "CHECK_TYPE")
	private String checkType;

	/**
	 * Narrows the inherited id to Long, so a stored id of any other type fails here with a
	 * ClassCastException.
	 */
	@Override
	public Long getId() {
		return (Long) super.getId();
	}

	@Override
	public void setId(Long id) {
		super.setId(id);
	}
}
