package com.galtaren.rule;

import com.galtaren.exception.IdcException;
import com.galtaren.exception.IdcObjectNotFoundException;
import com.galtaren.exception.IdcRuntimeException;
import com.galtaren.finance.calculator.Calculator;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.OwnedEntityCollectionC;
import com.galtaren.session.ejb.IdcSession;
import com.galtaren.util.EjbFactory;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeSet;

import javax.ejb.EJBObject;

import org.apache.commons.beanutils.PropertyUtils;
import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Calls specified method on an object calculated at runtime with parameters that
 * may be constant or calculated at runtime. Method calls may be nested via the
 * methodAction list to build up objects or paths thru an object graph for the
 * instantation of the object property that this method executes under.
 * 
 */

public class MethodActionC extends RuleActionC implements MethodAction, Comparable
{

    /**
     * Separator used between entries of the multi-line debug and error messages built below.
     */
    protected static final String NEW_LINE = System.getProperty("line.separator");

    protected String objectProperty = null;

    protected AttributeConstant receiverObject;

    protected String methodName = null;

    protected String resultProperty = null;

    /**
     * Backed by a TreeSet, so parameters stay ordered by their compareTo (sort order, then hash
     * code) and that order is the argument order of the call.
     */
    protected ValueHolderInterface methodParameters = null;

    protected String receiverClassName;

    /**
     * Wrapper over the persisted parameter set that makes this action the owner of each added
     * parameter; rebuilt lazily and dropped by resetTransients.
     */
    private transient OwnedEntityCollectionC oParameters;

    /**
     * Cached method from an exact signature lookup on the receiver class; the fuzzy lookup against
     * the runtime object's class is never stored here.
     */
    private transient Method method;

    /**
     * Only filled for classes from the bootstrap or system loader, so classes from other loaders
     * are looked up again on each call.
     */
    private transient Class receiverClass = null;

    private Log traceLog = LogFactory.getLog("com.galtaren.rule.MethodActionC.trace");

    /**
     * Used by TopLink
     */
    public MethodActionC()
    {
        // The empty TreeSet keeps getMethodParameters usable before anything is loaded from the
        // database.
        methodParameters = new ValueHolder(new TreeSet());
    }

    /**
     * Clears cached reflection state and the receiver constant's state so the next execution
     * resolves them again.
     */
    public void resetTransients()
    {
        super.resetTransients();
        oParameters = null;
        method = null;
        if (receiverObject != null)
            receiverObject.reset();
    }

    /**
     * @return Returns the receiverObject.
     */
    public AttributeConstant getReceiverObject()
    {
        return receiverObject;
    }

    /**
     * @param receiverObject The receiverObject to set.
     */
    public void setReceiverObject(AttributeConstant receiverObject)
    {
        this.receiverObject = receiverObject;
    }

    /**
     * @return Returns the receiverClass.
     */
    public Class getReceiverClass()
    {
        // A cached class is returned first, so a later change to the receiver object does not
        // change it; setReceiverClassName clears it.
        if (receiverClass != null)
            return receiverClass;
        if (receiverClassName != null && receiverClassName.length() > 0)
        {
            try
            {
                Class cls = RuleExecutionMonitor.classForName(receiverClassName);
                // A class from any other loader is returned without caching, so this action holds
                // no reference to a loader that may be replaced.
                if (cls.getClassLoader() == null
                        || (cls.getClassLoader() == ClassLoader.getSystemClassLoader()))
                    receiverClass = cls;
                return cls;
            } catch (Exception e)
            {
                // A class that cannot be loaded is logged and null is returned; getMethod then
                // falls back to the fuzzy lookup on the runtime object.
                log.error("Class not found: " + receiverClassName + " MethodAction : " + this, e);
            }
        } else if (getReceiverObject() != null)
        {
            // With no class name, the receiver constant's value class is used and cached.
            receiverClass = getReceiverObject().getValueClass();
        }
        return receiverClass;
    }

    /**
     * @return Returns the receiverClassName.
     */
    public String getReceiverClassName()
    {
        return receiverClassName;
    }

    /**
     * @param receiverClassName The receiverClassName to set.
     */
    public void setReceiverClassName(String receiverClassName)
    {
        this.receiverClassName = receiverClassName;
        // Drops the cached class so the new name takes effect.
        this.receiverClass = null;
    }

