package com.galtaren.finance.rule;

import com.galtaren.finance.trade.Tenor;
import com.galtaren.rule.MagnitudeConditionC;

/**
 * Rule that compares a tenor as specified by a path from the object being
 * evaluated.
 * 
 */
public class TenorConditionC extends MagnitudeConditionC implements TenorCondition
{
    /**
     * Lower bound tenor.
     */
    private Tenor tenor1;
    /**
     * Upper bound tenor. May be null.
     */
    private Tenor tenor2;
    
    /**
     * Construct a TenorCondition
     */
    public TenorConditionC()
    {
        super();
    }

    /**
     * @return Get the lower boud tenor. May be null.
     */
    public Tenor getTenor1()
    {
        return tenor1;
    }
    /**
     * @param dr The lower bound tenor. May be null.
     */
    public void setTenor1(Tenor dr)
    {
        this.tenor1 = dr;
    }

    /**
     * @return Get the upper bound tenor. May be null.
     */
    public Tenor getTenor2()
    {
        return tenor2;
    }
    
    /**
     * @param dr The upper bound tenor. May be null.
     */
    public void setTenor2(Tenor dr)
    {
        this.tenor2 = dr;
    }
    
    /**
     * Sets the lower bound tenor from the tenor named 'tn'
     * 
     * @param tn
     */ 
    public void setTenor1(String tn){
    	// Builds a new Tenor from its name; replaces any tenor set earlier.
    	this.tenor1 = new Tenor(tn);
    }
    
    /**
     * Sets the upper bound tenor from the tenor named 'tn'
     * 
     * @param tn
     */ 
    public void setTenor2(String tn){
    	this.tenor2 = new Tenor(tn);
    }
    
    /**
     * @return true if the subject's tenor lies within the bounds, false if not
     *              
     */
    protected boolean isPropertyMatch(Object subject)
    {
        // The resolved property must be a Tenor or null; any other type throws ClassCastException.
        Tenor dp = (Tenor)getObjectProperty(subject);
        if (dp == null)
        {
            // A subject with no tenor never matches, whatever the bounds.
            return false;
        }
        return compare(dp, getTenor1(), getTenor2());
    }
    
    /**
     * Tenor conditions are ordered by their lower bound tenor.
     *              
     */
    protected int conditionCompareTo(Object condition)
    {
        if (!(condition instanceof TenorCondition))
        {
            return super.conditionCompareTo(condition);
        }
        // Both conditions need a non-null lower bound here, otherwise this throws
        // NullPointerException.
        return getTenor1().compareTo(((TenorCondition)condition).getTenor1());
    }
    
    /**
     * Resets the transients of this condition and of both bound tenors.
     *              
     */
    public void resetTransients()
    {
        super.resetTransients();
        // Either bound may be null, so each is reset only when present.
        if (tenor1 != null)
        {
            tenor1.resetTransients();
        }
        if (tenor2 != null)
        {
            tenor2.resetTransients();
        }
    }

}
