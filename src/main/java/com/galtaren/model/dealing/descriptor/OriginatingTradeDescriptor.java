/*
 * Trade descriptor for the originating side: it adds the legal entity and user, serialized by
 * name, and the dealt amount, serialized as a number. None of its annotations names a view, unlike
 * the inherited trade reference and the covered trade's party fields.
 */
package com.galtaren.model.dealing.descriptor;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.LegalEntityC;
import com.galtaren.model.dealing.serialize.NamedEntitySerializer;
import com.galtaren.spaces.serialize.ClassSerializer;
import com.galtaren.spaces.serialize.FieldSerializer;
import com.galtaren.spaces.serialize.NumberSerializer;
import com.galtaren.user.User;
import com.galtaren.user.UserC;

@ClassSerializer(name = "otd")
public class OriginatingTradeDescriptor extends TradeDescriptor {
    @FieldSerializer(shortName = "ler", serializeUsing = NamedEntitySerializer.class, implementationClass = LegalEntityC.class)
    private LegalEntity legalEntity;

    @FieldSerializer(shortName = "user", serializeUsing = NamedEntitySerializer.class, implementationClass = UserC.class)
    private User user;

    @FieldSerializer(shortName = "da", serializeUsing = NumberSerializer.class)
    private double dealtAmount;

    public LegalEntity getLegalEntity() {
        return legalEntity;
    }

    public void setLegalEntity(LegalEntity legalEntity) {
        this.legalEntity = legalEntity;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public double getDealtAmount() {
        return dealtAmount;
    }

    public void setDealtAmount(double dealtAmount) {
        this.dealtAmount = dealtAmount;
    }

    @Override
    public void reset() {
        super.reset();
        legalEntity = null;
        user = null;
        // Zero is the reset value, so after reset a dealt amount of 0 means unset; the superclass
        // reset has already cleared the trade reference in place.
        dealtAmount = 0;
    }
}
