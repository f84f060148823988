/*
 * Tests the FIX STP queue migration by running its main entry point and checking that the FIX
 * organization's download external system now points at the per-organization queue name; a static
 * helper builds such a FIX download external system on an organization carried by a workflow
 * message.
 */
package com.galtaren.dbms.migration.integral416;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.MessageFactory;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.persistence.ExternalSystem;
import com.galtaren.persistence.ExternalSystemFactory;
import com.galtaren.persistence.Namespace;
import com.galtaren.test.DealingPTestCaseC;
import com.galtaren.user.Organization;

public class FIXSTPQueuesMigrationTest extends DealingPTestCaseC {


  protected static Log log = LogFactory.getLog(FIXSTPQueuesMigrationTest.class);

  public static final String DOWNLOAD_FORMAT_FIX = "FIX";
  public static final String DOWNLOAD_FIX_JNDI_NAME_KEY = "Integral_STP_DOWNLOAD_FIX";

  public FIXSTPQueuesMigrationTest(String aName) {
    super(aName);
  }

  public void test1()
  {
    WorkflowMessage msg =MessageFactory.newWorkflowMessage();
    msg.setObject(fiOrg);
    // The class's own setOptions matches "Sonic" to no flag, so the broker stays at its static
    // default; main logs most exceptions itself, so failures surface here only as a failed
    // assertion.
    FIXSTPQueuesMigration.main(new String[]{"Sonic"});
    String queue = ((ExternalSystem)fiOrg.getCustomFieldValue("DirectFX_DownloadExtSys")).getInDestination();
    // With an org short name of FI1 the expected value is Integral_STP_DOWNLOAD_FIX.FI1.
    assertEquals(queue, DOWNLOAD_FIX_JNDI_NAME_KEY+"." + fiOrg.getShortName());
  }

  /**
  * Create the DirectFX_DownloadExtSys custom field on the org carried by the message
  * @param msg message whose object is the organization
  */
 public static void createSTPDownloadExtSysForFI(WorkflowMessage msg)
 {
   Organization org = (Organization)msg.getObject();
   try
   {
     ExternalSystem extSys = ExternalSystemFactory.newExternalSystem("DOWNLOAD");
     Namespace namespace = org.getNamespace();
     extSys.setNamespace(namespace);
     extSys.putCustomField("DirectFX_TradeDownloadMode","No Download");
     // Setting the format to FIX is what makes updateQueues treat this organization as a FIX
     // download organization.
     extSys.putCustomField("DirectFX_TradeDownloadFormat","FIX");
     org.putCustomField("DirectFX_DownloadExtSys",extSys);
   }
   catch(Exception e)
   {
     log.error("OrganizationServiceC: Error creating STP Download External System.", e);
   }
 }


}
