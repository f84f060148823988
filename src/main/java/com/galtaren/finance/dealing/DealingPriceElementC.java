/*
 * Models one node in a tree of priced elements: a root is attached to a DealingPrice, and a child
 * is attached to a parent element. Each node holds a price and a set of child elements. Single
 * references sit in value holders; setters create a holder on first use, and getters return null
 * while no holder exists. setOwner sets the parent and the dealing price. setDealingPrice then
 * moves the node, and every node below it, to the new dealing price's element collection.
 * calculatePrice works bottom-up: it calculates children first, then runs a calculator on this
 * node. Subclasses supply the concrete Price through newPrice.
 */
package com.galtaren.finance.dealing;

import com.galtaren.exception.IdcRuntimeException;
import com.galtaren.finance.price.DoublePrice;
import com.galtaren.finance.price.Price;
import com.galtaren.finance.pricing.PricingDataMap;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.EntityC;
import com.galtaren.persistence.OwnedEntityCollectionC;
import com.galtaren.user.Organization;
import com.galtaren.user.User;
import com.galtaren.workgroup.WorkGroup;

import java.util.Collection;
import java.util.Iterator;
import java.util.TreeSet;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Provides a default implementation of a dealing price element.
 */
public abstract class DealingPriceElementC extends EntityC implements DealingPriceElement {
    /**
     * getPriceElement and setPriceElement use this as the key to find a child among its siblings.
     */
    private String name;
    /**
     * This holder and the other reference holders below are created lazily by their setters.
     */
    private ValueHolderInterface dealingPrice;
    /**
     * getPriceElements creates this holder around an empty TreeSet, so children are ordered by
     * compareTo.
     */
    private ValueHolderInterface priceElements;
    private ValueHolderInterface basePriceElement;
    private ValueHolderInterface dealingPriceCalculator;
    private ValueHolderInterface parent;
    /**
     * This is the primary key for ordering children; addPriceElement treats 0 as unset.
     */
    private int sortOrder;
    /**
     * This stays null until getPrice creates a price through newPrice or a setter stores one;
     * isPriceNull reads it directly.
     */
    private Price price;
    /**
     * While this is true, isCalculationRequired reports true, so calculatePrice recalculates on
     * every call.
     */
    private boolean calculated = false;
    private ValueHolderInterface forwardRequest;
    private ValueHolderInterface organization;
    private ValueHolderInterface workGroup;
    private ValueHolderInterface user;
    private double bidNotionalAmount = 0;
    private double offerNotionalAmount = 0;

    // Transients
    private transient OwnedEntityCollectionC oPrices;
    /**
     * Callers set this flag; calculatePrice clears it when it finishes, and resetTransients clears
     * it too.
     */
    private transient boolean calculationRequired = false;

    /**
     * @see com.galtaren.finance.dealing.DealingPriceElement#getName()
     */
    public String getName() {
        return name;
    }

    /**
     * @see com.galtaren.finance.dealing.DealingPriceElement#setName(java.lang.String)
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @see com.galtaren.finance.dealing.DealingPriceElement#getSortOrder()
     */
    public int getSortOrder() {
        return sortOrder;
    }

    /**
     * @see com.galtaren.finance.dealing.DealingPriceElement#setSortOrder(int)
     */
    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo(Object c) {
        // Orders by sortOrder and breaks ties by hashCode, so two distinct elements with equal
        // sort order can both be kept in the TreeSet; with equal order the second would otherwise
        // be rejected as a duplicate. Example: sort orders 2 and 5 give -3, so the element with
        // order 2 comes first.
        if (c instanceof DealingPriceElement) {
            DealingPriceElement r = (DealingPriceElement) c;

            // An element that is equal to this one compares as 0 before any arithmetic is done.
            if (equals(r)) {
                return 0;
            } else if ((getSortOrder() - r.getSortOrder()) == 0) {
                return hashCode() - r.hashCode();
            } else {
                return getSortOrder() - r.getSortOrder();
            }
        } else {
            // Objects that are not price elements are ordered by hash difference alone.
            return hashCode() - c.hashCode();
        }
    }

