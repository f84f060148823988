package com.galtaren.finance.creditLimit.configuration;

import com.galtaren.util.Factory;

/**
 * Provides the mechanism for creating subclasses of <CODE>CreditConfigurationFactory</CODE>. This
 * allows the CreditConfigurationFactory subtype to be changed throughout the system by simply 
 * changing the factory subtype that is created and returned.
 */
public class CreditConfigurationFactory extends Factory
{
	/**
	 * The current instance 
	 */
    protected static CreditConfigurationFactory current = new CreditConfigurationFactory();

    /**
     * CreditConfigurationMBean subtype instance
     */	
    protected CreditConfigurationMBean creditConfigMBean = null;

    /**
     * Protected constructor; this is a singleton-style class
     * and therefore has no public constructor.
     */
    protected CreditConfigurationFactory()
    {
    }

	/**
	 * Returns a new instance of CreditConfigurationMBean
	 * @return Return CreditConfigurationMBean instance
	 */
    protected CreditConfigurationMBean _newCreditConfigurationMBean()
    {
    	// Calls loadProperties directly rather than initialize, so the superclass initialize step
    	// is not run on this path.
    	CreditConfiguration config = new CreditConfiguration();
    	config.loadProperties();
    	return config;
    }

    /**
	 * Returns a new instance of CreditConfigurationMBean
	 * @return Return CreditConfigurationMBean instance
     */
    protected static CreditConfigurationMBean newCreditConfigurationMBean()
    {
        // Goes through current, so replacing current with a subclass changes which MBean type the
        // whole system gets.
        return current._newCreditConfigurationMBean();
    }

    /**
     * Returns the cached CreditConfigurationMBean instance, creating it on first use
     * @return Return CreditConfigurationMBean instance
     */
    protected CreditConfigurationMBean _getCreditConfigurationMBean()
    {
        // Lazy creation with no synchronization. Concurrent first calls can each build a separate
        // instance, and the last assignment wins.
        if ( creditConfigMBean == null)
        	creditConfigMBean = newCreditConfigurationMBean();

        return creditConfigMBean;
    }

    /**
     * Returns the cached CreditConfigurationMBean instance, creating it on first use
     * @return Return CreditConfigurationMBean instance
     */
    public static CreditConfigurationMBean getCreditConfigurationMBean()
    {
        return current._getCreditConfigurationMBean();
    }
}
