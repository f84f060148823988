package com.galtaren.finance.dateGeneration;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Iterator;
import java.util.List;

/**
 * Stores the selected months as a 12-bit set, with bit m-1 for month m.
 */
public abstract class FixedDateRuleC extends ExplicitDateRuleC implements FixedDateRule {
    private BitSet monthsBitSet = new BitSet(12);

public FixedDateRuleC() {
	this(false);
}

public FixedDateRuleC(boolean aBoolean) {
	super(aBoolean);
}
/**
 * @return A List of Integers representing month numbers, 1 through 12
 */
@Override
public List getMonths() {
	List months = new ArrayList();
	for (int m = 0; m < 12; m++) {
		if (monthsBitSet.get(m)) {
			months.add(new Integer(m + 1));
		}
	}
	return months;
}
/**
 * @return BitSet
 */
public BitSet getMonthsBitSet() {
	return monthsBitSet;
}
/**
 * @return true if any of this rule's months are on.
 */
protected boolean hasMonths() {
	boolean hasMonths = false;
	for (int m = 0; ! hasMonths && m < 12; m++) {
		hasMonths = monthsBitSet.get(m);
	}
	return hasMonths;
}
/**
 * Store the months in aList.
 * @exception com.galtaren.finance.dateGeneration.InvalidMonthOfYearException if a month is not 1 through 12
 */
@Override
public void setMonths(List aList) throws InvalidMonthOfYearException {
	// Replaces the selection instead of adding to it. An out-of-range month throws partway
	// through, leaving only the months read before it set. A non-Integer element fails the cast.
	monthsBitSet = new BitSet(12);
	Iterator it = aList.iterator();
	int m;
	while (it.hasNext()) {
		m = ((Integer) it.next()).intValue();
		if (m < 1 || m > 12) {
			throw new InvalidMonthOfYearException(m);
		} else {
			monthsBitSet.set(m - 1);
		}
	}
	updateDependencies();
}
/**
 * Store aBitSet.
 */
public void setMonthsBitSet(BitSet aBitSet) {
	// Unlike setMonths, this skips validation and updateDependencies.
	monthsBitSet = aBitSet;
}
}
