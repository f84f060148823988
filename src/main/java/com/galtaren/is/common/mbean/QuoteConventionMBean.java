package com.galtaren.is.common.mbean;

import com.galtaren.system.configuration.IdcMBean;

/**
 * MBean is used to get and set the properties for "Default quote convention" property.
 */
public interface QuoteConventionMBean extends IdcMBean {
    public static final String MBEAN_NAME = "com.galtaren.is.common.mbean.QuoteConventionMBean";

    /** MBean property for setting default Quote Convention */
    public static final String IDC_IS_DEFAULT_QUOTE_CONVENTION = "IDC.IS.DEFAULT.QUOTE.CONVENTION";

    /**
     * Returns the configured default convention short name, which is looked up as an
     * FXRateConvention by that name.
     */
    public String getDefaultQuoteConvention();
}
