package com.galtaren.finance.creditLimit;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;

/**
 * A vehicle for returning the credit provider LegalEntity and the TradingParty relationship.
 *
 */
public class CreditRelationship {

    private LegalEntity creditProviderLe;

    private TradingParty creditCounterparty;

    // self-populating
    private String displayKey = null;

    // The following are transient, initTransients must be called after the
    // CreditRelationship is created or changed.
    private CounterpartyCreditLimitRule activeCclr;
    private CounterpartyCreditLimitRule orgCclr;
    private CounterpartyCreditLimitRule tpCclr;

    /**
     * Construct the relationship between the Credit providing LegalEntity and the TradingParty.
     * @param creditProviderLe
     * @param creditCounterparty
     */
    public CreditRelationship(LegalEntity creditProviderLe, TradingParty creditCounterparty) {
        this.creditProviderLe = creditProviderLe;
        this.creditCounterparty = creditCounterparty;
    }

    /**
     * @return Returns the creditProviderLe.
     */
    public LegalEntity getCreditProviderLe() {
        return this.creditProviderLe;
    }

    /**
     * @return Returns the creditCounterparty.
     */
    public TradingParty getCreditCounterparty() {
        return this.creditCounterparty;
    }

    /**
     * This overloads equals instead of overriding Object.equals, and hashCode is unchanged, so
     * hash collections do not see two relationships as equal. It throws when either side's fields
     * are null.
     */
    public boolean equals(CreditRelationship relation) {
        return this.creditProviderLe.isSameAs(relation.getCreditProviderLe()) &&
            this.creditCounterparty.isSameAs(relation.getCreditCounterparty());
    }

    public CounterpartyCreditLimitRule getActiveCptyRule() {
        return this.activeCclr;
    }

    public CounterpartyCreditLimitRule getOrgLevelCptyRule() {
        return this.orgCclr;
    }

    public CounterpartyCreditLimitRule getTradingPartyLevelCptyRule() {
        return this.tpCclr;
    }

    /**
     * Built on first call and cached; the two fields it uses never change after construction, so
     * the cached value stays correct. Example: "ORGA -> ORGB".
     */
    public String getDisplayKey() {
        if (this.displayKey == null) {
            this.displayKey = new StringBuilder(128)
                .append(this.creditProviderLe.getOrganization().getShortName()).append(" -> ")
                .append(this.creditCounterparty.getLegalEntityOrganization().getShortName())
                .toString();
        }
        return this.displayKey;
    }

    /**
     * Call this after changing/creating a new CreditRelationship.
     */
    public void initTransients() {
        // All three rules stay null until this runs, and they are not refreshed on their own when
        // the underlying rules change.
        this.activeCclr =
            CreditUtilC.getActiveCounterpartyCreditLimitRuleForTradingParty(
                this.creditProviderLe.getOrganization(), this.creditCounterparty, false);

        this.orgCclr =
            CreditUtilC.getOrgLevelCounterpartyCreditLimitRule(
                this.creditProviderLe.getOrganization(), this.creditCounterparty);

        this.tpCclr =
            CreditUtilC.getTradingPartyLevelCounterpartyCreditLimitRule(
                this.creditProviderLe.getOrganization(), this.creditCounterparty);
    }

    @Override
    public String toString() {
        return getDisplayKey();
    }
}
