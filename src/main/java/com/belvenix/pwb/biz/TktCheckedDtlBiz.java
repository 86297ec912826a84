/*
 * Queries successful-check detail rows. It offers a paged report through a named mapper statement,
 * single-row and history lookups keyed on the barcode column, and a check count. Sorting by
 * useTime and then id keeps "first" and history order stable when two checks share a timestamp.
 */
package com.belvenix.pwb.biz;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

import com.belvenix.core.biz.BaseBiz;
import com.belvenix.core.model.DataGrid;
import com.belvenix.core.model.Page;
import com.belvenix.core.model.Params;
import com.belvenix.pwb.dao.TktCheckedDtlMapper;
import com.belvenix.pwb.entity.TktCheckedDtl;
import com.belvenix.pwb.vo.TktCheckedDtlVo;

import tk.mybatis.mapper.entity.Example;

/**
 * 检票明细（每次成功检票一条）
 */
@Service
public class TktCheckedDtlBiz extends BaseBiz<TktCheckedDtlMapper, TktCheckedDtl, Long> {

    /**
     * 检票明细报表分页（参数 parkCode、gateNo、clientType、begCheckDate、endCheckDate）
     */
    public DataGrid<TktCheckedDtlVo> checkedTicketList(Params params, Page page) {
        // Passes the statement name, the raw params and the page to the inherited paging helper.
        // No filtering happens in this method.
        return selectPage("checkedTicketList", params, page);
    }

    /**
     * 条码的首次检票记录，没有时返回 null
     */
    public TktCheckedDtl getByBarcode(String barcode) {
        if (StringUtils.isBlank(barcode)) {
            return null;
        }
        Example example = new Example(TktCheckedDtl.class);
        example.createCriteria().andEqualTo("barcode", barcode);
        // Sorting by use time and then id returns the earliest check. When use times are equal,
        // insertion order decides.
        example.orderBy("useTime").asc().orderBy("id").asc();
        List<TktCheckedDtl> list = selectByExample(example);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 检票码（条码）在某景点（景点 ID 的字符串）的检票记录，按检票时间先后
     */
    public List<TktCheckedDtl> getCheckTicketHistory(String checkNo, String parkCode) {
        if (StringUtils.isBlank(checkNo)) {
            return Collections.emptyList();
        }
        Example example = new Example(TktCheckedDtl.class);
        // The check number is matched against the barcode column. A blank parkCode drops the
        // attraction condition and returns the barcode's history at all attractions.
        Example.Criteria criteria = example.createCriteria().andEqualTo("barcode", checkNo);
        if (StringUtils.isNotBlank(parkCode)) {
            criteria.andEqualTo("parkCode", parkCode);
        }
        example.orderBy("useTime").asc().orderBy("id").asc();
        return selectByExample(example);
    }

    /**
     * 条码在某景点已检票的记录数
     */
    public int getUsedAmount(String barcode, Long barcodeId, Long parkZoneId) {
        // Unlike the other lookups here, a blank barcode gets no early return. A null barcodeId or
        // parkZoneId just drops that condition.
        Example example = new Example(TktCheckedDtl.class);
        Example.Criteria criteria = example.createCriteria().andEqualTo("barcode", barcode);
        if (barcodeId != null) {
            criteria.andEqualTo("barcodeId", barcodeId);
        }
        if (parkZoneId != null) {
            // The attraction id is compared as text because parkCode stores the id's string form;
            // for example, id 12 is matched as "12".
            criteria.andEqualTo("parkCode", parkZoneId.toString());
        }
        return selectCountByExample(example);
    }
}
