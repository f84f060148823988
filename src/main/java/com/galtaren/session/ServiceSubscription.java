package com.galtaren.session;

/**
 * The minimum information needed to maintain a JMS subscription.
 * 
 * <p>A destination is either a topic or a queue.
 */
public interface ServiceSubscription {
	
	/**
	 * Retrieves this subscription's unique identifier.
	 * @return this subscription's id.
	 */
	public int getId();
	
	/**
	 * Retrieves this subscription's destination.
	 * @return the subscription destination.
	 */
	public String getDestination();
	
	/**
	 * Used to check if the subscription is for a queue or a topic.
	 * @return true if it is a queue subscription.
	 */
	public boolean isQueue();
	
	/**
	 * Used to check if the subscription is for a queue or a topic.
	 * @return true if it is a topic subscription.
	 */
	public boolean isTopic();
	
    /**
     * @return the Topic name for this Message, or empty String if not a topic
     */
   public String getTopicName(); 
   
   /**
    * @return the Queue name for this message, or empty String if not a queue.
    */
   public String getQueueName();   
	
	/**
	 * Retrieves the broker name for this subscription.
	 * @return the subscription broker name.
	 */
	public String getBrokerName();
	
	/**
	 * Retrieves a string that "selects" a message queue or topic.
	 * @return the message selector. 
	 */
	public String getMessageSelector();
	
	/**
	 * Stop processing this subscription
	 */
	public void stop();
	
	/**
	 * Hold processing this subscription in anticipation of resuming the subscription.
	 */
	public void hold();
	
	/**
	 * Resume this subscription.
	 */
	public void resume();
}
