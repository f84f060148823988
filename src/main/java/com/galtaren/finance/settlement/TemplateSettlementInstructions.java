package com.galtaren.finance.settlement;

import com.galtaren.finance.instrument.Instrument;
import com.galtaren.persistence.ExternalSystemClassification;

/**
 * Not exactly a template entity, but a context dependent SI collection
 */
public interface TemplateSettlementInstructions extends NamedSettlementsEntity {
    /**
     * Get sortOrder.
     * 
     * @return int sortOrder field value
     */
    public int getSortOrder();

    /**
     * Set sortOrder.
     * 
     * @param argSortOrder New sortOrder value
     */
    public void setSortOrder(int argSortOrder);

    /**
     * Get Instrument to which the si is applicable. Mandatory.
     * 
     * @return Instrument instrument field value
     */
    public Instrument getInstrument();

    /**
     * Set instrument.
     * 
     * @param argInstrument New instrument value
     */
    public void setInstrument(Instrument argInstrument);

    /**
     * Get payerInstructions.
     * 
     * @return SettlementInstructions payerInstructions field value
     */
    public SettlementInstructions getPayerInstructions();

    /**
     * Set payerInstructions.
     * 
     * @param argPayerInstructions New payerInstructions value
     */
    public void setPayerInstructions(SettlementInstructions argPayerInstructions);

    /**
     * Get receiverInstructions.
     * 
     * @return SettlementInstructions receiverInstructions field value
     */
    public SettlementInstructions getReceiverInstructions();

    /**
     * Set receiverInstructions.
     * 
     * @param argReceiverInstructions New receiverInstructions value
     */
    public void setReceiverInstructions(SettlementInstructions argReceiverInstructions);

    /**
     * Get paymentSystemClassification.
     * 
     * @return ExternalSystemClassification paymentSystemClassification field value
     */
    public ExternalSystemClassification getPaymentSystemClassification();

    /**
     * Set paymentSystemClassification.
     * 
     * @param argPaymentSystemClassification New paymentSystemClassification value
     */
    public void setPaymentSystemClassification(ExternalSystemClassification argPaymentSystemClassification);
}
