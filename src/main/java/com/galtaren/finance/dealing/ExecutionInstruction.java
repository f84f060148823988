package com.galtaren.finance.dealing;

import com.galtaren.persistence.Entity;

/**
 * The interface supported by all Execution Instruction instances.
 */
public interface ExecutionInstruction extends Entity {
    /**
     * Returns the request that owns this advanced order.
     *
     * @return The owning request.
     */
    Request getOwningRequest();

    /**
     * Sets the request that owns this advanced order.
     *
     * @param owningRequest The owning request to set.
     */
    void setOwningRequest(Request owningRequest);

    /**
     * Returns the request that is advancing this advanced order (e.g. IOC).
     *
     * @return the referenceRequest.
     */
    Request getReferenceRequest();

    /**
     * Sets the request that is advancing this advanced order (e.g. IOC).
     *
     * @param referenceRequest the referenceRequest to set.
     */
    void setReferenceRequest(Request referenceRequest);

    /**
     * Returns the classification for this Advanced Order.
     *
     * @return the classification for this Advanced Order.
     */
    ExecutionInstructionClassification getClassification();

    /**
     * Sets the classification for this Advanced Order.
     *
     * @param classification the classification to set.
     */
    void setClassification(ExecutionInstructionClassification classification);
}
