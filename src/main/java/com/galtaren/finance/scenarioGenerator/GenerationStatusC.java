/*
 * Tracks the progress of a scenario generation run: target and achieved counts of horizons and
 * scenarios, a newline-separated activity log with its latest entry, and an error log with a flag.
 * Targets come from the constructor or the setters, and the increment and add methods record work
 * as it happens; readers poll the getters. Counters are not checked against their targets, and
 * once the error flag is set it is never cleared.
 */
package com.galtaren.finance.scenarioGenerator;

import com.galtaren.exception.IdcException;
import com.galtaren.exception.IdcRuntimeException;

import java.io.Serializable;

/** 
 * Represents the status the scenario generation operation.
 */
public class GenerationStatusC implements 
                            GenerationStatus, Serializable
{
 
    private int      numberOfScenariosToGenerate = 0;
    private int      numberOfScenariosGenerated = 0;
    private int      numberOfHorizonsToGenerate = 0;
    private int      numberOfHorizonsGenerated = 0;
    private StringBuilder activityLog;
    private String   lastActivityMessage;
    private boolean  errorOccurred = false;
    private StringBuilder errorLog;


/**
 * constructor
 */
public GenerationStatusC() { 
    // Initial capacity of 100 characters; the builders grow as messages are added.
    activityLog = new StringBuilder (100);
    errorLog = new StringBuilder (100);
}

/**
 * constructor
 */
public GenerationStatusC (int            numOfHorizons, 
                          int            numOfScenarios) {
    // Chained so that both logs exist before the targets are set; without it the logs would be
    // null and every add method would throw.
    this();
    numberOfHorizonsToGenerate = numOfHorizons;
    numberOfScenariosToGenerate = numOfScenarios;
}

/**
 * addActivityMessage
 */
public void addActivityMessage (Object aMessage) { 
    // A null message throws NullPointerException here. lastActivityMessage stays null until the
    // first call.
    String msg = aMessage.toString();
    lastActivityMessage = msg;
    activityLog.append (msg);
    activityLog.append ('\n');
}

/**
 * addErrorMessage
 */
public void addErrorMessage (IdcException anException) {
    errorLog.append (anException.getDetailMessage());
    errorLog.append ('\n');
    errorOccurred = true;
}

/**
 * addErrorMessage
 */
public void addErrorMessage (IdcRuntimeException anException) {
    errorLog.append (anException.getDetailMessage());
    errorLog.append ('\n');
    errorOccurred = true;
}

/**
 * getActivityMessages
 */
public String getActivityMessages() {
    // Returns a snapshot copy, unlike getErrorLog, which hands out the live builder that later
    // errors keep appending to.
    return new String (activityLog);
}

/**
 * getErrorLog
 */
public StringBuilder getErrorLog() {
    return errorLog;
}

/**
 * getErrorMessages
 */
public String getErrorMessages() {
    return errorLog.toString();
}

/**
 * getLastActivityMessage
 */
public String getLastActivityMessage() {
    return lastActivityMessage;
}

/**
 * getNumberOfHorizonsGenerated
 */
public int getNumberOfHorizonsGenerated() {
    return numberOfHorizonsGenerated;
}

/**
 * getNumberOfHorizonsToGenerate
 */
public int getNumberOfHorizonsToGenerate() {
    return numberOfHorizonsToGenerate;
}

/**
 * getNumberOfScenariosGenerated
 */ 
public int getNumberOfScenariosGenerated() {
    return numberOfScenariosGenerated;
}

/**
 * getNumberOfScenariosToGenerate
 */ 
public int getNumberOfScenariosToGenerate() {
   return numberOfScenariosToGenerate;
}

/**
 * hasErrorOccurred
 */ 
public boolean hasErrorOccurred() {
    return errorOccurred;
}

/**
 * incrementHorizonsGenerated
 */
public void incrementHorizonsGenerated() {
    numberOfHorizonsGenerated++;
}

/**
 * incrementScenariosGenerated
 */
public void incrementScenariosGenerated() {
    numberOfScenariosGenerated++;
}

/**
 * setErrorLog
 */
public void setErrorLog (StringBuilder newValue) {
    // Replaces the builder that addErrorMessage and getErrorMessages use; passing null makes both
    // throw NullPointerException afterward. errorOccurred is left unchanged.
    errorLog = newValue;
}

/**
 * setNumberOfHorizonsToGenerate
 */
public void setNumberOfHorizonsToGenerate (int newValue) {
    numberOfHorizonsToGenerate = newValue;
}

/**
 * setNumberOfScenariosToGenerate
 */
public void setNumberOfScenariosToGenerate (int newValue) {
    numberOfScenariosToGenerate = newValue;
}

}
