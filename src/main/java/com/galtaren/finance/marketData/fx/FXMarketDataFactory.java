/*
 * Creates FX market data sets, elements and masks through static methods that delegate to the
 * shared instance in current, whose protected _new methods do the construction. A mask gets an
 * interface restriction plus optional conditions: a currency pair with a match-inverted flag, and
 * either an equal-tenor or an equal-value-date condition. getFXMarketDataSet locates the FX set
 * inside a general market data set.
 */
package com.galtaren.finance.marketData.fx;

import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.currency.rule.CurrencyPairCondition;
import com.galtaren.finance.currency.rule.CurrencyPairConditionC;
import com.galtaren.finance.marketData.MarketDataSet;
import com.galtaren.finance.rule.TenorCondition;
import com.galtaren.finance.rule.TenorConditionC;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.rule.DateCondition;
import com.galtaren.rule.RuleFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.util.Factory;

import java.util.Iterator;

/**
 *	FXMarketDataFactory creates or returns the right FX market data objects.
 */

public class FXMarketDataFactory extends Factory
{
	protected static FXMarketDataFactory current = new FXMarketDataFactory();


	public FXMarketDataFactory()
	{
	}

	public static FXMarketDataSet newFXMarketDataSet()
	{
		return current._newFXMarketDataSet();
	}

	protected FXMarketDataSet _newFXMarketDataSet()
	{
		return new FXMarketDataSetC();
	}

	/**
	 * Returns the set itself when it is an FX set, otherwise the first owned FX set in iteration
	 * order, otherwise null; only one level of owned sets is searched.
	 */
	public static FXMarketDataSet getFXMarketDataSet(MarketDataSet mds)
	{
		if (mds instanceof FXMarketDataSet)
			return (FXMarketDataSet) mds;

		Iterator it = mds.getOwnedMarketDataSets().iterator();

		while (it.hasNext())
		{
			MarketDataSet tmp = (MarketDataSet) it.next();

			if (tmp instanceof FXMarketDataSet)
				return (FXMarketDataSet) tmp;
		}

		return null;
	}

	public static FXMarketDataElement newFXMarketDataElement()
	{
		return current._newFXMarketDataElement();
	}

	protected FXMarketDataElement _newFXMarketDataElement()
	{
		return new FXMarketDataElementC();
	}


	/**
	 * Both public tenor overloads differ only in argument order and build the same mask.
	 */
	public static FXMask newFXMask(CurrencyPair ccyPair, Tenor tenor, boolean inverted)
	{
		return current._newFXMask(ccyPair, inverted, tenor);
	}

	public static FXMask newFXMask(CurrencyPair ccyPair, boolean inverted, Tenor tenor)
	{
		return current._newFXMask(ccyPair, inverted, tenor);
	}

	/**
	 * Each condition is added only for a non-null argument, so a null pair and a null tenor yield
	 * a mask that restricts only the element interface; the tenor condition uses operator EQ on
	 * the tenor property.
	 */
	protected FXMask _newFXMask(CurrencyPair ccyPair, boolean inverted, Tenor tenor)
	{
		FXMask fxRateMask = new FXMaskC();

		fxRateMask.setMarketDataElementInterface(FXMarketDataElement.class);

		if (ccyPair != null)
		{
			CurrencyPairCondition ccyCondition = new CurrencyPairConditionC();

			ccyCondition.setPropertyName(FXMask.CURRENCY_PAIR_CONDITION);
			ccyCondition.setCurrencyPair(ccyPair);
			ccyCondition.setMatchInverted(inverted);

			fxRateMask.setCurrencyPairCondition(ccyCondition);
		}

		if (tenor != null)
		{
			TenorCondition tenorCondition = new TenorConditionC();
			tenorCondition.setTenor1(tenor);
			tenorCondition.setPropertyName(FXMask.TENOR_CONDITION);
			tenorCondition.setOp1("EQ");

			fxRateMask.setTenorCondition(tenorCondition);
		}

		return fxRateMask;
	}


	public static FXMask newFXMask(CurrencyPair ccyPair, IdcDate valueDate, boolean inverted)
	{
		return current._newFXMask(ccyPair, inverted, valueDate);
	}

	public static FXMask newFXMask(CurrencyPair ccyPair, boolean inverted, IdcDate valueDate)
	{
		return current._newFXMask(ccyPair, inverted, valueDate);
	}

	/**
	 * Same shape as the tenor version, but it adds an EQ condition on the valueDate property,
	 * created through RuleFactory.
	 */
	protected FXMask _newFXMask(CurrencyPair ccyPair, boolean inverted, IdcDate valueDate)
	{
		FXMask fxRateMask = new FXMaskC();

		fxRateMask.setMarketDataElementInterface(FXMarketDataElement.class);

		if (ccyPair != null)
		{
			CurrencyPairCondition ccyCondition = new CurrencyPairConditionC();

			ccyCondition.setPropertyName(FXMask.CURRENCY_PAIR_CONDITION);
			ccyCondition.setCurrencyPair(ccyPair);
			ccyCondition.setMatchInverted(inverted);

			fxRateMask.setCurrencyPairCondition(ccyCondition);
		}

		if (valueDate != null)
		{
			DateCondition dateCondition = RuleFactory.newDateCondition();
			dateCondition.setDate1(valueDate);
			dateCondition.setPropertyName(FXMask.VALUEDATE_CONDITION);
			dateCondition.setOp1("EQ");

			fxRateMask.setValueDateCondition(dateCondition);
		}

		return fxRateMask;
	}


}
