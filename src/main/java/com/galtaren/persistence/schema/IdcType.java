/*
 * Declares a named type that owns an ordered list of IdcField entries, names an entity class and
 * carries a flag for external-reference support.
 */
package com.galtaren.persistence.schema;

import com.galtaren.persistence.NamedEntity;

import java.util.ListIterator;

public interface IdcType extends NamedEntity 
{
	public boolean supportsExternalReference();
	public void doSupportExternalReference(boolean aFlag);
	public void addEntityField(IdcField aField);
	public String getEntityClass();
	public ListIterator getEntityFields();
	public void removeEntityField(IdcField aField);
	public void setEntityClass(String aClassName);
	public void setEntityFields(ListIterator fields);
}
