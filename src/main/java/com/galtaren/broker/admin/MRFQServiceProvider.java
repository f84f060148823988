/*
 * Looks up the MRFQ service belonging to a given organization.
 */
package com.galtaren.broker.admin;

import com.galtaren.user.Organization;

public interface MRFQServiceProvider {

    public MRFQService getMRFQServiceFor(Organization org);
}
