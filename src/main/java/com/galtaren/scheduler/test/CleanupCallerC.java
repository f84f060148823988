/*
 * Holds a deleted-event count and an event list, set and read only through plain getters and
 * setters.
 */
package com.galtaren.scheduler.test;

import java.util.List;

class CleanupCallerC
{
  /**
   * Stays -1 until a setter stores a count.
   */
  private int numDeletedEvents = -1;
  private List eventList = null;

  public CleanupCallerC()  { }

  public int getNumDeletedEvents() { return numDeletedEvents; }
  public void setNumDeletedEvents(int numDeletedEvents) { this.numDeletedEvents = numDeletedEvents; }
  public List getEventList() { return eventList; }
  public void setEventList(List eventList) { this.eventList = eventList; }
}
