/*
 * Declares ways to start a QueryCriteria from a named attribute: plain, allowing null, or over any
 * element of a collection.
 */
package com.galtaren.query;

/**
 * Query criteria builder.
 *
 */
public interface QueryCriteriaBuilder{
    public QueryCriteria get(String attributeName);

    public QueryCriteria getAllowingNull(String attributeName);

    public QueryCriteria anyOf(String attributeName);
}
