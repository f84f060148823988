/*
 * Declares the management contract for trade workflow states on top of IdcMBean: for each state,
 * one getter for its configured name and one for the resolved State.
 */
package com.galtaren.finance.trade.facade.config;

import com.galtaren.system.configuration.IdcMBean;
import com.galtaren.workflow.State;

public interface TradeStateMBean
  extends IdcMBean
{
  /**
   * In TradeState each State getter resolves whatever its sibling name getter returns, so each
   * pair stays consistent there.
   */
  public abstract String getPendingStateName();

  public abstract State getPendingState();

  public abstract String getCreatedStateName();

  public abstract State getCreatedState();

  public abstract String getDownloadedStateName();

  public abstract State getDownloadedState();

  public abstract String getDownloadPendingStateName();

  public abstract State getDownloadPendingState();

  /**
   * This is the only name here without a State getter, so implementers supply just the string.
   */
  public abstract String getDownloadWorkflowStateName();

  public abstract String getAmendedStateName();

  public abstract State getAmendedState();

  public abstract String getAcceptedStateName();

  public abstract State getAcceptedState();

  public abstract String getCancelledStateName();

  public abstract State getCancelledState();

  public abstract String getConfirmedStateName();

  public abstract State getConfirmedState();

  public abstract String getNewStateName();

  public abstract State getNewState();

  public abstract String getVerifiedStateName();

  public abstract State getVerifiedState();

  public abstract String getRejectedStateName();

  public abstract State getRejectedState();

  public abstract String getFailedStateName();

  public abstract State getFailedState();

  public abstract String getManualStateName();

  public abstract State getManualState();

  public abstract String getNetStateName();

  public abstract State getNetState();

  public abstract String getNettedStateName();

  public abstract State getNettedState();
}
