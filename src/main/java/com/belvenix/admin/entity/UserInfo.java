/*
 * Maps a USER_INFO row: an account's login and real names, its type, status and owning corporation
 * code. The two face-related flags are stored as the strings T or F rather than as booleans.
 * Lombok @Data supplies the accessors, and equals and hashCode leave out the BaseEntity fields.
 */
package com.belvenix.admin.entity;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.core.entity.BaseEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 用户账户
 */
@Table(name = "USER_INFO")
@Data
@EqualsAndHashCode(callSuper = false)
public class UserInfo extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    /** 工号 */
    @Column(name = "ACC_NO")
    private String accNo;

    /** 账户名称（登录名） */
    @Column(name = "ACC_NAME")
    private String accName;

    /** 真实姓名 */
    @Column(name = "REAL_NAME")
    private String realName;

    /** 账户类型 */
    @Column(name = "ACC_TYPE")
    private String accType;

    /** 所属企业编码 */
    @Column(name = "CORP_CODE")
    private String corpCode;

    /** 账户状态 */
    @Column(name = "ACC_STATUS")
    private String accStatus;

    /** 检票是否需要人脸：T/F */
    @Column(name = "RECORD_FACE_FLAG")
    private String recordFaceFlag;

    /** 是否已绑定人脸：T/F */
    @Column(name = "IS_BIND_FACE")
    private String isBindFace;

}
