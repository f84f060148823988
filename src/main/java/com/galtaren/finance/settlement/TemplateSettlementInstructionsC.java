/*
 * Models a settlement instruction template that links an instrument, a sort order, payer and
 * receiver settlement instructions and a payment system classification. Each reference sits in an
 * EclipseLink value holder, so the getters and setters go through getValue and setValue rather
 * than plain fields. Setting payer or receiver instructions also points those instructions back at
 * this template through setSource.
 */
package com.galtaren.finance.settlement;

import com.galtaren.finance.instrument.Instrument;
import com.galtaren.persistence.ExternalSystemClassification;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class TemplateSettlementInstructionsC extends NamedSettlementsEntityC implements TemplateSettlementInstructions {

    /**
     * Holder for the instrument; it starts empty, so getInstrument returns null until a value is
     * set.
     */
    protected ValueHolderInterface instrument = new ValueHolder();
    protected int sortOrder;
    protected ValueHolderInterface payerInstructions = new ValueHolder();
    protected ValueHolderInterface receiverInstructions = new ValueHolder();
    protected ValueHolderInterface paymentSystemClassification = new ValueHolder();

    public TemplateSettlementInstructionsC() {

        super();
        sortOrder = 0;

    }

    @Override
	public int getSortOrder() {

        return sortOrder;

    }

    @Override
	public void setSortOrder(int order) {

        sortOrder = order;

    }

    @Override
	public Instrument getInstrument() {

        return (Instrument) instrument.getValue();

    }

    @Override
	public void setInstrument(Instrument instrument) {

        this.instrument.setValue(instrument);

    }

    @Override
	public SettlementInstructions getPayerInstructions() {

        return (SettlementInstructions) payerInstructions.getValue();

    }

    @Override
	public void setPayerInstructions(SettlementInstructions settlementInstructions) {

        payerInstructions.setValue(settlementInstructions);

        // The back-link runs after the value is stored; a null argument only empties the slot and
        // leaves the instructions set earlier unchanged.
        if (settlementInstructions != null)
            settlementInstructions.setSource(this);

    }

    @Override
	public SettlementInstructions getReceiverInstructions()

    {

        return (SettlementInstructions) receiverInstructions.getValue();

    }

    @Override
	public void setReceiverInstructions(SettlementInstructions receiverInstructions)

    {

        this.receiverInstructions.setValue(receiverInstructions);

        // This is the same back-link as for payer instructions, so either side can reach this
        // template as its source.
        if (receiverInstructions != null)
            receiverInstructions.setSource(this);

    }

    @Override
	public ExternalSystemClassification getPaymentSystemClassification() {

        return (ExternalSystemClassification) paymentSystemClassification.getValue();

    }

    @Override
	public void setPaymentSystemClassification(ExternalSystemClassification paymentSystemClassification) {

        this.paymentSystemClassification.setValue(paymentSystemClassification);

    }

}
