/*
 * Sums and lists void registrations per seller and time window. Most statements reuse
 * SELLER_PERIOD for an optional seller filter and inclusive CREATE_TIME bounds, each skipped when
 * its argument is null or empty. The grouped queries return one row per REG_TYPE that has records,
 * so a type with nothing registered is absent rather than zero. IFNULL turns an empty sum into 0,
 * which is why countByseller yields 0 instead of null when nothing matches. listStoInvald tests
 * its entity fields only for null, so an empty-string field still filters. getFeipiaoCount aliases
 * its columns to the map keys regType and ticketAmount.
 */
package com.belvenix.pwb.dao;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.pwb.entity.TktStoInvald;
import com.belvenix.pwb.vo.TktStoInvaldVo;

/**
 * 票据作废登记。作废类型 REG_TYPE：0 漏打，1 空白废票，2 错误作废
 */
public interface TktStoInvaldMapper extends BaseMapper<TktStoInvald> {

    String SELLER_PERIOD = "<if test=\"sellerId != null and sellerId != ''\"> AND SELLER_ID = #{sellerId}</if>"
            + "<if test=\"startTime != null and startTime != ''\"> AND CREATE_TIME &gt;= #{startTime}</if>"
            + "<if test=\"endTime != null and endTime != ''\"> AND CREATE_TIME &lt;= #{endTime}</if>";

    /** 售票员在签到、签退之间登记的作废张数，按作废类型 */
    @Select("<script>SELECT REG_TYPE, IFNULL(SUM(TICKET_AMOUNT), 0) TICKET_AMOUNT FROM TKT_STO_INVALD WHERE 1 = 1"
            + SELLER_PERIOD + " GROUP BY REG_TYPE ORDER BY REG_TYPE</script>")
    List<TktStoInvaldVo> listVo(@Param("startTime") String signInTime, @Param("endTime") String signOutTime,
            @Param("sellerId") Long sellerId);

    /** 同 listVo，另可限定结算标志（为空时不限） */
    @Select("<script>SELECT REG_TYPE, IFNULL(SUM(TICKET_AMOUNT), 0) TICKET_AMOUNT FROM TKT_STO_INVALD WHERE 1 = 1"
            + SELLER_PERIOD + "<if test=\"balanceFlag != null and balanceFlag != ''\"> AND BALANCE_FLAG = #{balanceFlag}</if>"
            + " GROUP BY REG_TYPE ORDER BY REG_TYPE</script>")
    List<TktStoInvaldVo> listInVo(@Param("startTime") String signInTime, @Param("endTime") String signOutTime,
            @Param("sellerId") Long sellerId, @Param("balanceFlag") String balanceFlag);

    /** 售票员在某日（createTime 所在日）登记的作废张数，按作废类型 */
    @Select("<script>SELECT REG_TYPE, IFNULL(SUM(TICKET_AMOUNT), 0) TICKET_AMOUNT FROM TKT_STO_INVALD"
            + " WHERE DATE(CREATE_TIME) = DATE(#{createTime})"
            + "<if test=\"sellerId != null and sellerId != ''\"> AND SELLER_ID = #{sellerId}</if>"
            + " GROUP BY REG_TYPE ORDER BY REG_TYPE</script>")
    List<TktStoInvaldVo> invalidCount(@Param("createTime") String createTime, @Param("sellerId") String sellerId);

    /** 与条件（库房、结算标志等）相符、登记时间在上下班之间的作废记录 */
    @Select("<script>SELECT * FROM TKT_STO_INVALD WHERE 1 = 1"
            + "<if test=\"entity.storageCode != null\"> AND STORAGE_CODE = #{entity.storageCode}</if>"
            + "<if test=\"entity.balanceFlag != null\"> AND BALANCE_FLAG = #{entity.balanceFlag}</if>"
            + "<if test=\"entity.sellerId != null\"> AND SELLER_ID = #{entity.sellerId}</if>"
            + "<if test=\"entity.corpCode != null\"> AND CORP_CODE = #{entity.corpCode}</if>"
            + "<if test=\"startWork != null and startWork != ''\"> AND CREATE_TIME &gt;= #{startWork}</if>"
            + "<if test=\"entWork != null and entWork != ''\"> AND CREATE_TIME &lt;= #{entWork}</if>"
            + " ORDER BY ID</script>")
    List<TktStoInvald> listStoInvald(@Param("entity") TktStoInvald tktStoInvald, @Param("startWork") String startWork,
            @Param("entWork") String entWork);

    /** 售票员在时间段内登记的作废总张数 */
    @Select("<script>SELECT IFNULL(SUM(TICKET_AMOUNT), 0) FROM TKT_STO_INVALD WHERE 1 = 1" + SELLER_PERIOD + "</script>")
    Long countByseller(@Param("startTime") String startTime, @Param("endTime") String endTime, @Param("sellerId") String sellerId);

    /** 售票员在时间段内的废票：按作废类型（regType）的张数（ticketAmount） */
    @Select("<script>SELECT REG_TYPE regType, IFNULL(SUM(TICKET_AMOUNT), 0) ticketAmount FROM TKT_STO_INVALD WHERE 1 = 1"
            + SELLER_PERIOD + " GROUP BY REG_TYPE ORDER BY REG_TYPE</script>")
    List<Map> getFeipiaoCount(@Param("startTime") String startTime, @Param("endTime") String endTime, @Param("sellerId") String sellerId);
}
