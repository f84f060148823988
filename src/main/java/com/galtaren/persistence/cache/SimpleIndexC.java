/*
 * Answers shortname lookups from the index filled by initializeIndex but never changes it
 * afterwards, since insert, update, delete and event registration are all empty.
 */
package com.galtaren.persistence.cache;

import com.galtaren.persistence.NamedEntity;
import com.galtaren.persistence.PersistenceException;

import java.util.List;

/**
 * <strong>Persistence-Layer Private Use Only</strong>
 *
 * <p>Very simple implementation: lookups only, insert, update and delete do nothing.
 */
public class SimpleIndexC extends ShortnameIndex
{
	public SimpleIndexC() 
	{
		super();
	}

	@Override
	protected void registerEvents() throws PersistenceException {}

	@Override
	public Object _findByShortName(Class aClass, String shortName, List namespacesList) 
	{
		// Uses the inherited lookup unchanged, so an uncached class and a missing shortname both
		// give null and no IdcNoSuchObjectException is thrown.
		return lookupByShortName(aClass,shortName,namespacesList);
	}

	@Override
	public void _insert(NamedEntity namedEntity) {}

	@Override
	void _update(BatchUpdatePerformer batchUpdatePerformer, Object changes) {}

	@Override
	public void _delete(NamedEntity namedEntity) {}
}
