package com.galtaren.rtdata.handler;

import com.galtaren.rtdata.RTMessage;

/**
 * A DataHandler whose work is done by a delegate created by reflection from className.
 */
public class CustomDataHandlerC
    extends DataHandlerC {

    /** Property: class: used to set delegate */
    protected String className = null;

    /** TransientField: Delegate instance */
    protected transient DataHandlerDelegate delegate = null;

    public CustomDataHandlerC() {
        super();
    }

    /**
     * Overrides the default method so that when we resetTransients the delegate is
     * reinitialized
     */
    public void resetTransients() {
        // Does nothing to a delegate that was never created; it is built lazily on first use.
        super.resetTransients();
        if (delegate != null) {
            //Only re-initialize if the delegate class hasn't changed;
            // otherwise a new delegate is created for the current className
            if (className.equals(delegate.getClass().getName())) {
                delegate.initialize();
            } else {
                delegate = null;
                getDelegate();
            }
        }
    }

    /**
     * Getter for property className.
     * 
     * @return Value of property className.
     */
    public String getClassName() {
        return className;
    }

    /**
     * Setter for property className.
     * 
     * @param className New value of property className.
     */
    public void setClassName(String className) {
        this.className = className;
    }

    /**
     * Invokes handle on the delegate object
     * 
     * @param rtmsg RTMessage
     * @return RTMessage
     */
    public RTMessage handle(RTMessage rtmsg) {
        // Fails with a NullPointerException if the delegate could not be created.
        return getDelegate().handle(rtmsg);
    }

    /**
     * Returns the delegate, creating it from className on first use.
     * 
     * @return DataHandlerDelegate, or null if it could not be created
     */
    public DataHandlerDelegate getDelegate() {
        if (this.delegate != null) {
            return this.delegate;
        }

        Object instance = null;

        try {
            if (this.log.isDebugEnabled()) {
                this.log.debug("CustomDataHandlerC._getDelegate: "
                    + "Creating a new delegate: " + this.className);
            }
            // Needs a public no-argument constructor; any failure is logged and null returned, so
            // it is retried on every call.
            Class delegateClass = Class.forName(this.className);
            instance = delegateClass.newInstance();
            this.delegate = (DataHandlerDelegate) instance;
            // The delegate shares this handler's custom field map; it is not copied.
            this.delegate.setCustomFields(this.getCustomFields());
            this.delegate.setParentHandler(this);
            this.delegate.setName(this.getName());

        } catch (Exception e) {
            this.log.error("Exception while trying to create and instance of class: "
                + this.className, e);
        }

        return this.delegate;
    }

    public void stop() {
        super.stop();
        if (delegate != null) {
            delegate.stop();
        }
    }

    public void start() {
        super.start();
        // start builds the delegate if needed, while stop leaves an uncreated delegate alone.
        if (getDelegate() != null) {
            getDelegate().start();
        }
    }

}
