/*
 * Order request descriptor for the originating side. It adds the legal entity and user, each
 * serialized by name through NamedEntitySerializer with LegalEntityC and UserC as the concrete
 * classes. Unlike the covered variant, its added fields carry serializer annotations. reset clears
 * the inherited order reference through super, then both fields.
 */
package com.galtaren.model.dealing.descriptor;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.LegalEntityC;
import com.galtaren.model.dealing.serialize.NamedEntitySerializer;
import com.galtaren.spaces.serialize.ClassSerializer;
import com.galtaren.spaces.serialize.FieldSerializer;
import com.galtaren.user.User;
import com.galtaren.user.UserC;

@ClassSerializer(name = "oord")
public class OriginatingOrderRequestDescriptor extends OrderRequestDescriptor {
    @FieldSerializer(shortName = "ler", serializeUsing = NamedEntitySerializer.class, implementationClass = LegalEntityC.class)
    private LegalEntity legalEntity;

    @FieldSerializer(shortName = "user", serializeUsing = NamedEntitySerializer.class, implementationClass = UserC.class)
    private User user;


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

    @Override
    public void reset() {
        super.reset();
        legalEntity = null;
        user = null;
    }
}
