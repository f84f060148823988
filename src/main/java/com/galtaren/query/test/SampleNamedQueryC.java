package com.galtaren.query.test;

import com.galtaren.query.NamedQuery;
import com.galtaren.query.NamedQueryC;
import com.galtaren.user.User;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.DatabaseQuery;
import org.eclipse.persistence.queries.ReadAllQuery;

/**
 * Provides a concrete implementation of NamedQueryC to retrieve Users via a named query. The user provides 
 * the shortName as a parameter to the query. This code demonstrates how to construct a raw (non-dynamic) query. 
 * 
 *
 */
public class SampleNamedQueryC extends NamedQueryC implements NamedQuery
{
	
	public SampleNamedQueryC()
	{
		// specify the desired data class
		this.setDataClass(User.class);
		// number of keys must match the number of arguments
		String[] params = {"shortName"};
		// set the parameters
		setParameterKeys(params);		
	}


	protected DatabaseQuery createQuery()
	{
		// use ExpressionBuilder to create query
		ExpressionBuilder eb = new ExpressionBuilder();
		// build expression
		Expression expr = eb.get("shortName").like(eb.getParameter("shortName"));
		// create query 
		ReadAllQuery query = new ReadAllQuery();
		query.setReferenceClass(this.getDataClass());
		query.setSelectionCriteria(expr);
		// The argument name must match both the getParameter name above and the parameter key set
		// in the constructor.
		query.addArgument("shortName");
		
		return query;
	}
}
