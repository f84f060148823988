/*
 * Base class for conditions that compare a subject property with up to two bounds. Each bound has
 * its own operator, and the two results are joined with AND or OR. Subclasses extract the property
 * and call the three-argument compare with their bound values.
 */
package com.galtaren.rule;

public abstract class MagnitudeConditionC extends PropertyConditionC implements MagnitudeCondition
{
    private String op1;
    private String op2 = null;
    /**
     * Defaults to AND; setMethod only ever stores AND or OR.
     */
    private String method = "AND";

    
    public String getOp1()
    {
        return op1;
    }

    public void setOp1(String op)
    {
        // Stores whatever getOperatorString returns. compare accepts only EQ, LT, GT, LE or GE;
        // any other value makes that bound false.
        op1 = getOperatorString(op);
    }

    public String getOp2()
    {
        return op2;
    }

    public void setOp2(String op)
    {
        op2 = getOperatorString(op);
    }

    public String getMethod()
    {
        return method;
    }

    public void setMethod(String m)
    {
        // The test ignores case, so or and Or both give OR and any other string gives AND. A null
        // argument throws NullPointerException.
        if(m.equalsIgnoreCase("OR"))
            method = "OR";
        else
            method = "AND";
    }

    protected boolean compare(Comparable ob1, String op, Comparable ob2)
    {
        if(ob1 == null || ob2 == null || op == null)
            return false;

        // Example: prop 5 against bound 3 gives a positive c, so GT and GE are true while EQ, LT
        // and LE are false.
        int c = ob1.compareTo(ob2);

        if(op.equals("EQ"))
            return (c == 0);
        if(op.equals("LT"))
            return (c < 0);
        else if(op.equals("GT"))
            return (c > 0);
        else if(op.equals("LE"))
            return (c <= 0);
        else if(op.equals("GE"))
            return (c >= 0);

        return false;
    }

    protected boolean compare(Comparable prop, Comparable ob1, Comparable ob2)
    {
        boolean result=false;

        if(isDebug())
        {
            logDebug("Compare {0} to {1} and {2}",
                new Object[]{prop, ob1, ob2});
            logDebug("OP1 = {0} ({1}) OP2 = {2}, ",
                new Object[]{getOp1(), getMethod(), getOp2()});
        }

        if(ob1 != null && getOp1() != null)
            result = compare(prop, getOp1(), ob1);
        else if(ob2 == null || getOp2() == null)
        {
                logDebug("Operators and objects are null, return false", new Object[0]);
                return false;
        }

        if(ob2 != null && getOp2() != null)
        {
            boolean result2 = compare(prop, getOp2(), ob2);
            logDebug("Prop compared to obj2 is {0}",
                new Object[]{(result2 ? Boolean.TRUE : Boolean.FALSE)});

           // Example: prop 5 with op1 GE 3 and op2 LE 10 gives true and true, so AND yields true.
           // With prop 12 the second test fails, so AND gives false and OR gives true.
           if(getMethod().equals("AND"))
           	result = (result && result2);
           else
           	result = (result || result2);

           logDebug("Result is {0}",
                new Object[]{(result ? Boolean.TRUE : Boolean.FALSE)});

       }
       else
            logDebug("Prop compared to obj1 is {0}",
                new Object[]{(result ? Boolean.TRUE : Boolean.FALSE)});

       return result;
    }

}
