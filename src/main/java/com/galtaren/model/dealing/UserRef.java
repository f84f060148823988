/*
 * Identifies a user by short name, organization short name, namespace and a numeric object id,
 * each annotated for serialization with no views attribute, and can cache the resolved User in a
 * transient field. The cached object and the identifying fields are set separately, and reset
 * clears them all.
 */
package com.galtaren.model.dealing;

import com.galtaren.spaces.serialize.ClassSerializer;
import com.galtaren.spaces.serialize.FieldSerializer;
import com.galtaren.spaces.serialize.NumberSerializer;
import com.galtaren.spaces.serialize.StringSerializer;
import com.galtaren.user.User;

@ClassSerializer(name = "ur")
public class UserRef {

	@FieldSerializer(shortName = "sn", serializeUsing = StringSerializer.class)
	private String shortName;

	@FieldSerializer(shortName = "osn", serializeUsing = StringSerializer.class)
	private String orgShortName;

	@FieldSerializer(shortName = "ns", serializeUsing = StringSerializer.class)
	private String namespace;

	@FieldSerializer(shortName = "foi", serializeUsing = NumberSerializer.class)
	private long fxiObjectId;

	/**
	 * Stays null until setUserObject is called; nothing here derives it from the identifying
	 * fields.
	 */
	private transient User userObject;

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public String getOrgShortName() {
		return orgShortName;
	}

	public void setOrgShortName(String orgShortname) {
		this.orgShortName = orgShortname;
	}

	public long getFxiObjectId() {
		return fxiObjectId;
	}

	public void setFxiObjectId(long fxiObjectId) {
		this.fxiObjectId = fxiObjectId;
	}

	public String getNamespace() {
		return namespace;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	public User getUserObject() {
		return userObject;
	}

	public void setUserObject(User userObject) {
		this.userObject = userObject;
	}

	/**
	 * Assigns the fields directly, unlike TradingPartyRef, which clears its fields through
	 * setters; fxiObjectId goes back to 0.
	 */
	public void reset() {
		shortName = null;
		orgShortName = null;
		namespace = null;
		fxiObjectId = 0;
		userObject = null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "UserRef{" + "shortName=" + shortName + ", orgShortName="
				+ orgShortName + ", namespace=" + namespace + ", fxiObjectId="
				+ fxiObjectId + ", userObject=" + userObject + '}';
	}
}
