/*
 * Opens transactions through the IdcSessionManager singleton, either under the session context
 * already current or, for a given user, after installing the context the manager returns for that
 * user.
 */
package com.galtaren.test.functor;

import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.session.IdcSessionContext;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.session.IdcTransaction;
import com.galtaren.user.User;

public class NewTransaction implements Functor {
	
	/** Logger instance.            */
	protected Log log =                  LogFactory.getLog(getClass());

	public NewTransaction() {
		super();
	}
	/**
	 * Installs no session context, so the transaction runs under whatever context is already set.
	 */
	public IdcTransaction execute() throws IdcNoSuchObjectException {
		IdcTransaction tx = IdcSessionManager.getInstance().newTransaction();
		return tx;
	}
    /**
     * Sets the session context for the given user and starts a new transaction.
     */
    public IdcTransaction execute(User user) throws IdcNoSuchObjectException {
        if (log.isDebugEnabled()) {
            log.debug("NewTransaction.execute: " 
			+ user.getObjectID() + ':' 
			+ user.getShortName());
            }
		IdcSessionContext ctx = IdcSessionManager.getInstance().getSessionContext(user);
		
		IdcSessionManager.getInstance().setSessionContext(ctx);
		// Requested only after setSessionContext, so the transaction is opened once the user's
		// context is current.
		IdcTransaction tx = IdcSessionManager.getInstance().newTransaction();
		return tx;
	}

}
