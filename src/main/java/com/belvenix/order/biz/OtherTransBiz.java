/*
 * Spring service for OtherTrans rows that registers itself as the handler for the COMBO primary
 * product. It stamps the creation time on insert, updates only the fields that are set, and
 * deletes by id, either one at a time or in a batch. The batch delete runs inside one transaction.
 */
package com.belvenix.order.biz;

import com.belvenix.base.abstractbiz.BasePrimaryBiz;
import com.belvenix.common.enums.product.ProductEnum;
import com.belvenix.core.model.Response;
import com.belvenix.order.dao.OtherTransMapper;
import com.belvenix.order.entity.OtherTrans;

import java.util.Date;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class OtherTransBiz extends BasePrimaryBiz<OtherTransMapper, OtherTrans, Long> {

    /**
     * Stores this class's simple name in the inherited PRIMARY_PRODUCT_MAP under the COMBO value,
     * so that value resolves to this service.
     */
    public OtherTransBiz() {
        PRIMARY_PRODUCT_MAP.put(ProductEnum.Primary.COMBO.getValue(),
                this.getClass().getSimpleName());
    }

    @Override public OtherTrans getByCode(String goodsCode) {
        return null;
    }

    @Override public OtherTrans getById(Long id) {
        return null;
    }

    /**
     * otherTrans 添加
     */
    public void saveOtherTrans(OtherTrans otherTrans) {

        // The creation time comes from the server clock and replaces any value the caller set.
        otherTrans.setCreateTime(new Date());
        insert(otherTrans);
    }

    /**
     * otherTrans 更新
     */
    public Response updateOtherTrans(OtherTrans otherTrans) {

        updateSelectiveById(otherTrans);
        return Response.success();
    }

    /**
     * otherTrans 批量删除
     */
    @Transactional(rollbackFor = Exception.class)
    public Response deletesOtherTrans(Long[] ids) {
        // rollbackFor = Exception.class covers checked exceptions too, so one failed delete undoes
        // the earlier ones in the loop. A null array throws before any delete runs.
        for (Long id : ids) {

            deleteById(id);
        }
        return Response.success();
    }

    /**
     * otherTrans 删除
     */
    @Transactional(rollbackFor = Exception.class)
    public Response deleteOtherTrans(Long id) {
        deleteById(id);
        return Response.success();
    }
}