    /**
     * @see com.galtaren.finance.dealing.DealingPriceElement#getParent()
     */
    public DealingPriceElement getParent() {
        return (parent != null) ? ((DealingPriceElement) parent.getValue()) : null;
    }

    /**
     * @see com.galtaren.finance.dealing.DealingPriceElement#setParent(com.galtaren.finance.dealing.DealingPriceElement)
     */
    public void setParent(DealingPriceElement dp) {
        // A call with null still creates the holder and stores null in it.
        if (parent == null) {
            parent = new ValueHolder();
        }

        parent.setValue(dp);
    }

    /**
     * @see com.galtaren.finance.dealing.DealingPriceElement#getDealingPrice()
     */
    public DealingPrice getDealingPrice() {
        return (dealingPrice != null) ? ((DealingPrice) dealingPrice.getValue()) : null;
    }

    /**
     * @see com.galtaren.finance.dealing.DealingPriceElement#setDealingPrice(com.galtaren.finance.dealing.DealingPrice)
     */
    public void setDealingPrice(DealingPrice price) {
        // Removes this element from the previous dealing price's collection so it is not listed
        // under two prices; this step is skipped when the price is unchanged.
        if ((getDealingPrice() != null) && (price != getDealingPrice())) {
            getDealingPrice().getPriceElements().remove(this);
        }

        if (dealingPrice == null) {
            dealingPrice = new ValueHolder();
        }

        dealingPrice.setValue(price);

        if (price != null) {
            // Registers this element with the new dealing price; a null argument leaves the
            // element detached.
            price.getPriceElements().add(this);
        }

        // Update children
        Iterator iter = getPriceElements().iterator();

        // Children take their ancestor's dealing price, so the new value is pushed down
        // recursively through the whole subtree.
        while (iter.hasNext()) {
            DealingPriceElement e = (DealingPriceElement) iter.next();
            e.setDealingPrice(price);
        }
    }

    /**
     * @see com.galtaren.finance.dealing.DealingPriceElement#getBasePriceElement()
     */
    public DealingPriceElement getBasePriceElement() {
        return (basePriceElement != null) ? ((DealingPriceElement) basePriceElement.getValue()) : null;
    }

    /**
     * @see com.galtaren.finance.dealing.DealingPriceElement#setBasePriceElement(com.galtaren.finance.dealing.DealingPriceElement)
     */
    public void setBasePriceElement(DealingPriceElement basePrice) {
        if (basePriceElement == null) {
            basePriceElement = new ValueHolder();
        }

        basePriceElement.setValue(basePrice);
    }

    /**
     * Returns null when no base element is set. A holder that is not a ValueHolder is copied into
     * a new ValueHolder, so setting a value on the returned wrapper does not change this element.
     */
    public ValueHolder getBasePriceElementValueHolder() {
        if ((basePriceElement != null) && (basePriceElement.getValue() != null)) {
            if (basePriceElement instanceof ValueHolder)
                return (ValueHolder) basePriceElement;
            else
                return new ValueHolder(basePriceElement.getValue());
        }
        return null;
    }

    /**
     * Delegates to setBasePriceElement; vh must not be null, because its value is read without a
     * check.
     */
    public void setBasePriceElementValueHolder(ValueHolder vh) {
        setBasePriceElement((DealingPriceElement) vh.getValue());
    }

    /**
     * @see com.galtaren.finance.dealing.DealingPriceElement#getPriceElements()
     */
    public Collection getPriceElements() {
        // Wraps the holder in an OwnedEntityCollectionC once and caches the wrapper; after
        // resetTransients the next call wraps the current holder again.
        if (oPrices == null) {
            if (priceElements == null) {
                priceElements = new ValueHolder(new TreeSet());
            }

            oPrices = new OwnedEntityCollectionC(this, priceElements);
        }

        return oPrices;
    }

    /**
     * Can return null if getPriceElements has not yet created the holder.
     */
    public ValueHolderInterface getPriceElementsValueHolder() {
        return priceElements;
    }

