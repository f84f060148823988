/*
 * Stand-in for the UnmarshalState of the modified Castor that the project's field handlers were
 * written against: the state of one element being unmarshalled (its object, class descriptor,
 * parent state and the attributes no field took), which that Castor handed to the handlers. It
 * replaces the served Castor 1.0's package-private class of this name, so it keeps that class's
 * members, which the served Castor's unmarshaller uses, and adds the handlers' accessors over them.
 */
package org.exolab.castor.xml;

import java.util.HashMap;
import java.util.HashSet;

public class UnmarshalState {

    UnmarshalHandler.Arguments args = null;
    String location = "";
    boolean nil = false;
    String elementName = null;
    StringBuffer buffer = null;
    Object key = null;
    Object object = null;
    Class type = null;
    XMLFieldDescriptor fieldDesc = null;
    XMLClassDescriptor classDesc = null;
    boolean primitiveOrImmutable = false;
    private HashSet _markedList = null;
    boolean derived = false;
    boolean wrapper = false;
    boolean wsPreserve = false;
    boolean trailingWhitespaceRemoved = false;
    UnmarshalState targetState = null;
    UnmarshalState parent = null;

    private final HashMap unprocessedAttributes = new HashMap();

    void clear() {
        args = null;
        location = "";
        elementName = null;
        buffer = null;
        key = null;
        nil = false;
        object = null;
        type = null;
        fieldDesc = null;
        classDesc = null;
        primitiveOrImmutable = false;
        if (_markedList != null) {
            _markedList.clear();
        }
        derived = false;
        wrapper = false;
        targetState = null;
        wsPreserve = false;
        parent = null;
        trailingWhitespaceRemoved = false;
        unprocessedAttributes.clear();
    }

    void markAsUsed(XMLFieldDescriptor descriptor) {
        if (_markedList == null) {
            _markedList = new HashSet();
        }
        _markedList.add(descriptor);
    }

    void markAsNotUsed(XMLFieldDescriptor descriptor) {
        if (_markedList != null) {
            _markedList.remove(descriptor);
        }
    }

    boolean isUsed(XMLFieldDescriptor descriptor) {
        return _markedList != null && _markedList.contains(descriptor);
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public XMLClassDescriptor getClassDescriptor() {
        return classDesc;
    }

    public UnmarshalState getParentState() {
        return parent;
    }

    public HashMap getUnprocessedAttributes() {
        return unprocessedAttributes;
    }
}
