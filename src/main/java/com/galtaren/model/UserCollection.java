package com.galtaren.model;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds an organization's users keyed by short name, plus at most one default user. add ignores
 * users from other organizations, and adding a second user with the same short name replaces the
 * first. remove does not touch the default pointer.
 */
public class UserCollection {
	public final Organization organization;
	private final Map<String, User> userMap;
	private User defaultUser;

	public UserCollection(Organization organization) {
		this.organization = organization;
		this.userMap = new HashMap<String, User>();
	}

	public void add(User user) {
		if (user.organization.equals(this.organization)) {
			userMap.put(user.shortName, user);
		}
	}

	public void remove(User user) {
		userMap.remove(user.shortName);
	}

	public Collection<User> getUsers() {
		return userMap.values();
	}

	public User get(String shortName) {
		return userMap.get(shortName);
	}

	public User getDefault() {
		return defaultUser;
	}

	public void setDefault(User defaultUser) {
		// Accepts null, which User.setDefault(false) uses to clear the default.
		this.defaultUser = defaultUser;
	}
	
}
