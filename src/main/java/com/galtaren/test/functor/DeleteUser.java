package com.galtaren.test.functor;

import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.session.IdcTransaction;
import com.galtaren.user.User;

import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * Sample functor that deletes a user within a transaction.
 */
public class DeleteUser implements J2EEFunctor {

	public DeleteUser() {
		super();
	}
	/**
	 * Runs the delete in its own transaction; if the inner execute throws, commit is never
	 * reached.
	 */
	public void execute(User user)
		throws IdcNoSuchObjectException {
			
		IdcSessionManager.getInstance().getSessionContext();
		IdcTransaction tx = IdcSessionManager.getInstance().newTransaction();
		execute(user,tx);
		tx.commit();
	}
	
	/**
	 * Deletes the unit of work's registered copy, not the caller's user, and nothing is written
	 * until the transaction commits.
	 */
	public void execute(User user, IdcTransaction tx) throws IdcNoSuchObjectException {
		UnitOfWork uow = tx.getUOW();
		// register the object in the unit of work
		Object newObj = uow.registerObject(user);
		uow.deleteObject(newObj);
	}
	

}
