/*
 * Holds one member's mapping data in plain fields. A new instance has type UnknownMapping, empty
 * strings for the field and accessor names, privacy off, and no class mapping or column.
 */
package com.galtaren.persistence.schema;

public class MemberMappingC extends MappingC implements MemberMapping 
{
	private int type = MemberMapping.UnknownMapping;
	private String dbColumn;
	private String getMethodName;
	private String setMethodName;
	private boolean isPrivateMapping = false;
	private ClassMapping classMapping;
	/**
	 * Set only through setDatabaseColumn. This class does not add itself to the column's member
	 * list, so DatabaseColumn.addMemberMapping is needed to link the two both ways.
	 */
	private DatabaseColumn column;
public MemberMappingC() 
{
	super();
	// The string returned by getFieldName, which is kept apart from the column object held in
	// column.
	dbColumn = "";
	getMethodName = "";
	setMethodName = "";
	classMapping = null;
}
public ClassMapping getClassMapping()
{
	return classMapping;
}
public DatabaseColumn getDatabaseColumn()
{
	return column;
}
public String getFieldName()
{
	return dbColumn;
}
public String getGetMethod()
{
	return getMethodName;
}
public String getSetMethod()
{
	return setMethodName;
}
public int getType()
{
	return type;
}
public boolean isPrivate()
{
	return isPrivateMapping;
}
public void setClassMapping(ClassMapping aClassMapping)
{
	classMapping = aClassMapping;
}
public void setDatabaseColumn(DatabaseColumn aColumn)
{
	column = aColumn;
}
public void setGetMethod(String aMethodName)
{
	getMethodName = aMethodName;
}
public void setPrivate(boolean flag)
{
	isPrivateMapping = flag;
}
public void setSetMethod(String aMethodName)
{
	setMethodName = aMethodName;
}
public void setType(int aType)
{
	type = aType;
}
}
