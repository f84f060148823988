package com.galtaren.rtdata;

/**
 * Represents a data handler.
 *
 *
 */
public interface DataHandler
extends RTDataEntity
{
	/**
	 * Handle the specified message, return the resulting message.
	 *
	 * @param aMessage
	 */
	RTMessage handle(RTMessage aMessage);

        /**
          * Returns the DataHandler's controller.
          */
        HandlerController getHandlerController();

	/**
	 * Stop this handler. Release all resources and prepare this instance
	 * for removal. Derived classes must call super.stop().
	 */
	void stop();

	/**
	 * Start this handler. This method is called once the handler's Controller
	 * is started.<p>
	 *
	 * Started is defined loosely. If a handler is not passive, that is, it
	 * achieves part of it's functionality by queuing incoming messages only
	 * then processing them on it's own thread or via a separate message handler,
	 * that is, a "callback" object, this method should start those additional
	 * threads of execution or schedule the callback object.<p>
	 *
	 * Derived classes must call super.start().
	 */
	void start();

}
