/*
 * Holds an order's display setting, a Type of HIDDEN, DISPLAY or ICEBERG, together with a maximum
 * show amount and its original value, annotated for the serialize package. Only maxShowAmount
 * names a view, OrderRequestAmendView. Setters store values without checking them, reset clears
 * all three fields, and toString prints them.
 */
package com.galtaren.model.dealing;

import com.galtaren.model.dealing.views.OrderRequestAmendView;
import com.galtaren.spaces.serialize.ClassSerializer;
import com.galtaren.spaces.serialize.EnumSerializer;
import com.galtaren.spaces.serialize.FieldSerializer;
import com.galtaren.spaces.serialize.NumberSerializer;

@ClassSerializer(name = "ordVis")
public class OrderVisibility {

    @FieldSerializer(shortName = "typ", serializeUsing = EnumSerializer.class)
    private Type type;

    @FieldSerializer(shortName = "msa", serializeUsing = NumberSerializer.class, views = OrderRequestAmendView.class)
    private double maxShowAmount;

    /**
     * Set on its own. Nothing here copies maxShowAmount into it or compares the two.
     */
    @FieldSerializer(shortName = "omsa", serializeUsing = NumberSerializer.class)
    private double originalMaxShowAmount;


    public enum Type {
        HIDDEN, DISPLAY, ICEBERG
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public double getMaxShowAmount() {
        return maxShowAmount;
    }

    public void setMaxShowAmount(double maxShowAmount) {
        this.maxShowAmount = maxShowAmount;
    }

    public double getOriginalMaxShowAmount() {
        return originalMaxShowAmount;
    }

    public void setOriginalMaxShowAmount(double originalMaxShowAmount) {
        this.originalMaxShowAmount = originalMaxShowAmount;
    }

    /**
     * Clears all three fields and leaves type null, so code reading an instance after a reset must
     * handle a missing type.
     */
    public void reset() {
        maxShowAmount = 0;
        originalMaxShowAmount = 0;
        type = null;
    }

    @Override
    public String toString() {
        // A reset instance prints as OrderVisibility{type=null, maxShowAmount=0.0,
        // originalMaxShowAmount=0.0}.
        final StringBuilder sb = new StringBuilder(150);
        sb.append("OrderVisibility");
        sb.append("{type=").append(type);
        sb.append(", maxShowAmount=").append(maxShowAmount);
        sb.append(", originalMaxShowAmount=").append(originalMaxShowAmount);
        sb.append('}');
        return sb.toString();
    }
}
