/*
 * Paging request defaulting to page 1 and 10 rows; values are stored as given with no range check,
 * so page 0 or a negative limit pass through unchanged.
 */
package com.belvenix.core.model;

import java.io.Serializable;

/**
 * 分页请求：页码从 1 起，sort 为排序字段，order 为 asc/desc
 */
public class Page implements Serializable {

    private static final long serialVersionUID = 1L;

    private int page = 1;
    private int limit = 10;
    /**
     * Sort and order stay null unless set, which leaves ordering to the caller.
     */
    private String sort;
    private String order;

    public Page() {
    }

    public Page(int page, int limit) {
        this.page = page;
        this.limit = limit;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }
}
