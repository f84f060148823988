package com.galtaren.finance.methodologyConfiguration;

import com.galtaren.finance.currency.Currency;
import com.galtaren.persistence.NamedEntity;

import java.util.ListIterator;

/**
 * An interface for a drift curve map.  The map handles the deterministic drift factor for a given
 * scenario sub-set and time horizon.
 * <p>
 */

public interface DriftCurveMap extends NamedEntity {

/**
 * Adds the given drift curve map element to this map.
 *
 * @param anElement A drift curve map element.
 * @return  Whether or not the new element was added.
 */
public boolean addDriftCurveMapElement(DriftCurveMapElement anElement);

/**
 * Adds the given drift curve map elements to this map.
 *
 * @param elements A list iterator of drift curve map elements.
 * @return  Whether or not all of the new elements were added.
 */
public boolean addDriftCurveMapElements(ListIterator elements);

/**
 * Returns true if this curve map already contains this element, else false.
 */
public boolean contains(DriftCurveMapElement element);

/**
 * Retrieves a drift curve map element given a currency object.
 */
public DriftCurveMapElement getDriftCurveMapElement(Currency ccy);

/**
 * Gets the list of drift curve map elements configured with this drift curve map.
 * @return A list iterator of existing DriftCurveMapElements.
 */
public ListIterator getDriftCurveMapElements();

/**
 * Removes the given element from this drift curve map.
 * @param anElement An existing drift curve map element.
 * @return boolean - True if the element was found and removed.
 */
public boolean removeDriftCurveMapElement(DriftCurveMapElement anElement);

/**
 * Removes the given elements from this drift curve map.
 * @param elements An list iterator of existing drift curve map elements.
 * @return boolean - True if all elements were found and removed.
 */
public boolean removeDriftCurveMapElements(ListIterator elements);
}
