/*
 * Declares a named column that knows its owning table and the member mappings stored in it,
 * collected by member name.
 */
package com.galtaren.persistence.schema;

import java.util.Iterator;

public interface DatabaseColumn
{

public abstract void addMemberMapping(MemberMapping aMember);
public abstract DatabaseTable getDatabaseTable();
public abstract Iterator getMemberMappings();
public abstract String getName();
public abstract void setDatabaseTable(DatabaseTable aTable);
public abstract void setName(String aName);
}
