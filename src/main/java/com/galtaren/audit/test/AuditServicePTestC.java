/*
 * Runs the database and file audit services end to end. Each test builds the same sample event
 * with createAuditEvent, hands it to one service's audit method, then looks for evidence of the
 * write. The configuration and log-file MBeans are fetched in the constructor and read during the
 * tests.
 */
package com.galtaren.audit.test;

import com.galtaren.audit.AuditEvent;
import com.galtaren.audit.AuditEventC;
import com.galtaren.audit.AuditFactory;
import com.galtaren.audit.AuditService;
import com.galtaren.audit.AuditServiceFactory;
import com.galtaren.audit.config.AuditLogFileMBean;
import com.galtaren.audit.configuration.AuditConfiguration;
import com.galtaren.audit.configuration.AuditConfigurationFactory;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.test.PTestCaseC;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class AuditServicePTestC extends PTestCaseC
{
	AuditConfiguration auditConfig;
	AuditLogFileMBean auditFileMbean;
	
	public AuditServicePTestC(String aName)
	{
		super(aName);
		auditConfig = (AuditConfiguration) AuditConfigurationFactory.getAuditConfigurationMBean();
		auditFileMbean = AuditFactory.getAuditLogFileMBean();
	}

	public void testDbAuditService()
	{
		try
		{
			AuditEvent ae = createAuditEvent();

			AuditService audSvc = AuditServiceFactory.getDbAuditService();
			audSvc.audit(ae);
			
			// The event is reloaded from a new persistence session only when database commit is
			// enabled. Otherwise the test passes as long as audit threw nothing.
			if (auditConfig.isDatabaseCommitEnabled())
			{
				ae = (AuditEvent) PersistenceFactory.newSession().refreshObject(ae);
				log("Audit Event after persisting=" + ae);
				assertNotNull(ae);
			}
		}
		catch(Exception e)
		{
			// Any exception, including one from the refresh, fails the test under this test's
			// name.
			fail("testDbAuditService", e);
		}
		
	}
	
	public void testFileAuditService()
	{
		try
		{
			AuditEvent ae = createAuditEvent();

			AuditService audSvc = AuditServiceFactory.getFileAuditService();
			audSvc.audit(ae);
			
			// The file to inspect comes from the log-file MBean, so it must be the file the file
			// audit service writes to.
			String fileName = auditFileMbean.getFileName();
			FileInputStream is = new FileInputStream(fileName);
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);
			
			boolean fileEntryPresent = false;			
			// Only the first line is read. Any non-null line counts as present, so a file already
			// holding lines from earlier runs also passes.
			String line = br.readLine();
			if (line != null)
			{
				log("Parsing CSV line <" + line + '>');
				fileEntryPresent = true;
			}
			br.close();
			isr.close();
			
			assertTrue(fileEntryPresent);
		}
		catch (Exception e)
		{
			fail("testFileAuditService", e);
		}
	}
	
	private AuditEvent createAuditEvent()
	{
		AuditEvent event = new AuditEventC();
		event.setStatus('T');
		event.setComponent("TEST");
		event.setAction("UNIT TEST");
		return event;
	}
}
