/*
 * Stand-in for the UnmarshalState of the modified Castor that the project's field handlers were
 * written against: the state of one element being unmarshalled (its object, class descriptor,
 * parent state and the attributes no field took), which that Castor handed to the handlers. The
 * served Castor 1.0 keeps a package-private class of this name for its own unmarshaller; this
 * public one replaces it, so the served Castor's unmarshaller must not be used with it.
 */
package org.exolab.castor.xml;

import java.util.HashMap;

public class UnmarshalState {

    private Object object;

    private XMLClassDescriptor classDescriptor;

    private UnmarshalState parentState;

    private final HashMap unprocessedAttributes = new HashMap();

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public XMLClassDescriptor getClassDescriptor() {
        return classDescriptor;
    }

    public UnmarshalState getParentState() {
        return parentState;
    }

    public HashMap getUnprocessedAttributes() {
        return unprocessedAttributes;
    }
}
