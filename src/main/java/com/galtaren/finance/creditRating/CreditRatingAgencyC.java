/*
 * Keeps an agency's rating levels and industry groups in two value holders and hands them out
 * through owned-collection wrappers built on first access and cached in transient fields. Every
 * add, remove and clear goes through those wrappers, so each acts on the list the holder stores.
 * Clearing first detaches each member by nulling its agency link. The set methods clear before
 * re-adding, so a set replaces the contents rather than merging.
 */
package com.galtaren.finance.creditRating;

import com.galtaren.persistence.NamedEntityC;
import com.galtaren.persistence.OwnedEntityCollectionC;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.ListIterator;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * An aggregation of all credit ratings levels and industry groups used by a
 * credit rating agency.
 *
 */
public class CreditRatingAgencyC extends NamedEntityC implements CreditRatingAgency {

	// Aggregated collections
	private ValueHolderInterface creditRatingLevels = new ValueHolder(new ArrayList());
	private ValueHolderInterface industryGroups = new ValueHolder(new ArrayList());
	// Owned-collection views, rebuilt lazily
	private transient OwnedEntityCollectionC oCreditRatingLevels = null;
	private transient OwnedEntityCollectionC oIndustryGroups = null;

/**
 * CreditRatingAgencyC default constructor
 */
public CreditRatingAgencyC() {
	super();
}

/**
 * Drops both cached wrappers so the next getter call wraps whatever list the holders then contain;
 * the holders themselves are left as they are.
 */
public void resetTransients() {
	super.resetTransients();
	oCreditRatingLevels = null;
	oIndustryGroups = null;
}

/**
 * Returns creditRatingLevels.
 * @return Collection
 */
public Collection getCreditRatingLevels() {
	if (oCreditRatingLevels == null) {
		// The cast fails with a ClassCastException unless the holder's value is an ArrayList.
		oCreditRatingLevels = new OwnedEntityCollectionC(this, (ArrayList)creditRatingLevels.getValue(), false);
	}
	return oCreditRatingLevels;
}

/**
 * Adds creditRatingLevel.
 * @param aCreditRatingLevel The creditRatingLevel to add.
 */
public void addCreditRatingLevel(CreditRatingLevel aCreditRatingLevel) {
	// A null level is ignored rather than added.
	if (aCreditRatingLevel != null) getCreditRatingLevels().add(aCreditRatingLevel);
}

public void clearCreditRatingLevels() {
	Iterator it = getCreditRatingLevels().iterator();
	while (it.hasNext()) {
		CreditRatingLevel ratingLevel = (CreditRatingLevel)it.next();
		// Detaching each level before emptying the list leaves no removed level still pointing at
		// this agency.
		ratingLevel.setCreditRatingAgency(null);
	}
	getCreditRatingLevels().clear();
}

public void removeCreditRatingLevel(CreditRatingLevel aCreditRatingLevel) {
	if (aCreditRatingLevel != null) getCreditRatingLevels().remove(aCreditRatingLevel);
}

public void setCreditRatingLevels(ListIterator someCreditRatingLevels) {
	// For example, setting from an iterator over levels A and B leaves only A and B, dropping
	// earlier entries; null elements are skipped by the add method.
	clearCreditRatingLevels();
	while (someCreditRatingLevels.hasNext()) {
		CreditRatingLevel ratingLevel = (CreditRatingLevel)someCreditRatingLevels.next();
		addCreditRatingLevel(ratingLevel);
	}
}

/**
 * Returns industryGroups.
 * @return Collection
 */
public Collection getIndustryGroups() {
	if (oIndustryGroups == null) {
		oIndustryGroups = new OwnedEntityCollectionC(this, (ArrayList)industryGroups.getValue(), false);
	}
	return oIndustryGroups;
}

/**
 * Adds industryGroup.
 * @param anIndustryGroup The industryGroup to add.
 */
public void addIndustryGroup(IndustryGroup anIndustryGroup) {
	if (anIndustryGroup != null) getIndustryGroups().add(anIndustryGroup);
}

public void clearIndustryGroups() {
	Iterator it = getIndustryGroups().iterator();
	while (it.hasNext()) {
		IndustryGroup industryGroup = (IndustryGroup)it.next();
		industryGroup.setCreditRatingAgency(null);
	}
	getIndustryGroups().clear();
}

public void removeIndustryGroup(IndustryGroup anIndustryGroup) {
	if (anIndustryGroup != null) getIndustryGroups().remove(anIndustryGroup);
}

public void setIndustryGroups(ListIterator someIndustryGroups) {
	clearIndustryGroups();
	while (someIndustryGroups.hasNext()) {
		IndustryGroup industryGroup = (IndustryGroup)someIndustryGroups.next();
		addIndustryGroup(industryGroup);
	}
}

}
