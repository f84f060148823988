package com.galtaren.exception;

import java.util.List;

/**
 * What the platform's checked and unchecked exceptions share: a localized message key with its
 * parameters and bundle, a severity, and the exceptions nested in them.
 */
public interface IdcThrowable {

    String getMessageKey();

    Object[] getMessageParameters();

    void setMessageParameters(Object[] messageParameters);

    String getResourceBundleName();

    /**
     * The severity is a plain int, and this interface sets no range for it.
     */
    int getSeverity();

    void setSeverity(int aSeverity);

    Exception getNestedException();

    List getNestedExceptions();
}
