/*
 * Holds the barcode statements for lookups when checking, printing and refunding, for the sign-off
 * flow, and for bulk refund and reprint updates. Many statements share the NOT_DELETED condition,
 * which treats a null DELETED as live, and the b and o aliases from FROM_BARCODE_ORDER. Flags are
 * compared against the literals 'T' and 'F'. The default methods compose the annotated statements:
 * queryBarByCheck and checkOrderInfo fix one argument, and checkLecturer turns a count mismatch
 * into a BusinessException. updateCodes chains the barcode and check-park renames for each pair.
 * The bulk write statements that take an ID or barcode array also change rows already marked
 * deleted, since they do not use NOT_DELETED.
 */
package com.belvenix.pwb.dao;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

import com.belvenix.common.enums.OrderTeamTypeEnum;
import com.belvenix.common.model.esb.BaseReq;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.core.model.Params;
import com.belvenix.pwb.dto.TktTradeBarcodeDTO;
import com.belvenix.pwb.entity.TktPos;
import com.belvenix.pwb.entity.TktTradeBarcode;
import com.belvenix.pwb.vo.BarCodeVo;
import com.belvenix.pwb.vo.TktOrderDetailVo;
import com.belvenix.pwb.vo.TktProBarcodeVo;
import com.belvenix.pwb.vo.TktProOrderVo;
import com.belvenix.pwb.vo.TktTradeBarcodeVo;
import com.belvenix.pwb.vo.esb.EsbTktTradeBarcodeVo;

import tk.mybatis.mapper.entity.Example;

/**
 * 条码（门票）。以 selectPage 按名称执行的语句：listApiBarCode、listApiRerundQuery、getMyBarcode、
 * uncheckedTicketList、pageVo，参数为 Params。
 */
public interface TktTradeBarcodeMapper extends BaseMapper<TktTradeBarcode> {

    /** 未删除（删除标志为空视为未删除） */
    String NOT_DELETED = " (b.DELETED IS NULL OR b.DELETED = 'F') ";

    /** 条码视图的列（b 条码，o 订单） */
    String VO_COLUMNS = " b.ID, b.ORDER_ID, o.ORDER_NO, b.ORDER_DETAIL_ID, b.BARCODE, b.VALID_CODE, b.RATE_CODE, b.RATE_NAME,"
            + " b.TICKET_MODEL_PRICE, b.TICKET_COUNT, b.USER_COUNT, b.PARK_CODE_LIST, b.UESED_FLAG, b.REFUND_FLAG, b.PRINT_FLAG,"
            + " b.CLIENT_NAME, b.CERT_NO, b.BEGIN_TIME, b.END_TIME, b.CREATE_TIME, o.TEAM_TYPE, o.ACCOUNT_TYPE ";

    /**
     * These are the aliases that VO_COLUMNS and the filters of the following queries rely on.
     * Because it is a LEFT JOIN, it keeps barcodes whose ORDER_ID has no order row and leaves
     * their o columns null, though a filter on o.ORDER_NO then excludes them. Across the
     * statements that follow, a null filter argument drops its condition, as does an empty one
     * where the test also checks ''. So a Params with no filters returns every live barcode in the
     * stated order.
     */
    String FROM_BARCODE_ORDER = " FROM TKT_TRADE_BARCODE b LEFT JOIN ORDER_INFO o ON o.ID = b.ORDER_ID ";

    // ===================== 分页语句（selectPage） =====================

    /** 接口查询条码：按订单明细、条码、售票员 */
    @Select("<script>SELECT" + VO_COLUMNS + FROM_BARCODE_ORDER + " WHERE" + NOT_DELETED
            + "<if test=\"detailId != null and detailId != ''\"> AND b.ORDER_DETAIL_ID = #{detailId}</if>"
            + "<if test=\"barcode != null and barcode != ''\"> AND b.BARCODE = #{barcode}</if>"
            + "<if test=\"operatorId != null\"> AND b.SELLER_ID = #{operatorId}</if>"
            + " ORDER BY b.ID DESC</script>")
    List<TktTradeBarcodeVo> listApiBarCode(Params params);

