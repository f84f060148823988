/*
 * Abstract named entity that holds the three references a curve definition needs: an instrument,
 * an interest rate index classification and a Calculator used as the interpolator. Each reference
 * is kept in an EclipseLink value holder that getters read and setters write.
 */
package com.galtaren.finance.marketData;

import com.galtaren.finance.calculator.Calculator;
import com.galtaren.finance.instrument.Instrument;
import com.galtaren.finance.interestRateIndex.InterestRateIndexClassification;
import com.galtaren.persistence.NamedEntityC;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * This is an abstract implementor of MarketDataElementCurveDefinition.
 */
public abstract class MarketDataElementCurveDefinitionC
        extends NamedEntityC implements MarketDataElementCurveDefinition {
    /**
     * Each holder starts empty, so getInstrument returns null until setInstrument stores a value;
     * the same applies to the two holders below.
     */
    protected ValueHolderInterface instrument = new ValueHolder();
    protected ValueHolderInterface interestRateIndexClassification = new ValueHolder();
    protected ValueHolderInterface interpolator = new ValueHolder();

    /**
     * Return the instrument.
     */
    public Instrument getInstrument() {
        // The cast assumes the holder holds an Instrument; any other stored type raises
        // ClassCastException here rather than in the setter.
        return (Instrument)instrument.getValue();
    }
    /**
     * Return the interest rate index classification.
     */
    public InterestRateIndexClassification getInterestRateIndexClassification() {
        return (InterestRateIndexClassification)interestRateIndexClassification.getValue();
    }
    /**
     * Return the interpolator.
     */
    public Calculator getInterpolator() {
        return (Calculator)interpolator.getValue();
    }
    /**
     * Set the instrument.
     */
    public void setInstrument(Instrument anInstrument) {
        // Writes into the existing holder rather than replacing it, so the field keeps the same
        // holder instance for its whole life.
        this.instrument.setValue(anInstrument);
    }
    /**
     * Set the interest rate index classification.
     */
    public void setInterestRateIndexClassification(InterestRateIndexClassification indexClsf) {
        this.interestRateIndexClassification.setValue(indexClsf);
    }
    /**
     * Set the interpolator.
     */
    public void setInterpolator(Calculator anInterpolator) {
        this.interpolator.setValue(anInterpolator);
    }
}
