/*
 * Wraps EclipseLink expressions taken from one ExpressionBuilder in QueryCriteriaC objects, so
 * every criteria this instance creates shares the same query base and can be combined with and/or.
 */
package com.galtaren.query;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;

/**
 * Builds QueryCriteria from the attributes of a shared ExpressionBuilder.
 *
 */
public class QueryCriteriaBuilderC implements QueryCriteriaBuilder{
    /**
     * Created once per instance; criteria from different builder instances have separate bases.
     */
    private ExpressionBuilder builder = new ExpressionBuilder();


    public ExpressionBuilder getBuilder(){
        return builder;
    }
    @Override
    public QueryCriteria get(String attributeName){
        Expression expression = builder.get(attributeName);
        QueryCriteria criteria = new QueryCriteriaC();
        criteria.setExpression(expression);
        return criteria;
    }
    @Override
    public QueryCriteria getAllowingNull(String attributeName){
        // EclipseLink's getAllowingNull joins the attribute with an outer join, so rows where it
        // is null are kept.
        Expression expression = builder.getAllowingNull(attributeName);
        QueryCriteria criteria = new QueryCriteriaC();
        criteria.setExpression(expression);
        return criteria;
    }
    
    @Override
    public QueryCriteria anyOf(String attributeName) {
        Expression expression = builder.anyOf(attributeName);
        QueryCriteria criteria = new QueryCriteriaC();
        criteria.setExpression(expression);
        return criteria;
    }
    
}