    /** 接口退票查询：订单下尚有未退条码的明细，每个明细一行，条码以逗号连接 */
    @Select("<script>SELECT o.ID ORDER_ID, o.ORDER_NO, d.ID ORDER_DETAIL_ID, d.ORDER_DETAIL_NO, d.RATE_NAME, d.AMOUNT,"
            + " d.REFUND_AMOUNT, d.PRICE, GROUP_CONCAT(b.BARCODE ORDER BY b.ID) BARCODE"
            + " FROM TKT_TRADE_BARCODE b JOIN ORDER_INFO o ON o.ID = b.ORDER_ID JOIN ORDER_DETAIL d ON d.ID = b.ORDER_DETAIL_ID"
            + " WHERE" + NOT_DELETED + " AND b.REFUND_FLAG = 'F'"
            + "<if test=\"orderNo != null and orderNo != ''\"> AND o.ORDER_NO = #{orderNo}</if>"
            + "<if test=\"barCode != null and barCode != ''\"> AND b.BARCODE = #{barCode}</if>"
            + " GROUP BY o.ID, o.ORDER_NO, d.ID, d.ORDER_DETAIL_NO, d.RATE_NAME, d.AMOUNT, d.REFUND_AMOUNT, d.PRICE"
            + " ORDER BY d.ID</script>")
    List<TktOrderDetailVo> listApiRerundQuery(Params params);

    /** 售票员的条码（参数取自条码条件：sellerId、barcode、printFlag），最近打印的在前 */
    @Select("<script>SELECT" + VO_COLUMNS + FROM_BARCODE_ORDER + " WHERE" + NOT_DELETED
            + "<if test=\"sellerId != null\"> AND b.SELLER_ID = #{sellerId}</if>"
            + "<if test=\"barcode != null and barcode != ''\"> AND b.BARCODE = #{barcode}</if>"
            + "<if test=\"printFlag != null and printFlag != ''\"> AND b.PRINT_FLAG = #{printFlag}</if>"
            + " ORDER BY b.PRINT_TIME DESC, b.ID DESC</script>")
    List<TktTradeBarcodeVo> getMyBarcode(Params params);

    /** 未入园（未检、未退、可用）的条码：按客户类型、景点编码、出票日期（yyyy-MM-dd，含两端） */
    @Select("<script>SELECT" + VO_COLUMNS + FROM_BARCODE_ORDER + " WHERE" + NOT_DELETED
            + " AND b.UESED_FLAG = 'F' AND b.REFUND_FLAG = 'F' AND (b.ENABLED_FLAG IS NULL OR b.ENABLED_FLAG = 'T')"
            + "<if test=\"clientType != null and clientType != ''\"> AND b.CLIENT_TYPE = #{clientType}</if>"
            + "<if test=\"parkCode != null and parkCode != ''\"> AND EXISTS (SELECT 1 FROM TKT_PARK_ZONE z"
            + " WHERE z.PARK_CODE = #{parkCode} AND FIND_IN_SET(z.ID, b.PARK_CODE_LIST) &gt; 0)</if>"
            + "<if test=\"begTradeDate != null and begTradeDate != ''\"> AND DATE(b.CREATE_TIME) &gt;= DATE(#{begTradeDate})</if>"
            + "<if test=\"endTradeDate != null and endTradeDate != ''\"> AND DATE(b.CREATE_TIME) &lt;= DATE(#{endTradeDate})</if>"
            + " ORDER BY b.CREATE_TIME DESC, b.ID DESC</script>")
    List<TktTradeBarcodeVo> uncheckedTicketList(Params params);

