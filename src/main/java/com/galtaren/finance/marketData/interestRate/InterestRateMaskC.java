package com.galtaren.finance.marketData.interestRate;

import com.galtaren.finance.instrument.Instrument;
import com.galtaren.finance.instrument.rule.InstrumentCondition;
import com.galtaren.finance.instrument.rule.InstrumentConditionC;
import com.galtaren.finance.interestRateIndex.InterestRateIndexClassification;
import com.galtaren.finance.marketData.MarketDataElement;
import com.galtaren.finance.marketData.MarketDataElementMaskC;
import com.galtaren.rule.ClassificationCondition;
import com.galtaren.rule.NumberCondition;
import com.galtaren.rule.RuleFactory;

import java.util.Collection;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Mask for finding interest rate market data elements.
 */

public class InterestRateMaskC
        extends MarketDataElementMaskC
        implements InterestRateMask
{
//----------------------------------------------------------
    // Private variables
    //----------------------------------------------------------

    private ValueHolderInterface instrumentCondition = new ValueHolder();
    private ValueHolderInterface settlementLagCondition = new ValueHolder();
    private ValueHolderInterface interestRateIndexClassificationCondition = new ValueHolder();

//----------------------------------------------------------
// Mutable Fields
//----------------------------------------------------------

    /**
     * Get the instrument condition that the object must match.
     *
     * @return the instrument condition associated with this object.
     */

    public InstrumentCondition getInstrumentCondition()
    {
        return (InstrumentCondition) instrumentCondition.getValue();
    }

    /**
     * Set the instrument condition that the object must match.
     *
     * @param instrCondition the instrument condition to associate with this object.
     */

    public void setInstrumentCondition(InstrumentCondition instrCondition)
    {
        setCustomCondition(instrumentCondition, instrCondition);
        if (instrCondition != null)
        {
            instrCondition.setName(INSTRUMENT_CONDITION);
        }
    }

    /**
     * Get the instrument that the object must match: the first included instrument
     * of the instrument condition.
     *
     * @return the instrument associated with this object.
     */

    public Instrument getInstrument()
    {
        // Only the first included instrument is reported; others, and any exclusions, are ignored
        // here.
        if (getInstrumentCondition() != null )
        {
            Collection instrs = getInstrumentCondition().getIncludedInstruments();
            if (instrs != null && instrs.size() > 0)
            {
                return (Instrument)instrs.iterator().next();
            }
        }
        return null;
    }

    /**
     * Set the instrument that the object must match.
     *
     * @param instr the instrument to associate with this object.
     */

    public void setInstrument(Instrument instr)
    {
        // The condition is created lazily, and only when there is an instrument to store.
        if (getInstrumentCondition() == null && instr != null){
            setInstrumentCondition(new InstrumentConditionC());
        }
        if (instr == null)
        {
            // A null instrument removes the whole condition, not just its instrument list.
            setInstrumentCondition(null);
        }
        else
        {
            // The include list is replaced and the exclusions are cleared, so afterwards the
            // condition matches exactly this one instrument.
            getInstrumentCondition().getIncludedInstruments().clear();
            getInstrumentCondition().getIncludedInstruments().add(instr);
            getInstrumentCondition().getExcludedInstruments().clear();
        }
    }

    /**
     * Get the settlement lag condition the object must match.
     * @return the settlement lag condition associated with this object.
     */
    public NumberCondition getSettlementLagCondition()
    {
        return (NumberCondition) settlementLagCondition.getValue();
    }

    /**
     * Set the settlement lag condition that the object must match.
     * @param numberCondition the settlement lag condition to associate with this object.
     */
    public void setSettlementLagCondition(NumberCondition numberCondition)
    {
        setCustomCondition(settlementLagCondition, numberCondition);
        if (numberCondition != null)
        {
            numberCondition.setName(SETTLEMENT_LAG_CONDITION);
        }
    }

    /**
     * Get the interest rate index classification condition that the object must match.
     *
     * @return the interest rate index classification condition associated with this object.
     */

    public ClassificationCondition getInterestRateIndexClassificationCondition()
    {
        return (ClassificationCondition) interestRateIndexClassificationCondition.getValue();
    }

    /**
     * Set the interest rate index classification condition that the object must match.
     *
     * @param clsfCondition the interest rate index classification condition to associate with this object.
     */

    public void setInterestRateIndexClassificationCondition(ClassificationCondition clsfCondition)
    {
        setCustomCondition(interestRateIndexClassificationCondition, clsfCondition);
        if (clsfCondition != null)
        {
            clsfCondition.setName(INTEREST_RATE_INDEX_CLASSIFICATION_CONDITION);
        }
    }

    /**
     * Get the interest rate index classification that the object must match.
     *
     * @return the interest rate index classification associated with this object.
     */

    public InterestRateIndexClassification getInterestRateIndexClassification()
    {
        if (getInterestRateIndexClassificationCondition() == null)
        {
            return null;
        }
        return (InterestRateIndexClassification)
                getInterestRateIndexClassificationCondition().getClassification();
    }

    /**
     * Set the interest rate index classification that the object must match.
     *
     * @param clsf the interest rate index classification to associate with this object.
     */

    public void setInterestRateIndexClassification(InterestRateIndexClassification clsf)
    {
        // A new classification condition is created as exact, so it is not widened to related
        // classifications. An existing condition keeps its current setting.
        if (getInterestRateIndexClassificationCondition() == null && clsf != null)
        {
            setInterestRateIndexClassificationCondition(RuleFactory.newClassificationCondition());
            getInterestRateIndexClassificationCondition().setExact(true);
        }
        if (clsf == null)
        {
            // A null classification drops the condition entirely.
            setInterestRateIndexClassificationCondition(null);
        }
        else
        {
            getInterestRateIndexClassificationCondition().setClassification(clsf);
        }
    }

    /**
     * This hook makes the superclass build interest rate elements through the factory's shared
     * instance.
     */
    protected MarketDataElement createMarketDataElement(){
        return InterestRateMarketDataFactory.newInterestRateMarketDataElement();
    }
}
