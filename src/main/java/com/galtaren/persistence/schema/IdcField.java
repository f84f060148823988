/*
 * Declares a named field definition with a data type, a display label, mandatory and enumerated
 * flags, a Vector of values and the IdcType that owns it. IdcTypeC sets the owner when the field
 * is added to it.
 */
package com.galtaren.persistence.schema;

import com.galtaren.persistence.NamedEntity;

import java.util.Vector;

public interface IdcField extends NamedEntity 
{
	public abstract String getDataType();
	public abstract String getLabel();
	public abstract IdcType getOwnerId();
	public abstract Vector getValue();
	public abstract boolean isEnumerated();
	public abstract boolean isMandatory();
	public abstract void setDataType(String aDataType);
	public abstract void setEnumerated(boolean aEnumerated);
	public abstract void setLabel(String aLabel);
	public abstract void setMandatory(boolean flag);
	public abstract void setOwnerId(IdcType aType);
	public abstract void setValue(Vector value);
}
