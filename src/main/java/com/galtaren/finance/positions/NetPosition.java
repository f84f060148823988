/*
 * Contract for a persistent net position between a legal entity and a trading party, each side
 * with its own organization and user, on a trade date and a settlement date. Amounts come in
 * receivable and payable pairs for the principal instrument, the settlement instrument and the
 * settlement market value. Each net getter returns receivable minus payable for its pair. A string
 * key identifies the position; setKey builds it and getKey returns the stored value.
 */
package com.galtaren.finance.positions;

import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.finance.instrument.Instrument;
import com.galtaren.finance.trade.CptyTrade;
import com.galtaren.persistence.Entity;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;
import com.galtaren.user.User;

import java.util.Collection;

/**
 * Net Position interface.
 */
public interface NetPosition extends Entity {
    Counterparty getLegalEntity();

    void setLegalEntity(Counterparty cpty);

    Organization getOrganization();

    void setOrganization(Organization cpty);

    User getUser();

    void setUser(User user);

    Counterparty getTradingParty();

    void setTradingParty(Counterparty cpty);

    Organization getTradingPartyOrganization();

    void setTradingPartyOrganization(Organization cpty);

    User getTradingPartyUser();

    void setTradingPartyUser(User user);

    IdcDate getSettlementDate();

    void setSettlementDate(IdcDate date);

    IdcDate getTradeDate();

    void setTradeDate(IdcDate date);

    Instrument getPrincipalInstrument();

    void setPrincipalInstrument(Instrument Instrument);

    double getPrincipalReceivable();

    void setPrincipalReceivable(double Receivable);

    double getPrincipalPayable();

    void setPrincipalPayable(double Payable);

    Instrument getSettlementInstrument();

    void setSettlementInstrument(Instrument Instrument);

    double getSettlementReceivable();

    void setSettlementReceivable(double Receivable);

    double getSettlementPayable();

    void setSettlementPayable(double Payable);

    double getNetPrincipal();
    
    double getNetSettlement();
    
    double getSettlementMarketReceivable();
    
    void setSettlementMarketReceivable(double settlementMarketReceivable);
    
    double getSettlementMarketPayable();
    
    void setSettlementMarketPayable(double settlementMarketPayable);

    double getNetMarketSettlement();
    
    Collection<CptyTrade> getCptyTrades();
    
    void setCptyTrades(Collection<CptyTrade> trades);
    
    /**
     * Returns the key stored by the most recent setKey call.
     */
    String getKey();
    
    /**
     * Builds the key from the position's current parties, instruments and dates, stores it for
     * getKey and returns it, so it must be called again after any of those change.
     */
    String setKey();
    
    boolean isHedged();
    
    void setHedged(boolean hedged);
    
    public User getSDUser();

    public void setSdUser(User user);
    
    public Organization getSDUserOrg();

    public void setSDUserOrg(Organization org);
}
