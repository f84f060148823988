/*
 * Holds the filter criteria of one position subscription: the subscribing side (legal entity,
 * organization, user), the trading-party side, settlement and trade date ranges, a currency pair,
 * a limit currency, and display flags such as PNL, sorting, JSON, aggregate view and publish
 * interval. An instance starts empty, from the twelve-value constructor, or as a copy of any other
 * PositionSubscriptionInfo, and setters adjust it afterwards. getPrimaryKey reduces the two sides
 * to a pair of organization IDs. getSecondaryKey reduces them to party object IDs plus the
 * currency pair, both date ranges and the counterparty org types. equals and hashCode cover all 23
 * fields, so two instances match only when every criterion agrees.
 */
package com.galtaren.finance.positions.service;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.positions.exception.PositionSubscriptionException;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;
import com.galtaren.user.User;

import java.util.List;

public class PositionSubscriptionInfoC implements PositionSubscriptionInfo {

    /**
     * Subscribing side. getPrimaryKey resolves its organization from organization first, then from
     * legalEntity's organization, then from user's organization.
     */
    private LegalEntity          legalEntity;
    private Organization organization;
    private User user;
    /**
     * Trading-party side, resolved the same way as the subscribing side. organizationTP and userTP
     * complete it.
     */
    private LegalEntity          tradingParty;
    private Organization organizationTP;
    /**
     * Counterparty organization type codes. They are part of the secondary key and of equality,
     * and stay null unless set.
     */
    private List<Integer> cptyOrgsType;
    /**
     * Settlement-date range, exposed through the get/setFrom/ToSettlementDate methods. Either end
     * may be null, and nothing here checks that from precedes to.
     */
    private IdcDate  fromValueDate;
    private IdcDate  toValueDate;

    /**
     * Trade-date range, with the same null and ordering rules as the settlement range.
     */
    private IdcDate  fromTradeDate;
    private IdcDate  toTradeDate;

    private User userTP;
    /**
     * Currency pair. getCp and getCurrencyPair both return it.
     */
    private String cp;
    private  boolean pnlEnabled ;
    private Currency limitCurrency;
    private List<String> groupByColumns;
    /**
     * Starts as true, unlike the other flags, which start false or 0. The twelve-value constructor
     * leaves these defaults untouched.
     */
    private boolean doSorting = true;
    private boolean enableJSON ;
    private long publishInterval;
    private int  settledOpenPositions = 0;
    /**
     * Copied by the copy constructor; equals compares it.
     */
    private  boolean settleTodayOpen ;
    /**
     * Range start dates, kept apart from fromValueDate and fromTradeDate. They are copied,
     * compared, hashed and printed, but neither key uses them.
     */
    private IdcDate fromRangeValueDate;
    private IdcDate fromRangetradeDate;
    private boolean treeViewEnabled = false;


    /**
     * Sets the parties, both date ranges, the currency pair and the limit currency. cptyOrgsType,
     * groupByColumns and the two range start dates stay null, and every flag keeps its field
     * default.
     */
    public PositionSubscriptionInfoC( LegalEntity legalEntity, Organization organization, User user, LegalEntity tradingParty,
                                      Organization organizationTP, IdcDate fromValueDate, IdcDate toValueDate, IdcDate fromTradeDate, IdcDate toTradeDate,
                                      User userTP, String cp,   Currency limitCurrency){
        this.legalEntity = legalEntity;
        this.organization = organization;
        this.user =user;
        this.tradingParty = tradingParty;
        this.organizationTP = organizationTP;
        this.fromValueDate = fromValueDate;
        this.toValueDate = toValueDate;
        this.fromTradeDate = fromTradeDate;
        this.toTradeDate = toTradeDate;
        this.userTP = userTP;
        this.cp = cp;
        this.limitCurrency = limitCurrency;
    }

