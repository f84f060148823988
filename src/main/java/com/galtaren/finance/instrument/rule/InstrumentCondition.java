package com.galtaren.finance.instrument.rule;

import com.galtaren.finance.instrument.InstrumentClassification;
import com.galtaren.rule.PropertyCondition;

import java.util.Collection;

/**
 * An instrument condition associated with a trading instruction
 */
public interface InstrumentCondition extends PropertyCondition {

    /**
     * Get the required instrument classification for this condition.
     * @return InstrumentClassification The required instrument classification.
     */
    public InstrumentClassification getInstrumentClassification ();

    /**
     * Set the required instrument classification for this condition.
     * @param clsf The required instrument classification.
     */
    public void setInstrumentClassification (InstrumentClassification clsf);

    /**
     * Get the instruments that are included in this condition.
     * Trades on only these instruments will match this condition.
     * @return Collection The instruments included in this condition.
     */
    public Collection getIncludedInstruments ();

    /**
     * Set the instruments that are included in this condition.
     * @param instruments The instruments included in this condition.
     */
    public void setIncludedInstruments (Collection instruments);

    /**
     * Get the instruments that are excluded from this condition.
     * Trades on these instruments will never match this condition.
     * @return Collection The instruments excluded from this condition.
     */
    public Collection getExcludedInstruments ();

    /**
     * Set the instruments that are excluded from this condition.
     * @param instruments The instruments excluded from this condition.
     */
    public void setExcludedInstruments (Collection instruments);

}
