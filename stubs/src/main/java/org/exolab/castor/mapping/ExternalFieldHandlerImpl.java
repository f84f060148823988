/*
 * Stand-in for a Castor field handler base class that the served Castor 1.0 lacks and that can't
 * be had. A subclass gets, through initialize(), the default handler of the field and the field's
 * owner class, type and handler parameter; every field operation it does not override is handed
 * on to the default handler.
 */
package org.exolab.castor.mapping;

import org.exolab.castor.xml.UnmarshalState;

public class ExternalFieldHandlerImpl implements FieldHandler
{
    /** The handler that reads and writes the field itself. */
    protected FieldHandler _defaultHandler;

    /** The class the field belongs to. */
    protected Class _fieldBelongsToClass;

    /** The type of the field's value. */
    protected Class _returnType;

    /** The handler's parameter from the mapping, or null. */
    protected String _param;

    /** The state of the element being unmarshalled, where the unmarshaller hands it in. */
    protected UnmarshalState _state;

    public void initialize(Class fieldBelongsToClass, FieldHandler handler, Class returnTypeClass, String param)
        throws MappingException
    {
        _fieldBelongsToClass = fieldBelongsToClass;
        _defaultHandler = handler;
        _returnType = returnTypeClass;
        _param = param;
    }

    public UnmarshalState getUnmarshalState()
    {
        return _state;
    }

    public void setUnmarshalState(UnmarshalState state)
    {
        _state = state;
    }

    public Object getValue(Object object) throws IllegalStateException
    {
        return _defaultHandler.getValue(object);
    }

    public void setValue(Object object, Object value) throws IllegalStateException, IllegalArgumentException
    {
        _defaultHandler.setValue(object, value);
    }

    public void resetValue(Object object) throws IllegalStateException, IllegalArgumentException
    {
        _defaultHandler.resetValue(object);
    }

    public void checkValidity(Object object) throws ValidityException, IllegalStateException
    {
        _defaultHandler.checkValidity(object);
    }

    public Object newInstance(Object parent) throws IllegalStateException
    {
        return _defaultHandler.newInstance(parent);
    }
}
