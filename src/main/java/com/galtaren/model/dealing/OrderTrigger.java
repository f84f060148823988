/*
 * Describes a rate trigger for an order in a mutable bean. It holds a Type constant (BID, OFFER or
 * MID), the trigger rate and its original value, the rate and source recorded by the triggeredBy
 * fields, and a points value. Fields are annotated for the serialize package. triggerRate names
 * OrderRequestAmendView, both triggeredBy fields name OrderRequestTriggeredView, and the others
 * name no view. reset clears everything, and toString gives a one-line text form.
 */
package com.galtaren.model.dealing;

import com.galtaren.model.dealing.views.OrderRequestAmendView;
import com.galtaren.model.dealing.views.OrderRequestTriggeredView;
import com.galtaren.spaces.serialize.ClassSerializer;
import com.galtaren.spaces.serialize.EnumSerializer;
import com.galtaren.spaces.serialize.FieldSerializer;
import com.galtaren.spaces.serialize.NumberSerializer;
import com.galtaren.spaces.serialize.StringSerializer;

@ClassSerializer(name = "ordT")
public class OrderTrigger {

    @FieldSerializer(shortName = "trigT", serializeUsing = EnumSerializer.class)
    private Type triggerType;

    /**
     * triggerRate and originalTriggerRate are set separately. No method copies one into the other,
     * so callers must keep any link between them.
     */
    @FieldSerializer(shortName = "trigR", serializeUsing = NumberSerializer.class, views = OrderRequestAmendView.class)
    private double triggerRate;

    @FieldSerializer(shortName = "otrigR", serializeUsing = NumberSerializer.class)
    private double originalTriggerRate;

    @FieldSerializer(shortName = "trigBR", serializeUsing = NumberSerializer.class, views = OrderRequestTriggeredView.class)
    private double triggeredByRate;

    @FieldSerializer(shortName = "trigP", serializeUsing = NumberSerializer.class)
    private double triggerPoints;

    @FieldSerializer(shortName = "trigB", serializeUsing = StringSerializer.class, views = OrderRequestTriggeredView.class)
    private String triggeredBy;

    /**
     * This is a separate type from OrderVisibility.Type even though it has the same simple name.
     * Code that imports both must qualify one of them.
     */
    public enum Type {
        BID, OFFER, MID
    }

    public Type getTriggerType() {
        return triggerType;
    }

    public void setTriggerType(Type triggerType) {
        this.triggerType = triggerType;
    }

    public double getTriggerRate() {
        return triggerRate;
    }

    public void setTriggerRate(double triggerRate) {
        this.triggerRate = triggerRate;
    }

    public double getOriginalTriggerRate() {
        return originalTriggerRate;
    }

    public void setOriginalTriggerRate(double originalTriggerRate) {
        this.originalTriggerRate = originalTriggerRate;
    }

    public double getTriggeredByRate() {
        return triggeredByRate;
    }

    public void setTriggeredByRate(double triggeredByRate) {
        this.triggeredByRate = triggeredByRate;
    }

    public double getTriggerPoints() {
        return triggerPoints;
    }

    public void setTriggerPoints(double triggerPoints) {
        this.triggerPoints = triggerPoints;
    }

    public String getTriggeredBy() {
        return triggeredBy;
    }

    public void setTriggeredBy(String triggeredBy) {
        this.triggeredBy = triggeredBy;
    }

    /**
     * Returns all six fields to their defaults: null for the enum and the triggeredBy string, and
     * 0.0 for the four doubles.
     */
    public void reset() {
        triggerType = null;
        triggerRate = 0;
        originalTriggerRate = 0;
        triggeredByRate = 0;
        triggerPoints = 0;
        triggeredBy = null;
    }

    @Override
    public String toString() {
        // Starts with room for 100 characters, and StringBuilder grows beyond that if needed.
        // triggeredBy is wrapped in single quotes, so a null value prints as 'null'.
        final StringBuilder sb = new StringBuilder(100);
        sb.append("OrderTrigger");
        sb.append("{triggerType=").append(triggerType);
        sb.append(", triggerRate=").append(triggerRate);
        sb.append(", originalTriggerRate=").append(originalTriggerRate);
        sb.append(", triggerPoints=").append(triggerPoints);
        sb.append(", triggeredBy='").append(triggeredBy).append('\'');
        sb.append('}');
        return sb.toString();
    }

}
