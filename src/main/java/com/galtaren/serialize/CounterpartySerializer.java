/*
 * Serializes a counterparty attribute by pairing each concrete counterparty class (legal entity,
 * settlement party, trading party and plain counterparty) with a nested serializer registered in
 * the inherited serializerMap under its own name and alias.
 */
package com.galtaren.serialize;

import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.finance.counterparty.CounterpartyC;
import com.galtaren.finance.counterparty.LegalEntityC;
import com.galtaren.finance.counterparty.SettlementPartyC;
import com.galtaren.finance.counterparty.TradingPartyC;

public class CounterpartySerializer extends ParentNamedEntitySerializer {

	NamedEntitySerializer leSerializer = new NamedEntitySerializer(new String[]{"legalEntity", "le"}, null, Counterparty.class, LegalEntityC.class, serializerMap);
	NamedEntitySerializer settlementPartySerializer = new NamedEntitySerializer(new String[]{"settlementParty", "sP"}, null,
			Counterparty.class, SettlementPartyC.class, serializerMap);
	TradingPartySerializer tradingPartySerializer = new TradingPartySerializer(new String[]{"tradingParty", "tP"},
			null, Counterparty.class, TradingPartyC.class, serializerMap);
	NamedEntitySerializer ctptySerializer = new NamedEntitySerializer(new String[]{"counterparty", "cpty"}, null, Counterparty.class, CounterpartyC.class, serializerMap);

    /**
     * Field initializers have run by the time the body starts, after the super constructor, so the
     * addSerializer calls receive the four nested serializers rather than null.
     */
    public CounterpartySerializer(String[]attributeNames, Class<? extends Object> sourceClass, SerializerMap sourceSerializerMap) {
        super(attributeNames, sourceSerializerMap, Counterparty.class);
        // Looks up a getter prefixed with "get" and a setter taking Counterparty, both named from
        // the first attribute name.
        super.generateGetterAndSetter(sourceClass, Counterparty.class);
        super.addSerializer(LegalEntityC.class, leSerializer);
        super.addSerializer(SettlementPartyC.class, settlementPartySerializer);
        super.addSerializer(TradingPartyC.class, tradingPartySerializer);
        super.addSerializer(CounterpartyC.class, ctptySerializer);
    }

}
