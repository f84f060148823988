/*
 * Raised when a date rule cannot produce a date; both constructors leave the message parameter
 * null through initialize().
 */
package com.galtaren.finance.dateGeneration;

public class DateSequenceGenerationException extends DateGenerationException {
    DateSequenceGenerationException() {
        initialize();
    }


    DateSequenceGenerationException(Exception userException) {
        super(userException);
        initialize();
    }


}
