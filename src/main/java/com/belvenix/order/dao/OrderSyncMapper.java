/*
 * MyBatis mapper over OrderSync rows that adds queries by team and sync type, by channel, and by
 * order status, channel, sync type and a set of business types, plus a delete of records older
 * than a given date.
 */
package com.belvenix.order.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.order.entity.OrderSync;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface OrderSyncMapper extends BaseMapper<OrderSync> {
	
	
	
	/** 根据 团队类型  和 同步类型 查询 */
    List<OrderSync> listOrderSyncs(@Param("teamType") String teamType, @Param("syncType")String syncType);
    
    
    
    /**
     * MyBatis keys mapped statements by method name, so this and the one-argument overload below
     * resolve to the same statement; here no syncChannel is passed.
     */
    List<OrderSync> listNoSyncs();
    
    List<OrderSync> listNoSyncs(@Param("syncChannel")String syncChannel);
    
    List<OrderSync> listNoSyncsHotel(@Param("orderStatus")String orderStatus, @Param("syncChannel")String syncChannel, 
    		@Param("syncType")String syncType, @Param("busType")String[] busType);
    
    
    /** 删除某一时间前的记录 */
    void clearOrderSyncByModifyTime(@Param("date")String date);
}
