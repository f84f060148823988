package com.galtaren.exception;

import com.galtaren.system.message.Message;

import java.util.List;

/**
 * Appropriate exception to throw when a business rule is broken.
 */
public class IdcException extends Exception implements IdcThrowable {
    /**
     * Severity indicating the lowest message threshold.
     */
    public static final int DEBUG = 0;

    /**
     * Severity indicating the second lowest message threshold.
     */
    public static final int INFO = 1;

    /**
     * Severity indicating the third lowest message threshold.
     */
    public static final int WARN = 2;

    /**
     * Severity indicating the fourth lowest message threshold. Also used as default logging level.
     */
    public static final int ERROR = 3;

    /**
     * Severity indicating the highest message threshold.
     */
    public static final int FATAL = 4;

    /** Implementation common to all exceptions. */
    protected IdcCommonExceptionImplementation commonImplementation;

    /**
     * Creates a new instance.
     */
    public IdcException() {
        // Keys default to the concrete class name, which is looked up in that package's
        // ExceptionMessages bundle.
        commonImplementation = new IdcCommonExceptionImplementation(this);
        commonImplementation.setDefaultMessageKey();
    }
    
    /**
     * {@inheritDoc}<p>
     * This implementation searches for message bundles in the following location
     * <code><i>package.of.the.concrete.exception</i>/ExceptionMessages.properties</code>.
     */
	public String getResourceBundleName() {
        // Example: an exception in com.galtaren.exception gives
        // "com.galtaren.exception.ExceptionMessages".
        return getClass().getPackage().getName() + ".ExceptionMessages";
	}

    /**
     * Creates a new instance. The severity is defaulted to 'error'.
     * @param key The localized bundle message key.
     */
    public IdcException(String key) {
        // No default key is set first, so a null key leaves the key null.
        commonImplementation = new IdcCommonExceptionImplementation(this);
        commonImplementation.setMessageKey(key);
    }

    /**
     * Creates a new instance with a nested exception.
     * @param key The localized bundle message key.
     * @param exception nested exception.
     */
    public IdcException(String key, Exception exception) {
        commonImplementation = new IdcCommonExceptionImplementation(this);
        commonImplementation.setMessageKey(key);
        commonImplementation.setNestedException(exception);
        // The exception's text replaces any parameters; a null exception is stored as nested first
        // and then throws a NullPointerException here.
        setMessageParameter(exception.toString());
    }

    /**
     * Creates a new instance.
     * @param key The localized bundle message key.
     * @param msgParameters Arguments for the exception message.
     */
    public IdcException(String key, Object[] msgParameters) {
        commonImplementation = new IdcCommonExceptionImplementation(this);
        commonImplementation.setMessageKey(key);
        // The array is kept and its null entries replaced by "null"; a null array throws.
        setMessageParameters(msgParameters);
    }

    /**
     * Creates a new instance with a nested exception.
     * @param exception nested exception.
     */
    public IdcException(Exception exception) {
        commonImplementation = new IdcCommonExceptionImplementation(this);
        commonImplementation.setDefaultMessageKey();
        commonImplementation.setNestedException(exception);
        // The nested exception's text becomes the single message parameter.
        setMessageParameter(exception.toString());
    }

    /**
     * Retrieves a 'brief' message, appropriate for displaying in the status bar of a Swing application.
     * @return the brief message.
     */
    public String getBriefMessage() {
        return commonImplementation.getBriefMessage();
    }

    /**
     * Retrieves a 'detailed' message, appropriate for displaying in a dialog, log file, or report.
     * The detailed version of the message appends to the brief message any detailed information, localized for the system.
     * @return The detailed message.
     */
    public String getDetailMessage() {
        return commonImplementation.getDetailMessage();
    }

    /**
     * Returns the messageKey.
     * @return String
     */
    public String getMessageKey() {
        return commonImplementation.getMessageKey();
    }

    /**
     * Returns the messageParameters.
     * @return Object[]
     */
    public Object[] getMessageParameters() {
        return commonImplementation.getMessageParameters();
    }

    /**
     * Retrieves the underlying message.
     * @return The message.
     */
    public Message getUserMessage() {
        return commonImplementation.getUserMessage();
    }

    /**
     * Sets the messageParameters to a single object.
     * @param arg The single parameter value.
     */
    public void setMessageParameter(Object arg) {
        Object[] messageParameters = new Object[] { arg };
        // A null argument becomes the string "null".
        setMessageParameters(messageParameters);
    }

    /**
     * Sets the messageParameters.
     * @param messageParameters The messageParameters to set
     */
    public void setMessageParameters(Object[] messageParameters) {
        commonImplementation.setMessageParameters(messageParameters);
    }

    /**
     * Sets the messageParameters to two objects.
     * @param arg1 first parameter value; a null value is replaced by "null".
     * @param arg2 see arg1.
     */
    public void setMessageParameters(Object arg1, Object arg2) {
        Object[] messageParameters = new Object[] { arg1, arg2 };
        setMessageParameters(messageParameters);
    }

    /**
     * Sets the messageParameters to three objects.
     * @param arg1 first parameter value; a null value is replaced by "null".
     * @param arg2 see arg1.
     * @param arg3 see arg1.
     */
    public void setMessageParameters(Object arg1, Object arg2, Object arg3) {
        Object[] messageParameters = new Object[] { arg1, arg2, arg3 };
        setMessageParameters(messageParameters);
    }

    /**
     * Returns the nested exception.
     * @return the nested exception.
     */
    public Exception getNestedException() {
        return commonImplementation.getNestedException();
    }

    /**
     * Returns all nestedExceptions including those nested in them in depth-first order
     * @return List
     */
    public List getAllNestedExceptionsDepthFirst() {
        return commonImplementation.getAllNestedExceptionsDepthFirst();
    }

    /**
     * Sets the nested exception.
     * @param exception the nested exception.
     */
    public void setNestedException(Exception exception) {
        commonImplementation.setNestedException(exception);
    }

    /**
     * Returns the nestedExceptions.
     * @return List
     */
    public List getNestedExceptions() {
        return commonImplementation.getNestedExceptions();
    }

    /**
     * Sets the nested exceptions.
     * @param exceptions The nestedExceptions to set
     */
    public void setNestedException(List exceptions) {
        // Severity rises to the highest level among the IdcThrowable entries of the list.
        commonImplementation.setNestedExceptions(exceptions);
    }

    /**
     * Adds the nested exceptions.
     * @param exception to add.
     */
    public void addNestedException(Exception exception) {
        // Appended at the end, unlike setNestedException which inserts at the front; severity is
        // not raised by this path.
        final List nestedExceptions = getNestedExceptions();

        nestedExceptions.add(exception);
    }

    /**
     * Returns the severity.
     * @return int
     */
    public int getSeverity() {
        return commonImplementation.getSeverity();
    }

    /**
     * Sets the severity.
     * @param aSeverity The severity to set
     */
    public void setSeverity(int aSeverity) {
        // Overrides any level raised by nested exceptions, and may lower it.
        commonImplementation.setSeverity(aSeverity);
    }

    public String toString() {
        // Built from key, parameters and bundle only; nested exceptions and stack details are left
        // out.
        return IdcExceptionHelper.getMessageString(this);
    }

    public void logDebug() {
        commonImplementation.logDebug();
    }
    
    public void logError() {
        commonImplementation.logError();
    }
    
    public void logInfo() {
        commonImplementation.logInfo();
    }
    
    public void logSecurity() {
        commonImplementation.logSecurity();
    }

    public void logWarning() {
        commonImplementation.logWarning();
    }
}
