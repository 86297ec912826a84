/*
 * Reads statistics on where tourists come from for a date range; each method passes its arguments
 * unchanged to the mapper inherited from BaseBiz.
 */
package com.belvenix.order.biz;

import com.belvenix.core.biz.BaseBiz;
import com.belvenix.order.dao.StatisPwDTouristSrcMapper;
import com.belvenix.order.entity.StatisPwDTouristSrc;
import com.belvenix.order.vo.TouristSrcVo;

import java.util.List;

import org.springframework.stereotype.Service;

/**
* @desc: 游客地区来源业务接口实现类。
*/
@Service
public class StatisPwDTouristSrcBiz extends BaseBiz<StatisPwDTouristSrcMapper, StatisPwDTouristSrc, Long> {
	
		/**
		 * Returns TouristSrcVo views, unlike the other two queries, which return the entity type.
		 */
		public List<TouristSrcVo> selectSrc(String startDate,String endDate){
	        return mapper.selectSrc(startDate,endDate);
	    }
		
		public List<StatisPwDTouristSrc> orderByProvince(String startDate,String endDate){
	        return mapper.orderByProvince(startDate,endDate);
	    }
		
		/**
		 * Narrows the date-range query to one province, which is passed before the dates.
		 */
		public List<StatisPwDTouristSrc> orderByCity(String province,String startDate,String endDate){
	        return mapper.orderByCity(province,startDate,endDate);
	    }
		

}