    /** 电子票号导出：按条码条件的常用字段筛选 */
    @Select("<script>SELECT b.*" + " FROM TKT_TRADE_BARCODE b WHERE" + NOT_DELETED
            + "<if test=\"serviceCode != null and serviceCode != ''\"> AND b.SERVICE_CODE = #{serviceCode}</if>"
            + "<if test=\"orderId != null\"> AND b.ORDER_ID = #{orderId}</if>"
            + "<if test=\"orderDetailId != null\"> AND b.ORDER_DETAIL_ID = #{orderDetailId}</if>"
            + "<if test=\"barcode != null and barcode != ''\"> AND b.BARCODE = #{barcode}</if>"
            + "<if test=\"rateCode != null and rateCode != ''\"> AND b.RATE_CODE = #{rateCode}</if>"
            + "<if test=\"clientType != null and clientType != ''\"> AND b.CLIENT_TYPE = #{clientType}</if>"
            + "<if test=\"sellerId != null\"> AND b.SELLER_ID = #{sellerId}</if>"
            + "<if test=\"uesedFlag != null and uesedFlag != ''\"> AND b.UESED_FLAG = #{uesedFlag}</if>"
            + "<if test=\"refundFlag != null and refundFlag != ''\"> AND b.REFUND_FLAG = #{refundFlag}</if>"
            + "<if test=\"printFlag != null and printFlag != ''\"> AND b.PRINT_FLAG = #{printFlag}</if>"
            + " ORDER BY b.ID DESC</script>")
    List<TktTradeBarcode> pageVo(Params params);

    // ===================== 查询 =====================

    @Select("<script>SELECT b.ID, b.BARCODE, b.ORDER_ID, b.ORDER_DETAIL_ID, b.RATE_CODE, b.RATE_NAME, b.UESED_FLAG, b.REFUND_FLAG"
            + " FROM TKT_TRADE_BARCODE b WHERE" + NOT_DELETED + " AND b.BARCODE IN"
            + "<foreach collection=\"barcodes\" item=\"c\" open=\"(\" separator=\",\" close=\")\">#{c}</foreach>"
            + " ORDER BY b.ID</script>")
    List<TktTradeBarcodeDTO> listRefundBarCode(@Param("barcodes") List<String> barcodes);

    /** 条码持有人的证件号（"card"）与姓名（"name"），多个以逗号连接；条码都没有证件号时为 null */
    @Select("<script>SELECT GROUP_CONCAT(b.CERT_NO ORDER BY b.ID) card, GROUP_CONCAT(b.NAME ORDER BY b.ID) name"
            + " FROM TKT_TRADE_BARCODE b WHERE b.CERT_NO IS NOT NULL AND b.CERT_NO != '' AND b.BARCODE IN"
            + "<foreach collection=\"barcodes\" item=\"c\" open=\"(\" separator=\",\" close=\")\">#{c}</foreach>"
            + "</script>")
    Map<String, Object> getLinkManDetail(@Param("barcodes") List<String> barcodes);

    /** 在某景点（景点 ID）可检的条码：条码号、证件号或检票码相符 */
    @Select("<script>SELECT b.* FROM TKT_TRADE_BARCODE b WHERE" + NOT_DELETED
            + " AND b.REFUND_FLAG = 'F' AND (b.ENABLED_FLAG IS NULL OR b.ENABLED_FLAG = 'T')"
            + "<if test=\"parkId != null\"> AND FIND_IN_SET(#{parkId}, b.PARK_CODE_LIST) &gt; 0</if>"
            + " AND (1 = 0"
            + "<if test=\"barcode != null and barcode != ''\"> OR b.BARCODE = #{barcode}</if>"
            + "<if test=\"certNo != null and certNo != ''\"> OR b.CERT_NO = #{certNo}</if>"
            + "<if test=\"checkNo != null and checkNo != ''\"> OR b.BARCODE = #{checkNo} OR b.CERT_NO = #{checkNo}</if>"
            + ") ORDER BY b.ID</script>")
    List<TktTradeBarcode> queryByCheck(@Param("parkId") Long parkId, @Param("barcode") String barcode,
            @Param("certNo") String certNo, @Param("checkNo") String checkNo);

    /** 在某景点（景点 ID）可检的条码：条码号或身份证号相符 */
    default List<TktTradeBarcode> queryBarByCheck(Long zoneId, String barcode, String idcard) {
        // Passing null as checkNo drops the check-number branch, so only barcode and ID-card
        // matches remain. Inside queryByCheck the OR group starts from 1 = 0, so when barcode,
        // certNo and checkNo are all blank no row matches, rather than every row. The park filter
        // uses FIND_IN_SET on the comma-separated PARK_CODE_LIST: zone 12 matches the list
        // "3,12,40" but not "3,120". A null zoneId skips that filter and searches every park.
        // Refunded and disabled barcodes are excluded, but used ones are not.
        return queryByCheck(zoneId, barcode, idcard, null);
    }

