package com.galtaren.management.order;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide registry of orders keyed by management object name; it stores each order's status
 * at insertion time, not the object.
 */
public class OrderManager {
	private static OrderManager _singleton = new OrderManager();
	/**
	 * Raw map from name to status string; a later status change on the order is not reflected
	 * until addEntry runs again.
	 */
	private Map orderMap = new HashMap();
	
	private OrderManager(){}
	
	public static OrderManager get() {
		return _singleton;
	}

	/**
	 * addEntry, contains and remove are all synchronized on this instance, so every access to the
	 * HashMap holds the same lock.
	 */
	public synchronized void addEntry(OrderManagementObject omo) {
		// Same name overwrites the earlier status, so one entry per name is kept; a null name is
		// allowed by HashMap.
		orderMap.put(omo.getName(), omo.getStatus() );		
	}

	public synchronized boolean contains(OrderManagementObject omo) {
		return orderMap.containsKey(omo.getName());
	}

	public synchronized void remove(OrderManagementObject omo) {
		orderMap.remove(omo.getName());
	}
	
	
}
