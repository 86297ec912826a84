/*
 * Reads repeat-check records for a barcode at one attraction, optionally also matched by face or
 * fingerprint identity, in ascending use-time order.
 */
package com.belvenix.pwb.biz;

import java.util.List;

import org.springframework.stereotype.Service;

import com.belvenix.core.biz.BaseBiz;
import com.belvenix.pwb.dao.TktRecheckDetailMapper;
import com.belvenix.pwb.entity.TktRecheckDetail;

import tk.mybatis.mapper.entity.Example;

/**
 * 重复检票（复检）明细
 */
@Service
public class TktRecheckDetailBiz extends BaseBiz<TktRecheckDetailMapper, TktRecheckDetail, Long> {

    /**
     * 条码在某景点的复检记录
     */
    public List<TktRecheckDetail> getRecheckBarcodeHistory(String barcode, String parkCode) {
        // The arguments go into equality conditions as given. Unlike the barcode lookups in other
        // classes, there is no early return for blank values.
        Example example = new Example(TktRecheckDetail.class);
        example.createCriteria().andEqualTo("barcode", barcode).andEqualTo("parkCode", parkCode);
        example.orderBy("useTime").asc();
        return selectByExample(example);
    }

    /**
     * 同一人脸/指纹持该条码在某景点的复检记录
     */
    public List<TktRecheckDetail> getRecheckFaceHistory(String faceFinger, String barcode, String parkCode) {
        Example example = new Example(TktRecheckDetail.class);
        // All three values must match, so the same barcode used by a different face or fingerprint
        // is not included.
        example.createCriteria().andEqualTo("faceFinger", faceFinger).andEqualTo("barcode", barcode)
                .andEqualTo("parkCode", parkCode);
        example.orderBy("useTime").asc();
        return selectByExample(example);
    }
}
