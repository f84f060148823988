package com.galtaren.finance.marketData.interestRate;

import com.galtaren.finance.instrument.Instrument;
import com.galtaren.finance.instrument.rule.InstrumentCondition;
import com.galtaren.finance.interestRateIndex.InterestRateIndexClassification;
import com.galtaren.finance.marketData.MarketDataElementMask;
import com.galtaren.rule.ClassificationCondition;
import com.galtaren.rule.NumberCondition;

/**
 * Mask for finding interest rate market data elements.
 */
public interface InterestRateMask extends MarketDataElementMask {
    /**
     * name of the instrument condition.
     */
    public static final String INSTRUMENT_CONDITION = "instrument";
    /**
     * Name of the settlement lag condition.
     */
    public static final String SETTLEMENT_LAG_CONDITION = "settlementCalendar.lag";
    /**
     * name of the interest rate index classification condition.
     */
    public static final String INTEREST_RATE_INDEX_CLASSIFICATION_CONDITION = "interestRateIndexClassification";

    //----------------------------------------------------------
// Mutable Fields
//----------------------------------------------------------

    /**
     * Get the instrument condition that the object must match.
     *
     * @return the instrument condition associated with this object.
     */

    InstrumentCondition getInstrumentCondition();

    /**
     * Set the instrument condition that the object must match.
     *
     * @param instrumentCondition the instrument condition to associate with this object.
     */

    void setInstrumentCondition(final InstrumentCondition instrumentCondition);

    /**
     * Get the settlement lag condition the object must match.
     * @return the settlement lag condition associated with this object.
     */
    public NumberCondition getSettlementLagCondition();

    /**
     * Set the settlement lag condition that the object must match.
     * @param condition the settlement lag condition to associate with this object.
     */
    public void setSettlementLagCondition(NumberCondition condition);

    /**
     * Get the interest rate index classification condition that the object must match.
     *
     * @return the interest rate index classification condition associated with this object.
     */

    ClassificationCondition getInterestRateIndexClassificationCondition();

    /**
     * Set the interest rate classification condition that the object must match.
     *
     * @param clsfCondition the classification condition to associate with this object.
     */

    void setInterestRateIndexClassificationCondition(final ClassificationCondition clsfCondition);


    /**
     * Get the instrument that the object must match.
     *
     * @return the instrument associated with this object.
     */

    Instrument getInstrument();

    /**
     * Set the instrument that the object must match.
     *
     * @param instr the instrument to associate with this object.
     */

    void setInstrument(final Instrument instr);

    /**
     * Get the interest rate index classification that the object must match.
     *
     * @return the interest rate index classification associated with this object.
     */

    InterestRateIndexClassification getInterestRateIndexClassification();

    /**
     * Set the interest rate index classification that the object must match.
     *
     * @param clsf the interest rate index classification to associate with this object.
     */

    void setInterestRateIndexClassification(final InterestRateIndexClassification clsf);
}
