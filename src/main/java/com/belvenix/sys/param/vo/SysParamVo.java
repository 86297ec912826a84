/*
 * Key and value pair for one list-parameter item, built by SysParamBiz.changeList from a row's
 * parameter code and value.
 */
package com.belvenix.sys.param.vo;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 列表型系统参数的一项：键与值
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class SysParamVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 键 */
    private String key;

    /** 值 */
    private String value;
}
