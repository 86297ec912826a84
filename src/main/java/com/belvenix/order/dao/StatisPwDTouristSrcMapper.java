/*
 * MyBatis mapper for StatisPwDTouristSrc rows that adds tourist-source queries over a date range:
 * a TouristSrcVo projection, a per-province listing and a per-city listing within one province.
 */
package com.belvenix.order.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.order.entity.StatisPwDTouristSrc;
import com.belvenix.order.vo.TouristSrcVo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface StatisPwDTouristSrcMapper extends BaseMapper<StatisPwDTouristSrc> {


    /**
     * Returns TouristSrcVo projections rather than entities, over the same string date range as
     * the province and city queries.
     */
    List<TouristSrcVo> selectSrc(@Param("startDate") String startDate, @Param("endDate") String endDate);

    /**
     * 按省查询游客来源
     */
    List<StatisPwDTouristSrc> orderByProvince(@Param("startDate") String startDate,@Param("endDate") String endDate);

    /**
     * 根据省查询市
     */
    List<StatisPwDTouristSrc> orderByCity(@Param("province") String province,@Param("startDate") String startDate,@Param("endDate") String endDate);
}
