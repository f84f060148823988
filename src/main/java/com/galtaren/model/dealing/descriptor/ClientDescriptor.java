/*
 * Describes the client side of a request: who sent it (name, version and compaction version), the
 * client's own reference and the source message id, the channel and session, and how prices should
 * be shown. Every field is a nullable string or enum tagged with a short serialized name.
 * Instances are filled through setters, cleared field by field in reset for reuse, and rendered by
 * toString for logs.
 */
package com.galtaren.model.dealing.descriptor;

import com.galtaren.model.dealing.views.OrderRequestAmendView;
import com.galtaren.spaces.serialize.ClassSerializer;
import com.galtaren.spaces.serialize.EnumSerializer;
import com.galtaren.spaces.serialize.FieldSerializer;
import com.galtaren.spaces.serialize.StringSerializer;

@ClassSerializer(name = "cd")
public class ClientDescriptor {

    /**
     * How prices are displayed to the client.
     */
    public enum PriceDisplayType {
        BP,
        /**
         * Show VWAP
         */
        VWAP,
        /**
         * Show price at given depth
         */
        PriceAtDepth;
    }

    @FieldSerializer(shortName = "cn", serializeUsing = StringSerializer.class)
    private String clientName;

    @FieldSerializer(shortName = "ccv", serializeUsing = StringSerializer.class)
    private String clientCompactionVersion;

    @FieldSerializer(shortName = "cv", serializeUsing = StringSerializer.class)
    private String clientVersion;

    /**
     * The only field here whose annotation names a view, OrderRequestAmendView; the other client
     * fields declare none.
     */
    @FieldSerializer(shortName = "cr", serializeUsing = StringSerializer.class, views = OrderRequestAmendView.class)
    private String clientReferenceId;

    @FieldSerializer(shortName = "smi", serializeUsing = StringSerializer.class)
    private String sourceMessageId;

    @FieldSerializer(shortName = "ch", serializeUsing = StringSerializer.class)
    private String channel;

    @FieldSerializer(shortName = "sesd", serializeUsing = StringSerializer.class)
    private String sessionDescriptor;

    /**
     * Serialized through EnumSerializer rather than StringSerializer, and null when no display
     * type has been set.
     */
    @FieldSerializer(shortName = "pdt", serializeUsing = EnumSerializer.class)
    private PriceDisplayType priceDisplayType;

    public String getClientReferenceId() {
        return clientReferenceId;
    }

    public void setClientReferenceId(String clientReferenceId) {
        this.clientReferenceId = clientReferenceId;
    }

    public String getSourceMessageId() {
        return sourceMessageId;
    }

    public void setSourceMessageId(String sourceMessageId) {
        this.sourceMessageId = sourceMessageId;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getSessionDescriptor() {
        return sessionDescriptor;
    }

    public void setSessionDescriptor(String sessionDescriptor) {
        this.sessionDescriptor = sessionDescriptor;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public String getClientCompactionVersion() {
        return clientCompactionVersion;
    }

    public void setClientCompactionVersion(String clientCompactionVersion) {
        this.clientCompactionVersion = clientCompactionVersion;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public PriceDisplayType getPriceDisplayType() {
        return priceDisplayType;
    }

    public void setPriceDisplayType(PriceDisplayType priceDisplayType) {
        this.priceDisplayType = priceDisplayType;
    }

    /**
     * Every field goes back to null, so a pooled instance keeps nothing from the previous client
     * after reset.
     */
    public void reset() {
        clientName = null;
        clientCompactionVersion = null;
        clientVersion = null;
        clientReferenceId = null;
        sourceMessageId = null;
        channel = null;
        sessionDescriptor = null;
        priceDisplayType = null;
    }

    @Override
    public String toString() {
        // 200 is only the starting capacity; the builder grows if the values are longer, so long
        // fields are not cut off.
        StringBuilder sb = new StringBuilder(200);
        sb.append("ClientDescriptor");
        // Each string value is wrapped in single quotes, and a null field appends the text null,
        // so a null clientName prints as clientName='null', the same as the string "null" would.
        sb.append("{clientName='").append(clientName).append('\'');
        sb.append(", clientCompactionVersion='").append(clientCompactionVersion).append('\'');
        sb.append(", clientVersion='").append(clientVersion).append('\'');
        sb.append(", clientReferenceId='").append(clientReferenceId).append('\'');
        sb.append(", sourceMessageId='").append(sourceMessageId).append('\'');
        sb.append(", channel='").append(channel).append('\'');
        sb.append(", sessionDescriptor='").append(sessionDescriptor).append('\'');
        // The enum is appended without quotes through its name, for example priceDisplayType=VWAP,
        // or priceDisplayType=null when unset.
        sb.append(", priceDisplayType=").append(priceDisplayType);
        sb.append('}');
        return sb.toString();
    }
}
