/*
 * Applies price spreads to a tree of dealing price elements. execute first resolves a target
 * element from the subject: the subject itself, a DealingPrice's element, or a priceElement bean
 * property. It copies the rule's spread price into that element and clears its children. When only
 * a dealing price is found, it instead creates a root element from this rule's template. Either
 * way, the superclass's execute then runs. executeChildRule finds or creates a child element for
 * each child rule and passes that element, not the original subject, to the superclass.
 */
package com.galtaren.finance.dealing;

import com.galtaren.exception.IdcException;
import com.galtaren.finance.price.Price;
import com.galtaren.finance.price.spread.PriceSpread;
import com.galtaren.finance.price.spread.PriceSpreadRule;
import com.galtaren.finance.price.spread.PriceSpreadRuleC;
import com.galtaren.persistence.EntityFactory;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.rule.RuleExecutionException;

import org.apache.commons.beanutils.PropertyUtils;
import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * The DealingPriceSpreadRule implementation.
 */
public class DealingPriceSpreadRuleC extends PriceSpreadRuleC implements DealingPriceSpreadRule {

    /**
     * @see com.galtaren.finance.dealing.DealingPriceSpreadRule#getDealingPriceElement()
     */
    public DealingPriceElement getDealingPriceElement() {
        // The holder is created with the field, so this returns null rather than failing when no
        // template is set.
        return ((DealingPriceElement) dealingPriceElement.getValue());
    }

    /**
     * @see com.galtaren.finance.dealing.DealingPriceSpreadRule#setDealingPriceElement(com.galtaren.finance.dealing.DealingPriceElement)
     */
    public void setDealingPriceElement(DealingPriceElement dpe) {
        dealingPriceElement.setValue(dpe);
    }

    // --- Attributes --- //

    private ValueHolderInterface dealingPriceElement = new ValueHolder();

    // --- Execution --- //

    /**
     * Returns the value to which the rule applies price spreads, based on the subject.
     * 
     * @return The value to use.
     */
    protected DealingPriceElement getDealingPriceElement(Object subject) throws RuleExecutionException {
        DealingPriceElement dpe;

        // The subject is checked in order: itself, then a DealingPrice's element, then a
        // priceElement property read by reflection. Any failure of that read yields null.
        if (subject instanceof DealingPriceElement) {
            dpe = (DealingPriceElement) subject;
        } else if (subject instanceof DealingPrice) {
            dpe = ((DealingPrice) subject).getPriceElement();
        } else {
            try {
                dpe = (DealingPriceElement) PropertyUtils.getProperty(subject, "priceElement");
            } catch (Exception e) {
                return null;
            }
        }

        return dpe;
    }

    /**
     * Returns the dealing price.
     *
     * @param subject the subject of the rule execution.
     * @return the dealing price.
     * @throws com.galtaren.rule.RuleExecutionException
     *          in case of dealing price cant be extracted.
     */
    protected DealingPrice getDealingPrice(Object subject) throws RuleExecutionException {
        DealingPrice dp;

        // When the subject has no readable dealingPrice property, this returns null.
        if (subject instanceof DealingPrice) {
            dp = (DealingPrice) subject;
        } else {
            try {
                dp = (DealingPrice) PropertyUtils.getProperty(subject, "dealingPrice");
            } catch (Exception e) {
                return null;
            }
        }

        return dp;
    }


    /**
     * @see com.galtaren.finance.price.spread.PriceSpreadRule#execute(java.lang.Object)
     */
    public void execute(Object subject) throws RuleExecutionException {
        // The dealing price is looked up only when no element was found, so a subject that
        // resolves to an element never takes the creation branch.
        DealingPriceElement dpe = getDealingPriceElement(subject);
        DealingPrice dp = null;
        if (dpe == null) {
            dp = getDealingPrice(subject);
        }

        if ((dpe == null) && (dp == null)) {
            log.error("No valid dealing price element or dealing price found.");
            // When neither is found, the error is logged and thrown, and the superclass's execute
            // does not run.
            throw new RuleExecutionException(new IdcException("No valid dealing price element or dealing price found"), this, subject);
        } else if ((dpe != null) && (getPriceSpread() != null)) {
            // Copy spread to dealing price element.
            try {
                // The spread's price is cloned into the element, a sort order of 0 takes the
                // rule's sort order, and existing children are cleared. When the rule has no
                // spread, the element is left untouched.
                dpe.setPrice((Price) getPriceSpread().getPrice().clone());

                if (dpe.getSortOrder() == 0) {
                    dpe.setSortOrder(getSortOrder());
                }

                dpe.getPriceElements().clear();
            } catch (Exception e) {
                throw new RuleExecutionException(e, this, subject);
            }
        } else if ((dp != null) && (getDealingPriceElement() != null)) {
            // We got a dealing price but no dealing price element.  Set it up.
            try {
                // A new entity is built from this rule's template element in a new persistence
                // session and attached to the dealing price. Without a template, nothing is
                // created and super still runs.
                dpe = (DealingPriceElement) EntityFactory.newEntity(PersistenceFactory.newSession(), getDealingPriceElement(), false);
                dp.setPriceElement(dpe);
            } catch (Exception e) {
                throw new RuleExecutionException(e, this, subject);
            }
        }

        // This runs on every path except the error case, including when nothing was copied or
        // created.
        super.execute(subject);
    }

    /**
     * @see com.galtaren.finance.price.spread.PriceSpreadRuleC#executeChildRule(com.galtaren.finance.price.spread.PriceSpreadRule, Object)
     */
    protected void executeChildRule(PriceSpreadRule rule, Object subject) throws RuleExecutionException {
        // The subject must resolve to an element, because dpe is dereferenced on every path below.
        DealingPriceElement dpe = getDealingPriceElement(subject);
        DealingPriceElement newDpe = null;
        PriceSpread priceSpread = rule.getPriceSpread();

        if (rule instanceof DealingPriceSpreadRule) {
            DealingPriceSpreadRule dpeRule = (DealingPriceSpreadRule) rule;

            // A child rule that has its own template always gets a fresh element added under dpe;
            // an existing child is never reused in that case.
            if (dpeRule.getDealingPriceElement() != null) {
                try {
                    newDpe = (DealingPriceElement) EntityFactory.newEntity(PersistenceFactory.newSession(), dpeRule.getDealingPriceElement(), false);
                    dpe.addPriceElement(newDpe);
                } catch (Exception e) {
                    throw new RuleExecutionException(e, this, subject);
                }
            }
        }

        // An existing child is reused by name: the spread's classification short name when
        // present, otherwise the rule name.
        if (newDpe == null) {
            if ((priceSpread != null) && (priceSpread.getClassification() != null)) {
                newDpe = dpe.getPriceElement(priceSpread.getClassification().getShortName());
            } else {
                newDpe = dpe.getPriceElement(rule.getName());
            }

            if (newDpe == null) {
                try {
                    // Reflective no-argument construction creates an element of dpe's own class;
                    // any failure becomes a RuleExecutionException.
                    newDpe = (DealingPriceElement) dpe.getClass().newInstance();
                } catch (Exception e) {
                    throw new RuleExecutionException(e, this, subject);
                }

                if ((priceSpread != null) && (priceSpread.getClassification() != null)) {
                    newDpe.setName(priceSpread.getClassification().getShortName());
                } else {
                    newDpe.setName(rule.getName());
                }

                dpe.addPriceElement(newDpe);
            }
        }

        if (newDpe != null) {
            // The child rule is handed newDpe as its subject instead of the parent's subject.
            super.executeChildRule(rule, newDpe);
        }
    }

}
