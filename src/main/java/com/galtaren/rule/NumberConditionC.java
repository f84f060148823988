/*
 * Matches a subject when its numeric property, widened to a Double, passes the inherited magnitude
 * comparison against number1 and the optional number2; a missing property never matches, and
 * sorting among number conditions uses number1 only.
 */
package com.galtaren.rule;

/**
 * A Condition that compares a numeric property of the subject against number1 and,
 * optionally, number2.
 */

public class NumberConditionC extends MagnitudeConditionC implements NumberCondition
{

    private Double number1;

    private Double number2 = null;

    public Double getNumber1()
    {
        return number1;
    }

    public void setNumber1(Double d)
    {
        this.number1 = d;
    }

    public Double getNumber2()
    {
        return number2;
    }

    public void setNumber2(Double d)
    {
        this.number2 = d;
    }

    protected boolean isPropertyMatch(Object subject)
    {
        Number num = (Number)getObjectProperty(subject);
        if (num == null)
            return false;

        // Any Number type is widened here, so an Integer 5 and a Long 5 both compare as 5.0.
        Double dp = new Double(num.doubleValue());

        return compare(dp, getNumber1(), getNumber2());
    }

    public int conditionCompareTo(Object anObj)
    {
        if (!(anObj instanceof NumberCondition))
            return super.conditionCompareTo(anObj);

        return (getNumber1().compareTo(((NumberCondition)anObj).getNumber1()));
    }

}
