/*
 * Checks that listed properties of the entity service configuration MBean are read from their
 * system properties, by passing the MBean, a property name and its system property key to the
 * inherited testProperty helper.
 */
package com.galtaren.persistence.test;

import com.galtaren.persistence.configuration.EntityServiceConfiguration;
import com.galtaren.persistence.configuration.EntityServiceConfigurationFactory;
import com.galtaren.test.MBeanTestCaseC;

/**
 * Tests the implementation of the EntityServiceConfiguration.  This test validates that the
 * parameter values are retrieved correctly from configuration (through the corresponding
 * system property).
 */
public class EntityServiceConfigurationMBeanTestC
  extends MBeanTestCaseC
{
  EntityServiceConfiguration entityServiceConfig = null;

  public EntityServiceConfigurationMBeanTestC(String aName)
  {
    super(aName);
    // The MBean is fetched once in the constructor, so testProperties works on that one object;
    // the cast throws ClassCastException if the factory returns anything that is not an
    // EntityServiceConfiguration.
    entityServiceConfig = (EntityServiceConfiguration)
      EntityServiceConfigurationFactory.getEntityServiceConfigurationMBean();
  }

  public void testProperties()
  {
    // Each call pairs a property name with its system property key; the last argument is handed to
    // testProperty as given.
    testProperty(entityServiceConfig, "databaseCommitEnabled",
      "IDC.ENTITY.SERVICE.DATABASE.COMMIT.ENABLED", 0);
    testProperty(entityServiceConfig, "JMSMessageSendEnabled",
      "IDC.ENTITY.SERVICE.JMS.MESSAGE.SEND.ENABLED", 0);
    testProperty(entityServiceConfig, "JMSMessageDestination",
      "IDC.ENTITY.SERVICE.JMS.MESSAGE.DESTINATION", 4);
    testProperty(entityServiceConfig, "JMSMessagePriority",
      "IDC.ENTITY.SERVICE.JMS.MESSAGE.PRIORITY", 1);
    testProperty(entityServiceConfig, "JMSMessageTimeToLive",
      "IDC.ENTITY.SERVICE.JMS.MESSAGE.TIMETOLIVE", 1);
    testProperty(entityServiceConfig, "JMSMessageDeliveryMode",
      "IDC.ENTITY.SERVICE.JMS.MESSAGE.DELIVERY.MODE", 1);
    testProperty(entityServiceConfig, "multiAppSecondarySessionUpdateEnabled",
      "IDC.MULTI.APP.SECONDARY.SESSION.UPDATE.ENABLED", 0);
  }
}
