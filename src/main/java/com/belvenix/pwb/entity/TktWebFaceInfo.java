/*
 * Maps a TKT_WEB_FACE_INFO row holding a check number, a bound count as a Long, and an
 * IS_BIND_FACE flag kept as a string rather than a boolean.
 */
package com.belvenix.pwb.entity;

import javax.persistence.Column;
import javax.persistence.Table;

import com.belvenix.core.entity.BaseEntity;

import lombok.Data;

/**
 * 网络票人脸绑定
 */
@Data
@Table(name = "TKT_WEB_FACE_INFO")
public class TktWebFaceInfo extends BaseEntity<Long> {

    private static final long serialVersionUID = 1L;

    @Column(name = "CHECK_NO")
    private String checkNo;

    @Column(name = "BINDED_NUM")
    private Long bindedNum;

    @Column(name = "IS_BIND_FACE")
    private String isBindFace;
}
