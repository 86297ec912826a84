/*
 * Mapper for checked-ticket detail rows with one report query returning view objects.
 */
package com.belvenix.pwb.dao;

import java.util.List;

import org.apache.ibatis.annotations.Select;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.core.model.Params;
import com.belvenix.pwb.entity.TktCheckedDtl;
import com.belvenix.pwb.vo.TktCheckedDtlVo;

/**
 * checkedTicketList reads its filters by name from Params. Both joins are LEFT, so a detail row
 * with no barcode or zone row still appears with null client and park columns, unless a clientType
 * or parkCode filter is set. d.PARK_CODE holds the zone ID that is matched against
 * TKT_PARK_ZONE.ID. DATE() on both sides compares whole days, so a check at any time of the end
 * day still matches.
 */
public interface TktCheckedDtlMapper extends BaseMapper<TktCheckedDtl> {

    /**
     * 检票明细报表：按景点编码、通道、客户类型、检票日期（yyyy-MM-dd，含两端）筛选，最新的在前
     */
    @Select("<script>"
            + "SELECT d.BARCODE, d.RATE_NAME, b.CLIENT_TYPE, b.CLIENT_NAME, z.PARK_CODE, z.PARK_NAME, d.GATE_NO,"
            + " d.CHECK_COUNT, d.USER_COUNT, d.USE_TIME"
            + " FROM TKT_CHECKED_DTL d"
            + " LEFT JOIN TKT_TRADE_BARCODE b ON b.ID = d.BARCODE_ID"
            + " LEFT JOIN TKT_PARK_ZONE z ON z.ID = d.PARK_CODE"
            + " <where>"
            + "  <if test=\"parkCode != null and parkCode != ''\"> AND z.PARK_CODE = #{parkCode}</if>"
            + "  <if test=\"gateNo != null and gateNo != ''\"> AND d.GATE_NO = #{gateNo}</if>"
            + "  <if test=\"clientType != null and clientType != ''\"> AND b.CLIENT_TYPE = #{clientType}</if>"
            + "  <if test=\"begCheckDate != null and begCheckDate != ''\"> AND DATE(d.USE_TIME) &gt;= DATE(#{begCheckDate})</if>"
            + "  <if test=\"endCheckDate != null and endCheckDate != ''\"> AND DATE(d.USE_TIME) &lt;= DATE(#{endCheckDate})</if>"
            + " </where>"
            + " ORDER BY d.USE_TIME DESC, d.ID DESC"
            + "</script>")
    List<TktCheckedDtlVo> checkedTicketList(Params params);
}
