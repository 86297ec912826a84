/*
 * Base class for product master-record services. Subclasses implement getByCode, for which
 * getByCodeProperty gives a newest-row-by-code query, and they inherit a getById that accepts
 * null. A static registry maps a product type to a service's simple class name. Every subclass
 * shares that registry, and ProductInfoFacade reads it through getRegisteredBizName when a primary
 * type has no service wired in directly.
 */
package com.belvenix.base.abstractbiz;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

import com.belvenix.core.biz.BaseBiz;
import com.belvenix.core.entity.BaseEntity;
import com.belvenix.core.mapper.BaseMapper;

import tk.mybatis.mapper.entity.Example;

/**
 * 产品主档业务基类：按编码或主键取一条主档
 *
 * @param <M>  Mapper
 * @param <E>  实体
 * @param <ID> 主键类型
 */
public abstract class BasePrimaryBiz<M extends BaseMapper<E>, E extends BaseEntity<ID>, ID extends Serializable>
        extends BaseBiz<M, E, ID> {

    /**
     * 产品类型(ProductEnum 的取值) 到处理该类型的业务类简单类名的登记表。
     * ProductInfoFacade 遇到没有专门业务类的产品类型时，按这里登记的类名找 Spring 中的业务类。
     */
    protected static final Map<String, String> PRIMARY_PRODUCT_MAP = new ConcurrentHashMap<>();

    /**
     * 按编码取主档，没有时返回 null
     */
    public abstract E getByCode(String goodsCode);

    /**
     * 按编码属性 property 取最新的一条主档，编码为空或没有时返回 null
     */
    protected E getByCodeProperty(String property, String code) {
        // A blank code (null, empty or only whitespace) returns null without a query.
        if (StringUtils.isBlank(code)) {
            return null;
        }
        // property is an entity property name, not a column name, since tk.mybatis Example
        // criteria resolve it against entityClass().
        Example example = new Example(entityClass());
        example.createCriteria().andEqualTo(property, code);
        // Sorting by id descending makes the highest id win when several rows share a code, e.g.
        // ids 3 and 7 give 7.
        example.orderBy("id").desc();
        List<E> list = selectByExample(example);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 按主键取主档，没有时返回 null
     */
    public E getById(ID id) {
        // A null id returns null instead of reaching get.
        return id == null ? null : get(id);
    }

    /**
     * 登记表中 productType 对应的业务类简单类名，没有登记时返回 null
     */
    public static String getRegisteredBizName(String productType) {
        // ConcurrentHashMap rejects null keys, so a null type is answered here rather than passed
        // to get.
        return productType == null ? null : PRIMARY_PRODUCT_MAP.get(productType);
    }
}
