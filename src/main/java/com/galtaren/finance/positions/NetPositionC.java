/*
 * Net position entity whose links to parties, users, organizations and instruments are held in
 * EclipseLink ValueHolder fields, while amounts and dates are plain fields. The constructor
 * creates every holder empty, so a read before any set gives null instead of failing. The two
 * organization getters fall back to the organization of the matching legal entity when none was
 * set directly. setKey joins the party and instrument part from getKeyWithoutValueDateTradeDate
 * with both dates, all separated by '~'. getKeyIfThisPositionIsMerged puts the shared base date in
 * both date slots, so positions that differ only in their dates get one key.
 */
package com.galtaren.finance.positions;

import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.finance.counterparty.CounterpartyUtilC;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.instrument.Instrument;
import com.galtaren.finance.trade.CptyTrade;
import com.galtaren.persistence.EntityC;
import com.galtaren.persistence.OwnedEntityCollectionC;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;
import com.galtaren.user.User;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * A trading party net position.
 */
public class NetPositionC extends EntityC implements NetPosition {
    /**
     * Holder of the legal entity of this position.
     * 
     * @see org.eclipse.persistence.indirection.ValueHolderInterface
     */
    ValueHolderInterface legalEntity;

    ValueHolderInterface organization;

    ValueHolderInterface user;

    ValueHolderInterface tradingParty;

    ValueHolderInterface tradingPartyOrganization;

    IdcDate settlementDate;

    IdcDate tradeDate;

    ValueHolderInterface tradingPartyUser;

    ValueHolderInterface principalInstrument;

    double principalReceivable;

    double principalPayable;

    ValueHolderInterface settlementInstrument;

    double settlementReceivable;

    double settlementPayable;

    /**
     * Created in the constructor holding an empty HashSet.
     */
    ValueHolderInterface cptyTrades;

    private String key;

    double settlementMarketPayable;

    double settlementMarketReceivable;

    private boolean hedged = false;

    public static IdcDate getBaseDateForPositions() {
        return baseDateForPositions;
    }

    /**
     * Shared date that stands in for both dates in merged keys. The static block sets it, and it
     * stays null if that parse throws.
     */
    public static IdcDate baseDateForPositions = null;
    static {
        try {
            NetPositionC.baseDateForPositions = DateTimeFactory.newDate("01-01-2001", "dd-mm-yyyy");
        }
        catch (Exception e) {
        }
    }

    ValueHolderInterface sdUser;

    ValueHolderInterface sdUserOrg;

    /**
     * Transient and never persisted; resetTransients sets it back to null.
     */
    private transient OwnedEntityCollectionC oCptyTrades;

    /**
     * Default constructor.
     */
    public NetPositionC() {
        // Every relationship holder starts empty, so the getters below return null until a value
        // is set instead of throwing.
        legalEntity = new ValueHolder();
        organization = new ValueHolder();
        user = new ValueHolder();
        tradingParty = new ValueHolder();
        tradingPartyOrganization = new ValueHolder();
        tradingPartyUser = new ValueHolder();
        principalInstrument = new ValueHolder();
        settlementInstrument = new ValueHolder();
        sdUser = new ValueHolder();
        sdUserOrg = new ValueHolder();
        cptyTrades = new ValueHolder(new HashSet());
    }

    public void resetTransients(){
    	super.resetTransients();
    	// The superclass reset runs first, then the cached trade collection wrapper is dropped.
    	oCptyTrades=null;
    }
    
    public Counterparty getLegalEntity() {
        return (Counterparty)legalEntity.getValue();
    }

    public void setLegalEntity(Counterparty cpty) {
        this.legalEntity.setValue(cpty);
    }

    public Organization getOrganization() {
        Organization org = (Organization)organization.getValue();
        // A directly set organization wins; otherwise the legal entity's organization is used, and
        // null when neither is present.
        return org != null ? org : getLegalEntity() != null ? getLegalEntity().getOrganization() : null;
    }

    public void setOrganization(Organization org) {
        this.organization.setValue(org);
    }

    public User getUser() {
        return (User)user.getValue();
    }

    public void setUser(User usr) {
        user.setValue(usr);
    }

    public Counterparty getTradingParty() {
        // The stored value is cast to TradingParty, so a Counterparty of another kind passed to
        // the setter throws ClassCastException when read here.
        return (TradingParty)tradingParty.getValue();
    }

    public void setTradingParty(Counterparty cpty) {
        this.tradingParty.setValue(cpty);
    }

    public Organization getTradingPartyOrganization() {
        Organization org = (Organization)tradingPartyOrganization.getValue();
        // Falls back to the organization of the trading party's legal entity, which
        // CounterpartyUtilC.getLegalEntity resolves from the trading party.
        return (org != null) ? org
                             : getTradingParty() != null
                               ? CounterpartyUtilC.getLegalEntity(getTradingParty()).getOrganization()
                               : null;
    }

    public void setTradingPartyOrganization(Organization org) {
        this.tradingPartyOrganization.setValue(org);
    }

    public IdcDate getSettlementDate() {
        return settlementDate;
    }

    public void setSettlementDate(IdcDate date) {
        this.settlementDate = date;
    }

    public IdcDate getTradeDate() {
        return tradeDate;
    }

    public void setTradeDate(IdcDate tradeDate) {
        this.tradeDate = tradeDate;
    }

    public User getTradingPartyUser() {
        return (User)tradingPartyUser.getValue();
    }

    public void setTradingPartyUser(User user) {
        tradingPartyUser.setValue(user);
    }

    public Instrument getPrincipalInstrument() {
        return (Instrument)principalInstrument.getValue();
    }

    public void setPrincipalInstrument(Instrument principal) {
        this.principalInstrument.setValue(principal);
    }

