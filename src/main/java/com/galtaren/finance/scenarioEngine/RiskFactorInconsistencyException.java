/*
 * Stores the given risk factor as the exception's only message parameter.
 */
package com.galtaren.finance.scenarioEngine;

public class RiskFactorInconsistencyException 
extends RiskFactorException
{
    public RiskFactorInconsistencyException ( RiskFactorParameter rf ) {
        setMessageParameter(rf);
    }
}
