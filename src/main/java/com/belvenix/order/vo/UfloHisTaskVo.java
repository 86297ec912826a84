package com.belvenix.order.vo;

import java.util.Date;

import lombok.Data;

/**
 * 审批历史
 */
@Data
public class UfloHisTaskVo {

    /** 审批意见 */
    private String approveMessage;
    /** 审批结果 */
    private String approveOption;
    /** 任务所有人 */
    private String owner;
    /** 处理人 */
    private String assignee;
    /** 创建时间 */
    private Date createDate;
    /** 结束时间 */
    private Date endDate;
    /** 任务名称 */
    private String taskName;
}
