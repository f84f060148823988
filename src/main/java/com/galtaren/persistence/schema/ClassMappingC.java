/*
 * Stores a class mapping's members and tables in name-keyed maps and links to an optional parent.
 * The getAll methods walk from this mapping up the parent chain. The private variants filter by
 * isPrivate, either over this mapping's own members or over the gathered list, and return
 * iterators over freshly built lists.
 */
package com.galtaren.persistence.schema;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ClassMappingC extends MappingC implements ClassMapping 
{
	private ClassMapping parent = null;
	/**
	 * Keyed by each member's name at the time it is added, so a second member with the same name
	 * replaces the first.
	 */
	private HashMap members = new HashMap();
	private HashMap tables = new HashMap();
public ClassMappingC() 
{
	super();
}
public void addMemberMapping(MemberMapping aMember)
{
	members.put(aMember.getName(),aMember);
}
public void addTable(DatabaseTable aTable)
{
	tables.put(aTable.getName(),aTable);
}
/**
 * Collects the member mappings of this class and of all its parents.
 */
public Iterator getAllMemberMappings()
{
	ArrayList mems = new ArrayList();
	Iterator memberIt;
	ClassMapping cls = this;
	
	// A do-while gathers this mapping's own members before testing for a parent. A child's members
	// come before its parent's, and a name defined at two levels appears once per level.
	do
	{
		memberIt = cls.getMemberMappings();
		while (memberIt.hasNext())
			mems.add((MemberMapping)memberIt.next());
		cls = cls.getParent();
	}
	while (cls!=null);
	
	return mems.iterator();
}
public Iterator getAllPrivateMemberMappings()
{
	ArrayList privateMembers = new ArrayList();
	MemberMapping mapping;
	for (Iterator memberIt=getAllMemberMappings(); memberIt.hasNext();)
	{
		mapping = (MemberMapping)memberIt.next();
		if (mapping.isPrivate())
			privateMembers.add(mapping);
	}
	return privateMembers.iterator();
}
public MemberMapping getMemberMapping(String aMemberName)
{
	return (MemberMapping)members.get(aMemberName);
}
public Iterator getMemberMappings()
{
	return members.values().iterator();
}
public ClassMapping getParent()
{
	return parent;
}
public Iterator getPrivateMemberMappings()
{
	ArrayList privateMembers = new ArrayList();
	MemberMapping mapping;
	for (Iterator memberIt=getMemberMappings(); memberIt.hasNext();)
	{
		mapping = (MemberMapping)memberIt.next();
		if (mapping.isPrivate())
			privateMembers.add(mapping);
	}
	return privateMembers.iterator();
}
public Iterator getTables()
{
	return tables.values().iterator();
}
public void setParent(ClassMapping aMapping)
{
	parent = aMapping;
}
}
