/*
 * Generic service base bound by each concrete subclass to one mapper and one entity type. Both
 * generic arguments are resolved at run time from the subclass declaration to find the entity
 * class and the mapper namespace. Single-table work goes through the common mapper: save picks
 * insert or update by primary key, and delete is logical, setting the deleted flag. Paged queries
 * start PageHelper on the current thread just before the next query and wrap its result in a
 * DataGrid.
 */
package com.belvenix.core.biz;

import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.ResolvableType;
import org.springframework.util.StringUtils;

import com.belvenix.core.annotation.EnumBool;
import com.belvenix.core.entity.BaseEntity;
import com.belvenix.core.entity.Entity;
import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.core.model.DataGrid;
import com.belvenix.core.model.Page;
import com.belvenix.core.model.Params;
import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;

import tk.mybatis.mapper.entity.EntityColumn;
import tk.mybatis.mapper.mapperhelper.EntityHelper;

/**
 * 业务基类：通过通用 Mapper 做单表增删改查，通过 Mapper XML 的语句做分页查询
 *
 * @param <M>  Mapper
 * @param <E>  实体
 * @param <ID> 主键类型
 */
public abstract class BaseBiz<M extends BaseMapper<E>, E extends BaseEntity<ID>, ID extends Serializable> {

    /**
     * Autowired by the subclass's concrete M type.
     */
    @Autowired
    protected M mapper;

    @Autowired
    private SqlSession sqlSession;

    public E get(ID id) {
        return mapper.selectByPrimaryKey(id);
    }

    public List<E> list() {
        return mapper.selectAll();
    }

    /** 与条件（非空字段）相符的记录 */
    @SuppressWarnings("unchecked")
    public List<E> list(Entity entity) {
        return mapper.select((E) entity);
    }

    public E selectOne(E entity) {
        return mapper.selectOne(entity);
    }

    public Long selectCount(E entity) {
        return Long.valueOf(mapper.selectCount(entity));
    }

    public List<E> selectByExample(Object example) {
        return mapper.selectByExample(example);
    }

    public int selectCountByExample(Object example) {
        return mapper.selectCountByExample(example);
    }

    /** 新增，未给出时创建时间取当前时间、修改时间取创建时间、删除标志取未删除 */
    public void insert(E entity) {
        // Defaults are filled in only where the field is null, so values the caller supplies are
        // kept.
        if (entity.getCreateTime() == null) {
            entity.setCreateTime(new Date());
        }
        if (entity.getModifyTime() == null) {
            entity.setModifyTime(entity.getCreateTime());
        }
        if (entity.getDeleted() == null) {
            entity.setDeleted(EnumBool.FALSE.value);
        }
        // insertSelective leaves null fields out of the insert, so database column defaults apply
        // to them.
        mapper.insertSelective(entity);
    }

    @SuppressWarnings("unchecked")
    public void insert(Entity entity) {
        insert((E) entity);
    }

    /** 无主键或该主键尚无记录时新增，否则按主键更新 */
    public E save(E entity) {
        // Costs one extra select when an id is set; an id the caller assigned with no row behind
        // it is inserted, not updated.
        if (entity.getId() == null || mapper.selectByPrimaryKey(entity.getId()) == null) {
            insert(entity);
        } else {
            update(entity);
        }
        return entity;
    }

    @SuppressWarnings("unchecked")
    public E save(Entity entity) {
        return save((E) entity);
    }

    public void saveAll(List<E> entities) {
        for (E entity : entities) {
            save(entity);
        }
    }

    /** 按主键更新全部字段，修改时间取当前时间 */
    public void update(E entity) {
        entity.setModifyTime(new Date());
        // updateByPrimaryKey writes every column, so null fields overwrite stored values;
        // updateSelectiveById changes only non-null ones.
        mapper.updateByPrimaryKey(entity);
    }

    @SuppressWarnings("unchecked")
    public void update(Entity entity) {
        update((E) entity);
    }

    /** 按主键更新非空字段，修改时间取当前时间 */
    public void updateSelectiveById(E entity) {
        entity.setModifyTime(new Date());
        mapper.updateByPrimaryKeySelective(entity);
    }

    public void updateBatch(List<E> entities) {
        for (E entity : entities) {
            update(entity);
        }
    }

