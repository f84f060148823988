package com.galtaren.finance.methodologyConfiguration;

//****************************************************************************
//                                    CompositeMonteCarloConfiguration
//****************************************************************************
/**
 * Composite interface for monte carlo configurations.
 */

public interface CompositeMonteCarloConfiguration extends MonteCarloConfiguration {

}
