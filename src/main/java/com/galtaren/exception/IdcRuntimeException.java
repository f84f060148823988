package com.galtaren.exception;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.system.message.Message;

import java.util.List;

/**
 * An IDC base runtime exception.
 */
public class IdcRuntimeException extends RuntimeException implements IdcThrowable {
    /**
     * Log for this object, categorized by the concrete exception class.
     */
    protected Log log;

    /** Implementation common to all exceptions. */
    protected IdcCommonExceptionImplementation commonImplementation;

    /**
     * Creates a new instance.
     */
    public IdcRuntimeException() {
        // The logger is created before the common implementation so it is ready for later logging
        // calls.
        log = LogFactory.getLog(getClass());
        commonImplementation = new IdcCommonExceptionImplementation(this);
        commonImplementation.setDefaultMessageKey();
    }
    
    /**
     * {@inheritDoc}<p>
     * This implementation searches for message bundles in the following location
     * <code><i>package.of.the.concrete.exception</i>/ExceptionMessages.properties</code>.
     */
	public String getResourceBundleName() {
        return getClass().getPackage().getName() + ".ExceptionMessages";
	}

    /**
     * Creates a new instance with a nested exception.
     * @param exception nested exception.
     */
    public IdcRuntimeException(Exception exception) {
        log = LogFactory.getLog(getClass());

        commonImplementation = new IdcCommonExceptionImplementation(this);

        commonImplementation.setDefaultMessageKey();
        commonImplementation.setNestedException(exception);

        // The exception's text is the single parameter; a null exception throws a
        // NullPointerException here.
        setMessageParameter(exception.toString());
    }
    /**
     * Creates a new instance. The severity is defaulted to 'error'.
     * @param key The localized bundle message key.
     */
    public IdcRuntimeException(String key) {
        log = LogFactory.getLog(getClass());
        commonImplementation = new IdcCommonExceptionImplementation(this);
        // No default key is set, so a null key stays null.
        commonImplementation.setMessageKey(key);
    }
    
    /**
     * Creates a new instance with a specified nested exception.
     * @param key The localized bundle message key.
     * @param exception nested exception.
     */
    public IdcRuntimeException(String key, Exception exception) {
        log = LogFactory.getLog(getClass());

        commonImplementation = new IdcCommonExceptionImplementation(this);

        commonImplementation.setMessageKey(key);
        commonImplementation.setNestedException(exception);
        setMessageParameter(exception.toString());
        // Logging failures are swallowed so construction always completes.
        try {
            log.debug("RuntimeException",exception);
        } catch (Exception e) {}
    }

    /**
     * Creates a new instance.
     * @param key The localized bundle message key.
     * @param msgParameters Arguments for the exception message.
     */
    public IdcRuntimeException(String key, Object[] msgParameters) {
        log = LogFactory.getLog(getClass());

        commonImplementation = new IdcCommonExceptionImplementation(this);
        commonImplementation.setMessageKey(key);
        // The array is kept and its null entries replaced by "null"; a null array throws.
        setMessageParameters(msgParameters);
    }

    /**
     * Returns the default messageKey.
     * @return String
     */
    private String defaultMessageKey() {
        // Matches the key that setDefaultMessageKey sets.
        return getClass().getName();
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
     * Returns the nested exception.
     * @return the nested exception.
     */
    public Exception getNestedException() {
        return commonImplementation.getNestedException();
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
     * Returns all nestedExceptions including those nested in them in depth-first order
     * @return List
     */
    public List getAllNestedExceptionsDepthFirst() {
        return commonImplementation.getAllNestedExceptionsDepthFirst();
    }

    /**
     * Sets the nested exceptions.
     * @param exceptions The nestedExceptions to set
     */
    public void setNestedException(List exceptions) {
        commonImplementation.setNestedExceptions(exceptions);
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
        // A null argument becomes "null".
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
        // Built only from key, parameters and bundle, without nested exceptions.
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
