/*
 * Adds a currency filter to the request query built by the parent class: getQueryCriteria merges
 * the parent's criteria with what getCurrencyCriteria returns, through addCriteria. Each branch of
 * getCurrencyCriteria asks the criteria builder for a fresh trade.tradeLegs criteria, then
 * replaces that criteria's expression with a test on the leg's CRNC1ID and CRNC2ID fields. Nothing
 * is kept between calls.
 */
package com.galtaren.finance.dealing.fx.query;

import com.galtaren.finance.dealing.query.RequestQueryC;
import com.galtaren.query.QueryCriteria;
import com.galtaren.query.QueryCriteriaBuilder;

import org.eclipse.persistence.expressions.Expression;

public class FXRequestQueryC extends RequestQueryC
{
	public static final String CURRENCY1_ID = "currency1Id";
	public static final String CURRENCY2_ID = "currency2Id";

	protected QueryCriteria getQueryCriteria() 
	{
		QueryCriteria criteria = super.getQueryCriteria();	
		
		QueryCriteria currencyCriteria = getCurrencyCriteria();
		criteria = addCriteria(criteria, currencyCriteria);
		
		return criteria;
	}

	@SuppressWarnings("unchecked")
	protected QueryCriteria getCurrencyCriteria()
	{
		// Returned as null when no currency parameter is set; if an exception is thrown after the
		// builder call, it may still hold the trade-legs criteria with its first expression,
		// because the catch only logs.
		QueryCriteria criteria = null;

		// configure currency
		Long ccy1Id = (Long) getParameter(CURRENCY1_ID);
		Long ccy2Id = (Long) getParameter(CURRENCY2_ID);

		try
		{
			// Either order of the pair matches: currency ids 5 and 7 select legs whose two
			// currency columns read 5/7 or 7/5.
			if (ccy1Id != null && ccy2Id != null)
			{
				QueryCriteriaBuilder criteriaBuilder = getQueryCriteriaBuilder();
				criteria = criteriaBuilder.get("trade").anyOf("tradeLegs");
		
				Expression paymentExpression = criteria.getExpression();
				
				Expression ccy1ccy1 = paymentExpression.getField("CRNC1ID").equal(ccy1Id);
				Expression ccy2ccy2 = paymentExpression.getField("CRNC2ID").equal(ccy2Id);
				Expression ccyPair12 = ccy1ccy1.and(ccy2ccy2);
				
				Expression ccy1ccy2 = paymentExpression.getField("CRNC1ID").equal(ccy2Id);
				Expression ccy2ccy1 = paymentExpression.getField("CRNC2ID").equal(ccy1Id);
				
				Expression ccyPair21 = ccy1ccy2.and(ccy2ccy1);
				criteria.setExpression(ccyPair12.or(ccyPair21));
			}
			else if (ccy1Id != null && ccy2Id == null)
			{
				QueryCriteriaBuilder criteriaBuilder = getQueryCriteriaBuilder();
				criteria = criteriaBuilder.get("trade").anyOf("tradeLegs");
		
				Expression paymentExpression = criteria.getExpression();
				
				Expression ccy1ccy1 = paymentExpression.getField("CRNC1ID").equal(ccy1Id);
				Expression ccy2ccy1 = paymentExpression.getField("CRNC2ID").equal(ccy1Id);
				
				criteria.setExpression(ccy1ccy1.or(ccy2ccy1));				
			}
			else if (ccy1Id == null && ccy2Id != null)
			{
				QueryCriteriaBuilder criteriaBuilder = getQueryCriteriaBuilder();
				criteria = criteriaBuilder.get("trade").anyOf("tradeLegs");
				Expression paymentExpression = criteria.getExpression();
				
				Expression ccy1ccy2 = paymentExpression.getField("CRNC1ID").equal(ccy2Id);
				Expression ccy2ccy2 = paymentExpression.getField("CRNC2ID").equal(ccy2Id);
				
				criteria.setExpression(ccy1ccy2.or(ccy2ccy2));
			}
		}
		catch (Exception e)
		{
			log.error("Cannot find Currency", e);
		}
		return criteria;
	}
}
