/*
 * Holds a column name, a back-reference to its table and a name-keyed map of member mappings. It
 * sets no links itself, so callers must wire the table and members through the setters.
 */
package com.galtaren.persistence.schema;

import java.util.HashMap;
import java.util.Iterator;

public class DatabaseColumnC implements DatabaseColumn 
{
	private String name = "";
	private DatabaseTable table = null;
	private HashMap members = new HashMap();
public DatabaseColumnC() 
{
	super();
}
public void addMemberMapping(MemberMapping aMember)
{
	members.put(aMember.getName(),aMember);
}
public DatabaseTable getDatabaseTable()
{
	return table;
}
public Iterator getMemberMappings()
{
	return members.values().iterator();
}
public String getName()
{
	return name;
}
public void setDatabaseTable(DatabaseTable aTable)
{
	table = aTable;
}
public void setName(String aName)
{
	name = aName;
}
}
