/*
 * Date-generation exception for an invalid month number. The offending value is passed to the
 * inherited initialize, with or without a wrapped cause.
 */
package com.galtaren.finance.dateGeneration;

public class InvalidMonthOfYearException extends DateGenerationException {
InvalidMonthOfYearException(int anInt) {
    super();

    initialize(anInt);
}
InvalidMonthOfYearException(Exception e, int anInt) {
    super(e);

    initialize(anInt);
}
}
