/*
 * Abstract base for mapped rows: it adds a key of generic type plus audit columns for who created
 * and modified a row and when, and a deleted flag. JPA annotations bind each field to its column.
 * Subclasses add their own columns and table name. The getters and setters do no checks or
 * conversion.
 */
package com.belvenix.core.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * 数据库映射对象的基类：自增主键 ID、创建与修改的人和时间、删除标志（T 已删除，F 未删除）
 */
public abstract class BaseEntity<ID extends Serializable> implements Entity {

    private static final long serialVersionUID = 1L;

    /**
     * IDENTITY generation means the database assigns the key on insert, so a new object has a null
     * id until it is saved.
     */
    @Id
    @Column(name = "ID")
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private ID id;

    @Column(name = "CREATE_BY")
    private String createBy;

    @Column(name = "CREATE_TIME")
    private Date createTime;

    @Column(name = "MODIFY_BY")
    private String modifyBy;

    @Column(name = "MODIFY_TIME")
    private Date modifyTime;

    @Column(name = "DELETED")
    private String deleted;

    public ID getId() {
        return id;
    }

    public void setId(ID id) {
        this.id = id;
    }

    public String getCreateBy() {
        return createBy;
    }

    public void setCreateBy(String createBy) {
        this.createBy = createBy;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getModifyBy() {
        return modifyBy;
    }

    public void setModifyBy(String modifyBy) {
        this.modifyBy = modifyBy;
    }

    public Date getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getDeleted() {
        return deleted;
    }

    public void setDeleted(String deleted) {
        this.deleted = deleted;
    }
}
