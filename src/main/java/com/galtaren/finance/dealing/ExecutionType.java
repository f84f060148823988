package com.galtaren.finance.dealing;

/**
 * This interface provides constants for various types of executions depending on the context of the execution.
 */
public interface ExecutionType {

    /**
     * Plain distinct integers, not bit flags; exactly one applies to an execution.
     */
    public static final int CROSS = 0;
    public static final int MATCH = 1;
    public static final int LIFT = 2;

}
