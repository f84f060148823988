/*
 * Models an organization by name, with an index, a rate convention name, optional role objects and
 * four per-organization collections. Each role (FI, prime, broker, provider, anonymous) is a
 * nullable reference whose matching isX method reports whether it is set, so one organization can
 * hold several roles at once. The constructor creates the collections with this organization as
 * owner. LegalEntity and Stream reach back through these public final fields to update defaults.
 */
package com.galtaren.model;

public class Organization extends BaseModel {

    public final String name;

    private int index;

    private String rateConventionName;

    /**
     * Role fields are package-visible and stay null until set; null means the organization lacks
     * that role.
     */
    FIOrg fiOrg;

    PrimeOrg primeOrg;

    BrokerOrg brokerOrg;

    ProviderOrg providerOrg;

    AnonymousOrg anonymousOrg;

    public final LegalEntityCollection legalEntityCollection;
    public final TradingPartyCollection tradingPartyCollection;
    public final StreamCollection streamCollection;
    public final UserCollection userCollection;

    /**
     * The collections receive this before construction finishes; the LegalEntityCollection and
     * StreamCollection constructors only store the reference.
     */
    public Organization(String name) {
        this.name = name;
        legalEntityCollection = new LegalEntityCollection(this);
        tradingPartyCollection = new TradingPartyCollection(this);
        userCollection = new UserCollection(this);
        streamCollection = new StreamCollection(this);
    }

    public FIOrg getFiOrg() {
        return fiOrg;
    }

    public boolean isFI() {
        return fiOrg != null;
    }

    public void setFiOrg(FIOrg fiOrg) {
        this.fiOrg = fiOrg;
    }

    public PrimeOrg getPrimeOrg() {
        return primeOrg;
    }

    public boolean isPrime() {
        return primeOrg != null;
    }

    public void setPrimeOrg(PrimeOrg primeOrg) {
        this.primeOrg = primeOrg;
    }

    public BrokerOrg getBrokerOrg() {
        return brokerOrg;
    }

    public void setBrokerOrg(BrokerOrg brokerOrg) {
        this.brokerOrg = brokerOrg;
    }

    public boolean isBroker() {
        return brokerOrg != null;
    }

    public ProviderOrg getProviderOrg() {
        return providerOrg;
    }

    public void setProviderOrg(ProviderOrg providerOrg) {
        this.providerOrg = providerOrg;
    }

    public boolean isProvider() {
        return providerOrg != null;
    }

    public boolean isAnonymous() {
        return anonymousOrg != null;
    }

    public AnonymousOrg getAnonymousOrg() {
        return anonymousOrg;
    }

    public void setAnonymousOrg(AnonymousOrg anonymousOrg) {
        this.anonymousOrg = anonymousOrg;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setRateConventionName(String rateConventionName) {
        this.rateConventionName = rateConventionName;
    }

    public String getRateConventionName() {
        return rateConventionName;
    }
}
