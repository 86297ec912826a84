/*
 * Carries one certificate record tied to a trade detail, with its barcode, ticket model, raw and
 * MD5 certificate numbers and audit fields. Lombok @Data supplies the accessors.
 */
package com.belvenix.order.vo.esb;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

import lombok.Data;

/**
 * Both timestamps are written as yyyy-MM-dd HH:mm:ss in GMT+8, so midnight UTC appears as 08:00:00
 * on the same day.
 */
@Data
public class TradeCertnoVo {

    /**
     *  证件明细表ID
     */
    private String tradeDetailId;

    /**
     * 联系人姓名
     */
    private String linkName;

    /**
     *  采集来票识别码
     */
    private String barCode;

    /**
     *  票样编码
     */
    private String ticketModelCode;

    /**
     *  证件号码
     */
    private String certno;

    /**
     *  证件号码MD5
     */
    private String md5Certno;

    /**
     *  删除标志
     */
    private String deleted;

    /**
     * 创建时间
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private Date createTime;

    /**
     * 修改时间
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private Date modifyTime;
    /**
     * 创建用户
     */
    private String createBy;
    /**
     * 修改用户
     */
    private String modifyBy;


    /**
     * Has no format annotation, so Jackson serializes it as a plain string.
     */
    private String fid;
}
