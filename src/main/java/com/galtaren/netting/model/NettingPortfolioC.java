package com.galtaren.netting.model;

import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.fx.FXRateConvention;
import com.galtaren.persistence.EntityC;
import com.galtaren.persistence.OwnedEntityCollectionC;
import com.galtaren.scheduler.Expiration;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;
import com.galtaren.user.User;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Represents the netting portfolio for the trade request pojos.
 */
public class NettingPortfolioC extends EntityC implements NettingPortfolio {

    /**
     * Name of this portfolio.
     */
    private String name;

    /**
     * List of netting requests grouped by this netting portfolio.
     */
    private ValueHolderInterface inputRequestPojos;

    /**
     * List of the market prices bid and offer provide by market maker/counterparty for various currency pairs at
     * different tiers.
     */
    private ValueHolderInterface marketPrices;

    /**
     * Trade date
     */
    private IdcDate tradeDate;

    /**
     * State of netting portfolio
     */
    private int state;

    /**
     * netting plan
     */
    private int executionNettingPlan;

    /**
     * User creating netting portfolio
     */
    private ValueHolderInterface user;

    /**
     * Organization associated with this portfoilo
     */
    private ValueHolderInterface organization;

    /**
     * Credit counter party associated with the orgnaization and fund
     */
    private ValueHolderInterface creditCounterparty;

    /**
     * Reporting currency for the organization and fund
     */
    private ValueHolderInterface reportingCcy;

    /**
     * FX Rate conventionfor the organization and fund
     */
    private ValueHolderInterface fxRateConv;

    /**
     * Generated clOrderIds.
     */
    private String clOrderIds;

    /**
     * Generated trueupClOrderIds.
     */
    private String trueupClOrderIds;

    /**
     * Generated XtrueupClOrderIds.
     */
    private String xTrueupClOrderIds;

    /**
     * Generated fSRRequestIds.
     */
    private String fSRRequestIds;

    /**
     * PortfolioID.
     */
    private String portfolioID;

    /**
     * External request id of this portfolio.
     */
    private String externalRequestId;

    /**
     * Unique Organization array
     */
    private ValueHolderInterface toOrganizations;

    /**
     * Request associated with this portfolio
     */
    private ValueHolderInterface request;

    /**
     * Unique Organization array
     */
    private transient OwnedEntityCollectionC oToOrganizations = null;

    /**
     * Expiration for this portfolio.
     */
    private transient Expiration expiration;

    /**
     * If the order flow to be transmitted should be considered a Swap Execution Facility (SEF) order.
     */
    private transient boolean SEF;

    /**
     * Whether orders are broadcast.
     */
    private transient boolean broadcast;

    /**
     * If the trade is a block trade.
     */
    private transient boolean blockTrade;

    /**
     * Represents, whether allocation shipped as part of this portfolio or not.
     */
    private boolean allocation;

    /**
     * Represents the counterparty associated to this portfolio for which transactions are to be processed.
     */
    private ValueHolderInterface legalEntity;

    public NettingPortfolioC() {
        this.user = new ValueHolder();
        this.organization = new ValueHolder();
        this.creditCounterparty = new ValueHolder();
        this.reportingCcy = new ValueHolder();
        this.fxRateConv = new ValueHolder();
        // The list-backed holders start with an empty ArrayList so the getters return an empty
        // collection, not null. The clear-then-addAll setters and toString rely on that.
        this.inputRequestPojos = new ValueHolder(new ArrayList());
        this.marketPrices = new ValueHolder(new ArrayList());
        this.toOrganizations = new ValueHolder(new ArrayList());
        // Single-valued holders start empty, so their getters return null until a value is set.
        this.request = new ValueHolder();
        this.legalEntity = new ValueHolder();
        // Unlike the transient flags, allocation is an ordinary field, so resetTransients leaves
        // it unchanged.
        this.allocation = false;
    }

    /**
     * @see com.galtaren.persistence.EntityC#resetTransients()
     */
    @Override
    public void resetTransients() {
        // The parent resets its own transient state first. Only this class's transient fields are
        // cleared after it.
        super.resetTransients();
        // Nulling the wrapper makes the next getToOrganizations call build a new one over the
        // current holder value, so it never wraps a stale collection.
        this.oToOrganizations = null;
        this.expiration = null;
        // SEF, broadcast and blockTrade are transient, so they fall back to false here and must be
        // set again after each reset.
        this.SEF = false;
        this.broadcast = false;
        this.blockTrade = false;
    }

