package com.galtaren.finance.pricing;

/**
 * Marks Newton-Raphson adapters that solve a Black-model option price for one unknown input.
 */
public interface BlackModelSolverAdapter extends NewtonRaphsonAdapter {

}
