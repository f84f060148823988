package com.galtaren.finance.dealing;

import com.galtaren.persistence.EntityC;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * The default implementation of an advanced order.
 */
public class ExecutionInstructionC extends EntityC implements ExecutionInstruction {

    // Attributes
    private ValueHolderInterface owningRequest = new ValueHolder();
    /**
     * Holders are created eagerly, so the getters return null rather than throwing when nothing
     * has been set.
     */
    private ValueHolderInterface referenceRequest = new ValueHolder();
    private ValueHolderInterface classification = new ValueHolder();

    /**
     * Returns the request that owns this advanced order.
     *
     * @return The owning request.
     */
    public Request getOwningRequest() {
        return (Request) owningRequest.getValue();
    }

    /**
     * Sets the request that owns this advanced order.
     *
     * @param owningRequest The owning request to set.
     */
    public void setOwningRequest(Request owningRequest) {
        this.owningRequest.setValue(owningRequest);
    }

    /**
     * Returns the request that is advancing this advanced order (e.g. IOC).
     *
     * @return the referenceRequest.
     */
    public Request getReferenceRequest() {
        return (Request) referenceRequest.getValue();
    }

    /**
     * Sets the request that is advancing this advanced order (e.g. IOC).
     *
     * @param referenceRequest the referenceRequest to set.
     */
    public void setReferenceRequest(Request referenceRequest) {
        this.referenceRequest.setValue(referenceRequest);
    }

    /**
     * Returns the classification of this advanced order.
     *
     * @return the classification of this advanced order.
     */
    public ExecutionInstructionClassification getClassification() {
        return (ExecutionInstructionClassification) classification.getValue();
    }

    /**
     * Sets the classification of this advanced order.
     *
     * @param classification One of the valid advanced order classifications.
     */
    public void setClassification(ExecutionInstructionClassification classification) {
        this.classification.setValue(classification);
    }
}
