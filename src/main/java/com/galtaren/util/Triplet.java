package com.galtaren.util;

/**
 * Three values held together.
 */
public class Triplet<A, B, C> {

    public A first;
    public B second;
    public C third;

    /**
     * All three fields start null; they are public and may be set directly.
     */
    public Triplet() {
    }

    public Triplet(A first, B second, C third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