    /** 订单明细下尚未打印的条码，按先后取前 printAmount 张（为空时全部） */
    @Select("<script>SELECT b.* FROM TKT_TRADE_BARCODE b WHERE" + NOT_DELETED
            + " AND b.ORDER_ID = #{orderId} AND b.REFUND_FLAG = 'F' AND (b.PRINT_FLAG IS NULL OR b.PRINT_FLAG = 'F')"
            + "<if test=\"orderDetailId != null\"> AND b.ORDER_DETAIL_ID = #{orderDetailId}</if>"
            + " ORDER BY b.ID<if test=\"printAmount != null\"> LIMIT #{printAmount}</if></script>")
    List<TktTradeBarcode> getPartBarcodesByOrderId(@Param("orderId") Long orderId, @Param("orderDetailId") Long orderDetailId,
            @Param("printAmount") Long printAmount);

    /** 预约（预售）的未检、未退条码：按条码、订单号、入园日期段（yyyy-MM-dd，含两端） */
    @Select("<script>SELECT" + VO_COLUMNS + FROM_BARCODE_ORDER + " WHERE" + NOT_DELETED
            + " AND b.UESED_FLAG = 'F' AND b.REFUND_FLAG = 'F'"
            + "<if test=\"barCode != null and barCode != ''\"> AND b.BARCODE = #{barCode}</if>"
            + "<if test=\"orderNo != null and orderNo != ''\"> AND o.ORDER_NO = #{orderNo}</if>"
            + "<if test=\"preBeginDate != null and preBeginDate != ''\"> AND DATE(b.BEGIN_TIME) &gt;= DATE(#{preBeginDate})</if>"
            + "<if test=\"preEndDate != null and preEndDate != ''\"> AND DATE(b.BEGIN_TIME) &lt;= DATE(#{preEndDate})</if>"
            + " ORDER BY b.BEGIN_TIME, b.ID</script>")
    List<TktTradeBarcodeVo> queryPreOrder(@Param("barCode") String barCode, @Param("orderNo") String orderNo,
            @Param("preBeginDate") String preBeginDate, @Param("preEndDate") String preEndDate);

    /** 所选条码（ID）中不属于团队的张数；只有团队订单可以签单 */
    default int checkOrderInfo(String[] barcodeIds) {
        // Returns 0 exactly when no selected barcode has a non-team client type. IDs with no
        // barcode row add nothing: for IDs 5 and 9, where 9 does not exist and 5 is a team ticket,
        // the result is 0. A caller therefore cannot detect unknown IDs from this count.
        return countNotClientType(barcodeIds, OrderTeamTypeEnum.TEAM.getKey());
    }

    /**
     * The IS NULL branch is needed because != never holds for NULL. Without it, barcodes with no
     * client type would not be counted as non-team.
     */
    @Select("<script>SELECT COUNT(1) FROM TKT_TRADE_BARCODE b WHERE (b.CLIENT_TYPE IS NULL OR b.CLIENT_TYPE != #{clientType})"
            + " AND b.ID IN<foreach collection=\"ids\" item=\"i\" open=\"(\" separator=\",\" close=\")\">#{i}</foreach></script>")
    int countNotClientType(@Param("ids") String[] ids, @Param("clientType") String clientType);

    /** 所选讲解员订单（ID）须都存在，否则抛出业务异常 */
    default int checkLecturer(String[] lecturerIds) {
        // IN matches each existing row once, so the count is the number of distinct existing IDs,
        // not the array length.
        int count = countLecturerOrders(lecturerIds);
        // Any shortfall throws, including a repeated ID: the array 4, 4 yields a count of 1
        // against a length of 2.
        if (count != lecturerIds.length) {
            throw new BusinessException("所选讲解员订单不存在，请重新选择！");
        }
        // When no exception is thrown, the returned count equals lecturerIds.length.
        return count;
    }

