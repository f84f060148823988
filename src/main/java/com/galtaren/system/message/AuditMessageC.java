/*
 * Audit message whose fields are stored by position in the inherited msgArgs array, so the same
 * values serve both the typed getters and the resource-bundle pattern at expansion. Slot 0 holds
 * the action, 1 and 2 the namespace, 3 and 4 the user, and 5 to 9 the entity.
 */
package com.galtaren.system.message;

import java.io.Serializable;

/**
 * Implements an Audit message.
 */
public class AuditMessageC extends LocalizableMessageC implements AuditMessage, Serializable {
	
	/**
	 * The caller's array is used as given; the getters assume at least ten slots holding the types
	 * above, otherwise they throw on the index or the cast.
	 */
	protected AuditMessageC(String key, Object[] mParms) {
		super(key, mParms);
	}
	
	protected AuditMessageC(String key, 
				String action, 
				Long userID, String userName,
				Long namespaceID, String namespaceName,
				Long entityID, String entityName, String entityVersion, String entityType, String entityTradeType
			) {
		super(key);
		
		// Argument layout matches the accessors below
		Object[] mParms = new Object[] {
				action, 
				namespaceID, namespaceName,
				userID, userName,
				entityID, entityName, entityVersion, entityType, entityTradeType
			};
		// Namespace comes before user in the array although the parameters take user first, so in
		// a pattern {1} is the namespace ID and {3} the user ID.
		msgArgs = mParms;
	}
	
	public void setAction(String action) {
		msgArgs[0] = action;
	}
	
	public String getAction() {
		return (String)msgArgs[0];
	}

	public void setNamespace(Long OID, String name) {
		msgArgs[1] = OID;
		msgArgs[2] = name;
	}

	public Long getNamespaceID() {
		return (Long)msgArgs[1];
	}

	public String getNamespaceName() {
		return (String) msgArgs[2];
	}

	public void setUser(Long OID, String name) {
		msgArgs[3] = OID;
		msgArgs[4] = name;
	}

	public Long getUserID() {
		return (Long)msgArgs[3];
	}

	/**
	 * Reads slot 4, so the base class setUserName, which writes a separate field, does not change
	 * what this returns.
	 */
	public String getUserName() {
		return (String)msgArgs[4];
	}

	/**
	 * Fills slots 5 to 9 in parameter order, replacing all five entity values at once.
	 */
	public void setEntity(Long OID, String name, String version, String type, String tradeType) {
		msgArgs[5] = OID;
		msgArgs[6] = name;
		msgArgs[7] = version;
		msgArgs[8] = type;
		msgArgs[9] = tradeType;
	}

	public Long getEntityID() {
		return (Long)msgArgs[5];
	}

	public String getEntityName() {
		return (String)msgArgs[6];
	}

	public String getEntityVersion() {
		return (String)msgArgs[7];
	}

	public String getEntityType() {
		return (String)msgArgs[8];
	}

	public String getEntityTradeType() {
		return (String)msgArgs[9];
	}

	/**
	 * Does nothing.
	 */
	public void log() {
	}
}
