/*
 * Keeps a table's two names and two name-keyed maps, one of columns and one of class mappings,
 * which are filled only through the add methods.
 */
package com.galtaren.persistence.schema;

import java.util.HashMap;
import java.util.Iterator;

public class DatabaseTableC implements DatabaseTable {
	private String descriptorName = "";
	private String name = "";
	/**
	 * A column added under a name already present replaces the earlier one, and getColumn returns
	 * null for an unknown name.
	 */
	private HashMap columns = new HashMap();
	private HashMap classes = new HashMap();
public DatabaseTableC() {
	super();
}
public void addClass(ClassMapping aClassMapping)
{
	// Keyed by the mapping's name when added, so two class mappings with the same name keep only
	// the later one.
	classes.put(aClassMapping.getName(),aClassMapping);
}
public void addColumn(DatabaseColumn aColumn)
{
	columns.put(aColumn.getName(),aColumn);
}
public Iterator getClasses()
{
	return classes.values().iterator();
}
public DatabaseColumn getColumn(String aColumnName)
{
	return (DatabaseColumn)columns.get(aColumnName);
}
public Iterator getColumns()
{
	return columns.values().iterator();
}
public String getDescriptorName()
{
	return descriptorName;
}
public String getName()
{
	return name;
}
public void setDescriptorName(String aName)
{
	descriptorName = aName;
}
public void setName(String aName)
{
	name = aName;
}
}
