package com.galtaren.management.trade;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide registry from trade name to the status the trade had when it was added.
 */
public class TradeManager {
	private static TradeManager _singleton = new TradeManager();
	
	/**
	 * Keys are trade names, so two trades with the same name share one entry.
	 */
	private Map tradeMap = new HashMap();
	
	private TradeManager(){};
	
	/** Return trade manager instance 
	 * @return _singleton instance of TradeManager
	 * 
	 * */
	public static TradeManager get() { return _singleton; }

	/**
	 * Adds a newly created trade and status into a HashMap. 
	 * 
	 * @param tmo
	 *            Trade Management Object
	 */
	public synchronized void addEntry(TradeManagementObject tmo){
		// Stores the status as it is at the time of this call. A later change to the trade's
		// status is not seen until addEntry is called again, which replaces the earlier entry.
		tradeMap.put(tmo.getName(), tmo.getStatus());
	}
	
	/**
     * Checks if a TradeManagementObject exists in the HashMap
     * 
     * @param tmo
     *            Trade Management Object
     * @return true if it exists and false if it doesn't
     */
	public synchronized boolean contains(TradeManagementObject tmo){
		return tradeMap.containsKey(tmo.getName());
	}
    
    /**
     * Removes a TradeManagementObject from the HashMap
     * 
     * @param tmo
     *            Trade Management Object
     */
	public synchronized void remove(TradeManagementObject tmo){
		tradeMap.remove(tmo.getName());
	}
	
	/**
     * Checks if a TradeManagementObject exists in the HashMap, if it does
     * then it will check the status and return whether it has been Submitted or not.
     * 
     * @param tmo
     *            Trade Management Object
     * @return true if it has been submitted and false if it doesn't exist or it isn't in the Submitted state 
     */
	public synchronized boolean isTradeSubmitted(TradeManagementObject tmo){
		// Gives null when the name is absent, and the comparison below then returns false.
		String status = (String)tradeMap.get(tmo.getName());
		// Calling equals on the constant avoids a NullPointerException when no status is stored.
		return TradeStatus.SUBMITTED.equals(status);
	}
}
