package com.galtaren.util;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Iterator;
import java.util.List;

/**
 * This class acts as a wrapper around the java.util.BitSet type allowing some additional functionality for
 * converting to different value types: a packed 16-bit short and a list of the indices of the set bits.
 */
public class IdcBitSet {

    private BitSet bitSet;

    public IdcBitSet() {
        bitSet = new BitSet();
    }

    /**
     * Create an instance from a packed short.
     *
     * @param  newPackedBits  the packed bits; only the low 16 bits are used
     */
    public IdcBitSet(int newPackedBits) {
        // The cast keeps the low 16 bits, e.g. 0x10003 becomes 3 and sets bits 0 and 1.
        newPackedBits = (short) newPackedBits;
        // The capacity of 32767 is only a sizing hint; at most bits 0 to 15 are set here.
        bitSet = new BitSet(Short.MAX_VALUE);
        for (int i = 0; i < Short.SIZE; i++) {
            if ((newPackedBits & (1 << i)) != 0) bitSet.set(i);
        }
    }

    /**
     * Create an instance from a set of indices.
     *
     * @param  indicesOfSetBits  a List of Integer indices of the bits to set
     */
    public IdcBitSet(List indicesOfSetBits) {
        this();
        for (Iterator indicesOfSetBitsIter = indicesOfSetBits.iterator(); indicesOfSetBitsIter.hasNext();) {
            set(((Integer) indicesOfSetBitsIter.next()).intValue());
        }
    }

    /**
     * Performs a logical AND of this target bit set with the given bit set.
     *
     * @param  set  the bit set with which to mask this bit set; must not be null
     *
     * @see java.util.BitSet#and(BitSet)
     */
    public void and(IdcBitSet set) {
        getBitSet().and(set.getBitSet());
    }

    /**
     * Sets the bit specified by the index to false.
     *
     * @param  bitIndex  the index of the bit to be cleared
     *
     * @see java.util.BitSet#clear(int)
     */
    public void clear(int bitIndex) {
        getBitSet().clear(bitIndex);
    }

    /**
     * Cloning this BitSet produces a new BitSet that is equal to it.
     *
     * @see java.util.BitSet#clone()
     */
    public Object clone() {
        // Returns a java.util.BitSet, not an IdcBitSet.
        return getBitSet().clone();
    }

    /**
     * Compares this BitSet to the specified object.
     *
     * @see Object#equals(Object)
     * @see java.util.BitSet#equals(Object)
     */
    public boolean equals(Object obj) {
        // Equal only to another IdcBitSet whose wrapped BitSet holds the same bits.
        if (!(obj instanceof IdcBitSet)) return false;
        return getBitSet().equals(((IdcBitSet) obj).getBitSet());
    }

    /**
     * Returns the value of the bit with the specified index.
     *
     * @see java.util.BitSet#get(int)
     */
    public boolean get(int bitIndex) {
        return getBitSet().get(bitIndex);
    }

    /**
     * Returns the encapsulated BitSet instance.
     *
     * @return  the BitSet; won't be null
     */
    public BitSet getBitSet() {
        return bitSet;
    }

    /**
     * Returns the hash code value for this bit set.
     *
     * @see Object#hashCode()
     * @see java.util.BitSet#hashCode()
     */
    public int hashCode() {
        return getBitSet().hashCode();
    }

    /**
     * Performs a logical OR of this bit set with the bit set argument.
     *
     * @see java.util.BitSet#or(BitSet)
     */
    public void or(IdcBitSet set) {
        getBitSet().or(set.getBitSet());
    }

    /**
     * Sets the bit at the specified index to true.
     *
     * @param  bitIndex  the index of the bit to be set
     *
     * @see java.util.BitSet#set(int)
     */
    public void set(int bitIndex) {
        getBitSet().set(bitIndex);
    }

    /**
     * Returns the number of bits of space actually in use by this BitSet to represent bit values.
     *
     * @see java.util.BitSet#size()
     */
    public int size() {
        // This is allocated capacity, not the highest set bit plus one, so it is at least 64 and
        // is usually larger than the number of set bits.
        return getBitSet().size();
    }

    /**
     * Returns a list of the indices of the set bits.
     *
     * @return  a List of Integer objects holding the indices of the set bits
     */
    public List toList() {
        List newList = new ArrayList(size());
        // Scans the whole allocated capacity, so it reports every set bit, including those above
        // 15.
        for (int i = 0; i < size(); i++) {
            if (get(i)) {
                newList.add(new Integer(i));
            }
        }
        return newList;
    }

    /**
     * Returns this bitset encoded into a single short.
     *
     * @return  the encoded bitset
     */
    public short toShort() {
        int packedBits = 0;
        // Bits above 15 are silently dropped. Bit 15 becomes the sign bit, so {15} encodes as
        // -32768.
        for (int i = 0; i < Short.SIZE; i++) {
            if (bitSet.get(i)) packedBits |= (1 << i);
        }
        return (short) packedBits;
    }

    /**
     * Returns a string representation of this bit set. For every index for which this BitSet contains a bit in the set
     * state, the decimal representation of that index is included in the result. Such indices are listed in order from
     * lowest to highest, separated by ", " (a comma and a space) and surrounded by braces, resulting in the usual
     * mathematical notation for a set of integers.
     *
     * @see java.util.BitSet#toString()
     */
    public String toString() {
        return getBitSet().toString();
    }

    /**
     * Performs a logical XOR of this bit set with the bit set argument.
     */
    public void xor(IdcBitSet set) {
        getBitSet().xor(set.getBitSet());
    }
}
