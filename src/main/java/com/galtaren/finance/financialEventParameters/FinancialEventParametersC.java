package com.galtaren.finance.financialEventParameters;

import com.galtaren.finance.financialEvent.FinancialEvent;
import com.galtaren.finance.financialEvent.FinancialEventClassification;
import com.galtaren.finance.financialEventBuilder.FinancialEventBuilder;
import com.galtaren.finance.financialEventBuilder.FinancialEventBuilderFactory;
import com.galtaren.finance.financialEventBuilder.FinancialEventProducer;
import com.galtaren.finance.instrument.Instrument;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.TradeLeg;
import com.galtaren.persistence.CustomField;
import com.galtaren.persistence.EntityC;

import java.util.Collection;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Defines behavior specific to financial event parameters. Conceptually, a financial
 * event parameter is defined by the following question:  what is the <i>single</i>
 * economic quality about which all of the financial events share? When this question can be answered using a particular
 * classification for each of the share data, the economic quality is also a financial event classification.
 */
 
public abstract class FinancialEventParametersC extends EntityC implements FinancialEventParameters,
        FinancialEventProducer {
    /**
     * Each relationship is kept in a value holder, so the getters return null until a value is set
     * and never throw for a missing holder.
     */
    private ValueHolderInterface containingTrade = new ValueHolder();
    private ValueHolderInterface containingTradeLeg = new ValueHolder();
    private ValueHolderInterface containingInstrument = new ValueHolder();
    private ValueHolderInterface containingFinancialEventParameters = new ValueHolder();
    private ValueHolderInterface financialEventClassification = new ValueHolder();
    private ValueHolderInterface financialEventBuilder = new ValueHolder();

    /**
     * Returns the <code>FinancialEventParameters</code> containing this <code>FinancialEventParameter</code>.
     *
     * @return the <code>containingFinancialEventParameters</code>
     */
    public FinancialEventParameters getContainingFinancialEventParameters() {
        return (FinancialEventParameters)containingFinancialEventParameters.getValue();
    }

    /**
     * Returns the instrument of this financial event parameters.
     *
     * @return the <code>containingInstrument</code>.
     * 
     */
    public Instrument getContainingInstrument() {
        return (Instrument)containingInstrument.getValue();
    }

    /**
    * Returns the trade of this financial event parameter.
    *
    * @return the <code>containingTrade</code>
    */
    public Trade getContainingTrade() {
        return (Trade)containingTrade.getValue();
    }

    /**
     * Returns the trade leg of this financial event parameters.
     * @return the <code>containingTradeLeg</code>
     */
    public TradeLeg getContainingTradeLeg() {
        return (TradeLeg)containingTradeLeg.getValue();
    }

    /**
     * Returns the classification of this financial event parameters.
     * @return the <code>financialEventClassification</code>
     */
    public FinancialEventClassification getFinancialEventClassification() {
        return (FinancialEventClassification)financialEventClassification.getValue();
    }
    
    /**
     * Sets the <code>containingFinancialEventParameters</code> property for this parameters.
     *
     * @param aFinancialEventParameters the <code>containingFinancialEventParameters</code> to set
     */
    public void setContainingFinancialEventParameters(FinancialEventParameters aFinancialEventParameters) {
        containingFinancialEventParameters.setValue(aFinancialEventParameters);
    }

    /**
     * Sets the <code>containingInstrument</code> property for this parameters.
     *
     * @param anInstrument the <code>containingInstrument</code> to set
     */
    public void setContainingInstrument(Instrument anInstrument) {
        containingInstrument.setValue(anInstrument);
    }

    /**
     * Sets the <code>containingTrade</code> property for this parameters.
     *
     * @param aTrade the <code>containingTrade</code> to set
     */
    public void setContainingTrade(Trade aTrade) {
        containingTrade.setValue(aTrade);
    }

    /**
     * Sets the containing trade leg. If aTradeLeg is not null, also calls
     * setContainingTrade with the trade in the trade leg.
     */
    public void setContainingTradeLeg(TradeLeg aTradeLeg) {
        // The trade is derived from the leg, so it overwrites any trade set earlier; a null leg
        // leaves the existing trade unchanged.
        containingTradeLeg.setValue(aTradeLeg);
        // also set containing trade in trade leg
        if (aTradeLeg != null) {
            setContainingTrade(aTradeLeg.getTrade());
        }
    }

    /**
     * Sets the classification for the event.
     * @param aFinancialEventClassification
     */
    public void setFinancialEventClassification(FinancialEventClassification aFinancialEventClassification) {
        this.financialEventClassification.setValue(aFinancialEventClassification);
    }

    /**
     * The financial event builder that does the work for the creation of the financial events described by this payment parameters.
     */
    public FinancialEventBuilder getFinancialEventBuilder() {
        return (FinancialEventBuilder)this.financialEventBuilder.getValue();
    }
    /**
     * Sets the financial event builder.
     * @param bldr the builder to set.
     */
    public void setFinancialEventBuilder( FinancialEventBuilder bldr ) {
        this.financialEventBuilder.setValue(bldr);
    }
    /**
     * Creates the financial events described by these parameters, using the set builder
     * or a builder from the factory when none is set.
     */
    public Collection createFinancialEvents() {    
        FinancialEventBuilder bldr = getFinancialEventBuilder();
        if ( bldr == null ) {
            // The factory builder is not stored, so each call without a set builder may get a new
            // one.
            bldr = FinancialEventBuilderFactory.newFinancialEventBuilder(this);
        }
        return bldr.createFinancialEvents(this);
    }
    /**
     * Sets the generated financial event's default values for classification, containing
     * instrument, trade and trade leg, parameters and state flags.
     * @param e event to set values for
     */
    public void setFinancialEventValues(FinancialEvent e) {
        // Every event built from these parameters shares their classification and containers, and
        // is marked as built from parameters and unmodified.
        e.setFinancialEventClassification(getFinancialEventClassification());
        e.setContainingInstrument(getContainingInstrument());
        e.setContainingTrade(getContainingTrade());
        e.setContainingTradeLeg(getContainingTradeLeg());
        // The event keeps a link back to these parameters.
        e.setParameters(this);
        e.setBuiltFromParameters(true);
        e.setCustom(false);
        e.setModified(false);
    }
    /**
     * Returns true because this class supports custom fields.
     * @return boolean
     */
    protected boolean supportsCustomFieldFeature() {
        return true;
    }
    /**
     * Returns a <code>CustomField</code> instance
     * based on the arguments supplied.
     * @param aKey key for custom field
     * @param aValue value for custom field
     * @return CustomField
     */
    public CustomField newCustomField(String aKey, Object aValue){
        // Custom fields are created through the factory so they have the type that belongs to
        // these parameters.
        return FinancialEventParametersFactory.newFinancialEventParametersCustomField(aKey, aValue);
    }
}
