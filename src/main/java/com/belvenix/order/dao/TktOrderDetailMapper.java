/*
 * MyBatis mapper over OrderDetail rows that adds a barcode-level listing filtered by detail and
 * order numbers, a transaction-time window, gateway, operator and barcode. It also adds two refund
 * updates by id: one unconditional and one guarded by admin_amount.
 */
package com.belvenix.order.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.pwb.vo.TktTradeBarcodeVo;

import java.util.Date;
import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface TktOrderDetailMapper extends BaseMapper<OrderDetail> {

    /**
     * Returns TktTradeBarcodeVo rows. operatorId is the only filter that is not a String.
     */
    List<TktTradeBarcodeVo> listApiOrderDetail(@Param("detailOrderNo")String detailOrderNo,
                                               @Param("orderNo")String orderNo,
                                               @Param("staTransTime")String staTransTime,
                                               @Param("endTransTime")String endTransTime,
                                               @Param("gateway")String gateway,
                                               @Param("operatorId") Integer operatorId,
                                               @Param("barCode")String barCode);


    /**
     * 更新退款金额
     */
    int updateRefundAmount(@Param("id")Long id,
                           @Param("refundAmount")Long refundAmount,
                           @Param("modifyTime")Date modifyTime);


    /**
     * 当且仅当 admin_amount >=退款金额 ，更新
     */
    int updateIfAdminAmount(@Param("id")Long id,
                            @Param("refundAmount")Long refundAmount,
                            @Param("modifyTime")Date modifyTime);
}
