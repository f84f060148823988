/*
 * Creates a user object inside a unit of work, either in a fresh transaction that is committed at
 * once or in a transaction that the caller supplies and commits. The four-argument method
 * registers the object and sets its fields, and the three-argument method wraps it between
 * newTransaction and commit.
 */
package com.galtaren.test.functor;

import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.Namespace;
import com.galtaren.persistence.NamespaceC;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.session.IdcTransaction;
import com.galtaren.user.User;
import com.galtaren.user.UserC;

import org.eclipse.persistence.sessions.UnitOfWork;

public class NewUser implements J2EEFunctor {
	
	/** Logger instance.            */
	protected Log log =                  LogFactory.getLog(getClass());

	public NewUser() {
		super();
	}
	public User execute(String shortName, String longName, Namespace namespace)
		throws IdcNoSuchObjectException {
			
		IdcTransaction tx = IdcSessionManager.getInstance().newTransaction();
		User user = execute(shortName, longName, namespace, tx);
		tx.commit();
		return user;

	}
	
	public User execute(String shortName, String longName, Namespace namespace, IdcTransaction tx) throws IdcNoSuchObjectException {
		System.out.println("Creating a unit of work....");
		UnitOfWork uow = tx.getUOW();
		// Namespace objects are marked read-only so the namespace linked below is not written back
		// when the unit of work commits.
		uow.addReadOnlyClass(NamespaceC.class);
		
		// create a new User object
		UserC user = new UserC();
		
		// register the object in the unit of work
		UserC user2 = (UserC)uow.registerNewObject(user);

		user2.setShortName(shortName);
		user2.setLongName(longName);
		user2.setNamespace(namespace);
		user2.setStatus('T');
		return user;
	}
	

}
