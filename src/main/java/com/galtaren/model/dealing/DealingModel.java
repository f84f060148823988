package com.galtaren.model.dealing;

import com.galtaren.model.dealing.serialize.NamedEntitySerializer;
import com.galtaren.persistence.Namespace;
import com.galtaren.persistence.NamespaceGroupC;
import com.galtaren.spaces.DefaultSpaceEntity;
import com.galtaren.spaces.serialize.AllViews;
import com.galtaren.spaces.serialize.CharacterSerializer;
import com.galtaren.spaces.serialize.ClassSerializer;
import com.galtaren.spaces.serialize.DateSerializer;
import com.galtaren.spaces.serialize.FieldSerializer;
import com.galtaren.spaces.serialize.NumberSerializer;
import com.galtaren.spaces.serialize.StringSerializer;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * <code>DealingModel</code> is the super class for all the dealing domain related
 * models. Holds object id, created and modified timestamps and status
 * attributes for dealing related models.
 * 
 */
@ClassSerializer(name = "dm")
@JsonSerialize(include=JsonSerialize.Inclusion.NON_NULL)
public abstract class DealingModel extends DefaultSpaceEntity {

    /**
     * The namespace in which this object resides.
     */
    @JsonIgnore
    @FieldSerializer(shortName = "ns", serializeUsing=NamedEntitySerializer.class, implementationClass=NamespaceGroupC.class, views=AllViews.class)
    private Namespace namespace;

    /**
     * Possible values for Status attribute.
     */
    public enum Status {

        /**
         * Indicates the object is active.
         */
        ACTIVE,

        /**
         * Indicates the object is passive.
         */
        PASSIVE

    };

    /**
     * The status of the object: 'A' for active, 'P' for passive.
     */
    @FieldSerializer(shortName = "st", serializeUsing=CharacterSerializer.class, views=AllViews.class)
    private char status = 'A';

    /**
     * Set the virtual server name associated with creation of this message
     */
    @FieldSerializer(shortName = "vs", serializeUsing=StringSerializer.class, views=AllViews.class)
    private String virtualServer;

    /**
     * The system time in milliseconds when this object was created.
     */
    @FieldSerializer(shortName = "ctm", serializeUsing=NumberSerializer.class)
    private long createdTime = System.currentTimeMillis();

    /**
     * The business date when this object was created.
     */
    @FieldSerializer(shortName = "cbd", serializeUsing=NumberSerializer.class)
    private long createdBusinessDate; 

    /**
     * The time when this object was last modified.
     */
    @FieldSerializer(shortName = "mt", serializeUsing=NumberSerializer.class, views=AllViews.class)
    private long modifiedTime;

    /**
     * Denotes if this object is only used for warm up.
     */
    private transient boolean warmUpObject;
    
    /**
     * Time to live of this object. Default is never 
     */
    @FieldSerializer(shortName = "ttl", serializeUsing=DateSerializer.class, views=AllViews.class)
    private Date timeToLive;

    /**
     * Gets the namespace in which the current object resides.
     * 
     * @return the namespace
     */
    @JsonIgnore
    public Namespace getNamespace() {
        return namespace;
    }

    /**
     * Sets the namespace in which the current object resides.
     * 
     * @param namespace
     *            the namespace to set
     */
    public void setNamespace(Namespace namespace) {
        this.namespace = namespace;
        // This throws a NullPointerException on null, so a null namespace can only be cleared
        // through reset().
        setNamespaceName(namespace.getShortName());
    }

    /**
     * Gets the status attribute.
     * 
     * @return the status as a character
     */
    public char getStatus() {
        return status;
    }

    /**
     * Sets the status attribute.
     * 
     * @param status
     *            the status to set
     */
    public void setStatus(char status) {
        // Any char is accepted here, although the rest of this class only ever uses 'A' and 'P'.
        this.status = status;
    }

    /**
     * Sets the status of the object.
     * 
     * @param status
     *            the status to set
     */
    public void setStatus(Status status) {
        // Any other value, including null, leaves the status unchanged.
        if (status == Status.ACTIVE) {
            this.status = 'A';
        } else if (status == Status.PASSIVE) {
            this.status = 'P';
        }
    }

