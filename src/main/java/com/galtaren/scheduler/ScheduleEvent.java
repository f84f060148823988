/*
 * Declares a schedule event entity that is also a java.util.Observer. It links an owning entity, a
 * user and a parameter object, and has calls to passivate or delete the event.
 */
package com.galtaren.scheduler;

import com.galtaren.persistence.Entity;
import com.galtaren.user.User;

import java.util.Observer;

/**
 * This interface models Scheduled Event
 *
 */
public interface ScheduleEvent
  extends Entity, Observer
{
	public static final String MODULE_NAME = "MODULE_NAME";
	
  public Entity getScheduleEventOwner();

  public void setScheduleEventOwner(Entity scheduleEventOwner);

  public ScheduleEventParameters getScheduleEventParameters();

  public void setScheduleEventParameters(ScheduleEventParameters scheduleEventParameters);

  public void passivateEvent();
  
  public void deleteEvent();
  
  public User getUser();

  public void setUser(User user);

  /*
   * non-persistent
   */
  boolean isTransient();
  
  void setTransient(boolean isTransient);
  
  boolean isTriggeredByExecuteNow();

  /**
   * The execute-now flag and the execute-now user are set as a pair, and the user is cleared
   * whenever the flag is false.
   */
  void setTriggeredByExecuteNow(boolean isTriggeredByExecuteNow);
  
  User getExecuteNowUser();

  void setExecuteNowUser(User executeNowUser);
}
