/*
 * Date-generation exception that passes an int to initialize, with or without a wrapped cause.
 */
package com.galtaren.finance.dateGeneration;

public class MoveableFeastException extends DateGenerationException {


MoveableFeastException(int anInt) {

    super();
	initialize(anInt);
}
MoveableFeastException(Exception e, int anInt) {

    super(e);
	initialize(anInt);
}
}
