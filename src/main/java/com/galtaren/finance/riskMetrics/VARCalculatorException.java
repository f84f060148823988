package com.galtaren.finance.riskMetrics;

import com.galtaren.exception.IdcException;

/**
 * Exception thrown during VAR calculation process. Includes filed to specify
 * the execption cause and location where exception has happened.
 */

public class VARCalculatorException extends IdcException {

    /**
     * String value describing the exception.
     */
    String problem;
    
    /**
     * Additional information in the form of a number.
     */
    double param;
    
    /**
     * Indicates where the exception was thrown from: trade number, etc.
     */
    int location;

    /**
     * Creates a new exception.
     * @param problem Exception cause.
     */
    public VARCalculatorException(String problem) {
        // Single-argument form marks location as -0x7fff (-32767) and param as 0.0; toString still
        // prints them as a trade number.
        this(problem, -0x7fff, 0.0);
    }

    /**
     * Creates new exception.
     * @param problem exception cause
     * @param location where exception was thrown from 
     * @param param additional information in the form of number
     */
    public VARCalculatorException(String problem, int location, double param) {
        this.problem = problem;
        this.location = location;
        this.param = param;
        // Must run after the fields are assigned, since it copies them into the message
        // parameters.
        updateParameters();
    }

    /**
     * @return where exception was thrown from
     */
    public int getLocation() {
        return location;
    }

    /**
     * @return additional information
     */
    public double getParam() {
        return param;
    }

    /**
     * @return Exception cause
     */
    public String getProblem() {
        return problem;
    }

    /**
     * Sets location.
     * @param l where exception was thrown from
     */
    public void setLocation(int l) {
        // Setters do not refresh the message parameters; call updateParameters afterwards to keep
        // them in step.
        location = l;
    }

    /**
     * Sets additional parameter.
     * @param param additional parameter to set
     */
    public void setParam(double param) {
        this.param = param;
    }

    /**
     * Sets exception cause.
     * @param str cause to set
     */
    public void setProblem(String str) {
        problem = str;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return problem + " in trade no. " + location + " (" + param + ')';
    }

    /**
     * Updates parameters.
     */
    public void updateParameters() {
        // Parameter order is problem, location, param; message templates that index these depend
        // on it.
        setMessageParameters(problem, new Integer(location), new Double(param));
    }
}
