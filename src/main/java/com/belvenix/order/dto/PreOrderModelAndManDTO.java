package com.belvenix.order.dto;

import lombok.Data;

import java.util.List;

/**
 * 预订单信息
 */
@Data
public class PreOrderModelAndManDTO {
    private Long modelId; //模型ID
    private String printType; //打印类型
    private String confirmStatus; //确认状态
    private Long amount; //购买数量
    private List<LinManDTO> linkMans; //联系人
    private List<RealNameDTO> realNames; //实名
    private Long rateId; //当前选中模型的字典ID
    /**
     * Kept as a plain string; this class does not check its format.
     */
    private String beginDate; //开始日期
    private String endDate; //结束日期
}
