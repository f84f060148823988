/*
 * Signals a failure during scenario generation and carries one message parameter. The constructors
 * without a string parameter use "Scenario Generation", and the constructors taking an exception
 * pass it to the superclass as the cause.
 */
package com.galtaren.finance.scenarioGenerator;

import com.galtaren.exception.IdcException;

/**
 *
 * An exception that is thrown when an error occurs during scenario generation.
 */
public class ScenarioGenerationException 
    extends IdcException 
{

    public ScenarioGenerationException() 
    { 
        super();
	setMessageParameter ("Scenario Generation");
    }

    public ScenarioGenerationException (Exception exception)
    {
        super(exception);
	setMessageParameter ("Scenario Generation");
    }

    public ScenarioGenerationException (String aMessageParameter)
    { 
        super();
	setMessageParameter (aMessageParameter);
    }

    public ScenarioGenerationException
        (String aMessageParameter, java.lang.Exception exc) { 
                super (exc);
                setMessageParameter (aMessageParameter);
    }

}
