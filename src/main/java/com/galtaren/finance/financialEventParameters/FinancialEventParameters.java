package com.galtaren.finance.financialEventParameters;

import com.galtaren.finance.financialEvent.FinancialEvent;
import com.galtaren.finance.financialEvent.FinancialEventClassification;
import com.galtaren.finance.financialEventBuilder.FinancialEventBuilder;
import com.galtaren.finance.financialEventBuilder.FinancialEventProducer;
import com.galtaren.finance.instrument.Instrument;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.TradeLeg;
import com.galtaren.persistence.Entity;

/**
 * Defines behavior specific to financial event parameters. Conceptually, a financial
 * event parameter is defined by the following question:  what is the <i>single</i>
 * economic quality about which all of the financial events share? When this question can be answered using a particular
 * classification for each of the share data, the economic quality is also a financial event classification.
 */
 
public interface FinancialEventParameters  extends Entity, FinancialEventProducer {
    /**
     * These locations share chars with the direction constants: 'B' is both LOCATION_BEGIN and
     * DATE_GENERATION_BACKWARD.
     */
    char LOCATION_BEGIN = 'B';
    char LOCATION_END = 'E';
    
    char DATE_GENERATION_FORWARD = 'F';        
    char DATE_GENERATION_BACKWARD = 'B';        
    /**
     * REVERSE has the same value as BACKWARD, so the two cannot be told apart when compared.
     */
    char DATE_GENERATION_REVERSE = 'B';        
    
    char STUB_LENGTH_LONG = 'L';        
    char STUB_LENGTH_SHORT = 'S';        
    /**
     * No shown code tests for STUB_LENGTH_NONE; any value other than STUB_LENGTH_LONG behaves like
     * a short stub in date generation.
     */
    char STUB_LENGTH_NONE = 'N';        
 
    /**
     * Returns the <code>FinancialEventParameters</code> containing this <code>FinancialEventParameter</code>.
     *
     * @return the <code>containingFinancialEventParameters</code>
     */
    FinancialEventParameters getContainingFinancialEventParameters();

    /**
     * Returns the instrument of this financial event parameters.
     *
     * @return the <code>containingInstrument</code>
     */
    Instrument getContainingInstrument();

    /**
    * Returns the trade of this financial event parameter.
    *
    * @return the <code>containingTrade</code>
    */
    Trade getContainingTrade();

    /**
     * Returns the trade leg of this financial event parameters.
     * @return the <code>containingTradeLeg</code>
     */
    TradeLeg getContainingTradeLeg();

    /**
     * Returns the classification of this financial event parameters.
     * @return the <code>financialEventClassification</code>
     */
    FinancialEventClassification getFinancialEventClassification();
    
    /**
     * Sets values on the supplied financial event from these parameters.
     * @param e
     */
    void setFinancialEventValues(FinancialEvent e);

    /**
     * Sets the <code>containingFinancialEventParameters</code> property for this parameters.
     *
     * @param containingFinancialEventParameters the <code>containingFinancialEventParameters</code> to set
     */
    void setContainingFinancialEventParameters(FinancialEventParameters containingFinancialEventParameters);

    /**
     * Sets the <code>containingInstrument</code> property for this parameters.
     *
     * @param containingInstrument the <code>containingInstrument</code> to set
     */
    void setContainingInstrument(Instrument containingInstrument);

    /**
     * Sets the <code>containingTrade</code> property for this parameters.
     *
     * @param containingTrade the <code>containingTrade</code> to set
     */
    void setContainingTrade(Trade containingTrade);

    /**
     * Sets the containing trade leg.
     */
    void setContainingTradeLeg(TradeLeg aTradeLeg);

    /**
     * Sets the financial event classification associated to the FinancialEventParameters.
     * @param financialEventClassification
     */
    void setFinancialEventClassification(FinancialEventClassification financialEventClassification);

    /**
     * The financial event builder that does the work for the creation of the financial events described by this payment parameters.
     */
    FinancialEventBuilder getFinancialEventBuilder();
}
