/*
 * MyBatis mapper for ThirdPartyInterfaceOrder rows that adds three report queries. Each one takes
 * a start date, an end date and a list of TktTicketModel, so a caller can fetch trade,
 * return-trade and check data for the same window and ticket set.
 */
package com.belvenix.order.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.order.entity.thirdPartyInterface.ThirdPartyInterfaceOrder;
import com.belvenix.order.vo.thirdPartyInterface.ThirdPartyInterfaceCheckInfoVO;
import com.belvenix.order.vo.thirdPartyInterface.ThirdPartyInterfaceOrderVO;
import com.belvenix.pwb.entity.TktTicketModel;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface ThirdPartyInterfaceOrderMapper extends BaseMapper<ThirdPartyInterfaceOrder> {

    /**
     * The ticket model list reaches the statement under the name tktTicketModelList; the result is
     * ThirdPartyInterfaceOrderVO rows for trades.
     */
    List<ThirdPartyInterfaceOrderVO> getTradeInfo(@Param("startDate") String startDate, @Param("endDate") String endDate,@Param("tktTicketModelList") List<TktTicketModel> tktTicketModelList);


    /**
     * Same parameters and result type as getTradeInfo, but for the return-trade side.
     */
    List<ThirdPartyInterfaceOrderVO> getRetTradeInfo(@Param("startDate") String startDate, @Param("endDate") String endDate,@Param("tktTicketModelList") List<TktTicketModel> tktTicketModelList);


    /**
     * Same parameters, but yields ThirdPartyInterfaceCheckInfoVO rows rather than order VOs.
     */
    List<ThirdPartyInterfaceCheckInfoVO> getCheckInfo(@Param("startDate") String startDate, @Param("endDate") String endDate,@Param("tktTicketModelList") List<TktTicketModel> tktTicketModelList);
}
