/*
 * Runs work on a daemon thread that carries the creating thread's session context: the constructor
 * captures it, run() reinstalls it on the new thread before calling runTask(), which subclasses
 * override. start() registers the task in TaskManager, and ack() unregisters it.
 */
package com.galtaren.system.tasks;

import com.galtaren.message.WorkflowMessage;
import com.galtaren.message.WorkflowMessageC;
import com.galtaren.session.IdcSessionContext;
import com.galtaren.session.IdcSessionManager;

public class Task extends Thread {

  public Object signature;
  public String specification;
  public String status = "";
  public int count = 0;
  public int limit = 0;
  public WorkflowMessage wfm = new WorkflowMessageC();
  public IdcSessionContext ctx;

  public Task() {
      this.ctx = IdcSessionManager.getInstance().getSessionContext();
      // A thread becomes a daemon only before it starts.
      setDaemon(true);
  }

  public void run() {
      if (ctx != null)
        IdcSessionManager.getInstance().setSessionContext(ctx);
      runTask();
  }

  public void runTask() {
  }

  /**
   * signature must be assigned before this call, because put() keys the registry by its value at
   * this moment.
   */
  public void start() {
    TaskManager.put(this);
    super.start();
  }

  public void ack() {
    TaskManager.remove(signature);
  }

}
