/*
 * Date-generation exception for an invalid day-of-week number. The offending value is passed to
 * the inherited initialize, with or without a wrapped cause.
 */
package com.galtaren.finance.dateGeneration;

public class InvalidDayOfWeekException extends DateGenerationException {
InvalidDayOfWeekException(int anInt) {
    super();

    initialize(anInt);
}
InvalidDayOfWeekException(Exception e, int anInt) {
    super(e);

    initialize(anInt);
}
}
