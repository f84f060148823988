/*
 * Static entry points create schema objects by forwarding to protected methods of the single
 * instance held in current. That instance therefore decides which implementations get built. Class
 * mappings and tables are looked up in one TopLinkProject, created lazily on the first lookup and
 * shared by every instance.
 */
package com.galtaren.persistence.schema;

import com.galtaren.util.Factory;

public class SchemaFactory extends Factory 
{
	protected static SchemaFactory current = new SchemaFactory();
	/**
	 * Static, so one project serves every factory instance, and it stays null until the first
	 * lookup.
	 */
	private static TopLinkProject topLinkProject = null;
	
protected ClassMapping _getClassMapping(String aClassName)
{
	initTopLinkProject();
	return topLinkProject.getClassMapping(aClassName);
}
protected DatabaseTable _getDatabaseTable(String aTableName)
{
	initTopLinkProject();
	return topLinkProject.getDatabaseTable(aTableName);
}
protected IdcField _newIdcField()
{
	return new IdcFieldC();
}
protected DatabaseColumn _newDatabaseColumn()
{
	return new DatabaseColumnC();
}
protected DatabaseTable _newDatabaseTable()
{
	return new DatabaseTableC();
}
protected IdcType _newIdcType()
{
	return new IdcTypeC();
}
protected TopLinkProject _newTopLinkProject()
{
	return new TopLinkProjectC();
}
public static ClassMapping getClassMapping(String aClassName)
{
	return current._getClassMapping(aClassName);
}
public static DatabaseTable getDatabaseTable(String aTableName)
{
	return current._getDatabaseTable(aTableName);
}
private void initTopLinkProject()
{
	// The project is built via newTopLinkProject, which itself routes through current, so it comes
	// from whatever factory current holds.
	if (topLinkProject == null)
		topLinkProject = SchemaFactory.newTopLinkProject();
}
public static IdcField newIdcField()
{
	return current._newIdcField();
}
public static ClassMapping newClassMapping()
{
	return current._newClassMapping();
}
public static MemberMapping newMemberMapping()
{
	return current._newMemberMapping();
}
public static IdcType newIdcType()
{
	return current._newIdcType();
}
public static TopLinkProject newTopLinkProject()
{
	return current._newTopLinkProject();
}
public static DatabaseColumn newDatabaseColumn()
{
	return current._newDatabaseColumn();
}
public static DatabaseTable newDatabaseTable()
{
	return current._newDatabaseTable();
}
protected ClassMapping _newClassMapping()
{
	return new ClassMappingC();
}
protected MemberMapping _newMemberMapping()
{
	return new MemberMappingC();
}
}
