package com.galtaren.is.common.mbean;

import com.galtaren.is.common.util.QuoteConventionUtilC;
import com.galtaren.system.configuration.IdcMBeanC;

/**
 * MBean is used to get and set the properties for Default Quote Convention Property.
 */
public class QuoteConventionMBeanC extends IdcMBeanC implements QuoteConventionMBean {
    private String defaultQuoteConvention;

    public static QuoteConventionMBean getInstance() {
        return instance;
    }

    private QuoteConventionMBeanC() {
        super(QuoteConventionMBean.MBEAN_NAME);
    }


    /**
     * Built eagerly during class initialization, so the property is loaded before any caller can
     * obtain the instance.
     */
    public static QuoteConventionMBean instance = createInstanceAndLoadProperties();

    /**
     * loadProperties: read an initial properties
     */
    private void loadProperties() {
        // Falls back to "STDQOTCNV" when the property is not configured.
        defaultQuoteConvention = getStringProperty(IDC_IS_DEFAULT_QUOTE_CONVENTION, "STDQOTCNV");
    }

    public String getDefaultQuoteConvention() {
        return defaultQuoteConvention;
    }

    private static QuoteConventionMBeanC createInstanceAndLoadProperties() {
        QuoteConventionMBeanC quoteConventionMBean = new QuoteConventionMBeanC();
        quoteConventionMBean.loadProperties();
        return quoteConventionMBean;
    }

    public void initialize() {
        super.initialize();
        // Reloads after the base initialization so the cached field reflects the current property
        // values.
        loadProperties();
    }

    /**
     * Sets the property and, when the default quote convention changes, refreshes the cached conventions of the
     * organizations that used the old value.
     *
     * @param key
     * @param value
     * @param scope
     * @param oldValue
     */
    public void setProperty(final String key, final String value, final int scope, final String oldValue) {
        try {
            super.setProperty(key, value, scope, oldValue);
            if (key.equals(QuoteConventionMBean.IDC_IS_DEFAULT_QUOTE_CONVENTION)) {

                log.info("QCM.setProperty : default quote convention property change." + "key=" + key + ",newValue="
                        + value + ",oldValue=" + oldValue);

                // Passes the old value so only organizations cached with the previous default
                // convention are recomputed; this runs after the base setProperty, so the refresh
                // sees the new default.
                QuoteConventionUtilC.getInstance().handleChangeInQuoteConvention(oldValue);
            }
        } catch (Exception e) {
            log.error("QCM.setProperty : error while setting the property " + key + " to " + value + " scope" + scope,
                    e);
        }
    }
}
