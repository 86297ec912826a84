/*
 * Maps one row of the ESB_ORDER_CHECK_LOG table, keyed by a Long from BaseEntity. Lombok generates
 * a getter and setter for each annotated field, plus equals, hashCode and toString for the class.
 * Because @EqualsAndHashCode and @ToString are used without callSuper, equality, hashing and the
 * string form use only the fields declared here, not the id or other BaseEntity state. The static
 * serialVersionUID is also left out of all three.
 */
package com.belvenix.order.entity.esb;

import com.belvenix.core.entity.BaseEntity;

import javax.persistence.Column;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 类功能说明: 订单被检日志表
 */
@Table(name="ESB_ORDER_CHECK_LOG")
@EqualsAndHashCode
@ToString
public class EsbOrderCheckLog extends BaseEntity<Long> {

	private static final long serialVersionUID = 3880211290500857871L;

	@Column(name="REQUEST_ID")
	@Getter
	@Setter
	private String requestId;

	@Column(name="CORP_CODE")
	@Getter
	@Setter
	private String corpCode;

	@Column(name="ORDER_NO")
	@Getter
	@Setter
	private String orderNo;

	@Column(name="ORDER_DETAIL_NOS")
	@Getter
	@Setter
	private String orderDetailNos;// 交易订单单号

	@Column(name="IS_CERT_AUTH")
	@Getter
	@Setter
	private String isCertAuth;// 是否是二代证认证

	@Column(name="CERT_NO")
	@Getter
	@Setter
	private String certNo;// 证件号

	@Column(name="CHECK_NUM")
	@Getter
	@Setter
	private Long checkNum;// 数量

	@Column(name="REQ_DATA")
	@Getter
	@Setter
	private String reqData;// 请求参数

	@Column(name="RET_CODE")
	@Getter
	@Setter
	private String retCode;// 返回码

	@Column(name="RET_MSG")
	@Getter
	@Setter
	private String retMsg;// 返回信息

	@Column(name="TIME")
	@Getter
	@Setter
	private Long time;

	@Column(name="REMARK")
	@Getter
	@Setter
	private String remark;

	@Override
    public Long getId() {
        return super.getId();
    }

	@Override
    public void setId(Long id) {
        super.setId(id);
    }
}
