/*
 * Single-method contract for types that expose a display description, such as ExecutionMethod.
 */
package com.galtaren.broker.model;

public interface Described {
    public String getDescription();
}
