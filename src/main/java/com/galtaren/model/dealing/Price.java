/*
 * Holds three doubles, a spot rate, an amount and forward points, in a mutable bean annotated for
 * the serialize package. It has a getter and setter for each value, a toString, and a reset that
 * zeros all three.
 */
package com.galtaren.model.dealing;

import com.galtaren.spaces.serialize.ClassSerializer;
import com.galtaren.spaces.serialize.FieldSerializer;
import com.galtaren.spaces.serialize.NumberSerializer;

@ClassSerializer(name = "prc")
public class Price {

    @FieldSerializer(shortName = "sr", serializeUsing = NumberSerializer.class)
    private double spotRate;

    @FieldSerializer(shortName = "amnt", serializeUsing = NumberSerializer.class)
    private double amount;

    @FieldSerializer(shortName = "fp", serializeUsing = NumberSerializer.class)
    private double forwardPoints;

    public double getSpotRate() {
        return spotRate;
    }

    public void setSpotRate(double spotRate) {
        this.spotRate = spotRate;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public double getForwardPoints() {
        return forwardPoints;
    }

    public void setForwardPoints(double forwardPoints) {
        this.forwardPoints = forwardPoints;
    }

    @Override
    public String toString() {
        // Doubles print in Java's double form, so a new or reset Price shows as
        // Price{spotRate=0.0, amount=0.0, forwardPoints=0.0}.
        return "Price{" +
                "spotRate=" + spotRate +
                ", amount=" + amount +
                ", forwardPoints=" + forwardPoints +
                '}';
    }

    /**
     * No constructor is declared, so after reset the object matches a new default-constructed one.
     */
    public void reset() {
        spotRate = 0;
        amount = 0;
        forwardPoints = 0;
    }
}
