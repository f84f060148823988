package com.galtaren.rtdata;

import java.util.List;

/**
 * Represents a grouping of message handlers and the rules which derive
 * new messages.
 *
 *
 */
public interface HandlerController
extends RTDataEntity
{
	/**
	 * Get the data handler associated with this Controller.
	 */
	DataHandler getDataHandler();

	/**
	 * Set the data handler associated with this Controller.
	 */
	void setDataHandler(DataHandler aHandler);

        /**
         * Get the started state of this Controller (i.e. has this controller
         * been started yet.)
         */
        boolean isStarted();

        /**
         * Start this Controller. Future messages received by this Controller
         * will be handled immediately.
         */
	void start();

	/**
	 * Stop this Controller. Future messages received by this Controller
	 * will be queued for later handling. Generally, these queued messages
	 * are handled once the handler is re-started.
	 */
	void stop();

	/**
	 * If the current Controller is stopped, all new messages are
	 * stored in a queue until this Controller is re-started. This method
	 * returns the number of queued messages.
	 */
	int getNumQueuedMessages();

	/**
	 * Flushes the messages queued while this Controller is stopped.
	 */
	void flushQueuedMessages();

	/**
	 * Called whenever a message has been fired to this controller
	 * from preceded handlers. This Controller pre-handle rules (those rules
	 * which run before the handler) then calls it's DataHandler which in
	 * turn evaluates all triggered message handlers/postFire rules. When
	 * all rules are run from both the Controller and the DataHandler, then
	 * the postHandle rules are run.
	 */
	void handle(RTMessage aMessage);

	/**
	 * Set the copy on write condition. When true, incoming message's clone
	 * of themselves prior to handling.
	 */
	void setCopyOnWrite(boolean aCopyOnWrite);
	/**
	 * When copy on write is true, each incoming message is cloned before handling, so
	 * RTMessage.clone must be supported.
	 */
	boolean getCopyOnWrite();

	/**
	 * Add a message listener. Listener will receive copy of all messages
	 * processed by this controller.
	 */
	void addListener(RTMessageListener aListener);

	/**
	 * Remove previously added listener.
	 */
	void removeListener(RTMessageListener aListener);

        /**
         * Return the Deployment for this controller.
         */
        Deployment getDeployment();

        /**
         * Adds a next HandlerController. The message, after being
         * fully handled by the current controller, shall be
         * submitted to next controllers to be processed.
         */
        void addNextController(HandlerController aNextController);

        /**
         * Remove a Controller previously added to this controller.
         */
	void removeNextController(HandlerController aNextController);

        /**
         * Returns the list of next controllers.
         */
        List getNextControllers();

		/**
         * Set the isStart.
         */
		void setIsStarted(boolean _isStarted);

		/**
         * Get the isStart.
         */
		boolean getIsStarted();
}
