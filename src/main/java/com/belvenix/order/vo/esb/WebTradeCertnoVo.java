package com.belvenix.order.vo.esb;

import java.util.Date;

import lombok.Data;

/**
 * 网络订单实名证件同步信息
 */
@Data
public class WebTradeCertnoVo {

    /** 证件明细表ID */
    private String tradeDetailId;
    /** 联系人姓名 */
    private String linkName;
    /** 采集来票识别码 */
    private String barCode;
    /** 票样编码 */
    private String ticketModelCode;
    /** 证件号码 */
    private String certno;
    /** 证件号码MD5 */
    private String md5Certno;
    /** 删除标志 */
    private String deleted;
    /** 创建时间 */
    private Date createTime;
    /** 修改时间 */
    private Date modifyTime;
    /** 创建用户 */
    private String createBy;
    /** 修改用户 */
    private String modifyBy;
    /** 源记录ID */
    private String fid;
}
