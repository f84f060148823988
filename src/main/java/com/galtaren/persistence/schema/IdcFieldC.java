/*
 * Stores the owner and the value list inside ValueHolderInterface holders, so reads and writes go
 * through the holder's getValue and setValue. The remaining attributes are ordinary fields.
 */
package com.galtaren.persistence.schema;

import com.galtaren.persistence.NamedEntityC;

import java.util.Vector;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class IdcFieldC extends NamedEntityC implements IdcField 
{
	private ValueHolderInterface ownerId = null;
	private ValueHolderInterface values = null;
	private String dataType = "";
	private String label = "";
	private boolean mandatory = false;
	private boolean enumerated = false;
public IdcFieldC() 
{
	super();
	// Seeds an empty Vector so that getValue on a new field returns a list rather than null. The
	// owner holder starts empty, so getOwnerId returns null until setOwnerId or
	// IdcTypeC.addEntityField sets it.
	values = new ValueHolder(new Vector());
	ownerId = new ValueHolder();
}
public String getDataType()
{
	return dataType;
}
public String getLabel()
{
	return label;
}
public IdcType getOwnerId()
{
	return (IdcType)ownerId.getValue();
}
public Vector getValue()
{
	return (Vector)values.getValue();
}
public boolean isEnumerated()
{
	return enumerated;
}
public boolean isMandatory()
{
	return mandatory;
}
public void setDataType(String aDataType)
{
	dataType = aDataType;
}
public void setEnumerated(boolean aEnumerated)
{
	enumerated = aEnumerated;
}
public void setLabel(String aLabel)
{
	label = aLabel;
}
public void setMandatory(boolean flag)
{
	mandatory = flag;
}
public void setOwnerId(IdcType aType)
{
	ownerId.setValue(aType);
}
public void setValue(Vector value)
{
	values.setValue(value);
}
}
