package com.galtaren.persistence.test;

/**
 * holds the sequence data received from the database
 *
 */
class SequenceHolderC {

	String name = null;
	int count = 0;
	/**
	 * -1 marks a holder whose value was never set.
	 */
	long value = -1;

	SequenceHolderC(String aName, long aValue, int aCount) {
		super();
		name = aName;
		count = aCount;
		value = aValue;
	}

}