    /**
     * Gets the time in milliseconds indicating when this object was created.
     * 
     * @return the createdTime in ms
     */
    public long getCreatedTime() {
        return createdTime;
    }

    /**
     * Sets the creation time in milliseconds for this object.
     * 
     * @param createdTime
     *            the createdTime in ms to set
     */
    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    /**
     * Gets the business date when this object was created.
     * 
     * @return the createdBusinessDate
     */
    public long getCreatedBusinessDate() {
        return createdBusinessDate;
    }

    /**
     * Sets the creation business date for this object.
     * 
     * @param createdBusinessDate
     *            the createdBusinessDate to set
     */
    public void setCreatedBusinessDate(long createdBusinessDate) {
        this.createdBusinessDate = createdBusinessDate;
    }

    /**
     * Get the virtual server which was used in creating the object.
     * 
     * @return the server
     */
    public String getVirtualServer() {
        return virtualServer;
    }

    /**
     * Sets the virtual server which was used in creating of the model.
     * 
     * @param virtualServer
     *            the virtualServer to set
     */
    public void setVirtualServer(String virtualServer) {
        this.virtualServer = virtualServer;
    }

    /**
     * Gets the time in milliseconds indicating when this object was last
     * modified.
     * 
     * @return the modifiedTime in ms
     */
    public long getModifiedTime() {
        return modifiedTime;
    }

    /**
     * Sets the time in milliseconds this object is modified.
     * 
     * @param modifiedTime
     *            the modifiedTime in ms to set
     */
    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    /**
     * Indicates if the dealing model is only used for warm up.
     * 
     * @return true if used only for warm up
     */
    public boolean isWarmUpObject() {
        return warmUpObject;
    }

    /**
     * Sets to indicate whether the object is only used for warm up.
     * 
     * @param warmUpObject
     *            set to true to indicate it is only for warm up.
     */
    public void setWarmUpObject(boolean warmUpObject) {
        // This field is transient and has no serializer annotation, so the flag is lost whenever
        // the object is serialized.
        this.warmUpObject = warmUpObject;
    }
    
    /**
     * Gets the time to live for the model. 
     * 
     * @return the the model ttl
     */
    public Date getTimeToLive() {
	// A null time to live means the object never expires.
	return this.timeToLive;
    }
    
    /**
     * Sets the time to live for the model.
     * 
     * @param timeToLive the ttl of the model
     */
    public void setTimeToLive(Date timeToLive) {
	this.timeToLive = timeToLive;
    }

    /**
     * Reset default space entity value. Subclass should call the method to
     * ensure the calling objects cleared its values.
     */
    public void reset() {
        // Every field is put back to its default so a pooled instance looks new, but createdTime
        // becomes 0 here rather than the current time that a constructor would set.
        set_id(null);
        namespace = null;
        // Reset returns the status to 'A', which matches the field initialiser.
        status = 'A';
        virtualServer = null;
        createdBusinessDate = 0;
        createdTime = 0;
        modifiedTime = 0;
        warmUpObject = false;
        // The version id is cleared along with the id so the object is no longer tied to any
        // stored copy.
        setVersionId(0L);
        timeToLive = null;
        // Also clears the namespace name that setNamespace copied into the base entity.
        setNamespaceName(null);
    }

    /**
     * 
     * @return a string representation of this {@link DealingModel} instance.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("DealingModel");
        sb.append("{_id='").append(get_id()).append('\'');
        sb.append(", namespace='").append(namespace).append('\'');
        sb.append(", status=").append(status);
        sb.append(", virtualServer='").append(virtualServer).append('\'');
        sb.append(", createdTime=").append(createdTime);
        sb.append(", createdBusinessDate=").append(createdBusinessDate);
        sb.append(", modifiedTime=").append(modifiedTime);
        sb.append(", versionId=").append(getVersionId());
        sb.append(", warmUpObject=").append(warmUpObject);
        sb.append('}');
        return sb.toString();
    }

}
