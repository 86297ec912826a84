/*
 * Reads ticket types by id, by rate code or by base product code. The code lookups go through
 * byProperty, which excludes deleted types and orders by id, and then through first, which takes
 * the lowest-id row or returns null.
 */
package com.belvenix.pwb.biz;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

import com.belvenix.core.annotation.EnumBool;
import com.belvenix.core.biz.BaseBiz;
import com.belvenix.pwb.dao.TktTicketModelMapper;
import com.belvenix.pwb.entity.TktTicketModel;

import tk.mybatis.mapper.entity.Example;

/**
 * 票型
 */
@Service
public class TktTicketModelBiz extends BaseBiz<TktTicketModelMapper, TktTicketModel, Long> {

    /**
     * 按票型编码取未删除的票型，没有时返回 null；编码重复时取 ID 最小的一条
     */
    public TktTicketModel getByRateCode(String rateCode) {
        if (StringUtils.isBlank(rateCode)) {
            return null;
        }
        return first(byProperty("rateCode", rateCode));
    }

    /**
     * 按景区门票编码（票型的基础产品编码）取票型；没有以此为基础产品的票型时按票型编码取
     */
    public TktTicketModel getByParkTicket(String parkTicketCode) {
        if (StringUtils.isBlank(parkTicketCode)) {
            return null;
        }
        // A base-product match takes precedence. Only when none exists is the same code tried as a
        // rate code, so a code used both ways resolves to the type built on it.
        TktTicketModel model = first(byProperty("baseModelCode", parkTicketCode));
        return model != null ? model : getByRateCode(parkTicketCode);
    }

    /**
     * 按 ID 取票型（含检票景点列表等全部信息）
     */
    public TktTicketModel getTicketListById(Long id) {
        // The null guard avoids calling get with a null key. Unlike the code lookups, these id
        // lookups do not check the deleted flag.
        return id == null ? null : get(id);
    }

    /**
     * 订单明细的 rateId 即票型 ID
     */
    public TktTicketModel getTktModelByRateId(Long rateId) {
        return rateId == null ? null : get(rateId);
    }

    private Example byProperty(String property, Object value) {
        Example example = new Example(TktTicketModel.class);
        example.createCriteria().andEqualTo(property, value).andEqualTo("deleted", EnumBool.FALSE.value);
        example.orderBy("id").asc();
        return example;
    }

    private TktTicketModel first(Example example) {
        List<TktTicketModel> list = selectByExample(example);
        return list.isEmpty() ? null : list.get(0);
    }
}