    /** 逻辑删除与条件相符的记录 */
    public void delete(E entity) {
        // Matching rows are found first, then each is marked by a separate update by id.
        for (E found : mapper.select(entity)) {
            deleteById(found.getId());
        }
    }

    public void delete(List<ID> ids) {
        for (ID id : ids) {
            deleteById(id);
        }
    }

    /** 按主键逻辑删除：置删除标志 */
    public void deleteById(ID id) {
        // The fresh instance carries only id, deleted and, from updateSelectiveById, modifyTime,
        // so the selective update touches just those columns.
        E entity = BeanUtils.instantiateClass(entityClass());
        entity.setId(id);
        entity.setDeleted(EnumBool.TRUE.value);
        updateSelectiveById(entity);
    }

    /** 按主键物理删除 */
    public void deleteTrue(ID id) {
        mapper.deleteByPrimaryKey(id);
    }

    public DataGrid<E> page(Object example, Page page) {
        // Sort names are looked up in the entity's property-to-column map, because example queries
        // select entity columns.
        startPage(page, EntityHelper.getEntityTable(entityClass()).getPropertyMap());
        return toDataGrid(mapper.selectByExample(example));
    }

    /** 分页执行本 Mapper 命名空间下的语句 statement */
    public <T> DataGrid<T> selectPage(String statement, Params params, Page page) {
        // An empty map means the sort name goes through as a column or alias from the XML
        // statement.
        startPage(page, Collections.emptyMap());
        // Statement id is the mapper interface's fully qualified name, a dot and statement, e.g.
        // OrderMapper's "selectPage" in package a.b becomes a.b.OrderMapper.selectPage.
        List<T> rows = sqlSession.selectList(mapperInterface().getName() + "." + statement, params);
        return toDataGrid(rows);
    }

    public DataGrid<E> selectPage(Params params, Page page) {
        return selectPage("selectPage", params, page);
    }

    /** 调用者的方法名，用作同名的 Mapper 语句 */
    protected String getMethodName() {
        // Frame 0 is getStackTrace and frame 1 this method, so frame 2 is the subclass method that
        // called it, e.g. listOrders, whose name can then be passed to selectPage.
        return Thread.currentThread().getStackTrace()[2].getMethodName();
    }

    /** 排序字段为实体属性时按其列排序（按实体查询），否则照给出的名称（Mapper XML 语句的列或别名） */
    private void startPage(Page page, Map<String, EntityColumn> columns) {
        String orderBy = null;
        if (StringUtils.hasText(page.getSort())) {
            // Removes every character except letters, digits, underscore, dot and comma before
            // ORDER BY, e.g. "create_time desc" becomes "create_timedesc", so direction must come
            // from getOrder.
            String sort = page.getSort().replaceAll("[^A-Za-z0-9_.,]", "");
            // Example: sort createTime mapped to column create_time with order desc gives
            // "create_time DESC"; any order other than desc gives ASC.
            orderBy = (columns.containsKey(sort) ? columns.get(sort).getColumn() : sort)
                    + ("desc".equalsIgnoreCase(page.getOrder()) ? " DESC" : " ASC");
        }
        // PageHelper affects only the next query on this thread, so callers run the mapper query
        // immediately after this.
        PageHelper.startPage(page.getPage(), page.getLimit(), orderBy);
    }

    private <T> DataGrid<T> toDataGrid(List<T> rows) {
        // PageInfo takes the total from the Page list that PageHelper returns; a plain list would
        // report its own size.
        PageInfo<T> info = new PageInfo<T>(rows);
        DataGrid<T> grid = new DataGrid<T>();
        grid.setTotal(info.getTotal());
        grid.setRecordsTotal(info.getTotal());
        grid.setRecordsFiltered(info.getTotal());
        grid.setPages(info.getPages());
        grid.setRows(info.getList());
        return grid;
    }

    @SuppressWarnings("unchecked")
    protected Class<E> entityClass() {
        // Resolves E from the subclass's extends clause; resolve() gives null when the subclass
        // leaves E generic.
        return (Class<E>) ResolvableType.forClass(BaseBiz.class, getClass()).getGeneric(1).resolve();
    }

    private Class<?> mapperInterface() {
        return ResolvableType.forClass(BaseBiz.class, getClass()).getGeneric(0).resolve();
    }
}
