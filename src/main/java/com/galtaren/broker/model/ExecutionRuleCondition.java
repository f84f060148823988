package com.galtaren.broker.model;

import com.galtaren.finance.counterparty.UserCounterpartyGroup;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.currency.CurrencyPairGroup;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.persistence.Entity;

import java.sql.Time;

/**
 * Represents a trade execution rule condition<br>
 * In other words this object encapsulates the condition for when to execute trades.
 * There can be multiple conditions for each {@link ExecutionRule} and each condition can involve
 * currency, currency pair, currency group, currency pair group and different time/notional combinations
 */
public interface ExecutionRuleCondition extends Entity, Comparable<ExecutionRuleCondition> {

	/**
	 * A sentinel value marking an unset numeric field.
	 */
	public static final int DEFAULT_VALUE = -1;

	/**
     * @return the sortOrder
     */
    int getSortOrder();

    /**
     * @param sortOrder the sortOrder to set
     */
    void setSortOrder(int sortOrder);


	/**
	 * @param baseCurrency the baseCurrency to set
	 */
	void setBaseCurrency(Currency baseCurrency);


	/**
	 * @return the baseCurrency
	 */
	Currency getBaseCurrency();


	/**
	 * @param variableCurrency the variableCurrency to set
	 */
	void setVariableCurrency(Currency variableCurrency);


	/**
	 * @return the variableCurrency
	 */
	Currency getVariableCurrency();

	/**
	 * Returns the currency pair. If base currency and variable currency are specified,
	 * we will first return the result of those
	 * @return CurrencyPair
	 */
	CurrencyPair getCurrencyPair();

	/**
	 * @return the currencyPairGroup
	 */
	CurrencyPairGroup getCurrencyPairGroup();

	/**
	 * @param currencyPairGroup the currencyPairGroup to set
	 */
	void setCurrencyPairGroup(CurrencyPairGroup currencyPairGroup);

	/**
	 * @return the lowAmount
	 */
	double getLowAmount();


	/**
	 * @param lowAmount the lowAmount to set
	 */
	void setLowAmount(double lowAmount);


	/**
	 * @return the highAmount
	 */
	double getHighAmount();


	/**
	 * @param highAmount the highAmount to set
	 */
	void setHighAmount(double highAmount);

	/**@return the ccy*/
	Currency getCcy();

	/**@param ccy the ccy to set*/
	void setCcy(Currency ccy);

	/**
	 * @return the startTime
	 */
	Time getStartTime();

	/**
	 * @param startTime the startTime to set
	 */
	void setStartTime(Time startTime);

	/**
	 * @return the stopTime
	 */
	Time getStopTime();

	/**
	 * @param stopTime the stopTime to set
	 */
	void setStopTime(Time stopTime);

	/**
	 * @return the timeZone
	 */
	String getTimeZone();

	/**
	 * @param timeZone the timeZone to set
	 */
	void setTimeZone(String timeZone) ;

	/**
	 * @return the minTenor
	 */
	Tenor getMinTenor();

	/**
	 * @param minTenor the minTenor to set
	 */
	void setMinTenor(Tenor minTenor) ;

	/**
	 * @return the maxTenor
	 */
	Tenor getMaxTenor();



	/**
     * @param maxTenor the maxTenor to set
     */
    void setMaxTenor(Tenor maxTenor);


    /**
     * @return the tradeType
     */
    String getTradeType() ;


    /**
     * @param tradeType the tradeType to set
     */
    void setTradeType(String tradeType);


	/**
	 * @return the execution method name
	 */
	String getExecutionMethodName();

	/**
	 * Resolves the method that getExecutionMethodName refers to.
	 */
	ExecutionMethod getExecutionMethod();

    /**
     * @param executionMethod the executionMethod to set
     */
    void setExecutionMethod(ExecutionMethod executionMethod);


	/**
	 * @return the pricing strategy name
	 */
	String getPricingStrategyName();

	/**
	 * Resolves the strategy that getPricingStrategyName refers to.
	 */
	PricingStrategy getPricingStrategy();


