/*
 * Carries the timestamps and durations gathered for one match event as plain long fields: fifteen
 * are annotated for the spaces serializer under short names, and four are left public without
 * annotations. Callers fill the annotated fields through setters, read them back through getters,
 * and call reset to zero them before the instance is reused. The public fields are read and
 * written directly, and reset leaves them as they are. toString renders most of the annotated
 * fields for logging.
 */
package com.galtaren.model.dealing;

import com.galtaren.spaces.serialize.ClassSerializer;
import com.galtaren.spaces.serialize.FieldSerializer;
import com.galtaren.spaces.serialize.LongSerializer;
import com.galtaren.spaces.serialize.NumberSerializer;

/**
 * The class carries the name met, and each annotated field pairs a shortName with the serializer
 * class named in serializeUsing. Changing a name, shortName or serializeUsing value here changes
 * what the annotations hand to the serializer, so keep them in step with whatever reads the
 * serialized form.
 */
@ClassSerializer(name = "met")
public class MatchEventTimes {
    /**
     * Only this field is written with LongSerializer, while every other annotated field in the
     * class uses NumberSerializer, so moving it to another serializer changes how it is written.
     */
    @FieldSerializer(shortName = "isas", serializeUsing = LongSerializer.class)
    private long acceptanceSentToIS;
    @FieldSerializer(shortName = "isra", serializeUsing = NumberSerializer.class)
    private long acceptanceReceivedByIS;
    @FieldSerializer(shortName = "jprr", serializeUsing = NumberSerializer.class)
    private long jmsProxyReceivedRate;
    @FieldSerializer(shortName = "cqr", serializeUsing = NumberSerializer.class)
    private long clientQueriedRate;
    @FieldSerializer(shortName = "jpsr", serializeUsing = NumberSerializer.class)
    private long jmsProxySentRate;
    @FieldSerializer(shortName = "crr", serializeUsing = NumberSerializer.class)
    private long clientReceivedRate;
    @FieldSerializer(shortName = "cdr", serializeUsing = NumberSerializer.class)
    private long clientDisplayRate;
    @FieldSerializer(shortName = "cuar", serializeUsing = NumberSerializer.class)
    private long clientUserAcceptedRate;
    @FieldSerializer(shortName = "csa", serializeUsing = NumberSerializer.class)
    private long clientSentAcceptance;
    @FieldSerializer(shortName = "ora", serializeUsing = NumberSerializer.class)
    private long oaReceivedAcceptance;
    /**
     * Marked deprecated along with its accessors, yet it is still annotated for serialization,
     * zeroed by reset and printed by toString, so it stays part of the serialized form.
     */
    @Deprecated
    @FieldSerializer(shortName = "osa", serializeUsing = NumberSerializer.class)
    private long oaSentAcceptance;
    @FieldSerializer(shortName = "jwt", serializeUsing = NumberSerializer.class)
    private long jmsWaitTime;
    @FieldSerializer(shortName = "rabs", serializeUsing = NumberSerializer.class)
    private long rateAggregatedByServer;
    @FieldSerializer(shortName = "orbs", serializeUsing = NumberSerializer.class)
    private long orderReceivedByServer;
    @FieldSerializer(shortName = "ombs", serializeUsing = NumberSerializer.class)
    private long orderMatchedByServer;

    /**
     * These four public fields carry no FieldSerializer annotation and have no accessors. They are
     * not touched by reset, so a reused instance keeps their previous values until a caller
     * overwrites them.
     */
    public long validationTime;

    public long priceProvisionTime;

    public long creditTime;

    public long tradeRequestCreationTime;

    public long getAcceptanceSentToIS() {
        return acceptanceSentToIS;
    }

    public void setAcceptanceSentToIS(long acceptanceSentToIS) {
        this.acceptanceSentToIS = acceptanceSentToIS;
    }

    public long getAcceptanceReceivedByIS() {
        return acceptanceReceivedByIS;
    }

    public void setAcceptanceReceivedByIS(long acceptanceReceivedByIS) {
        this.acceptanceReceivedByIS = acceptanceReceivedByIS;
    }

    public long getJmsProxyReceivedRate() {
        return jmsProxyReceivedRate;
    }

    public void setJmsProxyReceivedRate(long jmsProxyReceivedRate) {
        this.jmsProxyReceivedRate = jmsProxyReceivedRate;
    }

    public long getClientQueriedRate() {
        return clientQueriedRate;
    }

    public void setClientQueriedRate(long clientQueriedRate) {
        this.clientQueriedRate = clientQueriedRate;
    }

