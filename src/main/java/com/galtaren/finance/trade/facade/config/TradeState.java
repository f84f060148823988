/*
 * Exposes trade workflow state configuration as a management bean. Each state has a name getter
 * that reads a configured string property under a "Trade.State." key. A matching getter hands that
 * name to the inherited findState to get a State. Name lookups pass null as the default, so a
 * missing key reaches findState as null. Nothing is cached in this class, so every call reads the
 * property again and resolves it afresh.
 */
package com.galtaren.finance.trade.facade.config;

import com.galtaren.workflow.State;
import com.galtaren.workflow.WorkflowStateMBeanC;

public class TradeState
  extends WorkflowStateMBeanC
  implements TradeStateMBean
{
  /**
   * The superclass receives a fixed interface name string, while getMBeanName and getMBeanType
   * supply the separate short name and type strings reported for this bean.
   */
  public TradeState()
  {
    super("com.galtaren.finance.fx.facade.FXTradeStateMBean");
  }

  public String getMBeanName()
  {
    return "FXTradeState";
  }

  public String getMBeanType()
  {
    return "FXTradeStateConfig";
  }

  public String getMBeanDescription()
  {
    return "Management interface of the Integral5 FXTrade State MBean";
  }

  public String getPendingStateName()
  {
    return getStringProperty("Trade.State.Pending", null);
  }

  /**
   * Each State getter calls its own name getter rather than reading the key directly, so
   * overriding a name getter in a subclass changes the resolved State too.
   */
  public State getPendingState()
  {
    return findState(getPendingStateName());
  }

  public String getCreatedStateName()
  {
    return getStringProperty("Trade.State.Created", null);
  }

  public State getCreatedState()
  {
    return findState(getCreatedStateName());
  }

  public String getDownloadedStateName()
  {
    return getStringProperty("Trade.State.Downloaded", null);
  }

  public String getDownloadPendingStateName()
  {
    return getStringProperty("Trade.State.DownloadPending", null);
  }

  public State getDownloadPendingState()
  {
    return findState(getDownloadPendingStateName());
  }

  public State getDownloadedState()
  {
    return findState(getDownloadedStateName());
  }

  /**
   * Unlike the other keys, this one sits under "Trade.WorkflowState." and has no State-returning
   * partner, so callers get only the raw name.
   */
  public String getDownloadWorkflowStateName()
  {
    return getStringProperty("Trade.WorkflowState.Download", null);
  }

  public String getAmendedStateName()
  {
    return getStringProperty("Trade.State.Amended", null);
  }

  public State getAmendedState()
  {
    return findState(getAmendedStateName());
  }

  public String getAcceptedStateName()
  {
    return getStringProperty("Trade.State.Accepted", null);
  }

  public State getAcceptedState()
  {
    return findState(getAcceptedStateName());
  }

  public String getCancelledStateName()
  {
    return getStringProperty("Trade.State.Cancelled", null);
  }

  public State getCancelledState()
  {
    return findState(getCancelledStateName());
  }

  public String getConfirmedStateName()
  {
    return getStringProperty("Trade.State.Confirmed", null);
  }

  public State getConfirmedState()
  {
    return findState(getConfirmedStateName());
  }

  public String getNewStateName()
  {
    return getStringProperty("Trade.State.New", null);
  }

  public State getNewState()
  {
    return findState(getNewStateName());
  }

  public String getVerifiedStateName()
  {
    return getStringProperty("Trade.State.Verified", null);
  }

  public State getVerifiedState()
  {
    return findState(getVerifiedStateName());
  }

  public String getRejectedStateName()
  {
    return getStringProperty("Trade.State.Rejected", null);
  }

  public State getRejectedState()
  {
    return findState(getRejectedStateName());
  }

  public String getFailedStateName()
  {
    return getStringProperty("Trade.State.Failed", null);
  }

  public State getFailedState()
  {
    return findState(getFailedStateName());
  }
  
  public String getManualStateName()
  {
    return getStringProperty("Trade.State.Manual", null);
  }

  public State getManualState()
  {
    return findState(getManualStateName());
  }

  /**
   * Net and Netted use separate keys, "Trade.State.Net" and "Trade.State.Netted", and resolve
   * independently; configuring one does not fill in the other.
   */
  public String getNetStateName()
  {
    return getStringProperty("Trade.State.Net", null);
  }

  public State getNetState()
  {
    return findState(getNetStateName());
  }

  public String getNettedStateName()
  {
    return getStringProperty("Trade.State.Netted", null);
  }

  public State getNettedState()
  {
    return findState(getNettedStateName());
  }
}