    /**
     * @see com.galtaren.finance.dealing.DealingPriceElement#setPriceElements(java.util.Collection)
     */
    public void setPriceElements(Collection priceElements) {
        // The replacement goes through the owned collection: it clears the children, then adds the
        // new ones. A null argument simply empties the children.
        getPriceElements().clear();

        if (priceElements != null) {
            getPriceElements().addAll(priceElements);
        }
    }

    /**
     * The isEmpty call goes through getPriceElements, which ensures the holder exists before the
     * underlying TreeSet is read for its highest-ordered element.
     */
    protected DealingPriceElement getLastPriceElement() {
        if (getPriceElements().isEmpty()) {
            return null;
        }
        return (DealingPriceElement) ((TreeSet) priceElements.getValue()).last();
    }

    /**
     * @see com.galtaren.finance.dealing.DealingPriceElement#addPriceElement(com.galtaren.finance.dealing.DealingPriceElement)
     */
    public void addPriceElement(DealingPriceElement priceElement) {
        // Only a sort order of 0 is replaced: it becomes the last child's order plus one (for
        // example, 3 gives 4). With no children it stays 0.
        if (priceElement.getSortOrder() == 0) {
            DealingPriceElement last = getLastPriceElement();
            if (last != null) {
                priceElement.setSortOrder(last.getSortOrder() + 1);
            }
        }
        getPriceElements().add(priceElement);
    }

    /**
     * Checks whether the owner of the new price element is a DealingPrice or a DealingPriceElement.
     * If so it sets that object as the parent (and dealing price).
     * The object is then added to the ICollection.
     */
    @Override
    public void setOwner(Entity e) {
        // A DealingPrice owner makes this element a root. An element owner becomes the parent, and
        // its dealing price is copied, which also moves this subtree. Any other kind of owner
        // reaches only the superclass.
        super.setOwner(e);

        if (e instanceof DealingPrice) {
            setDealingPrice((DealingPrice) e);
        } else if (e instanceof DealingPriceElement) {
            setParent((DealingPriceElement) e);
            setDealingPrice(((DealingPriceElement) e).getDealingPrice());
        }
    }

    /**
     * Returns the parent of this entity, if this is a child price element
     * or the dealing price it is attached to if this is a root price
     * element. If not attached to anything, null is returned.
     */
    @Override
    public Entity getOwner() {
        // The parent takes precedence over the dealing price, matching how setOwner records each
        // kind of owner.
        if (getParent() == null) {
            return getDealingPrice();
        } else {
            return getParent();
        }
    }

    /**
     * @see com.galtaren.finance.dealing.DealingPriceElement#getDealingPriceCalculator()
     */
    public DealingPriceCalculator getDealingPriceCalculator() {
        return (dealingPriceCalculator != null) ? ((DealingPriceCalculator) dealingPriceCalculator.getValue()) : null;
    }

    /**
     * @see com.galtaren.finance.dealing.DealingPriceElement#setDealingPriceCalculator(com.galtaren.finance.dealing.DealingPriceCalculator)
     */
    public void setDealingPriceCalculator(DealingPriceCalculator c) {
        if (dealingPriceCalculator == null) {
            dealingPriceCalculator = new ValueHolder();
        }

        dealingPriceCalculator.setValue(c);
    }

    /**
     * @see com.galtaren.finance.dealing.DealingPriceElement#isCalculationRequired()
     */
    public boolean isCalculationRequired() {
        // True when the element is flagged as calculated, is explicitly marked, or has no price
        // yet; isPriceNull is used so this check does not create a price.
        return isCalculated() || calculationRequired || isPriceNull();
    }

    /**
     * @see com.galtaren.finance.dealing.DealingPriceElement#setCalculationRequired(boolean)
     */
    public void setCalculationRequired(boolean flag) {
        calculationRequired = flag;
    }

