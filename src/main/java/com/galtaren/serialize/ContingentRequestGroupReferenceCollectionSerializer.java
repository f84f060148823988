package com.galtaren.serialize;

import com.galtaren.finance.dealing.ContingentRequestGroup;
import com.galtaren.finance.dealing.ContingentRequestGroupC;
import com.galtaren.persistence.Entity;

public class ContingentRequestGroupReferenceCollectionSerializer extends EntityCollectionSerializer{

    ContingentRequestGroupReferenceSerializer contingentRequestGroupReferenceSerializer = null;

    /**
     * @param attributeNames String list of parts of the attribute name as a serialized and deserialized element.
     * @param sourceClass class of the associated source object whose getter to be performed
     * @param targetInterfaceClass interface class of the target
     * @param targetConcreteClass concrete class of the target object
     * @param serializerMap map of complex serializers for this entity.
     */
    public ContingentRequestGroupReferenceCollectionSerializer(String[] attributeNames, Class<? extends Entity> sourceClass,
                                                               Class<? extends ContingentRequestGroup> targetInterfaceClass,
                                                               Class<? extends ContingentRequestGroupC> targetConcreteClass, SerializerMap serializerMap) {
        super(attributeNames, sourceClass, serializerMap);
        // The target classes passed in are not forwarded; the element serializer uses its own
        // fixed classes.
        this.contingentRequestGroupReferenceSerializer = new ContingentRequestGroupReferenceSerializer(new String[]{"contingentRequestGroup", "cRG"}, null, new SerializerMap());
    }

    /**
     * Forwards its arguments to the main constructor, using the default target classes.
     */
    public ContingentRequestGroupReferenceCollectionSerializer(String[] attributeNames, Class<? extends Object> sourceClass,
                                                               SerializerMap sourceSerializerMap) {
        this(attributeNames, (Class<? extends Entity>) sourceClass, ContingentRequestGroup.class, ContingentRequestGroupC.class, sourceSerializerMap);
    }

    @Override
    protected Serializer getSerializer() {
        return contingentRequestGroupReferenceSerializer;
    }
}