	/**
	 * @param pricingStrategy the pricingStrategy to set
	 */
	void setPricingStrategy(PricingStrategy pricingStrategy);


	/**@return the lowNetAmount*/
	double getLowNetAmount();


	/**@param lowNetAmount the lowNetAmount to set*/
	void setLowNetAmount(double lowNetAmount);


	/**@return the highNetAmount*/
	double getHighNetAmount();


	/**@param highNetAmount the highNetAmount to set*/
	void setHighNetAmount(double highNetAmount);

	/**
	 * @return the pipsDeviation
	 */
	double getPipsDeviation();


	/**
	 * @param pipsDeviation the pipsDeviation to set
	 */
	void setPipsDeviation(double pipsDeviation);

	/**
	 * @return the ExecutionRule
	 */
	ExecutionRule getExecutionRule();


	/**
	 * @param executionRule the ExecutionRule to set
	 */
	void setExecutionRule(ExecutionRule executionRule);


	/**
	 * @return the isFullFillEnabled
	 */
	boolean isFullFillEnabled();


	/**
	 * @param fullFillEnabled the isFullFillEnabled to set
	 */
	void setFullFillEnabled(boolean fullFillEnabled);


	/**
	 * @return the isInflateEnabled
	 */
	boolean isInflateEnabled();


	/**
	 * @param inflateEnabled the isInflateEnabled to set
	 */
	void setInflateEnabled(boolean inflateEnabled);


	/**
     * Returns the full fill 
     * @return the fullFill
     */
    double getFullFill();


    /**
     * Sets the full fill 
     * @param fullFill the fullFill to set
     */
    void setFullFill(double fullFill);


    /**
     * Returns the InflateValue
     * @return the inflateValue
     */
    double getInflateValue();

    /** Sets the inflate Value
     * @param inflateValue the inflateValue to set
     */
    void setInflateValue(double inflateValue);
	
	/**
	 * Creates a persistable copy of this rule condition
	 * @return ExecutionRuleCondition
	 */
	ExecutionRuleCondition persistableCopy();

	/** @return the isAutoCoverEnabled */
	boolean isAutoCoverEnabled();


	/** @param isAutoCoverEnabled the isAutoCoverEnabled to set */
	void setAutoCoverEnabled(boolean isAutoCoverEnabled);


	/** @return the timeInForce */
	long getTimeInForceInterval();


	/** @param timeInForce the timeInForce to set */
	void setTimeInForceInterval(long timeInForce);


	/**
	 * The limit range used when executing trades.
	 */
	double getLimitRange();
	/**
	 * Sets the limit range used when executing trades.
	 */
	void setLimitRange(double limitRange);


    /**
     * @return the tobRangePips
     */
    double getTobRange();


    /**
     * @param tobRangePips the tobRangePips to set
     */
    void setTobRange(double tobRangePips);


    /** Returns the condition type name
     * @return String*/
    String getConditionTypeName();

    /** Returns the condition type
     * @return ExecutionRuleConditionType*/
    ExecutionRuleConditionType getConditionType();


    /** Sets the condition type for this execution rule condition
     * @param ruleConditionType*/
    void setConditionType(ExecutionRuleConditionType ruleConditionType);


    /**
     * @return the executionMethodParameters
     */
    ExecutionMethodParameters getExecutionMethodParameters();


    /**
     * @param executionMethodParameters the executionMethodParameters to set
     */
    void setExecutionMethodParameters(
            ExecutionMethodParameters executionMethodParameters);


    /**
     * @return the executionPricingParameters
     */
    ExecutionPricingParameters getExecutionPricingParameters();


    /**
     * @param executionPricingParameters the executionPricingParameters to set
     */
    void setExecutionPricingParameters(
            ExecutionPricingParameters executionPricingParameters);


    /**
     * @return the sales dealer group
     */
    UserCounterpartyGroup getSalesDealerGroup();


    /**
     * @param salesDealerGroup the sales dealer group to set
     */
    void setSalesDealerGroup(UserCounterpartyGroup salesDealerGroup);
}