    public String toString()
    {

        StringBuilder s = new StringBuilder(500);
        s.append(super.toString());
        s.append('.').append(getReceiverObject());
        s.append('.').append(getObjectProperty());
        s.append('.').append(getMethodName());

        return s.toString();
    }

    /**
     * @param objectAttributeName The objectAttributeName to set.
     */
    public void setObjectProperty(String objectAttributeName)
    {
        this.objectProperty = objectAttributeName;
    }

    public String getObjectProperty()
    {
        return this.objectProperty;
    }

    public void setMethodName(String newMethodName)
    {
        methodName = newMethodName;
    }

    public String getMethodName()
    {
        return methodName;
    }

    public void setMethodParameters(Collection newMethodParameters)
    {
        // Clears through the owning wrapper, so the persisted set is replaced rather than added
        // to; null gives an empty list.
        getMethodParameters().clear();
        if (newMethodParameters != null)
            getMethodParameters().addAll(newMethodParameters);
    }

    public void addMethodParameter(MethodParameter newParameter)
    {
        // A parameter left at sort order 0 goes after the current last one; for example, with last
        // order 2 the new one gets 3. The first parameter keeps 0.
        if (newParameter.getSortOrder() == 0 && getLastMethodParameter() != null)
            newParameter.setSortOrder(getLastMethodParameter().getSortOrder() + 1);
        getMethodParameters().add(newParameter);
    }

    protected MethodParameter getLastMethodParameter()
    {
        // The last element is read from the raw TreeSet because the owning wrapper is a plain
        // Collection.
        if (getMethodParameters().isEmpty())
            return null;
        else
            return (MethodParameter) ((TreeSet) this.methodParameters.getValue()).last();
    }

    public Collection getMethodParameters()
    {
        if (this.oParameters == null)
            this.oParameters = new OwnedEntityCollectionC(
                    this,
                    (Collection) this.methodParameters.getValue());
        return this.oParameters;
    }

    public String getResultProperty()
    {
        return this.resultProperty;
    }

