/*
 * Date-generation exception whose message parameter is the boxed calling code, optionally wrapping
 * a cause exception.
 */
package com.galtaren.finance.dateGeneration;

public class CircularDependencyException extends DateGenerationException {

    CircularDependencyException(int callingCode) {
        initialize(callingCode);
    }


    CircularDependencyException(Exception userException, int callingCode) {
        super(userException);
        initialize(callingCode);
    }

}
