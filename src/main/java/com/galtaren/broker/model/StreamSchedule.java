/*
 * Declares a persisted schedule entry linking a provider org function to a day, with start and end
 * times and one enabled flag for each time.
 */
package com.galtaren.broker.model;

import com.galtaren.persistence.Entity;
import com.galtaren.provider.ProviderOrgFunction;

import java.sql.Time;

public interface StreamSchedule extends Entity {

  public ProviderOrgFunction getProviderOrgFunction();
  public void setProviderOrgFunction(ProviderOrgFunction providerOrg);

  public int getDay();
  public void setDay(int day);

  public Time getStartTime();
  public void setStartTime(Time startTime);

  public Time getEndTime();
  public void setEndTime(Time endTime);

  /**
   * The start and end times each have their own flag, so either one can be switched on or off
   * separately.
   */
  public boolean isStartTimeEnabled();
  public void setStartTimeEnabled(boolean enabled);

  public boolean isEndTimeEnabled();
  public void setEndTimeEnabled(boolean enabled);
}
