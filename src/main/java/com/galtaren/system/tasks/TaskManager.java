/*
 * Holds a process-wide registry of tasks keyed by signature; every access synchronizes on the
 * class, and putting a null task does nothing.
 */
package com.galtaren.system.tasks;

import java.util.HashMap;

public class TaskManager {

  static HashMap tasks = new HashMap();

  public static synchronized Task get(Object signature) {
    return (Task)tasks.get(signature);
  }

  public static synchronized void put(Task t) {
    if (t == null) return;
    tasks.put(t.signature, t);
  }

  public static synchronized Task remove(Object signature) {
    return (Task)tasks.remove(signature);
  }

}
