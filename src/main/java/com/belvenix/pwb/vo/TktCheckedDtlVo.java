/*
 * A serializable report row for one check, holding the barcode, rate name, client type and name,
 * park code and name, gate number, check and user counts, and use time.
 */
package com.belvenix.pwb.vo;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * 检票明细报表
 */
@Data
public class TktCheckedDtlVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String barcode;
    private String rateName;
    private String clientType;
    private String clientName;
    private String parkCode;
    private String parkName;
    private String gateNo;
    private Long checkCount;
    private Long userCount;
    private Date useTime;
}
