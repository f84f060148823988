package com.galtaren.management;

/**
 * A key and value pair attached to a management object, whose GUID is the owner id.
 */
public class ManagementObjectCustomFieldC implements ManagementObjectCustomField {

	private String ownerId;
	private String key;
	private String value;

	/**
	 * Leaves owner id, key and value null until the setters are called.
	 */
	public ManagementObjectCustomFieldC() {
	}

	public ManagementObjectCustomFieldC(String ownerId, String key, String value) {
		this.ownerId = ownerId;
		this.key = key;
		this.value = value;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String id) {
		ownerId = id;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String toString() {
		// A null key or value prints as "null", so key "a" with value null gives "a~null".
		return key + '~' + value;
	}
}
