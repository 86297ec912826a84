/*
 * Maps a certificate number or barcode to a ticket identity in TKT_IDENTITY_TYPE, along with its
 * tenant code, availability and face-binding state. Two flag conventions are mixed here:
 * availableFalg is a number (1 or 0), while isBindFace is the string T or F. Callers must test
 * each field in its own form. Equality ignores inherited fields.
 */
package com.belvenix.icCard.entity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.core.entity.BaseEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 身份特征（条码、身份证与票的对应）
 */
@Table(name = "TKT_IDENTITY_TYPE")
@Data
@EqualsAndHashCode(callSuper = false)
public class TktIdentityType extends BaseEntity<Long> {

    /**
     * bindFaceNum is a plain Long counter. Nothing in this class ties it to isBindFace.
     */
    private static final long serialVersionUID = 1L;

    /** 身份证号 */
    @Column(name = "CARD_NUM")
    private String cardNum;

    /** 条码 */
    @Column(name = "BAR_CODE")
    private String barCode;

    /** 类型 */
    @Column(name = "TEMP_TYPE")
    private String tempType;

    /** 租户（供应商）编码 */
    @Column(name = "SERVICE_CODE")
    private String serviceCode;

    /** 订单ID */
    @Column(name = "ICCARD_ID")
    private Long iccardId;

    /** 是否可用：1 可用，0 不可用 */
    @Column(name = "AVAILABLE_FALG")
    private Long availableFalg;

    /** 是否已绑定人脸：T/F */
    @Column(name = "IS_BIND_FACE")
    private String isBindFace;

    /** 人脸绑定次数 */
    @Column(name = "BIND_FACE_NUM")
    private Long bindFaceNum;

}
