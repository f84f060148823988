/*
 * Serializable Principal that carries a user's name, numeric id and password, all fixed at
 * construction; getName and getUserName return the same name.
 */
package com.galtaren.security;

import java.io.Serializable;
import java.security.Principal;

/**
 * The class <code>IntegralUser</code> implements the
 * <code>java.security.Principal</code> interface and represents an Integral
 * principal.
 */
public class IntegralUser implements Principal, Serializable{
	private String name;
	private long id;
	private String password;

    public IntegralUser(String name, long id, String password) {
    	this.name = name;
    	this.id = id;
    	this.password = password;
    }

    public String getUserName() {
        return name;
    }
    
    public String getPassword() {
    	return password;
    }
    
    public long getUserId(){
    	return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Equality rests on the name alone, so two users with the same name but different ids or
     * passwords are equal, and hashCode agrees by hashing only the name.
     */
    public boolean equals(Object principal) {
		return ((principal == null) || !(principal instanceof IntegralUser))
			? false
			: ((IntegralUser)principal).getName().equals(getName());
    }

    public int hashCode() {
        return (name == null) ? 0 : name.hashCode();
    }
}
