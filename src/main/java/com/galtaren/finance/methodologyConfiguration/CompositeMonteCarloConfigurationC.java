package com.galtaren.finance.methodologyConfiguration;

//****************************************************************************
//                            CompositeMonteCarloConfigurationC
//****************************************************************************
/**
 * Implementation of the <i>CompositeMonteCarloConfiguration</i> interface.
 * <p>
 */

public class CompositeMonteCarloConfigurationC extends MonteCarloConfigurationC {

}