    /**
     * Backs checkLecturer and only counts existing rows. Callers that need the missing-order
     * exception go through that default method.
     */
    @Select("<script>SELECT COUNT(1) FROM LECTURER_ORDER l WHERE l.ID IN"
            + "<foreach collection=\"ids\" item=\"i\" open=\"(\" separator=\",\" close=\")\">#{i}</foreach></script>")
    int countLecturerOrders(@Param("ids") String[] ids);

    /** 所选条码（ID）中尚未核销的 ID */
    @Select("<script>SELECT CAST(b.ID AS CHAR) FROM TKT_TRADE_BARCODE b WHERE (b.UESED_FLAG IS NULL OR b.UESED_FLAG = 'F')"
            + " AND b.ID IN<foreach collection=\"ids\" item=\"i\" open=\"(\" separator=\",\" close=\")\">#{i}</foreach>"
            + " ORDER BY b.ID</script>")
    List<String> screeningUnCheckdBarCodes(@Param("ids") String[] barcodeIds);

    /** 核销所选条码（ID）：记为已使用，首检时间为空时补上 */
    @Update("<script>UPDATE TKT_TRADE_BARCODE SET UESED_FLAG = 'T', FIRST_CHECK_TIME = IFNULL(FIRST_CHECK_TIME, NOW()),"
            + " LAST_CHECK_TIME = NOW(), MODIFY_TIME = NOW()"
            + " WHERE ID IN<foreach collection=\"ids\" item=\"i\" open=\"(\" separator=\",\" close=\")\">#{i}</foreach></script>")
    int checkBarCodes(@Param("ids") String[] barcodeIds);

    /** 签单入账：为所选条码（ID）各记一条售票日志，记入账人、支付方式、入账日期和窗口 */
    @Insert("<script>INSERT INTO TKT_ORDER_LOG (SERVICE_CODE, BALANCE_FLAG, ORDER_ID, TRADE_TYPE, TICKET_ID, RATE_CODE, RATE_NAME,"
            + " TICKET_MODEL_PRICE, AMOUNT, PRINT_AMOUNT, PAY_SUM, PAY_GATEWAY, POS_CODE, SELLER, SELLER_ID, PARK_ID, PARK_NAME,"
            + " REMARK, WAY_TYPE)"
            + " SELECT b.SERVICE_CODE, 'F', b.ORDER_ID, b.TRADE_TYPE, b.TICKET_ID, b.RATE_CODE, b.RATE_NAME, b.TICKET_MODEL_PRICE,"
            + " b.TICKET_COUNT, b.TICKET_COUNT, IFNULL(b.TICKET_MODEL_PRICE, 0) * IFNULL(b.TICKET_COUNT, 0), #{payType},"
            + " #{pos.posCode}, #{realName}, b.SELLER_ID, #{pos.parkId}, z.PARK_NAME,"
            + " CONCAT('签单入账 ', DATE_FORMAT(#{checkDate}, '%Y-%m-%d')), o.WAY_TYPE"
            + " FROM TKT_TRADE_BARCODE b LEFT JOIN ORDER_INFO o ON o.ID = b.ORDER_ID LEFT JOIN TKT_PARK_ZONE z ON z.ID = #{pos.parkId}"
            + " WHERE b.ID IN<foreach collection=\"ids\" item=\"i\" open=\"(\" separator=\",\" close=\")\">#{i}</foreach></script>")
    int checkOrderLog(@Param("ids") String[] barcodeIds, @Param("realName") String realName, @Param("payType") String payType,
            @Param("checkDate") Date checkDate, @Param("pos") TktPos tktPos);

    /** 与条件（非空字段）相符的条码 */
    default List<TktTradeBarcode> getBarCodesByOrder(TktTradeBarcode filter) {
        // select treats every non-null field of filter as an equality condition. An all-null
        // filter therefore returns every row, including those marked deleted, unlike the
        // NOT_DELETED queries.
        return select(filter);
    }

    /** 订单（及明细）下未删除的条码 */
    @Select("<script>SELECT" + VO_COLUMNS + FROM_BARCODE_ORDER + " WHERE" + NOT_DELETED + " AND b.ORDER_ID = #{orderId}"
            + "<if test=\"orderDetailId != null\"> AND b.ORDER_DETAIL_ID = #{orderDetailId}</if>"
            + " ORDER BY b.ID</script>")
    List<TktTradeBarcodeVo> queryBarCodes(@Param("orderId") Long orderId, @Param("orderDetailId") Long orderDetailId);

