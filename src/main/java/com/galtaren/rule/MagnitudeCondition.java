/*
 * Declares a property condition with two operators and a method that joins their comparisons.
 */
package com.galtaren.rule;

public interface MagnitudeCondition extends PropertyCondition 
{
    String getOp1();

    void setOp1(String op);

    String getOp2();

    void setOp2(String op);

    //AND or OR
    String getMethod();

    void setMethod(String m);

}
