/*
 * Holds the MRFQ service provider and public static policy flags that decide whether a user may
 * use manual RFQs for an organization. Both checks apply the permission test, then the
 * same-organization test, then require a provider that returns a service for that organization.
 */
package com.galtaren.broker.admin;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.user.Organization;
import com.galtaren.user.User;

public class MRFQServiceProviderC {


    /**
     * Public and mutable; while it is null, both checks return false unless forced is set.
     */
    public static MRFQServiceProvider mrfqSP;

    public static MRFQServiceProvider instance() {
        return mrfqSP;
    }

    public static Log log = LogFactory.getLog(MRFQServiceProviderC.class);

    public static Log getLog() {
        return log;
    }

    /*
      If forced is true then it doesnt care what the permissions say
      and its ok to create a MRFQ.
    */
    public static boolean forced = false;
    public static String mRFQPermission = "ManualRFQ";
    public static boolean enforcePermissions = true;
    public static boolean restrictToOrg = true;

    public static boolean allow(User si, Organization org) {

        if (enforcePermissions) {
            if (!si.hasPermission(mRFQPermission)) {
                return false;
            }
        }
        if (restrictToOrg) {
            // Compares organizations by reference, so a distinct but equal Organization instance
            // is rejected.
            if (si.getOrganization() != org) {
                return false;
            }
        }


        return instance() != null && instance().getMRFQServiceFor(org) != null;
    }


    public static boolean allowEvenIfNotEnabled(User si, Organization org) {

        // The only difference from allow: forced skips every other test.
        if (forced) {
            return true;
        }


        if (enforcePermissions) {
            if (!si.hasPermission(mRFQPermission)) {
                return false;
            }
        }
        if (restrictToOrg) {
            if (si.getOrganization() != org) {
                return false;
            }
        }


        return instance() != null && instance().getMRFQServiceFor(org) != null;
    }

}
