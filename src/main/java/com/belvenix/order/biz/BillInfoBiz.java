/*
 * Pages and lists bill records. The override sends every page request made through BaseBiz's
 * two-argument selectPage to the selectBillList mapped query. selectBillList(vo) returns the
 * matches for a filter object without paging.
 */
package com.belvenix.order.biz;

import com.belvenix.core.biz.BaseBiz;
import com.belvenix.core.model.DataGrid;
import com.belvenix.core.model.Page;
import com.belvenix.core.model.Params;
import com.belvenix.order.dao.BillInfoMapper;
import com.belvenix.order.entity.BillInfo;
import com.belvenix.order.vo.BillInfoVo;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class BillInfoBiz extends BaseBiz<BillInfoMapper, BillInfo,Long> {

	@Override
	public DataGrid<BillInfo> selectPage(Params params, Page page) {
		return selectPage("selectBillList",params,page);
	}

	public List<BillInfoVo> selectBillList(BillInfoVo vo){
	    return mapper.selectBillList(vo);
    }
}
