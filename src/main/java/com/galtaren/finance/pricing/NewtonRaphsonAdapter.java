package com.galtaren.finance.pricing;

/**
 * The Newton Raphson Adapter interface is to provide methods for the Newton Raphson solve function
 * such as f(x) ,  f'(x) and the solution range.
 */ 
public 	interface 	 NewtonRaphsonAdapter
{
    /**
    * Returns the 1-st derivative of the function with respect to the parameter x.
    * @param x; parameter
    * @return f'(x)
    */ 
	double getDFOfX(double x);
    /**
    * Returns the function f(x).
    * @param x; parameter
    * @return f(x)
    */ 
	double getFOfX(double x);
	/**
	* Returns the initial value of x.
	* @return double : the initial value of x.;
	*/
	double getInitX();
    /**
    * Returns the maximum number of iterations allowed for the calculator to solve the equation.
    * @return maximum number of iterations allowed for the calculator to solve the equation.
    */ 
	int getMaxAllowedIteration();
	/**
	* When a solution has not been found yet, a new value of x is used for the next iteration.
	* @param x the current value of x.
	* @return the new value of x.
	*/
	double getRestartValue(double x);
	/**
	* Returns the solution of the equation or, if a solution has not been found, the last value of x.
	* @return double : the solution of the equation or,
        * if a solution has not been found, the last value of x.
	*/
	double getSolution();
	/**
	* Determine if the error f(x) is within a certain range allowed.
	* @param error the error f(x).;
	* @return boolean : true if the error is within the range allowed,
        * false otherwise.;
	*/
	boolean isErrorInRange(double error);
	/**
	* Determine if a solution has been found.
	* @return boolean : true if a solution has been found,
        * false otherwise.;
	*/
	boolean isSolutionFound();
	/**
	* Set the solution of the equation.
	* @param sol the solution of the equation.;
	*/
	void setSolution(double sol);
}
