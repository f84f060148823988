package com.galtaren.util;

/**
 * Two values held together.
 */
public class Tuple<A, B> {

    public A first;
    public B second;

    /**
     * Both fields start null; they are public and may be set directly.
     */
    public Tuple() {
    }

    public Tuple(A first, B second) {
        this.first = first;
        this.second = second;
    }
}
