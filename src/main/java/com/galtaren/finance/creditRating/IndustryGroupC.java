/*
 * Holds an industry group's agency link and its industries in value holders, exposing the
 * industries through an owned-collection wrapper cached in a transient field. Adds and removes
 * skip null. setIndustries clears and then re-adds from the iterator, so it replaces the contents.
 */
package com.galtaren.finance.creditRating;

import com.galtaren.persistence.NamedEntityC;
import com.galtaren.persistence.OwnedEntityCollectionC;

import java.util.ArrayList;
import java.util.Collection;
import java.util.ListIterator;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class IndustryGroupC extends NamedEntityC implements IndustryGroup {

	private ValueHolderInterface creditRatingAgency = new ValueHolder();
	private ValueHolderInterface industries = new ValueHolder(new ArrayList());
	private transient OwnedEntityCollectionC oIndustries = null;

public IndustryGroupC() {
	super();
}

public void resetTransients() {
	super.resetTransients();
	// Forgetting the wrapper lets the next getIndustries call wrap the holder's current list.
	oIndustries = null;
}
/**
 * Returns industries.
 * @return Collection
 */
public Collection getIndustries() {
	if (oIndustries == null) {
		oIndustries = new OwnedEntityCollectionC(this, (ArrayList)industries.getValue(), false);
	}
	return oIndustries;
}

public void addIndustry(Industry anIndustry) {
	if (anIndustry != null) getIndustries().add(anIndustry);
}

public void removeIndusty(Industry anIndustry) {
	if (anIndustry != null) getIndustries().remove(anIndustry);
}

public void clearIndustries() {
	// Unlike the agency's clear methods, this does not null each industry's group link before
	// emptying the list.
	getIndustries().clear();
}

public CreditRatingAgency getCreditRatingAgency() {
	return (CreditRatingAgency)creditRatingAgency.getValue();
}

public void setCreditRatingAgency(CreditRatingAgency aCreditRatingAgency) {
	creditRatingAgency.setValue(aCreditRatingAgency);
}

public void setIndustries(ListIterator someIndustries) {
	clearIndustries();
	while (someIndustries.hasNext()) {
		Industry industry = (Industry)someIndustries.next();
		addIndustry(industry);
	}
}

}
