/*
 * Carries the credit data for one dealing workflow: a list of credit utilization events, plus the
 * trading party and legal entity they concern. Each field is tagged with a short serialized name
 * and a serializer class. The two counterparty fields also name a concrete class, TradingPartyC or
 * LegalEntityC, for their interface-typed values. Callers fill the object through setters and
 * clear it with reset before reusing it.
 */
package com.galtaren.model.dealing.credit;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.LegalEntityC;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.counterparty.TradingPartyC;
import com.galtaren.finance.creditLimit.CreditUtilizationEvent;
import com.galtaren.model.dealing.serialize.NamedEntitySerializer;
import com.galtaren.spaces.serialize.ClassSerializer;
import com.galtaren.spaces.serialize.FieldSerializer;
import com.galtaren.spaces.serialize.ListSerializer;

import java.util.List;

@ClassSerializer(name = "creditlws")
public class CreditLimitWorkflowState {

    @FieldSerializer(shortName = "cue", serializeUsing = ListSerializer.class)
    private List<CreditUtilizationEvent> creditUtilizationEvents;

    @FieldSerializer(shortName = "tp", serializeUsing = NamedEntitySerializer.class, implementationClass = TradingPartyC.class)
    private TradingParty tradingParty;

    @FieldSerializer(shortName = "le", serializeUsing = NamedEntitySerializer.class, implementationClass = LegalEntityC.class)
    private LegalEntity legalEntity;

    public List<CreditUtilizationEvent> getCreditUtilizationEvents() {
        return creditUtilizationEvents;
    }

    public void setCreditUtilizationEvents(List<CreditUtilizationEvent> creditUtilizationEvents) {
        this.creditUtilizationEvents = creditUtilizationEvents;
    }

    public TradingParty getTradingParty() {
        return tradingParty;
    }

    public void setTradingParty(TradingParty tradingParty) {
        this.tradingParty = tradingParty;
    }

    public LegalEntity getLegalEntity() {
        return legalEntity;
    }

    public void setLegalEntity(LegalEntity legalEntity) {
        this.legalEntity = legalEntity;
    }

    /**
     * Only the two counterparty references are set to null; the event list reference stays as it
     * is, so a caller reusing the instance must replace that list itself.
     */
    public void reset() {
        legalEntity = null;
        tradingParty = null;
    }

}
