/*
 * Date-generation exception thrown by the year searches with the first year left unchecked, passed
 * to initialize.
 */
package com.galtaren.finance.dateGeneration;

public class YearOutOfRangeException extends DateGenerationException {


YearOutOfRangeException(int anInt) {

    super();
	initialize(anInt);
}
YearOutOfRangeException(Exception e, int anInt) {

    super(e);
	initialize(anInt);
}
}
