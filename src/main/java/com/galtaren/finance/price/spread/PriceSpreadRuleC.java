package com.galtaren.finance.price.spread;

import com.galtaren.finance.price.Price;
import com.galtaren.rule.Rule;
import com.galtaren.rule.RuleC;
import com.galtaren.rule.RuleExecutionException;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Rule to provide price spread behavior.  The subject must be a price, to which a price spread is added.
 */
public class PriceSpreadRuleC extends RuleC implements PriceSpreadRule {

    private ValueHolderInterface priceSpread;

    /**
     * Creates a new price spread rule.
     */
    public PriceSpreadRuleC () {
        super();
        priceSpread = new ValueHolder();
    }

    /**
     * @return the price spread
     */    
    public PriceSpread getPriceSpread() {
        return (PriceSpread)priceSpread.getValue();
    }
    
    /**
     * Sets the price spread to apply to the subject.
     * 
     * @param priceSpread the price spread to add to the subject
     */
    public void setPriceSpread (PriceSpread priceSpread) {
        this.priceSpread.setValue(priceSpread);
    }

    /**
     * Non-price subjects, or a rule with no spread, are passed to children unchanged.
     */
    public void execute(Object subject) throws RuleExecutionException {
        if (subject instanceof Price && getPriceSpread() != null) {
            Price p = (Price)subject;
            // Adds the spread's price to the subject in place, before child rules run, so children
            // see the adjusted price.
            p.add(getPriceSpread().getPrice());
        }
        // continue with execution of children
        super.execute(subject);
    }

    /**
     * Routes child spread rules to the typed overload so subclasses can override spread-rule
     * handling alone.
     */
    protected void executeChildRule(Rule rule, Object subject) throws RuleExecutionException {
        if (rule instanceof PriceSpreadRule) {
            executeChildRule((PriceSpreadRule)rule, subject);
        }
        else {
            super.executeChildRule(rule, subject);
        }
    }
    protected void executeChildRule(PriceSpreadRule rule, Object subject) throws RuleExecutionException {
        super.executeChildRule(rule, subject);
    }
    
}
