package com.galtaren.finance.creditLimit;

import com.galtaren.finance.currency.Currency;
import com.galtaren.persistence.Entity;
import com.galtaren.time.IdcDate;

import java.util.Collection;

/**
 * This entity tracks the credit utilization for a specific CreditLimitRule. A
 * CreditLimitRule can be a place marker for information related to the dynamic
 * behavior for a counter-party or a sub-set of the counter-party's risk(i.e.
 * trade type, tenor, at execution time, custodian, prime broker, etc.)
 */
public interface CreditUtilization extends Entity {

    /**
     * Returns the credit limit rule associated with this utilization record.
     * 
     * @return CreditLimitRule
     */
    public CreditLimitRule getCreditLimitRule();

    /**
     * Sets the credit limit rule associated with this utilization record.
     * 
     * @param rule
     */
    public void setCreditLimitRule(CreditLimitRule rule);

    /**
     * Returns the amount that is reserved against the limit amount and not yet
     * applied to the used amount.
     * 
     * @return double
     */
    public double getReservedAmount();

    /**
     * Sets the amount that is reserved for trades and the like, reducing the
     * effective limit that is available.
     * 
     * @param amount
     */
    public void setReservedAmount(double amount);

    /**
     * Returns the amount that is considered used on the credit limit for a
     * specific account.
     * 
     * @return double
     */
    public double getUsedAmount();

    /**
     * Sets the amount used for a given account.
     * 
     * @param amount
     */
    public void setUsedAmount(double amount);

    /**
     * Credits or debits the used amount by the given value.
     * 
     * @param updateAmount
     */
    public void updateUsedAmount(double updateAmount);

    /**
     * Credits or debits the reserved amount by the given value.
     * 
     * @param updateAmount
     */
    public void updateReservedAmount(double updateAmount);

    /**
     * Will update the used amount according to the update amount. If this would
     * violate a minimum limit buffer, it won't update the amount and return
     * false. Otherwise, it will update the limit and return true.
     * 
     * @param updateAmount
     * @param replaceUsedAmt
     *            Flag to indicate if the used amount is to be replaced with the
     *            passed update amount. If this flag is TRUE, the incoming
     *            update (amount) will replace the existing utilized amount
     * @param excessUtilizationAllowed
     *            If TRUE, the minimum limit buffer is not checked
     * 
     * @return boolean
     */
    public boolean addUsedLimitAmount(double updateAmount,
                                      boolean replaceUsedAmt,
                                      boolean excessUtilizationAllowed);

    /**
     * Will update the reserved amount according to the update amount. If this would
     * violate a minimum reserve buffer, it won't update the amount and return
     * false. Otherwise, it will update the amount and return as true.
     * 
     * @param updateAmount
     * @return boolean
     */
    public boolean addUsedReserveAmount(double updateAmount);

    /**
     * Returns the available, uninterrupted amount that can be used on this
     * limit line.
     * 
     * @return double
     */
    public double getAvailableUsedAmount();

    /**
     * Returns the available, amount that can be reserved.
     * 
     * @return double
     */
    public double getAvailableReserveAmount();

    /**
     * The amount left after the used and reserved amounts and the minimum
     * reserve amount are taken off the adjusted limit.
     * 
     * @return double
     */
    public double getAvailableMarginReserveAmount();

    /**
     * The currency for which the amounts are represented.
     * 
     * @return Currency
     */
    public Currency getCurrency();

    /**
     * Returns all occurrences of changes to the underlying credit utilization
     * record in order of date of occurrence.
     * 
     * @return Collection of CreditUtilizationEvent's
     */
    public Collection<CreditUtilizationEvent> getCreditUtilizationEvents();

    /**
     * The total utlization positions for the tradingPartyOrganization that are booked
     * by this counterparty.
     * 
     * @return CurrencyPositionCollection
     *         Creates and sets the collection if it is not there yet.
     */
    public CurrencyPositionCollection getCurrencyPositions();

    /**
     * The total utlization amounts for the tradingPartyOrganization that are booked
     * by this counterparty.
     * 
     * @param createIfNull
     *            Indicates whether to create if it is null
     * @return CurrencyPositionCollection
     */
    public CurrencyPositionCollection getCurrencyPositions(boolean createIfNull);

    /**
     * Will reset the current set of currency positions back to null, so that
     * they can get rebuilt later. This is useful in cases where the amounts
     * becomes stale.
     * 
     * @param bookedText
     * @param traceEnabled
     */
    public void resetCurrencyPositions(String bookedText, boolean traceEnabled);

