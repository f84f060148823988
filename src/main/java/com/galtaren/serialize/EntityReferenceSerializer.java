package com.galtaren.serialize;

import com.galtaren.persistence.Entity;
import com.galtaren.persistence.EntityC;
import com.galtaren.persistence.Namespace;
import com.galtaren.persistence.NamespaceC;

/**
 * EntityReferenceSerializer can serialize and/or deserialize  a reference to an entity. It uses GUID and Namespace
 * to deserialize/locate the referenced entity.
 */
public abstract class EntityReferenceSerializer extends BaseEntitySerializer implements Serializer {

    /**
     * attributes names
     */
    public String[] GUIDSTR = {"GUID", "g"};
    /**
     * Index 0 holds the long attribute name and index 1 the short one, chosen by the compaction
     * level.
     */
    public String[] NAMESPACESTR = {"namespace", "ns"};

    /**
     * The GUID serializer
     */
    public StringSerializer GUID = new StringSerializer(GUIDSTR, Entity.class, serializerMap);

    /**
     * the NamedEntitySerializer  for Namespace
     */
    public NamedEntitySerializer NAMESPACE = new NamedEntitySerializer(NAMESPACESTR, EntityC.class, Namespace.class, NamespaceC.class, serializerMap);


    /**
     * Interface and Concrete Classes
     */
    protected Class<? extends Entity> targetInterfaceClass;
    /**
     * The concrete class is kept next to the interface so a subclass can build an instance when
     * the reference is resolved.
     */
    protected Class<? extends Entity> targetConcreteClass;

    /**
     * @param attributeNames    attributes names
     * @param sourceClass       The class to bind to
     * @param targetInterfaceClass   TargetClass (interface) This type of the entity that will be referenced.
     * @param targetConcreteClass    TargetClass (concrete)
     * @param sourceSerializerMap   the serialier Map
     */
    public EntityReferenceSerializer(String[] attributeNames, Class<? extends Object> sourceClass, Class<? extends Entity> targetInterfaceClass, Class<? extends Entity> targetConcreteClass, SerializerMap sourceSerializerMap) {
        // The fields above, including GUID and NAMESPACE, are set up before this body runs. They
        // therefore register into serializerMap as it stands at that moment, before the parent map
        // is passed in.
        super(attributeNames, sourceSerializerMap);
        this.targetInterfaceClass = targetInterfaceClass;
        this.targetConcreteClass = targetConcreteClass;
        /**
         *  caches the get/set methods
         */
        super.generateGetterAndSetter(sourceClass, targetInterfaceClass);
    }
}