    public void setResultProperty(String newResultProperty)
    {
        resultProperty = newResultProperty;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.galtaren.rule.RuleAction#execute(java.lang.Object)
     */
    public void execute(Object subject) throws IdcException
    {
        executeWithReturn(subject);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.galtaren.rule.MethodAction#executeWithReturn(java.lang.Object)
     */
    public Object executeWithReturn(Object subject) throws IdcException
    {

        // The message is built only when debug is on, as this runs on every rule execution.
        if (log.isDebugEnabled())
        {
            StringBuilder msg = new StringBuilder(500);
            msg.append("MethodActionC.invoke(Object subject)");
            msg.append(NEW_LINE).append("this=").append(this);;
            msg.append(NEW_LINE).append("subject=").append(subject);;

            log.debug(msg.toString());
        }

        try
        {
            Object object = getObject(subject);
            Object[] parameters = getParameters(subject);
            Method m = getMethod(object, parameters);
            Object result = invoke(object, m, parameters);
            setResult(subject, result);
            return result;
        } catch (RuleExecutionException re)
        {
            throw re;

        } catch (Exception e)
        {
            log.error("MethodAction.executeWithReturn.ERROR : " + this, e);
            // Any other failure is wrapped with this rule, action and subject.
            Exception e1 = new RuleExecutionException(e, getRule(), this, subject);
            throw (RuleExecutionException) e1;
        }
    }

    /*
     * return object on which to call method (receiver object)
     */

    protected Object getObject(Object subject) throws IdcObjectNotFoundException
    {

        Object object = null;

        if (this.getReceiverObject() != null)
            object = this.getReceiverObject().getObject();

        if (isDebug())
            logDebug("ReceiverObject is {0}", new Object[] { object });

        // check if object is a Calculator (new calculation model)
        if (object != null && object instanceof Calculator)
            object = ((Calculator) object).getSessionInstance();
        else
        // support old model -- remove -- eventually
        if (object == null)
        {
            if (isDebug())
                logDebug("Method Object is subject ({0})", new Object[] { subject });
            object = subject;
        }

        String objName = this.getObjectProperty();
        // The property is read from the receiver found so far, not always from the subject; a
        // failed read throws IdcObjectNotFoundException and loses the cause.
        if (objName != null && objName.length() > 0)
        {
            try
            {
                if (isDebug())
                    logDebug("Get property {0} of {1}", new Object[] { objName, object });
                object = getParameter(object, objName);
            } catch (Exception e)
            {
                log.error("MethodAction -- property (" + objName + ") not found. " + this, e);
                throw new IdcObjectNotFoundException();
            }
        }

        // if prop or constant or rule-local var is String but method
        // is on IdcSession thru String name of ejb

        Class cls = getReceiverClass();
        // A String receiver is treated as a name: an EJB name when the receiver class is
        // IdcSession or EJBObject, a class name when it is Class, and kept as is when it is
        // String.
        if (cls != null && object instanceof String)
        {
            if (IdcSession.class.isAssignableFrom(cls) || EJBObject.class.isAssignableFrom(cls))
            {
                object = EjbFactory.getObject((String) object);
            } else if (Class.class.isAssignableFrom(cls))
            {
                try
                {
                    object = RuleExecutionMonitor.classForName((String) object);
                } catch (ClassNotFoundException e)
                {
                    // should have pulled the class from classloader
                    throw new IdcRuntimeException(e);
                }
            } else if (String.class.isAssignableFrom(cls))
            {
                // do nothing as we want a String instance of object
            } else
            {
                // create instance from string
                try
                {
                    // For any other receiver class, the string is taken as a class name and a new
                    // instance is made with its no-argument constructor.
                    cls = RuleExecutionMonitor.classForName((String) object);
                    try
                    {
                        object = cls.newInstance();
                    } catch (Exception e)
                    {
                        throw new IdcRuntimeException(
                                "Cannot create instance of class: " + cls.getName());
                    }
                } catch (ClassNotFoundException cnfe)
                {
                    throw new IdcRuntimeException(cnfe);
                }
            }
        }

        if (isDebug())
            logDebug("Final Method Object is {0}", new Object[] { object });

        return object;
    }

    /**
     * Evaluates each parameter against the subject in set order; nested method parameters run
     * their actions here, before the receiver's method is called.
     */
    protected Object[] getParameters(Object subject) throws Exception
    {
        int parameterIndex = 0;
        Object[] parameterValues = null;
        Collection descriptors = this.getMethodParameters();
        if (descriptors != null)
        {
            parameterValues = new Object[descriptors.size()];
            Iterator descriptorIterator = descriptors.iterator();
            while (descriptorIterator.hasNext())
            {
                MethodParameter descriptor = (MethodParameter) descriptorIterator.next();
                Object parameter = descriptor.getParameter(subject);
                parameterValues[parameterIndex] = parameter;
                parameterIndex++;
            }
        }
        return parameterValues;
    }

    /**
     * A null value gives a null type, which isAssignable treats as matching any parameter type.
     */
    protected Class[] getParameterTypes(Object[] parameters)
    {
        int size = parameters.length;
        Class[] parameterTypes = new Class[size];
        for (int i = 0; i < size; i++)
        {
            parameterTypes[i] = (parameters[i] == null ? null : parameters[i].getClass());
        }
        return parameterTypes;
    }

    /**
     * Returns null as soon as one parameter has no declared class, so exact lookup needs every
     * parameter's class to be known.
     */
    protected Class[] getMethodParameterTypes()
    {
        int size = this.getMethodParameters().size();
        Class[] parameterTypes = new Class[size];
        MethodParameter mp;
        Iterator it = this.getMethodParameters().iterator();
        for (int i = 0; it.hasNext(); i++)
        {
            mp = (MethodParameter) it.next();
            if (mp.getParameterClass() == null)
                return null;
            parameterTypes[i] = mp.getParameterClass();
        }
        return parameterTypes;
    }

    protected Method getMethod(Object object, Object[] parameters)
            throws NoSuchMethodException,
                IdcException
    {
        // A cached method is reused whatever the object and arguments are, so the receiver class
        // and parameter classes must not change between calls.
        if (method != null)
            return method;

        if (methodName == null || methodName.length() == 0)
        {
            log.error("MethodAction: No methodName specified " + this);
            throw new IdcRuntimeException("MethodAction: No methodName specified");
        }

        // if parameter has value of null then parameter class is assumed seen via getParameterTypes
        // must pass explicit parameterClasses if explicitly want to use null value
        Class[] paramTypes = getMethodParameterTypes();

        // The exact lookup, and therefore caching, happens only when the receiver class and all
        // parameter classes are known.
        if (this.getReceiverClass() != null && paramTypes != null)
        {
            try
            {
                if (log.isDebugEnabled())
                {
                    log.debug("MethodAction: getMethod() class = " + getReceiverClass());
                    log.debug("MethodAction: getMethod() method name = " + methodName);
                    for (int i = 0; i < paramTypes.length; i++)
                        log.debug(
                                "MethodAction: getMethod() parameter type #" + i + ": "
                                        + paramTypes[i].getName());
                }
                method = this.getReceiverClass().getMethod(methodName, paramTypes);
            } catch (NoSuchMethodException nsme)
            {
                StringBuilder msg = new StringBuilder(500);

                msg.append("MethodActionC: declared method not found");
                msg.append(NEW_LINE).append("\tthis=").append(this);;
                msg.append(NEW_LINE).append("\tclazz=").append(getReceiverClass());;
                msg.append(NEW_LINE).append("\tmethodName=").append(methodName);;
                for (int i = 0; i < paramTypes.length; i++)
                    msg.append(NEW_LINE).append("\tparameterType=").append(paramTypes[i]);;

                // When no exact match is found, try the declared parameter classes against
                // assignable signatures, then the runtime argument classes; a hit is cached and
                // only logged as a warning.
                method = getMethod(getReceiverClass(), paramTypes, false);

                // try it one more time, but use run time class instances
                if (method == null)
                    method = getMethod(getReceiverClass(), getParameterTypes(parameters), false);

                if (method == null)
                {
                    log.error(msg.toString(), nsme);
                    throw new IdcException(nsme);
                } else
                    log.warn(msg.toString());
            }
        } else
        {
            if (log.isDebugEnabled())
            {
                if (this.getReceiverClass() == null)
                    log.debug(
                            "MethodAction: No receiver class specified for "
                                    + ((object == null) ? "NULL" : object.getClass().getName())
                                    + '.' + methodName);
                if (paramTypes == null)
                    log.debug(
                            "MethodAction: No parameter classes specified for "
                                    + ((object == null) ? "NULL" : object.getClass().getName())
                                    + '.' + methodName);
            }

            // fuzzy method lookup (not cached)
            Class clazz = null;
            // A Class receiver means a static call on that class, so its methods are searched and
            // not those of java.lang.Class. A null object fails here with a NullPointerException.
            if (object instanceof Class)
                clazz = (Class) object;
            else
                clazz = object.getClass();
            // This result is not stored in method, so this lookup runs on every execution.
            return getMethod(clazz, getParameterTypes(parameters));
        }
        return method;
    }

    /**
     * Get the method from the Class by comparing the exact Parameter classes If the method is not
     * found and it raises an exception, look for the method using class hierarchy. This method is a
     * wrapper for a private getMethod.
     * 
     * @param clazz
     * @param parameterTypes
     * @return Method
     * @throws IdcException
     */
    protected Method getMethod(Class clazz, Class[] parameterTypes) throws IdcException
    {
        return getMethod(clazz, parameterTypes, true);
    }

    /**
     * Get the method from the Class by comparing the exact Parameter classes If the method is not
     * found, look for the method using class hierarchy; if that fails too and reportError is true
     * raise an exception.
     * 
     * @param clazz
     * @param parameterTypes
     * @param reportError
     * @return Method
     * @throws IdcException
     */
    private Method getMethod(Class clazz, Class[] parameterTypes, boolean reportError)
            throws IdcException
    {
        Method aMethod;
        try
        {
            // Class.getMethod finds only public methods, including inherited ones, and needs an
            // exact match of the parameter types.
            aMethod = clazz.getMethod(methodName, parameterTypes);
        } catch (NoSuchMethodException nsme)
        {
            if (traceLog.isDebugEnabled())
            {
                StringBuilder msg = new StringBuilder(500);

                msg.append("MethodAction: performing fuzzy class method lookup for : ");
                msg.append(NEW_LINE).append("\tthis=").append(this);;
                msg.append(NEW_LINE).append("\tclazz=").append(clazz);;
                msg.append(NEW_LINE).append("\tmethodName=").append(methodName);;
                for (int i = 0; i < parameterTypes.length; i++)
                    msg.append(NEW_LINE).append("\tparameterType=").append(parameterTypes[i]);;

                traceLog.debug(msg.toString());
            }

            // scan methods (poorman's reflection) to find first method 
            // with same name and parameters collection type identical or superclasses

            // another perf option is to cache methods against classes in a hash structure (unnecessary to do for now)
            
            Method[] methods = clazz.getMethods();
            
            // Returns the first assignable method in getMethods order; that order is not fixed, so
            // overloads that both fit may resolve differently.
            aMethod = getMethod(methodName, methods, parameterTypes);

            if (reportError && aMethod == null)
            {
                StringBuilder msg = new StringBuilder(500);

                msg.append("MethodAction: no such method found: ");
                msg.append(NEW_LINE).append("\tthis=").append(this);;
                msg.append(NEW_LINE).append("\tclazz=").append(clazz);;
                msg.append(NEW_LINE).append("\tmethodName=").append(methodName);;
                for (int i = 0; i < parameterTypes.length; i++)
                    msg.append(NEW_LINE).append("\tparameterType=").append(parameterTypes[i]);;

                log.error(msg.toString(), nsme);

                throw new IdcException(
                        "MethodAction: no method found that matches the parameters: " + methodName
                                + " on class " + clazz);
            }
        }
        return aMethod;
    }

    /**
     * Search through the list of methods for a match. We assume the same number of parameters for
     * the desired method and the found method. We try and find a matching method that can be
     * assigned the same types or one of the superclasses.
     * 
     * @param methodName
     * @param methods
     * @param parameterTypes
     * @return Method
     */
    protected Method getMethod(String methodName, Method[] methods, Class[] parameterTypes)
    {
        Method m = null;
        for (int i = 0; i < methods.length; i++)
        {
            // Compare method name, modifiers and the # of parameters based upon
            // our parameter list. If they are the same check the inheritance
            // supports the parameters we pass in.
            Class[] candidateParameterTypes = methods[i].getParameterTypes();
            // The parameter count is checked here because isAssignable compares only up to the
            // shorter array.
            if (methodName.equals(methods[i].getName())
                    && Modifier.isPublic(methods[i].getModifiers())
                    && parameterTypes.length == candidateParameterTypes.length
                    && isAssignable(candidateParameterTypes, parameterTypes))
            {
                m = methods[i];
                break;
            } // end if
        } // end for
        return m;
    }

    /**
     * Each non-null sub type must be assignable to the super type at the same position; null
     * entries match anything.
     */
    protected boolean isAssignable(Class[] superClasses, Class[] subClasses)
    {
        boolean isAssignable = true;
        // Make sure we don't get this mixed up in anyway.
        int len = subClasses.length < superClasses.length ? subClasses.length : superClasses.length;
        for (int i = 0; i < len; i++)
        {
            Class superClz = superClasses[i];
            Class subClz = subClasses[i];
            // Primitive declared types match no wrapper class here, so a runtime Integer does not
            // match an int parameter.
            if (subClz != null)
                isAssignable &= superClz.isAssignableFrom(subClz);
        } // TODO: Need to add logging when assign fails.
        return isAssignable;
    }

    /**
     * Invoke failures are reported with the receiver object in the subject position of the
     * exception.
     */
    protected Object invoke(Object object, Method method, Object[] parameters) throws Exception
    {
        Object result = null;
        try
        {
            result = method.invoke(object, parameters);
        } catch (Exception e)
        {
            log.error("MethodAction - invoke error " + this, e);
            throw new RuleExecutionException(e, getRule(), this, object);
        }
        return result;
    }

    protected void removeObject(Object object)
    {
        if (object instanceof EJBObject)
        {
            try
            {
                ((EJBObject) object).remove();
            } catch (Exception e)
            {
                log.debug("MethodActionC.removeObject failed for object:" + object, e);
            }
        }
    }

    /**
     * The result is stored only when a result property is set. Both the subject and the result go
     * through registerObject before the nested property is set.
     */
    protected void setResult(Object subject, Object result) throws Exception
    {
        if (getResultProperty() != null)
            PropertyUtils
                    .setProperty(
                            registerObject(subject),
                            getResultProperty(),
                            registerObject(result));
    }

    public Object getParameter(Object subject, String propertyName)
    {
        return super.getParameter(subject, propertyName);
    }
}
