/*
 * Handle for a JMS subscription: it reports destination details and lets callers stop, hold or
 * resume delivery.
 */
package com.galtaren.session.ejb;

public interface ServiceSubscription {

  public String getDestination();

  public int getId();

  public boolean isQueue();

  public boolean isTopic();

  public String getTopicName();

  public String getQueueName();

  public String getBrokerName();

  public String getMessageSelector();

  public void stop();

  public void hold();

  public void resume();
}
