/*
 * Keeps the type's fields as a Vector inside a value holder. As fields are added, replaced or
 * removed, it keeps each field's owner pointing back at this type.
 */
package com.galtaren.persistence.schema;

import com.galtaren.persistence.NamedEntityC;

import java.util.ListIterator;
import java.util.Vector;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class IdcTypeC extends NamedEntityC implements IdcType 
{

	/**
	 * Package-visible and replaceable through setEntityFieldsHolder, and every field method reads
	 * the Vector from whichever holder is current.
	 */
	ValueHolderInterface entityFields = new ValueHolder(new Vector());
	String entityClass;
	boolean supportExternalReference = false;
public IdcTypeC()
{
	super();
}
public void addEntityField(IdcField aField)
{
	Vector v = (Vector)entityFields.getValue();
	v.addElement(aField);
	aField.setOwnerId(this);
}
public String getEntityClass()
{
	return entityClass;
}
/**
 * Returns an iterator over a copy of the entity fields.
 */
public ListIterator getEntityFields()
{
	// Because the list is copied, changes made through the returned ListIterator, such as remove
	// or add, leave the stored Vector unchanged.
	Vector v = new Vector();
	Vector aVector = (Vector)entityFields.getValue();
	for (int i = 0; i<aVector.size(); i++)
		v.addElement(aVector.elementAt(i));
	return v.listIterator();
}
public ValueHolderInterface getEntityFieldsHolder()
{
	return entityFields;
}
@Override
public boolean supportsExternalReference() 
{
	return supportExternalReference;
}
public void removeEntityField(IdcField aField)
{
	Vector v = (Vector)entityFields.getValue();
	// Removing a field that is not in the list does nothing, so that field's owner is left as it
	// was.
	if (v.contains(aField))
	{
		aField.setOwnerId(null);
		v.removeElement(aField);
	}
}
public void setEntityClass(String aClassName)
{
	entityClass = aClassName;
}
public void setEntityFields(ListIterator newEntityField)
{
	// Builds a new Vector rather than editing the held one, setting this type as the owner of each
	// field on the way.
	Vector v = new Vector();
		
	while (newEntityField.hasNext())
	{
		IdcField field = (IdcField)newEntityField.next();
		field.setOwnerId(this);
		v.addElement(field);
	}
	entityFields.setValue(v);
}
public void setEntityFieldsHolder(ValueHolderInterface someFields)
{
	entityFields = someFields;
}
@Override
public void doSupportExternalReference(boolean aFlag) {
	supportExternalReference = aFlag;
	
}
}
