package com.galtaren.query.test;

import com.galtaren.finance.currency.Currency;
import com.galtaren.query.NamedQuery;
import com.galtaren.query.NamedQueryC;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.DatabaseQuery;
import org.eclipse.persistence.queries.ReadAllQuery;

/**
 * Provides a concrete implementation of NamedQueryC to retrieve Currency's via a dynamic query. The user provides 
 * both the shortName and sortOrder as parameters to the query. This code demonstrates how to construct a 
 * dynamic ExpressionBuilder query. 
 * 
 *
 */
public class SampleDynamicNamedQueryC extends NamedQueryC implements NamedQuery
{
	
	public SampleDynamicNamedQueryC()
	{
		// specify the desired data class
		this.setDataClass(Currency.class);
		// number of keys must match the number of arguments
		String[] params = {"shortName", "sortOrder"};
		// set the parameters
		setParameterKeys(params);
		
		// set this query to dynamic
		this.setDynamic(true);
	}


	protected DatabaseQuery createQuery()
	{
		// Both values are read when the query is built, which is why the query is marked dynamic.
		// sortOrder must be a Long, or the cast fails.
		String shortName = (String)this.getParameter("shortName");
		Long sortOrder = (Long)this.getParameter("sortOrder");
		
		// use ExpressionBuilder to create query
		ExpressionBuilder eb = new ExpressionBuilder();
		// build expression with user input
		Expression expr = eb.get("shortName").like(shortName);
		// additionally check for sortOrder if the value is not null
		if (sortOrder != null)
			expr = expr.and(eb.get("sortOrder").greaterThan(sortOrder));
		
		// create query 
		ReadAllQuery query = new ReadAllQuery();
		query.setReferenceClass(this.getDataClass());
		query.setSelectionCriteria(expr);
		
		return query;
	}
}
