/*
 * Scenario engine exception; its public constructor stores the text as a message parameter.
 */
package com.galtaren.finance.scenarioEngine;

public class RiskFactorException
extends ScenarioEngineException
{
    protected RiskFactorException() { }
    public RiskFactorException(String message) {
        setMessageParameter(message);
    }

}
