/*
 * Declares the contract for per-user session state: the logged-in principal, its namespace, a map
 * of keyed attributes, a naming context and an integer login channel, plus fixed string names used
 * with this context.
 */
package com.galtaren.session;

import com.galtaren.persistence.Namespace;

import java.security.Principal;
import java.util.HashMap;

import javax.naming.InitialContext;

public interface IdcSessionContext {
	public static final String SESSION_CONTEXT = "IdcSessionContext";

	public static final String USER_KEY="user";
	
	public static final String USER_NAME="UserName";
	
	public Principal getUser();
	
	public Namespace getNamespace() ;
	
	public void setNamespace(Namespace aNamespace) ;
	
	public Object getAttribute(Object key);
	
	public void setAttribute(Object key, Object value);
	
	public Object removeAttribute(Object key);
	
	public InitialContext getInitialContext();
	
	public void setUser(Principal usr);
	
	public HashMap getSessionInfo();
	
	public void initializeSessionInfo();
	
	public int getLoginChannel();
	
	public void setLoginChannel(int value);
	
}
