/*
 * Stand-in for a padded atomic counter that older Disruptor releases had and no served release
 * has (3.4.4 and the other served ones lack it): an AtomicLong with cache-line padding after the
 * value, so a counter written by one thread does not share its cache line with other hot fields.
 */
package com.lmax.disruptor.util;

import java.util.concurrent.atomic.AtomicLong;

public class PaddedAtomicLong extends AtomicLong
{
    // Padding only: seven longs fill the rest of a 64-byte cache line after the value.
    protected volatile long p1, p2, p3, p4, p5, p6, p7;

    public PaddedAtomicLong(long initialValue)
    {
        super(initialValue);
    }
}
