/*
 * Declares the contract for a class's persistence mapping. It holds member mappings keyed by name,
 * the tables the class uses, and an optional parent mapping whose members the getAll methods also
 * gather.
 */
package com.galtaren.persistence.schema;

import java.util.Iterator;

public interface ClassMapping extends Mapping 
{

public abstract void addMemberMapping(MemberMapping aMember);
public abstract void addTable(DatabaseTable aTable);
public abstract Iterator getAllMemberMappings();
public abstract Iterator getAllPrivateMemberMappings();
public abstract MemberMapping getMemberMapping(String aMemberName);
public abstract Iterator getMemberMappings();
public abstract ClassMapping getParent();
public abstract Iterator getPrivateMemberMappings();
public abstract Iterator getTables();
public abstract void setParent(ClassMapping aMapping);
}
