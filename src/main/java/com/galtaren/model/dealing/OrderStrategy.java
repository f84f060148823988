/*
 * Holds the settings of one named order strategy in a mutable bean: a start and end time, slice
 * timing and sizing values with their randomize flags, an expiration action, and peg offset
 * settings. Each value is stored by a plain setter and read back by its getter. Every field is
 * annotated for the serialize package with a short name and a serializer matched to its type:
 * StringSerializer for the name, NumberSerializer for the long and double values,
 * BooleanSerializer for the flags and EnumSerializer for the two nested enums. No method reads one
 * field to compute another. reset returns all eighteen fields to their defaults, and toString
 * prints them.
 */
package com.galtaren.model.dealing;

import com.galtaren.spaces.serialize.BooleanSerializer;
import com.galtaren.spaces.serialize.ClassSerializer;
import com.galtaren.spaces.serialize.EnumSerializer;
import com.galtaren.spaces.serialize.FieldSerializer;
import com.galtaren.spaces.serialize.NumberSerializer;
import com.galtaren.spaces.serialize.StringSerializer;

/**
 * Registered under the class name "os". No constructor is declared, so Java supplies the default
 * no-argument one, and fields start at null, 0, 0.0 or false.
 */
@ClassSerializer(name = "os")
public class OrderStrategy {

    /**
     * Null until it is set, and null again after reset. toString prints a null name as the text
     * null.
     */
    @FieldSerializer(shortName = "sn", serializeUsing = StringSerializer.class)
    private String strategyName;

    @FieldSerializer(shortName = "oest", serializeUsing = NumberSerializer.class)
    private long orderExecutionStartTime;

    @FieldSerializer(shortName = "oeet", serializeUsing = NumberSerializer.class)
    private long orderExecutionEndTime;

    /**
     * sliceInterval, minSliceInterval and randomizeSliceInterval are stored independently. Nothing
     * here checks that minSliceInterval stays at or below sliceInterval, and nothing here reads
     * the flag.
     */
    @FieldSerializer(shortName = "si", serializeUsing = NumberSerializer.class)
    private long sliceInterval;

    @FieldSerializer(shortName = "rsi", serializeUsing = BooleanSerializer.class)
    private boolean randomizeSliceInterval;

    @FieldSerializer(shortName = "msi", serializeUsing = NumberSerializer.class)
    private long minSliceInterval;

    /**
     * Double fields such as this one accept any value, including negatives, NaN and infinities,
     * because the setters do no checking.
     */
    @FieldSerializer(shortName = "ss", serializeUsing = NumberSerializer.class)
    private double sliceSize;

    @FieldSerializer(shortName = "srs",serializeUsing = NumberSerializer.class)
    private double sliceRegularSize;

    @FieldSerializer(shortName = "rss", serializeUsing = BooleanSerializer.class)
    private boolean randomizeSliceSize;

    /**
     * Stored as a plain double. Nothing here fixes whether it holds a fraction or a whole-number
     * percentage, so callers must agree on the scale.
     */
    @FieldSerializer(shortName = "stp", serializeUsing = NumberSerializer.class)
    private double sliceTOBPercent;

    @FieldSerializer(shortName = "sf", serializeUsing = BooleanSerializer.class)
    private boolean sliceFOK;

    /**
     * Both enum fields are null by default and after reset, so callers reading them must handle
     * null as well as the listed constants.
     */
    @FieldSerializer(shortName = "aet", serializeUsing = EnumSerializer.class)
    private ActionOnExpirationType actionOnExpiration;

    @FieldSerializer(shortName = "pot", serializeUsing = EnumSerializer.class)
    private PegOffsetType pegOffsetType;

    @FieldSerializer(shortName = "pt", serializeUsing = NumberSerializer.class)
    private long pegTime;

    @FieldSerializer(shortName = "pov", serializeUsing = NumberSerializer.class)
    private double pegOffsetValue;

    @FieldSerializer(shortName = "poi", serializeUsing = NumberSerializer.class)
    private double pegOffsetIncrement;

    /**
     * A long interval that pairs with the double pegOffsetIncrement. As with the slice values, the
     * class stores the two without relating them.
     */
    @FieldSerializer(shortName = "poii", serializeUsing = NumberSerializer.class)
    private long pegOffsetIncrementInterval;

    @FieldSerializer(shortName = "rpoi", serializeUsing = BooleanSerializer.class)
    private boolean randomizePegOffsetInterval;

    /**
     * Nested enum with two constants. A value outside them cannot be stored, but the field can
     * still be null.
     */
    public enum ActionOnExpirationType {
        FILL_AT_MARKET, CANCEL
    }

    /**
     * Has four constants. Because the enum is nested in OrderStrategy, code outside this class
     * names it OrderStrategy.PegOffsetType.
     */
    public enum PegOffsetType {
        PRIMARY, MARKET, MID, TRANSITION
    }

    public long getOrderExecutionStartTime() {
        return orderExecutionStartTime;
    }

    public void setOrderExecutionStartTime(long orderExecutionStartTime) {
        this.orderExecutionStartTime = orderExecutionStartTime;
    }

    public long getOrderExecutionEndTime() {
        return orderExecutionEndTime;
    }

    public void setOrderExecutionEndTime(long orderExecutionEndTime) {
        this.orderExecutionEndTime = orderExecutionEndTime;
    }

    public long getSliceInterval() {
        return sliceInterval;
    }

    public void setSliceInterval(long sliceInterval) {
        this.sliceInterval = sliceInterval;
    }

