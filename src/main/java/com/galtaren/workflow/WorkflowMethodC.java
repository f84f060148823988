/*
 * Calls one configured method by reflection on a target object, feeding it arguments computed from
 * a subject and optionally storing the result on that subject. invoke runs getObject,
 * getParameters, getParameterTypes, getMethod, the reflective invoke, setResult and removeObject
 * in that order, and each step can be overridden. The target comes from the calculator, the rule
 * set, an EJB looked up by object name, or a new instance of the named class, and falls back to
 * the subject itself. Instances sort by sortOrder, then by hash code.
 */
package com.galtaren.workflow;

import com.galtaren.exception.IdcObjectNotFoundException;
import com.galtaren.finance.calculator.Calculator;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.EntityC;
import com.galtaren.persistence.OwnedEntityCollectionC;
import com.galtaren.rule.RuleAction;
import com.galtaren.rule.RuleSet;
import com.galtaren.util.EjbFactory;
import com.galtaren.util.StopWatchC;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeSet;

import javax.ejb.EJBObject;

import org.apache.commons.beanutils.PropertyUtils;
import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class WorkflowMethodC extends EntityC
    implements WorkflowMethod, Comparable
{

    /**
     * Separates the lines of the multi-line debug and error messages.
     */
    protected static final String NEW_LINE = System.getProperty("line.separator");
    protected String objectName;
    protected String methodName;
    protected String resultProperty;
    /**
     * Starts as a TreeSet, so while that set backs it the descriptors are iterated, and become
     * arguments, in the set's natural ordering rather than insertion order.
     */
    protected ValueHolderInterface workflowParameters;
    /**
     * Defaults to true, so without a calculator or rule set the target is looked up through
     * EjbFactory unless setEjb(false) has been called.
     */
    protected boolean isEjb;
    protected ValueHolderInterface calculator;
    protected ValueHolderInterface ruleSet;
    protected ValueHolderInterface action;
    protected int sortOrder;
    /**
     * Lazily built wrapper around the parameter collection. Being transient, it is null after
     * resetTransients or deserialization, and getWorkflowParameters then rebuilds it.
     */
    private transient OwnedEntityCollectionC oParameters;

    public WorkflowMethodC()
    {
        objectName = null;
        methodName = null;
        resultProperty = null;
        workflowParameters = null;
        // Seeds the order with hashCode() so that methods never given a sort order still get a
        // position. The following line replaces the null parameter holder assigned just above.
        sortOrder = hashCode();
        workflowParameters = new ValueHolder(new TreeSet());
        // Empty holders make getAction, getCalculator and getRuleSet return null until they are
        // set, and getObject then skips those sources.
        action = new ValueHolder();
        calculator = new ValueHolder();
        ruleSet = new ValueHolder();
        isEjb = true;
    }

    public void resetTransients()
    {
        super.resetTransients();
        oParameters = null;
    }

    /**
     * Appends the object and method names to the superclass text, giving super.toString() followed
     * by ".objName.methodName"; null names print as "null".
     */
    public String toString()
    {
        StringBuilder s = new StringBuilder(128);
        s.append(super.toString());
        s.append('.').append(getObjectName());
        s.append('.').append(getMethodName());
        return s.toString();
    }

    public int getSortOrder()
    {
        return sortOrder;
    }

    public void setSortOrder(int newSortOrder)
    {
        sortOrder = newSortOrder;
    }

    /**
     * Equal methods compare as 0. Otherwise the lower sortOrder comes first (for example, 3 before
     * 7), and a tie falls back to the hashCode difference so that a TreeSet keeps both. Objects
     * that are not methods are ordered by hashCode alone.
     */
    public int compareTo(Object obj)
    {
        if(obj instanceof WorkflowMethod)
        {
            WorkflowMethod m = (WorkflowMethod)obj;
            if(m.equals(this))
                return 0;
            if(getSortOrder() - m.getSortOrder() == 0)
                return hashCode() - m.hashCode();
            else
                return getSortOrder() - m.getSortOrder();
        } else
        {
            return hashCode() - obj.hashCode();
        }
    }

    public RuleAction getAction()
    {
        return (RuleAction)action.getValue();
    }

    public void setAction(RuleAction anAction)
    {
        action.setValue(anAction);
    }

    public void setEjb(boolean flag)
    {
        isEjb = flag;
    }

    public boolean isEjb()
    {
        return isEjb;
    }

    public Calculator getCalculator()
    {
        return (Calculator)calculator.getValue();
    }

    public void setCalculator(Calculator calculator)
    {
        this.calculator.setValue(calculator);
    }

    public RuleSet getRuleSet()
    {
        return (RuleSet)ruleSet.getValue();
    }

    public void setRuleSet(RuleSet rs)
    {
        ruleSet.setValue(rs);
    }

    public void setObjectName(String newObjectName)
    {
        objectName = newObjectName;
    }

    public String getObjectName()
    {
        return objectName;
    }

    public void setMethodName(String newMethodName)
    {
        methodName = newMethodName;
    }

    public String getMethodName()
    {
        return methodName;
    }

    /**
     * Replaces the contents in place through the owning wrapper instead of swapping the
     * collection; null just empties it.
     */
    public void setWorkflowParameters(Collection newWorkflowParameters)
    {
        getWorkflowParameters().clear();
        if(newWorkflowParameters != null)
            getWorkflowParameters().addAll(newWorkflowParameters);
    }

    public void addWorkflowParameter(WorkflowParameter newParameter)
    {
        getWorkflowParameters().add(newParameter);
    }

    /**
     * The wrapper is cached, so adds and clears made through it act on the persisted collection
     * held in the value holder.
     */
    public Collection getWorkflowParameters()
    {
        if(oParameters == null)
            oParameters = new OwnedEntityCollectionC(this, (Collection)workflowParameters.getValue());
        return oParameters;
    }

    public String getResultProperty()
    {
        return resultProperty;
    }

    public void setResultProperty(String newResultProperty)
    {
        resultProperty = newResultProperty;
    }

    public Object invoke(Object subject)
        throws Exception
    {
        // Message building is skipped entirely unless debug logging is on.
        if(log.isDebugEnabled())
        {
            log.debug("WorkflowMethod: using deprecated class WorkflowMethodC");
            StringBuilder msg = new StringBuilder(256);
            msg.append("WorkflowMethodC.invoke(Object subject)");
            msg.append(NEW_LINE).append("this=").append(this);
            msg.append(NEW_LINE).append("subject=").append(subject);
            log.debug(msg.toString());
        }
        // When no calculator, rule set, EJB or creatable class yields a target, the method is
        // called on the subject itself.
        Object object = getObject();
        if(object == null)
            object = subject;
        Object parameters[] = getParameters(subject);
        Class parameterTypes[] = getParameterTypes(parameters);
        Method method = getMethod(object, parameterTypes);
        Object result = invoke(object, method, parameters);
        // The result is written onto the subject before any EJB target is removed.
        setResult(subject, result);
        removeObject(object);
        return result;
    }

    /**
     * The first configured source wins: the calculator's session instance, then the rule set, then
     * an EJB named by objectName, then a new instance of the class named by objectName. A null
     * return means none of them applied.
     */
    protected Object getObject()
        throws IdcObjectNotFoundException
    {
        Object object = null;
        String objName = getObjectName();
        if(getCalculator() != null)
            object = getCalculator().getSessionInstance();
        else
        if(getRuleSet() != null)
            object = getRuleSet();
        else
        if(isEjb())
            object = EjbFactory.getObject(objName);
        else
        if(objName != null && objName.length() > 0)
        {
            Class clazz = null;
            try
            {
                clazz = Class.forName(objName);
                // Requires an accessible no-argument constructor.
                object = clazz.newInstance();
            }
            catch(IllegalAccessException iae)
            {
                // no accessible constructor: use the class itself as target
                object = clazz;
            }
            catch(Exception e)
            {
                // Any other creation failure is only logged, leaving object null so that invoke
                // falls back to the subject.
                log.debug((new StringBuilder("WorkflowMethod: cannot create class=")).append(objName).toString(), e);
            }
        }
        return object;
    }

    /**
     * Asks each descriptor, in the collection's iteration order, to compute its value from the
     * subject, so argument i comes from the i-th descriptor. An empty collection gives a
     * zero-length array, meaning a call with no arguments.
     */
    protected Object[] getParameters(Object subject)
        throws Exception
    {
        StopWatchC watch = null;
        // Timing is measured only when enabled for this class, and is logged after all values are
        // computed.
        if(LogFactory.isTimingEnabled(getClass()))
            watch = LogFactory.getStopWatch(getClass(), "WorkflowMethodC.getParameters(Object subject)");
        int parameterIndex = 0;
        Object parameterValues[] = null;
        Collection descriptors = getWorkflowParameters();
        if(descriptors != null)
        {
            parameterValues = new Object[descriptors.size()];
            for(Iterator descriptorIterator = descriptors.iterator(); descriptorIterator.hasNext();)
            {
                WorkflowParameter descriptor = (WorkflowParameter)descriptorIterator.next();
                parameterValues[parameterIndex] = descriptor.getParameter(subject);
                parameterIndex++;
            }

        }
        if(watch != null)
            watch.stopAndLog();
        return parameterValues;
    }

    /**
     * Argument classes are read from their values; a null argument has a null type, which any
     * non-primitive parameter accepts.
     */
    protected Class[] getParameterTypes(Object parameters[])
    {
        int size = parameters.length;
        Class parameterTypes[] = new Class[size];
        for(int i = 0; i < size; i++)
            parameterTypes[i] = parameters[i] == null ? null : parameters[i].getClass();

        return parameterTypes;
    }

    /**
     * A Class target is searched as the class itself, which is what getObject produces when the
     * constructor is not accessible.
     */
    protected Method getMethod(Object object, Class parameterTypes[])
        throws NoSuchMethodException
    {
        Class clazz;
        if(object instanceof Class)
            clazz = (Class)object;
        else
            clazz = object.getClass();
        String methodName = getMethodName();
        Method method;
        try
        {
            // This lookup only matches exactly equal declared types, so it misses when an argument
            // is null or a subtype of the parameter. The catch then scans all public methods,
            // including inherited ones.
            method = clazz.getMethod(methodName, parameterTypes);
        }
        catch(NoSuchMethodException nsme)
        {
            Method methods[] = clazz.getMethods();
            method = getMethod(methodName, methods, parameterTypes);
            if(method == null)
            {
                StringBuilder msg = new StringBuilder(256);
                msg.append("WorkflowMethodC.getMethod(Object object, Class[] parameterTypes)");
                msg.append(NEW_LINE).append("this=").append(this);
                msg.append(NEW_LINE).append("object=").append(object);
                msg.append(NEW_LINE).append("methodName=").append(methodName);
                msg.append(NEW_LINE).append("parameterTypes=").append(parameterTypes);
                log.error(msg.toString());
                // Rethrows the original exact-lookup exception once the details of the failed
                // search are logged.
                throw nsme;
            }
        }
        return method;
    }

    /**
     * Returns the first method in the array's order that is public, has the given name and arity,
     * and has parameters accepting each argument type; returns null when none does. The JDK does
     * not specify getMethods order, so with several compatible overloads this code does not fix
     * which one wins.
     */
    protected Method getMethod(String methodName, Method methods[], Class parameterTypes[])
    {
        Method method = null;
        for(int i = 0; i < methods.length; i++)
        {
            Class candidateParameterTypes[] = methods[i].getParameterTypes();
            if(methodName.equals(methods[i].getName()) && Modifier.isPublic(methods[i].getModifiers()) && parameterTypes.length == candidateParameterTypes.length && isAssignable(candidateParameterTypes, parameterTypes))
            {
                method = methods[i];
                break;
            }
        }

        return method;
    }

    /**
     * Both arrays must have the same length, which the caller checks first. A null argument type
     * fits any non-primitive parameter. For example, parameters (Object, int) against argument
     * types (String, null) give true and then false, so the result is false. Every position is
     * evaluated even after a mismatch.
     */
    protected boolean isAssignable(Class superClasses[], Class subClasses[])
    {
        boolean isAssignable = true;
        for(int i = 0; i < superClasses.length; i++)
            isAssignable &= subClasses[i] == null ? !superClasses[i].isPrimitive() : superClasses[i].isAssignableFrom(subClasses[i]);

        return isAssignable;
    }

    /**
     * Unwraps InvocationTargetException so callers see the invoked method's own Exception or
     * Error. A thrown Throwable that is neither is only logged, and the call then yields null.
     * IllegalAccessException is logged and rethrown, and other reflection failures propagate
     * unchanged.
     */
    protected Object invoke(Object object, Method method, Object parameters[])
        throws Exception
    {
        Object result = null;
        try
        {
            // For a static method the target argument is ignored, which is how a Class target from
            // getObject can be called.
            result = method.invoke(object, parameters);
        }
        catch(InvocationTargetException ite)
        {
            log.debug("WorkflowMethod: invokation error when invoking method", ite);
            Throwable target = ite.getTargetException();
            if(target == null)
                throw ite;
            if(target instanceof Exception)
                throw (Exception)target;
            if(target instanceof Error)
                throw (Error)target;
            log.debug("WorkflowMethod: invokation error when invoking method - target exception: ", target);
        }
        catch(IllegalAccessException iae)
        {
            log.debug("WorkflowMethod: illegal access error when invoking method: ", iae);
            throw iae;
        }
        return result;
    }

    /**
     * EJB targets are removed once the call has finished. A failed removal is only logged, so the
     * result is still returned.
     */
    protected void removeObject(Object object)
    {
        if(object instanceof EJBObject)
            try
            {
                ((EJBObject)object).remove();
            }
            catch(Exception e)
            {
                log.debug((new StringBuilder("WorkflowMethod: removeObject failed for object:")).append(object).toString(), e);
            }
    }

    /**
     * Writes the result, even a null one, into the subject's bean property named by resultProperty
     * through commons-beanutils. With no property name, the result is only returned.
     */
    protected void setResult(Object subject, Object result)
        throws Exception
    {
        if(getResultProperty() != null)
            PropertyUtils.setProperty(subject, getResultProperty(), result);
    }

    /**
     * Every owner reaches the superclass, but only a RuleAction owner is stored as the action, and
     * getOwner reports only that action.
     */
    public void setOwner(Entity entity)
    {
        super.setOwner(entity);
        if(entity instanceof RuleAction)
            setAction((RuleAction)entity);
    }

    public Entity getOwner()
    {
        return getAction();
    }

}
