/*
 * Produces OrganizationReference objects through a shared instance built in the static
 * initializer; the static method delegates to the protected one, which returns a new
 * OrganizationReferenceC on each call.
 */
package com.galtaren.message.user;

import com.galtaren.util.Factory;

public class UserMessageFactory extends Factory{

	protected static UserMessageFactory current = null;
	
	static {
		current = new UserMessageFactory();
	}
	
	protected UserMessageFactory() {
		super();
	}

	public static OrganizationReference newOrganizationReference() {
		return current._newOrganizationReference();
	}

	protected OrganizationReference _newOrganizationReference() {
		return new OrganizationReferenceC();
	}
}
