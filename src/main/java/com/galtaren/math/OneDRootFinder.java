package com.galtaren.math;

import com.galtaren.finance.calculator.Calculator;

/**
 * Return root of function bracketed between two values.
 */
public interface OneDRootFinder extends Calculator {

    /**
     * returns the root of the function with x1 <= root <= x2,
     * @param function the function whose root is sought
     * @param x1 the lower end of the bracketing range
     * @param x2 the upper end of the bracketing range; x1 and x2 must bracket a root,
     * f(x1) * f(x2) <= 0
     * @param xacc the desired accuracy of the answer
     * @return a root such that f (root) = 0) 
     */    
    double findRoot(Function function, double x1, double x2, double xacc)
          throws RootNotFoundException;
}
