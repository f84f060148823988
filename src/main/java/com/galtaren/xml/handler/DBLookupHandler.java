/*
 * Resolves a mapped value to a persistent object during unmarshalling. initialize loads an
 * optional object post-processor named in the Castor configuration. lookupAndRegisterObject reads
 * the optional namespace and class attributes from the current unmarshal state and picks a query
 * by the handler's _param: short name, object ID, or any other attribute compared for equality. It
 * then passes a found object through registerObject to that post-processor. A lookup that finds
 * nothing returns null and adds an error to the Message set for the current thread through
 * setMessage, if there is one; unregisterObject removes an entity from the current transaction's
 * unit of work.
 */
package com.galtaren.xml.handler;

import com.galtaren.message.ErrorMessage;
import com.galtaren.message.MessageFactory;
import com.galtaren.persistence.Dependent;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.Namespace;
import com.galtaren.query.QueryFactory;
import com.galtaren.query.QueryService;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.session.IdcTransaction;
import com.galtaren.util.StopWatchC;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReadObjectQuery;
import org.eclipse.persistence.sessions.UnitOfWork;
import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.mapping.MappingException;
import org.exolab.castor.util.Configuration;
import org.exolab.castor.xml.ObjectPostProcessor;

/**
 * A field handler that resolves unmarshalled values by looking up persistent objects,
 * optionally within a namespace.
 */
public abstract class DBLookupHandler extends BaseLookupHandler
{
    protected QueryService queryService = null;
    protected ObjectPostProcessor objectProcessor = null;
    
    private static final boolean trace = false;
    
    public DBLookupHandler()
    {
        // The query service is fetched once per handler instance and used for every lookup it
        // makes.
        queryService = QueryFactory.getQueryService();
    }
    
    @Override
    public void initialize(Class fieldBelongsToClass, FieldHandler handler,
                            Class returnTypeClass, String param)
                            throws MappingException
    {
        super.initialize(fieldBelongsToClass, handler, returnTypeClass, param);
        
        // Reset before reading the configuration, so re-initializing without the property leaves
        // no processor from an earlier call.
        objectProcessor = null;
        String tmp = Configuration.getDefaultProperty(
            "org.exolab.castor.objectPostProcessor", null);
        if (null != tmp)
        {
            try
            {
                Class objectPostProcessorClass = Class.forName(tmp);
                Object tmpObjectProcessor = objectPostProcessorClass.newInstance();
                // A class that loads but does not implement ObjectPostProcessor is ignored
                // silently, leaving no processor.
                if (tmpObjectProcessor instanceof ObjectPostProcessor)
                {
                    objectProcessor = (ObjectPostProcessor) tmpObjectProcessor;
                }
            }
            catch (Exception e)
            {
                // Load or instantiation failures only disable post-processing; initialize still
                // completes without throwing.
                log.error("DBLookupHandler: " +
                          "caught exception while loading the object processor class - " +
                          tmp, e);
                objectProcessor = null;
            }
        }
    }
    
