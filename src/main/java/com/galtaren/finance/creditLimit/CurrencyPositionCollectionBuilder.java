package com.galtaren.finance.creditLimit;

import com.galtaren.finance.calculator.Calculator;
import com.galtaren.time.IdcDate;

import org.eclipse.persistence.expressions.Expression;

/**
 * A 'CurrencyPositionCollectionBuilder' is an object that is responsible for
 * building collections of 'CurrencyPosition' objects   
 */
public interface CurrencyPositionCollectionBuilder extends Calculator {

    /**
     * Method which instantiates the CurrencyPositionsCollection.
     * @param targetCreditUtilization The target CreditUtilization against which the currency
     * positions are calculated for a particular level.
     * @param baseDate The date for which the currency positions need to be fetched.
     * @param netting Netting property for the credit utilization.
     * @param dailyPandL Daily profit and loss flag.
     * @param buildPandLPosition
     * @param computepandL whether the pandL needs to be computed
     * @param isUsingLive
     * @param isImageRequired whether the required result is including or not inlcuding images
     */
    public CurrencyPositionCollection buildCurrencyPositions(CreditUtilization targetCreditUtilization,
            IdcDate baseDate, boolean netting, boolean dailyPandL, boolean buildPandLPosition, boolean computepandL, boolean isUsingLive, boolean isImageRequired);

    /**
     * Method which instantiates the CurrencyPositionsCollection using the snapshot collection.
     * @param targetCreditUtilization The target CreditUtilization against which the currency
     * positions are calculated for the end user.
     * @param baseDate The date for which the currency positions need to be fetched.
     * @param netting  Netting property for the credit utilization.
     * @param dailyPandL  Daily profit and loss flag.
     * @param buildPandLPosition
     * @param computepandL whether the pandL needs to be computed
     * @param isUsingSnapshot Indicates if the snapshot date needs to be used
     * @param isImageRequired whether the required result is including or not inlcuding images
     */
    public CurrencyPositionCollection buildCurrencyPositionsFromSnapshot(CreditUtilization targetCreditUtilization,
            IdcDate baseDate, boolean netting, boolean dailyPandL, boolean buildPandLPosition, boolean computepandL, boolean isUsingSnapshot, boolean isImageRequired);

    /**
     * Builds the persistence query Expression that selects the currency positions for a
     * utilization, date, netting mode and pandL mode. It should stay consistent with the criteria
     * used by buildCurrencyPositions.
     */
    public Expression getCreditUtilizationCurrencyPositionExpression(CreditUtilization baseCreditUtilization,
        IdcDate baseDate, boolean netting, boolean computepandL);
}
