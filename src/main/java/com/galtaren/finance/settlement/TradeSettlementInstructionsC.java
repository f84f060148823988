/*
 * Holds a trade's settlement instructions in four slots: reference and custom instructions, each
 * for payer and receiver. Every slot is an EclipseLink value holder read and written through
 * getValue and setValue. Unlike the template class, these setters set no source back-link on the
 * instructions. The class is abstract and turns on custom fields, building them as
 * TradeSettlementsCustomFieldC.
 */
package com.galtaren.finance.settlement;

import com.galtaren.persistence.CustomField;
import com.galtaren.persistence.EntityC;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public abstract class TradeSettlementInstructionsC extends EntityC implements TradeSettlementInstructions {

    /**
     * All four holders start empty, so each getter returns null until its setter runs; setting
     * null empties the slot again.
     */
    protected ValueHolderInterface referencePayerInstructions = new ValueHolder();
    protected ValueHolderInterface referenceReceiverInstructions = new ValueHolder();
    protected ValueHolderInterface customPayerInstructions = new ValueHolder();
    protected ValueHolderInterface customReceiverInstructions = new ValueHolder();

    @Override
	public SettlementInstructions getReferencePayerInstructions() {

        return ((SettlementInstructions) referencePayerInstructions.getValue());

    }

    @Override
	public void setReferencePayerInstructions(SettlementInstructions settlementInstructions) {

        this.referencePayerInstructions.setValue(settlementInstructions);

    }

    @Override
	public SettlementInstructions getReferenceReceiverInstructions()  {

        return ((SettlementInstructions) referenceReceiverInstructions.getValue());

    }

    @Override
	public void setReferenceReceiverInstructions(SettlementInstructions settlementInstructions) {

        this.referenceReceiverInstructions.setValue(settlementInstructions);

    }

    @Override
	public SettlementInstructions getCustomPayerInstructions() {

        return ((SettlementInstructions) customPayerInstructions.getValue());

    }

    @Override
	public void setCustomPayerInstructions(SettlementInstructions settlementInstructions) {

        this.customPayerInstructions.setValue(settlementInstructions);

    }

    @Override
	public SettlementInstructions getCustomReceiverInstructions() {

        return ((SettlementInstructions) customReceiverInstructions.getValue());

    }

    @Override
	public void setCustomReceiverInstructions(SettlementInstructions settlementInstructions) {

        this.customReceiverInstructions.setValue(settlementInstructions);

    }

    /**
     * This is the factory hook for custom fields; the key and value pass straight to the new
     * field's constructor.
     */
    @Override
    public CustomField newCustomField(String aKey, Object aValue) {
        return (CustomField)(new TradeSettlementsCustomFieldC(aKey, aValue));
    }

    /**
     * Returning true opts this entity into the base class's custom field support.
     */
    @Override
    protected boolean supportsCustomFieldFeature() {
        return true;
    }

}
