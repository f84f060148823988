/*
 * Price element that keeps the FX price handling and persistence hooks it inherits while opting
 * out of all links to other price elements and to an owner. Code that follows parent, owner or
 * child links must check for null, and must not try to attach this element to a tree, since those
 * calls fail at runtime.
 */
package com.galtaren.finance.dealing.fx;

import com.galtaren.finance.dealing.DealingPriceElement;
import com.galtaren.persistence.Dependent;
import com.galtaren.persistence.Entity;

import java.util.Collection;

import org.eclipse.persistence.indirection.ValueHolder;

//
// Dependent variant of FXDealingPriceElementC: relationship setters are rejected and
// relationship getters report no related price elements or owner.
//
public class FXDealingPriceElementDependentC extends FXDealingPriceElementC implements Dependent {

    /**
     * Throws on every call, even one that would leave the value as it is.
     */
    public void setSortOrder(int sortOrder) {
        throw new UnsupportedOperationException("sortOrder cannot be set on DealingPriceElement dependent.");
    }

    public DealingPriceElement getBasePriceElement() {
        return null;
    }

    public void setBasePriceElement(DealingPriceElement basePrice) {
        throw new UnsupportedOperationException("DealingPriceElement cannot be set on DealingPriceElement dependent.");
    }

    public ValueHolder getBasePriceElementValueHolder() {
        return null;
    }

    public void setBasePriceElementValueHolder(ValueHolder vh) {
        throw new UnsupportedOperationException("BasePriceElement cannot be set on DealingPriceElement dependent.");
    }

    /**
     * Returns null rather than an empty collection, so iterating the result without a check throws
     * NullPointerException.
     */
    public Collection getPriceElements() {
        return null;
    }

    public void setPriceElements(Collection priceElements) {
        throw new UnsupportedOperationException("PriceElements cannot be set on DealingPriceElement dependent.");
    }

    /**
     * With no children there is no last element; subclass code calling this gets null.
     */
    protected DealingPriceElement getLastPriceElement() {
        return null;
    }

    public void addPriceElement(DealingPriceElement priceElement) {
        throw new UnsupportedOperationException("DealingPriceElement cannot be add on DealingPriceElement dependent.");
    }

    /**
     * The owner can only stay unset; getOwner below always reports null.
     */
    public void setOwner(Entity owner) {
        throw new UnsupportedOperationException("Owner cannot be set on DealingPriceElement dependent.");
    }

    public Entity getOwner() {
        return null;
    }

    /**
     * Lookups by name always return null, whatever name is given.
     */
    public DealingPriceElement getPriceElement(String name) {
        return null;
    }

    public void setPriceElement(String name, DealingPriceElement pe) {
        throw new UnsupportedOperationException("PriceElement cannot be set on DealingPriceElement dependent.");
    }

    public DealingPriceElement getParent() {
        return null;
    }

    public void setParent(DealingPriceElement parent) {
        throw new UnsupportedOperationException("Parent cannot be set on DealingPriceElement dependent.");
    }

    /**
     * Returns itself, so callers asking for the registered object get this same instance.
     */
    public Entity getRegisteredObject() {
        return this;
    }

}
