/*
 * Carries a hidden providers price for a match event, serialized as a double under the short key
 * hpp, plus a transient, unannotated link to the direct OrderRequest.
 */
package com.galtaren.model.dealing;

import com.galtaren.spaces.serialize.ClassSerializer;
import com.galtaren.spaces.serialize.DoubleSerializer;
import com.galtaren.spaces.serialize.FieldSerializer;

@ClassSerializer(name = "medo")
public class MatchEventDO
{
    private transient OrderRequest directOrder;
    @FieldSerializer ( shortName = "hpp", serializeUsing = DoubleSerializer.class)
    private double hiddenProvidersPrice;

    public OrderRequest getDirectOrder()
    {
        return directOrder;
    }

    public void setDirectOrder(OrderRequest directOrder)
    {
        this.directOrder = directOrder;
    }

    public double getHiddenProvidersPrice()
    {
        return hiddenProvidersPrice;
    }

    public void setHiddenProvidersPrice(double hiddenProvidersPrice)
    {
        this.hiddenProvidersPrice = hiddenProvidersPrice;
    }

    /**
     * Clears only the price; directOrder keeps its value, so a reused instance must have it set or
     * cleared separately.
     */
    public void reset()
    {
        this.hiddenProvidersPrice = 0.0d;
    }
}
