/*
 * Maps a row of the ESB_TOURIST_SYNCOPT table through javax.persistence column annotations. Each
 * row holds one tourist record for an order detail, with ticket, model, amount, contact, identity
 * document and verification fields. Lombok generates the accessors, equals, hashCode and toString.
 * Because callSuper is false, state held in BaseEntity takes no part in equality or in the string
 * form.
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

@Table(name = "ESB_TOURIST_SYNCOPT")
@Data
@ToString(callSuper = false)
@EqualsAndHashCode(callSuper = false)
public class EsbTouristSyncOpt extends BaseEntity<Long> {
	private static final long serialVersionUID = 1556622972784671638L;
	/**
	 * fid is its own Long column, separate from the id that getId and setId pass to BaseEntity.
	 */
	@Column(name = "FID")
	private Long fid;
	/**
	 * When Spring binds string input to this field, it reads it with this pattern, down to
	 * seconds. applyTime below binds only the date part.
	 */
	@Column(name = "SERVER_TIME")
	@DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
	private java.util.Date serverTime;
	// 请求批次
	@Column(name = "REQUEST_ID")
	private String requestId;
	// 订单单号
	@Column(name = "ORDER_NO")
	private String orderNo;
	@Column(name = "ORDER_DETAIL_ID")
	private Long orderDetailId;
	// 订单服务明细单号
	@Column(name = "ORDER_DETAIL_NO")
	private String orderDetailNo; 
	// 客票号
	@Column(name = "ET_NO")
	private String etNo;
	// 助记码
	@Column(name = "ASSIST_CODE")
	private String assistCode;
	// 型号名称
	@Column(name = "MODEL_NAME")
	private String modelName;
	// 型号代码
	@Column(name = "MODEL_CODE")
	private String modelCode;
	// 型号类型
	@Column(name = "MODEL_TYPE")
	private String modelType;
	// 价格
	@Column(name = "PRICE")
	private BigDecimal price;
	// 免责金
	@Column(name = "EXPLAIN_SUM")
	private BigDecimal explainSum;
	//安心游
	@Column(name = "SAFE_SUM")
	private BigDecimal safeSum;
	// 申请时间
	@Column(name = "APPLY_TIME")
	@DateTimeFormat(pattern = "yyyy-MM-dd")
	private java.util.Date applyTime;
	//联系人
	@Column(name = "LINK_MAN")
	private String linkMan;
	//联系电话
	@Column(name = "TELEPHONE")
	private String telephone;
	// 证件类型
	@Column(name = "IDCARD_TYPE")
	private String idcardType;
	// 证件号码
	@Column(name = "IDCARD_NO")
	private String idcardNo;
	@Column(name = "MAIN_IDCARD_TYPE")
	private String mainIdcardType;
	@Column(name = "MAIN_IDCARD")
	private String mainIdcard;
	//年龄
	@Column(name = "AGE")
	private Integer age;
	// 是否已验真
	@Column(name = "CHECKED")
	private String checked;
	/**
	 * Like checked above and refunded below, this flag is a String column. Any text is stored as
	 * given, with no mapping to a boolean.
	 */
	@Column(name = "CONFIRM_FLAG")
	private String confirmFlag;
	// 验真方式
	@Column(name = "CHECK_TYPE")
	private String checkType;
	// 验真流水号
	@Column(name = "CONFIRM_NO")
	private String confirmNo;
	// 房间号
	@Column(name = "ROOM_NO")
	private String roomNo;
	// 游客信息是否发生变更
	@Column(name = "IS_CHANGED")
	private String isChanged;
	// 是否退款
	@Column(name = "REFUNDED")
	private String refunded;

	/**
	 * The id accessors add no behaviour and only delegate, so the id's storage stays in
	 * BaseEntity.
	 */
	@Override
	public Long getId() {
		return super.getId();
	}

	@Override
	public void setId(Long id) {
		super.setId(id);
	}
}