    /**
     * Every reference stays null. Calling getPrimaryKey on an instance left this way throws,
     * because neither organization can be resolved.
     */
    public PositionSubscriptionInfoC(){
    }
    /**
     * Copies field by field through the interface getters. Lists are shared by reference, not
     * duplicated.
     */
    public PositionSubscriptionInfoC(PositionSubscriptionInfo positionSubscriptionInfo){

        // Reads only through interface methods, so the source may be any implementation. Its
        // settlement-date getters feed the value-date fields.
        legalEntity = positionSubscriptionInfo.getLegalEntity();
        organization =positionSubscriptionInfo.getOrganization();
        user = positionSubscriptionInfo.getUser();
        tradingParty = positionSubscriptionInfo.getTradingParty();
        organizationTP =positionSubscriptionInfo.getTradingPartyOrganization();

        fromValueDate  = positionSubscriptionInfo.getFromSettlementDate();
        toValueDate= positionSubscriptionInfo.getToSettlementDate();
        fromTradeDate = positionSubscriptionInfo.getFromTradeDate();
        toTradeDate = positionSubscriptionInfo.getToTradeDate();
        userTP=positionSubscriptionInfo.getTradingPartyUser();
        cp =  positionSubscriptionInfo.getCurrencyPair();

        limitCurrency =positionSubscriptionInfo.getLimitCurrency();
        fromRangeValueDate =positionSubscriptionInfo.getFromRangeSettlementDate();
        fromRangetradeDate = positionSubscriptionInfo.getFromRangeTradeDate();

        groupByColumns  = positionSubscriptionInfo.groupByColums();
        treeViewEnabled = positionSubscriptionInfo.isAggregateViewEnabled();
        pnlEnabled = positionSubscriptionInfo.isPNLEnabled();
        publishInterval = positionSubscriptionInfo.getPublishInterval();
        settledOpenPositions = positionSubscriptionInfo.getSettledOpenPositions();
        cptyOrgsType = positionSubscriptionInfo.getCptyOrgsType();
        doSorting = positionSubscriptionInfo.isDoSorting();
        enableJSON = positionSubscriptionInfo.isJSONEnabled();
        settleTodayOpen = positionSubscriptionInfo.isSettleTodayOpen();
        treeViewEnabled =positionSubscriptionInfo.isAggregateViewEnabled();

    }

    /**
     * Returns the same value as getCurrencyPair. setCp is the only setter that changes it.
     */
    public String getCp() {
        return cp;
    }

    @Override
    public void setCp(String cp) {
        this.cp = cp;
    }

    @Override
    public LegalEntity getLegalEntity() {
        return legalEntity;
    }

    public void setLegalEntity(LegalEntity legalEntity) {
        this.legalEntity = legalEntity;
    }

    @Override
    public Organization getOrganization() {
        return organization;
    }

    @Override
    public void setOrganization(Organization organization) {
          this.organization = organization;
    }

    @Override
    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    @Override
    public LegalEntity getTradingParty() {
        return tradingParty;
    }

    public void setTradingParty(LegalEntity tradingParty) {
        this.tradingParty = tradingParty;
    }

    @Override
    public Organization getTradingPartyOrganization() {
        return organizationTP;
    }

    @Override
    public void setTradingPartyOrganization(Organization organizationTP) {
          this.organizationTP = organizationTP;
    }

    @Override
    public  IdcDate getFromSettlementDate() {
        return fromValueDate;
    }

    @Override
    public void setToSettlementDate(IdcDate toSettlementDate) {
        this.toValueDate = toSettlementDate;
    }
    @Override
    public IdcDate getToSettlementDate() {
        return toValueDate;
    }
    @Override
    public void setFromSettlementDate(IdcDate fromSettlementDate) {
        this.fromValueDate = fromSettlementDate;
    }
    @Override
    public  IdcDate getFromTradeDate() {
        return fromTradeDate;
    }

    @Override
    public void setFromTradeDate(IdcDate fromTradeDate) {
        this.fromTradeDate = fromTradeDate;
    }
    @Override
    public IdcDate getToTradeDate() {
        return toTradeDate;
    }
    @Override
    public void setToTradeDate(IdcDate toTradeDate) {
        this.toTradeDate = toTradeDate;
    }
    @Override
    public User getTradingPartyUser() {
        return userTP;
    }

