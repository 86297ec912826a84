/*
 * Lists bills matching a BillInfoVo filter. The filter is bound as entity, so the query reads its
 * fields as entity.field.
 */
package com.belvenix.order.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.order.entity.BillInfo;
import com.belvenix.order.vo.BillInfoVo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface BillInfoMapper extends BaseMapper<BillInfo> {
    List<BillInfoVo> selectBillList(@Param("entity") BillInfoVo entity);

}
