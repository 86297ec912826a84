/*
 * Turns a ticket type's discount-area rows into DTOs that carry only the ticket id and the area
 * code, in ascending row id order.
 */
package com.belvenix.pwb.biz;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

import com.belvenix.core.biz.BaseBiz;
import com.belvenix.pwb.dao.TktDiscountAreaMapper;
import com.belvenix.pwb.dto.TktDiscountAreaDto;
import com.belvenix.pwb.entity.TktDiscountArea;

import tk.mybatis.mapper.entity.Example;

/**
 * 票型享受优惠的地区
 */
@Service
public class TktDiscountAreaBiz extends BaseBiz<TktDiscountAreaMapper, TktDiscountArea, Long> {

    /**
     * 票型的优惠地区编码列表
     */
    public List<TktDiscountAreaDto> getTicketAreaCode(Long ticketId) {
        // A new mutable list is returned in every case. It is empty when ticketId is null or no
        // rows exist, so callers may add to it.
        List<TktDiscountAreaDto> result = new ArrayList<>();
        if (ticketId == null) {
            return result;
        }
        Example example = new Example(TktDiscountArea.class);
        example.createCriteria().andEqualTo("ticketId", ticketId);
        example.orderBy("id").asc();
        // Each row becomes one DTO, so duplicate area codes stored for a ticket appear more than
        // once.
        for (TktDiscountArea area : selectByExample(example)) {
            TktDiscountAreaDto dto = new TktDiscountAreaDto();
            dto.setTicketId(area.getTicketId());
            dto.setAreaCode(area.getAreaCode());
            result.add(dto);
        }
        return result;
    }
}