    /**
     * Only orderId and orderDetailId of filter are used, and its other fields have no effect. A
     * null orderDetailId widens the result to every detail of the order. A null orderId matches no
     * rows because = NULL is never true. A null filter throws NullPointerException before any
     * query runs.
     */
    default List<TktTradeBarcodeVo> queryTransBarcodes(TktTradeBarcode filter) {
        return queryBarCodes(filter.getOrderId(), filter.getOrderDetailId());
    }

    /** 批量新增条码（各自回填 ID） */
    default void saveBarCodes(List<TktTradeBarcode> barcodes) {
        // Runs one insert per barcode, in list order. insertSelective writes only non-null fields,
        // so column defaults apply to the rest. If an insert fails part way, the earlier rows stay
        // inserted unless an enclosing transaction rolls them back.
        for (TktTradeBarcode barcode : barcodes) {
            insertSelective(barcode);
        }
    }

    /** 按 ID 批量删除（置删除标志） */
    @Update("<script>UPDATE TKT_TRADE_BARCODE SET DELETED = 'T', MODIFY_TIME = NOW() WHERE ID IN"
            + "<foreach collection=\"ids\" item=\"i\" open=\"(\" separator=\",\" close=\")\">#{i}</foreach></script>")
    int deleteByIds(@Param("ids") List<Long> ids);

    /** 把条件中的非空字段（如改签后的有效期）写到该订单的全部条码上 */
    default int updateByOrderId(TktTradeBarcode change) {
        // Matches every barcode of change's order, including deleted and refunded ones. Only
        // non-null fields of change are written, so fields left null keep their stored values. The
        // return value is the number of rows updated.
        Example example = new Example(TktTradeBarcode.class);
        example.createCriteria().andEqualTo("orderId", change.getOrderId());
        return updateByExampleSelective(change, example);
    }

    /** 批量按主键更新非空字段 */
    default void updateBarcodes(List<TktTradeBarcode> barcodes) {
        // Each barcode must carry its primary key, which selects the row to update; only non-null
        // fields are written. Returned counts are discarded, so a barcode whose ID matches no row
        // is skipped without notice.
        for (TktTradeBarcode barcode : barcodes) {
            updateByPrimaryKeySelective(barcode);
        }
    }

    /** 订单明细下已使用的条码张数 */
    @Select("<script>SELECT COUNT(1) FROM TKT_TRADE_BARCODE b WHERE" + NOT_DELETED + " AND b.UESED_FLAG = 'T'"
            + " AND b.ORDER_ID = #{orderId}<if test=\"orderDetailId != null\"> AND b.ORDER_DETAIL_ID = #{orderDetailId}</if></script>")
    Long countUsedRow(@Param("orderId") Long orderId, @Param("orderDetailId") Long orderDetailId);

    /** 订单下的讲解员服务（签单选择用） */
    @Select("<script>SELECT CAST(l.ID AS CHAR) ID, 'lecturer' TYPE, l.ORDER_NO, l.LECTURER_NAME NAME, l.PRICE, l.LEFT_AMOUNT AMOUNT"
            + " FROM LECTURER_ORDER l WHERE l.ORDER_ID IN"
            + "<foreach collection=\"ids\" item=\"i\" open=\"(\" separator=\",\" close=\")\">#{i}</foreach>"
            + " ORDER BY l.ORDER_ID, l.ID</script>")
    List<TktProBarcodeVo> listLecturer(@Param("ids") String[] orderIds);

    /** 订单下未检、未退的条码（签单选择用） */
    @Select("<script>SELECT CAST(b.ID AS CHAR) ID, 'barcode' TYPE, o.ORDER_NO, b.RATE_NAME NAME, b.TICKET_MODEL_PRICE PRICE,"
            + " b.TICKET_COUNT AMOUNT" + FROM_BARCODE_ORDER + " WHERE" + NOT_DELETED
            + " AND b.UESED_FLAG = 'F' AND b.REFUND_FLAG = 'F' AND b.ORDER_ID IN"
            + "<foreach collection=\"ids\" item=\"i\" open=\"(\" separator=\",\" close=\")\">#{i}</foreach>"
            + " ORDER BY b.ORDER_ID, b.ID</script>")
    List<TktProBarcodeVo> listPreBarcode(@Param("ids") String[] orderIds);

