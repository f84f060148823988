package com.galtaren.session;

import com.galtaren.exception.IdcIllegalArgumentException;
import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.message.MessageHandler;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.Namespace;
import com.galtaren.user.User;

import java.util.HashMap;
import java.util.Vector;

import org.eclipse.persistence.exceptions.DatabaseException;
import org.eclipse.persistence.exceptions.OptimisticLockException;
import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * A unit of work bound to one thread together with its session context, namespace, attributes, and
 * post-commit and post-release handlers.
 */
public interface IdcTransaction {
	// transaction user constant
	public static final String USER_TRANSACTION = "User_Transaction";

	/**
	 * Throws when the unit of work is missing or inactive, including after commit or failed
	 * commit.
	 */
	public UnitOfWork getUOW() throws IdcNoSuchObjectException;

	/**
	 * A successful commit ends the transaction and removes it from the current thread.
	 */
	public void commit() throws DatabaseException, OptimisticLockException;

	public void commitAndResume()
		throws DatabaseException, OptimisticLockException;

	public void release();

	/**
	 * Attributes are copied into the message that is handed to commit and release handlers.
	 */
	public Object getAttribute(Object key);

	public void setAttribute(Object key, Object value);

	public Object removeAttribute(Object key);

	public IdcSessionContext getSessionContext();

	/**
	 * Check if the Unit Of Work for this Transaction is active.
	 */
	public boolean isActive();

	/**
	 * Returns the namespace used for this transaction.
	 */
	public Namespace getNamespace();

	/**
	 * Sets the {@link Namespace} to be used by this transaction.
	 * @param namespace the {@link Namespace} that should be used by this transaction.
	 * @see Namespace
	 */
	public void setNamespace(final Namespace namespace);

	/**
	 * Gets the {@link User} for this transaction.
	 * @return the user for this transaction or null if there is no user.
	 */
	public User getUser();

	/**
	 * Sets the {@link IdcSessionContext} for this transaction. This should only be called internally.
	 * 
	 * @param sessionContext the {@link IdcSessionContext} for this transaction.
	 */
	public void setSessionContext(final IdcSessionContext sessionContext);

	/**
	 * Registers a message handler to be processed after a successful transactional commit.
	 * @param commitMessageHandler the message handler to be executed after commit.
	 */
	public void addCommitHandler(final MessageHandler commitMessageHandler);

	/**
	 * Registers a message handler to be processed after a transactional release.
	 * @param releaseMessageHandler the message handler to be executed after a transaction is released.
	 */
	public void addReleaseHandler(final MessageHandler releaseMessageHandler);

	/**
	 * Registers a remote functor with a transaction. The remote functor will be executed on every JVM node
	 * after a successful transactional commit.
	 * @param aClass the class that implements the functor (IntegralFunctor or subclass).
	 */
	public void addRemoteFunctor(final Class aClass);

	/** 
	 * Registers a remote functor with a transaction. The remote functor will be executed on every JVM node
	 * after a successful transactional commit.
	 * @param className the name of the class that implements the functor (IntegralFunctor or subclass).
	 */
	public void addRemoteFunctor(final String className);

	/** 
	 * Registers a remote functor with a transaction. The remote functor will be executed on every JVM node
	 * after a successful transactional commit.
	 * @param className the name of the class that implements the functor (IntegralFunctor or subclass).
	 * @param contextData data to be associated with the handler when it is executed
	 * @throws IdcIllegalArgumentException if the functor cannot be registered.
	 */
	public void addRemoteFunctor(
		final String className,
		final HashMap contextData)
		throws IdcIllegalArgumentException;

	/**
	 * Gets the {@link UnitOfWork} replacement for e if it is registered.
	 *  
	 * @param e the {@link Entity} whose registration is being checked.
	 * @return the entity that represents e, or null
	 */
	public Entity getRegisteredObject(final Entity e);

	/**
	 * Add classes to the Unit Of Work's Read Only List.
	 * @param readOnlyClasses the list of classes that will be read only for this Unit Of Work.
	 */
	public void addReadOnlyClasses(final Vector<Class> readOnlyClasses);

	/**
	 * Add a class to the Unit Of Work's Read Only List.
	 * @param aClass the class that will be read only for this Unit Of Work.
	 */
	public void addReadOnlyClass(final Class aClass);
	
	/**
	 * Does the Unit Of Work use a {@link FakeUnitOfWork}?
	 */
	public boolean isFakeTransaction(); 
	
	/**
	 * @return the name of the transaction, will return null if no name has been set.
	 */
	public String getName();

	/**
	 * @param aName Set the name of the transaction, a null value is acceptable.
	 */
	public void setName(final String aName);
}
