package com.galtaren.persistence;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.io.Serializable;

/**
 * DependentC serves as an abstract base class that realizes a Dependent.
 */
public abstract class DependentC
        implements Dependent, Cloneable,
                   Serializable
{
    //
    // Implementation
    //

    /**
     * The log interface.
     */
    protected Log log = LogFactory.getLog(this.getClass());

    /**
     * Does nothing by default.
     */
    public void resetTransients() {}
}
