/*
 * Implements the shared name and descriptor-name pair as plain fields, which start as empty
 * strings rather than null.
 */
package com.galtaren.persistence.schema;

public class MappingC implements Mapping 
{
	private String descriptorName = "";
	private String name = "";
public MappingC() 
{
	super();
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
