package com.galtaren.model.dealing;

import com.galtaren.model.dealing.serialize.NamedEntitySerializer;
import com.galtaren.persistence.Namespace;
import com.galtaren.persistence.NamespaceC;
import com.galtaren.persistence.cache.ReferenceDataCacheC;
import com.galtaren.spaces.serialize.AllViews;
import com.galtaren.spaces.serialize.ClassSerializer;
import com.galtaren.spaces.serialize.FieldSerializer;
import com.galtaren.spaces.serialize.StringSerializer;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * <code>DealingModelRef</code> refers to a <code>DealingModel</code>. It holds
 * the UID and namespace of the referred object and can also hold the referred object.
 *
 * @param <T> the type of object which this ref is referring
 *
 */
@ClassSerializer(name="dmr")
@JsonSerialize(include=JsonSerialize.Inclusion.NON_NULL)
public class DealingModelRef<T extends DealingModel>{
  
    /**
     * The UID of the actual object.
     */
    @FieldSerializer(shortName="uid", serializeUsing=StringSerializer.class, views=AllViews.class)
    private String uid;
   
    /**
     * Reference to the namespace that the object resides.
     */
    @JsonIgnore
    @FieldSerializer(shortName="ns", serializeUsing=NamedEntitySerializer.class, implementationClass=NamespaceC.class, views=AllViews.class)
    private Namespace namespace;
    
    /**
     * The referred object. 
     */
    private transient T object;
    

    /**
     * Get the UID of the referred object.
     * 
     * @return the uid
     */
    public String getUid() {
        return uid;
    }
    
    /**
     * Set the UID of the referred object.
     * 
     * @param uid the uid to set
     */
    public void setUid(String uid) {
        this.uid = uid;
    }
    
    /**
     * @return the namespace in which the referred object resides
     */
    @JsonIgnore
    public Namespace getNamespace() {
        return namespace;
    }
    
    /**
     * Set the namespace in which the referred object resides, looked up by short name.
     * 
     * @param namespace the short name of the namespace of the referred object
     */
    public void setNamespace(String namespace) {
        // Looks the namespace up by short name in the reference data cache, so an unknown name
        // leaves the namespace as whatever the cache returns for it.
        this.namespace =
                (Namespace)ReferenceDataCacheC.getInstance().getEntityByShortName(namespace, NamespaceC.class, null, null);
    }
    
    /**
     * Set the namespace in which the referred object resides.
     * 
     * @param namespace the namespace of the referred object
     */
    public void setNamespace(Namespace namespace) {
        this.namespace = namespace;
    }
    
    /**
     * Get the referred object pointed by this ref
     */
    public T getObject() {
        // The object field is transient and never serialized, so it is null after deserialization
        // until it is set again.
        return object;
    }

    /**
     * Set the object pointed by this ref
     */
    public void setObject(T object) {
        this.object = object;
    }

    /**
     * Reset the values of the ref
     */
    public void reset() {
        uid = null;
        namespace = null;
        // Clearing the object here drops the held reference so it can be garbage collected.
        object = null;
    }
    
    /**
     * Generates string representation of this ref with UID, namespace and object.
     * 
     * @return the generated string
     */
    @Override
    public String toString() {
        // Adds Object.toString of this ref after the object with no separator between them.
        return "DealingModelRef{" +
                "uid=" + uid +
                ", namespace=" + namespace +
                ", object=" + object +
                super.toString() +
                '}';
    }

}