    public boolean isRandomizeSliceInterval() {
        return randomizeSliceInterval;
    }

    public void setRandomizeSliceInterval(boolean randomizeSliceInterval) {
        this.randomizeSliceInterval = randomizeSliceInterval;
    }

    public long getMinSliceInterval() {
        return minSliceInterval;
    }

    public void setMinSliceInterval(long minSliceInterval) {
        this.minSliceInterval = minSliceInterval;
    }

    public double getSliceSize() {
        return sliceSize;
    }

    public void setSliceSize(double sliceSize) {
        this.sliceSize = sliceSize;
    }

    public double getSliceRegularSize() {
        return sliceRegularSize;
    }

    public void setSliceRegularSize(double sliceRegularSize) {
        this.sliceRegularSize = sliceRegularSize;
    }

    public boolean isRandomizeSliceSize() {
        return randomizeSliceSize;
    }

    public void setRandomizeSliceSize(boolean randomizeSliceSize) {
        this.randomizeSliceSize = randomizeSliceSize;
    }

    public double getSliceTOBPercent() {
        return sliceTOBPercent;
    }

    public void setSliceTOBPercent(double sliceTOBPercent) {
        this.sliceTOBPercent = sliceTOBPercent;
    }

    public boolean isSliceFOK() {
        return sliceFOK;
    }

    public void setSliceFOK(boolean sliceFOK) {
        this.sliceFOK = sliceFOK;
    }

    public ActionOnExpirationType getActionOnExpiration() {
        return actionOnExpiration;
    }

    public void setActionOnExpiration(ActionOnExpirationType actionOnExpiration) {
        this.actionOnExpiration = actionOnExpiration;
    }

    public long getPegTime() {
        return pegTime;
    }

    public void setPegTime(long pegTime) {
        this.pegTime = pegTime;
    }

    public double getPegOffsetValue() {
        return pegOffsetValue;
    }

    public void setPegOffsetValue(double pegOffsetValue) {
        this.pegOffsetValue = pegOffsetValue;
    }

    public double getPegOffsetIncrement() {
        return pegOffsetIncrement;
    }

    public void setPegOffsetIncrement(double pegOffsetIncrement) {
        this.pegOffsetIncrement = pegOffsetIncrement;
    }

    public long getPegOffsetIncrementInterval() {
        return pegOffsetIncrementInterval;
    }

    public void setPegOffsetIncrementInterval(long pegOffsetIncrementInterval) {
        this.pegOffsetIncrementInterval = pegOffsetIncrementInterval;
    }

    public boolean isRandomizePegOffsetInterval() {
        return randomizePegOffsetInterval;
    }

    public void setRandomizePegOffsetInterval(boolean randomizePegOffsetInterval) {
        this.randomizePegOffsetInterval = randomizePegOffsetInterval;
    }

    public PegOffsetType getPegOffsetType() {
        return pegOffsetType;
    }

    public void setPegOffsetType(PegOffsetType pegOffsetType) {
        this.pegOffsetType = pegOffsetType;
    }

    public String getStrategyName() {
        return strategyName;
    }

    /**
     * Stores the reference as given, so a null argument leaves the name unset.
     */
    public void setStrategyName(String strategyName) {
        this.strategyName = strategyName;
    }

    /**
     * Restores every field to the value a new instance has: null for the String and both enums, 0
     * for numbers (doubles become 0.0) and false for flags. All eighteen fields are listed, so a
     * reused instance keeps nothing from its earlier strategy.
     */
    public void reset() {
        strategyName = null;
        orderExecutionStartTime = 0;
        orderExecutionEndTime = 0;
        sliceInterval = 0;
        randomizeSliceInterval = false;
        minSliceInterval = 0;
        sliceSize = 0;
        sliceRegularSize = 0;
        randomizeSliceSize = false;
        sliceTOBPercent = 0;
        sliceFOK = false;
        actionOnExpiration = null;
        pegOffsetType = null;
        pegTime = 0;
        pegOffsetValue = 0;
        pegOffsetIncrement = 0;
        pegOffsetIncrementInterval = 0;
        randomizePegOffsetInterval = false;
    }

    @Override
    public String toString() {
        // Concatenates all eighteen fields in declaration order. Doubles print in Java's double
        // form, so a reset instance shows sliceSize=0.0 and actionOnExpiration=null.
        return "OrderStrategy{" +
                "strategyName=" + strategyName +
                ", orderExecutionStartTime=" + orderExecutionStartTime +
                ", orderExecutionEndTime=" + orderExecutionEndTime +
                ", sliceInterval=" + sliceInterval +
                ", randomizeSliceInterval=" + randomizeSliceInterval +
                ", minSliceInterval=" + minSliceInterval +
                ", sliceSize=" + sliceSize +
                ", sliceRegularSize=" + sliceRegularSize +
                ", randomizeSliceSize=" + randomizeSliceSize +
                ", sliceTOBPercent=" + sliceTOBPercent +
                ", sliceFOK=" + sliceFOK +
                ", actionOnExpiration=" + actionOnExpiration +
                ", pegOffsetType=" + pegOffsetType +
                ", pegTime=" + pegTime +
                ", pegOffsetValue=" + pegOffsetValue +
                ", pegOffsetIncrement=" + pegOffsetIncrement +
                ", pegOffsetIncrementInterval=" + pegOffsetIncrementInterval +
                ", randomizePegOffsetInterval=" + randomizePegOffsetInterval +
                '}';
    }
}