    public void setTradingPartyUser(User userTP) {
        this.userTP = userTP;
    }

    @Override
    public  String getCurrencyPair() {
        return cp;
    }

    @Override
    public void setPNLEnabled(boolean pnlSubscribe) {
        this.pnlEnabled = pnlSubscribe;
    }

    @Override
    public boolean isPNLEnabled() {
        return pnlEnabled;
    }
    /**
     * Stores the caller's list itself, so later changes to that list show through groupByColums,
     * equals and hashCode.
     */
    @Override
    public void setGroupByColumns(List<String> columns) {
        this.groupByColumns = columns;
    }
    @Override
    public List<String> groupByColums() {
        return groupByColumns;
    }
    /**
     * Builds a new key on each call from the object IDs of user, legal entity, trading-party user
     * and trading party, using 0 for any that is null. It adds the currency pair, both date ranges
     * and cptyOrgsType. Organizations, flags and range start dates take no part, so infos that
     * differ only there produce the same key inputs.
     */
    @Override
    public PositionSubscriptionSecondaryKeyC getSecondaryKey() {

        return new PositionSubscriptionSecondaryKeyC(user != null ? user.getObjectID():0,
                legalEntity != null ? legalEntity.getObjectID():0,
                userTP != null ? userTP.getObjectID(): 0,
                tradingParty != null ? tradingParty.getObjectID() :0,
                cp,
                fromValueDate,
                toValueDate,
                fromTradeDate,
                toTradeDate,cptyOrgsType
 );
    }

    /**
     * Returns the PrimaryKey of the subscription info
     * */
    @Override
    public PositionSubscriptionPrimaryKeyC getPrimaryKey() throws PositionSubscriptionException {

        long orgID = 0;
        long tpOrgID = 0;

        // Falls back in order: organization, then legalEntity's organization, then user's
        // organization, else 0. For example, with organization null and a legal entity whose
        // organization has ID 42, orgID is 42 whatever user holds.
        orgID =        organization!= null ? organization.getObjectID() :
                       legalEntity != null ? legalEntity.getOrganization().getObjectID() :
                       user != null ? user.getOrganization().getObjectID() : 0;

        // Applies the same fallback on the trading-party side: organizationTP, then tradingParty's
        // organization, then userTP's organization, else 0.
        tpOrgID=  organizationTP!= null ? organizationTP.getObjectID() :
                       tradingParty != null ? tradingParty.getOrganization().getObjectID() :
                       userTP != null ? userTP.getOrganization().getObjectID() : 0;

        // One resolved side is enough: orgID 42 with tpOrgID 0 still returns key (42, 0). Only 0
        // on both sides throws. An object ID that really is 0 cannot be told apart from an
        // unresolved side.
        if((orgID != 0)|| (tpOrgID != 0)){
            return  new PositionSubscriptionPrimaryKeyC(orgID, tpOrgID);
        }else{
           throw  new PositionSubscriptionException("Unable to retreive both the organization information");
        }
    }

    @Override
    public Currency getLimitCurrency() {
        return limitCurrency;
    }

    @Override
    public void setLimitCurrency(Currency limitCurrency) {
         this.limitCurrency = limitCurrency;
    }

    @Override
    public boolean isDoSorting() {
        return doSorting;
    }

    @Override
    public void setDoSorting(boolean doSorting) {
       this.doSorting = doSorting;
    }
    @Override
    public List<Integer> getCptyOrgsType() {
        return cptyOrgsType;
    }
    @Override
    public void setCptyOrgsType(List<Integer> cptyOrgsType) {
        this.cptyOrgsType = cptyOrgsType;
    }

    /**
     * Sets the flag read by isJSONEnabled. No other setter changes it.
     */
    @Override
    public void enableJSONFormat(boolean option) {
          this.enableJSON = option;
    }

    @Override
    public boolean isJSONEnabled() {
        return enableJSON;
    }

    @Override
    public long getPublishInterval() {
        return publishInterval;
    }

    @Override
    public void setPublishInterval(long publishInterval) {

        this.publishInterval = publishInterval;
    }