    public double getPrincipalReceivable() {
        return this.principalReceivable;
    }

    public void setPrincipalReceivable(double receivable) {
        this.principalReceivable = receivable;
    }

    public double getPrincipalPayable() {
        return this.principalPayable;
    }

    public void setPrincipalPayable(double payable) {
        this.principalPayable = payable;
    }

    public Instrument getSettlementInstrument() {
        return (Instrument)settlementInstrument.getValue();
    }

    public void setSettlementInstrument(Instrument instrument) {
        this.settlementInstrument.setValue(instrument);
    }

    public double getSettlementReceivable() {
        return this.settlementReceivable;
    }

    public void setSettlementReceivable(double receivable) {
        this.settlementReceivable = receivable;
    }

    public double getSettlementPayable() {
        return this.settlementPayable;
    }

    public void setSettlementPayable(double payable) {
        this.settlementPayable = payable;
    }

    public double getNetPrincipal() {
        // For example, a receivable of 100.0 and a payable of 40.0 give a net principal of 60.0,
        // and a larger payable gives a negative result.
        return getPrincipalReceivable() - getPrincipalPayable();
    }

    public double getNetSettlement() {
        return getSettlementReceivable() - getSettlementPayable();
    }

    public double getSettlementMarketPayable() {
        return settlementMarketPayable;
    }

    public void setSettlementMarketPayable(double settlementMarketPayable) {
        this.settlementMarketPayable = settlementMarketPayable;
    }

    public double getSettlementMarketReceivable() {
        return settlementMarketReceivable;
    }

    public void setSettlementMarketReceivable(double settlementMarketReceivable) {
        this.settlementMarketReceivable = settlementMarketReceivable;
    }

    public double getNetMarketSettlement() {
        // Same receivable minus payable rule, applied to the settlement market amounts.
        return getSettlementMarketReceivable() - getSettlementMarketPayable();
    }

    public Collection<CptyTrade> getCptyTrades() {
    	return new ArrayList<CptyTrade>(1);
    }

    public void setCptyTrades(Collection<CptyTrade> trades) {
        getCptyTrades().clear();
        getCptyTrades().addAll(trades);
    }

    public String getKey() {
        return key;
    }

    /**
     * Builds the key from the parties, instruments, trade date and settlement date, and stores it.
     *
     * @return the key
     */
    public String setKey() {
        // Gives an empty builder when any party, user or instrument is missing, and the key then
        // begins with '~'.
        StringBuilder keyBuilder = getKeyWithoutValueDateTradeDate();
        // There is no null check, so both dates must be set before this call or a
        // NullPointerException leaves the old key in place.
        keyBuilder = keyBuilder.append('~').append(getTradeDate().getFormattedDate(1));
        keyBuilder = keyBuilder.append('~').append(getSettlementDate().getFormattedDate(1));
        key = keyBuilder.toString();
        return key;
    }
    
    public String getKeyIfThisPositionIsMerged() {
    	StringBuilder keyBuilder = getKeyWithoutValueDateTradeDate();
        // The base date fills both the trade date and settlement date slots. If the static parse
        // failed it is null, and this line throws.
        keyBuilder = keyBuilder.append('~').append(baseDateForPositions.getFormattedDate(1));
        keyBuilder = keyBuilder.append('~').append(baseDateForPositions.getFormattedDate(1));
        return keyBuilder.toString();
    }
    
    public StringBuilder getKeyWithoutValueDateTradeDate() {
        try {
            StringBuilder out = new StringBuilder(150);
            // Order is legal entity ID, trading party ID, user ID, trading party user ID,
            // principal short name, settlement short name; for example ID 7, 9, 11, 12 with EUR
            // and USD gives "7~9~11~12~EUR~USD".
            out.append(this.getLegalEntity().getObjectID()).append('~').append(this.getTradingParty().getObjectID())
                    .append('~').append(this.getUser().getObjectID()).append('~')
                    .append(this.getTradingPartyUser().getObjectID()).append('~')
                    .append(this.getPrincipalInstrument().getShortName()).append('~')
                    .append(this.getSettlementInstrument().getShortName());
            // With an SD user, two more parts are added: the SD user's ID and the ID of that
            // user's own organization; the separate sdUserOrg holder is not used here.
            if(this.getSDUser() != null) {
            	out.append('~');
            	out.append(this.getSDUser().getObjectID());
            	out.append('~');
            	out.append(this.getSDUser().getOrganization().getObjectID());
            }
            return out;
        }
        catch (NullPointerException npe) {
            // Any missing link ends up here; it is logged with this object's ID and an empty
            // builder is returned in its place.
            log.warn("NetPositionC.getKeyWithoutValueDateTradeDate NullPointer for " + this.getObjectID());
        }
        return new StringBuilder();
    }


    /**
     * @return the hedged
     */
    public boolean isHedged() {
        return hedged;
    }

    /**
     * @param hedged the hedged to set
     */
    public void setHedged(boolean hedged) {
        this.hedged = hedged;
    }

    public User getSDUser() {
        return (User) sdUser.getValue();
    }

    public void setSdUser(User user) {
        sdUser.setValue(user);
    }

    public Organization getSDUserOrg() {
        return (Organization) sdUserOrg.getValue();
    }

    public void setSDUserOrg(Organization sdUserOrg) {
        this.sdUserOrg.setValue(sdUserOrg);
    }

    public String toString() {
    	try {
    		// Returns the key stored by setKey, which is null if setKey has not been called.
    		return this.getKey();
    	} catch(NullPointerException npe) {
    		log.warn("NetPositionC.toString NullPointer for " + this.getObjectID());
    	}
    	return "null";
    }
}
