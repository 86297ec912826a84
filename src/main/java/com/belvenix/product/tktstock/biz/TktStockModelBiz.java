/*
 * Reads the stock setting of a ticket type and checks an order quantity against its per-order
 * minimum and maximum. TktStockDayBiz also calls getByModelId to get the daily stock when it
 * creates a day row.
 */
package com.belvenix.product.tktstock.biz;

import java.util.List;

import org.springframework.stereotype.Service;

import com.belvenix.core.biz.BaseBiz;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.product.tktstock.dao.TktStockModelMapper;
import com.belvenix.product.tktstock.entity.TktStockModel;

import tk.mybatis.mapper.entity.Example;

/**
 * 票型库存设置：每日库存和单笔数量限制
 */
@Service
public class TktStockModelBiz extends BaseBiz<TktStockModelMapper, TktStockModel, Long> {

    /**
     * 票型的库存设置，没有时返回 null
     */
    public TktStockModel getByModelId(Long modelId) {
        // A null id returns null without a query, and validOrderAmount then reports that as a
        // missing setting.
        if (modelId == null) {
            return null;
        }
        Example example = new Example(TktStockModel.class);
        example.createCriteria().andEqualTo("modelId", modelId);
        // Sorting by id descending returns the newest setting when several rows share one model
        // id.
        example.orderBy("id").desc();
        List<TktStockModel> list = selectByExample(example);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 校验一笔订单的数量在票型库存设置的单笔最少、最多数量之内，票型没有库存设置时抛出异常
     */
    public void validOrderAmount(Long modelId, Long amount) {
        // Unlike the bounds, the setting itself is required: a missing setting throws even if the
        // amount is reasonable.
        TktStockModel model = getByModelId(modelId);
        if (model == null) {
            throw new BusinessException("票型未设置库存:" + modelId);
        }
        // A null amount counts as 0, so it fails any minimum of 1 or more.
        long num = amount == null ? 0L : amount;
        // A bound is checked only when it is set. With min 2 and max 10, an order of 1 is
        // rejected, 2 to 10 pass, and 11 is rejected.
        if (model.getMinOrder() != null && num < model.getMinOrder()) {
            throw new BusinessException(String.format("单笔最少购买%d张", model.getMinOrder()));
        }
        if (model.getMaxOrder() != null && num > model.getMaxOrder()) {
            throw new BusinessException(String.format("单笔最多购买%d张", model.getMaxOrder()));
        }
    }
}
