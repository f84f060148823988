/*
 * Singleton holding the current CME clearing and DTCC reporting states, both starting ACTIVE; the
 * fields are volatile so that a value set on one thread is seen by readers on other threads.
 */
package com.galtaren.state;

public enum StateHolder
{
  INSTANCE;
  private volatile CMEClearingState cmecLearingState;
  private volatile DTCCReportingState dtccReportingState;

  private StateHolder()
  {
    this.cmecLearingState = CMEClearingState.ACTIVE;

    this.dtccReportingState = DTCCReportingState.ACTIVE;
  }

  public CMEClearingState getCmecLearingState()
  {
    return this.cmecLearingState;
  }

  /**
   * No null check is made, so null can be stored.
   */
  public void setCmecLearingState(CMEClearingState cmecLearingState)
  {
    this.cmecLearingState = cmecLearingState;
  }

  public DTCCReportingState getDtccReportingState()
  {
    return this.dtccReportingState;
  }

  public void setDtccReportingState(DTCCReportingState dtccReportingState)
  {
    this.dtccReportingState = dtccReportingState;
  }
}
