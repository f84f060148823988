/*
 * Contract for a position that depends on an owning entity. Each position records the trade and
 * trade leg it comes from, its trade and settlement dates, the instrument, the trading party with
 * its organization, and the legal entity. It also holds a buy/sell flag character and two
 * AmountOfInstrument values, one for the principal and one for the price. Each property is exposed
 * as a getter and setter pair.
 */
package com.galtaren.finance.positions;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.instrument.AmountOfInstrument;
import com.galtaren.finance.instrument.Instrument;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.TradeLeg;
import com.galtaren.persistence.Dependent;
import com.galtaren.persistence.Entity;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;

/**
 * This is the interface for a position.
 */
public interface Position extends Dependent {
    /**
     * Entity this dependent position belongs to.
     */
    Entity getOwner();

    void setOwner(Entity owner);

    IdcDate getTradeDate();

    void setTradeDate(IdcDate tradeDate);

    IdcDate getSettlementDate();

    void setSettlementDate(IdcDate settlementDate);

    /**
     * Gets the parent trade.
     */
    Trade getTrade();

    void setTrade(Trade trade);

    /**
     * Gets the trade leg.
     */
    TradeLeg getTradeLeg();

    void setTradeLeg(TradeLeg tradeLeg);

    Instrument getInstrument();

    void setInstrument(Instrument instrument);

    TradingParty getTradingParty();

    void setTradingParty(TradingParty tradingParty);

    Organization getTradingPartyOrganization();

    void setTradingPartyOrganization(Organization tradingPartyOrganization);

    LegalEntity getLegalEntity();

    void setLegalEntity(LegalEntity legalEntity);

    /**
     * Return the buy/sell flag.
     */
    char getBuySell();

    void setBuySell(char buySell);

    AmountOfInstrument getPrincipal();

    void setPrincipal(AmountOfInstrument principal);

    AmountOfInstrument getPrice();

    void setPrice(AmountOfInstrument price);

}
