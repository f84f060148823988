/*
 * Adds a currency-pair filter to the quote query built by the parent class. getQueryCriteria takes
 * the parent's criteria and merges in, through addCriteria, whatever getCurrencyCriteria builds
 * from the currency1Id and currency2Id parameters. The currency tests are built from the
 * trade-legs criteria, which getFxPaymentParameters fetches once and keeps in a field for later
 * calls on the same object.
 */
package com.galtaren.finance.dealing.fx.query;

import com.galtaren.finance.dealing.query.QuoteQueryC;
import com.galtaren.query.QueryCriteria;
import com.galtaren.query.QueryCriteriaC;

import org.eclipse.persistence.expressions.Expression;

public class FXQuoteQueryC extends QuoteQueryC
{
	public static final String CURRENCY1_ID = "currency1Id";
	public static final String CURRENCY2_ID = "currency2Id";

	/**
	 * Filled from getTradeLegs on first use and reused afterwards; it stays null until
	 * getFxPaymentParameters runs.
	 */
	private QueryCriteria fxPaymentParameters = null;

	protected QueryCriteria getQueryCriteria() 
	{
		QueryCriteria criteria = super.getQueryCriteria();	
		
		QueryCriteria currencyCriteria = getCurrencyCriteria();
		criteria = addCriteria(criteria, currencyCriteria);
		
		return criteria;
	}

	@SuppressWarnings("unchecked")
	protected QueryCriteria getFxPaymentParameters() 
	{
		if( fxPaymentParameters == null )
		{
			QueryCriteria tradeLegsCriteria = getTradeLegs();
			this.fxPaymentParameters = tradeLegsCriteria;
		}
		return fxPaymentParameters;
	}

	@SuppressWarnings("unchecked")
	protected QueryCriteria getCurrencyCriteria()
	{
		// Returned as null when neither currency parameter is set, or when building the expression
		// throws, because the catch only logs.
		QueryCriteria criteria = null;

		// configure currency
		Long ccy1Id = (Long) getParameter(CURRENCY1_ID);
		Long ccy2Id = (Long) getParameter(CURRENCY2_ID);

		try
		{
			// Matches the pair in either order: with ccy1Id 5 and ccy2Id 7, a leg whose
			// CRNC1ID/CRNC2ID read 5/7 or 7/5 passes.
			if (ccy1Id != null && ccy2Id != null)
			{
				QueryCriteria paymentCriteria = getFxPaymentParameters();
		
				Expression paymentExpression = paymentCriteria.getExpression();
				
				Expression ccy1ccy1 = paymentExpression.getField("CRNC1ID").equal(ccy1Id);
				Expression ccy2ccy2 = paymentExpression.getField("CRNC2ID").equal(ccy2Id);
				Expression ccyPair12 = ccy1ccy1.and(ccy2ccy2);
				
				
				Expression ccy1ccy2 = paymentExpression.getField("CRNC1ID").equal(ccy2Id);
				Expression ccy2ccy1 = paymentExpression.getField("CRNC2ID").equal(ccy1Id);
				
				Expression ccyPair21 = ccy1ccy2.and(ccy2ccy1);
				
				criteria = new QueryCriteriaC();
				criteria.setExpression(ccyPair12.or(ccyPair21));
			}
			else if (ccy1Id != null && ccy2Id == null)
			{
				QueryCriteria paymentCriteria = getFxPaymentParameters();

				Expression paymentExpression = paymentCriteria.getExpression();
				
				Expression ccy1ccy1 = paymentExpression.getField("CRNC1ID").equal(ccy1Id);
				Expression ccy2ccy1 = paymentExpression.getField("CRNC2ID").equal(ccy1Id);
				
				criteria = new QueryCriteriaC();
				criteria.setExpression(ccy1ccy1.or(ccy2ccy1));				
			}
			else if (ccy1Id == null && ccy2Id != null)
			{
				// Takes the trade-legs criteria straight from getTradeLegs, not through the cached
				// field.
				QueryCriteria paymentCriteria = getTradeLegs();

				Expression paymentExpression = paymentCriteria.getExpression();
				
				Expression ccy1ccy2 = paymentExpression.getField("CRNC1ID").equal(ccy2Id);
				Expression ccy2ccy2 = paymentExpression.getField("CRNC2ID").equal(ccy2Id);
				
				criteria = new QueryCriteriaC();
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
