/*
 * Mapper for TktBalanceInfo adding one settlement query that joins each row to its main record.
 */
package com.belvenix.pwb.dao;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.pwb.entity.TktBalanceInfo;

public interface TktBalanceInfoMapper extends BaseMapper<TktBalanceInfo> {

    /**
     * Joins each info row to its main record through BALANCE_ID. A filter is skipped when its
     * argument is null or empty, so three empty arguments return every joined row in ID order. The
     * start bound is compared with START_WORK and the end bound with ENT_WORK, and both are
     * inclusive.
     */
    @Select("<script>"
            + "SELECT bi.* FROM TKT_BALANCE_INFO bi JOIN TKT_BALANCE_MAIN bm ON bm.ID = bi.BALANCE_ID"
            + " <where>"
            + "  <if test=\"sellerId != null and sellerId != ''\"> AND bi.SELLER_ID = #{sellerId}</if>"
            + "  <if test=\"startTime != null and startTime != ''\"> AND bm.START_WORK &gt;= #{startTime}</if>"
            + "  <if test=\"endTime != null and endTime != ''\"> AND bm.ENT_WORK &lt;= #{endTime}</if>"
            + " </where>"
            + " ORDER BY bi.ID"
            + "</script>")
    List<TktBalanceInfo> selectSettlement(@Param("startTime") String startTime, @Param("endTime") String endTime,
            @Param("sellerId") String sellerId);
}