    /** 签单订单查询：queryType 为 0 只查未检、1 只查已检，其他全部；日期按出票日期（含两端） */
    @Select("<script>SELECT b.ORDER_ID, o.ORDER_NO, b.BARCODE, b.RATE_NAME, b.TICKET_MODEL_PRICE PRICE, b.TICKET_COUNT,"
            + " b.UESED_FLAG, b.CREATE_TIME" + FROM_BARCODE_ORDER + " WHERE" + NOT_DELETED + " AND b.REFUND_FLAG = 'F'"
            + "<if test=\"orderNo != null and orderNo != ''\"> AND o.ORDER_NO = #{orderNo}</if>"
            + "<if test=\"barcode != null and barcode != ''\"> AND b.BARCODE = #{barcode}</if>"
            + "<if test=\"preStartTime != null and preStartTime != ''\"> AND DATE(b.CREATE_TIME) &gt;= DATE(#{preStartTime})</if>"
            + "<if test=\"preEndTime != null and preEndTime != ''\"> AND DATE(b.CREATE_TIME) &lt;= DATE(#{preEndTime})</if>"
            + "<if test='queryType == \"0\"'> AND b.UESED_FLAG = 'F'</if>"
            + "<if test='queryType == \"1\"'> AND b.UESED_FLAG = 'T'</if>"
            + " ORDER BY b.CREATE_TIME DESC, b.ID</script>")
    List<TktProOrderVo> listPreOrder(@Param("orderNo") String orderNo, @Param("barcode") String barcode,
            @Param("preStartTime") String preStartTime, @Param("preEndTime") String preEndTime, @Param("queryType") String queryType);

    /** ESB：时间段内出的条码张数 */
    @Select("<script>SELECT COUNT(1) FROM TKT_TRADE_BARCODE b WHERE" + NOT_DELETED
            + "<if test=\"startTime != null and startTime != ''\"> AND b.CREATE_TIME &gt;= #{startTime}</if>"
            + "<if test=\"endTime != null and endTime != ''\"> AND b.CREATE_TIME &lt;= #{endTime}</if></script>")
    Integer getTktTradeBarcodeCount(BaseReq baseReq);

    /** ESB：时间段内出的条码，按页 */
    @Select("<script>SELECT b.BARCODE, o.ORDER_NO, b.RATE_CODE, b.RATE_NAME, b.TICKET_COUNT, b.UESED_FLAG, b.REFUND_FLAG, b.CREATE_TIME"
            + FROM_BARCODE_ORDER + " WHERE" + NOT_DELETED
            + "<if test=\"startTime != null and startTime != ''\"> AND b.CREATE_TIME &gt;= #{startTime}</if>"
            + "<if test=\"endTime != null and endTime != ''\"> AND b.CREATE_TIME &lt;= #{endTime}</if>"
            + " ORDER BY b.ID<if test=\"pageSize != null\"> LIMIT #{offset}, #{pageSize}</if></script>")
    List<EsbTktTradeBarcodeVo> getTktTradeBarcode(BaseReq baseReq);

    // ===================== 更新 =====================

    /** 退票：未使用且未退的条码记为已退、停用，返回改动张数 */
    @Update("<script>UPDATE TKT_TRADE_BARCODE SET REFUND_FLAG = 'T', REFUND_TIME = NOW(), ENABLED_FLAG = 'F', MODIFY_TIME = NOW()"
            + " WHERE REFUND_FLAG = 'F' AND (UESED_FLAG IS NULL OR UESED_FLAG = 'F') AND BARCODE IN"
            + "<foreach collection=\"barcodes\" item=\"c\" open=\"(\" separator=\",\" close=\")\">#{c}</foreach></script>")
    int updateBarCodes(@Param("barcodes") List<String> barcodes);

