package com.galtaren.rtdata;

import java.util.Map;

/**
 * Handles asynchronous events from the DataSource via message processing.
 *
 *
 */
public interface RTMessageListener
{
	/**
	 * Get the Map describing the selectors used to filter incoming messages.
	 */
	Map getSelectors(); // key=String[Selector], value=java.lang.Object[Selected Items]

	/**
	 * Called when an RTMessage is broadcasted.
	 *
	 * @param aMessage the RTMessage.
	 */
	void onMessage(RTMessage aMessage);
}
