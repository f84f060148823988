package com.galtaren.finance.fx;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.rule.RuleSet;

import java.util.Collection;

/**
 * Represents the various elements which have the current FX rate convention.
 *
 */
public interface FXRateConvention extends NamedEntity
{


     /**
     * Adds an exchange rate of a currency with respect to another currency.
     * @param anFXRateBasis an exchange rate of a currency with respect to another currency.
     */
    public void addFXRateBasis(FXRateBasis anFXRateBasis);

    /**
     * Gets an exchange rate of a currency with respect to another currency.
     * @return FXRateBasis exchange rate of a currency with respect to another currency.
     * @param baseCcy an instance of {@link com.galtaren.finance.currency.Currency Currency}
     * @param varCcy an instance of {@link com.galtaren.finance.currency.Currency Currency}
     *
     */
    public FXRateBasis getFXRateBasis(Currency baseCcy, Currency varCcy);

    /**
     * Gets an exchange rate of a currency with respect to another currency.
     * @return FXRateBasis exchange rate of a currency with respect to another currency.
     * @param baseCcy an instance of {@link com.galtaren.finance.currency.Currency Currency}.
     * @param varCcy an instance of {@link com.galtaren.finance.currency.Currency Currency}.
     * @param useParentConvention - should check if found in parent convention also.
     */
    public FXRateBasis getFXRateBasis(Currency baseCcy, Currency varCcy, boolean useParentConvention);

    /**
     * Gets a FXRateBasis.
     * @param aBaseCcy - an int representing the base currency.
     * @param aVarCcy - an int representing the variable currency.
     * @return a FXRateBasis.
     */
    public FXRateBasis getFXRateBasis(int aBaseCcy, int aVarCcy);


    /**
     * Gets an exchange rate of a currency with respect to another currency.
     * @param baseCurrency  the short name of the base currency.
     * @param variableCurrency the short name of the variable currency.
     * @return FXRateBasis the exchange rate of a currency with respect to another currency.
     */
    public FXRateBasis getFXRateBasis(String baseCurrency, String variableCurrency);

    /**
     * Gets an exchange rate of a currency with respect to another currency.
     * @param baseCurrency  the short name of the base currency.
     * @param variableCurrency the short name of the variable currency.
     * @param parentLookupEnabled - should check if found in parent also.
     * @return FXRateBasis exchange rate of a currency with respect to another currency.
     */
    public FXRateBasis getFXRateBasis(String baseCurrency, String variableCurrency, boolean parentLookupEnabled);

    /**
     * Returns the FXRateBasis with the currency pair.
     * @param aCcyPair - an instance of {@link com.galtaren.finance.currency.CurrencyPair CurrencyPair}.
     * @return a FXRateBasis.
     */
    public FXRateBasis getFXRateBasis(CurrencyPair aCcyPair);

    /**
     * Returns the FXRateBasis with the currency pair.
     * @param aCcyPair - an instance of {@link com.galtaren.finance.currency.CurrencyPair CurrencyPair}.
     * @param parentLookupEnabled - should check if found in parent also.
     * @return a FXRateBasis.
     */
    public FXRateBasis getFXRateBasis(CurrencyPair aCcyPair, boolean parentLookupEnabled);

    /**
     * Returns the FXRateBasis with the currency pair.
     * @param aCcyPair - a string representing the currency pair.
     * @return a FXRateBasis.
     */
    public FXRateBasis getFXRateBasis(String aCcyPair);

    /**
     * Returns the FXRateBasis with the currency pair.
     * @param aCcyPair - a string representing the currency pair.
     * @param parentLookupEnabled - should check if found in parent also.
     * @return a FXRateBasis.
     */
    public FXRateBasis getFXRateBasis(String aCcyPair, boolean parentLookupEnabled);

    /**
     * This returns a collection of all the ccy pairs defined in this convention.
     * Modifying this collection without using add or set CurrencyPair
     * will cause problems.
     */
    public Collection<FXRateBasis> getFXRateBasis();

    /**
     * This returns a collection of all the ccy pairs defined in this convention
     * and its active parent conventions.
     */
    public Collection<FXRateBasis> getEffectiveFXRateBasis();

    /**
     * Sets the collection of CurrencyPairs.
     */
    public void setFXRateBasis(Collection<FXRateBasis> currencyPairs);

    /**
     * RuleSet used for settlement dates under this convention.
     */
    public RuleSet getSettlementDateRuleSet();

    /**
     * Replaces the settlement date RuleSet for this convention.
     */
    public void setSettlementDateRuleSet(RuleSet aSettlementDateRuleSet);

    /**
     * Provides link to parent convention.
     * Children conventions will use the fx rate bases
     * from their parent convention for undefined ccy pairs.
     * @return fx rate convention that this is based on, or null if
     * no associated parent convention exists.
     */
    public FXRateConvention getParent();

    /**
     * Provides link to parent convention.
     * Children conventions will use the fx rate bases
     * from their parent convention for undefined ccy pairs.
     * @param anFXRateConvention the fx rate convention that this is based on, or null if
     * no associated parent convention exists.
     */
    public void setParent(FXRateConvention anFXRateConvention);

	/**
	 * integer that changes whenever the underlying ccy pairs are changed.
	 */
	public int getDirtyFlag();
}
