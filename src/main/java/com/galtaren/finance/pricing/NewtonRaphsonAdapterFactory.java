package com.galtaren.finance.pricing;

import com.galtaren.util.Factory;

/**
 * The NewtonRaphsonAdapterFactory is a factory class, which allows
 * one to construct a BlackModelSolverAdapter.
 * <p>
 * Example:<br>
 * solverAdapter <br>
 * = NewtonRaphsonAdapterFactory.newBlackModelImpliedStrikeSolverAdapter(
 <br>&nbsp;
             optionPricingParameter,  <br>&nbsp;
             isCall,  <br>&nbsp;
             underlyingAmt,  <br>&nbsp;
             maxIteration,  <br>&nbsp;
             allowedError);  <br>
</p>
 */
public class 	NewtonRaphsonAdapterFactory 
extends 			   Factory
{
	/**
    * current is the current Factory of the instance
    */ 
	protected static NewtonRaphsonAdapterFactory current = new NewtonRaphsonAdapterFactory();
	/**
    * Protected constructor is for internal use and cannot be used outside this class definition.
    */ 
	protected NewtonRaphsonAdapterFactory() { }
	/**
    * Returns a new BlackModelImpliedStrikeSolverAdapterC
    * @return a new BlackModelSolverAdapter
    */ 
	protected BlackModelSolverAdapter _newBlackModelImpliedStrikeSolverAdapter( 
		OptionPricingParameter optParam,boolean isCall, double underlyingAmt, int iterAmt, double allowedError)
	{ 
		// The protected instance methods let a subclass assigned to current supply different
		// adapter classes while callers keep using the static methods.
		return new BlackModelImpliedStrikeSolverAdapterC(optParam, isCall, underlyingAmt, iterAmt, allowedError) ;  
	}
	/**
    * Returns a new BlackModelImpliedVolSolverAdapterC
    * @return a new BlackModelSolverAdapter
    */ 
	protected BlackModelSolverAdapter _newBlackModelImpliedVolSolverAdapter(
		OptionPricingParameter optParam,boolean isCall, double underlyingAmt, int iterAmt, double allowedError) 
	{ 
		// Takes the same arguments as the strike adapter; only the adapter class differs.
		return new BlackModelImpliedVolSolverAdapterC(optParam, isCall, underlyingAmt, iterAmt, allowedError) ;  
	}
	/**
    * Returns a new BlackModelImpliedStrikeSolverAdapterC
    * @param optParam the input parameter consists of the parameters needed for option pricing.
    * @param isCall  true if deals with call, false with put.
    * @param underlyingAmt the underlying amount.
    * @param iterAmt  the maximum allowed iterations.
    * @param allowedError  the error, an input parameter,  which is 
    * allowed for this solver adapter.
    * @return a new BlackModelSolverAdapter.
    */ 
	public static BlackModelSolverAdapter newBlackModelImpliedStrikeSolverAdapter
		(	OptionPricingParameter optParam,
			boolean isCall,
			double underlyingAmt,
			int iterAmt,
			double allowedError
		)
	{
			// Delegates through the shared current instance, so every caller gets adapters from
			// the same factory.
			return current._newBlackModelImpliedStrikeSolverAdapter(	
				optParam, isCall, underlyingAmt, iterAmt, allowedError);
	}
	/**
    * Returns a new BlackModelImpliedVolSolverAdapterC
    * @param optParam the input parameter consists of the parameters needed for option pricing.
    * @param isCall  true if deals with call, false with put.
    * @param underlyingAmt the underlying amount.
    * @param iterAmt  the maximum allowed iterations.
    * @param allowedError  the error, an input parameter,  which is allowed for this solver adapter.
    * @return a new BlackModelSolverAdapter.
    */ 
	public static BlackModelSolverAdapter newBlackModelImpliedVolSolverAdapter
		(	OptionPricingParameter optParam,
			boolean isCall,
			double underlyingAmt,
			int iterAmt,
			double allowedError
		)
	{
			// Each call builds a new adapter, so no solver state is shared between calls.
			return current._newBlackModelImpliedVolSolverAdapter(
					optParam, isCall, underlyingAmt, iterAmt, allowedError);
	}
}
