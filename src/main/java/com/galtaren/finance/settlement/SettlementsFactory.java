package com.galtaren.finance.settlement;

import com.galtaren.persistence.CustomField;
import com.galtaren.persistence.ExternalSystemId;

/**
 * Factory for domain objects for the settlements package
 */
public class SettlementsFactory {
    /**
     * Factory singleton.
     */
    protected static SettlementsFactory current = new SettlementsFactory();

    /**
     * Build specific domain object.
     * 
     * @param aKey Key for custom field
     * @param aValue Value for custom field
     * 
     * @return specific object for this package
     */
    public static CustomField newCustomField(String aKey, Object aValue) {
        // Each static method delegates to the protected instance method on current, so a subclass
        // assigned to current can change which classes get built.
        return current._newCustomField(aKey, aValue);
    }

    /**
     * Build specific domain object.
     * 
     * @param aKey Key for custom field
     * @param aValue Value for custom field
     * 
     * @return specific object for this package
     */
    protected CustomField _newCustomField(String aKey, Object aValue) {
        // Overridable hook; the default builds SettlementsCustomFieldC.
        return new SettlementsCustomFieldC(aKey, aValue);
    }

    /**
     * Build specific domain object.
     * 
     * @return specific object for this package
     */
    public static ExternalSystemId newExternalSystemId() {
        return current._newExternalSystemId();
    }

    /**
     * Build specific domain object.
     * 
     * @return specific object for this package
     */
    protected ExternalSystemId _newExternalSystemId() {
        // Builds an id with no name.
        return new SettlementsExternalSystemIdC();
    }

    /**
     * Build specific domain object.
     * 
     * @return specific object for this package
     */
    public static com.galtaren.finance.settlement.SettlementInstructions newSettlementInstructions() {
        return current._newSettlementInstructions();
    }

    /**
     * Build specific domain object.
     * 
     * @return specific object for this package
     */
    protected com.galtaren.finance.settlement.SettlementInstructions _newSettlementInstructions() {
        return new com.galtaren.finance.settlement.SettlementInstructionsC();
    }

    /**
     * Build specific domain object.
     * 
     * @return specific object for this package
     */
    public static com.galtaren.finance.settlement.SettlementInstructionsParty newSettlementInstructionsParty() {
        return current._newSettlementInstructionsParty();
    }

    /**
     * Build specific domain object.
     * 
     * @return specific object for this package
     */
    protected com.galtaren.finance.settlement.SettlementInstructionsParty _newSettlementInstructionsParty() {
        return new com.galtaren.finance.settlement.SettlementInstructionsPartyC();
    }

    /**
     * Build specific domain object.
     * 
     * @return specific object for this package
     */
    public static com.galtaren.finance.settlement.PaymentSystem newPaymentSystem() {
        return current._newPaymentSystem();
    }

    /**
     * Build specific domain object.
     * 
     * @return specific object for this package
     */
    protected com.galtaren.finance.settlement.PaymentSystem _newPaymentSystem() {
        return new com.galtaren.finance.settlement.PaymentSystemC();
    }
}
