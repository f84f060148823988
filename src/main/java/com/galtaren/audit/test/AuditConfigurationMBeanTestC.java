/*
 * Checks, through the inherited testProperty helper, that each audit configuration MBean property
 * matches its configuration key. Each check passes the MBean, the property name, the key and a
 * numeric type code.
 */
package com.galtaren.audit.test;

import com.galtaren.audit.configuration.AuditConfiguration;
import com.galtaren.audit.configuration.AuditConfigurationFactory;
import com.galtaren.test.MBeanTestCaseC;

public class AuditConfigurationMBeanTestC extends MBeanTestCaseC
{
	AuditConfiguration auditConfig;
	
	public AuditConfigurationMBeanTestC(String aName)
	{
		super(aName);
		// The MBean is fetched once per test instance and shared by every testProperty call in
		// testProperties.
		auditConfig = (AuditConfiguration) AuditConfigurationFactory.getAuditConfigurationMBean();
	}
	
	public void testProperties()
	{
		testProperty(auditConfig, "databaseCommitEnabled", "IDC.AUDIT.DATABASE.COMMIT.ENABLED", 0);
		testProperty(auditConfig, "JMSMessageSendEnabled", "IDC.AUDIT.JMS.MESSAGE.SEND.ENABLED", 0);
		testProperty(auditConfig, "JMSMessageDestination", "IDC.AUDIT.JMS.MESSAGE.DESTINATION", 4);
		testProperty(auditConfig, "JMSMessagePriority", "IDC.AUDIT.JMS.MESSAGE.PRIORITY", 1);
		testProperty(auditConfig, "JMSMessageTimeToLive", "IDC.AUDIT.JMS.MESSAGE.TIMETOLIVE", 1);
		testProperty(auditConfig, "JMSMessageDeliveryMode", "IDC.AUDIT.JMS.MESSAGE.DELIVERY.MODE", 1);
	}
}
