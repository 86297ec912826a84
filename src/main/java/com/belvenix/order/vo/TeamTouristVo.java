package com.belvenix.order.vo;

import lombok.Data;

/**
 * 游客画像统计(证件地区、团散、性别、年龄段等)
 */
@Data
public class TeamTouristVo {

    /** 统计项 */
    private String name;
    /** 人数 */
    private Long num;
}
