/*
 * Creates counterparty model objects through static methods, each of which delegates to a
 * protected instance method on the shared current factory. Because every static call goes through
 * current, replacing it with a subclass instance changes which concrete classes all callers
 * receive. Each instance method returns a new object of the matching C class, and custom fields
 * can be created empty or with a key and value.
 */
package com.galtaren.finance.counterparty;

import com.galtaren.persistence.CustomField;
import com.galtaren.persistence.ExternalSystemId;
import com.galtaren.util.Factory;

public class CounterpartyFactory extends Factory
{
    public static final int CONTACT_ADDRESS_LENGTH_LIMIT = 35;
    public static final int SWIFT_NUMBER_LENGTH_LIMIT = 12;

    /**
     * Created once at class load; being protected and non-final, it can be reassigned from this
     * package or a subclass to swap the whole factory.
     */
    protected static CounterpartyFactory current = new CounterpartyFactory();

    protected Book _newBook()
    {
        return new BookC();
    }

    protected ExternalSystemId _newExternalSystemId()
    {
        return new CounterpartyExternalSystemIdC();
    }

    protected BookClassification _newBookClassification()
    {
        return new BookClassificationC();
    }

    protected CounterpartyContact _newCounterpartyContact()
    {
        return new CounterpartyContactC();
    }

    /**
     * The returned LegalEntityC also implements TradingParty.
     */
    protected LegalEntity _newLegalEntity()
    {
        return new LegalEntityC();
    }

    public static ExternalSystemId newExternalSystemId()
    {
        return current._newExternalSystemId();
    }

    public static Book newBook()
    {
        return current._newBook();
    }

    public static BookClassification newBookClassification()
    {
        return current._newBookClassification();
    }

    public static CounterpartyContact newCounterpartyContact()
    {
        return current._newCounterpartyContact();
    }

    public static LegalEntity newLegalEntity()
    {
        return current._newLegalEntity();
    }
    
    public CustomField _newCustomField() {
            return new CounterpartyCustomFieldC();
    }

    public static CustomField newCustomField()
    {
        return current._newCustomField();
    }

    /**
     * Passes key and value straight to the custom field constructor without any check here.
     */
    protected CustomField _newCustomField(String aKey, Object aValue)
    {
        return new CounterpartyCustomFieldC(aKey, aValue);
    }

    public static CustomField newCustomField(String aKey, Object aValue)
    {
        return current._newCustomField(aKey, aValue);
    }

    protected CounterpartyGroup _newCounterpartyGroup()
    {
        return new CounterpartyGroupC();
    }

    public static CounterpartyGroup newCounterpartyGroup()
    {
        return current._newCounterpartyGroup();
    }

    protected TradingParty _newTradingParty()
    {
        return new TradingPartyC();
    }

    public static TradingParty newTradingParty()
    {
        return current._newTradingParty();
    }
    public static SettlementParty newSettlementParty()
    {
        return current._newSettlementParty();
    }
    protected SettlementParty _newSettlementParty()
    {
        return new SettlementPartyC();
    }

}
