package com.galtaren.exception;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.system.message.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * All exceptions inherit this implementation while they share common services.
 */
class IdcCommonExceptionImplementation {
    /**
     * The logger is categorized by this helper class, not by the exception that owns it.
     */
    protected Log log = LogFactory.getLog(getClass());

    /** A nested exception. */
    List nestedExceptions = null;
    /** The arguments to be added to the standard message before displaying to the user. */
    Object[] messageParameters = null;
    /** The severity level. */
    int severity;
    /** The assembled message. */
    Message message = null;
    /** The message key. */
    String messageKey = null;
    /** Reference to the exception that implicitly implements this interface. */
    Exception parentException = null;

    /**
     * Creates a new instance.
     * @param parent The exception that is delegating to an object of this type.
     */
    IdcCommonExceptionImplementation(Exception parent) {
        parentException = parent;
        // The list starts empty, so getNestedException returns null until one is added.
        nestedExceptions = new ArrayList();
        // Every exception starts at ERROR severity; nesting can only raise it, while setSeverity
        // can set any value.
        severity = IdcException.ERROR;
    }

    /**
     * Retrieves a 'brief' message, appropriate for displaying in the status bar of a Swing application.
     * @return the brief message.
     */
    String getBriefMessage() {
        // The first element of the composite message is returned; a null iterator gives a null
        // brief message.
        final ListIterator iterator = getUserMessage().getIterator();

        if (iterator == null) {
            return null;
        }

        final Message topMessage = (Message) (iterator.next());

        if (topMessage == null) {
            return null;
        }

        return topMessage.expandMessage();
    }

    /**
     * Retrieves a 'detailed' message, appropriate for displaying in a dialog, log file, or report.
     * The detailed version of the message appends to the brief message any detailed information, localized for the system.
     * @return The detailed message.
     */
    String getDetailMessage() {
        return getUserMessage().expandMessage();
    }

    /**
     * Returns the messageKey.
     * @return String
     */
    String getMessageKey() {
        return messageKey;
    }

    /**
     * Returns the messageParameters.
     * @return Object[]
     */
    Object[] getMessageParameters() {
        return messageParameters;
    }

    /**
     * Retrieves the underlying message.
     * @return The message.
     */
    Message getUserMessage() {
        // The message is assembled lazily once and cached, so later changes to parameters or
        // nested exceptions are not reflected after the first call.
        if (message == null) {
            initializeMessage();
        }

        return message;
    }

    /**
     * Assembles and initializes the message.
     */
    private void initializeMessage() {
        message = IdcExceptionHelper.assembleCompositeMessage(parentException);

        IdcExceptionHelper.fillUpMessage(parentException, message);
    }

    /**
     * Sets a default value to the message key, based on the exception class name.
     */
    void setDefaultMessageKey() {
        messageKey = parentException.getClass().getName();
    }

    /**
     * Sets the messageKey.
     * @param key The messageKey to set
     */
    void setMessageKey(String key) {
        // A null key is ignored, which leaves the previous key in place, null unless a default was
        // set.
        if (key != null) {
            messageKey = key;
        }
    }

    /**
     * Sets the messageParameters.
     * @param someMessageParameters The messageParameters to set
     */
    void setMessageParameters(Object[] someMessageParameters) {
        // The caller's array is kept and changed in place: null entries are replaced by the string
        // "null". A null array throws a NullPointerException.
        messageParameters = someMessageParameters;

        for (int i = 0; i < messageParameters.length; i++) {
            if (messageParameters[i] == null) {
                messageParameters[i] = "null";
            }
        }
    }

    /**
     * Returns the nested exception.
     * @return the nested exception.
     */
    Exception getNestedException() {
        if (nestedExceptions.size() > 0) {
            return (Exception) nestedExceptions.get(0);
        }
        else {
            return null;
        }
    }

    /**
     * Sets the nested exception.
     * @param exception the nested exception.
     */
    void setNestedException(Exception exception) {
        // Inserted at the front, so getNestedException returns the most recently set exception
        // while earlier ones stay in the list.
        nestedExceptions.add(0, exception);

        if (exception instanceof IdcThrowable) {
            IdcThrowable th = (IdcThrowable) exception;
            // Severity only rises to the nested exception's level; a lower nested severity leaves
            // the current one.
            severity = Math.max(severity, th.getSeverity());
        }
    }

    /**
     * Returns the nestedExceptions.
     * @return List
     */
    List getNestedExceptions() {
        return nestedExceptions;
    }

    /**
     * Returns all nestedExceptions including those nested in them in depth-first order
     * @return List
     */
    public List getAllNestedExceptionsDepthFirst() {
        // Only IdcThrowable entries are listed and descended into; plain exceptions in the list
        // are skipped. A cycle among nested exceptions would recurse without end.
        ArrayList result = new ArrayList();
        for (int i = 0; i < nestedExceptions.size(); i++) {
            if (nestedExceptions.get(i) instanceof IdcThrowable) {
                IdcThrowable th = (IdcThrowable) nestedExceptions.get(i);
                result.add(th);
                traverseAndAddExceptions(th, result);
            }
        }
        return result;
    }

    private void traverseAndAddExceptions(IdcThrowable e, List exceptions) {
        List ne = e.getNestedExceptions();
        for (int i = 0; i < ne.size();i++) {
            if (ne.get(i) instanceof IdcThrowable) {
                IdcThrowable th = (IdcThrowable) ne.get(i);
                exceptions.add(th);
                traverseAndAddExceptions(th,exceptions);
            }
        }
    }

    /**
     * Sets the nested exceptions.
     * @param exceptions The nestedExceptions to set
     */
    void setNestedExceptions(List exceptions) {
        // The given list itself is kept, not copied, and later additions through
        // addNestedException go into it.
        nestedExceptions = exceptions;
        for (int i = 0; i < exceptions.size(); i++) {
            if (exceptions.get(i) instanceof IdcThrowable) {
                IdcThrowable th = (IdcThrowable) exceptions.get(i);
                severity = Math.max(severity, th.getSeverity());
            }
        }
    }

    /**
     * Returns the severity.
     * @return int
     */
    int getSeverity() {
        return severity;
    }

    /**
     * Sets the severity.
     * @param aSeverity The severity to set
     */
    void setSeverity(int aSeverity) {
        severity = aSeverity;
    }

    ///////////////////////////////////////////////////////////////////////////
    ////  Log services   ////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    /**
     * Logs a debugging message.
     */
    void logDebug() {
        log.debug(getDetailMessage());
    }

    /**
     * Logs an error message.
     */
    void logError() {
        log.error(getDetailMessage());
    }

    /**
     * Logs an informational message.
     */
    void logInfo() {
        log.info(getDetailMessage());
    }

    /**
     * Logs a security message.
     * By default the standard log is used.
     */
    void logSecurity() {
        // Security messages go to the error level of the same log.
        log.error(getDetailMessage());
    }

    /**
     * Logs a warning message.
     */
    void logWarning() {
        log.warn(getDetailMessage());
    }
}
