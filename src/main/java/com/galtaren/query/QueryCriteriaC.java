/*
 * Wraps an EclipseLink Expression in a fluent, serializable query builder. Each builder method
 * calls the matching method on the held expression and returns a new QueryCriteriaC around the
 * result, so calls chain like qc.get("name").equal("x"). setExpression is the only method that
 * changes an existing instance's field. Every builder method dereferences the held expression, so
 * the expression must be set before any of them is called.
 */
package com.galtaren.query;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.io.Serializable;
import java.util.Vector;

import org.eclipse.persistence.expressions.Expression;

/**
 * The QueryCriteriaC class is a concrete implementation of the
 * QueryCriteria interface.  It holds the underlying expression
 * and wraps each derived expression in a new QueryCriteriaC.
 */
public class QueryCriteriaC implements QueryCriteria, Serializable {
    
    /**
     * The logger is created per instance from the runtime class, so subclasses log under their own
     * class name.
     */
    protected Log log = LogFactory.getLog(this.getClass());
    /**
     * This is null after the no-arg constructor until setExpression is called, and only toString
     * tolerates null here.
     */
    private Expression expression;
    
    /**
     * The expression stays null here, so a builder method called before setExpression throws a
     * NullPointerException.
     */
    public QueryCriteriaC() { }
    
    public QueryCriteriaC (Expression expr) {
        expression = expr;
    }

    public Expression getExpression() {
        return expression;
    }
    
    public void setExpression (Expression anExpression) {
        // The guard skips building the concatenated message when debug logging is off.
        if (log.isDebugEnabled()) {
            log.debug( "QueryCriteria: setting expression " + anExpression);
        }
        expression = anExpression;
    }
    
    /**
     * Navigates from the held expression to the named attribute, so comparisons chained on the
     * result apply to that attribute rather than to the base.
     */
    public QueryCriteria get (String attributeName) {
        return new QueryCriteriaC (expression.get (attributeName));
    }
    
    /**
     * Unlike get, EclipseLink's getAllowingNull navigates with an outer join, so rows where the
     * relationship is null are not filtered out.
     */
    public QueryCriteria getAllowingNull (String attributeName) {
        return new QueryCriteriaC (expression.getAllowingNull (attributeName));
    }
    
    public QueryCriteria equal (String value) {
        return new QueryCriteriaC (expression.equal (value));
    }
    
    public QueryCriteria notEqual (boolean theBoolean) {
        return new QueryCriteriaC (expression.notEqual (theBoolean));
    }
    
    public QueryCriteria notEqual (Object theValue) {
        return new QueryCriteriaC (expression.notEqual (theValue));
    }
    
    public QueryCriteria notEqual (long theValue) {
        return new QueryCriteriaC (expression.notEqual (theValue));
    }
    
    public QueryCriteria notNull () {
        return new QueryCriteriaC (expression.notNull ());
    }
    
    public QueryCriteria isNull () {
        return new QueryCriteriaC (expression.isNull ());
    }
    
    public QueryCriteria notEqual (int theValue) {
        return new QueryCriteriaC (expression.notEqual (theValue));
    }
    
    public QueryCriteria equal (boolean theBoolean) {
        return new QueryCriteriaC (expression.equal (theBoolean));
    }
    
    public QueryCriteria equal (Object anObject) {
        return new QueryCriteriaC (expression.equal (anObject));
    }
    
    public QueryCriteria equalsIgnoreCase (String value) {
        return new QueryCriteriaC (expression.equalsIgnoreCase (value));
    }
    
    /**
     * Only qc's underlying expression is used, and it is read through getExpression. The combined
     * expression is wrapped in a new instance and this wrapper's field is not reassigned.
     */
    public QueryCriteria and (QueryCriteria qc) {
        return new QueryCriteriaC (expression.and (qc.getExpression ()));
    }
    
    public QueryCriteria or (QueryCriteria qc) {
        return new QueryCriteriaC (expression.or (qc.getExpression ()));
    }
    
    /**
     * Membership is tested against the elements of the Vector, and the Object[] overload below
     * does the same for an array.
     */
    public QueryCriteria in (Vector theObjects) {
        return new QueryCriteriaC (expression.in (theObjects));
    }
    
    public QueryCriteria greaterThan (int value) {
        return new QueryCriteriaC (expression.greaterThan (value));
    }
    
    public QueryCriteria greaterThan (long value) {
        return new QueryCriteriaC (expression.greaterThan (value));
    }
    
    public QueryCriteria greaterThan (double value) {
        return new QueryCriteriaC (expression.greaterThan (value));
    }
    
    public QueryCriteria greaterThanEqual (long value) {
        return new QueryCriteriaC (expression.greaterThanEqual (value));
    }
    
    public QueryCriteria greaterThanEqual (double value) {
        return new QueryCriteriaC (expression.greaterThanEqual (value));
    }
    
    public QueryCriteria greaterThanEqual (Object value) {
        return new QueryCriteriaC (expression.greaterThanEqual (value));
    }
    
    public QueryCriteria in (Object[] values) {
        return new QueryCriteriaC (expression.in (values));
    }
    
    public QueryCriteria lessThanEqual (long value) {
        return new QueryCriteriaC (expression.lessThanEqual (value));
    }
    
    public QueryCriteria lessThanEqual (double value) {
        return new QueryCriteriaC (expression.lessThanEqual (value));
    }
    
    public QueryCriteria lessThanEqual (Object value) {
        return new QueryCriteriaC (expression.lessThanEqual (value));
    }
    
    public QueryCriteria lessThan (int value) {
        return new QueryCriteriaC (expression.lessThan (value));
    }
    
    public QueryCriteria lessThan (long value) {
        return new QueryCriteriaC (expression.lessThan (value));
    }
    
    public QueryCriteria lessThan (double value) {
        return new QueryCriteriaC (expression.lessThan (value));
    }
    
    public QueryCriteria like (String value) {
        return new QueryCriteriaC (expression.like (value));
    }
    
    public QueryCriteria likeIgnoreCase (String value) {
        return new QueryCriteriaC (expression.likeIgnoreCase (value));
    }
    
    /**
     * ascending and descending yield ordering expressions meant for sorting results, not filter
     * conditions to combine with and or or.
     */
    public QueryCriteria ascending () {
        return new QueryCriteriaC (expression.ascending ());
    }
    
    public QueryCriteria descending () {
        return new QueryCriteriaC (expression.descending ());
    }
    
    /**
     * anyOf navigates a collection-valued attribute, so a condition chained after it matches when
     * any element of the collection satisfies it.
     */
    public QueryCriteria anyOf (String attributeName) {
        return new QueryCriteriaC (expression.anyOf (attributeName));
    }
    
    public QueryCriteria not () {
        return new QueryCriteriaC (expression.not ());
    }
    
    public QueryCriteria trim () {
        return new QueryCriteriaC (expression.trim ());
    }
    
    public QueryCriteria leftTrim () {
        return new QueryCriteriaC (expression.leftTrim ());
    }
    
    public QueryCriteria rightTrim () {
        return new QueryCriteriaC (expression.rightTrim ());
    }
    
    /**
     * Returns an empty string rather than throwing when no expression has been set, so logging an
     * unset criteria does not fail.
     */
    public String toString () {
        if (expression !=  null) {
            return getExpression ().toString ();
        }
        
        return "";
    }
}