    /**
     * @see com.galtaren.finance.dealing.DealingPriceElement#calculatePrice()
     */
    public void calculatePrice() {
        // The null map is passed unchanged to every child and to the calculator.
        calculatePrice(null);
    }

    /**
     * @see com.galtaren.finance.dealing.DealingPriceElement#calculatePrice(com.galtaren.finance.pricing.PricingDataMap)
     */
    public void calculatePrice(PricingDataMap pdm) {
        // Returning here skips the whole subtree, so children are not visited even if they need
        // calculation themselves.
        if (isCalculationRequired() == false) {
            return;
        }

        // Trigger children
        Iterator it = getPriceElements().iterator();

        // Children are calculated first, so their prices are current when this element's
        // calculator runs.
        while (it.hasNext()) {
            DealingPriceElement dp = (DealingPriceElement) it.next();
            dp.calculatePrice(pdm);
        }

        // When no calculator is set, a new DealingPriceCalculatorC is made for each call; it is
        // not stored on the element.
        if (getDealingPriceCalculator() == null) {
            DealingPriceCalculator calc = new DealingPriceCalculatorC();
            calc.calculatePrice(this, pdm);
        } else {
            getDealingPriceCalculator().calculatePrice(this, pdm);
        }

        // Only the transient flag is cleared; the calculated flag is left unchanged.
        calculationRequired = false;
    }

    /**
     * @see com.galtaren.finance.dealing.DealingPriceElement#getPriceElement(java.lang.String)
     */
    public DealingPriceElement getPriceElement(String name) {
        // A linear scan that returns the first child whose name equals the argument, or null when
        // none matches; each child's name must be non-null, since it is dereferenced.
        Iterator it = getPriceElements().iterator();

        while (it.hasNext()) {
            DealingPriceElement dp = (DealingPriceElement) it.next();

            if (dp.getName().equals(name)) {
                return dp;
            }
        }

        return null;
    }

    /**
     * @see com.galtaren.finance.dealing.DealingPriceElement#setPriceElement(java.lang.String, com.galtaren.finance.dealing.DealingPriceElement)
     */
    public void setPriceElement(String name, DealingPriceElement pe) {
        // An element that is already a child is left as it is, with its existing name, even if
        // that name differs.
        if ((pe != null) && getPriceElements().contains(pe)) {
            return;
        }

        DealingPriceElement ope;

        // Any child holding the name is removed first; a null pe therefore just removes that
        // child.
        if ((ope = getPriceElement(name)) != null) {
            getPriceElements().remove(ope);
        }

        if (pe != null) {
            pe.setName(name);
            getPriceElements().add(pe);
        }
    }

    /**
     * @see com.galtaren.finance.dealing.DealingPriceElement#getPrice()
     */
    public Price getPrice() {
        // The first read creates the price through the subclass factory and keeps it for later
        // calls.
        if (price == null) {
            price = newPrice();
        }

        return price;
    }

    public boolean isPriceNull() {
        return (price == null);
    }

    /**
     * @see com.galtaren.finance.dealing.DealingPriceElement#setPrice(com.galtaren.finance.dealing.DealingPriceElement)
     */
    public void setPrice(DealingPriceElement dpe) {
        try {
            // getPrice on the source creates its price if it has none. The clone is stored, and
            // any failure, including one from clone, is rethrown unchecked as IdcRuntimeException.
            setPrice((Price) dpe.getPrice().clone());
        } catch (Exception e) {
            throw new IdcRuntimeException(e);
        }
    }

    /**
     * @see com.galtaren.finance.dealing.DealingPriceElement#setPrice(com.galtaren.finance.price.Price)
     */
    public void setPrice(Price p) {
        price = p;
    }

    /**
     * @see com.galtaren.finance.dealing.DealingPriceElement#clearPrice()
     */
    public void clearPrice() {
        // Setting the price to null makes isCalculationRequired true again and lets getPrice build
        // a fresh price.
        price = null;
    }

    /**
     * Factory method that must instantiate a new price object
     * specialized to the implementing class.
     *
     * @return The new price object.
     */
    protected abstract Price newPrice();

