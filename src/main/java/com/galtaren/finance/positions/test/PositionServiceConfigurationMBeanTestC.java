/*
 * Tests the position service configuration object: that three properties bind to their keys, and
 * how organizations get enabled. The assertions pin down the rule: the global enabled key alone
 * never enables an organization, and an org-specific key set to true enables that organization
 * whether the global key is true or false. A null organization is always disabled, and setting the
 * org key to null or to an empty string disables it again.
 */
package com.galtaren.finance.positions.test;

import com.galtaren.finance.positions.configuration.PositionServiceConfigurationC;
import com.galtaren.finance.positions.configuration.PositionServiceConfigurationFactory;
import com.galtaren.test.MBeanTestCaseC;
import com.galtaren.test.functor.ReadNamedEntityC;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationC;

public class PositionServiceConfigurationMBeanTestC extends MBeanTestCaseC {

    /**
     * Cast to the concrete class because the tests call setProperty on it; each test changes this
     * instance's properties in sequence.
     */
    PositionServiceConfigurationC posSvcConfig = (PositionServiceConfigurationC) PositionServiceConfigurationFactory.getPositionServiceConfigurationMBean();
    
    public PositionServiceConfigurationMBeanTestC(String aName) {
        super(aName);
    }

    public void testProperties() {
        testProperty(posSvcConfig, "posServiceEnabled", "IDC.POSSERVICE.ENABLED", 0);
        testProperty(posSvcConfig, "multiAppPositionInfoEnabled", "IDC.POSSERVICE.MULTIAPP.POSITION.INFO.ENABLED", 0);
        testProperty(posSvcConfig, "postCommitJMSSendEnabled", "IDC.POSSERVICE.POST.COMMIT.JMS.ENABLED", 0);
    }

    public void testPositionServiceEnabled() {
        try {

            Organization nullOrg = null;
            assertFalse(posSvcConfig.isOrgEnabledForPos(nullOrg));

            Organization org1 = (Organization) new ReadNamedEntityC().execute(OrganizationC.class, "DFI1");
            Organization org2 = (Organization) new ReadNamedEntityC().execute(OrganizationC.class, "AXLP");

            //Flag is turned off.  Should come back false for all names
            assertFalse(posSvcConfig.isOrgEnabledForPos(org1));
            assertFalse(posSvcConfig.isOrgEnabledForPos(org2));

            // Global key true with no org keys set: both organizations still report disabled.
            posSvcConfig.setProperty("IDC.POSSERVICE.ENABLED", "true", 0, null);
            assertFalse(posSvcConfig.isOrgEnabledForPos(org1));
            assertFalse(posSvcConfig.isOrgEnabledForPos(org2));
            assertFalse(posSvcConfig.isOrgEnabledForPos(nullOrg));

            posSvcConfig.setProperty("IDC.POSSERVICE.ENABLED", "false", 0, null);
            assertFalse(posSvcConfig.isOrgEnabledForPos(org1));
            assertFalse(posSvcConfig.isOrgEnabledForPos(org2));
            assertFalse(posSvcConfig.isOrgEnabledForPos(nullOrg));

            // Org keys are the prefix followed by the same name used to read the organization
            // above.
            posSvcConfig.setProperty("IDC.POSSERVICE.ORG.DFI1", "true", 0, null);
            posSvcConfig.setProperty("IDC.POSSERVICE.ORG.AXLP", "false", 0, null);
            assertTrue(posSvcConfig.isOrgEnabledForPos(org1));
            assertFalse(posSvcConfig.isOrgEnabledForPos(org2));

            posSvcConfig.setProperty("IDC.POSSERVICE.ENABLED", "true", 0, null);
            assertTrue(posSvcConfig.isOrgEnabledForPos(org1));
            assertFalse(posSvcConfig.isOrgEnabledForPos(org2));
            assertFalse(posSvcConfig.isOrgEnabledForPos(nullOrg));

            // Both a null and an empty value leave the organization disabled, so clearing the key
            // either way reverts to the default.
            posSvcConfig.setProperty("IDC.POSSERVICE.ORG.DFI1", null, 0, null);
            posSvcConfig.setProperty("IDC.POSSERVICE.ORG.AXLP", "", 0, null);
            assertFalse(posSvcConfig.isOrgEnabledForPos(org1));
            assertFalse(posSvcConfig.isOrgEnabledForPos(org2));

        } catch (Exception e) {
            e.printStackTrace();
            fail("testPositionServiceEnabled");
        }
    }
}
