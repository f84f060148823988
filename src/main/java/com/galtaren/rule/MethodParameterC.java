package com.galtaren.rule;

import com.galtaren.persistence.Entity;
import com.galtaren.persistence.EntityC;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * This class provides the definition of the parameter passed to a MethodAction -- i.e. method
 * call All methods called by MethodActions must go through this interface Parameters are initially
 * viewed as a String and converted back upon execution
 * 
 */

public class MethodParameterC extends EntityC implements MethodParameter, Comparable
{

    protected ValueHolderInterface parameterMethod = null;

    /** Used by bean property to access object for call */
    protected ValueHolderInterface methodAction = null;

    protected String parameterName = null;

    protected int sortOrder = 0;

    protected AttributeConstant constant;

    protected String parameterClassName;

    /**
     * Cached only for classes from the bootstrap or system loader or for primitive types;
     * setParameterClassName clears it.
     */
    private transient Class parameterClass;

    public MethodParameterC()
    {
        super();
        parameterMethod = new ValueHolder();
        methodAction = new ValueHolder();
        constant = null;
    }

    public void resetTransients()
    {
        super.resetTransients();
    }

    public void setSortOrder(int newSortOrder)
    {
        sortOrder = newSortOrder;
    }

    public int getSortOrder()
    {
        return sortOrder;
    }

    /**
     * Orders by sort order, then by hash code, so two parameters with the same sort order are both
     * kept in the TreeSet; their relative order then depends on hash codes. Subtraction can
     * overflow for widely apart sort orders.
     */
    public int compareTo(Object obj)
    {
        if (obj instanceof MethodParameter)
        {
            MethodParameter m = (MethodParameter)obj;
            if (m.equals(this))
                return 0;
            // sort order first, if same put on hashcode so duplicates do not overlap
            if ((this.getSortOrder() - m.getSortOrder()) == 0)
                return Integer.compare(this.hashCode(), m.hashCode());
            else
                return this.getSortOrder() - m.getSortOrder();
        } else
            // objects are only the same if the objects are the same -- uncommon if even
            // useable
            return this.hashCode() - obj.hashCode();
    }

    /**
     * @param newParameterName The parameterName to set.
     */
    public void setParameterName(String newParameterName)
    {
        parameterName = newParameterName;
    }

    /**
     * @return Returns the parameterName.
     */
    public String getParameterName()
    {
        return parameterName;
    }

    /**
     * @param methodAction The methodAction to set.
     */
    public void setParameterMethod(MethodAction methodAction)
    {
        this.parameterMethod.setValue(methodAction);
    }

    /**
     * @return Returns the parameterMethod.
     */
    public MethodAction getParameterMethod()
    {
        return (MethodAction)this.parameterMethod.getValue();
    }

    /**
     * @param methodAction The methodAction to set.
     */
    public void setMethodAction(MethodAction methodAction)
    {
        this.methodAction.setValue(methodAction);
    }

    /**
     * @return Returns the methodAction.
     */
    public MethodAction getMethodAction()
    {
        return (MethodAction)this.methodAction.getValue();
    }

    /**
     * Order of precedence: constant, then nested method action, then named property of the
     * subject; with none set, the subject itself is the value.
     */
    public Object getParameter(Object subject) throws Exception
    {

        if (log.isDebugEnabled())
        {
            StringBuilder entryMsg = new StringBuilder(128);
            entryMsg.append("MethodParameterC.getParameter(Object subject)");

            entryMsg.append(", this=").append(this);
            entryMsg.append(", subject=").append(subject);

            log.debug(entryMsg.toString());
        }

        // run-time parameters for this method
        Object parameter = subject;
        AttributeConstant constant = getConstant();
        MethodAction attributeMethod = getParameterMethod();
        String attributeName = getParameterName();

        // short-circuit logic
        if (constant != null)
            parameter = constant.getObject();
        // parameter can be constant, object method or object property
        else if (attributeMethod != null)
        {
            // recurse to run method -- stack, etc required to optimize this block
            try
            {
                // Push and pop bracket the nested call so every path, including errors, leaves the
                // monitor stack as it was.
                RuleExecutionMonitor.push(attributeMethod);
                parameter = attributeMethod.executeWithReturn(subject);
                RuleExecutionMonitor.pop();
            } catch (RuleExecutionException re)
            {
                RuleExecutionMonitor.pop();
                throw re;
            } catch (Exception e)
            {
                // Other failures are wrapped with the owning action and its rule, not the nested
                // action.
                Exception e1 = new RuleExecutionException(
                        e, getMethodAction().getRule(),
                        getMethodAction(),
                        subject);
                RuleExecutionMonitor.pop();
                throw e1;
            }
        } else if (attributeName != null)
            parameter = getMethodAction().getParameter(subject, attributeName);

        if (log.isDebugEnabled())
        {
            StringBuilder pMsg = new StringBuilder(128);
            pMsg.append("MethodParameterC.getParameter(Object subject)");
            pMsg.append(", parameterName=").append(attributeName);
            pMsg.append(", parameter=").append(parameter);
            log.debug(pMsg.toString());
        }

        return (parameter);
    }

    /**
     * @return Returns the constant.
     */
    public AttributeConstant getConstant()
    {
        return constant;
    }

    /**
     * @param c The constant to set.
     */
    public void setConstant(AttributeConstant c)
    {
        constant = c;
    }

    /**
     * Ownership is stored as the back reference to the method action, so getOwner returns that and
     * not the owner kept by the superclass.
     */
    public void setOwner(Entity e)
    {
        super.setOwner(e);
        if (e instanceof MethodAction)
            setMethodAction((MethodAction)e);
    }

    public Entity getOwner()
    {
        return getMethodAction();
    }

    public Class getParameterClass()
    {
        if (parameterClass != null)
            return parameterClass;
        AttributeConstant attributeConstant = getConstant();

        if (parameterClassName != null && parameterClassName.length() > 0)
        {
            try
            {
                Class cls = RuleExecutionMonitor.classForName(parameterClassName);
                if (cls.getClassLoader() == null
                        || (cls.getClassLoader() == ClassLoader.getSystemClassLoader()))
                    parameterClass = cls;
                return cls;
            } catch (Exception e)
            {
                // Class loading fails for primitive names, so they are mapped here; float and char
                // are not mapped and give null.
                if (parameterClassName.equals("int"))
                    parameterClass = Integer.TYPE;
                else if (parameterClassName.equals("long"))
                    parameterClass = Long.TYPE;
                else if (parameterClassName.equals("double"))
                    parameterClass = Double.TYPE;
                else if (parameterClassName.equals("short"))
                    parameterClass = Short.TYPE;
                else if (parameterClassName.equals("byte"))
                    parameterClass = Byte.TYPE;
                else if (parameterClassName.equals("boolean"))
                    parameterClass = Boolean.TYPE;
                else
                {
                    log
                            .error(
                                    "MethodParameterC: ParameterClass not found: "
                                            + parameterClassName,
                                    e);
                }
            }
        } else if (attributeConstant != null)
        {
            // Without a class name the constant's value class is used and cached.
            parameterClass = attributeConstant.getValueClass();
        }

        return parameterClass;
    }

    public String getParameterClassName()
    {
        return parameterClassName;
    }

    /**
     * @param parameterClassName The parameterClassName to set.
     */
    public void setParameterClassName(String parameterClassName)
    {
        this.parameterClassName = parameterClassName;
        this.parameterClass = null;
    }

}
