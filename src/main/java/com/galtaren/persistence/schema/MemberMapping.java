/*
 * Declares how one class member maps to storage: its kind, accessor method names, privacy, owning
 * class mapping and database column.
 */
package com.galtaren.persistence.schema;

public interface MemberMapping extends Mapping 
{
// mapping types
	int UnknownMapping = 0;
	/**
	 * Type codes read by getType and written by setType. A new MemberMappingC holds 0, the unknown
	 * kind.
	 */
	int DirectToFieldMapping = 1;
	int ObjectTypeMapping = 2;
	int OneToOneMapping = 3;
	int OneToManyMapping = 4;
	int ManyToManyMapping = 5;

	public ClassMapping getClassMapping();
	public DatabaseColumn getDatabaseColumn();
	public String getFieldName();
	public String getGetMethod();
	public String getSetMethod();
	public int getType();
	public boolean isPrivate();
	public void setClassMapping(ClassMapping aClassMapping);	
	public void setDatabaseColumn(DatabaseColumn aColumn);
	public void setGetMethod(String aMethodName);
	public void setPrivate(boolean flag);
	public void setSetMethod(String aMethodName);
	public void setType(int aType);
}