    /**
     * @return the portfolioID
     */
    public String getPortfolioID() {
        return portfolioID;
    }

    /**
     * @param portfolioID the portfolioID to set
     */
    public void setPortfolioID(String portfolioID) {
        this.portfolioID = portfolioID;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param aName the name to set
     */
    public void setName(String aName) {
        this.name = aName;
    }

    /**
     * @return the state
     */
    public int getState() {
        return state;
    }

    /**
     * @param aState the state to set
     */
    public void setState(int aState) {
        this.state = aState;
    }

    /**
     * @return the executionNettingPlan
     */
    public int getExecutionNettingPlan() {
        return executionNettingPlan;
    }

    /**
     * @param nettingPlan the executionNettingPlan to set
     */
    public void setExecutionNettingPlan(int nettingPlan) {
        this.executionNettingPlan = nettingPlan;
    }

    /**
     * @return the user
     */
    public User getUser() {
        return (User) this.user.getValue();
    }

    /**
     * @param aUser the user to set
     */
    public void setUser(User aUser) {
        this.user.setValue(aUser);
    }

    /**
     * @return the organization
     */
    public Organization getOrganization() {
        return (Organization) this.organization.getValue();
    }

    /**
     * @param org the organization to set
     */
    public void setOrganization(Organization org) {
        this.organization.setValue(org);
    }

    /**
     * @return the creditCounterparty
     */
    public Organization getCreditCounterparty() {
        return (Organization) this.creditCounterparty.getValue();
    }

    /**
     * @param cc the creditCounterparty to set
     */
    public void setCreditCounterparty(Organization cc) {
        this.creditCounterparty.setValue(cc);
    }

    /**
     * @return the reportingCcy
     */
    public Currency getReportingCcy() {
        return (Currency) this.reportingCcy.getValue();
    }

    /**
     * @param ccy the reportingCcy to set
     */
    public void setReportingCcy(Currency ccy) {
        this.reportingCcy.setValue(ccy);
    }

    /**
     * @return the fxRateConv
     */
    public FXRateConvention getFxRateConv() {
        return (FXRateConvention) this.fxRateConv.getValue();
    }

    /**
     * Sets the fxRateConv instance variable
     * 
     * @param conv The fxRateConv to set
     */
    public void setFxRateConv(FXRateConvention conv) {
        this.fxRateConv.setValue(conv);
    }

    /**
     * @return Returns the inputRequestPojos.
     */
    public Collection<NettingTradeRequest> getInputRequestPojos() {
        return (Collection) this.inputRequestPojos.getValue();
    }

    /**
     * Sets the inputRequestPojos instance variable
     * 
     * @param inputNettingTradeRequests The inputRequestPojos to set
     */
    public void setInputRequestPojos(Collection<NettingTradeRequest> inputNettingTradeRequests) {

        // The existing collection is emptied and refilled, never replaced, so the holder keeps the
        // same list instance. Passing null leaves it empty.
        getInputRequestPojos().clear();
        if (inputNettingTradeRequests != null) {
            // If the argument is the same collection this getter returns, the clear above has
            // already emptied it, and nothing is added back.
            getInputRequestPojos().addAll(inputNettingTradeRequests);
        }

    }

    /**
     * Returns the bid and ask rates for currencypairs at various tiers.
     * 
     * @return The bid and ask rates for currencypairs at various tiers.
     */
    public Collection<MarketSpotPrice> getMarketPrices() {
        return (Collection) this.marketPrices.getValue();
    }

    /**
     * Set the bid and ask rates for currencypairs at various tiers.
     * 
     * @param mktSpotPrices The bid and ask rates for currencypairs at various tiers. It is also part of portfolio
     *        contract and represents by {@link MarketSpotPrice}.
     */
    public void setMarketPrices(Collection<MarketSpotPrice> mktSpotPrices) {
        // The same clear-then-fill rule applies: null gives an empty price list, and the holder's
        // list instance is kept.
        getMarketPrices().clear();
        if (mktSpotPrices != null) {
            getMarketPrices().addAll(mktSpotPrices);
        }
    }

    /**
     * @see com.galtaren.persistence.Entity#toString()
     */
    public String toString() {
        // This is only the builder's starting capacity; longer output grows the builder as needed.
        int hc = 200;
        StringBuilder sb = new StringBuilder(hc);
        sb.append("NettingPortfolioC");
        sb.append("[name=").append(this.name);
        // This is the only entry that goes through a getter, so it prints the request list itself.
        // The other holder-backed fields are appended as the holder objects.
        sb.append(", NTRS=").append(getInputRequestPojos());
        sb.append(", state=").append(this.state);
        sb.append(", executionNettingPlan=").append(this.executionNettingPlan);
        sb.append(", user=").append(this.user);
        sb.append(", org=").append(this.organization);
        sb.append(", cc=").append(this.creditCounterparty);
        sb.append(", reportingCcy=").append(this.reportingCcy);
        sb.append(", fxRateConv=").append(this.fxRateConv);
        sb.append(", portfolioID='").append(this.portfolioID);
        sb.append("', toOrganization='").append(this.toOrganizations);
        sb.append("', allocation='").append(this.allocation);
        sb.append("', counterparty='").append(this.legalEntity);
        sb.append(']');
        return sb.toString();
    }

    /**
     * This method will add clOrderId to the existing ones with a comma separator.
     * @param clOrderId string
     */
    public synchronized void addClOrderId(String clOrderId) {
        if (this.clOrderIds != null) {
            // Ids are joined with a comma and no space and no duplicate check. Adding "A" and then
            // "B" gives "A,B". An id that itself contains a comma cannot be split back out.
            this.clOrderIds = this.clOrderIds + ',' + clOrderId;
        } else {
            // The first id becomes the whole value. An empty string is kept as is, so adding ""
            // and then "B" gives ",B".
            this.clOrderIds = clOrderId;
        }
    }

    /**
     * @return clOrderIds
     */
    public String getClOrderIds() {
        return clOrderIds;
    }

    /**
     * @param clOrderIds the clOrderIds to set
     */
    public void setClOrderIds(String clOrderIds) {
        this.clOrderIds = clOrderIds;
    }

    /**
     * This method will add the clOrderId for trueup to the existing ones with a comma separator.
     * @param clOrderId the trueup clOrderId
     */
    public synchronized void addTrueupClOrderId(String clOrderId) {
        if (this.trueupClOrderIds != null) {
            // This follows the same comma-joining rule as addClOrderId. The method is synchronized
            // so two concurrent adds both land in the string.
            this.trueupClOrderIds = this.trueupClOrderIds + ',' + clOrderId;
        } else {
            this.trueupClOrderIds = clOrderId;
        }
    }

    /**
     * @return trueupClOrderIds
     */
    public String getTrueupClOrderIds() {
        return trueupClOrderIds;
    }

    /**
     * @param clOrderIds the trueupClOrderIds to set
     */
    public void setTrueupClOrderIds(String clOrderIds) {
        this.trueupClOrderIds = clOrderIds;
    }

    /**
     * This method will add clOrderId for xtrueup revenue to the existing ones with a comma separator.
     * @param clOrderId
     */
    public synchronized void addXTrueupClOrderId(String clOrderId) {
        if (this.xTrueupClOrderIds != null) {
            // This follows the same comma-joining rule. The plain setter is not synchronized, so a
            // set running during an add can be overwritten.
            this.xTrueupClOrderIds = this.xTrueupClOrderIds + ',' + clOrderId;
        } else {
            this.xTrueupClOrderIds = clOrderId;
        }
    }

    /**
     * @return Xtrueup ClOrderIds
     */
    public String getXTrueupClOrderIds() {
        return xTrueupClOrderIds;
    }

    /**
     * @param clOrderIds for fxrevenue XTrueUp
     */
    public void setXTrueupClOrderIds(String clOrderIds) {
        this.xTrueupClOrderIds = clOrderIds;
    }

    /**
     * @return fSRRequestIds
     */
    public String getFSRRequestIds() {
        return fSRRequestIds;
    }

    /**
     * This method will add the FSR requestId to the existing ones with a comma separator.
     * @param requestId the FSR requestId
     */
    public synchronized void addFSRRequestId(String requestId) {
        // FSR request ids use the same comma-joined form as the clOrderId lists. A null or empty
        // first id is stored unchanged.
        if (this.fSRRequestIds != null) {
            this.fSRRequestIds = this.fSRRequestIds + ',' + requestId;
        } else {
            this.fSRRequestIds = requestId;
        }
        
    }

    /**
     * @param requestIds the fSRRequestIds to set
     */
    public void setFSRRequestIds(String requestIds) {
        this.fSRRequestIds = requestIds;
    }

    /**
     * @return the externalRequestId
     */
    public String getExternalRequestId() {
        return externalRequestId;
    }

    /**
     * @param externalRequestId the externalRequestId to set
     */
    public void setExternalRequestId(String externalRequestId) {
        this.externalRequestId = externalRequestId;
    }
    
    /**
     * @return the to organizations of this portfolio
     */
    public Collection<Organization> getToOrganizations() {
        // The wrapper is built lazily over the holder's list and cached until resetTransients. The
        // false argument is passed to OwnedEntityCollectionC as given.
        if (oToOrganizations == null) {
            oToOrganizations = new OwnedEntityCollectionC(this, (Collection) toOrganizations.getValue(), false);
        }
        return oToOrganizations;
    }

    /**
     * @param orgs Set of to organization of this portfolio.
     */
    public void setToOrganizations(Collection<Organization> orgs) {
        // Clearing and refilling through the wrapper keeps the same list in the holder, and null
        // leaves the list empty.
        getToOrganizations().clear();
        if (orgs != null) {
            getToOrganizations().addAll(orgs);
        }
    }

    /**
     * Adds an organization to the list of unique to organizations list.
     * 
     * @param org The organization to be added to the toOrganization list against this portfolio.
     */
    public void addToOrganizations(Organization org) {
        // Null organisations are skipped. Whether duplicates are rejected depends on the
        // OwnedEntityCollectionC wrapper, not on this method.
        if (org != null) {
            getToOrganizations().add(org);
        }
    }

    /**
     * Returns the netted request associated with this portfolio.
     * 
     * @return netted request associated with this portfolio.
     */
    public Request getNetRequest() {
        return (Request) this.request.getValue();
    }

    /**
     * Associates the netted request with this portfolio.
     * 
     * @param request The netted request associated with this portfolio.
     */
    public void setNetRequest(Request request) {
        this.request.setValue(request);
    }

    /**
     * Set the expiration for this portfolio.
     * 
     * @param expiration The expiration for this portfolio.
     */
    public void setExpiration(Expiration expiration) {
        // Expiration is transient, so resetTransients sets it back to null.
        this.expiration = expiration;
    }

    /**
     * Returns the expiration for this portfolio.
     * 
     * @return The expiration for this portfolio.
     */
    public Expiration getExpiration() {
        return expiration;
    }

    /**
     * Returns the trade date for transactions for this portfolio.
     * 
     * @return The trade date for transactions for this portfolio.
     */
    public IdcDate getTradeDate() {
        return tradeDate;
    }

    /**
     * Set the trade date for the transactions for this portfolio.
     * 
     * @param tradeDate The trade date for the transactions for this portfolio.
     */
    public void setTradeDate(IdcDate tradeDate) {
        this.tradeDate = tradeDate;
    }

    /**
     * Returns boolean whether allocation is shipped in this portfolio.
     * @return true if allocation shipped as part of this portfolio, false otherwise.
     */
    public boolean isAllocation() {
        return allocation;
    }

    /**
     * Sets boolean whether allocation is shipped in this portfolio.
     * @param isAllocation set true if allocation shipped as part of this portfolio, false otherwise.
     */
    public void setAllocation(boolean isAllocation) {
        this.allocation = isAllocation;
    }

    /**
     * Returns the counterparty associated to this portfolio against transactions are to be processed.
     * 
     * @return The counterparty associated to this portfolio against transactions are to be processed.
     */
    public Counterparty getLegalEntity() {
        return (Counterparty) this.legalEntity.getValue();
    }

    /**
     * Sets the counterparty associated to this portfolio for which transactions are to be processed.
     * 
     * @param counterparty The counterparty that represents the legal entity associated with this portfolio.
     */
    public void setLegalEntity(Counterparty counterparty) {
        this.legalEntity.setValue(counterparty);
    }

    /**
     * @return the sEF
     */
    public boolean isSEF() {
        return SEF;
    }

    /**
     * @param sEF the sEF to set
     */
    public void setSEF(boolean sEF) {
        // This assigns the field directly; the capitalised field name SEF differs from the
        // parameter name.
        SEF = sEF;
    }

    /**
     * @return the broadcast
     */
    public boolean isBroadcast() {
        return broadcast;
    }

    /**
     * @param broadcast the broadcast to set
     */
    public void setBroadcast(boolean broadcast) {
        this.broadcast = broadcast;
    }

    /**
     * @return the blockTrade
     */
    public boolean isBlockTrade() {
        return blockTrade;
    }

    /**
     * @param blockTrade the blockTrade to set
     */
    public void setBlockTrade(boolean blockTrade) {
        this.blockTrade = blockTrade;
    }
}
