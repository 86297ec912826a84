/*
 * Base class for services over web-published products: rows keyed by model code, rate code and
 * corporation code. Every lookup goes through getByModelCode, which asks first for the
 * corporation's own row and then for the row whose corporation code is null. updateSales reuses
 * that lookup, then reads the chosen row again with SELECT ... FOR UPDATE inside its transaction
 * before changing salesNum. Concurrent orders on the same row therefore wait for each other
 * instead of losing increments.
 */
package com.belvenix.base.abstractbiz;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Transactional;

import com.belvenix.core.biz.BaseBiz;
import com.belvenix.core.entity.BaseEntity;
import com.belvenix.core.mapper.BaseMapper;

import tk.mybatis.mapper.entity.Example;

/**
 * 网上发布产品的业务基类。一条发布记录由产品编码、渠道码和企业编码确定，企业编码为空的记录对所有企业有效。
 *
 * @param <M> Mapper
 * @param <E> 发布产品实体
 */
public abstract class BaseWebProductBiz<M extends BaseMapper<E>, E extends BaseEntity<Long> & WebProduct>
        extends BaseBiz<M, E, Long> {

    private static final Logger log = LoggerFactory.getLogger(BaseWebProductBiz.class);

    /**
     * 取产品按渠道码发布给企业的记录：先找该企业的，没有时找对所有企业发布的，都没有时返回 null
     */
    public E getByModelCode(String modelCode, String rateCode, String corpCode) {
        // Without a model code or a rate code no row can match, so null is returned before any
        // query.
        if (modelCode == null || rateCode == null) {
            return null;
        }
        // A null corpCode skips the search for the corporation's own row and goes straight to the
        // shared row.
        if (corpCode != null) {
            E own = first(modelCode, rateCode, corpCode);
            if (own != null) {
                return own;
            }
        }
        return first(modelCode, rateCode, null);
    }

    /**
     * 与 getByModelCode 相同：按产品编码、渠道码、企业编码取发布记录
     */
    public E getEntityByCode(String modelCode, String rateCode, String corpCode) {
        // Only delegates, so both names give the same own-then-shared fallback.
        return getByModelCode(modelCode, rateCode, corpCode);
    }

    /**
     * 按销售数量调整发布记录的销量，num 为负数时减少(取消、退单)，销量不会小于 0。没有发布记录时只记日志。
     */
    @Transactional(rollbackFor = Exception.class)
    public void updateSales(String rateCode, String modelCode, String corpCode, Long num) {
        // The five-argument overload does the work; its transaction is the one already opened
        // here.
        updateSales(rateCode, modelCode, corpCode, num, null);
    }

    /**
     * 同 updateSales(rateCode, modelCode, corpCode, num)，orderNo 为引起变化的订单号(可为空)，记入日志
     */
    @Transactional(rollbackFor = Exception.class)
    public void updateSales(String rateCode, String modelCode, String corpCode, Long num, String orderNo) {
        // A null or zero change returns early, so no lookup, lock or write happens.
        if (num == null || num == 0L) {
            return;
        }
        // The row chosen here may be the shared one, so sales from a corporation without its own
        // row are counted on the record for all corporations.
        E web = getByModelCode(modelCode, rateCode, corpCode);
        if (web == null) {
            log.warn("产品{}在渠道码{}下没有发布记录，销量未更新，订单号:{}", modelCode, rateCode, orderNo);
            return;
        }
        // The lock is taken by id after the lookup; if the locked read finds nothing, the unlocked
        // copy from the lookup is updated instead.
        Example lockExample = new Example(entityClass());
        lockExample.createCriteria().andEqualTo("id", web.getId());
        lockExample.setForUpdate(true);
        List<E> locked = selectByExample(lockExample);
        if (!locked.isEmpty()) {
            web = locked.get(0);
        }
        // A null count is taken as 0 and the result is clamped at 0, e.g. 3 sold with num -5
        // stores 0, and 3 with num 2 stores 5.
        long salesNum = (web.getSalesNum() == null ? 0L : web.getSalesNum()) + num;
        web.setSalesNum(Math.max(salesNum, 0L));
        // Only non-null properties are written, so the locked copy's other fields are sent back
        // unchanged.
        updateSelectiveById(web);
        log.info("产品{}渠道码{}销量变化{}，订单号:{}", modelCode, rateCode, num, orderNo);
    }

    private E first(String modelCode, String rateCode, String corpCode) {
        // Property names modelCode, rateCode and corpCode must exist on every WebProduct entity,
        // because the Example resolves them against entityClass().
        Example example = new Example(entityClass());
        Example.Criteria criteria = example.createCriteria()
                .andEqualTo("modelCode", modelCode)
                .andEqualTo("rateCode", rateCode);
        // With a null corpCode the condition becomes IS NULL, so only shared rows match, never
        // rows that belong to some corporation.
        if (corpCode == null) {
            criteria.andIsNull("corpCode");
        } else {
            criteria.andEqualTo("corpCode", corpCode);
        }
        // Newest id first, so when several rows share the key the latest one is used.
        example.orderBy("id").desc();
        List<E> list = selectByExample(example);
        return list.isEmpty() ? null : list.get(0);
    }
}
