package com.galtaren.finance.dealing;

import com.galtaren.finance.portfolio.Portfolio;
import com.galtaren.workgroup.WorkGroup;

/**
 * Description: A portfolio that belongs to
 * a work group.
 */
public interface QuotePortfolio extends Portfolio
{
    /**
     * This returns the WorkGroup this quote portfolio belongs to .
     */
    WorkGroup getWorkGroup();

    /**
     * This sets a workgroup to this quote portfolio.
     */
    void setWorkGroup(WorkGroup workgroup);


}
