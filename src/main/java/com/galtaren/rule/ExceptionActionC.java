/*
 * Raises an exception built from this action's settings on every execution. execute creates the
 * configured class reflectively; an IdcThrowable result is filled with message parameters read
 * from the subject and with the severity. If any step fails, an IdcException carrying the same
 * name, arguments and severity is thrown instead.
 */
package com.galtaren.rule;

import com.galtaren.exception.IdcException;
import com.galtaren.exception.IdcThrowable;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class ExceptionActionC extends RuleActionC implements ExceptionAction
{
    private String exceptionName;
    private String exceptionClassName;
    /**
     * Default severity, copied onto whichever exception is thrown.
     */
    private int  severity = 3;

    /**
     * The holder starts with an empty list; setExceptionArguments clears and refills this same
     * list rather than swapping it for another.
     */
    private ValueHolderInterface exceptionArguments = new ValueHolder(new ArrayList());

    public String getExceptionName()
    {
        return exceptionName;
    }

    public void setExceptionName(String name)
    {
        exceptionName = name;
    }

    public String getExceptionClassName()
    {
        return exceptionClassName;
    }

    public void setExceptionClassName(String name)
    {
        exceptionClassName = name;
    }

    public Collection getExceptionArguments()
    {
        return (Collection) exceptionArguments.getValue();
    }

    public void setExceptionArguments(Collection argNames)
    {
        // The argument is copied first because, if the caller passes the held list itself,
        // clearing it before copying would leave nothing to add. A null argument just leaves the
        // list empty.
        Collection copy = (argNames != null) ? new ArrayList(argNames) : null;
        getExceptionArguments().clear();

        if(copy != null)
            getExceptionArguments().addAll(copy);
    }

    public int getSeverity()
    {
        return severity;
    }

    public void setSeverity(int level)
    {
        severity = level;
    }


    public void execute(Object subject) throws Exception
    {
        Exception exception;

        try
        {
            Class exceptionClass = Class.forName(getExceptionClassName());
            // With no exception name the no-argument constructor is used; otherwise the class
            // needs a public constructor taking one String.
            if (getExceptionName() == null)
                exception = (Exception) exceptionClass.newInstance();
            else
            {
                Constructor c = exceptionClass.getConstructor(new Class[]
                                                        {String.class});
                exception = (Exception) c.newInstance(new Object[]
                                                              {getExceptionName()});
            }

            if(exception instanceof IdcThrowable)
            {
                IdcThrowable th = (IdcThrowable) exception;

                th.setMessageParameters(getExceptionArgObjects(subject));
                th.setSeverity(severity);
            }
        }
        catch (Exception cnf)
        {
            //couldn't create the exception, use generic
            if(log.isDebugEnabled())
                log.debug("ExceptionAction: error creating exception with name="+
                    getExceptionName()+" and classname="+getExceptionClassName(),
                    cnf);

            // This path is reached for a null or unknown class name, a missing constructor, a
            // class that is not an Exception, or a failure while filling parameters. Arguments are
            // resolved again here, so an error from that step now escapes execute.
            exception = new IdcException(getExceptionName(),
                getExceptionArgObjects(subject));

            ((IdcException)exception).setSeverity(severity);
        }


        // Both paths end here, so execute never returns normally.
        throw exception;
    }

    protected Object[] getExceptionArgObjects(Object subject)
    {
        Iterator it = getExceptionArguments().iterator();

        // Example: arguments [amount, currency] give a two-slot array of the values getParameter
        // finds for those names, in the list's iteration order. Each entry must be a String, or
        // the cast fails.
        Object[] result = new Object[getExceptionArguments().size()];
        for (int i = 0; i < result.length; i++)
        {
            result[i] = getParameter(subject, (String) it.next());
        }

        return result;
    }
}
