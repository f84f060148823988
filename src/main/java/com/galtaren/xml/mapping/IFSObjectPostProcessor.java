package com.galtaren.xml.mapping;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.Dependent;
import com.galtaren.persistence.Entity;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.session.IdcTransaction;

import org.eclipse.persistence.sessions.UnitOfWork;
import org.exolab.castor.xml.ObjectPostProcessor;

/**
 * Castor post-processor that registers each unmarshalled entity in the current unit of work so
 * that it takes part in the transaction.
 */
public class IFSObjectPostProcessor implements ObjectPostProcessor  {

	protected Log log = LogFactory.getLog(this.getClass());

	/**
	 * Returns the registered clone when registration happens, and the original otherwise. Failures
	 * are logged and never propagate.
	 */
	public Object processObject(Object obj) throws Exception {
		try {
			// Entity needed
			if (!(obj instanceof Entity)) {
				return obj;
			}
			// Don't register dependents
			else if (obj instanceof Dependent) {
				return obj;
			}
			
			// Get a handle to the session manager
			IdcSessionManager mgr = IdcSessionManager.getInstance();
				
			// Get the transaction
			IdcTransaction tx = mgr.getTransaction();
			if (null == tx) {
				return obj;
			}
				
			// Get the UOW
			UnitOfWork uow = tx.getUOW();
			// A transaction that exists but is inactive still leaves the object unregistered.
			if (null == uow || !tx.isActive()) {
				return obj;
			}
			else {
  			// Make sure the object is in the UOW
  			Object registeredObject = uow.registerObject(obj);
			  return registeredObject;
			}
		} 
		catch (Exception e) {
			log.error("Could not register object in UOW.", e);
			return obj;
		}
	}

}
