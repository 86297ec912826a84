package com.belvenix.order.dto.esb;

import lombok.Data;

/**
 * 人员信息
 *
 */
@Data
public class EsbCertDto {
    /**
     * 身份证号
     */
    private String certno;
    /** 真实姓名 */
    private String realName;
    /** 认证状态（0否 1是 2身份系统异常） */
    private String operStatus;
    /** 认证类型（1中国护照 2中国身份证 3港澳通行证 4台胞证 5台湾通行证 6外国护照） */
    private String certType;
    /** 人脸照片 */
    private String faceUrl;
    /** 国家及地区全称 */
    private String countryFromAddress;
    /** 国家及地区二字码 */
    private String countryFromCode;
    /** 认证时间（yyyy-MM-dd hh:mm:ss） */
    private String checkTime;



}