    /**
     * Returns the overriding limit if it exists for the entity. Otherwise, the
     * overriding limit is null.
     * 
     * @return Double
     */
    public Double getLimitAmount();

    /**
     * Use this method to set an overriding limit, applicable only for this
     * particular utilization entity. Set it as null to use the default limit
     * from the underlying credit limit rule.
     * 
     * @param limit
     */
    public void setLimitAmount(Double limit);

    /**
     * A convenience method that returns the overriding limit, if it exists. If
     * not, returns the limit from the underlying credit limit rule.
     * 
     * @return double
     */
    public double getLimit();

    /**
     * The used and reserved amounts as a percentage of the limit.
     * 
     * @return double
     */
    public double getUtilizedPercentage();

    /**
     * Adjusted limit is the adjusted limit value after the tolerance factor has
     * been applied to the limit.
     * 
     * @return double
     */
    public double getAdjustedLimit();

    /**
     * The date on which the neter amounts in positions snapshot is based on
     * 
     * @return IdcDate
     */
    public IdcDate getPositionsDate();

    /**
     * Convenience method to set the date of the positions snapshot. This is the
     * date on which the positions is based on.
     * 
     * @param date
     */
    public void setPositionsDate(IdcDate date);

    /**
     * The positions snapshot for this CU.
     * 
     * @return String
     */
    public String getPositions();

    /**
     * Sets the positions snapshot for use next time. This is used to store the
     * positions so that they can be used in the event of startup.
     * 
     * @param snapshot
     */
    public void setPositions(String snapshot);

    /**
     * The rates used for the positions snapshot
     * 
     * @return String
     */
    public String getMarketRates();

    /**
     * Sets the rates used for the positions snapshot. This is the rates used to
     * net the positions onto the base netting currency.
     * 
     * @param snapshot
     */
    public void setMarketRates(String snapshot);

    /**
     * Returns the realtime credit utilization for this credit limit. This is
     * used to keep track of the currency net positions and based on the limit
     * calculator, the utilized amount as well.
     * 
     * @return RealtimeCreditUtilization
     */
    public RealtimeCreditUtilization getRealtimeCreditUtilization();

    /**
     * Will trigger a recalculation on the realtime credit utilization. This
     * is usually done when an the credit limit utilization has changed, etc.
     */
    public void recalculateRealtimeCreditUtilization();

    /**
     * This method returns the margin template by looking for it
     * hierarchically in order of CreditLimitRule, CreditLimitRuleSet and
     * return null if not found.
     * 
     * @return MarginTemplate
     */
    public MarginTemplate getMarginTemplate();
    
    /**
     * This method returns the leverage factor hierarchically by looking for it
     * in this order: CreditLimitRule, CreditLimitRuleSet ( leverage factor at
     * these levels is basically the margin adjustment multiplication factor).
     * 
     * @param currency the currency for which leverage factor is needed
     * @return double, leverage factor
     */
    public double getLeverageFactor(Currency currency);

    /**
     * This method returns the apply P&L boolean value hierarchically by looking
     * for it in this order: CreditLimitRule, CreditLimitRuleSet
     * 
     * @return boolean
     */
    public boolean isApplyPandL();

    /**
     * This method returns the ignore current day's positions boolean value hierarchically by looking
     * for it in this order: CreditLimitRule, CreditLimitRuleSet
     * 
     * @return boolean
     */
    public boolean ignoreCurrentDatePositions();

    /**
     * Will trigger the build currency positions on the limit calculator to
     * generate the latest snapshot based on the current position date.
     * 
     * @param usageCode
     * @param debug
     */
    public void rebuildCurrencyPositions(String usageCode, boolean debug);

    /**
     * Will trigger the build currency positions on the limit calculator to
     * generate the latest snapshot based on the cached position snapshot, if
     * no currency positions are held yet.
     * 
     * @param usageCode
     * @param debug
     */
    public void rebuildCurrencyPositionsFromSnapshot(String usageCode,
                                                     boolean debug);

    /**
     * This method returns the update credit balance with P&L boolean value hierarchically by looking
     * for it in this order: CreditLimitRule, CreditLimitRuleSet
     * 
     * @return boolean
     */
    public boolean isUpdateBalanceWithPL();

    /**
     * This method returns the daily P&L boolean value hierarchically by looking
     * for it in this order: CreditLimitRule, CreditLimitRuleSet
     * 
     * @return boolean
     */
    public boolean isDailyPL();

}