    public long getJmsProxySentRate() {
        return jmsProxySentRate;
    }

    public void setJmsProxySentRate(long jmsProxySentRate) {
        this.jmsProxySentRate = jmsProxySentRate;
    }

    public long getClientReceivedRate() {
        return clientReceivedRate;
    }

    public void setClientReceivedRate(long clientReceivedRate) {
        this.clientReceivedRate = clientReceivedRate;
    }

    public long getClientDisplayRate() {
        return clientDisplayRate;
    }

    public void setClientDisplayRate(long clientDisplayRate) {
        this.clientDisplayRate = clientDisplayRate;
    }

    public long getClientUserAcceptedRate() {
        return clientUserAcceptedRate;
    }

    public void setClientUserAcceptedRate(long clientUserAcceptedRate) {
        this.clientUserAcceptedRate = clientUserAcceptedRate;
    }

    public long getClientSentAcceptance() {
        return clientSentAcceptance;
    }

    public void setClientSentAcceptance(long clientSentAcceptance) {
        this.clientSentAcceptance = clientSentAcceptance;
    }

    public long getOaReceivedAcceptance() {
        return oaReceivedAcceptance;
    }

    public void setOaReceivedAcceptance(long oaReceivedAcceptance) {
        this.oaReceivedAcceptance = oaReceivedAcceptance;
    }

    @Deprecated
    public long getOaSentAcceptance() {
        return oaSentAcceptance;
    }

    @Deprecated
    public void setOaSentAcceptance(long oaSentAcceptance) {
        this.oaSentAcceptance = oaSentAcceptance;
    }

    public long getJmsWaitTime() {
        return jmsWaitTime;
    }

    public void setJmsWaitTime(long jmsWaitTime) {
        this.jmsWaitTime = jmsWaitTime;
    }

    public long getRateAggregatedByServer() {
        return rateAggregatedByServer;
    }

    public void setRateAggregatedByServer(long rateAggregatedByServer) {
        this.rateAggregatedByServer = rateAggregatedByServer;
    }

    public long getOrderReceivedByServer() {
        return orderReceivedByServer;
    }

    public void setOrderReceivedByServer(long orderReceivedByServer) {
        this.orderReceivedByServer = orderReceivedByServer;
    }

    public long getOrderMatchedByServer() {
        return orderMatchedByServer;
    }

    public void setOrderMatchedByServer(long orderMatchedByServer) {
        this.orderMatchedByServer = orderMatchedByServer;
    }

    /**
     * Zeroes all fifteen annotated fields so the instance can be reused for another event. A zero
     * therefore reads the same as a time never recorded, and a field added to the class must also
     * be added here to be cleared.
     */
    public void reset() {
        this.acceptanceSentToIS = 0;
        this.acceptanceReceivedByIS = 0;
        this.clientDisplayRate = 0;
        this.clientQueriedRate = 0;
        this.clientReceivedRate = 0;
        this.clientSentAcceptance = 0;
        this.clientUserAcceptedRate = 0;
        this.jmsProxyReceivedRate = 0;
        this.jmsProxySentRate = 0;
        this.jmsWaitTime = 0;
        this.oaReceivedAcceptance = 0;
        this.oaSentAcceptance = 0;
        this.orderMatchedByServer = 0;
        this.orderReceivedByServer = 0;
        this.rateAggregatedByServer = 0;
    }

    /**
     * Lists the annotated fields in declaration order apart from acceptanceSentToIS and includes
     * none of the four public fields, so those values must be read directly when logging.
     */
    @Override
    public String toString() {
        return "MatchEventTimes{" +
                "acceptanceReceivedByIS=" + acceptanceReceivedByIS +
                ", jmsProxyReceivedRate=" + jmsProxyReceivedRate +
                ", clientQueriedRate=" + clientQueriedRate +
                ", jmsProxySentRate=" + jmsProxySentRate +
                ", clientReceivedRate=" + clientReceivedRate +
                ", clientDisplayRate=" + clientDisplayRate +
                ", clientUserAcceptedRate=" + clientUserAcceptedRate +
                ", clientSentAcceptance=" + clientSentAcceptance +
                ", oaReceivedAcceptance=" + oaReceivedAcceptance +
                ", oaSentAcceptance=" + oaSentAcceptance +
                ", jmsWaitTime=" + jmsWaitTime +
                ", rateAggregatedByServer=" + rateAggregatedByServer +
                ", orderReceivedByServer=" + orderReceivedByServer +
                ", orderMatchedByServer=" + orderMatchedByServer +
                '}';
    }
}
