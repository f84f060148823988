package com.galtaren.jmsx;

import com.galtaren.system.configuration.IdcMBean;

/**
 * The JMS configuration properties (see JMSPropertiesMBeanC).
 */
public interface JMSPropertiesMBean extends IdcMBean {

    String getDefaultBrokerName();

    String getDefaultTopicSeperator();

    String getDefaultTopicWildCard();

    int getMonitorInteval();

    String getSystemProperties();

    String getProviderURL();

    String getInitialContextFactory();

    /**
     * The class returned may not extend JMSMBeanC; JMSMBeanC.getInstance then uses the database
     * class.
     */
    Class getJMSMBeanClass();

    String getGlobalBrokerPrefix();

    String getExternalBrokerPrefix();

    int getAdditionalGlobalBrokerStartSequence();

    int getJMSTopicConnectionPoolMaximum();

    int getJMSQueueConnectionPoolMaximum();
}
