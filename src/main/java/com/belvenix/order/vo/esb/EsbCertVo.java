package com.belvenix.order.vo.esb;

import java.util.Date;

import lombok.Data;

/**
 * ESB实名人员核销信息
 */
@Data
public class EsbCertVo {

    /** 证件号 */
    private String certno;
    /** 姓名 */
    private String realName;
    /** 核销状态(un_check/checked/returned) */
    private String operStatus;
    /** 检票时间 */
    private Date checkTime;
}
