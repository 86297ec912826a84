/*
 * Reads combo items through a tk.mybatis Example query built on the ComboDetail entity's property
 * names.
 */
package com.belvenix.product.combo.biz;

import java.util.List;

import org.springframework.stereotype.Service;

import com.belvenix.core.biz.BaseBiz;
import com.belvenix.product.combo.dao.ComboDetailMapper;
import com.belvenix.product.combo.entity.ComboDetail;

import tk.mybatis.mapper.entity.Example;

/**
 * 套票子项
 */
@Service
public class ComboDetailBiz extends BaseBiz<ComboDetailMapper, ComboDetail, Long> {

    /**
     * 套票的全部子项，按 ID 排列
     */
    public List<ComboDetail> listByComboId(Long comboId) {
        Example example = new Example(ComboDetail.class);
        // comboId is the entity property, not the COMBO_ID column.
        example.createCriteria().andEqualTo("comboId", comboId);
        // Sorting by id gives callers the items in a repeatable order.
        example.orderBy("id").asc();
        return selectByExample(example);
    }
}
