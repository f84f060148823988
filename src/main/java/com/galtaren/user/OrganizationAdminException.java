/*
 * Reports a failed organization admin operation, passing the operation name, principal type and
 * principal name to setMessageParameters as positions 0, 1 and 2.
 */
package com.galtaren.user;

public class OrganizationAdminException extends UserException {

    public OrganizationAdminException(String operationName, String principalType, String principalName) {
        Object [] messageParameters = new Object[3];
        messageParameters[0] = operationName;
        messageParameters[1] = principalType;
        messageParameters[2] = principalName;
        setMessageParameters(messageParameters);
    }
}
