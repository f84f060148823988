/*
 * Routes each index operation through a Performer closure wrapped by Lock.newSimpleLock with this
 * index as its lock argument, and the _find, _insert, _update and _delete methods only call those
 * wrappers. Finds tell two outcomes apart with a sentinel: an uncached class yields null, while a
 * cached class without a match raises IdcNoSuchObjectException. Event registration hands the
 * cached non-interface classes to CacheIndexManagerC.
 */
package com.galtaren.persistence.cache;

import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.persistence.PersistenceException;
import com.galtaren.system.closure.Lock;
import com.galtaren.system.closure.Performer;

import java.util.Collection;
import java.util.List;

/**
 * <strong>Persistence-Layer Private Use Only</strong>
 *
 * <p>This class is a simple implementation that guarantees an exclusive lock on ShortnameIndex
 * objects to all operations.
 */
public class SynchronizedIndexC extends ShortnameIndex
{
	protected Performer finder;
	protected Performer inserter; 
	protected Performer batchUpdater;
	protected Performer deleter;
	
	public SynchronizedIndexC() 
	{
		super();
		// Builds the performers during construction, so an override of init in a subclass runs
		// before that subclass's own field initializers.
		init();
	}

	protected void init() 
	{
		finder = new Performer() {
			@Override public Object perform(Object lookupClass, Object shortName, Object namespaces) {
				return lookupByShortName((Class)lookupClass,(String)shortName,(Collection)namespaces);
			}
		};
		// The field keeps only the locked wrapper, so callers cannot reach the unwrapped closure.
		finder = Lock.newSimpleLock(this,finder);
		
		inserter = new Performer() {
			@Override public Object perform(Object aNamedEntity) {
				return add((NamedEntity)aNamedEntity);
			}
		};
		inserter = Lock.newSimpleLock(this,inserter);
		
		deleter = new Performer() {
			@Override
			public Object perform(Object aNamedEntity) {
				return remove((NamedEntity)aNamedEntity);
			}
		};
		deleter = Lock.newSimpleLock(this,deleter);
		
		batchUpdater = new Performer() {
			// Applies the changes to the static current index rather than to this instance, and
			// returns null because _update discards the result.
			@Override public Object perform(Object batchUpdatePerformer,Object changes) {
				((BatchUpdatePerformer)batchUpdatePerformer).update(current,changes);
				return null;
			}
		};
		batchUpdater = Lock.newSimpleLock(this,batchUpdater);		
	}
		

	// returns this index as a marker when the class is not cached at all
	@Override
	protected Object lookupByShortName(Class aClass,String shortName,Collection namespacesToLookup)
	{
		Class[] roots = lookupRoots(aClass);
		// Returning this instead of null marks a class with no roots, letting _findByShortName
		// tell it apart from a plain miss.
		if (roots == null) return this;
		return lookupByShortName(roots,aClass,shortName,namespacesToLookup);
	}


	@Override
	public Object _findByShortName(Class aClass, String shortName, List namespacesList) 
					throws IdcNoSuchObjectException
	{
		Object result = finder.perform(aClass,shortName,namespacesList);
		// Example: a class absent from class2rootClass comes back as this and gives null, while a
		// cached class whose shortname is not indexed comes back null and throws.
		if (result == this) 
			return null;
		if (result == null)
			throw new IdcNoSuchObjectException();
		return result;
	}

	@Override
	public void _insert(NamedEntity namedEntity)
	{
		inserter.perform(namedEntity);
	}
	
	@Override
	void _update(BatchUpdatePerformer batchUpdatePerformer,Object changes) 
	{
		batchUpdater.perform(batchUpdatePerformer,changes);		
	}

	@Override
	public void _delete(NamedEntity namedEntity) 
	{
		deleter.perform(namedEntity);
	}
	
	@Override
	protected void registerEvents() throws PersistenceException
	{
		// Passes getCachedClasses(), the non-interface classes mapped by
		// initializeCachedImplementors; initialize() calls this only after initializeIndex has
		// finished without an exception.
		new CacheIndexManagerC().registerEvents(getCachedClasses());
	}
}
