/*
 * One page of query results, serializable for transfer: the rows plus a total count, a page count
 * and two record counts.
 */
package com.belvenix.core.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 分页结果：总条数、总页数和当前页的行
 */
public class DataGrid<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private long total;
    private int pages;
    private long recordsTotal;
    private long recordsFiltered;
    /**
     * Starts as an empty list, so the no-arg constructor never leaves rows null; setRows or the
     * other constructor can still store null here.
     */
    private List<T> rows = new ArrayList<T>();

    public DataGrid() {
    }

    /**
     * Copies total into recordsTotal and recordsFiltered, so new DataGrid(rows, 57, 6) gives 57,
     * 57, 57 and 6 pages; pages is taken as given, not derived from total. Each setter changes one
     * count alone, so a later setTotal leaves the other two unchanged.
     */
    public DataGrid(List<T> rows, long total, int pages) {
        this.rows = rows;
        this.total = total;
        this.recordsTotal = total;
        this.recordsFiltered = total;
        this.pages = pages;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public int getPages() {
        return pages;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    public long getRecordsTotal() {
        return recordsTotal;
    }

    public void setRecordsTotal(long recordsTotal) {
        this.recordsTotal = recordsTotal;
    }

    public long getRecordsFiltered() {
        return recordsFiltered;
    }

    public void setRecordsFiltered(long recordsFiltered) {
        this.recordsFiltered = recordsFiltered;
    }

    public List<T> getRows() {
        return rows;
    }

    public void setRows(List<T> rows) {
        this.rows = rows;
    }
}
