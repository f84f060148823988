package com.galtaren.cas;

import com.galtaren.spaces.DefaultSpaceEntity;
import com.galtaren.spaces.serialize.AllViews;
import com.galtaren.spaces.serialize.ClassSerializer;
import com.galtaren.spaces.serialize.DateSerializer;
import com.galtaren.spaces.serialize.FieldSerializer;

import java.util.Date;

/**
 * This stores the authentication token and corresponding user information.
 */
@ClassSerializer(name = "at")
public class AuthenticationToken extends DefaultSpaceEntity {

	/**
	 * Stored under the short field name "ttl"; the invalid-token query in
	 * CommonAuthenticationServiceC filters on this name, so renaming it would break that query.
	 */
	@FieldSerializer(shortName = "ttl", serializeUsing = DateSerializer.class, views = AllViews.class)
	private Date timeToLive;

	/**
	 * @return the timeToLive
	 */
	public Date getTimeToLive() {
		return timeToLive;
	}

	/**
	 * @param timeToLive
	 *            the timeToLive to set
	 */
	public void setTimeToLive(Date timeToLive) {
		// CommonAuthenticationServiceC sets this to the moment of logout, so it records when the
		// token was invalidated, not when it expires.
		this.timeToLive = timeToLive;
	}

}
