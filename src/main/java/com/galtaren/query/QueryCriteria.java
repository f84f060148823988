package com.galtaren.query;

import java.util.Vector;

import org.eclipse.persistence.expressions.Expression;

/**
 * Interface for QueryCriteria
 *
 */
@SuppressWarnings("unchecked")
public interface QueryCriteria {
    /**
     * This is the expression that PageQueryServiceC ANDs onto a query's selection, or adds as an
     * ordering.
     */
    public Expression getExpression();

    public void setExpression (Expression expression);

    /**
     * Each get navigates to the named attribute, and the comparison methods then build a condition
     * on it.
     */
    public QueryCriteria get(String attributeName);

    public QueryCriteria getAllowingNull(String attributeName);

    /**=========================COMPARISON OPERATORS=================================*/
    public QueryCriteria equal(String value);

    /**
     * Compare String values, ignoring case (very useful on databases that otherwise
     * consider String comparisons to be case-sensitive).
     * @param value
     * @return
     */
    public QueryCriteria equalsIgnoreCase(String value);

    /**
     * Combines this criteria with another under a logical AND.
     */
    public QueryCriteria and(QueryCriteria criteria);

    public QueryCriteria or(QueryCriteria criteria);

    public QueryCriteria greaterThan(int value);

    public QueryCriteria lessThan(int value);

    public QueryCriteria greaterThan(long value);

    public QueryCriteria greaterThanEqual(long value);

    public QueryCriteria greaterThan(double value);


    public QueryCriteria greaterThanEqual(double value);


    public QueryCriteria greaterThanEqual(Object value);

    public QueryCriteria lessThan(long value);


    public QueryCriteria lessThanEqual(long value);

    public QueryCriteria lessThan(double value);

    public QueryCriteria lessThanEqual(double value);

    public QueryCriteria lessThanEqual(Object value);

    /**
     * Matches when the attribute equals any one of the given values.
     */
    public QueryCriteria in(Object values[]);

     /**
     * Selects all values that match the supplied SQL LIKE pattern. Compare "%" and "_"
     * wildcards.  This may not work with all types of databases.
     * @param value
     * @return
     */
    public QueryCriteria like(String value);


    /**
     * Select all values that match the supplied SQL LIKE pattern, ignoring case (very
     * useful on databases that otherwise consider String comparisons to be
     * case-sensitive). Compare "%" and "_" wildcards. This may not work with all types
     * of databases.
     * @param value
     * @return
     */
    public QueryCriteria likeIgnoreCase(String value);

    /**
     * Ascending and descending mark the criteria as a sort direction, for use as sort criteria.
     */
    public QueryCriteria ascending();

    public QueryCriteria descending();

    public QueryCriteria equal(boolean value);

    public QueryCriteria equal(Object value);

    public QueryCriteria in(Vector value);

    public QueryCriteria notEqual(boolean value);

    public QueryCriteria notEqual(Object value);

    public QueryCriteria notEqual(long value);

    public QueryCriteria notEqual(int value);

    public QueryCriteria notNull();

    public QueryCriteria isNull();

    /**
     * Navigates to a collection attribute, so conditions match when any element satisfies them.
     */
    public QueryCriteria anyOf(String attributeName);
    
    /**========================= Logical Operator Expressions =========================*/
    public QueryCriteria not();

    public QueryCriteria trim();

    public QueryCriteria leftTrim();

    public QueryCriteria rightTrim();

    public String toString();
}