    protected Object lookupAndRegisterObject(Object value)
            throws IllegalArgumentException
    {
        Object lookedupObject = null;
        // _returnType is the default search class; the class attribute may replace it below.
        Class searchClass = _returnType;
        
        StopWatchC watch = null;
        try
        {
            // Without a namespace attribute the queries that take no namespace are used, and
            // errors name the namespace MAIN.
            String nsStr = getNamespaceString();
            Namespace ns = null;
            if (null != nsStr)
            {
                ns = getNamespace(nsStr);
                // A namespace that is named but cannot be resolved stops the lookup before any
                // query; the error cites _returnType because the class attribute has not been read
                // yet.
                if (null == ns)
                {
                    // Errors are recorded only when the thread has a Message set through
                    // setMessage; otherwise the failure shows only as the null result.
                    if (canAddErrorMessage() )
                    {
                        ErrorMessage emsg = MessageFactory.newErrorMessage();
                        emsg.setResourceBundleName("com.galtaren.xml.handler.messages");
                        emsg.setCode("NAMESPACE_LOOKUP_FAILED");
                        Object[] params =
                        {
                            _returnType.getName(), _param, value, nsStr
                        };
                        emsg.setParameters(params);
                        addErrorMessage(emsg);
                    }
                    return null;
                }
            }
            
            String searchClassStr = getClassString();
            if (null != searchClassStr)
            {
                searchClass = getSearchClass(searchClassStr);
                // An unloadable class name makes getSearchClass return null, so the mapping's
                // return type is used again.
                if (null == searchClass)
                    searchClass = _returnType;
            }
            
            if (_param.equals("shortName") )
            {
                if (null != value)
                {
                    // Exceptions here are swallowed and leave lookedupObject null, so a bad value
                    // ends in the DB_LOOKUP_FAILED error rather than an IllegalArgumentException;
                    // a value that is not a String fails the cast the same way.
                    try
                    {
                        if (null == ns)
                            lookedupObject = queryService.find(searchClass,
                                                               (String) value);
                        else
                            lookedupObject = queryService.find(ns,
                                                               searchClass,
                                                               (String) value);
                    }
                    catch (Exception e)
                    {
                    }
                }
                else
                    log.debug("DBLookupHandler: lookup object by NULL short name");
            }
            else if (_param.equals("objectID") )
            {
                if (null != value)
                {
                    // For value "abc", parseLong throws NumberFormatException, which is swallowed,
                    // so the lookup records DB_LOOKUP_FAILED with the class name, "objectID",
                    // "abc" and MAIN when no namespace is given.
                    try
                    {
                        if (null == ns)
                            lookedupObject = queryService.find(
                                searchClass,
                                Long.parseLong( (String) value));
                        else
                            lookedupObject = queryService.find(ns,
                                                               searchClass,
                                                               Long
                                                               .parseLong( (String) value));
                    }
                    catch (Exception e)
                    {
                    }
                }
                else
                    log.debug("DBLookupHandler: lookup object by NULL short name");
            }
            else
            {
                // Any other _param is matched as an attribute equal to the value; failures of this
                // query are not caught locally and reach the outer catch, which throws
                // IllegalArgumentException.
                ExpressionBuilder eb = new ExpressionBuilder();
                Expression expr = eb.get(_param).equal(value);
                ReadObjectQuery query = new ReadObjectQuery(searchClass, expr);
                if (null == ns)
                    lookedupObject = queryService.find(query);
                else
                    lookedupObject = queryService.find(ns, query);
            }
            if (null != watch)
                watch.stopAndLog();
            // Every path that finds nothing, including a null value, returns null here after
            // recording an error when possible.
            if (null == lookedupObject)
            {
                if (canAddErrorMessage() )
                {
                    ErrorMessage emsg = MessageFactory.newErrorMessage();
                    emsg.setResourceBundleName("com.galtaren.xml.handler.messages");
                    emsg.setCode("DB_LOOKUP_FAILED");
                    Object[] params =
                    {
                        searchClass.getName(), _param, value,
                        ( (null == nsStr) ? "MAIN" : nsStr)
                    };
                    emsg.setParameters(params);
                    addErrorMessage(emsg);
                }
                return null;
            }
            // Found objects are returned through the post-processor, whose result replaces the
            // object.
            return registerObject(lookedupObject);
        }
        catch (Exception e)
        {
            log.error(
                "DBLookupHandler: caught exception while setting the value " +
                value, e);
            throw new IllegalArgumentException(
                "DBLookupHandler cannot find the " + searchClass.getName() +
                " object corresponding to the value " + value);
        }
    }
    
    /**
     * Returns obj itself when there is no processor, when obj is null, or when processObject
     * throws, since that exception is discarded.
     */
    protected Object registerObject(Object obj)
    {
        if (null != obj && null != objectProcessor)
        {
            try
            {
                return objectProcessor.processObject(obj);
            }
            catch (Exception e)
            {}
        }
        return obj;
    }
    
    protected void unregisterObject(Object obj)
    {
        try
        {
            // Only try to unregister persistent objects that aren't dependents
            if ((obj instanceof Entity) && ! (obj instanceof Dependent))
            {
                // The object is removed only from an active transaction's unit of work; with no
                // transaction or an inactive one the method does nothing, and any exception is
                // discarded.
                IdcSessionManager mgr = IdcSessionManager.getInstance();
                IdcTransaction tx = mgr.getTransaction();
                if (null != tx)
                {
                    UnitOfWork uow = tx.getUOW();
                    if (null != uow && tx.isActive() )
                    {
                        uow.unregisterObject(obj);
                    }
                }
            }
        }
        catch (Exception e)
        {
            // ignore any exceptions
        }
    }
}
