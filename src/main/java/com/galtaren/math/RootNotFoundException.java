package com.galtaren.math;

/** 
 * error thrown when a root cannot be found
 */
public class RootNotFoundException extends MathException{
    /**
     * Wraps the cause when failure comes from a singular Jacobian.
     */
    public RootNotFoundException(){}
    public RootNotFoundException(MathException e)
        {super(e);}
}
