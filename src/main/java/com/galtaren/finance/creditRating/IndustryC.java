/*
 * Stores a named industry's group link in a value holder, exposing both the group and the holder
 * itself, which can be replaced outright.
 */
package com.galtaren.finance.creditRating;

import com.galtaren.persistence.NamedEntityC;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class IndustryC extends NamedEntityC implements Industry {

	private ValueHolderInterface industryGroup = new ValueHolder();

public IndustryC() {
	super();
}

public IndustryGroup getIndustryGroup() {
	return (IndustryGroup)industryGroup.getValue();
}

public ValueHolderInterface getIndustryGroupHolder() {
	return industryGroup;
}

public void setIndustryGroup(IndustryGroup anIndustryGroup) {
	industryGroup.setValue(anIndustryGroup);
}

/**
 * Replacing the holder discards the prior link; later reads and writes use the new holder.
 */
public void setIndustryGroupHolder(ValueHolderInterface theGroup) {
	industryGroup = theGroup;
}

}