    /** 管理员退票：已使用的也可退，未退的条码记为已退、停用，返回改动张数 */
    @Update("<script>UPDATE TKT_TRADE_BARCODE SET REFUND_FLAG = 'T', REFUND_TIME = NOW(), ENABLED_FLAG = 'F', MODIFY_TIME = NOW()"
            + " WHERE REFUND_FLAG = 'F' AND BARCODE IN"
            + "<foreach collection=\"barcodes\" item=\"c\" open=\"(\" separator=\",\" close=\")\">#{c}</foreach></script>")
    int saveIsAdminUpdateBarCodes(@Param("barcodes") List<String> barcodes);

    /** 补打同步：旧条码改为新条码，打印次数加一 */
    @Update("UPDATE TKT_TRADE_BARCODE SET BARCODE = #{barCode}, PRINT_COUNT = IFNULL(PRINT_COUNT, 0) + 1, MODIFY_TIME = NOW()"
            + " WHERE BARCODE = #{oldBarCode}")
    int updateCode(BarCodeVo barCodeVo);

    /** 补打同步：逐张改条码，返回改动张数；新旧条码的景点检票记录随之改到新条码 */
    default int updateCodes(List<BarCodeVo> barCodeVos) {
        // Sums the rows changed by each updateCode call. For three pairs where one old barcode is
        // not found, the result is 2.
        int count = 0;
        for (BarCodeVo vo : barCodeVos) {
            // Pairs run in list order. A pair whose old barcode equals an earlier pair's new
            // barcode therefore renames the row that was just renamed.
            int changed = updateCode(vo);
            // Check-park rows are renamed only when the barcode row itself changed. A pair whose
            // old barcode is unknown leaves TKT_CHECK_PARK untouched.
            if (changed > 0) {
                updateCheckParkCode(vo);
            }
            count += changed;
        }
        return count;
    }

    /**
     * Its row count is not added to updateCodes' result, and one call may rename zero or several
     * check-park rows for the same old barcode.
     */
    @Update("UPDATE TKT_CHECK_PARK SET BARCODE = #{barCode}, MODIFY_TIME = NOW() WHERE BARCODE = #{oldBarCode}")
    int updateCheckParkCode(BarCodeVo barCodeVo);

    /** 同步退单：条码记为已退、停用 */
    @Update("<script>UPDATE TKT_TRADE_BARCODE SET REFUND_FLAG = 'T', REFUND_TIME = NOW(), ENABLED_FLAG = 'F', MODIFY_TIME = NOW()"
            + " WHERE BARCODE IN<foreach collection=\"barcodes\" item=\"c\" open=\"(\" separator=\",\" close=\")\">#{c}</foreach></script>")
    int updateRefundCodes(@Param("barcodes") String[] barcodes);

    /** 给出的条码中已退的 */
    @Select("<script>SELECT b.BARCODE FROM TKT_TRADE_BARCODE b WHERE b.REFUND_FLAG = 'T' AND b.BARCODE IN"
            + "<foreach collection=\"barcodes\" item=\"c\" open=\"(\" separator=\",\" close=\")\">#{c}</foreach>"
            + " ORDER BY b.ID</script>")
    List<String> listAlreadyRefunds(@Param("barcodes") String[] barcodes);

    /** 售票员在时间段内打印的条码：按票型，张数（printCount）与条码数（barcodeNum） */
    @Select("<script>SELECT b.RATE_CODE rateCode, b.RATE_NAME rateName, IFNULL(SUM(b.TICKET_COUNT), 0) printCount,"
            + " COUNT(1) barcodeNum FROM TKT_TRADE_BARCODE b WHERE" + NOT_DELETED + " AND b.PRINT_FLAG = 'T'"
            + "<if test=\"sellerId != null and sellerId != ''\"> AND b.SELLER_ID = #{sellerId}</if>"
            + "<if test=\"startTime != null and startTime != ''\"> AND b.PRINT_TIME &gt;= #{startTime}</if>"
            + "<if test=\"endTime != null and endTime != ''\"> AND b.PRINT_TIME &lt;= #{endTime}</if>"
            + " GROUP BY b.RATE_CODE, b.RATE_NAME ORDER BY b.RATE_CODE</script>")
    List<Map> getPrintCount(@Param("startTime") String startTime, @Param("endTime") String endTime,
            @Param("sellerId") String sellerId);
}
