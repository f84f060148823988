package com.galtaren.finance.methodologyConfiguration;

import com.galtaren.finance.currency.Currency;
import com.galtaren.persistence.NamedEntityC;
import com.galtaren.util.IdcUtilC;

import java.util.ListIterator;
import java.util.Vector;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Implementation of the <tt>DriftCurveMap</tt> interface.<br>
 * Manages the drift curve map elements of this map.
 * <p>
 */

public class DriftCurveMapC extends NamedEntityC implements DriftCurveMap {
    //variables
    /**
     * Vector of elements in this map.
     * Default: empty vector.
     */
    private ValueHolderInterface driftCurveMapElements;

    //constructor
    /**
     * Public no-argument constructor for this class.
     */
    public DriftCurveMapC() {
        super();
        // Starts with an empty vector so that adding, finding and removing elements work on a new
        // map without any null checks.
        driftCurveMapElements = new ValueHolder(new Vector());
    }

    //methods

    /**
     * Adds the given drift curve map element to this map.
     *
     * @param anElement A drift curve map element.
     * @return  Whether or not the new element was added.
     */
    public boolean addDriftCurveMapElement(DriftCurveMapElement anElement) {
        boolean result = false;

        // Duplicates are decided by matches, which compares only the currency, so a second element
        // with the same currency is rejected and the method returns false.
        if (!(contains(anElement))) {
            // The back reference is set only when the element is accepted; a rejected element
            // keeps whatever map it had before.
            anElement.setDriftCurveMap(this);
            ((Vector)getDriftCurveMapElementsHolder().getValue()).addElement(anElement);
            result = true;
        }

        return result;
    }

    /**
     * Adds the given drift curve map elements to this map.
     *
     * @param elements A list iterator of drift curve map elements.
     * @return  Whether or not all of the new elements were added.
     */
    public boolean addDriftCurveMapElements(ListIterator elements) {
        // Every element is still tried after a failure; the result is false if any single element
        // was rejected, and true for an empty iterator.
        boolean result = true;

        while (elements.hasNext()) {
            if (!addDriftCurveMapElement((DriftCurveMapElement) elements.next())) {
                result = false;
            }
        }

        return result;
    }

    /**
     * Returns true if this curve map already contains this element, else false.
     */
    public boolean contains(DriftCurveMapElement element) {
        boolean result = false;
        ListIterator contents = getDriftCurveMapElements();

        while (contents.hasNext()) {
            // matches is called on the argument, so a null argument throws here rather than
            // returning false.
            if (element.matches((DriftCurveMapElement)contents.next())) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Retrieves a drift curve map element given a currency object.
     */
    public DriftCurveMapElement getDriftCurveMapElement(Currency ccy) {
        ListIterator elements = getDriftCurveMapElements();
        DriftCurveMapElement result = null;

        while (elements.hasNext()) {
            DriftCurveMapElement element = (DriftCurveMapElement)elements.next();
            // Uses equals on the currency, while contains and remove use matches, which uses
            // isSameAs; an element whose currency is null throws here.
            if (element.getCurrency().equals(ccy)) {
                result = element;
                break;
            }
        }

        // Returns null when no element has the given currency.
        return result;
    }

    /**
     * Get the drift curve map elements associated with this drift curve map.
     * @return A ListIterator of drift curve map elements.
     */
    public ListIterator getDriftCurveMapElements() {
        Vector elements = (Vector)getDriftCurveMapElementsHolder().getValue();
        // The iterator is built from the live vector held in the value holder.
        return IdcUtilC.getListIteratorFromJUVector(elements);
    }

    /**
     * Get the drift curve map elements value holder.
     */
    public ValueHolderInterface getDriftCurveMapElementsHolder() {
        return driftCurveMapElements;
    }

    //getElementIndex(DriftCurveMapElement) ~ private method
    //Returns the index of the parameter element within this drift curve map.
    //Returns -1 if element not found in this drift curve map.
    private int getElementIndex(DriftCurveMapElement anElement) {
        Vector elements = (Vector)getDriftCurveMapElementsHolder().getValue();

        for (int index = 0; index < elements.size(); index++) {
            DriftCurveMapElement element = (DriftCurveMapElement)elements.elementAt(index);
            // Equality is by matches (the currency) rather than by identity, so any element with
            // the same currency is removed, not just the instance that was passed in.
            if (element.matches(anElement)) {
                return index;
            }
        }

        return -1;
    }

    /**
     * Removes the given element from this drift curve map.
     * @param anElement An existing drift curve map element.
     * @return boolean - True if the element was found and removed.
     */
    public boolean removeDriftCurveMapElement(DriftCurveMapElement anElement) {
        boolean result = false;

        int index = getElementIndex(anElement);

        // The element's back reference to this map is not cleared on removal.
        if (index > -1) {
            Vector elements = (Vector)getDriftCurveMapElementsHolder().getValue();
            elements.removeElementAt(index);

            result = true;
        }

        return result;
    }

    /**
     * Removes the given elements from this drift curve map.
     * @param elements An list iterator of existing drift curve map elements.
     * @return boolean - True if all elements were found and removed.
     */
    public boolean removeDriftCurveMapElements(ListIterator elements) {
        // Keeps going after a miss; the result is false if any element was not found.
        boolean result = true;

        while (elements.hasNext()) {
            if (!removeDriftCurveMapElement((DriftCurveMapElement)elements.next())) {
                result = false;
            }
        }

        return result;
    }

    /**
     * Set the drift curve map elements associated with this drift curve map.
     * @param newValue A ValueHolderInterface of drift curve map elements.
     */
    public void setDriftCurveMapElementsHolder(ValueHolderInterface newValue) {
        driftCurveMapElements = newValue;
    }

}
