/*
 * Keeps per-barcode, per-attraction check counters. Rows are inserted in bulk with defaults,
 * looked up by barcode and attraction (optionally also by order), listed per barcode, and updated
 * in bulk by primary key. Lookups skip soft-deleted rows and sort by id, so the oldest qualifying
 * row is chosen. Both batch writes are transactional, so a runtime exception partway through rolls
 * back the earlier writes made in the same call.
 */
package com.belvenix.pwb.biz;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.belvenix.core.annotation.EnumBool;
import com.belvenix.core.biz.BaseBiz;
import com.belvenix.pwb.dao.TktCheckParkMapper;
import com.belvenix.pwb.entity.TktCheckPark;

import tk.mybatis.mapper.entity.Example;

/**
 * 条码在各检票景点的应检、已检、剩余次数
 */
@Service
public class TktCheckParkBiz extends BaseBiz<TktCheckParkMapper, TktCheckPark, Long> {

    /**
     * 批量新增；未给删除标志的记为未删除
     */
    @Transactional
    public void batchSave(List<TktCheckPark> checkParks) {
        // A null list does nothing, and an empty list inserts nothing.
        if (checkParks == null) {
            return;
        }
        for (TktCheckPark checkPark : checkParks) {
            // Only missing values get defaults, so an explicit deleted flag or creation time from
            // the caller is kept.
            if (checkPark.getDeleted() == null) {
                checkPark.setDeleted(EnumBool.FALSE.value);
            }
            if (checkPark.getCreateTime() == null) {
                checkPark.setCreateTime(new Date());
            }
            // Rows are inserted one at a time in list order.
            insert(checkPark);
        }
    }

    /**
     * 条码在某景点（景点 ID）的未删除检票记录，没有时返回 null
     */
    public TktCheckPark getByBarIdAndParkId(String barcode, Long parkId) {
        // Delegates with a null order id, which drops the order condition. A row from any order
        // with this barcode and attraction can therefore be returned.
        return getByOrderBarcodeAndParkId(null, barcode, parkId);
    }

    /**
     * 同上，另限定订单（订单 ID 为空时不限）
     */
    public TktCheckPark getByOrderBarcodeAndParkId(Long orderId, String barcode, Long parkId) {
        // A blank barcode or a missing attraction id returns null before any query is built.
        if (StringUtils.isBlank(barcode) || parkId == null) {
            return null;
        }
        Example example = new Example(TktCheckPark.class);
        Example.Criteria criteria = example.createCriteria();
        criteria.andEqualTo("barcode", barcode).andEqualTo("parkId", parkId).andEqualTo("deleted", EnumBool.FALSE.value);
        if (orderId != null) {
            criteria.andEqualTo("orderId", orderId);
        }
        // Ascending id makes the result deterministic: the earliest inserted matching row wins.
        example.orderBy("id").asc();
        List<TktCheckPark> list = selectByExample(example);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 条码在全部景点的未删除检票记录，没有时为空列表
     */
    public List<TktCheckPark> getTktCheckParkInfo(String barcode) {
        if (StringUtils.isBlank(barcode)) {
            return Collections.emptyList();
        }
        Example example = new Example(TktCheckPark.class);
        // The rows cover every attraction the barcode has counters for, sorted so that insertion
        // order is kept.
        example.createCriteria().andEqualTo("barcode", barcode).andEqualTo("deleted", EnumBool.FALSE.value);
        example.orderBy("id").asc();
        return selectByExample(example);
    }

    /**
     * 批量按主键更新非空字段（如补打后改到新条码）
     */
    @Transactional
    public void updTktCheckParkInfo(List<TktCheckPark> checkParks) {
        if (checkParks == null) {
            return;
        }
        // One timestamp is shared by the whole batch, so every row updated in this call gets the
        // same modify time. The caller's objects are changed in place.
        Date now = new Date();
        for (TktCheckPark checkPark : checkParks) {
            checkPark.setModifyTime(now);
            updateSelectiveById(checkPark);
        }
    }
}
