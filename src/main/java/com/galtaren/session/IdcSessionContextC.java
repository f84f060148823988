/*
 * Holds one user's session state in memory: the principal, a namespace taken from the user's
 * organization when one is set, a HashMap of attributes and a login channel. The constructor and
 * initializeSessionInfo both fill the map with a naming context under a private key, which
 * getInitialContext reads back.
 */
package com.galtaren.session;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.Namespace;
import com.galtaren.system.SystemFactory;
import com.galtaren.user.User;

import java.security.Principal;
import java.util.HashMap;

import javax.naming.InitialContext;

public class IdcSessionContextC implements IdcSessionContext {

	protected Log log = LogFactory.getLog(this.getClass());

	private Principal user;
	
	private Namespace namespace;
	
	private HashMap sessionInfo;
	
	/**
	 * Stays -1 until setLoginChannel is called.
	 */
	private int loginChannel = -1;

	private static final String INITIAL_CONTEXT = "InitialContext";
	
	/**
	 * A null user is still accepted; it is only logged with the caller's stack trace.
	 */
	IdcSessionContextC(Principal usr) {
		if (usr == null) {
			// thrown and caught only to log a stack trace of the caller
			try {
				throw new RuntimeException("User is null");
			}
			catch (RuntimeException e) {
				e.fillInStackTrace();
				log.error("IdcSessionContext: trying to set null for user in Session Context", e);
			}
		}
		user = usr;
		// Namespace stays null unless the principal is a User whose organization is set.
		if (usr instanceof User) {
			User ifsUser = (User)usr;
			if (ifsUser.getOrganization() != null) {
				namespace = ifsUser.getOrganization().getNamespace();
			}
		}
		sessionInfo = new HashMap();
		// Any failure getting the naming context is ignored, so getInitialContext then returns
		// null.
		try {
			setAttribute(INITIAL_CONTEXT, SystemFactory.getInitialContext(null, null));
		}
		catch (Exception e) {
			// nothing to do
		}
	}
	
	public Object getAttribute(Object key) {
		return sessionInfo.get(key);
	}
	
	public void setAttribute(Object key, Object value) {
		sessionInfo.put(key, value);
	}
	
	public Object removeAttribute(Object key) {
		return sessionInfo.remove(key);
	}
	
	public Principal getUser() {
		return this.user;
	}

	public Namespace getNamespace() {
		return namespace;
	}

	public void setNamespace(Namespace aNamespace) {
		this.namespace = aNamespace;
	}

	public InitialContext getInitialContext() {
		return (InitialContext) getAttribute(INITIAL_CONTEXT);
	}
	
	public void setUser(Principal usr) {
		this.user = usr;
	}
	
	public HashMap getSessionInfo() {
		return sessionInfo;
	}
	
	/**
	 * Replaces the map, dropping every stored attribute, then re-adds the naming context.
	 */
	public void initializeSessionInfo() {
		sessionInfo = new HashMap();
		try {
			setAttribute(INITIAL_CONTEXT, SystemFactory.getInitialContext(null, null));
		} catch (Exception e) {
			// nothing to do
		}
	}
	
	public int getLoginChannel() {
		return loginChannel;
	}

	public void setLoginChannel(int value) {
		loginChannel = value;
	}
	
}
