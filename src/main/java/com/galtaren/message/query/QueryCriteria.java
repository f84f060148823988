package com.galtaren.message.query;

/**
 * Describes one query request: the entity class, which criteria style to use, the result window
 * and whether to count all matches.
 */
public class QueryCriteria {

    /**
     * The entity class-name to search for, such as "com.galtaren.finance.counterparty.TradingPartyAccountC".
     */
    protected String className;

    /**
     * Specify how to search or retrieve an entity from a database or a memory collection.
     */
    protected NamedCriteria namedCriteria;
    /**
     * Named, search and multiple criteria are independent fields; nothing here stops more than one
     * being set.
     */
    protected SearchCriteria searchCriteria;
    protected MultipleSearchCriteria multipleSearchCriteria;

    /**
     * Starting search result item
     */
    protected Integer firstItem;

    /**
     * Last search result item to return
     */
    protected Integer lastItem;

    /**
     * Flag to retrieve total number of search result items of the query.
     */
    protected boolean isGetTotalCount = false;

    public String getClassName() {
        return className;
    }

    public void setClassName(String name) {
        className = name;
    }

    public NamedCriteria getNamedCriteria() {
        return namedCriteria;
    }

    public void setNamedCriteria(NamedCriteria nc) {
        namedCriteria = nc;
    }

    public SearchCriteria getSearchCriteria() {
        return searchCriteria;
    }

    public void setSearchCriteria(SearchCriteria sc) {
        searchCriteria = sc;
    }

    public MultipleSearchCriteria getMultipleSearchCriteria() {
        return multipleSearchCriteria;
    }

    public void setMultipleSearchCriteria(MultipleSearchCriteria msc) {
        multipleSearchCriteria = msc;
    }

    /**
     * Getting the result items starting at firstItem
     *
     * @return Integer
     */
    public Integer getFirstItem() {
        return firstItem;
    }

    public void setFirstItem(Integer firstItem) {
        this.firstItem = firstItem;
    }

    public Integer getLastItem() {
        return lastItem;
    }

    public void setLastItem(Integer lastItem) {
        this.lastItem = lastItem;
    }

    public boolean isGetTotalCount() {
        return isGetTotalCount;
    }

    public void setGetTotalCount(boolean getTotalCount) {
        isGetTotalCount = getTotalCount;
    }
}