    /**
     * Accepts any PositionSubscriptionInfoC, subclasses included, and compares all 23 fields.
     * Primitives are checked first, then references, null-safely, so two nulls count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PositionSubscriptionInfoC)) return false;

        PositionSubscriptionInfoC that = (PositionSubscriptionInfoC) o;

        if (doSorting != that.doSorting) return false;
        if (enableJSON != that.enableJSON) return false;
        if (pnlEnabled != that.pnlEnabled) return false;
        if (publishInterval != that.publishInterval) return false;
        if (settleTodayOpen != that.settleTodayOpen) return false;
        if (settledOpenPositions != that.settledOpenPositions) return false;
        if (treeViewEnabled != that.treeViewEnabled) return false;
        if (cp != null ? !cp.equals(that.cp) : that.cp != null) return false;
        if (cptyOrgsType != null ? !cptyOrgsType.equals(that.cptyOrgsType) : that.cptyOrgsType != null) return false;
        if (fromRangeValueDate != null ? !fromRangeValueDate.equals(that.fromRangeValueDate) : that.fromRangeValueDate != null)
            return false;
        if (fromRangetradeDate != null ? !fromRangetradeDate.equals(that.fromRangetradeDate) : that.fromRangetradeDate != null)
            return false;
        if (fromValueDate != null ? !fromValueDate.equals(that.fromValueDate) : that.fromValueDate != null)
            return false;
        if (fromTradeDate != null ? !fromTradeDate.equals(that.fromTradeDate) : that.fromTradeDate != null)
            return false;
        if (groupByColumns != null ? !groupByColumns.equals(that.groupByColumns) : that.groupByColumns != null)
            return false;
        if (legalEntity != null ? !legalEntity.equals(that.legalEntity) : that.legalEntity != null) return false;
        if (limitCurrency != null ? !limitCurrency.equals(that.limitCurrency) : that.limitCurrency != null)
            return false;
        if (organization != null ? !organization.equals(that.organization) : that.organization != null)
            return false;
        if (toValueDate != null ? !toValueDate.equals(that.toValueDate) : that.toValueDate != null)
            return false;
        if (toTradeDate != null ? !toTradeDate.equals(that.toTradeDate) : that.toTradeDate != null)
            return false;
        if (tradingParty != null ? !tradingParty.equals(that.tradingParty) : that.tradingParty != null)
            return false;
        if (organizationTP != null ? !organizationTP.equals(that.organizationTP) : that.organizationTP != null)
            return false;
        if (userTP != null ? !userTP.equals(that.userTP) : that.userTP != null)
            return false;
        if (user != null ? !user.equals(that.user) : that.user != null) return false;

        return true;
    }

    /**
     * Combines the same 23 fields as equals in the usual multiply-by-31 chain, with null as 0 and
     * booleans as 1 or 0, so equal objects hash alike. Every field has a setter, so any setter
     * call changes the hash of an instance already stored in a hash-based collection.
     */
    @Override
    public int hashCode() {
        int result = legalEntity != null ? legalEntity.hashCode() : 0;
        result = 31 * result + (organization != null ? organization.hashCode() : 0);
        result = 31 * result + (user != null ? user.hashCode() : 0);
        result = 31 * result + (tradingParty != null ? tradingParty.hashCode() : 0);
        result = 31 * result + (organizationTP != null ? organizationTP.hashCode() : 0);
        result = 31 * result + (cptyOrgsType != null ? cptyOrgsType.hashCode() : 0);
        result = 31 * result + (fromValueDate != null ? fromValueDate.hashCode() : 0);
        result = 31 * result + (toValueDate != null ? toValueDate.hashCode() : 0);
        result = 31 * result + (fromTradeDate != null ? fromTradeDate.hashCode() : 0);
        result = 31 * result + (toTradeDate != null ? toTradeDate.hashCode() : 0);
        result = 31 * result + (userTP != null ? userTP.hashCode() : 0);
        result = 31 * result + (cp != null ? cp.hashCode() : 0);
        result = 31 * result + (pnlEnabled ? 1 : 0);
        result = 31 * result + (limitCurrency != null ? limitCurrency.hashCode() : 0);
        result = 31 * result + (groupByColumns != null ? groupByColumns.hashCode() : 0);
        result = 31 * result + (doSorting ? 1 : 0);
        result = 31 * result + (enableJSON ? 1 : 0);
        // Folds the long into an int by XOR of its high and low halves. For example, 5000 has zero
        // high bits and contributes 5000.
        result = 31 * result + (int) (publishInterval ^ (publishInterval >>> 32));
        result = 31 * result + settledOpenPositions;
        result = 31 * result + (settleTodayOpen ? 1 : 0);
        result = 31 * result + (fromRangeValueDate != null ? fromRangeValueDate.hashCode() : 0);
        result = 31 * result + (fromRangetradeDate != null ? fromRangetradeDate.hashCode() : 0);
        result = 31 * result + (treeViewEnabled ? 1 : 0);
        return result;
    }

