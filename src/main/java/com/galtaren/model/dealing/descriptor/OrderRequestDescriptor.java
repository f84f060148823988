/*
 * Base for order request descriptors; it holds the reference to the order request that every
 * subclass inherits and serializes under the short name orr.
 */
package com.galtaren.model.dealing.descriptor;

import com.galtaren.model.dealing.DealingModelRef;
import com.galtaren.model.dealing.OrderRequest;
import com.galtaren.spaces.serialize.FieldSerializer;
import com.galtaren.spaces.serialize.ObjectSerializer;

public abstract class OrderRequestDescriptor {
    @FieldSerializer(shortName = "orr", serializeUsing = ObjectSerializer.class)
    private DealingModelRef<OrderRequest> orderRequestRef = new DealingModelRef<>();

    protected OrderRequestDescriptor() {
    }

    public DealingModelRef<OrderRequest> getOrderRequestRef() {
        return orderRequestRef;
    }

    public void setOrderRequestRef(DealingModelRef<OrderRequest> orderRequestRef) {
        this.orderRequestRef = orderRequestRef;
    }

    /**
     * The reference is reset in place rather than replaced, so a descriptor keeps its default ref
     * object; the null check covers a caller that set it to null.
     */
    public void reset() {
        if (orderRequestRef != null) {
            orderRequestRef.reset();
        }
    }
}
