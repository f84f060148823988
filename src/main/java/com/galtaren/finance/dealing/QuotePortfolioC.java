package com.galtaren.finance.dealing;

import com.galtaren.finance.portfolio.PortfolioC;
import com.galtaren.workgroup.WorkGroup;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Description: A default implementation of a quote portfolio.
 **/
public class QuotePortfolioC extends PortfolioC implements QuotePortfolio
{
    /**
     * A portfolio that belongs to a work group.
     */
    private ValueHolderInterface workGroup;


    /**
     * Constructor.
     */
    public QuotePortfolioC()
    {
        super();
        // The holder starts empty, so getWorkGroup returns null until a work group is set.
        workGroup = new ValueHolder();
    }

    /**
     * This returns the WorkGroup this quote portfolio belongs to
     */
    public WorkGroup getWorkGroup()
    {
        // The cast assumes the holder only ever receives a WorkGroup, which setWorkGroup ensures.
        return (WorkGroup) workGroup.getValue();
    }

    /**
     * This sets a workgroup to this quote portfolio.
     */
    public void setWorkGroup(WorkGroup aWorkGroup)
    {
        workGroup.setValue(aWorkGroup);
    }


}
