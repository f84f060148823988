package com.galtaren.exception;

/**
 * IDC No Update Rights Exception
 */
public class IdcNoUpdateRightsException extends IdcUnexpectedObjectException {
    /**
     * Creates a new instance.
     */
    protected IdcNoUpdateRightsException() {}

    /**
     * Creates a new instance.
     */
    public IdcNoUpdateRightsException(String aName) {
        // The name is the sole parameter, with the default key.
        setMessageParameter(aName);
    }
}
