/*
 * Declares a named table with a descriptor name, the class mappings stored in it, and its columns,
 * which can also be fetched by name.
 */
package com.galtaren.persistence.schema;

import java.util.Iterator;

public interface DatabaseTable 
{

public abstract void addClass(ClassMapping aClassMapping);
public abstract void addColumn(DatabaseColumn aColumn);
public abstract Iterator getClasses();
public abstract DatabaseColumn getColumn(String aColumnName);
public abstract Iterator getColumns();
public abstract String getDescriptorName();
public abstract String getName();
public abstract void setDescriptorName(String aName);
public abstract void setName(String aName);
}
