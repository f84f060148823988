package com.galtaren.finance.scenarioGenerator;

import com.galtaren.exception.IdcException;
import com.galtaren.exception.IdcRuntimeException;

/**
  * Defines how a generation status object behaves. 
  */
public interface GenerationStatus
{

/**
 * addActivityMessage
 */
public void addActivityMessage (Object aMessage);

/**
 * addErrorMessage
 */
public void addErrorMessage (IdcException anException);

/**
 * addErrorMessage
 */
public void addErrorMessage (IdcRuntimeException anException);

/**
 * getActivityMessages
 */
public String getActivityMessages();

/**
 * getErrorMessages
 */
public String getErrorMessages();

/**
 * getLastActivityMessage
 */
public String getLastActivityMessage();

/**
 * getNumberOfHorizonsGenerated
 */
public int getNumberOfHorizonsGenerated();

/**
 * getNumberOfHorizonsToGenerate
 */
public int getNumberOfHorizonsToGenerate();

/**
 * getNumberOfScenariosGenerated
 */ 
public int getNumberOfScenariosGenerated();

/**
 * getNumberOfScenariosToGenerate
 */ 
public int getNumberOfScenariosToGenerate();

/**
 * hasErrorOccurred
 */ 
public boolean hasErrorOccurred();

/**
 * incrementHorizonsGenerated
 */
public void incrementHorizonsGenerated();

/**
 * incrementScenariosGenerated
 */
public void incrementScenariosGenerated();

}
