/*
 * Named entity for an external system, holding inbound and outbound destination names, a lazily
 * held classification and a non-negative sort order. Each destination getter returns the value set
 * explicitly if there is one. Otherwise it builds a default from the namespace path and the short
 * name and caches it in a transient field until resetTransients clears it.
 */
package com.galtaren.persistence;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 *  Entity class that represents an external business system.
 */
public class ExternalSystemC extends NamedEntityC implements ExternalSystem {

    private String inDestination;
    private String outDestination;
    /**
     * Kept in a ValueHolder so the classification can be resolved lazily; both constructors start
     * with an empty holder.
     */
    private ValueHolderInterface classification;

    private int sortOrder = 0;

    public ExternalSystemC() {
        super();
        this.classification = new ValueHolder();
    }

    public ExternalSystemC(String aShortName) {
        super();
        this.setShortName(aShortName);
        this.classification = new ValueHolder();
    }


    /**
     * Cached defaults; a later change to the namespace or short name is not reflected until
     * resetTransients runs.
     */
    private transient String defaultInDest;
    private transient String defaultOutDest;

    /*
        Clear all transient data structures
     */
    @Override
    public void resetTransients() {
        super.resetTransients();
        defaultInDest = null;
        defaultOutDest = null;
    }

    public String getInDestination() {
        // With namespace path "A.B" and short name "Erp", the default is "Queue.A.B.ErpInBound";
        // getNamespace() must not be null here.
        if (this.inDestination == null) {
            if (defaultInDest == null) {
                StringBuilder sb = new StringBuilder(32);
                sb.append("Queue.");
                sb.append(getNamespace().getPath());
                sb.append('.').append(getShortName());
                sb.append("InBound");
                defaultInDest = sb.toString();
            }
            return defaultInDest;
        }
        return this.inDestination;
    }

    public void setInDestination(String destination) {
        this.inDestination = destination;
    }

    public String getOutDestination() {
        // Built the same way as the inbound default, so the example above gives
        // "Queue.A.B.ErpOutBound".
        if (this.outDestination == null) {
            if (this.defaultOutDest == null) {
                StringBuilder sb = new StringBuilder(32);
                sb.append("Queue.");
                sb.append(getNamespace().getPath());
                sb.append('.').append(getShortName());
                sb.append("OutBound");
                defaultOutDest = sb.toString();
            }
            return defaultOutDest;
        }
        return this.outDestination;
    }

    public void setOutDestination(String destination) {
        this.outDestination = destination;
    }

    public CustomField newCustomField(String aKey, Object aValue) {
        return ExternalSystemFactory.newExternalSystemCustomField(aKey, aValue);
    }

    public ExternalSystemClassification getClassification() {
        return (ExternalSystemClassification) this.classification.getValue();
     }

    public void setClassification(ExternalSystemClassification aClassification) {
        this.classification.setValue(aClassification);
    }

    protected boolean supportsCustomFieldFeature() {
        return true;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int order) {
        // Negative values are ignored and the previous order is kept, so setSortOrder(-1) on a new
        // instance leaves 0.
        if (order >= 0) {
            sortOrder = order;
        }
    }
}
