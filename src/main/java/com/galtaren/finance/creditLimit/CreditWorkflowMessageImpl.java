/*
 * Variant of the credit workflow message that keeps the organization, legal entity, trading party,
 * trading party organization and market data set as plain fields, overriding the reference-wrapped
 * accessors of the base class. Base methods such as the error description builder reach these
 * fields through the overridden getters. The base class's reference accessors still read the
 * inherited wrapper fields, which these setters never touch.
 */
package com.galtaren.finance.creditLimit;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.marketData.MarketDataSet;
import com.galtaren.persistence.Entity;
import com.galtaren.user.Organization;

public class CreditWorkflowMessageImpl extends CreditWorkflowMessageC {

    private Entity entity;
    private Organization organization;
    private LegalEntity legalEntity;
    private TradingParty tradingParty;
    private MarketDataSet marketDataSet;
    private Organization tradingPartyOrganization;


    public CreditWorkflowMessageImpl() {
    }


    public Object getObject() {
        return entity;
    }

    /**
     * Casts to Entity, so any other non-null object throws ClassCastException.
     */
    public void setObject(Object obj) {
        entity = (Entity)obj;
    }

    public Organization getOrganization() {
        return organization;
    }


    public void setOrganization(Organization org) {
        organization = org;
    }


    public LegalEntity getLegalEntity() {
        return legalEntity;
    }


    public void setLegalEntity(LegalEntity le) {
        legalEntity = le;
    }


    public TradingParty getTradingParty() {
        return tradingParty;
    }


    public void setTradingParty(TradingParty tp) {
        tradingParty = tp;
    }


    /**
     * Same precedence as the base class: an explicit organization first, then the trading party's
     * legal entity organization, then null.
     */
    public Organization getTradingPartyOrganization() {
        return (tradingPartyOrganization != null) ? tradingPartyOrganization :
                (getTradingParty() != null) ? getTradingParty().getLegalEntityOrganization() : null;
    }


    public void setTradingPartyOrganization(Organization org) {
        tradingPartyOrganization = org;
    }


    public MarketDataSet getMarketDataSet() {
        return marketDataSet;
    }


    public void setMarketDataSet(MarketDataSet mds) {
        marketDataSet = mds;
    }


    /**
     * Answer a String describing this Object.
     */

    public String toString() {
        // Builds the same lines as the base class; both call the overridden getters, so the output
        // matches.
        StringBuilder text = new StringBuilder(300).append(super.toString());
        append(text,"\n\tamt type = ", getAmountType());
        append(text,"\n\tbus date = ", getBusinessDate());
        append(text,"\n\tle       = ", getLegalEntity());
        append(text,"\n\torg      = ", getOrganization());
        append(text,"\n\ttp       = ", getTradingParty());
        append(text,"\n\ttp org   = ", getTradingPartyOrganization());
        return text.toString();
    }
}
