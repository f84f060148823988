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
     * All three arguments are ignored; this delegates with fixed names, null source and a fresh
     * map, so nothing is registered in the caller's map.
     */
    public ContingentRequestGroupCollectionSerializer(String[] attributeNames, Class<? extends Object> sourceClass,
            SerializerMap sourceSerializerMap) {
        this(new String[]{"contingentRequestGroup", "cRG"}, null, ContingentRequestGroup.class, ContingentRequestGroupC.class, new SerializerMap());
    }

    @Override
    protected Serializer getSerializer() {
        return contingentRequestGroupSerializer;
    }
}
