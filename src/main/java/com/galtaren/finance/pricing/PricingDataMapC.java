package com.galtaren.finance.pricing;

import com.galtaren.persistence.NamedEntityC;
import com.galtaren.util.IdcUtilC;

import java.util.List;
import java.util.Vector;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Holds at most one element per equivalence; an element whose match key is already present
 * replaces the older entry.
 */
public class PricingDataMapC extends NamedEntityC implements PricingDataMap {
protected ValueHolderInterface pricingDataElements;	//PricingDataElement
protected ValueHolderInterface parentPricingDataMap;	//PricingDataMap


public PricingDataMapC() {
	super();
				// Starts with an empty vector, so element iteration never sees a null collection.
				pricingDataElements = new ValueHolder(new Vector());
	parentPricingDataMap = new ValueHolder();
}
/**
*	Remove all PricingDataElements from the receiver. Do not remove the PricingDataMap.
*/
public void clearPricingDataMap()
{
	// Sever from all pricingDataElements
	Vector tempVector = getPricingDataElementsAsVector();

	// Each element's back reference is cleared before the vector is emptied, so no element keeps
	// pointing at this map.
	for (int i = 0; i < tempVector.size(); i++) {
		PricingDataElement pde = (PricingDataElement)tempVector.elementAt(i);
		pde.setPricingDataMap(null);
	}
	// Remove all pricingDataElements
	tempVector.removeAllElements();
}
/**
*	Return true if the receiver contains a PricingDataElement matching anElement.
*/
public boolean containsPricingDataElement(PricingDataElement anElement)
{
	Vector tempVector = getPricingDataElementsAsVector();
	for (int i = 0; i < tempVector.size(); i++) {
		PricingDataElement pde = (PricingDataElement)tempVector.elementAt(i);
		// Do not include the PricingDataElement if an equivalent Entity is already in the PDM.
		if((anElement.isSameAs(pde))) {
			return true;
		}
	}
	return false;
}
/**
*	Return the deep copy of the receiver.
*/
public PricingDataMap deepCopy()
{
	// The copy shares the parent map but gets fresh copies of every element, so edits to the
	// copy's elements leave the original untouched.
	PricingDataMap newPdm = new PricingDataMapC();

	// Return the deep copy of each PricingDataElement in the receiver.
	newPdm.setParentPricingDataMap(getParentPricingDataMap());

	Vector tempVector = getPricingDataElementsAsVector();
	for (int i = 0; i < tempVector.size(); i++) {
		PricingDataElement pde = (PricingDataElement)tempVector.elementAt(i);
		PricingDataElement newPde = pde.deepCopy();
		// Inserting through putPricingDataElement re-wires each copied element to point at the new
		// map.
		newPdm.putPricingDataElement(newPde);
	}

	return newPdm;
}
/**
*	Return the PricingDataElement in the receiver matching anElement.
*/
public PricingDataElement getMatchingPricingDataElement(PricingDataElement anElement)
{

	// Local elements win; the parent chain is searched only when nothing here matches, recursively
	// up to a map with no parent.
	PricingDataElement pde = getMatchingPricingDataElementLocal(anElement);
	if (pde == null) {
		PricingDataMap parentPDM = getParentPricingDataMap();
		if (parentPDM != null) {
			pde = parentPDM.getMatchingPricingDataElement(anElement);
		}
	}
	return pde;
}
/**
*	Return the PricingDataElement in the receiver matching anElement.
*/
protected PricingDataElement getMatchingPricingDataElementLocal (PricingDataElement anElement)
{
	Vector tempVector = getPricingDataElementsAsVector();
	for (int i = 0; i < tempVector.size(); i++) {
		PricingDataElement pde = (PricingDataElement)tempVector.elementAt(i);
		// The first match in insertion order is returned.
		if((anElement.matches(pde))) {
			return pde;
		}
	}
	return null;
}
/**
*	Return the parent PricingDataMap of the receiver.
*/
public PricingDataMap getParentPricingDataMap() {
	return (PricingDataMap)parentPricingDataMap.getValue();
}
/**
*	Return the value holder for the parent PricingDataMap.
*/
public ValueHolderInterface getParentPricingDataMapHolder() {
	return parentPricingDataMap;
}
/**
*	Return the PricingDataElements in the receiver as a list.
*/
protected List getPricingDataElements() {
	// Returns a list built from the current vector.
	return IdcUtilC.vectorToList((Vector)pricingDataElements.getValue());
}
/**
*	Return the PricingDataElements in the receiver as a vector.
*/
public Vector getPricingDataElementsAsVector() {
	// Returns the live vector, so callers that change it change this map directly.
	return (Vector)pricingDataElements.getValue();
}
/**
*	Return the value holder for the PricingDataElements.
*/
public ValueHolderInterface getPricingDataElementsHolder() {
	return pricingDataElements;
}
/**
*	Contain anElement in the receiver.<br>
*	Wire collection and subordinate to anElement.
*/
public void putPricingDataElement(PricingDataElement anElement)
{
	// You should not be able to have multiple equivlent entities in PDM.  You cannot have anElement in the PDM
	//	if an PricingDataElement equivalent to anElement exists in the PDM.
	if (containsPricingDataElement(anElement)) {
		// An equivalent element is already here, so the call leaves the map unchanged.
		return;
	} else {
		// You cannot have anElement in the PDM if an element in my PDM has the same matching attributes.
		PricingDataElement pde = getMatchingPricingDataElementLocal (anElement);
		if (pde != null) {
			// An element with the same match key but not equivalent is evicted so the new one
			// takes its place.
			removePricingDataElement(pde);
		}
	}

	// Add pricingDataElements to the receiver.
	anElement.setPricingDataMap(this);

	Vector tempVector = getPricingDataElementsAsVector();
	tempVector.addElement(anElement);
}
/**
*	Unhitch anElement from the receiver.<br>
*	Unwire collection and subordinate from anElement.
*/
public void removePricingDataElement(PricingDataElement anElement)
{
	// Remove pricingDataElements from the receiver.
	Vector tempVector = getPricingDataElementsAsVector();
	// After removeElementAt the next element shifts into index i and is not examined; of two
	// adjacent equivalent entries, only the first is removed.
	for (int i = 0; i < tempVector.size(); i++) {
		PricingDataElement pde = (PricingDataElement)tempVector.elementAt(i);
		if((anElement.isSameAs(pde))) {
			// Only removed elements lose their back reference.
			pde.setPricingDataMap(null);
			tempVector.removeElementAt(i);
		}
	}
}
/**
*	Set the parent PricingDataMap of the receiver.
*/
public void setParentPricingDataMap(PricingDataMap newParentPricingDataMap) {
	parentPricingDataMap.setValue(newParentPricingDataMap);
}
/**
*	Set the value holder for the parent PricingDataMap.
*/
public void setParentPricingDataMapHolder(ValueHolderInterface newParentPricingDataMapHolder) {
	parentPricingDataMap = newParentPricingDataMapHolder;
}
/**
*	Set the value holder for the PricingDataElements.
*/
public void setPricingDataElementsHolder(ValueHolderInterface newPricingDataElementsHolder) {
	// Swapping the holder replaces the whole element collection, including the element back
	// references it implies.
	pricingDataElements = newPricingDataElementsHolder;
}
}
