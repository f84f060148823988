/*
 * Maps each spread mode to a fixed integer id for storage. valueOf(int) looks ids up in a map
 * filled once at class load and returns null for an unknown id.
 */
package com.galtaren.broker.model;

import java.util.HashMap;
import java.util.Map;

public enum SpreadType {
    DISABLED(0), MIDONLY(1), BIDOFFER(2);
    
	private final int id;
	private static final Map<Integer, SpreadType> idMap;
	static {
		idMap = new HashMap<Integer, SpreadType>();
		for(SpreadType type : SpreadType.values()) {
			idMap.put(type.getId(), type);
		}
	}
	SpreadType(int id) {
		this.id = id;
	}
	public int getId() {
		return id;
	}
	public static SpreadType valueOf(int id) {
		return idMap.get(id);
	}
	
}
