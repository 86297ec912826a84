/*
 * Data-access interface for IcAccinfo rows. It declares nothing itself and is registered through
 * the BaseMapper marker scan in OrderApplication.
 */
package com.belvenix.icCard.entity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.core.entity.BaseEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 年卡账户
 */
@Table(name = "IC_ACCINFO")
@Data
@EqualsAndHashCode(callSuper = false)
public class IcAccinfo extends BaseEntity<Long> {

    /**
     * The serialVersionUID is fixed, so the serialized form stays compatible while the declared
     * fields do not change.
     */
    private static final long serialVersionUID = 1L;

    /** 年卡号（证件号） */
    @Column(name = "ICCARD_NO")
    private String iccardNo;

    /** 卡面号 */
    @Column(name = "CARD_NO")
    private String cardNo;

    /** 持卡人 */
    @Column(name = "ACC_NAME")
    private String accName;

    /** 账户状态 */
    @Column(name = "ACC_STATUS")
    private String accStatus;

    /** 年卡类型ID */
    @Column(name = "CARD_TYPE_ID")
    private Long cardTypeId;

    /** 生效日期 */
    @Column(name = "BEGIN_DATE")
    private Date beginDate;

    /** 失效日期 */
    @Column(name = "INVALI_DATE")
    private Date invaliDate;

}
