package com.fensalor.esb.base.resource.ws.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 分页查询结果：当前页的记录，以及满足条件的记录总数。
 * </p>
 */
public class PagingResult<T> implements Serializable {
    private static final long serialVersionUID = 2985462706120861742L;

    /**
     * Starts as an empty list, so callers may add rows to getResult() directly.
     */
    private List<T> result = new ArrayList<T>();

    /** 记录总数 */
    private long totalCount;

    public List<T> getResult() {
        return result;
    }

    public void setResult(List<T> result) {
        this.result = result;
    }

    public long getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(long totalCount) {
        this.totalCount = totalCount;
    }
}
