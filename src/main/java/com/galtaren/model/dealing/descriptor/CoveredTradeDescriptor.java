/*
 * Adds to a trade descriptor the legal entity, user and stream id of a covered trade, plus three
 * pricing values with no serializer annotation: base rate, accepted rate and accepted price
 * number. The legal entity and user name TradeConfirmedView, while streamId names no view. reset
 * chains to the superclass, so the trade reference is cleared along with these fields.
 */
package com.galtaren.model.dealing.descriptor;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.LegalEntityC;
import com.galtaren.model.dealing.serialize.NamedEntitySerializer;
import com.galtaren.model.dealing.views.TradeConfirmedView;
import com.galtaren.spaces.serialize.ClassSerializer;
import com.galtaren.spaces.serialize.FieldSerializer;
import com.galtaren.spaces.serialize.StringSerializer;
import com.galtaren.user.User;
import com.galtaren.user.UserC;

@ClassSerializer(name = "ctd")
public class CoveredTradeDescriptor extends TradeDescriptor {
    @FieldSerializer(shortName = "ler", serializeUsing = NamedEntitySerializer.class, implementationClass = LegalEntityC.class, views = TradeConfirmedView.class)
    private LegalEntity legalEntity;

    @FieldSerializer(shortName = "user", serializeUsing = NamedEntitySerializer.class, implementationClass = UserC.class, views = TradeConfirmedView.class)
    private User user;

    @FieldSerializer(shortName = "sid", serializeUsing = StringSerializer.class)
    private String streamId;

    /**
     * This field and the next two carry no serializer annotation; after construction or reset they
     * read 0.0, 0.0 and 0, so a zero cannot be told apart from an unset value.
     */
    private double baseRate;

    private double acceptedRate;

    private int acceptedPriceNumber;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public LegalEntity getLegalEntity() {
        return legalEntity;
    }

    public void setLegalEntity(LegalEntity legalEntity) {
        this.legalEntity = legalEntity;
    }

    public double getBaseRate() {
        return baseRate;
    }

    public void setBaseRate(double baseRate) {
        this.baseRate = baseRate;
    }

    public double getAcceptedRate() {
        return acceptedRate;
    }

    public void setAcceptedRate(double acceptedRate) {
        this.acceptedRate = acceptedRate;
    }

    public int getAcceptedPriceNumber() {
        return acceptedPriceNumber;
    }

    public void setAcceptedPriceNumber(int acceptedPriceNumber) {
        this.acceptedPriceNumber = acceptedPriceNumber;
    }

    public String getStreamId() {
        return streamId;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    @Override
    public void reset() {
        // Calling super first resets the inherited trade reference; without it a reused descriptor
        // would keep pointing at the previous trade.
        super.reset();
        legalEntity = null;
        user = null;
        streamId = null;
        baseRate = 0.0;
        acceptedRate = 0.0;
        acceptedPriceNumber = 0;
    }
}
