/*
 * External system identifier for users that adds nothing to ExternalSystemIdC, forwarding the
 * optional name to its constructor.
 */
package com.galtaren.user;

import com.galtaren.persistence.ExternalSystemId;
import com.galtaren.persistence.ExternalSystemIdC;

public class UserExternalSystemIdC extends ExternalSystemIdC implements ExternalSystemId {
    public UserExternalSystemIdC() {
        super();
    }

    public UserExternalSystemIdC(String aName) {
        super(aName);
    }
}
