/*
 * Declares the name and descriptor name shared by class and member mappings.
 */
package com.galtaren.persistence.schema;

public interface Mapping 
{

public abstract String getDescriptorName();
public abstract String getName();
public abstract void setDescriptorName(String aName);
public abstract void setName(String aName);
}
