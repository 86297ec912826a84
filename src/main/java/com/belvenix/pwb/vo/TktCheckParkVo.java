/*
 * A serializable per-park check summary with needed, done and left counts held as separate Longs,
 * which this class never derives from one another.
 */
package com.belvenix.pwb.vo;

import java.io.Serializable;

import lombok.Data;

/**
 * 景点检票情况
 */
@Data
public class TktCheckParkVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long parkId;
    private String parkCode;
    private String parkName;
    private Long needCheckNum;
    private Long checkNum;
    private Long leftCheckNum;
    private String checkStatus;
}
