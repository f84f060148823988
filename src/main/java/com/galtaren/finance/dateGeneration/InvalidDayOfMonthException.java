/*
 * Date-generation exception for an invalid day-of-month number. The offending value is passed to
 * the inherited initialize, with or without a wrapped cause.
 */
package com.galtaren.finance.dateGeneration;

public class InvalidDayOfMonthException extends DateGenerationException {
InvalidDayOfMonthException(int anInt) {
    super();

    initialize(anInt);
}
InvalidDayOfMonthException(Exception e, int anInt) {
    super(e);

    initialize(anInt);
}
}
