package com.galtaren.xml.handler;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.ErrorMessage;
import com.galtaren.message.Message;
import com.galtaren.message.NamespaceReferenceC;
import com.galtaren.persistence.Namespace;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;

import org.exolab.castor.mapping.ExternalFieldHandlerImpl;
import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.util.Messages;
import org.exolab.castor.xml.UnmarshalState;

/**
 * Base for Castor handlers that look up values during unmarshalling and collect lookup errors per
 * thread.
 */
public abstract class BaseLookupHandler extends ExternalFieldHandlerImpl
{
    /**
     * Per thread so that concurrent unmarshals each collect errors into their own Message. Callers
     * set it before unmarshalling and should clear it afterwards.
     */
    private static ThreadLocal errorMessagesPerThread = new ThreadLocal();
    
    protected Log log = LogFactory.getLog(getClass());
    
    protected String logString;
    
    // By default, the getter method is null
    // The default handler will be used to perform a getValue on the target object.
    protected Method _getMethod = null;
    
    /**
     * A method to be used to get the value of an unprocessed attribute from the unmarshaller context.
     * 
     * @return the value of the given attribute, or null if it is not available.
     */
    protected String getAttributeValue(String attrName)
    {
        UnmarshalState state = getUnmarshalState();
        if (null == state)
            return null;
        
        HashMap unprocessedAtts = state.getUnprocessedAttributes();
        if (null == unprocessedAtts)
            return null;
        
        return (String) unprocessedAtts.get(attrName);
    }
    
    protected String getClassString()
    {
        return getAttributeValue("class");
    }
    
    /**
     * Returns null when the class is unknown, and the caller then falls back to _returnType.
     */
    protected Class getSearchClass(String classStr)
    {
        try
        {
            return Class.forName(classStr);
        }
        catch (ClassNotFoundException cnfe)
        {
            if (log.isInfoEnabled())
            {
                log.info("DBLookupHandler: cannot find lookup class " + classStr +
                         ". Using mapping provided class " + _returnType.getName() );
            }
        }
        return null;
    }
    
    /**
     * Returns the message of the current thread that collects the error messages created when
     * lookup-by-unmarshal is failing.
     * 
     * @return the message held by the thread local, or null.
     */
    public static Message getMessage()
    {
        Message msg = (Message) errorMessagesPerThread.get();
        return msg;
    }
    
    /**
     * Sets the message of the current thread that collects the error messages created when
     * lookup-by-unmarshal is failing.
     * 
     * @param msg The Error Message object.
     */
    public static void setMessage(Message msg)
    {
        errorMessagesPerThread.set(msg);
    }
    
    protected boolean canAddErrorMessage()
    {
        Message errorMsgs = (Message) errorMessagesPerThread.get();
        return (null != errorMsgs);
    }
    
    /**
     * Callers must check canAddErrorMessage first, since no Message being set causes a
     * NullPointerException.
     */
    protected void addErrorMessage(ErrorMessage emsg)
    {
        Message errorMsgs = (Message) errorMessagesPerThread.get();
        errorMsgs.addError(emsg);
    }
    
    protected String getNamespaceString()
    {
        return getAttributeValue("namespace");
    }
    
    protected Namespace getNamespace(String namespaceStr)
    {
        NamespaceReferenceC nRef = new NamespaceReferenceC();
        nRef.setNamespacePath(namespaceStr);
        
        return nRef.getNamespace();
    }
    
    /**
     * With an Enumeration result, each non-null element is passed through _getMethod and a new
     * enumeration is returned; null elements are dropped. This path is taken only when _getMethod
     * is set.
     */
    public Object getValue(Object target) throws IllegalStateException
    {
        Object value = null;
        Object defaultHandlerReturnedObject = null;
        Object item = null;
        try
        {
            defaultHandlerReturnedObject = _defaultHandler.getValue(target);
            
            if (null == defaultHandlerReturnedObject)
            {
                return defaultHandlerReturnedObject;
            }
            
            if (null != _getMethod && defaultHandlerReturnedObject instanceof Enumeration)
            {
                java.util.Collection theCollection = new ArrayList();
                Enumeration enum1 = (Enumeration) defaultHandlerReturnedObject;
                while (enum1.hasMoreElements() )
                {
                    item = enum1.nextElement();
                    
                    if (item != null)
                    {
                        try
                        {
                            value = _getMethod.invoke(item, new Object[]
                            {
                            });
                            theCollection.add(value);
                            
                        } catch (IllegalAccessException except)
                        {
                            // This exception will be thrown if a getter method that is
                            // invoked by Java reflection is misdeclared in any way.
                            throw new IllegalStateException(Messages.format
                                (
                                    "mapping.schemaChangeNoAccess",
                                    toString() ) );
                        }
                        catch (InvocationTargetException except)
                        {
                            throw new IllegalStateException(Messages.format(
                                        "mapping.schemaChangeInvocation",
                                        toString(), except) );
                        }
                        
                    }
                }// while
                return new IteratorEnumeration(theCollection.iterator() );
            }
        
            // Without a getter, the default handler's value is returned unchanged.
            if (null == _getMethod)
            {
                return defaultHandlerReturnedObject;
            }
            else
            {
                try
                {
                    value = _getMethod.invoke(defaultHandlerReturnedObject, new Object[]
                    {
                    });
                    return value;
                } catch (IllegalAccessException except)
                {
                    throw new IllegalStateException(Messages.format("mapping.schemaChangeNoAccess", toString()) );
                }
                catch (InvocationTargetException except)
                {
                    
                    throw new IllegalStateException(Messages.format("mapping.schemaChangeInvocation", toString(), except) );
                }
                
            }
        }
        catch (IllegalStateException illEx)
        {
            log.error(MessageFormat.format("BaseLookupHandler.getValue:: IllegalStateException  target is {0},"
                                                   + "value = {1}, item {2},defaultHandlerReturnedObject = {3}",
                                           target, value, item, defaultHandlerReturnedObject), illEx);
            throw illEx;
        } catch (Exception exc)
        {
            
            log.error(MessageFormat.format("BaseLookupHandler.getValue::  target is {0},value = {1}, item {2},"
                                                   + "defaultHandlerReturnedObject = {3}", target, value, item,
                                           defaultHandlerReturnedObject), exc);
            throw new RuntimeException(exc);
        }
        
    }
    
}
