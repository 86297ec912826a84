/*
 * MyBatis mapper for StatisPwDTouristProfile statistics rows that adds a select bounded by start
 * and end dates and filtered by type.
 */
package com.belvenix.order.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.order.entity.StatisPwDTouristProfile;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface StatisPwDTouristProfileMapper extends BaseMapper<StatisPwDTouristProfile> {

    /**
     * 根据类型和时间查询
     */
    List<StatisPwDTouristProfile> selectByType(@Param("startDate")String startDate,@Param("endDate")String endDate,@Param("type")String type);
}
