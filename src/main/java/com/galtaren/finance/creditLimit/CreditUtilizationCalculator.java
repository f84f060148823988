package com.galtaren.finance.creditLimit;

import com.galtaren.finance.calculator.Calculator;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.instrument.AmountOfInstrument;
import com.galtaren.finance.marketData.MarketDataSet;
import com.galtaren.time.IdcDate;
import com.galtaren.workflow.dealing.DealingLimit;
import com.galtaren.workflow.dealing.DealingLimitCollection;

import java.util.Map;

/**
 * This interface represents the calculation required to figure out the
 * the credit utilization per implementation. Using the provided amount
 * and the underlying credit utilization records, this entity is supposed to
 * make those calculations and determine whether to use this amount against
 * this utilization reference.
 * Fast path is : checkAmount(),
 * If checkAmount() != DealingLimit.OVER_LIMIT,
 *     applyAmount()
 */
public interface CreditUtilizationCalculator extends Calculator {
    /**
     * Indicates the calculation of the most receivable amount out of the total
     * dealer exposure for any given counter party
     */
    public static final int NET_RECEIVABLE = 0;

    /**
     * Indicates the calculation of the greatest overall net position amount
     * spanning dealer exposures for various counterparties set up under ANY
     * given dealer. This means checking on (eg) the counter party net exposure
     * and then all the individual currency positions.
     */
    public static final int GREATER_NET = 1;

    /**
     * Indicates the calculation of the sum of all receivable amounts and
     * payable amounts, in absolute value, not netted! out of the total dealer
     * exposure for any given counter party.
     */
    public static final int AGGREGATE_NET = 2;

    /**
     * Checks this particular CU if the amount can be utilized against this
     * reference. This is used to see if credit can be used on this underlying
     * credit limit rule reference.
     * 
     * @param creditUtilization
     * @param event
     * @return boolean
     */
    public boolean checkAmount(CreditUtilization creditUtilization,
                               CreditUtilizationEvent event);

    /**
     * Will perform a check to see if the amount can fit onto this particular
     * CU. If it can, will apply the amount. If the amount can't fit, it will do
     * nothing and return false.
     * 
     * @param creditUtilization
     * @param event
     * @param dealingLimits
     * @param marketData
     * @param debug
     * @param extras
     * @param reserve
     * @return boolean.
     */
    public boolean applyAmount(CreditUtilization creditUtilization,
                               CreditUtilizationEvent event,
                               DealingLimitCollection dealingLimits,
                               MarketDataSet marketData,
                               boolean debug,
                               Map extras,
                               boolean reserve);

    /**
     * It will calculate the view from given utilization event in order to fully
     * remove its effect from this particular CU. This is used normally to undo
     * changes to a particular amount.
     * 
     * @param creditUtilization
     * @param event
     * @param dealingLimits
     * @param marketData
     * @param extras
     * @param reserve
     * @return boolean
     */
    public boolean removeAmount(CreditUtilization creditUtilization,
                                CreditUtilizationEvent event,
                                DealingLimitCollection dealingLimits,
                                MarketDataSet marketData, Map extras,
                                boolean reserve);

    /**
     * The case where the amount itself is updated, but not the currency; the
     * old amount is replaced with the new amount.
     * 
     * @param creditUtilization
     * @param event
     * @param oldAmount
     * @param newAmount
     * @param dealingLimits
     * @param marketData
     * @param debug
     * @param extras
     * @param grossPosition
     *            - if this is set to true, the amount is applied on to the
     *            grossPositions.
     * @return boolean whether the update of the amount succeeded.
     */
    public boolean updateUtilizedAmount(CreditUtilization creditUtilization,
                                        CreditUtilizationEvent event,
                                        AmountOfInstrument oldAmount,
                                        AmountOfInstrument newAmount,
                                        DealingLimitCollection dealingLimits,
                                        MarketDataSet marketData,
                                        boolean debug, Map extras,
                                        boolean grossPosition);

    /**
     * Will update the specific CU by the incoming delta amount.
     * 
     * @param creditUtilization
     * @param event
     * @param delta
     * @param dealingLimits
     * @return boolean
     */
    public boolean updateAmount(CreditUtilization creditUtilization,
                                CreditUtilizationEvent event, double delta,
                                DealingLimitCollection dealingLimits);

    /**
     * This will build the currency positions for the given credit utilization.
     * 
     * @param creditUtilization
     * @return CurrencyPositionCollection
     */
    public CurrencyPositionCollection buildCurrencyPositions(CreditUtilization creditUtilization);

    /**
     * This method will attempt to construct the currency positions by using the
     * cached currency positions snapshot.
     * 
     * @param creditUtilization
     * @return CurrencyPositionCollection
     */
    public CurrencyPositionCollection buildCurrencyPositionsFromSnapshot(CreditUtilization creditUtilization);

    /**
     * This method is used to construct the currency positions for the specific
     * credit utilization and position date.
     * 
     * @param creditUtilization
     * @param positionDate
     * @return CurrencyPositionCollection
     */
    public CurrencyPositionCollection getCurrencyPositions(CreditUtilization creditUtilization,
                                                           IdcDate positionDate);

    /**
     * Updates the given realtime credit utilization record from the
     * underlying credit utilization.
     * 
     * @param realtimeCU
     *            The realtime credit utilization record to calculate upon.
     */
    public void updateRealtimeCreditUtilization(RealtimeCreditUtilization realtimeCU);
    
    /**
     * This method is used to recalculate the utilized (dealing limit) amount
     * for a given credit limit.
     * 
     * @param cu
     */
    public void recalculateUtilization(CreditUtilization cu);
    
    /**
     * Given the current currencypositions, this will calculate the utilized
     * amount.
     * 
     * @param cu
     * @return double
     */
    public double getRealtimeUtilizationAmount(CreditUtilization cu);

    /**
     * Given the current currencypositions, this will calculate the available
     * amount.
     * 
     * @param cu
     * @return double
     */
    public double getRealtimeAvailableAmount(CreditUtilization cu);

    /**
     * Will return the totalized dealing limit as calculated by the specific
     * calculator.
     * 
     * @param cu
     * @param buy
     * @param sell
     * @param settlementDate
     * @param tcAttrs
     * @param appendReserves
     * @return DealingLimit
     */
    public DealingLimit getDealingLimit(CreditUtilization cu,
                                        Currency buy,
                                        Currency sell,
                                        IdcDate settlementDate,
                                        Map tcAttrs,
                                        boolean appendReserves);
}
