package com.galtaren.message.query;

import java.util.ArrayList;
import java.util.List;

/**
 * Page of query results together with the requested and total counts.
 */
public class QueryResult {

    /**
     * Number of result items requested (this count is &nbsp; <= <code>totalCount</code>)
     */
    protected int count;

    /**
     * Total number of result items that match the search criteria
     * (gets set if <code>isGetTotalCount</code> set in QueryCriteria)
     */
    protected long totalCount;

    /**
     * List of result items.
     * <p>Uses an ArrayList which is not Synchronized.
     * <br>The caller, the recipient of this collection, must synchronize on data access.
     */
    protected List resultItems;

    public int getCount() {
        return count;
    }

    /**
     * Not checked against totalCount or the list size; callers keep them consistent.
     */
    public void setCount(int i) {
        this.count = i;
    }

    public long getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(long i) {
        this.totalCount = i;
    }

    public List getResultItems() {
        // Lazily created, so this never returns null and the other methods can use it directly.
        if (resultItems == null) {
               resultItems = new ArrayList();
        }
        return resultItems;
    }

    public void setResultItems(List items) {
        // Copies instead of keeping the given list; a null argument leaves the list empty rather
        // than null.
        getResultItems().clear();
        if (items != null) {
            getResultItems().addAll(items);
        }
    }

    public void addResultItem(ResultItem item) {
        getResultItems().add(item);
    }

    /**
     * Wraps a raw result with its position number before adding it.
     */
    public void addResultItem(Object result, int num) {
        ResultItem item = new ResultItem();
        item.setResult(result);
        item.setNum(num);
        addResultItem(item);
    }

}
