/*
 * Stores per-day reception figures: it saves new records, merges the non-null fields of an
 * incoming record onto the stored one, and finds the record for a given day. updateLineReception
 * loads the stored record by id first, so only the fields the caller set are overwritten.
 */
package com.belvenix.order.biz;

import com.belvenix.core.biz.BaseBiz;
import com.belvenix.order.dao.LineReceptionMapper;
import com.belvenix.order.entity.LineReception;
import com.xiaoleilu.hutool.date.DateUtil;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class LineReceptionBiz extends BaseBiz<LineReceptionMapper, LineReception,Long> {


    /*
     * @param : [lineReception]
     * @return : void
     * @description : 保存数据
     */
    public void saveLineReception(LineReception lineReception) {


        save(lineReception);

    }

    /*
     * @param : [lineReception]
     * @return : void
     * @description : 更新字段
     */
    public void updateLineReception(LineReception lineReception) {

        // The input's id has to name a stored record; only obj is written back, never the input
        // object itself.
        LineReception obj =  get(lineReception.getId());

        // Each field is copied only when non-null, so a field cannot be cleared to null through
        // this method, and every field left null in the input keeps its stored value.
        if(null != lineReception.getDay()){
            obj.setDay(lineReception.getDay());
        }
        if(null != lineReception.getCumulativePeopleNum()){
            obj.setCumulativePeopleNum(lineReception.getCumulativePeopleNum());
        }
        if(null != lineReception.getCumulativePlayNum()){
            obj.setCumulativePlayNum(lineReception.getCumulativePlayNum());
        }
        if(null != lineReception.getDayCinemaNum()){
            obj.setDayCinemaNum(lineReception.getDayCinemaNum());
        }
        if(null != lineReception.getDayCumulativePeopleNum()){
            obj.setDayCumulativePeopleNum(lineReception.getDayCumulativePeopleNum());
        }
        if(null != lineReception.getDayRideCarNum()){
            obj.setDayRideCarNum(lineReception.getDayRideCarNum());
        }
        if(null != lineReception.getDayStartCarNum()){
            obj.setDayStartCarNum(lineReception.getDayStartCarNum());
        }
        if(null != lineReception.getSessionNum()){
            obj.setSessionNum(lineReception.getSessionNum());
        }
        if(null != lineReception.getTotalNumber()){
            obj.setTotalNumber(lineReception.getTotalNumber());
        }
        if(null != lineReception.getYearCumulativePeopleNum()){
            obj.setYearCumulativePeopleNum(lineReception.getYearCumulativePeopleNum());
        }
        update(obj);
    }

    /*
     * @param : [day]
     * @return : com.belvenix.order.entity.LineReception
     * @description : 查询日期
     */
    public LineReception byDay(String day){
        LineReception obj = new LineReception();
        // day has to be in yyyy-MM-dd form; the parsed date is the only filter set on the probe
        // object.
        obj.setDay(DateUtil.parse(day,"yyyy-MM-dd"));
        List<LineReception> list = super.list(obj);
        // When several records share the day, the first one that list returns is used; when none
        // match, the result is null.
        if(list.size() > 0){
            return list.get(0);
        }
        return null;
    }
}
