package com.galtaren.finance.scenarioGenerator;

import com.galtaren.exception.IdcObjectNotFoundException;
import com.galtaren.time.IdcDate;

/**
 * <ExceptionSummary>
 * StatisticalDataNotFoundForDateException is thrown when no StatisticalData is found for the
 * effective date requested by ScenarioGeneratorC.
 * </ExceptionSummary>
 */
public class StatisticalDataNotFoundForDateException
    extends IdcObjectNotFoundException {
  /**
   * Constructs a StatisticalDataNotFoundForDateException.
   */
  public StatisticalDataNotFoundForDateException(IdcDate idcDate) {
  // The date becomes the message parameter, so the message can name the effective date for which
  // no data was found.
  Object[] messageParameters = {idcDate};
  setMessageParameters(messageParameters);
  }
}