    /**
     * @see com.galtaren.finance.dealing.DealingPriceElement#getDoublePrice()
     */
    public DoublePrice getDoublePrice() {
        // The cast succeeds only when the stored or factory-made price is a DoublePrice, as with
        // DoubleDealingPriceElementC.
        return (DoublePrice) getPrice();
    }

    /**
     * @see com.galtaren.finance.dealing.DealingPriceElement#isCalculated()
     */
    public boolean isCalculated() {
        return calculated;
    }

    /**
     * @see com.galtaren.finance.dealing.DealingPriceElement#setCalculated(boolean)
     */
    public void setCalculated(boolean flag) {
        calculated = flag;
    }

    /**
     * @see com.galtaren.finance.dealing.DealingPriceElement#getForwardRequest()
     */
    public Request getForwardRequest() {
        return (forwardRequest != null) ? ((Request) forwardRequest.getValue()) : null;
    }

    /**
     * @see com.galtaren.finance.dealing.DealingPriceElement#setForwardRequest(com.galtaren.finance.dealing.Request)
     */
    public void setForwardRequest(Request r) {
        if (forwardRequest == null) {
            forwardRequest = new ValueHolder();
        }

        forwardRequest.setValue(r);
    }

    /**
     * @see com.galtaren.finance.dealing.DealingPriceElement#getOrganization()
     */
    public Organization getOrganization() {
        return (organization != null) ? ((Organization) organization.getValue()) : null;
    }

    /**
     * @see com.galtaren.finance.dealing.DealingPriceElement#setOrganization(com.galtaren.user.Organization)
     */
    public void setOrganization(Organization o) {
        if (organization == null) {
            organization = new ValueHolder();
        }

        organization.setValue(o);
    }

    /**
     * @see com.galtaren.finance.dealing.DealingPriceElement#getWorkGroup()
     */
    public WorkGroup getWorkGroup() {
        return (workGroup != null) ? ((WorkGroup) workGroup.getValue()) : null;
    }

    /**
     * @see com.galtaren.finance.dealing.DealingPriceElement#setWorkGroup(com.galtaren.workgroup.WorkGroup)
     */
    public void setWorkGroup(WorkGroup wg) {
        if (workGroup == null) {
            workGroup = new ValueHolder();
        }

        workGroup.setValue(wg);
    }

    /**
     * @see com.galtaren.finance.dealing.DealingPriceElement#getUser()
     */
    public User getUser() {
        return (user != null) ? ((User) user.getValue()) : null;
    }

    /**
     * @see com.galtaren.finance.dealing.DealingPriceElement#setUser(com.galtaren.user.User)
     */
    public void setUser(User u) {
        if (user == null) {
            user = new ValueHolder();
        }

        user.setValue(u);
    }

    /**
     * @see com.galtaren.finance.dealing.DealingPriceElement#getBidNotionalAmount()
     */
    public double getBidNotionalAmount() {
        return bidNotionalAmount;
    }

    /**
     * @see com.galtaren.finance.dealing.DealingPriceElement#setBidNotionalAmount(double)
     */
    public void setBidNotionalAmount(double bidNotionalAmount) {
        this.bidNotionalAmount = bidNotionalAmount;
    }

    /**
     * @see com.galtaren.finance.dealing.DealingPriceElement#getOfferNotionalAmount()
     */
    public double getOfferNotionalAmount() {
        return offerNotionalAmount;
    }

    /**
     * @see com.galtaren.finance.dealing.DealingPriceElement#setOfferNotionalAmount(double)
     */
    public void setOfferNotionalAmount(double offerNotionalAmount) {
        this.offerNotionalAmount = offerNotionalAmount;
    }

    /**
     * @see com.galtaren.persistence.EntityC#resetTransients()
     */
    @Override
    public void resetTransients() {
        // Drops the cached collection wrapper and the transient flag; getPriceElements rebuilds
        // the wrapper from the persistent holder.
        super.resetTransients();
        oPrices = null;
        calculationRequired = false;
    }

}
