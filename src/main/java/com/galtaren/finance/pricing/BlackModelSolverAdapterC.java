package com.galtaren.finance.pricing;

/**
 * Holds the common solver settings; subclasses give the function, its slope and the start point.
 */
public abstract class BlackModelSolverAdapterC implements com.galtaren.finance.pricing.BlackModelSolverAdapter {
    protected double discountFactor;
    protected OptionPricingParameter optionParameter;
    private int maxIteration;
    private double solution;
    private double allowedErrorRange;
    protected boolean isCallOption;
    protected double underlyingAmount;
    
    
    public BlackModelSolverAdapterC(OptionPricingParameter optParam, boolean isCall, double underlyingAmt, int allowedMaxIterNum, double allowedErrRange) {
        super();
        this.optionParameter = optParam;
        this.isCallOption = isCall;
        this.underlyingAmount = underlyingAmt;
        maxIteration = allowedMaxIterNum;
        allowedErrorRange = allowedErrRange;
        // Without option parameters the discount factor stays 0, so every function value and slope
        // is scaled to zero.
        discountFactor = 0.0;
        if (optionParameter != null){
            // Continuous discounting, exp(-rf*T); for example rf 0.05 and T 1 give about 0.9512.
            discountFactor = Math.exp(-optionParameter.getRf() * optionParameter.getT());
        }
    }

    /**
     * return allowed Error Range
     */
    protected double getAllowedErrorRange(){
        return allowedErrorRange;
    }
    
    protected double getDiscountFactor(){
        return discountFactor;
    }

    /**
     * return maxIteration for this solver initilised
     */
    public int getMaxAllowedIteration(){
        return maxIteration;
    }

    
    /**
     * return restart bound for the solver; simply return same x
     */
    public double getRestartValue(double x){
        return x;
    }

    public double getSolution(){
        return solution;
    }
    
    /**
     * return whether the error is in allowed range
     */
    public boolean isErrorInRange(double error){
        // The comparison is strict, so an error exactly equal to the range is not accepted.
        return Math.abs(error) < allowedErrorRange;
    }
    
    /**
     * return whether a solution is found; always returns false
     */
    public boolean isSolutionFound(){
        return false;        
    }

    public void setSolution(double x){
        solution = x;
    }    
    
    
}
