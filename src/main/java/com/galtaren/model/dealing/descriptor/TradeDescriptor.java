/*
 * Base for trade descriptors; it holds the reference to the single-leg trade, tagged with short
 * name tr and AllViews.
 */
package com.galtaren.model.dealing.descriptor;

import com.galtaren.model.dealing.DealingModelRef;
import com.galtaren.model.dealing.SingleLegTrade;
import com.galtaren.spaces.serialize.AllViews;
import com.galtaren.spaces.serialize.FieldSerializer;
import com.galtaren.spaces.serialize.ObjectSerializer;

public abstract class TradeDescriptor {

    @FieldSerializer(shortName = "tr", serializeUsing = ObjectSerializer.class, views = AllViews.class)
    private DealingModelRef<SingleLegTrade> tradeRef;

    public DealingModelRef<SingleLegTrade> getTradeRef() {
        return tradeRef;
    }

    public void setTradeRef(DealingModelRef<SingleLegTrade> tradeRef) {
        this.tradeRef = tradeRef;
    }

    /**
     * tradeRef starts null, unlike the order request descriptor's reference, so the check is
     * needed before resetting it in place.
     */
    public void reset() {
        if (tradeRef != null) {
            tradeRef.reset();
        }
    }
}
