/*
 * Decides whether a rule subject matches by taking one property from it and comparing that
 * property with a configured counterparty or, if none is set, a configured organization. The
 * setters fill the two targets and the exact flag, and isPropertyMatch reads all three on every
 * call, so they should be set before the condition is evaluated.
 */
package com.galtaren.finance.counterparty.rule;

import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.rule.PropertyConditionC;
import com.galtaren.user.Organization;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class CounterpartyRuleConditionC extends PropertyConditionC implements CounterpartyRuleCondition {

    /**
     * Both references sit in value holders, which the persistence layer can fill lazily; the
     * getters unwrap them and the setters write through them.
     */
    private ValueHolderInterface counterparty;
    private ValueHolderInterface organization;
    private boolean exact = false;

    /**
     * The holders start empty, so both getters return null until a setter is called.
     */
    public CounterpartyRuleConditionC() {
        counterparty = new ValueHolder();
        organization = new ValueHolder();
    }
    /* (non-Javadoc)
     *
     * @see com.galtaren.finance.counterparty.rule.CounterpartyRuleCondition#getCounterparty()
     */
    public Counterparty getCounterparty() {
        return (Counterparty) counterparty.getValue();
    }

    /* (non-Javadoc)
     *
     * @see com.galtaren.finance.counterparty.rule.CounterpartyRuleCondition#setCounterparty(com.galtaren.finance.counterparty.Counterparty)
     */
    public void setCounterparty(Counterparty cpty) {
        counterparty.setValue(cpty);
    }

    /* (non-Javadoc)
     *
     * @see com.galtaren.finance.counterparty.rule.CounterpartyRuleCondition#getOrganization()
     */
    public Organization getOrganization() {
        return (Organization) organization.getValue();
    }

    /* (non-Javadoc)
     *
     * @see com.galtaren.finance.counterparty.rule.CounterpartyRuleCondition#setOrganization(com.galtaren.user.Organization)
     */
    public void setOrganization(Organization org) {
        this.organization.setValue(org);
    }

    /* (non-Javadoc)
     *
     * @see com.galtaren.finance.counterparty.rule.CounterpartyRuleCondition#isExact()
     */
    public boolean isExact() {
        return exact;
    }

    /* (non-Javadoc)
     *
     * @see com.galtaren.finance.counterparty.rule.CounterpartyRuleCondition#setExact(boolean)
     */
    public void setExact(boolean bool) {
        this.exact = bool;
    }

    /* (non-Javadoc)
     *
     * @see com.galtaren.rule.PropertyConditionC#isPropertyMatch(java.lang.Object)
     */
    protected boolean isPropertyMatch(Object subject) {
        Object prop = getObjectProperty(subject);

        // A set counterparty takes precedence: when both the counterparty and the organization are
        // set, the organization is never consulted.
        if (getCounterparty() != null) {
            Counterparty cpty = getCounterparty();
            if (prop instanceof Organization) {
                // organization subjects match on the counterparty's organization
                Organization org = (Organization) prop;
                return cpty.getOrganization().isSameAs(org);
            }
            // A direct identity match succeeds whether or not exact is set, and the organization
            // test above ignores the flag too.
            if (cpty.isSameAs(prop)) {
                return true;
            }
            if (prop instanceof TradingParty) {
                TradingParty tp = (TradingParty) prop;
                // With exact off, a condition on legal entity LE1 matches a subject whose trading
                // party TP1 belongs to LE1.
                return !isExact() && cpty.isSameAs(tp.getLegalEntity());
            }
            if (prop instanceof LegalEntity) {
                LegalEntity le = (LegalEntity) prop;
                // This is the reverse case: a condition on trading party TP1 matches a subject
                // whose legal entity LE1 lists TP1 among its trading parties.
                return !isExact() && le.getTradingParties().contains(cpty);
            }
        } else if (getOrganization() != null) {
            Organization org = getOrganization();
            if (prop instanceof Organization) {
                return org.isSameAs(prop);
            }
            // A null property fails here instead of reaching the cast and dereference below.
            if (prop == null) {
                return false;
            }
            // otherwise the property is a counterparty - just need org match.
            Counterparty cpty = (Counterparty) prop;
            // Any property that is neither null nor an organization is treated as a counterparty,
            // so a property of another type fails the cast.
            return cpty.getOrganization().isSameAs(org);
        }
        // This line is also reached when neither target is set, or when the property type matches
        // none of the counterparty cases.
        return false;
    }
}