    @Override
    public int getSettledOpenPositions() {
        return settledOpenPositions;
    }

    @Override
    public void setSettledOpenPositions(int openPositionsToBeSettled) {

        this.settledOpenPositions = openPositionsToBeSettled;
    }

    @Override
    public boolean isSettleTodayOpen() {
        return settleTodayOpen;
    }

    @Override
    public void setSettleTodayOpen(boolean settleTodayOpenPositions) {

        this.settleTodayOpen = settleTodayOpenPositions;
    }

    @Override
    public void setFromRangeSettlementDate(IdcDate valueDate) {
        this.fromRangeValueDate = valueDate;
    }

    @Override
    public void setFromRangeTradeDate(IdcDate tradeDate) {
        this.fromRangetradeDate = tradeDate;
    }

    @Override
    public IdcDate getFromRangeSettlementDate() {
        return fromRangeValueDate;
    }

    @Override
    public IdcDate getFromRangeTradeDate() {
        return fromRangetradeDate;
    }

    /**
     * Writes treeViewEnabled, the field that isAggregateViewEnabled reads.
     */
    @Override
    public void setAggregateViewEnabled(boolean selection) {
        this.treeViewEnabled =  selection;
    }

    @Override
    public boolean isAggregateViewEnabled() {
        return treeViewEnabled;
    }


    /**
     * Prints every field and quotes the currency pair in single quotes. Labels follow the getter
     * names rather than the field names, for example fromSettlementDate for fromValueDate and
     * isAggregatedViewEnabled for treeViewEnabled.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("PositionSubscriptionInfoC");
        sb.append("{legalEntity=").append(legalEntity);
        sb.append(", organization=").append(organization);
        sb.append(", user=").append(user);
        sb.append(", tradingParty=").append(tradingParty);
        sb.append(", tradingPartyOrganization=").append(organizationTP);
        sb.append(", cptyOrgsType=").append(cptyOrgsType);
        sb.append(", fromSettlementDate=").append(fromValueDate);
        sb.append(", toSettlementDate=").append(toValueDate);
        sb.append(", fromTradeDate=").append(fromTradeDate);
        sb.append(", toTradeDate=").append(toTradeDate);

        sb.append(",  fromRangeSettlementDate=").append(fromRangeValueDate);
        sb.append(",  fromRangeTradeDate=").append(fromRangetradeDate);

        sb.append(", tradingPartyUser=").append(userTP);
        sb.append(", cp='").append(cp).append('\'');
        sb.append(", pnlEnabled=").append(pnlEnabled);
        sb.append(", limitCurrency=").append(limitCurrency);
        sb.append(", groupByColumns=").append(groupByColumns);
        sb.append(", doSorting=").append(doSorting);
        sb.append(", enableJSON=").append(enableJSON);
        sb.append(", publishInterval=").append(publishInterval);
        sb.append(", settledOpenPositions=").append(settledOpenPositions);
        sb.append(", settleTodayOpen=").append(settleTodayOpen);
        sb.append(", isAggregatedViewEnabled=").append(treeViewEnabled);
        sb.append('}');
        return sb.toString();
    }
}
