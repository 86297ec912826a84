/*
 * History copy of the ESB order sync log in ESB_ORDER_SYNC_LOG_HIS, with exactly the fields of
 * EsbOrderSyncLog, so moving a row needs only a field-by-field copy. ORDER_DETAIL_NOS joins
 * several detail numbers in one string. Finding the rows for one detail number therefore means
 * matching inside that string, not comparing the whole value.
 */
package com.belvenix.order.entity.esb;

import com.belvenix.core.entity.BaseEntity;

import javax.persistence.Column;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * ESB订单同步日志历史
 */
@Table(name = "ESB_ORDER_SYNC_LOG_HIS")
@Data
@EqualsAndHashCode(callSuper = false)
public class EsbOrderSyncLogHis extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    /** 请求ID */
    @Column(name = "REQUEST_ID")
    private String requestId;
    /** 订单号 */
    @Column(name = "ORDER_NO")
    private String orderNo;
    /** 子订单号(多个逗号分隔) */
    @Column(name = "ORDER_DETAIL_NOS")
    private String orderDetailNos;
    /** 同步类型 */
    @Column(name = "SYNC_TYPE")
    private String syncType;
    /** 请求报文 */
    @Column(name = "REQ_DATA")
    private String reqData;
    /** 返回码 */
    @Column(name = "RET_CODE")
    private String retCode;
    /** 返回信息 */
    @Column(name = "RET_MSG")
    private String retMsg;
    /** 耗时(毫秒) */
    @Column(name = "TIME")
    private Long time;
    /** 同步次数 */
    @Column(name = "SYNC_NUM")
    private Long syncNum;
    /** 企业编码 */
    @Column(name = "CORP_CODE")
    private String corpCode;
    /** 备注 */
    @Column(name = "REMARK")
    private String remark;
}
