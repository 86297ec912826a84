/*
 * Returns tourist-profile statistic rows by passing a date range and a type straight to the mapper
 * inherited from BaseBiz.
 */
package com.belvenix.order.biz;

import com.belvenix.core.biz.BaseBiz;
import com.belvenix.order.dao.StatisPwDTouristProfileMapper;
import com.belvenix.order.entity.StatisPwDTouristProfile;

import java.util.List;

import org.springframework.stereotype.Service;

/**
* @desc: 游客画像业务接口实现类。
*/
@Service
public class StatisPwDTouristProfileBiz extends BaseBiz<StatisPwDTouristProfileMapper, StatisPwDTouristProfile, Long>  {
	
   /**
    * The dates are strings passed through unchanged, so the caller must supply them in the format
    * the mapper query expects.
    */
   public List<StatisPwDTouristProfile> selectByType(String startDate,String endDate,String type) {
        return mapper.selectByType(startDate,endDate,type);
    }
}
