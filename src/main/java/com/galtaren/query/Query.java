/*
 * Exposes a wrapped DatabaseQuery and its data class, which can be set as a Class or by name.
 */
package com.galtaren.query;

import org.eclipse.persistence.queries.DatabaseQuery;

public interface Query
{
	public DatabaseQuery getQuery();

	public Class getDataClass();
	public void setDataClass(Class clazz);

	public String getDataClassName();
	public void setDataClassName(String name);
}
