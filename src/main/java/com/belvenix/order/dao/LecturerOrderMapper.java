/*
 * Reads and settles lecturer orders. It looks up lecturers by order number, counts and lists
 * lecturer info for a BaseReq bound as bean, and runs a settlement for one seller id.
 */
package com.belvenix.order.dao;

import com.belvenix.common.model.esb.BaseReq;
import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.order.entity.LecturerOrder;
import com.belvenix.order.vo.esb.EsbLecturerInfo;
import com.belvenix.pwb.dto.LecturerInfoDto;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 导游预订单表 Mapper 接口
 * </p>
 *
 */
public interface LecturerOrderMapper extends BaseMapper<LecturerOrder> {
    List<LecturerInfoDto> getLecturerByOrderNo(@Param("orderNo") String orderNo);

    Integer getLecturerInfoCount(@Param("bean")BaseReq bean);

    List<EsbLecturerInfo> getLecturerInfo(@Param("bean")BaseReq bean);

    int settlement(@Param("sellerId") Long sellerId);
}
