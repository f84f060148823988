/*
 * Maps an FX position: instrument, buy/sell character, trading party, its organization and legal
 * entity, settlement and trade dates, principal and price amounts, and an FX rate. The field
 * serializers are built against FXPositionC and the inherited serializerMap. Of the two
 * constructors, only the one taking a source class calls generateGetterAndSetter, from that class
 * to Position; new instances come from PositionsFactory.
 */
package com.galtaren.serialize;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.LegalEntityC;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.counterparty.TradingPartyC;
import com.galtaren.finance.currency.CurrencyC;
import com.galtaren.finance.instrument.Instrument;
import com.galtaren.finance.positions.FXPositionC;
import com.galtaren.finance.positions.Position;
import com.galtaren.finance.positions.PositionsFactory;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationC;

public class FXPositionSerializer extends BaseEntitySerializer implements Serializer {

    /**
     * The declared type is Instrument while the concrete class given is CurrencyC.
     */
    private ShortnameSerializer INSTRUMENT = new ShortnameSerializer(
    		new String[] { "instrument", "inst" }, FXPositionC.class, Instrument.class, CurrencyC.class, serializerMap);
    
    private CharacterSerializer BUYSELL = new CharacterSerializer(
            new String[] { "buySell", "bs" }, FXPositionC.class, serializerMap);
    
    /**
     * Trading party, its organization and the legal entity use NamedEntitySerializer, each with an
     * interface type and its concrete class.
     */
    private NamedEntitySerializer TRADING_PARTY = new NamedEntitySerializer(
            new String[] {"tradingParty", "tP" }, FXPositionC.class,
            TradingParty.class, TradingPartyC.class, serializerMap);
    
    private NamedEntitySerializer TP_ORG = new NamedEntitySerializer(
            new String[] {"tradingPartyOrganization", "tpo" }, FXPositionC.class,
            Organization.class, OrganizationC.class,serializerMap);
    
    /**
     * Has no access modifier, so it is package-private, unlike the private fields above.
     */
    NamedEntitySerializer LEGAL_ENTITY = new NamedEntitySerializer(
            new String[] {"legalEntity", "le" }, FXPositionC.class, LegalEntity.class, LegalEntityC.class, 
            serializerMap);

    protected DateSerializer SETTLEMENT_DATE = new DateSerializer(new String[] {
            "settlementDate", "sd" }, FXPositionC.class, serializerMap);
    
    protected DateSerializer TRADE_DATE = new DateSerializer(new String[] {
            "tradeDate", "td" }, FXPositionC.class, serializerMap);

    protected AmountOfInstrumentSerializer PRINCIPAL = new AmountOfInstrumentSerializer(
            new String[] {"principal"    , "p" }, FXPositionC.class, serializerMap);
    
    protected AmountOfInstrumentSerializer PRICE = new AmountOfInstrumentSerializer(
            new String[] {"price"    , "pr"}, FXPositionC.class, serializerMap);
    
    protected FXRateSerializer FX_RATE = new FXRateSerializer(
            new String[] {"FXRate"   , "fxR" }, FXPositionC.class, serializerMap);    
    
    /**
     * Constructor with db mapped attributes.
     * 
     * @param dbMappedAttrs The database mapped attributes
     */
    protected FXPositionSerializer(String[] dbMappedAttrs, SerializerMap map) {
        // Does not call generateGetterAndSetter, unlike the constructor below.
        super(dbMappedAttrs, map);
    }


    /**
     * Constructor with database mapped attributes and a source class.
     * @param dbMappedAttrs
     * @param c
     * @param map
     */
    @SuppressWarnings("unchecked")
	protected FXPositionSerializer(String[] dbMappedAttrs, Class<? extends Object> c, SerializerMap map) {
        super(dbMappedAttrs, map);        
        // Targets the Position interface, while the field serializers use the concrete
        // FXPositionC.
        generateGetterAndSetter(c, Position.class);        
    }

    
    @Override
    protected Object createNewInstance() {
        return PositionsFactory.newFXPosition();
    }

}
