package com.galtaren.serialize;

import com.galtaren.finance.dealing.ContingentRequestGroup;
import com.galtaren.finance.dealing.ContingentRequestGroupC;
import com.galtaren.persistence.Entity;

public class ContingentRequestGroupCollectionSerializer extends EntityCollectionSerializer {
    
    ContingentRequestGroupSerializer contingentRequestGroupSerializer = null;

    /**
     * @param attributeNames String list of parts of the attribute name as a serialized and deserialized element.
     * @param sourceClass class of the associated source object whose getter to be performed
     * @param targetInterfaceClass interface class of the target for which to obtain the setter
     * @param targetConcreteClass concrete class of the target object for which to obtain the setter
     * @param serializerMap map of complex serializers for this entity.
     */
    public ContingentRequestGroupCollectionSerializer(String[] attributeNames, Class<? extends Entity> sourceClass,
                                                      Class<? extends ContingentRequestGroup> targetInterfaceClass,
                                                      Class<? extends ContingentRequestGroupC> targetConcreteClass, SerializerMap serializerMap){
        super(attributeNames, sourceClass, serializerMap);
        // The element serializer gets its own fresh map, so it is not registered among this
        // owner's serializers and has no getter or setter of its own.
        this.contingentRequestGroupSerializer = new ContingentRequestGroupSerializer(new String[]{"contingentRequestGroup", "cRG"}, null, targetInterfaceClass, targetConcreteClass, new SerializerMap());
    }

    /**
     * Delegates with the given names, source class and map, using the default contingent
     * request group interface and concrete classes.
     */
    @SuppressWarnings("unchecked")
    public ContingentRequestGroupCollectionSerializer(String[] attributeNames, Class<? extends Object> sourceClass,
            SerializerMap sourceSerializerMap) {
        this(attributeNames, (Class<? extends Entity>) sourceClass, ContingentRequestGroup.class, ContingentRequestGroupC.class, sourceSerializerMap);
    }

    @Override
    protected Serializer getSerializer() {
        return contingentRequestGroupSerializer;
    }
}
